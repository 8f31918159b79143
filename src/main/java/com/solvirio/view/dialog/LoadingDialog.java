/*
 * Shows a dialog built from the layout_dialog_loading view with the transparent window style, with
 * a message line that setMessage can change later. It starts out non-cancelable, and attaching a
 * cancel listener makes it cancelable.
 */
package com.solvirio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvirio.R;

public class LoadingDialog extends Dialog {

	private TextView textMessage;

	public LoadingDialog(Context context, String message) {
		super(context, R.style.TransparentWindow);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.layout_dialog_loading, null);
		this.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		textMessage = (TextView) layout.findViewById(R.id.text_title);
		setCancelable(false);

		textMessage.setText(message);

	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		// Cancelability is turned back on because the constructor disabled it. Without this, a
		// back press would not cancel the dialog, and the listener would only run on explicit
		// cancel() calls.
		setCancelable(true);
		super.setOnCancelListener(listener);
	}

	public void setMessage(String msg) {
		textMessage.setText(msg);
	}

}
