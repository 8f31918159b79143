/*
 * Base list adapter that attaches itself to a ListView. When the view is an XListView, it also
 * drives the view's pull-to-refresh and load-more switches and receives its pull events.
 * fullDataListView is the entry point: it stores the view and applies the flags, then binds the
 * adapter if items already exist, or otherwise calls onRefresh, which is left to subclasses.
 * Load-more is switched on only while getCount() is above zero. Item clicks reach
 * onDataClickListener with the item for the clicked row.
 */
package com.solvirio.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.solvirio.view.xlistview.XListView;

public abstract class LLBaseAdapter extends BaseAdapter implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    public interface onDataClickListener {

        public void onDataClick(Object data);

    }

    protected ListView listView;

    private boolean isLoadMore = false;
    private boolean isPullRefresh = false;

    protected boolean isFasrtLoad = true;

    protected onDataClickListener onDataClickListener;

    public void setOnDataClickListener(LLBaseAdapter.onDataClickListener ldc) {
        this.onDataClickListener = ldc;
        // the list view may not be bound yet; setAdapterToListView registers the listener later
        if (ldc != null && listView != null) {
            listView.setOnItemClickListener(this);
        }
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    /**
     * 初始化状态 <code>true</code> 设置
     *
     * @param isLoadMore
     */
    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        if (listView != null && listView instanceof XListView) {

            // With no items, load-more is forced off whatever the flag says; for example,
            // isLoadMore true with zero rows leaves it disabled.
            if (getCount() > 0) {
                ((XListView) listView).setPullLoadEnable(this.isLoadMore);
            } else {
                ((XListView) listView).setPullLoadEnable(false);
            }
        }
    }

    public boolean isPullRefresh() {
        return isPullRefresh;
    }

    /**
     * 初始化状态 <code>true</code> 设置
     *
     * @param isPullRefresh
     */
    public void setPullRefresh(boolean isPullRefresh) {
        this.isPullRefresh = isPullRefresh;
        if (listView != null && listView instanceof XListView) {

            // Unlike fullDataListView, an empty adapter leaves the XListView's pull-refresh
            // setting as it was.
            if (getCount() > 0) {
                ((XListView) listView).setPullRefreshEnable(this.isPullRefresh);
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null unless a subclass overrides it, and onDataClick then receives null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is chosen by the id from getItemId rather than the raw position; in this class
        // getItemId returns the adapter position.
        int position2 = (int) id;
        if (onDataClickListener != null) {
            onDataClickListener.onDataClick(getItem(position2));
        }
    }

    public void fullDataListView(ListView listView) {
        if (listView == null) {
            return;
        }
        this.listView = listView;
        if (listView instanceof XListView) {
            XListView xlistView = ((XListView) listView);
            if (getCount() > 0) {
                xlistView.setPullLoadEnable(this.isLoadMore);
            } else {
                xlistView.setPullLoadEnable(false);
            }
            // Pull-refresh is applied regardless of item count, so an empty list can still be
            // pulled to reload.
            xlistView.setPullRefreshEnable(this.isPullRefresh);
        }
        if (getCount() != 0) {
            setAdapterToListView();
        } else {
            // Nothing is bound while the adapter is empty; onRefresh runs instead, and binding is
            // left to a later setAdapterToListView.
            onRefresh();
        }
    }

    /**
     * Ends both the refresh and the load-more indicators, and does nothing for a plain ListView.
     */
    protected void stopXlistViewLoading() {
        if (listView instanceof XListView) {
            XListView xlistView = (XListView) listView;
            xlistView.stopLoadMore();
            xlistView.stopRefresh();
        }
    }

    protected void setAdapterToListView() {
        // listView must already have been set by fullDataListView, or this throws a
        // NullPointerException.
        listView.setAdapter(this);

        if (onDataClickListener != null) {
            listView.setOnItemClickListener(this);
        }
        if (listView instanceof XListView) {
            XListView xlistView = (XListView) listView;
            // Registering this adapter routes the XListView's pull gestures to its
            // IXListViewListener methods, such as onRefresh.
            xlistView.setXListViewListener(this);
            if (getCount() > 0) {
                xlistView.setPullLoadEnable(this.isLoadMore);
            } else {
                xlistView.setPullLoadEnable(false);
            }
        }
    }

}
