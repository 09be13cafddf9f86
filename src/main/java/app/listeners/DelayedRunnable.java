/*
 * Splash-screen runnable: mode 0 closes the splash and opens Advert, telling it whether to show an
 * ad; any other mode polls DownloadManager and reposts itself every 200 ms until the download
 * finishes, fails or disappears.
 */
package app.listeners;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;

import com.cysaren.cz.Advert;
import com.cysaren.cz.SplashActivity;
import com.cysaren.cz.application.MainApp;

import java.util.Locale;

/**
 * 延时任务，用于SplashActivity中的延迟处理。
 */
public final class DelayedRunnable implements Runnable {

	public final int mode;
	public final SplashActivity activity;

	public DelayedRunnable(SplashActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void run() {
		switch (mode) {
			case 0: {
				// 获取总登录次数
				int LogTimes = 0;
				// A missing key or null value leaves LogTimes at 0; a non-numeric string makes
				// parseInt throw.
				if (MainApp.settings.cache.containsKey("LogTimes")) {
					String LogTimesStr = (String) MainApp.settings.cache.get("LogTimes");
					if (LogTimesStr != null) {
						LogTimes = Integer.parseInt(LogTimesStr);
					} else {
						LogTimes = 0;
					}
				}
				activity.finish();
				// 进入广告页面。
				Intent intent = new Intent(activity, Advert.class);
				// Any one condition disables the ad; e.g. retryCount 3 with LogTimes 5 gives
				// hasadv 0 even when history has entries.
				if (MainApp.isAdBlocked || MainApp.settings.syncEnabled || MainApp.settings.retryCount < LogTimes || MainApp.settings.history == null || MainApp.settings.history.size() == 0) {
					// 没有广告。
					intent.putExtra("hasadv", 0);
				} else {
					intent.putExtra("hasadv", 1);
				}
				activity.startActivity(intent);
				return;
			}
			default: {
				boolean status = false;
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(activity.downloadHelper.downloadId);
				Cursor c = activity.downloadHelper.downloadManager.query(query);
				if (c.moveToFirst()) {
					while (true) {
						int sizeIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
						int downloadedIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
						long size = c.getLong(sizeIndex);
						long downloaded = c.getLong(downloadedIndex);
						// Example: 512 of 1024 bytes gives 51200 / 1024 = 50; the multiply is done
						// in long before the int cast.
						int progress = (int) (downloaded * 100 / size);
						activity.progressBar.setProgress(progress);
						String progressText = String.format(Locale.CHINESE, "进度：%d%%", progress);
						activity.progressText.setText(progressText);
						// Reaching 100 ends polling even if the status column has not yet reported
						// success.
						if (progress == 100) {
							status = true;
						}
						// 下载失败时停止轮询。
						if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
							status = true;
						}
						if (c.isLast()) {
							break;
						}
						c.moveToNext();
					}
				} else {
					// 下载已被移除，停止轮询。
					status = true;
				}
				// The cursor is closed before reposting, so each poll opens a fresh query.
				c.close();
				// 未完成时延迟再次检查。
				if (!status)
					activity.progressHandler.postDelayed(this, 200);
				return;
			}
		}
	}
}
