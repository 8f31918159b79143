/*
 * Uploads an image file as multipart form data so the server can detect a face in it, with a
 * FaceLocation as the result. The constructor builds the body from the file path and the current
 * community id. toServer shows a loading message and then posts.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.FaceLocation;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.solvirio.server.HttpCallbackV2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.http.body.MultipartBody;

public class GetFaceLocation extends ServerApiV2<BaseEntityV2<FaceLocation>> {
    public static final int request_code = 10024;


    public GetFaceLocation(HttpCallbackV2 callback, String path) {
        super(callback, "face/detect_faceImg", request_code);

        // This local list shadows the inherited params field, so the body is attached through
        // this.params below.
        List<KeyValue> params = new ArrayList<>();
        // The File is created from the given path without checking that it exists.
        params.add(new KeyValue("file", new File(path)));
        params.add(new KeyValue("cmutyId", CommunityManager.getInstance().getCurrentCmuty().getCmutyId()));
        MultipartBody multipartBody = new MultipartBody(params, "UTF-8");
        this.params.setRequestBody(multipartBody);
    }

    @Override
    public void toServer() {
        showLoading("上传图片中...");
        post();
    }
}
