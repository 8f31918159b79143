/*
 * Shows a dialog that lets the user choose a community from the list held by CommunityManager,
 * with an extra footer row for adding one. Tapping a community row makes it the current community,
 * redraws the list, posts a GEvent(0) on the default EventBus and closes the dialog after a short
 * delay. Tapping the footer notifies the listener given to the constructor and then closes the
 * dialog.
 */
package com.dramelia.android.smartcommunity.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.adapter.CommunityAdapter;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.server.models.MinCmuty;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.solvirio.SolvirioApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * 社区选择弹窗。
 */
public class CommunityDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

    private OnStatrAuthCardActivityListener mOnStatrAuthCardActivityListener;
    private CommunityAdapter adapter;
    private ListView listView;
    private View footer;

    public CommunityDialog(Context context, OnStatrAuthCardActivityListener mOnStatrAuthCardActivityListener) {
        super(context, R.style.CommunityDialogTheme);
        this.mOnStatrAuthCardActivityListener = mOnStatrAuthCardActivityListener;
        init();
    }

    private void init(){
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A negative y offset combined with CENTER gravity lifts the dialog above the screen
        // centre by the amount SolvirioApplication.getDpiPx(30) returns.
        lp.y = -( SolvirioApplication.getDpiPx(30)) ;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        window.setWindowAnimations(R.style.MyDialogAnimation);
        setContentView(R.layout.dialog_community);

        listView = (ListView) findViewById(R.id.community_list);
        adapter = new CommunityAdapter();
        // The community list is copied into the adapter only once, here, so later changes in
        // CommunityManager do not show while this dialog is open.
        adapter.getList().addAll(CommunityManager.getInstance().getCumtyList());
        listView.setAdapter(adapter);
        footer = LayoutInflater.from(getContext()).inflate(R.layout.add_community_footer,null);
        // The footer has its own click listener, so its taps go to onClick rather than
        // onItemClick.
        footer.setOnClickListener(this);
        listView.addFooterView(footer);
        listView.setOnItemClickListener(this);
    }

    public interface OnStatrAuthCardActivityListener{
        void onStatrListener();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id)  {
        // The position can index the adapter list directly because no header views are added; the
        // footer sits after all data rows.
        MinCmuty cmuty = adapter.getList().get(position);
        CommunityManager.getInstance().setCurrentCmuty(cmuty);
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new GEvent(0));
        // Dismissal waits 150 ms so the redrawn selection is briefly visible before the dialog
        // closes.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        },150);
    }

    @Override
    public void onClick(View v) {
        if(v==footer){
            if(mOnStatrAuthCardActivityListener!=null){
                mOnStatrAuthCardActivityListener.onStatrListener();
            }
            this.dismiss();
        }
    }
}
