/*
 * Downloads a file named in the start intent and offers it for installation as an APK.
 * onHandleIntent reads the url and filename extras and calls downloadFile. downloadFile makes sure
 * the cache directory exists, builds the progress notification through initNotification and starts
 * a FileDownloader task whose listener updates that notification. On completion, installFile
 * attaches a view intent for the saved file to the same builder and reposts notification id 1, so
 * tapping it starts the install. The builder, notificationManager and notification fields are
 * shared across these steps, so initNotification must run before any listener callback.
 */
package com.dramelia.android.smartcommunity.server;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.common.App;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.common.Constants;
import com.dramelia.android.smartcommunity.ui.MainActivity;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.ServerOrigin;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class DownloadIntentService extends IntentService {
    private NotificationManagerCompat notificationManager;
    private Notification notification;
    private NotificationCompat.Builder builder;
    private final String CHANNEL_ID = "channel_id_gj";
    private final String CHANNEL_NAME = "channel_name_gj";
    /**
     * Extra keys that onHandleIntent reads for the download address and the saved file name.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_FILE_NAME = "filename";


    public DownloadIntentService() {
        super("DownloadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //执行下载，保存文件到存储卡，启动通知显示保存进度及示容。。。。。
        if (intent != null) {
            downloadFile(intent.getStringExtra(KEY_URL), intent.getStringExtra(KEY_FILE_NAME));
        } else {
            AppUtils.log("ccc", "下载文件启动失败，intent 空");
        }
    }


    public void downloadFile(String url, String filename) {
        AppUtils.log("ccc", "下载文件地址：" + url);
        AppUtils.log("ccc", "下载文件名：" + filename);
        AppUtils.toast("开始下载...");
        //下载文件的保存路径
        String path = Constants.CACHE_DIR_PATH;
        // Every download is saved under Constants.CACHE_DIR_PATH; any missing parent directories
        // are created before the task starts.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        initNotification();
        // The url goes through ServerOrigin.apply before use, and the target file is path,
        // separator and filename joined.
        FileDownloader.getImpl().create(ServerOrigin.apply(url)).setPath(path + File.separator + filename).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Divides as double to avoid integer division: 250 of 1000 bytes gives 0.25 * 100
                // = 25.
                int percent = (int) ((((double) soFarBytes) / totalBytes) * 100);
                AppUtils.log("ccc", "下载进度：" + percent + "%");
                // The maximum of 100 matches the percent scale, and reposting id 1 updates the
                // same notification instead of adding a new one.
                builder.setProgress(100, percent, false);
                builder.setContentText("下载进度:" + percent + "%");
                notification = builder.build();
                notificationManager.notify(1, notification);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                AppUtils.toast("下载完成！");
                // Only updates the builder here; installFile rebuilds and reposts it with the
                // install intent.
                builder.setContentTitle("下载完成")
                        .setContentText("点击安装")
                        .setAutoCancel(true);
                installFile(new File(task.getPath()));
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                AppUtils.toast("下载错误！");
                e.printStackTrace();
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                continueDownLoad(task);
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
            }


        }).start();
    }

    private void continueDownLoad(BaseDownloadTask task) {
        // Re-reads the task's counters on every pass and logs the percent while they differ; the
        // loop exits only when the so-far bytes equal the total bytes.
        while (true) {
            if (task.getSmallFileSoFarBytes() != task.getSmallFileTotalBytes()) {
                int percent = (int) ((((double) task.getSmallFileSoFarBytes()) / task.getSmallFileTotalBytes()) * 100);
                AppUtils.log("ccc", "继续下载进度：" + percent + "%");
            } else {
                break;
            }
        }
    }

    public void initNotification() {
        // The compat manager is built from MainActivity.instance, so this depends on that static
        // being set.
        notificationManager = NotificationManagerCompat.from(MainActivity.instance);
        // On O and later a channel must exist before a notification posted to CHANNEL_ID can
        // appear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,CHANNEL_NAME,NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        builder = new NotificationCompat.Builder(App.getApplication(), CHANNEL_ID);
        // Starts at 0 of 100 and is not auto-cancelled, so the in-progress notification stays
        // until it is replaced.
        builder.setContentTitle("正在下载...")
                .setSmallIcon(R.mipmap.android_template)
                .setLargeIcon(BitmapFactory.decodeResource(App.getApplication().getResources(), R.mipmap.android_template))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(false)
                .setContentText("下载进度:" + 0 + "%")
                .setProgress(100, 0, false);
        notification = builder.build();
        notificationManager.notify(1, builder.build());
    }


    private void installFile(File file) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From N on, a file Uri cannot be handed to another app, so the code uses a content Uri
        // from the package's .provider FileProvider and grants read permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(App.getApplication(), SolvirioApplication.getApplication().getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        // Tapping the notification fires an ACTION_VIEW intent with the APK mime type for the
        // saved file.
        PendingIntent pi = PendingIntent.getActivity(App.getApplication(), 0, intent, 0);
        notification = builder.setContentIntent(pi).build();
        notificationManager.notify(1, notification);
    }
}
