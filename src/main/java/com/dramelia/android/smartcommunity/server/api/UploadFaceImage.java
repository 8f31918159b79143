/*
 * Builds a multipart POST that uploads one face image along with the current community id, user id
 * and user name, and sends it from toServer behind a loading indicator. The constructor only fills
 * the base class's params, so nothing is sent until toServer runs.
 */
package com.dramelia.android.smartcommunity.server.api;

import android.util.Log;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.http.body.MultipartBody;

public class UploadFaceImage extends ServerApiV2<BaseEntityV2<String>> {

    public static final int request_code = 10022;

    public UploadFaceImage(HttpCallbackV2 callback, String picPath) {
        super(callback, "face/update_img", request_code);
        setShowMessage(false);
        List<KeyValue> list = new ArrayList<KeyValue>();
        list.add(new KeyValue("file", new File(picPath)));
        // Requires a current community: if getCurrentCmuty() returns null, this line throws
        // NullPointerException before any request exists.
        list.add(new KeyValue("cmutyId", String.valueOf(CommunityManager.getInstance().getCurrentCmuty().getCmutyId())));
        list.add(new KeyValue("uid", String.valueOf(LoginManager.getInstance().getUid())));
        // String.valueOf turns a null user name into the text "null" instead of failing.
        list.add(new KeyValue("uname", String.valueOf(LoginManager.getInstance().getUserName())));
        MultipartBody body = new MultipartBody(list, "UTF-8");
        params.setRequestBody(body);
        Log.d("Http->UploadFaceImage()", "params->file:" + picPath + ",cmutyId:" + CommunityManager.getInstance().getCurrentCmuty().getCmutyId() + ",uid:" + LoginManager.getInstance().getUid() + ",uname:" + LoginManager.getInstance().getUserName());
    }

    @Override
    public void toServer() {
        showLoading("上传中...");
        post();
    }

}
