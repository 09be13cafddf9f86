package com.cysaren.cz.columns.spoken;

import android.content.Intent;
import android.view.View;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.video.FilmPlayOnActivity;

import app.data.ApiResponse;
import app.listeners.AppUtils;

/**
 * 全屏: plays the downloaded lesson video in FilmPlayOnActivity from the current position. The
 * activity answers request 11 with the position it stopped at (spokenMain.onActivityResult).
 */
public final class FullScreenClickListener implements View.OnClickListener {
    public final spokenMain fragment;
    public final ApiResponse lesson;

    public FullScreenClickListener(spokenMain fragment, ApiResponse lesson) {
        this.fragment = fragment;
        this.lesson = lesson;
    }

    @Override
    public void onClick(View view) {
        String localFile = AppUtils.appendIntParts(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/spoken/", lesson.error);
        // Only a video already on disk can be handed over.
        if (lesson.error == null || lesson.error.length() <= 2 || !AppUtils.fileExists(localFile)) return;
        fragment.activity.playClickSound();
        fragment.videoView.pause();
        Intent intent = new Intent(fragment.activity, FilmPlayOnActivity.class);
        intent.putExtra("title", lesson.message);
        intent.putExtra("url", localFile);
        if (fragment.videoView.getCurrentPosition() > 0) {
            intent.putExtra("time", fragment.videoView.getCurrentPosition());
        }
        fragment.startActivityForResult(intent, 11);
    }
}
