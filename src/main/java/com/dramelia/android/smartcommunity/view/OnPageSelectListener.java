/*
 * Callback reporting the position of a newly selected page.
 */
package com.dramelia.android.smartcommunity.view;

/**
 * 页面选中的监听事件
 **/
public interface OnPageSelectListener {
    void select(int position);
}
