/*
 * Two-method callback: one method asks for signing, the other reports the selected month.
 */
package com.dramelia.android.smartcommunity.callback;

public interface OnSignCallBack {
    void toSign();

    /**
     * @param date 切换到的月份，yyyy-MM
     */
    void onChangeDate(String date);
}
