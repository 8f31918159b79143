package com.dramelia.android.smartcommunity.ad.callback;

import android.widget.VideoView;

/**
 * @description: Banner 视频的回调事件
 */
public interface AdBannerVideoEvent {

    /**
     * 视频就绪
     */
    void onPrepared(VideoView videoView);

    /**
     * 播放完成
     */
    void onCompleted(VideoView videoView);

    /**
     * 播放错误
     */
    void onError(VideoView videoView);

}
