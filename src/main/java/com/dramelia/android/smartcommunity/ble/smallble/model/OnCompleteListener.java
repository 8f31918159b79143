/*
 * Generic one-method callback that hands a single result of type T to the caller.
 */
package com.dramelia.android.smartcommunity.ble.smallble.model;

public interface OnCompleteListener<T> {
    void onComplete(T t);
}
