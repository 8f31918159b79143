/*
 * Lists the user's houses from `GetCurrentHouseInfoApi` and offers a button that opens
 * `AuthCardActivity` to add one. The adapter is bound once to `mCurrentHouseInfos`, and each
 * successful response is copied into that same list before the adapter is notified. The request
 * runs in `onStart`, so coming back from the add-house screen reloads the list.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.adapter.OpenDoorManagerHouseAdapter;
import com.dramelia.android.smartcommunity.server.api.GetCurrentHouseInfoApi;
import com.dramelia.android.smartcommunity.server.models.CurrentHouseInfo;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.server.HttpCallbackV2;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_open_door_manager)
public class OpenDoorManagerActivity extends Activity implements HttpCallbackV2 {
    private OpenDoorManagerHouseAdapter mOpenDoorManagerHouseAdapter;
    /**
     * The adapter keeps this exact list object, so it is refilled in place rather than reassigned.
     */
    private List<CurrentHouseInfo> mCurrentHouseInfos = new ArrayList<>();
    @ViewInject(R.id.activity_open_door_manager_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.activity_open_door_manager_empty_view)
    private RelativeLayout mEmptyView;

    public static void start(Context context) {
        Intent starter = new Intent(context, OpenDoorManagerActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        initView();
    }

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mOpenDoorManagerHouseAdapter = new OpenDoorManagerHouseAdapter(this, mCurrentHouseInfos);
        mRecyclerView.setAdapter(mOpenDoorManagerHouseAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Placed in `onStart` so the list refreshes on first show and on every return to this
        // screen.
        new GetCurrentHouseInfoApi(this).toServer();
    }

    @Event({R.id.activity_open_door_add_new_house_view, R.id.activity_title_back_view})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_title_back_view:
                finish();
                break;
            case R.id.activity_open_door_add_new_house_view:
                AuthCardActivity.start(OpenDoorManagerActivity.this);
                break;
        }
    }

    @Override
    public void onMessage(int code, String message, Object obj, int apiCode) {
        Log.d("OpenDoorManagerActivity", "obj:" + obj);
        // A failed response changes nothing: the previous list or empty view stays on screen.
        if (code != 1) {
            return;
        }

        switch (apiCode) {
            case GetCurrentHouseInfoApi.request_code:
                List<CurrentHouseInfo> currentHouseInfos = (List<CurrentHouseInfo>) obj;
                if (currentHouseInfos != null && currentHouseInfos.size() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    // Clearing and then refilling keeps the adapter's list reference valid. For
                    // example, 2 old houses followed by a 3-house response leaves exactly those 3.
                    mCurrentHouseInfos.clear();
                    mCurrentHouseInfos.addAll(currentHouseInfos);
                    mOpenDoorManagerHouseAdapter.notifyDataSetChanged();
                } else {
                    // On an empty or null result the backing list is not cleared; the old items
                    // are only hidden behind the empty view.
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
