/*
 * Backs a ViewPager with ready-made page views, each held in a BannerViewInfo. Each page's view is
 * added as-is and also serves as its own key. Because getItemPosition always returns
 * POSITION_NONE, every notifyDataSetChanged from addAll or clearDatas makes the pager rebuild all
 * of its pages.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dramelia.android.smartcommunity.ad.bean.BannerViewInfo;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPagerAdapter extends PagerAdapter {
    private List<BannerViewInfo> datas;

    public BannerViewPagerAdapter(List<BannerViewInfo> datas) {
        // The caller's list is kept by reference, so addAll and clearDatas also change the
        // caller's list.
        this.datas = datas;
    }

    public void addAll(List<BannerViewInfo> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    public void clearDatas() {
        this.datas.clear();
        notifyDataSetChanged();
    }

    public List<BannerViewInfo> getDatas() {
        // A null list yields a fresh empty list that is never stored, so adding to it does not
        // change the pager.
        return datas == null ? new ArrayList<>() : datas;
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BannerViewInfo item = datas.get(position);
        final View view = item.view;
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view itself is the key, since datas may already be cleared.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
