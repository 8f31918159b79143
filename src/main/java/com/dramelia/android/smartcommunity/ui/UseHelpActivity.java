/*
 * Presents the help menu: the back entry closes the screen, and each topic opens
 * UseHelpViewPagerActivity with a type code. The codes are 1 for opening the door, 2 for
 * self-authorisation, 3 for calling a resident, and 4 for letting a visitor in. The status bar is
 * set to light mode with a white colour.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_use_help)
public class UseHelpActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, UseHelpActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
     }


    @Event({R.id.activity_use_help_back_view, R.id.activity_use_help_how_call_view,
            R.id.activity_use_help_how_grant_authorization_view, R.id.activity_use_help_how_open_door_view,
            R.id.activity_use_help_how_visitor_view})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_use_help_back_view:
                finish();
                break;
            case R.id.activity_use_help_how_call_view:
                // The type numbers do not follow the menu order; each must match a case in
                // UseHelpViewPagerActivity.initData.
                UseHelpViewPagerActivity.start(this, 3);
                break;
            case R.id.activity_use_help_how_grant_authorization_view:
                UseHelpViewPagerActivity.start(this, 2);
                break;
            case R.id.activity_use_help_how_open_door_view:
                UseHelpViewPagerActivity.start(this, 1);
                break;
            case R.id.activity_use_help_how_visitor_view:
                UseHelpViewPagerActivity.start(this, 4);
                break;
            default:
                break;
        }
    }


}
