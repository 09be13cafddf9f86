/*
 * Opens FilmPlayOnActivity with the video title and the host player's file path, plus the playback
 * position when it is past zero, and waits for a result with request code 11.
 */
package com.cysaren.cz.columns.video;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

public final class VideoPlayClickListener implements View.OnClickListener {
	public final videoMain host;
	public final String title;

	public VideoPlayClickListener(videoMain activity, String videoTitle) {
		this.host = activity;
		this.title = videoTitle;
	}

	@Override
	public void onClick(View v) {
		// resultHandled is set before launching, so later clicks do nothing until something else
		// clears it; an empty file path also blocks the launch.
		if (!host.resultHandled && !TextUtils.isEmpty(host.videoView.filePath)) {
			host.resultHandled = true;
			Intent intent = new Intent(host.activity, FilmPlayOnActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", host.videoView.filePath);
			// A position of 0 sends no time extra, so the player gets no start time.
			if (host.videoView.getCurrentPosition() > 0) {
				intent.putExtra("time", host.videoView.getCurrentPosition());
			}
			host.startActivityForResult(intent, 11);
		}
	}
}
