/*
 * Resumes the dictionary's video from its saved position when the play button is tapped.
 */
package com.cysaren.cz.columns;

import android.view.View;

public final class PlaybackClickListener implements View.OnClickListener {
    public final Dictionary owner;

    public PlaybackClickListener(Dictionary dictionary) {
        this.owner = dictionary;
    }

    @Override
    public void onClick(View view) {
        Dictionary dict = this.owner;
        
                // Seeking before start makes playback continue from dict.position rather than the
                // beginning.
                dict.videoView.seekTo(dict.position);
                        dict.posterImage.setVisibility(View.GONE);
        dict.playButton.setVisibility(View.GONE);
                        dict.videoView.setVisibility(View.VISIBLE);
        dict.videoView.start();
    }
}
