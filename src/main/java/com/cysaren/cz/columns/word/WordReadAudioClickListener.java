/*
 * Plays the audio whose URL is the clicked view's tag, using the MediaPlayer held by WordRead, and
 * sets the clicked view's icon to level 0. WordRead.state gates clicks: only state 0 is accepted,
 * and it becomes 3 before preparing. This class returns it to 0 only when preparing fails, so
 * after a successful start further clicks do nothing here. currentViewId records which view
 * started playback so resetIcons can restore the matching icon.
 */
package com.cysaren.cz.columns.word;

import android.media.MediaPlayer;
import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.IOException;
import java.util.Locale;

public final class WordReadAudioClickListener implements View.OnClickListener {
    public final WordRead wordRead;

    public WordReadAudioClickListener(WordRead wordRead) {
        this.wordRead = wordRead;
    }

    @Override
    public void onClick(View v) {
        if (wordRead.state == 0) {
            // A view whose tag is null is ignored.
            final String audioUrl = (String) v.getTag();

            if (audioUrl != null) {
                MediaPlayer mediaPlayer = wordRead.mediaPlayer;
                if (mediaPlayer != null) {
                    wordRead.state = 3;
                    if (mediaPlayer.isPlaying()) {
                        wordRead.mediaPlayer.stop();
                    }
                    try {
                        // reset returns the player to its idle state so a new data source can be
                        // set; prepare is synchronous and either finishes or throws before start
                        // is reached.
                        wordRead.mediaPlayer.reset();
                        wordRead.mediaPlayer.setDataSource(audioUrl);
                        wordRead.mediaPlayer.prepare();
                    }
                    // Preparing failed: restore the idle state and the recording hint
                    catch (IOException e) {
                        resetIcons();
                        wordRead.hasError = true;
                        wordRead.state = 0;
                        final String hintText = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", wordRead.waitSeconds);
                        wordRead.hintText.setText(hintText);
                        return;
                    }

                    // The clicked icon goes to level 0 and setImageLevelIfCached is applied to the
                    // other two icons.
                    if (!wordRead.mediaPlayer.isPlaying()) {
                        wordRead.currentViewId = v.getId();

                        if (wordRead.currentViewId == R.id.ivAudio0) {
                            wordRead.audioIcon0.setImageLevel(0);
                            BaseMainFragment.setImageLevelIfCached(wordRead.audioIcon1);
                            BaseMainFragment.setImageLevelIfCached(wordRead.recordPlayIcon);
                        } else if (wordRead.currentViewId == R.id.ivAudio1) {
                            wordRead.audioIcon1.setImageLevel(0);
                            BaseMainFragment.setImageLevelIfCached(wordRead.audioIcon0);
                            BaseMainFragment.setImageLevelIfCached(wordRead.recordPlayIcon);
                        } else if (wordRead.currentViewId == R.id.ivPlayrecord || wordRead.currentViewId == R.id.rlPlayRecord || wordRead.currentViewId == R.id.tvPlayrecordText) {
                            wordRead.recordPlayIcon.setImageLevel(0);
                            BaseMainFragment.setImageLevelIfCached(wordRead.audioIcon1);
                            BaseMainFragment.setImageLevelIfCached(wordRead.audioIcon0);
                        }
                        wordRead.mediaPlayer.start();
                    }
                }
            }
        }
    }

    /**
     * Restores the record icon and passes the icon matching currentViewId to
     * setImageLevelIfCached. On a prepare failure currentViewId has not yet been updated, so it
     * still names the view of the previous playback.
     */
    private void resetIcons() {
        wordRead.recordIcon.setImageResource(R.drawable.ic_record);
        final int viewId = wordRead.currentViewId;
        if (viewId == R.id.ivAudio0) {
            BaseMainFragment.setImageLevelIfCached(wordRead.audioIcon0);
        } else if (viewId == R.id.ivAudio1) {
            BaseMainFragment.setImageLevelIfCached(wordRead.audioIcon1);
        } else if (viewId == R.id.ivPlayrecord || viewId == R.id.rlPlayRecord || viewId == R.id.tvPlayrecordText) {
            BaseMainFragment.setImageLevelIfCached(wordRead.recordPlayIcon);
        }
    }
}
