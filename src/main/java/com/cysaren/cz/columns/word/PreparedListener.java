package com.cysaren.cz.columns.word;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

/**
 * Prepared callbacks of the word page. Mode 0 (audio): the icon of the clip being played shows
 * its playing level. Any other mode (video): the loading bar is hidden once the video is ready.
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final WordMain host;
    public final int mode;

    public PreparedListener(WordMain host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        if (host.stopped || host.rootView == null) {
            return;
        }
        if (mode == 0) {
            View icon = host.rootView.findViewById(host.currentStep);
            if (icon instanceof ImageView) {
                ((ImageView) icon).setImageLevel(0);
            }
        } else if (host.loadingBar != null) {
            host.loadingBar.setVisibility(View.GONE);
        }
    }
}
