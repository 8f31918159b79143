/*
 * Sets up a header bar found in the activity by fixed ids: a title text and a left and a right
 * image button. setHeaderBar fills the title, may swap the background and passes each button to
 * setButtonType, which applies one HeaderBarButtonType. The single-side setters reuse that step to
 * change one button later. Each call looks the views up in the given activity, so it has to run
 * after that activity's content view is set.
 */
package com.dramelia.android.smartcommunity.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.solvirio.SolvirioApplication;
import com.solvirio.tools.ToolsText;

/**
 * Activity页面实用方法
 */
public class ActivityHeaderBarTools {

    // 参数选项：类型/默认背景
    public static void setHeaderBar(final Activity activity, String title, HeaderBarButtonType leftButtonType,
                                    HeaderBarButtonType rightButtonType, boolean isUseDefaultBackground) {
        // The custom header background is applied when the flag is false. The four-argument
        // overload always passes false, so it always gets that background.
        if (!isUseDefaultBackground) {
            activity.findViewById(R.id.header_view).setBackgroundResource(R.drawable.header_background);
        }
        if (leftButtonType == HeaderBarButtonType.BACK) {
            // A BACK left button also registers the activity with the app's lifecycle manager for
            // the slide-left exit.
            SolvirioApplication.getApplication().getActivityLifeManager().setSlideLeftExit(activity);
        }
        // A null or empty title leaves whatever text the layout already has.
        if (!ToolsText.isEmpty(title)) {
            ((TextView) activity.findViewById(R.id.text_header_title)).setText(title);
        }
        setButtonType(activity, leftButtonType, R.id.but_header_left);
        setButtonType(activity, rightButtonType, R.id.but_header_right);
    }

    public static void setHeaderBar(final Activity activity, String title, HeaderBarButtonType leftButtonType, HeaderBarButtonType rightButtonType) {
        setHeaderBar(activity, title, leftButtonType, rightButtonType, false);
    }

    public static void setLeftButtonType(final Activity activity, HeaderBarButtonType buttonType) {
        setButtonType(activity, buttonType, R.id.but_header_left);
    }

    public static void setRightButtonType(final Activity activity, HeaderBarButtonType buttonType) {
        setButtonType(activity, buttonType, R.id.but_header_right);
    }


    // 参数选项：按钮    类型
    private static void setButtonType(final Activity activity, HeaderBarButtonType buttonType, int buttonId) {
        ImageButton button = (ImageButton) activity.findViewById(buttonId);
        // Visibility and background are reset before the switch, so calling this again with OK or
        // BACK undoes an earlier HIDE.
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.transparent_button_background);
        switch (buttonType) {
            // OK keeps whatever image and listener the layout or an earlier call gave the button.
            case OK:
                break;
            case HIDE:
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                button.setVisibility(View.INVISIBLE);
                break;
            case BACK:
                button.setImageResource(R.mipmap.nav_icos_back_withe);
                // This button only finishes the activity and does not go through onKeyDown. In
                // WebPageActivity it therefore skips any WebView page history.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
                break;
            default:
                break;
        }
    }


    public enum HeaderBarButtonType {
        OK,
        HIDE,
        BACK
    }
}
