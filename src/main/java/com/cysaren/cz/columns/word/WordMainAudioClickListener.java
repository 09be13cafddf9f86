/*
 * Plays the clip behind a tapped audio icon on the word main screen. The view's tag holds the file
 * path, and its id becomes the host's currentStep, which the completion listener later uses to
 * reset that icon. For the two ivAudio icons, a logged-in user with letterData loaded hears the
 * word spelled out instead. Single-letter clips are cut from letterData, joined into a temp file
 * and handed to a BackgroundTask. A DispatchTask is kept in storagePath, where the completion
 * listener picks it up. Every other case plays the tagged file directly through the shared
 * MediaPlayer.
 */
package com.cysaren.cz.columns.word;

import adapter.BackgroundTask;
import app.sheet.state.DispatchTask;
import com.cysaren.app.utilitis.MiscUtils;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class WordMainAudioClickListener implements View.OnClickListener {
    public final WordMain host;

    public WordMainAudioClickListener(WordMain main) {
        this.host = main;
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while autoPlay is false, which the spelling branch sets. The
        // direct-play branch turns it back on.
        if(this.host.mediaPlayer == null || !this.host.autoPlay) {
            return;
        }
        // Stops the clip in progress and resets the previous step's icon before currentStep is
        // replaced.
        if(this.host.mediaPlayer.isPlaying()) {
            this.host.mediaPlayer.stop();
            final View image = this.host.rootView.findViewById(this.host.currentStep);
            if(image instanceof ImageView) {
                BaseMainFragment.setImageLevelIfCached((ImageView)image);
            }
        }
        this.host.currentStep = view.getId();
        final String fileName = (String)view.getTag();
        // A null tag, or one shorter than three characters, counts as having no clip. currentStep
        // has already been updated by this point.
        if(fileName == null || fileName.length() < 3) {
            return;
        }
        String word;
        int partOfSpeech = 0;
        if(view.getId() == R.id.ivAudio1 || view.getId() == R.id.ivAudio0) {
            if(MainApp.settings.loggedIn && this.host.letterData != null && this.host.wordText.getText().toString().length() > 1) {
                word = this.host.wordText.getText().toString();
                if(view.getId() == R.id.ivAudio1) {
                    partOfSpeech = 0;
                }
                else {
                    partOfSpeech = 1;
                }
                this.host.autoPlay = false;
                final DispatchTask onlyTask = new DispatchTask(
                    this,
                    fileName,
                    16
                );
                this.host.storagePath = onlyTask;
                // Only ASCII letters survive, and they are upper-cased, so each char minus 'A'
                // falls in 0..25. For example, "it's" becomes "ITS".
                word = word.replaceAll("[^a-zA-Z]", "").toUpperCase();
                // Join the clips of the single letters into one spelling sound
                final byte[] assemblyBuffer = new byte[320000];
                final char[] charData = word.toCharArray();
                int bufferPos = 0;
                for(int i = 0; i < charData.length; ++i) {
                    final char letter = charData[i];
                    // Each part of speech owns two rows of 26 offsets, and the last letter uses
                    // the second row. For example, with partOfSpeech 1 and a last letter of 'C',
                    // row 3 gives index 3*26+2 = 80, and the clip length is entry 81 minus entry
                    // 80.
                    int row = partOfSpeech * 2;
                    if(i == charData.length - 1) {
                        ++row;
                    }
                    final int start = MiscUtils.EMPTY_INTS_A[row * 26 + letter - 'A'];
                    final int length = MiscUtils.EMPTY_INTS_A[row * 26 + letter - 'A' + 1] - start;
                    System.arraycopy(
                        this.host.letterData,
                        start,
                        assemblyBuffer,
                        bufferPos,
                        length
                    );
                    // bufferPos counts the filled bytes, so only that many are written to the
                    // file.
                    bufferPos = bufferPos + length;
                }
                try {
                    final File file = new File(MainApp.filesDirPath + "/TempLetter");
                    file.deleteOnExit();
                    final FileOutputStream letterFile = new FileOutputStream(file);
                    try {
                        letterFile.write(assemblyBuffer, 0, bufferPos);
                    } finally {
                        letterFile.close();
                    }
                    // A Handler created here posts to this thread's looper, so the task runs after
                    // the click returns and the file is closed.
                    new Handler().post(new BackgroundTask(
                        this.host,
                        file,
                        onlyTask,
                        3
                    ));
                }
                catch (IOException exOnline) {
                    exOnline.printStackTrace();
                    // If writing fails, no BackgroundTask is posted, so the stored task is asked
                    // to restart playback directly.
                    onlyTask.restartPlayback();
                }
            }
            else {
                // Clearing storagePath leaves the completion listener with no task to restart.
                this.host.storagePath = null;
                this.host.autoPlay = true;
                if(this.host.mediaPlayer != null) {
                    try {
                        // reset puts the player in the idle state that setDataSource needs,
                        // whatever it was doing. Because prepare is synchronous, start can follow
                        // at once.
                        this.host.mediaPlayer.reset();
                        this.host.mediaPlayer.setDataSource(fileName);
                        this.host.mediaPlayer.prepare();
                    }
                    catch(IOException ex1) {
                        ex1.printStackTrace();
                        return;
                    }
                    this.host.mediaPlayer.start();
                }
            }
        }
        else {
            this.host.storagePath = null;
            try {
                // mediaPlayer needs no null check here because the top of the method already
                // returned on null.
                this.host.mediaPlayer.reset();
                this.host.mediaPlayer.setDataSource(fileName);
                this.host.mediaPlayer.prepare();
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                return;
            }
            this.host.mediaPlayer.start();
        }
    }
}
