/*
 * Checks for unread complaint feedback and posts a system notification for it. Each start command
 * sends a GetFeedbackListApi request. Its callback looks for the first item with feedback flag 2
 * that is unread and has non-empty result text, then shows that text through showNotification and
 * marks the item read. If the request fails or no item qualifies, the callback stops the service;
 * if a notification is shown, showNotification stops it instead, guided by the feedbackReceived
 * and stopWhenNotified flags. On Android O and later, onCreate first puts the service in the
 * foreground.
 */
package com.dramelia.android.smartcommunity.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.api.GetFeedbackListApi;
import com.dramelia.android.smartcommunity.server.models.ComplintFeedback;
import com.dramelia.android.smartcommunity.ui.MainActivity;
import com.solvirio.server.HttpCallbackV2;

import java.util.List;

public class AppActivityService extends Service {
    private String TAG = "AppActivityService";

    @Override
    public void onCreate() {
        super.onCreate();
        // A service launched through startForegroundService must call startForeground soon after
        // starting, so this creates channel 40 and posts an empty notification on it; below O no
        // foreground state is requested.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("40", "App Service", NotificationManager.IMPORTANCE_DEFAULT);
            mManager.createNotificationChannel(mChannel);
            startForeground(2, new NotificationCompat.Builder(this, "40").build());
        }
    }

    private Notification getNotification() {
        String channelId = "够近物联";
        String channelName = "示例物联";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setChannelId(channelId);
        return builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "启动了服务");
        getFeedbackListApi();
        // The request is asynchronous, so the service stays alive after this returns until
        // stopSelf runs in the callback or in showNotification.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 是否收到了 反馈信息
     */
    private boolean feedbackReceived = false;
    /**
     * 展示反馈消息后，应该 停止服务
     */
    private boolean stopWhenNotified = true;
    private ComplintFeedback feedback;

    private void getFeedbackListApi() {
        new GetFeedbackListApi(new HttpCallbackV2() {
            @Override
            public void onMessage(int code, String error, Object result, int reqCode) {
                // Set before any branching, so it is already true when showNotification checks it.
                feedbackReceived = true;
                Log.d("GetFeedbackListApi", "onMessage");
                // Only code 1 counts as success; any other code falls through to stopSelf.
                if (code == 1) {

                    List<ComplintFeedback> list = (List<ComplintFeedback>) result;
                    if (list != null && list.size() > 0) {
                        feedback = list.get(0);//默认取得第一个
                        // Example: for items [flag 1, flag 2 already read, flag 2 unread with
                        // text], only the third triggers a notification, and the loop returns at
                        // the first match, so each request posts at most one notification.
                        for (int i = 0; i < list.size(); i++) {//遍历反馈消息列表
                            //当 反馈结果非空时
                            if (list.get(i).getFeedBackFlag() == 2
                                    && !list.get(i).isRead()
                                    && !TextUtils.isEmpty(list.get(i).getFeedBackResult())) {
                                showNotification("您收到一条意见反馈消息", list.get(i).getFeedBackResult());
                                list.get(i).setRead(true);
                                // Returning skips the stopSelf below, because showNotification has
                                // already stopped the service.
                                return;
                            }
                        }
                    }
                }
                stopSelf();
            }
        }).toServer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Posts a notification that opens MainActivity when tapped. On O and later the channel must be
     * created before notify; older versions use NotificationCompat without a channel.
     */
    private void showNotification(String title, String text) {
        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);
        Notification notification;
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "够近物联";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "示例物联",
                    NotificationManager.IMPORTANCE_LOW);
            Log.i(TAG, channel.toString());
            notificationManager.createNotificationChannel(channel);
            notification = new Notification.Builder(this)
                    .setChannelId(CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true) //设置一旦点击通知 便清除通知
                    .setSmallIcon(R.mipmap.android_template)

                    .build();

        } else {
            notification = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.mipmap.android_template)
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();
        }
        // The id is fixed at 1, so a later feedback notification replaces the previous one instead
        // of stacking.
        notificationManager.notify(1, notification);
        //播报完毕后，如果意见反馈状态满足则 关闭当前服务
        if (feedbackReceived && stopWhenNotified) {
            stopSelf();
        }
    }
}
