/*
 * Handles clicks on a word screen's audio buttons, and does nothing unless the screen's player
 * exists and its ready flag is set. With letter sounds on and a text of more than one character,
 * it spells the word. Per-letter slices of the screen's letterData are joined into a temporary
 * file, a countdown timer starts, and a BackgroundTask is posted with that file. Otherwise the
 * whole word is played with the screen's MediaPlayer, from a cached file when present and through
 * the app's proxy URL when not.
 */
package app.dorralin.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.CountdownTimer;
import com.cysaren.cz.columns.dorralin.hbWordMain;
import com.cysaren.app.utilitis.MiscUtils;
import adapter.BackgroundTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Click listener playing the word pronunciation (letter-by-letter with a ticking timer, or the whole word from a local file or the proxy). */
public final class WordAudioClickListener implements View.OnClickListener {
    public final hbWordMain wordMain;

    public WordAudioClickListener(hbWordMain screen) {
        this.wordMain = screen;
    }

    @Override
    public void onClick(View v) {
        hbWordMain scr = this.wordMain;
        if (scr.player != null) {
            if (scr.ready) {
                if (scr.player.isPlaying()) {
                    scr.player.stop();
                    scr.audioIcon.setImageLevel(1);
                }
                // Any earlier playback and timer are stopped first, so each click starts from a
                // clean state.
                if (scr.countdownTimer != null) scr.countdownTimer.cancel();
                if (scr.letterSoundEnabled && scr.letterData != null && scr.wordText.getText().toString().length() > 1) {
                    int playPos = 0;
                    // The ivAudio1 button selects timing set 0 with 1100 ms steps; every other
                    // button selects set 1 with 700 ms steps.
                    if (v.getId() == R.id.ivAudio1) {
                        playPos = 0;
                    } else {
                        playPos = 1;
                    }
                    // Cleared so that further clicks fall through the ready check.
                    scr.ready = false;
                    String word = scr.wordText.getText().toString();
                    ActionHandler ivDelegate = new ActionHandler(3, this);
                    int step = playPos == 0 ? 1100 : 700;
                    // The timer gets 100 plus one step per character of the unfiltered text, so a
                    // three-letter word with step 1100 gives 3400.
                    CountdownTimer timer = new CountdownTimer(
                            scr, 100 + (step * word.length()), step, 10);
                    scr.countdownTimer = timer;
                    scr.downloadCallback = ivDelegate;
                    // Only ASCII letters remain, uppercased, so each char code lies in 65 to 90.
                    String upWord = word.replaceAll("[^a-zA-Z]", "").toUpperCase();
                    byte[] outdata = new byte[320000];
                    char[] chars = upWord.toCharArray();
                    scr.countdownTimer.start();
                    int writeLen = 0;
                    int charAudio;
                    int fileSize;
                    int ofst;
                    for (charAudio = 0; charAudio < chars.length; ++charAudio) {
                        ofst = chars[charAudio];
                        // rows of 26 letters: two per speed, the second one for the last letter
                        int index;
                        index = playPos * 2;
                        if (charAudio == chars.length - 1) {
                            ++index;
                        }
                        // A slice's start and end come from adjacent entries of the offsets table.
                        // For 'A' in set 0 not at the end, index 65 reads entries 0 and 1; as the
                        // last letter it reads entries 26 and 27.
                        index = index * 26 + ofst;
                        int[] offsets = MiscUtils.EMPTY_INTS_A;
                        int unitStart = offsets[index - 65];
                        fileSize = offsets[index - 64];
                        int unitLen = fileSize - unitStart;
                        System.arraycopy(scr.letterData, unitStart, outdata, writeLen, unitLen);
                        writeLen += unitLen;
                    }
                    try {
                        File ofile = new File(MainApp.filesDirPath + "/TempLetter");
                        // The file is marked for deletion when the JVM exits, and each click
                        // overwrites it.
                        ofile.deleteOnExit();
                        FileOutputStream playPos2 = new FileOutputStream(ofile);
                        try {
                            playPos2.write(outdata, 0, writeLen);
                        } finally {
                            playPos2.close();
                        }
                        (new Handler()).post(new BackgroundTask(scr, ofile, ivDelegate, 5));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a write failure, the ActionHandler's onComplete is called directly
                        // instead of posting the playback task.
                        ivDelegate.onComplete();
                    }
                } else {
                    scr.downloadCallback = null;
                    scr.ready = true;
                    if (scr.player != null) {
                        try {
                            scr.player.reset();
                            String playerMediaPlayer =
                                    MainApp.videoCacheDir + MainApp.adManager.bookId
                                            + "_" + scr.currentWord.author;
                            File uri = new File(playerMediaPlayer);
                            // A cached file named from the book id and the word's author field is
                            // used only if it exists and is non-empty. Otherwise the cover URL,
                            // with that name appended as filename, is fetched through the proxy.
                            if (uri.exists() && uri.length() > 0L) {
                                scr.player.setDataSource(playerMediaPlayer);
                            } else {
                                String playerMediaPlayer1 =
                                        MainApp.getProxy().getProxyUrl(scr.currentWord.coverUrl
                                                + "&filename=" + scr.currentWord.author);
                                scr.player.setDataSource(playerMediaPlayer1);
                            }

                            // prepare() blocks until the source is ready; if it or setDataSource
                            // throws IOException, the click ends without starting playback.
                            scr.player.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }

                        scr.player.start();
                    }
                }
            }
        }
    }
}
