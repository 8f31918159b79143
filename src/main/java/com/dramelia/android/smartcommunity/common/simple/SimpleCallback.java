/*
 * No-op xUtils string CommonCallback: every method body is empty, so callers override only the
 * events they care about.
 */
package com.dramelia.android.smartcommunity.common.simple;

import org.xutils.common.Callback;

public class SimpleCallback implements Callback.CommonCallback<String> {

    @Override
    public void onSuccess(String result) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
}
