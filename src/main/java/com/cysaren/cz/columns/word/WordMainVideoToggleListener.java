/*
 * Swaps the word main screen between its picture and its video, using the button label as the
 * state: one branch shows and starts the video, the other shows the picture and pauses the video,
 * and each relabels the button and swaps its icon.
 */
package com.cysaren.cz.columns.word;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.cysaren.cz.R;

public final class WordMainVideoToggleListener implements View.OnClickListener {
    public final WordMain activity;

    public WordMainVideoToggleListener(WordMain wordMain) {
        activity = wordMain;
    }

    @Override
    public void onClick(View view) {
        if (activity.playVideoButton.getText().toString().equals("播放视频")) {
            activity.videoView.setLoadingView(activity.loadingBar, View.VISIBLE);

            Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_play_picture);
            // setCompoundDrawables draws with the drawable's own bounds, so both icons get 20dp
            // bounds first or they would not show.
            drawable.setBounds(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.App_size_dp20), activity.getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
            activity.playVideoButton.setCompoundDrawables(drawable, null, null, null);
            activity.playVideoButton.setText("回到图片");

            activity.wordImage.setVisibility(View.GONE);
            activity.videoView.setVisibility(View.VISIBLE);
            activity.videoView.start();
        } else {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_play_video);
            drawable.setBounds(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.App_size_dp20), activity.getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
            activity.playVideoButton.setCompoundDrawables(drawable, null, null, null);
            activity.playVideoButton.setText("播放视频");

            activity.wordImage.setVisibility(View.VISIBLE);
            activity.videoView.setVisibility(View.GONE);
            // Pausing rather than stopping lets the video carry on from the same spot when shown
            // again.
            activity.videoView.pause();
        }
    }
}
