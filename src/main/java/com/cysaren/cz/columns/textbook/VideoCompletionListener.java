/*
 * Runs when a video finishes and restores the idle look: the label gets a 20dp play icon and its
 * play text, the cover image is shown, and the CustomVideoView is hidden.
 */
package com.cysaren.cz.columns.textbook;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.app.utilitis.CustomVideoView;

// 定义视频播放完成监听事件，切换显示控件视图
public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final TextbookHolder owner;
    public final TextView playLabel;
    public final ImageView coverView;
    public final CustomVideoView videoView;

    public VideoCompletionListener(TextbookHolder owner, TextView playLabel,
                            ImageView coverView, CustomVideoView videoView) {
        this.owner = owner;
        this.playLabel = playLabel;
        this.coverView = coverView;
        this.videoView = videoView;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        TextbookHolder holder = this.owner;
        Drawable drawablePlay = holder.context.getDrawable(R.drawable.ic_play_video);
        // setCompoundDrawables uses the drawable's own bounds, so the icon is sized to
        // App_size_dp20 on both sides first.
        drawablePlay.setBounds(0, 0, holder.context.getDimensionPixelSize(R.dimen.App_size_dp20),
                holder.context.getDimensionPixelSize(R.dimen.App_size_dp20));
        this.playLabel.setCompoundDrawables(drawablePlay, null, null, null);
        this.playLabel.setText("播放视频");
        // Hiding the video view with GONE also frees its layout space for the cover.
        coverView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
    }
}
