/*
 * Queues one file download through the system DownloadManager into the app's external Downloads
 * directory and reports the result through a callback. startDownload builds a hidden request,
 * records the destination path, enqueues it and registers completeReceiver. The receiver then
 * looks up the stored downloadId, reports failure or success to callback, and unregisters itself
 * once the download has ended. callback must be assigned before startDownload for onStart to fire.
 */
package com.cysaren.cz.utilitis;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class AndroidDownloadManager {
    public Context context;
    public String url;
    public String fileName;
    public DownloadManager downloadManager;
    /**
     * Set only by enqueue, so it stays 0 on a fresh instance if the service lookup returned null.
     */
    public long downloadId;
    /**
     * Optional, and every notification checks it for null, so leaving it unset simply drops the
     * events.
     */
    public DownloadCallback callback;
    public String filePath;

    public AndroidDownloadManager(Context context, String url, String fileName) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
    }

    // 定义一个接口来作为回调接口
    public interface DownloadCallback {
        void onStart();
        void onComplete(String filePath, long downloadId);
        void onError(Throwable e);
    }

    public long startDownload() {
        // 准备下载链接的URI
        Uri uri = Uri.parse(com.cysaren.app.utilitis.ErrorBookRequest.resolveUrl(url));

        // 创建下载任务
        DownloadManager.Request request = new DownloadManager.Request(uri);

        // 设置漫游模式
        request.setAllowedOverRoaming(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // Below API 29 the request is also hidden from the system Downloads app; from API 29 on,
        // this setter is not called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            request.setVisibleInDownloadsUi(false);
        }

        // 指定下载文件的保存目录
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        Uri fileUri = Uri.fromFile(file);
        request.setDestinationUri(fileUri);
        // Kept so that completeReceiver can hand the absolute path to onComplete.
        filePath = file.getAbsolutePath();

        // 获取DownloadManager服务
        if (downloadManager == null) {
            // Looked up only once and then reused by later calls, by queryDownload and by the
            // receiver.
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        // 将下载请求加入下载队列
        if (downloadManager != null) {
            if (callback != null) {
                callback.onStart();
            }
            downloadId = downloadManager.enqueue(request);

        }
        // The receiver ignores the id carried by the broadcast and re-queries by the stored
        // downloadId, so any completed download triggers a status check.
        context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        return downloadId;
    }

    /**
     * Needs startDownload to have run first so that downloadManager is set, and the caller must
     * close the returned cursor.
     */
    public Cursor queryDownload() {
        DownloadManager.Query queryById = new DownloadManager.Query();
        queryById.setFilterById(downloadId);
        return downloadManager.query(queryById);
    }

    // 下载完成的广播
    public BroadcastReceiver completeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 根据downloadId找到对应的下载任务
            DownloadManager.Query queryById = new DownloadManager.Query();
            queryById.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(queryById);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Only a failed or successful status ends tracking. For example, a broadcast for
                // another download that arrives while this one is still running reaches default
                // and returns without unregistering.
                switch (status) {
                    case DownloadManager.STATUS_FAILED:
                        if (callback != null) {
                            callback.onError(new Exception("下载失败"));
                        }
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // 当下载任务成功完成时
                        if (callback != null) {
                            callback.onComplete(filePath, downloadId);
                        }
                        break;
                    default:
                        // 下载尚未结束，继续等待
                        cursor.close();
                        return;
                }
                cursor.close();
                // 取消注册广播接收器，避免重复接收通知
                context.unregisterReceiver(completeReceiver);
            } else {
                // 下载记录已不存在，释放游标并取消注册
                cursor.close();
                context.unregisterReceiver(completeReceiver);
            }

        }
    };
}
