/*
 * Asks the server to open a door device for the current user, and handles the reply itself. The
 * constructor puts uid and device into the query string and keeps device for onSuccess. onSuccess
 * wraps either the text from checkData or the parsed reply in an OpenDoorInfo for the listener. On
 * code 1 it also stores device as the last opened door.
 */
package com.dramelia.android.smartcommunity.server.api;

import android.text.TextUtils;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.GsonTools;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallback;

public class OpenDoor extends ServerApiV2<BaseEntityV2<String>> {

	public static final int request_code = 10006;
	/**
	 * Optional, and every use is null-checked, so without a listener a reply only updates the
	 * stored last door.
	 */
	private OnOpenDoorSuccessListener mOnOpenDoorSuccessListener;

	public interface OnOpenDoorSuccessListener {
		void onSuccess(Object info);
	}

	public OpenDoor(HttpCallback callback, String device,
			OnOpenDoorSuccessListener listener	) {
		super(callback, "mobile_apps/appOpendoor", request_code);
		// Turns off the base class's message option, and results reach the caller through the
		// listener instead.
		setShowMessage(false);
		mOnOpenDoorSuccessListener = listener;
		// An empty or null uid is sent as "0".
		params.addQueryStringParameter("uid", TextUtils.isEmpty(
				LoginManager.getInstance().getUid()) ? "0"
				: LoginManager.getInstance().getUid());
		// "" + device sends the text "null" when device is null.
		params.addQueryStringParameter("device", "" + device);
		this.device = device;
	}

	/**
	 * Set in the constructor and read in onSuccess to record which door was opened.
	 */
	private String device;

	@Override
	public void onSuccess(String response) {
		String message = checkData(response);
		// A non-empty checkData result is treated as a message. It is wrapped in an OpenDoorInfo
		// with only msg set, so the listener gets the same type on both paths, and the method
		// returns before any parsing.
		if (!TextUtils.isEmpty(message)) {
			if (mOnOpenDoorSuccessListener != null) {
				OpenDoorInfo info = new OpenDoorInfo();
				info.setMsg(message);
				mOnOpenDoorSuccessListener.onSuccess(info);
			}
			return;
		}
		OpenDoorInfo info = GsonTools.getGson().fromJson(response,
				OpenDoorInfo.class);
		if (info != null) {
			// Only code 1 updates LAST_OPEN_DOOR, but any parsed reply still reaches the listener.
			if (info.getCode() == 1) {
				// Remember the last device opened successfully
				SolvirioApplication.getApplication().setLocalData(
						"LAST_OPEN_DOOR", device);
			}
			if(mOnOpenDoorSuccessListener!=null){
				mOnOpenDoorSuccessListener.onSuccess(info);
			}
		}

	}
}
