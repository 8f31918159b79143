/*
 * Fetches an update description with a GET and parses it into UpdateApkInfo. It extends ServerApi,
 * whose checkData here yields a boolean. toServer shows a loading message only when showMessage is
 * true. onSuccess reports rejected data through callback.onMessage and passes parsed data to the
 * listener.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApi;
import com.dramelia.android.smartcommunity.server.models.UpdateApkInfo;
import com.dramelia.android.smartcommunity.utils.GsonTools;
import com.solvirio.server.HttpCallback;

public class UpdateApk extends ServerApi {

	public static final int request_code = 10005;
	private OnSuccessListener mOnSuccessListener;

	public interface OnSuccessListener {
		void onSuccess(UpdateApkInfo info);
	}

	/**
	 * Affects only whether toServer shows the loading message, not how replies are reported.
	 */
	private boolean showMessage;

	public UpdateApk(HttpCallback callback, boolean showMessage,
			OnSuccessListener onSuccessListener) {
		super(callback, "https://www.app-update.example/app.json", request_code);
		this.showMessage = showMessage;
		mOnSuccessListener = onSuccessListener;
	}

	@Override
	public void toServer() {
		if (showMessage) {
			showLoading("获取信息...");
		}
		get();
	}

	@Override
	public void onSuccess(String response) {
		if (!checkData(response)) {
			// Rejected data goes to the callback with the value 2 and this class's request_code,
			// and the listener is not called.
			callback.onMessage(2, "数据错误", request_code);
		} else {
			UpdateApkInfo info = GsonTools.getGson().fromJson(response,
					UpdateApkInfo.class);
			// The listener is optional, so a successful parse is simply dropped when none was
			// given.
			if (mOnSuccessListener != null)
				mOnSuccessListener.onSuccess(info);
		}
	}

}
