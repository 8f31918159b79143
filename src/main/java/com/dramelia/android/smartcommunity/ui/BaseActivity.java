/*
 * Base for screens that supply a layout id and two setup hooks, which onCreate runs in a fixed
 * order after ARouter injection.
 */
package com.dramelia.android.smartcommunity.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dramelia.android.smartcommunity.common.AppUtils;

public abstract class BaseActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform only accepts window features
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        ARouter.getInstance().inject(this);
        getLayoutId();
        // initView runs before initData, and both run after the layout and injection, so
        // subclasses can look up views in either.
        initView();
        initData();
    }

    public abstract void initView();

    public abstract int getLayoutId();

    public abstract void initData();

    public final <T extends View> T $(int viewId) throws ClassCastException {
        // Unchecked cast: a wrong target type fails with ClassCastException where the caller
        // assigns the result.
        return (T) findViewById(viewId);
    }

    public void toast(final String msg) {
        runOnUiThread(() -> Toast.makeText(AppUtils.getContext(), msg, Toast.LENGTH_SHORT).show());
    }
}
