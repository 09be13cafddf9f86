/*
 * Hands the current clip to a fullscreen player: a click starts FilmPlayOnActivity with the title,
 * the view's file path and, once playback has moved past zero, the position, and asks for a result
 * under request code 11.
 */
package com.cysaren.cz.columns.song;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cysaren.cz.columns.video.FilmPlayOnActivity;

public final class FullscreenClickListener implements View.OnClickListener {
    public final String title;

    public final songMain main;

    public FullscreenClickListener(songMain videomain, String title) {
        this.main = videomain;
        this.title = title;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        songMain videomain = this.main;
        // Does nothing while an earlier launch is still pending or when no file is loaded.
        if (videomain.resultPending || TextUtils.isEmpty(videomain.videoView.filePath)) {
            return;
        }
        // Set before launching, so a quick second tap stops at the check above.
        videomain.resultPending = true;
        Intent intent = new Intent(videomain.activity, FilmPlayOnActivity.class);
        intent.putExtra("title", this.title);
        intent.putExtra("url", videomain.videoView.filePath);
        // A position of zero sends no "time" extra at all.
        if (videomain.videoView.getCurrentPosition() > 0) {
            intent.putExtra("time", videomain.videoView.getCurrentPosition());
        }
        videomain.startActivityForResult(intent, 11);
    }
}
