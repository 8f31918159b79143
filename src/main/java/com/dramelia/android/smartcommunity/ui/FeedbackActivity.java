/*
 * Collects feedback text and up to four pictures and submits them. Each picture chosen through the
 * system content picker is copied to a file in the cache directory and shown as a thumbnail placed
 * before the add button; tapping a thumbnail removes it. submit checks the text and the current
 * community, then either commits the text at once or uploads the pictures first. onMessage
 * receives both replies and, after a successful upload, commits the text with the upload's
 * returned message; mContent carries the text between those two requests.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.server.api.CommitFeedbackInfo;
import com.dramelia.android.smartcommunity.server.api.UploadFeedbackImages;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.server.HttpCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 意见反馈：有图片时先上传图片，再用返回的 recordId 作为 feedId 提交内容
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends Activity implements HttpCallback {
    /**
     * Request code that identifies the picture picker's result in onActivityResult.
     */
    private static final int REQUEST_PICTURE = 1;
    /**
     * Once this many pictures are held the add button is hidden; removing one shows it again.
     */
    private static final int MAX_PICTURES = 4;

    @ViewInject(R.id.feedback_content_et)
    private EditText mContentEt;
    @ViewInject(R.id.feedback_pictures_ll)
    private LinearLayout mPicturesLl;
    @ViewInject(R.id.feedback_add_picture)
    private View mAddView;

    /**
     * Cache file paths of the chosen pictures in the order added; this list is passed to the
     * upload request.
     */
    private final List<String> mPicPaths = new ArrayList<>();
    /**
     * Trimmed text saved by submit, so the commit that follows an upload sends the text as it was
     * when submit was pressed.
     */
    private String mContent;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
    }

    @Event({R.id.feedback_back_view, R.id.feedback_mine_tv, R.id.feedback_add_picture, R.id.feedback_submit_tv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedback_back_view:
                finish();
                break;
            case R.id.feedback_mine_tv:
                FeedbackDetailActivity.start(this);
                break;
            case R.id.feedback_add_picture:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICTURE);
                break;
            case R.id.feedback_submit_tv:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            addPicture(data.getData());
        }
    }

    /**
     * 选中的图片复制到缓存目录，上传接口需要文件路径
     */
    private void addPicture(Uri uri) {
        // The timestamp in the name keeps each copied picture in its own file.
        File file = new File(getCacheDir(), "feedback_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes both streams; any exception while opening or copying shows a
        // toast and adds no picture.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            AppUtils.toast("图片读取失败");
            return;
        }
        mPicPaths.add(file.getPath());
        // Thumbnails are square with the add button's layout width as their side and a right
        // margin of a sixth of it; for example a width of 120 px gives 120 by 120 with a 20 px
        // margin.
        int size = mAddView.getLayoutParams().width;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = size / 6;
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(this).load(file).into(imageView);
        // Removing a thumbnail drops its path and view, and the add button returns since the count
        // is now below the limit.
        imageView.setOnClickListener(v -> {
            mPicPaths.remove(file.getPath());
            mPicturesLl.removeView(v);
            mAddView.setVisibility(View.VISIBLE);
        });
        // Inserting at the add button's current index keeps the add button after all thumbnails.
        mPicturesLl.addView(imageView, mPicturesLl.indexOfChild(mAddView), params);
        if (mPicPaths.size() >= MAX_PICTURES) {
            mAddView.setVisibility(View.GONE);
        }
    }

    private void submit() {
        mContent = mContentEt.getText().toString().trim();
        if (TextUtils.isEmpty(mContent)) {
            AppUtils.toast("请输入反馈内容");
            return;
        }
        // 提交接口要用当前社区 id
        if (CommunityManager.getInstance().getCurrentCmuty() == null) {
            AppUtils.toast("请先完成房屋认证");
            return;
        }
        // With no pictures the text is committed directly with null as the third argument;
        // otherwise the upload runs first and onMessage commits afterwards.
        if (mPicPaths.isEmpty()) {
            new CommitFeedbackInfo(this, mContent, null).toServer();
        } else {
            new UploadFeedbackImages(this, mPicPaths).toServer();
        }
    }

    @Override
    public void onMessage(int status, String message, int reqCode) {
        // Failures stop here; only network and HTTP errors produce a toast from this screen.
        if (status != HTTP_SUCCESS) {
            // 服务器返回的错误已由 ServerApi 提示
            if (status == NETWORK_ERROR || status == HTTP_ERROR) {
                AppUtils.toast("网络异常，请稍后重试");
            }
            return;
        }
        // A successful upload's message becomes the third argument of the commit request.
        if (reqCode == UploadFeedbackImages.request_code) {
            new CommitFeedbackInfo(this, mContent, message).toServer();
        } else if (reqCode == CommitFeedbackInfo.request_code) {
            // Only the commit's success closes the screen.
            AppUtils.toast("提交成功，感谢您的反馈");
            finish();
        }
    }
}
