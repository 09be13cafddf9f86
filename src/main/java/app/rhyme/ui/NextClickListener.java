/*
 * Click handler for a next control. With no list items it skips ahead in the current video and
 * shows the pause icon; otherwise it plays the next list item if there is one.
 */
package app.rhyme.ui;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.app.utilitis.CustomVideoView;

public final class NextClickListener implements View.OnClickListener {
    public final rhymeMain activity;

    public NextClickListener(rhymeMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        rhymeMain activity = this.activity;
        if (activity.itemCount <= 0) {
            int currentPosition = activity.videoView.getCurrentPosition();
            activity.playButton.setImageResource(R.drawable.ic_pause);
            activity.playButton.setTag(0);
            CustomVideoView videoView = activity.videoView;
            // Skips by one twentieth of the duration: for example, duration 60000 at position
            // 10000 seeks to 13000.
            videoView.seekTo((videoView.duration / 20) + currentPosition);
            return;
        }
        // On the last item nothing happens; there is no wrap back to the first.
        if (activity.currentIndex + 1 < activity.listView.getCount()) {
            rhymeMain.playItem(activity, activity.currentIndex + 1);
        }
    }
}
