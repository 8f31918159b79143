/*
 * Lists communities passed in by the caller and opens AuthHouseActivity for the tapped one,
 * carrying the card number along. The list travels in a static field set by start rather than in
 * the Intent, and onCreate hands it to the adapter, so start must run before the activity is
 * created. The screen registers on the default EventBus from onStart and finishes itself when a
 * GEvent with code 3 arrives, which AuthHouseFailActivity posts. finish unregisters and clears the
 * static list.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.adapter.AuthSelectCommunityAdapter;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.server.api.request.WebApi;
import com.dramelia.android.smartcommunity.server.models.log.BehaviorType;
import com.dramelia.android.smartcommunity.server.models.AuthCommunityInfo;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.SolvirioApplication;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_auth_select_community)
public class AuthSelectCommunityActivity extends Activity implements AuthSelectCommunityAdapter.OnItemClickListener{

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    /**
     * Shared by every instance: a second start replaces the list for any screen already open, and
     * any finish sets it to null.
     */
    private static List<AuthCommunityInfo> communityList;

    private static final String EXTRA_CARD_NUM = "extra_card_num";

    private AuthSelectCommunityAdapter communityAdapter;

    public static void start(Context context, String cardNum, List<AuthCommunityInfo> communityList) {
        Intent intent = new Intent(context, AuthSelectCommunityActivity.class);
        // Stored before startActivity, so it is in place by the time onCreate builds the adapter.
        AuthSelectCommunityActivity.communityList = communityList;
        intent.putExtra(EXTRA_CARD_NUM, cardNum);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SolvirioApplication.getApplication().getActivityLifeManager().setSlideLeftExit(this);
        StatusBarUtil.setLightMode(this);
        communityAdapter = new AuthSelectCommunityAdapter(communityList);
        communityAdapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(communityAdapter);
        //上传日志
        WebApi.uploadBehaviorLog(BehaviorType.CHOOSE_SELF_HOUSE, "");
    }

    @Event(R.id.but_header_left)
    private void onClick(View view){
        if (view.getId() == R.id.but_header_left){
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so this check keeps the subscriber from
        // being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(GEvent event){
        // Events with any other code are ignored.
        if (event.getCode() == 3){
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        EventBus.getDefault().unregister(this);
        // Clearing the list here drops the reference as soon as the screen closes, without waiting
        // for onDestroy.
        communityList = null;
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the same list the adapter was built from, so it maps directly to the
        // tapped row.
        AuthCommunityInfo item = communityList.get(position);
        // The card number comes from the Intent extra set in start; the last argument is passed as
        // null.
        AuthHouseActivity.start(this, getIntent().getStringExtra(EXTRA_CARD_NUM), item, null);
    }
}
