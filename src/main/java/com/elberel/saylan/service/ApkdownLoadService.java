/*
 * Downloads an APK named by an intent extra into external storage and, once the download succeeds,
 * hands the file to the system package installer. onStartCommand reads the relative name and
 * builds the target file under the storage root. It then uses isInsideFolder to check that the
 * canonical path stays inside that root, and only then calls downloadAPk. The download runs
 * asynchronously, and both its success and failure callbacks stop the service. The apkUrl and
 * apkFile fields are written in onStartCommand and read later by those callbacks.
 */
package com.elberel.saylan.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.SystemUtility;
import com.elberel.saylan.common.utils.ToastUtil;
import com.elberel.saylan.netbusiness.NetUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 下载服务
 */
public class ApkdownLoadService extends Service {
    /**
     * Intent extra key whose value is the APK path, relative both to the storage root and to the
     * server's "/app/" folder.
     */
    public final static String TAG_APKURL = "APKURL";
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    /**
     * Id under which initNotification posts its progress notification.
     */
    private final static int NOTIFY_ID = 0x21;
    private File apkFile;
    private String apkUrl;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; there is then nothing to download, so the
        // service stops at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        apkUrl = intent.getStringExtra(TAG_APKURL);
        if (SystemUtility.hasSDCard()) {
            // The same relative name serves as the local file path here and, in downloadAPk, as
            // the URL suffix.
            apkFile = new File(SystemUtility.getSdcardPath(), apkUrl);
            // Rejects names that resolve outside the storage root: for example, "../x.apk"
            // canonicalises into the root's parent folder, which fails the prefix test, so no
            // download starts.
            if (!isInsideFolder(new File(SystemUtility.getSdcardPath(), "."), apkFile)) {
                stopSelf(startId);
                return super.onStartCommand(intent, flags, startId);
            }
            downloadAPk();
        } else {
            ToastUtil.showCustomToast(ApkdownLoadService.this, getString(R.string.no_external_store_apk));
            stopSelf(startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links, so a name like
     * "a/../../b" cannot pass by its spelling. Appending the separator to the base stops a sibling
     * such as "/sdcard2/x" from matching the base "/sdcard". Any I/O error while resolving counts
     * as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void initNotification() {
        notification = new Notification();
        notification.icon = R.mipmap.ic_launcher;
        notification.tickerText = getString(R.string.swyc_downlown);
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        remoteViews = new RemoteViews(getPackageName(), R.layout.swyc_download_notification_layout);
        remoteViews.setTextViewText(R.id.loading_progress, "0%");
        remoteViews.setProgressBar(R.id.loading_progress, 100, 0, false);
        notification.contentView = remoteViews;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_ID, notification);
    }


    /**
     * 下载apk更新
     */
    private void downloadAPk() {
        // The request URL is Url_Base + "/app/" + apkUrl; the handler writes the response body
        // into apkFile.
        NetUtil.getInstance().get(this, Url_Base + "/app/" + apkUrl, new FileAsyncHttpResponseHandler(apkFile) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // Opens the installer with a file URI and the APK MIME type; NEW_TASK is required
                // because the activity is started from a service context rather than an activity.
                if (apkFile.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    startActivity(intent);
                }
                // stopSelf() without an id stops the service even if further start requests
                // arrived in the meantime.
                ApkdownLoadService.this.stopSelf();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Percentage from byte counts: 512000 of 2048000 bytes gives 51200000 / 2048000 =
                // 25. Multiplying in long before dividing keeps the fraction from truncating to 0.
                int progress = (int) ((bytesWritten * 100) / totalSize);
                AppLogger.i("---progress--> " + progress);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                AppLogger.i("---download failed--> " + statusCode);
                // Removes the partly written file so that no leftover bytes remain at the target
                // path.
                if (apkFile != null && apkFile.exists()) {
                    apkFile.delete();
                }
                ToastUtil.showCustomToast(ApkdownLoadService.this, getString(R.string.tx_net_exception));
                ApkdownLoadService.this.stopSelf();
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
