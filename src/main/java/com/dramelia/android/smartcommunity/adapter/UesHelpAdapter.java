/*
 * Pages through a fixed list of help views in a ViewPager, adding a page's view to the container
 * when the pager creates it and removing it when the pager destroys it. Each page's key object is
 * the view itself.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 使用说明图片适配器
 */
public class UesHelpAdapter extends PagerAdapter {

    private List<View> viewLists;

    public UesHelpAdapter(List<View> viewLists){
        this.viewLists = viewLists;
    }
    @Override
    public int getCount() {
        return viewLists.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewLists.get(position));
        return viewLists.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewLists.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Because instantiateItem returns the view itself as the key, a page matches its key by
        // identity.
        return view == object;
    }
}
