/*
 * Uploads a list of local image files as one multipart POST, each under its own numbered part
 * name, shown behind a loading message when toServer runs.
 */
package com.dramelia.android.smartcommunity.server.api;

import android.util.Log;

import com.dramelia.android.smartcommunity.server.ServerApi;
import com.solvirio.server.HttpCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.http.body.MultipartBody;

public class UploadFeedbackImages extends ServerApi {
    public static final int request_code = 10012;

    public UploadFeedbackImages(HttpCallback callback, List<String> imgs) {
        super(callback, "feedback/manage/uppic", request_code);
        List<KeyValue> list = new ArrayList<KeyValue>();
        // Part names are one-based: paths [a, b] become pic1 and pic2, and an empty list gives a
        // body with no parts.
        for (int i = 0; i < imgs.size(); i++) {
            list.add(new KeyValue("pic" + (i + 1), new File(imgs.get(i))));
        }
        Log.d("mPicPaths", "list:" + list);
        MultipartBody body = new MultipartBody(list, "UTF-8");
        // 300000 ms is a five-minute connect timeout.
        params.setConnectTimeout(300000);
        params.setRequestBody(body);
    }

    @Override
    public void toServer() {
        showLoading("上传图片...");
        post();
    }
}
