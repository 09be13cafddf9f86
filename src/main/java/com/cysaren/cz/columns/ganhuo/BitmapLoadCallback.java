package com.cysaren.cz.columns.ganhuo;

import android.graphics.Bitmap;

import com.cysaren.app.utilitis.BitmapCallback;


/**
 * 图片加载回调 — 图片加载完成后显示
 */
public final class BitmapLoadCallback implements BitmapCallback, DelayedRunnable {

    public final classMain player;

    public BitmapLoadCallback(classMain player) {

        this.player = player;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        player.slideImageView.setImageBitmap(bitmap);
    }

    /**
     * Clears the current slide, then resumes media. Audio restarts for lessonType 0; otherwise the
     * video seeks to savedPosition. currentSlideItemTime only changes while the advanced index is still
     * inside slideItems. After the last slide it keeps its old value.
     */
    @Override
    public void advanceSlide() {
        player.currentSlide = null;
        if (player.lessonType == 0) {
            player.audioPlayer.start();
        } else {
            player.videoView.seekTo (player.savedPosition);
        }
        player.currentSlideIndex++;
        if ( player.currentSlideIndex < player.slideItems.size())
        {
            if ( player.currentSlideIndex >= 0)
            {
                PageItem slideitem = (PageItem) player.slideItems.get(player.currentSlideIndex);
                player.currentSlideItemTime = slideitem.time;
            }
        }
    }
}
