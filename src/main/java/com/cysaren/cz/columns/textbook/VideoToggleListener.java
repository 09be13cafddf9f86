/*
 * Switches a textbook item between its picture and its video on each click, using the button's own
 * label as the only record of which one is showing. While the label reads "播放视频", the picture is
 * visible. A click then hides the picture, shows and starts the video, and relabels the button
 * "回到图片" with a new icon. The next click reverses this and pauses the video.
 */
package com.cysaren.cz.columns.textbook;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.app.utilitis.CustomVideoView;

    public final  class VideoToggleListener implements View.OnClickListener {
        public final TextbookHolder activity;
        public final TextView toggleButton;
        public final ImageView pictureView;
        public final CustomVideoView videoView;

        public VideoToggleListener(TextbookHolder textbookHolder, TextView button, ImageView picture, CustomVideoView video){
            this.activity =textbookHolder;
            this.toggleButton =button;
            this.pictureView =picture;
            this.videoView =video;
        }

        @Override
        public void onClick(View v) {
            TextView toggleButton= this.toggleButton;
            // Any label other than exactly "播放视频", including a translated one, takes the
            // back-to-picture branch.
            boolean showPlay = toggleButton.getText().toString().equals("播放视频");
            ImageView picwiew = pictureView;
            CustomVideoView videoView = this.videoView;
            TextbookHolder textbookHolder=activity;
            if (showPlay) {
                Drawable img = textbookHolder.context.getDrawable(R.drawable.ic_play_picture);
                // setCompoundDrawables draws nothing unless the drawable's bounds are set, so the
                // icon is first sized to the 20dp dimension in pixels.
                img.setBounds(0, 0, textbookHolder.context.getDimensionPixelSize(R.dimen.App_size_dp20), textbookHolder.context.getDimensionPixelSize(R.dimen.App_size_dp20));
                toggleButton.setCompoundDrawables(img, null, null, null);
                toggleButton.setText("回到图片");
                picwiew.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
            } else {
                Drawable img = textbookHolder.context.getDrawable(R.drawable.ic_play_video);
                img.setBounds(0, 0, textbookHolder.context.getDimensionPixelSize(R.dimen.App_size_dp20), textbookHolder.context.getDimensionPixelSize(R.dimen.App_size_dp20));
                toggleButton.setCompoundDrawables(img, null, null, null);
                toggleButton.setText("播放视频");
                picwiew.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                videoView.pause();
            }
        }
    }
