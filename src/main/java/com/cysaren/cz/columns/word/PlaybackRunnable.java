/*
 * Drives WordMain's automatic playback by reposting itself on wordMain.handler every 100 ms. Each
 * tick waits while elapsedTime is non-zero or the media player is playing. Otherwise it plays the
 * word's audio until playPosition reaches settings.version, alternating between audioPath and
 * secondAudioPath, with a pause of settings.sessionId seconds before each later play. After the
 * last play and its pause it removes autoAdvanceTask, and unless the unit is on its last word it
 * increments StudyingIndex and navigates to the word page again. It also cancels itself once the
 * fragment has no activity.
 */
package com.cysaren.cz.columns.word;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;

import java.io.IOException;

public final class PlaybackRunnable implements Runnable {

    public final WordMain wordMain;

    /**
     * started is false while audio plays; the first idle tick sets it and zeroes elapsedMillis,
     * and later idle ticks add 100.
     */
    public boolean started;
    public int elapsedMillis;
    /**
     * skipWait is true only for the first counted tick, so the first play starts at once with no
     * pause.
     */
    public boolean skipWait;

    public PlaybackRunnable(WordMain wordMain) {

        this.wordMain = wordMain;

        started = false;
        skipWait = true;
    }

    @Override
    public final void run() {

        // When the fragment has no activity, the task is removed from the handler and cleared so
        // that it does not run again.
        if (wordMain.getActivity() == null) {

            if (wordMain.handler != null && wordMain.autoAdvanceTask != null) {

                wordMain.handler.removeCallbacks(wordMain.autoAdvanceTask);
                wordMain.autoAdvanceTask = null;
                return;
            }
            return;
        }

        if (wordMain.handler == null || wordMain.autoAdvanceTask == null) return;

        // While elapsedTime is non-zero the tick only reposts itself, and elapsedMillis does not
        // grow.
        if (wordMain.elapsedTime != 0) {

            wordMain.handler.postDelayed(this, 100);
            return;
        }

        boolean skip = skipWait;
        final MediaPlayer mp = wordMain.mediaPlayer;

        if (mp != null) {

            if (mp.isPlaying()) {

                started = false;
                skipWait = false;
                wordMain.handler.postDelayed(this, 100);
                return;
            }

            if (started) {

                elapsedMillis += 100;
            } else {

                started = true;
                elapsedMillis = 0;
            }

            // once all repeats are played, wait out the pause and then move on to the next word
            boolean repeatsDone = !skip && wordMain.playPosition >= MainApp.settings.version;
            // Example with version 2 and sessionId 1: position 0 plays at once. After it ends,
            // idle ticks count 0, 100, and so on up to 1000 ms, when position 1 plays. After that
            // clip, another 1000 ms must pass before the code falls through to advance.
            if (!repeatsDone || elapsedMillis < MainApp.settings.sessionId * 1000) {

                if (!repeatsDone && (skip || elapsedMillis >= MainApp.settings.sessionId * 1000)) {

                    String file = null;
                    // Even positions prefer audioPath and odd positions prefer secondAudioPath,
                    // each falling back to the other; if both are empty nothing plays, but the
                    // position still advances.
                    if (wordMain.playPosition % 2 == 0) {

                        if (!TextUtils.isEmpty(wordMain.audioPath)) {

                            file = wordMain.audioPath;
                        } else if (!TextUtils.isEmpty(wordMain.secondAudioPath)) {

                            file = wordMain.secondAudioPath;
                        }
                    } else {

                        if (!TextUtils.isEmpty(wordMain.secondAudioPath)) {

                            file = wordMain.secondAudioPath;
                        } else if (!TextUtils.isEmpty(wordMain.audioPath)) {

                            file = wordMain.audioPath;
                        }
                    }

                    if (!TextUtils.isEmpty(file)) {

                        try {

                            wordMain.mediaPlayer.reset();
                            wordMain.mediaPlayer.setDataSource(file);
                            wordMain.mediaPlayer.prepare();
                            wordMain.mediaPlayer.start();
                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                    }

                    ++wordMain.playPosition;
                }

                skipWait = false;
                wordMain.handler.postDelayed(this, 100);
                return;
            }
        }

        // This is reached after the final pause, or at once when mediaPlayer is null.
        wordMain.handler.removeCallbacks(wordMain.autoAdvanceTask);
        wordMain.autoAdvanceTask = null;
        BookInfo.UnitInfo unitInfo = wordMain.unitInfo;
        // On the unit's last word StudyingIndex is left unchanged and there is no navigation.
        if (unitInfo.StudyingIndex < wordMain.wordList.size() - 1) {

            unitInfo.StudyingIndex++;
            wordMain.activity.navController.navigate(R.id.id_wordmain);
        }
    }
}
