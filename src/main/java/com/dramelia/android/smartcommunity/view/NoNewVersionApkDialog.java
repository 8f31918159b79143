/*
 * Shows the dialog_no_apk layout on a transparent window, with a single wired control that cancels
 * the dialog.
 */
package com.dramelia.android.smartcommunity.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;

public class NoNewVersionApkDialog extends Dialog {

    private TextView cancelView;

    public NoNewVersionApkDialog(Context context) {
        super(context, R.style.TransparentWindow);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View mMainView = inflater.inflate(R.layout.dialog_no_apk, null);

        addContentView(mMainView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(mMainView);
        // The transparent window background leaves only the inflated layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        cancelView = (TextView) mMainView.findViewById(R.id.dialog_no_apk_cancel_view);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() dismisses the dialog and also fires any cancel listener.
                cancel();
            }
        });
    }


}
