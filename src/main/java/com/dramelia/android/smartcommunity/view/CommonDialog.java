/*
 * Confirmation dialog built through CommonDialog.Builder with a message and positive and negative
 * buttons; the constructor is private, so dialogs are created only by Builder.show. Button labels
 * are string resource ids resolved when show runs, and each button click calls its listener, after
 * which the dialog dismisses itself as AlertDialog buttons do.
 */
package com.dramelia.android.smartcommunity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 通用确认弹窗：一段提示文字和两个按钮。
 */
public class CommonDialog extends AlertDialog {

    private CommonDialog(Context context) {
        super(context);
    }

    public interface OnPositiveBtnClickListener {
        void onPositiveBtnClicked();
    }

    public interface OnNegativeBtnClickListener {
        void onNegativeBtnClicked();
    }

    /**
     * Holds the settings until show; both button setters need to be called first, since the
     * resource ids start at 0 and the listeners at null.
     */
    public static class Builder {
        private final Context context;
        private String message;
        private int positiveRes;
        private int negativeRes;
        private OnPositiveBtnClickListener positiveListener;
        private OnNegativeBtnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int strRes, OnPositiveBtnClickListener listener) {
            this.positiveRes = strRes;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int strRes, OnNegativeBtnClickListener listener) {
            this.negativeRes = strRes;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Creates and shows a new dialog on each call and returns it so the caller can dismiss it.
         */
        public CommonDialog show() {
            CommonDialog dialog = new CommonDialog(context);
            dialog.setMessage(message);
            dialog.setButton(BUTTON_POSITIVE, context.getString(positiveRes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    positiveListener.onPositiveBtnClicked();
                }
            });
            dialog.setButton(BUTTON_NEGATIVE, context.getString(negativeRes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    negativeListener.onNegativeBtnClicked();
                }
            });
            dialog.show();
            return dialog;
        }
    }
}
