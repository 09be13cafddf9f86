/*
 * Handles a tap on either of two audio icons on the word screen, where each icon carries its clip
 * path as its view tag. If letter spelling is on and the word has more than one character, it
 * joins per-letter clips from main.letterData into a temp file and passes it to a BackgroundTask,
 * with a DispatchTask as the completion callback. Otherwise it plays the tagged path directly on
 * the shared MediaPlayer. All state is shared through AbdcMain fields: player, wordLoaded,
 * lastIndex, timer and playbackHelper.
 */
package com.cysaren.cz.columns.readrecord;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.MiscUtils;

import adapter.BackgroundTask;
import app.sheet.state.DispatchTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class AddWordClickListener2 implements View.OnClickListener {

    public final AbdcMain main;

    public AddWordClickListener2(AbdcMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while wordLoaded is false, which the spelling branch sets below.
        if (main.player != null && main.wordLoaded) {
            if (main.player.isPlaying()) {
                main.player.stop();
                // Sets the icon of the previously tapped view back to level 1 after playback
                // stops.
                View view = main.rootView.findViewById(main.lastIndex);
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageLevel(1);
                }
            }
            main.lastIndex = v.getId();
            String path = (String) v.getTag();
            // A missing tag, or a path shorter than 3 characters, ends the click, though lastIndex
            // is already updated.
            if (path == null || path.length() < 3) return;
            if (v.getId() != R.id.ivAudio1 && v.getId() != R.id.ivAudio0) return;
            AbdcMain.spinWordImage(main);
            if (main.playLetterSound && main.letterData != null && main.wordEnView.getText().toString().length() > 1) {
                // ivAudio1 selects mode 0 with 1100 ms per letter; ivAudio0 selects mode 1 with
                // 700 ms.
                int momMode = (v.getId() == R.id.ivAudio1 ? 0 : 1);
                main.wordLoaded = false;
                String wordStr = main.wordEnView.getText().toString();
                DispatchTask spellDoneCallback = new DispatchTask(this, path, 11);
                // The total uses the unstripped text length, so "cat" in mode 0 gives 3 * 1100 +
                // 100 = 3400.
                int delay = (momMode == 0 ? 1100 : 700);
                main.timer = new CountdownTimer(main,
                        (wordStr.length() * delay + 100),
                        delay,
                        0
                );
                main.playbackHelper = spellDoneCallback;
                wordStr = wordStr.replaceAll("[^a-zA-Z]", "").toUpperCase(); // Keep only letters, upper-cased
                int byteCount = 0;
                byte[] audio = new byte[320000];
                char[] allAlphas = wordStr.toCharArray();
                main.timer.start();
                for (int i = 0; i< allAlphas.length; i++){
                    char alpha = allAlphas[i];
                    // Each mode has two rows of 26 entries, one for non-final letters and one for
                    // the last letter. For a final 'C' (67) in mode 1, the row is 3, the start
                    // slot is 3*26+67-64-1 = 80 and the end slot is 81.
                    int index = (momMode * 2);
                    if (i == allAlphas.length-1) index++;
                    // Clip bounds for this letter, chosen by mode and whether it is the last letter
                    int startIndex = MiscUtils.EMPTY_INTS_A[(((((index) * 26) + alpha) - 64) - 1)];
                    int endIndex = MiscUtils.EMPTY_INTS_A[(((((index) * 26) + alpha) - 64))];
                    // arraycopy( source, start index (inc), dest, start index (inc), number of bytes to copy
                    int howMany = (endIndex - startIndex);
                    // The joined clips must fit in the 320000-byte buffer.
                    System.arraycopy(main.letterData, startIndex, audio, byteCount, howMany);
                    byteCount += howMany;
                }
                try {
                    // The same file name is reused, so every spelled word overwrites the previous
                    // one.
                    File tempFile = new File(MainApp.filesDirPath + "/" + "TempLetter");
                    tempFile.deleteOnExit();
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    try {
                        fos.write(audio, 0, byteCount);
                    } finally {
                        fos.close();
                    }
                    // A Handler made with no arguments posts to the looper of the current thread,
                    // so the task starts after this click returns.
                    new Handler().post(new BackgroundTask(main, tempFile, spellDoneCallback, 2));
                } catch (IOException e) {
                    e.printStackTrace();
                    // If writing the file fails, the spelling callback is still run, so playback
                    // continues.
                    spellDoneCallback.restartPlayback();
                }
            } else {
                // Direct playback clears the pending spelling callback and keeps clicks enabled.
                main.playbackHelper = null;
                main.wordLoaded = true;
                MediaPlayer player = main.player;
                if (player != null) {
                    try {
                        // MediaPlayer accepts setDataSource only in its idle state, so reset comes
                        // first; prepare blocks until the file is ready.
                        player.reset();
                        main.player.setDataSource(path);
                        main.player.prepare();
                        main.player.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
