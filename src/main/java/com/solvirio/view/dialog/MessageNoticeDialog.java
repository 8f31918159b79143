/*
 * Displays a message with an OK button and an optional cancel button. Each button is shown only
 * when its listener is given and is set to GONE otherwise. Listener callbacks receive the dialog
 * itself, so the caller decides whether to dismiss it. The two-argument constructor instead shows
 * an OK button that just dismisses. The window background is made transparent, so only the
 * inflated layout is drawn.
 */
package com.solvirio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvirio.R;

public class MessageNoticeDialog extends Dialog {

	/**
	 * The callback is passed the dialog, so a handler can dismiss it without keeping its own
	 * reference.
	 */
	public interface OnClickListener {
		void onClick(Dialog dialog);
	}

	private Button positiveButton;
	private View negetiveButton;

	public MessageNoticeDialog(Context context, String message,
			final OnClickListener okClickListener) {
		this(context, message, okClickListener, null);
	}

	public MessageNoticeDialog(Context context, String message,
			final OnClickListener okClickListener, final OnClickListener cancelListener) {
		super(context, R.style.TransparentWindow);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.layout_dialog_notice, null);
		this.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		TextView messageView = (TextView) layout.findViewById(R.id.message);

		messageView.setText(message);

		positiveButton = (Button) findViewById(R.id.btn_ok);
		if (okClickListener == null) {
			positiveButton.setVisibility(View.GONE);
		} else {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					okClickListener.onClick(MessageNoticeDialog.this);
				}
			});
		}
		negetiveButton = findViewById(R.id.btn_canl);
		if (cancelListener == null) {
			negetiveButton.setVisibility(View.GONE);
		} else {
			negetiveButton.setVisibility(View.VISIBLE);
			negetiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelListener.onClick(MessageNoticeDialog.this);
				}
			});
		}
	}
	
	public void setPositiveButtonText(String text) {
		positiveButton.setText(text);
	}

	/**
	 * Delegates with a null OK listener, which hides the OK button. It then shows the button again
	 * and wires it to dismiss the dialog, giving a plain acknowledge-only notice.
	 */
	public MessageNoticeDialog(Context context, String message) {
		this(context, message, null);

		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
