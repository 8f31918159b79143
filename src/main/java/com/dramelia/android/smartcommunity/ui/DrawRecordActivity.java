/*
 * Shows a user's draw records on two tabs, each with its own list, adapter and RecyclerView: state
 * 1 lists records from GetDrawRecordListApi and state 2 records from GetDrawRecordInfoApi.
 * Pull-to-refresh, load-more and tab switches all go through loadData or loadMore, which set the
 * shared page counter, and then through toCall, which picks the API by state. Replies come back in
 * onMessage, which fills page 0 or appends later pages and stops the indicators through
 * finishLoad. Failures reach reSetLoad, which toasts and either steps the page back or shows the
 * empty view. A helper also renders a string as a QR bitmap, with an overlay that a tap on its
 * mask hides.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.adapter.DrawRecordNoStartInfoAdapter;
import com.dramelia.android.smartcommunity.adapter.DrawRecordOverInfoAdapter;
import com.dramelia.android.smartcommunity.server.api.GetDrawRecordInfoApi;
import com.dramelia.android.smartcommunity.server.api.GetDrawRecordListApi;
import com.dramelia.android.smartcommunity.server.models.DrawOverInfo;
import com.dramelia.android.smartcommunity.server.models.DrawRecordNoStartInfo;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solvirio.server.HttpCallbackV2;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_draw_record)
public class DrawRecordActivity extends Activity implements HttpCallbackV2 {
    @ViewInject(R.id.maskview)
    private View maskview;
    @ViewInject(R.id.activity_coupon_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.draw_over_recycler_view)
    private RecyclerView drawOverRecyclerView;
    @ViewInject(R.id.activity_coupon_empty_view)
    private LinearLayout mEmptyView;
    /**
     * Backing list for the first tab; onMessage clears and appends to it in place and then
     * notifies mAdapter, which was built over it.
     */
    private List<DrawRecordNoStartInfo.Record> mList = new ArrayList();
    /**
     * Backing list for the second tab, handled the same way for mOverAdapter.
     */
    private List<DrawOverInfo.Record> mOverList = new ArrayList();
    private DrawRecordNoStartInfoAdapter mAdapter;
    private DrawRecordOverInfoAdapter mOverAdapter;
    @ViewInject(R.id.mSmartRefreshLayout)
    private SmartRefreshLayout mSmartRefreshLayout;
    @ViewInject(R.id.avi)
    private AVLoadingIndicatorView loadingView;

    private GetDrawRecordInfoApi drawRecordInfoApi;
    private GetDrawRecordListApi drawRecordListApi;
    @ViewInject(R.id.no_used_txt)
    private TextView no_used_txt;
    @ViewInject(R.id.over_time_txt)
    private TextView over_time_txt;
    @ViewInject(R.id.tab_line_1)
    private View tab_line_1;
    @ViewInject(R.id.tab_line_2)
    private View tab_line_2;
    @ViewInject(R.id.code_mask)
    private View code_mask;
    @ViewInject(R.id.code_img)
    private ImageView code_img;

    /**
     * Zero-based page of the current tab, shared by both tabs: loadData resets it to 0, loadMore
     * adds one, and reSetLoad steps it back after a failed later page.
     */
    private int page = 0;
    /**
     * Expected page size; a reply with fewer records is treated as the last page.
     */
    private int limitNo = 15;
    /**
     * Selected tab: 1 for the first list and GetDrawRecordListApi, 2 for the second list and
     * GetDrawRecordInfoApi. changeTab sets it and toCall reads it.
     */
    private int state = 1;
    /**
     * QR encoding hints, built on first use in createQRCodeBitmap and reused after that.
     */
    Hashtable<EncodeHintType, String> hints;
    /**
     * QR bitmap size in pixels, used both as the encoder's target size and for the pixel buffer.
     */
    private int width = 130;
    private int height = 130;
    /**
     * Opaque ARGB colours for set and unset QR modules.
     */
    private int color_black = 0xff000000;
    private int color_white = 0xffffffff;

    public static void start(Context context) {
        Intent starter = new Intent(context, DrawRecordActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);

        initView();
    }

    /**
     * The mask and spinner are toggled together, covering the screen from each request in toCall
     * until onMessage runs.
     */
    public void showLoading(boolean show) {
        if (show) {
            maskview.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            maskview.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    private void initView() {
        code_mask.setOnClickListener(v -> isShowCodeImg(false));

        mAdapter = new DrawRecordNoStartInfoAdapter(this, mList);
        // Only taps on an item_layout view within the list's bounds count. A record with a lucky
        // id switches to the second tab and reloads it; one without opens a web page with argument
        // 1.
        mAdapter.setOnItemClickListener((view, position) -> {
            if (view.getId()==R.id.item_layout&&position<mAdapter.getList().size()) {
                if(!TextUtils.isEmpty(mAdapter.getList().get(position).getLuckyId())){
                    changeTab(2);
                }else {
                    WebPageActivity.start(DrawRecordActivity.this,1);
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        mOverAdapter = new DrawRecordOverInfoAdapter(this, mOverList);
        mOverAdapter.setOnItemClickListener((view, position) -> {
            if (view.getId()==R.id.item_layout) {
                DrawRecordDetailsActivity.start(this,mOverAdapter.getList().get(position));
            }
        });
        drawOverRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        drawOverRecyclerView.setAdapter(mOverAdapter);


        mSmartRefreshLayout.setEnableAutoLoadMore(true);
        mSmartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            //触发自动刷新
            loadData();
        });
        mSmartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            //触发加载更多
            loadMore();
        });

        // This fires the refresh listener, so the first page of the default tab loads through
        // loadData with no separate call.
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * code_mask also gets a listener in initView, and both paths only hide the code overlay.
     * Tapping the empty view retries page 0 of the current tab.
     */
    @Event({R.id.activity_coupon_back_view, R.id.query_no_used, R.id.query_over_time, R.id.activity_coupon_empty_view, R.id.code_mask})
    private void onClick(View view) {
        if (view.getId() == R.id.activity_coupon_back_view) {
            finish();
        } else if (view.getId() == R.id.query_no_used) {
            changeTab(1);
        } else if (view.getId() == R.id.query_over_time) {
            changeTab(2);
        } else if (view.getId() == R.id.activity_coupon_empty_view) {
            loadData();
        } else if (view.getId() == R.id.code_mask) {
            isShowCodeImg(false);
        }
    }


    /**
     * Any value other than 1 selects the second tab. Each switch restyles the tab headers, shows
     * only that tab's RecyclerView and reloads from page 0, so the list is fetched again even if
     * it already holds data.
     */
    private void changeTab(int tab) {
        if (tab == 1) {
            state = 1;
            no_used_txt.setTextColor(getResources().getColor(R.color.color_black));
            tab_line_1.setVisibility(View.VISIBLE);
            over_time_txt.setTextColor(getResources().getColor(R.color.gray_80));
            tab_line_2.setVisibility(View.GONE);

            mRecyclerView.setVisibility(View.VISIBLE);
            drawOverRecyclerView.setVisibility(View.GONE);
        } else {
            state = 2;
            no_used_txt.setTextColor(getResources().getColor(R.color.gray_80));
            tab_line_1.setVisibility(View.GONE);
            over_time_txt.setTextColor(getResources().getColor(R.color.color_black));
            tab_line_2.setVisibility(View.VISIBLE);

            mRecyclerView.setVisibility(View.GONE);
            drawOverRecyclerView.setVisibility(View.VISIBLE);
        }

        loadData();
    }

    /**
     * Re-enables load-more, which a short page or reSetLoad may have turned off, before fetching
     * page 0.
     */
    private void loadData() {
        page = 0;
        mSmartRefreshLayout.setEnableLoadMore(true);
        toCall();
    }

    /**
     * The page advances before the request. For example, from page 1 this asks for page 2; if that
     * fails, reSetLoad steps back to 1 so the next load-more asks for page 2 again.
     */
    private void loadMore() {
        page++;
        toCall();
    }

    /**
     * Each call builds a new API object with the current page. state decides which endpoint runs,
     * and onMessage tells the replies apart by request code.
     */
    private void toCall() {
        showLoading(true);
        if (state == 1) {
            drawRecordListApi = new GetDrawRecordListApi(page, this);
            drawRecordListApi.toServer();
        } else {
            drawRecordInfoApi = new GetDrawRecordInfoApi(page, this);
            drawRecordInfoApi.toServer();
        }
    }


    /**
     * The spinner is hidden for every reply. On success, a page with records goes into the
     * matching list: page 0 replaces it and later pages append. Fewer than limitNo records turn
     * load-more off, so 15 records keep it on while 9 end paging. A null or empty record list
     * leaves the list as it is. msg is blanked once a matching result type is handled, so the
     * server message is toasted through reSetLoad only for a reply of another type or request
     * code.
     */
    @Override
    public void onMessage(int status, String message, Object result, int id) {
        showLoading(false);
        if (status == 1) {
            String msg = message;
            if (id == GetDrawRecordListApi.request_code) {
                if (result instanceof DrawRecordNoStartInfo) {
                    DrawRecordNoStartInfo info = (DrawRecordNoStartInfo) result;
                    if (info.getRecords() != null) {
                        List<DrawRecordNoStartInfo.Record> records = info.getRecords();
                        if (records.size() > 0) {
                            if (page == 0) {
                                mList.clear();
                                mList.addAll(records);
                            } else {
                                mList.addAll(records);
                            }
                            if (records.size() < limitNo) {
                                mSmartRefreshLayout.setEnableLoadMore(false);
                            }

                            mSmartRefreshLayout.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    // Blanked even when the record list was null or empty, so that case shows no
                    // toast.
                    msg = "";
                }

            } else if (id == GetDrawRecordInfoApi.request_code && result instanceof DrawOverInfo) {
                DrawOverInfo info = (DrawOverInfo) result;
                if (info.getRecords() != null) {
                    List<DrawOverInfo.Record> records = info.getRecords();
                    if (records.size() > 0) {
                        if (page == 0) {
                            mOverList.clear();
                            mOverList.addAll(records);
                        } else {
                            mOverList.addAll(records);
                        }
                        if (records.size() < limitNo) {
                            mSmartRefreshLayout.setEnableLoadMore(false);
                        }

                        mSmartRefreshLayout.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                        mOverAdapter.notifyDataSetChanged();
                    }
                }
                msg = "";

            }
            if (!TextUtils.isEmpty(msg)) {
                reSetLoad(msg);
            }
        } else {
            // finishLoad runs here before returning, so a failed request also stops the refresh
            // and load-more animations.
            reSetLoad("请求失败");
            finishLoad();
            return;
        }

        finishLoad();
    }

    /**
     * On page 0, mList is cleared and the empty view replaces the refresh layout. On a later page,
     * only the counter steps back by one and the rows already shown stay.
     */
    private void reSetLoad(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        if (page == 0) {
            mList.clear();
            changeViewShow(false);
        } else {
            page--;
            if (page < 0) {
                page = 0;
            }
        }
        // Load-more stays off after this until loadData turns it back on (refresh or tab switch).
        mSmartRefreshLayout.setEnableLoadMore(false);

    }

    private void changeViewShow(boolean show) {
        if (show) {
            mSmartRefreshLayout.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mSmartRefreshLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the mask and the QR image together.
     */
    private void isShowCodeImg(boolean isShow) {
        if (!isShow) {
            code_mask.setVisibility(View.GONE);
            code_img.setVisibility(View.GONE);
        } else {
            code_mask.setVisibility(View.VISIBLE);
            code_img.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls both finish methods because onMessage does not track whether the request came from a
     * refresh or a load-more.
     */
    public void finishLoad() {
        mSmartRefreshLayout.finishRefresh();
        mSmartRefreshLayout.finishLoadMore();
    }

    /**
     * 二维码生成
     */
    public Bitmap createQRCodeBitmap(String string) {
        // Empty or null input returns null without encoding.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            // Hints are built once per activity: UTF-8 text, error correction level L and a margin
            // of 5.
            if (hints == null) {
                hints = new Hashtable<EncodeHintType, String>();
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hints.put(EncodeHintType.ERROR_CORRECTION, "L");
                hints.put(EncodeHintType.MARGIN, "5");
            }

            QRCodeWriter writer = new QRCodeWriter();
            // The encoder is asked for a code of width by height, here 130 by 130.
            BitMatrix bitMatrix = writer.encode(string, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major ARGB buffer: row i, column j sits at i * width + j, so x 3, y 2 maps to
            // index 263 of 16900.
            int[] pixels = new int[width * height];
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    // BitMatrix.get takes x then y, hence j before i.
                    if (bitMatrix.get(j, i)) {
                        pixels[i * width + j] = color_black;
                    } else {
                        pixels[i * width + j] = color_white;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because each row of the buffer is exactly one bitmap row.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            // Any encoding failure is printed and ends in a null return, as empty input does.
            e.printStackTrace();
        }
        return null;
    }



}
