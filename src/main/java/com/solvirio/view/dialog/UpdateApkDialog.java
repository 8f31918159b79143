/*
 * Offers an app update: it shows the release notes and the version, and the update button
 * downloads the APK from the URL through xUtils. The download goes to dirPath under a name built
 * from the version and drives a progress bar, then the system package installer is launched. The
 * close icon, which cancels the dialog, is hidden when upfex is 1. Once the download starts, the
 * dialog is no longer cancelable by back press, and it is dismissed when the request ends.
 */
package com.solvirio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solvirio.SolvirioApplication;
import com.solvirio.R;
import com.solvirio.server.ServerOrigin;
import com.solvirio.tools.ToolsText;
import com.solvirio.view.ExperienceProgress;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateApkDialog extends Dialog {
	private ExperienceProgress progressBar;
	private String url;
	private String dirPath;
	private String version;
	private TextView textView;
	private TextView okBtn;
	private final ImageView deleteView;
	private int upfex;

	public UpdateApkDialog(Context context, String message, String version,
			String url, String dirPath, int upfex) {
		super(context, R.style.TransparentWindow);
		this.version = version;
		this.url = url;
		this.dirPath = dirPath;
		this.upfex = upfex;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.layout_dialog_update_apk, null);
		this.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		progressBar = (ExperienceProgress) layout
				.findViewById(R.id.update_progress_load);
		deleteView = (ImageView) layout.findViewById(R.id.dialog_delete_view);
		TextView editionView = (TextView) layout
				.findViewById(R.id.dialog_edition_tv);
		progressBar.setVisibility(View.GONE);
		progressBar.setProgress(0);
		if(upfex==1){
			deleteView.setVisibility(View.GONE);
		}else{
			deleteView.setVisibility(View.VISIBLE);
		}
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateApkDialog.this.cancel();
			}
		});
		okBtn = (TextView) layout.findViewById(R.id.update_upload);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the request starts, the label switches to a downloading message,
				// back-press cancellation is blocked and the progress bar appears.
				okBtn.setText("下载中...");
				setCancelable(false);
				progressBar.setVisibility(View.VISIBLE);
				downLoadApk();
			}
		});
		TextView messageView1 = (TextView) layout
				.findViewById(R.id.update_message);
		if (!ToolsText.isEmpty(message)) {
			messageView1.setText(message);
		} else {
			messageView1.setText("新版本信息未知");
		}
		editionView.setText(version);
	}

	protected void downLoadApk() {
		// The target path is dirPath/version.apk, so dirPath "/sdcard/dl" with version "2.1" gives
		// "/sdcard/dl/2.1.apk". A leftover file of that name is deleted so the downloaded file can
		// be renamed into its place.
		final File file = new File(dirPath + File.separator + version + ".apk");
		if (file.exists()) {
			file.delete();
		}
		RequestParams params;
		// The URL passes through ServerOrigin.apply before the request; the connect timeout is 60
		// 000 ms.
		params = new RequestParams(ServerOrigin.apply(url));
		params.setConnectTimeout(60 * 1000);
		x.http().get(params, new Callback.ProgressCallback<File>() {
			@Override
			public void onStarted() {
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// total is not known when the server sends no content length
				if (total > 0) {
					// Percent done, computed in long arithmetic before the cast to avoid int
					// overflow on large files: 3 000 000 of 12 000 000 bytes gives 25.
					long pro = current * 100 / total;
					progressBar.setProgress((int) pro);
				}
			}

			@Override
			public void onSuccess(File result) {
				// The received file is moved to the target path and then handed to the installer.
				if (result != null) {
					result.renameTo(file);
					installApk(file);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failure only shows an application message; onFinished then closes the dialog.
				SolvirioApplication.getApplication().showMessage("下载失败，请稍后再试。",false);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// xUtils calls this after success, error or cancellation, so the dialog closes
				// whenever the request ends.
				UpdateApkDialog.this.dismiss();
			}

			@Override
			public void onWaiting() {

			}
		});

	}

	/**
	 * Builds an ACTION_VIEW intent with the APK MIME type. From Android N on, file URIs cannot be
	 * passed to other apps. On those versions the file is exposed through the FileProvider
	 * authority (package name plus ".provider") with a read grant, and older versions use a plain
	 * file URI.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N ) {
			Uri apkUri = FileProvider.getUriForFile(getContext(), SolvirioApplication.getApplication().getPackageName()+".provider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
		}
		getContext().startActivity(intent);
		UpdateApkDialog.this.dismiss();
	}
}
