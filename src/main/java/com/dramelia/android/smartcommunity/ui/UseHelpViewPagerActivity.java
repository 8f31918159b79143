/*
 * Shows a paged help guide picked by the EXTRA_TYPE integer from start. initData builds one
 * inflated page view per step for that type and sets the title. initView hands the list to
 * UesHelpAdapter and keeps an "n/total" label in step with the selected page. Type 1 gives four
 * pages, types 2 and 4 give two, and type 3 gives three.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.adapter.UesHelpAdapter;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_use_help_view_pager)
public class UseHelpViewPagerActivity extends Activity {

    public final static String EXTRA_TYPE = "extra_type";
    public final static String EXTRA_TITLE = "extra_title";

    @ViewInject(R.id.activity_view_pager_view)
    private ViewPager mViewPager;

    @ViewInject(R.id.activity_use_help_title_view)
    private TextView mTitleTv;

    @ViewInject(R.id.activity_view_pager_index_view)
    private TextView mIndexTv;

    private UesHelpAdapter mAdapter;

    /**
     * Page views in display order; the same list is given to the adapter and used for the total in
     * the index label.
     */
    private ArrayList<View> mViewList = new ArrayList<>();
    private String mTitle = "";
    private int type = 1;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, UseHelpViewPagerActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        StatusBarUtil.setStatusBarMode(this, true, R.color.white);

        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra yields 0, which hits the default branch: no pages and an empty title, so
        // the label reads "1/0".
        type = intent.getIntExtra(EXTRA_TYPE, 0);
        switch (type) {
            case 1:
                // Each case clears the list first, so running initData again does not duplicate
                // pages.
                mViewList.clear();
                mViewList.add(initPageView(R.mipmap.ic_how_open_door_one, getResources().getString(R.string.pen_network), getResources().getString(R.string.pen_network_content)));
                mViewList.add(initPageView(R.mipmap.ic_how_open_door_two, getResources().getString(R.string.pen_network), getResources().getString(R.string.pen_network_content)));
                mViewList.add(initPageView(R.mipmap.ic_how_open_door_three, getResources().getString(R.string.bluetooth_opens), getResources().getString(R.string.bluetooth_opens_content)));
                mViewList.add(initPageView(R.mipmap.ic_how_open_door_four, getResources().getString(R.string.password_open), getResources().getString(R.string.password_open_content)));
                mTitle = "如何开门";
                break;
            case 2:
                mViewList.clear();
                mViewList.add(initPageView(R.mipmap.ic_how_grant_authorization_one, getResources().getString(R.string.grant_authorization), getResources().getString(R.string.grant_authorization_content)));
                mViewList.add(initPageView(R.mipmap.ic_how_grant_authorization_two, getResources().getString(R.string.scan_grant_authorization), getResources().getString(R.string.scan_grant_authorization_content)));
                mTitle = "如何给自己授权";
                break;
            case 3:
                mViewList.clear();
                mViewList.add(initPageView(R.mipmap.ic_how_call_one, getResources().getString(R.string.call_house_number), getResources().getString(R.string.call_house_number_content)));
                mViewList.add(initPageView(R.mipmap.ic_how_call_two, getResources().getString(R.string.call_house_number), getResources().getString(R.string.call_house_number_content)));
                mViewList.add(initPageView(R.mipmap.ic_how_call_three, getResources().getString(R.string.call_phone_number), getResources().getString(R.string.call_phone_number_content)));
                mTitle = "如何在门禁机上呼叫住户";
                break;
            case 4:
                mViewList.clear();
                mViewList.add(initPageView(R.mipmap.ic_how_visitors, getResources().getString(R.string.open_door_visitors), getResources().getString(R.string.open_door_visitors_content)));
                // Both visitor pages reuse one image and differ only in their text.
                mViewList.add(initPageView(R.mipmap.ic_how_visitors, getResources().getString(R.string.open_door_ap), getResources().getString(R.string.app_open_door_visitors_content)));
                mTitle = "如何给访客开门";
                break;
            default:
                break;
        }
    }

    private void initView() {

        mTitleTv.setText(mTitle);
        // The initial label is set by hand, because setCurrentItem(0) below runs before the
        // listener is attached.
        mIndexTv.setText("1/" + mViewList.size());
        mAdapter = new UesHelpAdapter(mViewList);
        mViewPager.setAdapter(mAdapter);

        mViewPager.setCurrentItem(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("CurrentItem", "position:" + position);
                // Position is zero-based; for example, position 2 of four pages shows "3/4".
                mIndexTv.setText((position + 1) + "/" + mViewList.size());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Event(R.id.activity_use_help_title_back_view)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_use_help_title_back_view:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Inflates one page with no parent and without attaching it, then fills in the image, title
     * and text. The adapter receives these views in a list.
     */
    private View initPageView(int id, String title, String content) {
        View view = UseHelpViewPagerActivity.this.getLayoutInflater().inflate(R.layout.view_use_help_view_pager, null, false);
        ImageView imageView = view.findViewById(R.id.view_use_help_view_pager_iv);
        TextView titleTv = view.findViewById(R.id.view_use_help_view_pager_title_tv);
        TextView contentTv = view.findViewById(R.id.view_use_help_view_pager_content_tv);
        imageView.setImageResource(id);
        titleTv.setText(title);
        contentTv.setText(content);
        return view;
    }

}
