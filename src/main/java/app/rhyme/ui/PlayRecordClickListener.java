/*
 * Toggles playback of the current item's recording through the activity's MediaPlayer, using
 * activity.playMode as shared state. From mode 0 it pauses the video and plays the item's
 * recording file, switching to mode 3. From mode 3 it stops playback and restores the
 * play-recording label. Modes 1 and 2 ignore the click.
 */
package app.rhyme.ui;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.song.SongItem;

import java.io.File;
import java.io.IOException;

public final class PlayRecordClickListener implements View.OnClickListener {
    public final rhymeMain activity;

    public PlayRecordClickListener(rhymeMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        rhymeMain activity = this.activity;
        int playMode = activity.playMode;
        // Also does nothing when no MediaPlayer exists.
        if (playMode != 1 && playMode != 2 && activity.mediaPlayer != null) {
            int itemCount = activity.itemCount;
            if (itemCount <= 0) {
                return;
            }
            if (playMode == 0) {
                int index = activity.currentIndex;
                // An index outside 0 to itemCount-1 returns silently, as does a recording file
                // that does not exist.
                if (index >= 0 && index < itemCount) {
                    SongItem item = (SongItem) activity.items.get(index);
                    if (new File(item.recordPath).exists()) {
                        activity.playButton.setImageResource(R.drawable.ic_bottom_play);
                        activity.playButton.setTag(1);
                        activity.videoView.pause();
                        // The video is paused and stopPlayback is called before playMode becomes
                        // 3. The player is reset so that it will accept a new data source.
                        activity.stopPlayback();
                        activity.playMode = 3;
                        activity.mediaPlayer.reset();
                        // An IOException from setDataSource or prepare is only logged, and start
                        // is still called afterwards.
                        try {
                            activity.mediaPlayer.setDataSource(item.recordPath);
                            activity.mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        activity.mediaPlayer.start();
                        // The label switches to the stop prompt, with icon level 0 for the playing
                        // state.
                        activity.playRecordText.setText("点击停止");
                        activity.playRecordIcon.setImageLevel(0);
                        return;
                    }
                    return;
                }
                return;
            } else if (playMode != 3) {
                return;
            }
            // Mode 3: stops playback and restores the play-recording label with icon level 1.
            activity.stopPlayback();
            activity.playRecordText.setText("播放录音");
            activity.playRecordIcon.setImageLevel(1);
        }
    }
}
