/*
 * QQ share listener that only logs completed responses at debug level.
 */
package com.dramelia.android.smartcommunity.wxapi;

import android.util.Log;

import com.tencent.tauth.IUiListener;

/**
 * QQ分享结果回调，只记录日志。
 */
public class BaseUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        Log.d("BaseUiListener", "onComplete: " + response);
    }
}
