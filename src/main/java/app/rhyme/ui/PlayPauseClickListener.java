/*
 * Play button handler driven by the Integer tag on the button: -1 after playback has finished, 0
 * while playing and 1 while paused. Each click moves to the matching next state and swaps the icon
 * to fit.
 */
package app.rhyme.ui;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.rhyme.rhymeMain;

public final class PlayPauseClickListener implements View.OnClickListener {
    public final rhymeMain activity;

    public PlayPauseClickListener(rhymeMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The tag must be an Integer, because a missing tag fails on unboxing.
        int intValue = (Integer) view.getTag();
        Integer integer = 0;
        rhymeMain activity = this.activity;
        if (intValue == -1) {
            activity.playButton.setImageResource(R.drawable.ic_pause);
            activity.playButton.setTag(integer);
            // Restarts from the beginning: it seeks to 0 for a single video, or reloads item 0
            // when a list is present, then starts.
            if (activity.itemCount <= 0) {
                activity.videoView.seekTo(0);
            } else {
                rhymeMain.playItem(activity, 0);
            }
            activity.videoView.start();
        } else if (intValue == 0) {
            activity.playButton.setImageResource(R.drawable.ic_bottom_play);
            activity.playButton.setTag(1);
            activity.videoView.pause();
        } else if (intValue == 1) {
            // Resuming clears the activity's completed flag before starting again.
            activity.completed = false;
            activity.playButton.setImageResource(R.drawable.ic_pause);
            activity.playButton.setTag(integer);
            activity.videoView.start();
        }
    }
}
