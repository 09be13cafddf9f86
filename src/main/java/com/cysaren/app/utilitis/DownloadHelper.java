/*
 * Queues a file download through the system DownloadManager and reports the saved path when it
 * finishes. startDownload builds the request, stores filePath and downloadId, then registers
 * downloadReceiver. The receiver reads those same fields when a completion broadcast arrives, so
 * startDownload must run first. callback is read only at broadcast time, so it can be set after
 * the call.
 */
package com.cysaren.app.utilitis;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class DownloadHelper {
    public DownloadManager downloadManager;
    public FileReadyCallback callback;
    public String filePath;
    public long downloadId;
    /** Hands a finished download to callback once, then stops listening. */
    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            android.database.Cursor cursor = downloadManager.query(query);
            // An empty cursor, as for an id the manager does not know, skips the callback but
            // still unregisters below.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // The completion broadcast is not filtered by id, so this check keeps the receiver
                // registered until this download is either successful or failed.
                if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                    // 下载尚未结束，继续等待
                    cursor.close();
                    return;
                }
                // A failed download stops listening without calling back.
                if (status == DownloadManager.STATUS_SUCCESSFUL && callback != null) {
                    callback.onFileReady(filePath, downloadId);
                }
            }
            cursor.close();
            context.unregisterReceiver(this);
        }
    };
    public final Context context;
    public final String url;
    public final String fileName;

    public DownloadHelper(Context context, String str, String str2) {
        this.context = context;
        this.url = str;
        this.fileName = str2;
    }

    public final long startDownload() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ErrorBookRequest.resolveUrl(this.url)));
        request.setAllowedOverRoaming(true);
        request.setNotificationVisibility(2);
        if (Build.VERSION.SDK_INT < 29) {
            request.setVisibleInDownloadsUi(false);
        }
        // The file goes under fileName in the app's own external Downloads directory; filePath is
        // stored here because the receiver passes it to the callback.
        File file = new File(this.context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), this.fileName);
        request.setDestinationUri(Uri.fromFile(file));
        this.filePath = file.getAbsolutePath();
        if (this.downloadManager == null) {
            this.downloadManager = (DownloadManager) this.context.getSystemService("download");
        }
        DownloadManager downloadManager = this.downloadManager;
        // If the service is unavailable nothing is queued, and downloadId keeps its previous value
        // (zero on a new instance), which is then returned.
        if (downloadManager != null) {
            this.downloadId = downloadManager.enqueue(request);
        }
        this.context.registerReceiver(this.downloadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        return this.downloadId;
    }
}
