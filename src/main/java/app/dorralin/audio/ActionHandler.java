/*
 * Routes picture loads, download steps, playback completion, recording scores and permission
 * answers to the screen objects that asked for them. One ActionHandler implements all four
 * listener interfaces, and the kind fixed at construction decides how owner is cast and which
 * branch of a callback runs. A callback whose kind does not match returns without effect. Each
 * branch works directly on the owner's public fields (players, recorders, timers, views), so most
 * branches first check stopped or finishing flags before touching the screen.
 */
package app.dorralin.audio;

import android.view.View;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.transition.DialogShowerTask;

import adapter.TaskHolder;
import app.data.SettingsRecord;
import app.rhyme.ui.RecordClickListener;
import app.translate.listeners.TranslatePermissionCallback;
import com.cysaren.app.utilitis.BitmapCallback;
import com.cysaren.app.utilitis.BitmapListener;
import com.cysaren.app.utilitis.Constants;
import com.cysaren.app.utilitis.OnResultCallback;
import com.cysaren.app.utilitis.PermissionListener;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.dorralin.hbWordMain;
import com.cysaren.cz.columns.dorralin.hbWordRead;
import com.cysaren.cz.columns.listening.listeningStart;
import com.cysaren.cz.columns.readrecord.CountdownTimer;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.song.SongItem;
import com.cysaren.cz.columns.translate.TranslateFragment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Callback of several kinds for the picture-book, listening, translate and rhyme screens. The
 * kind picks what owner is:
 * 0 DialogShowerTask of a picture-book row recording (score of the row),
 * 2 hbWordMain (word picture loaded),
 * 3 WordAudioClickListener (letter spelling done: the whole word plays),
 * 4 hbWordRead (score of the word recording),
 * 5 RecordStartClick (microphone granted: hbWordRead records),
 * 6 TranslatePermissionCallback (camera or storage granted: photo or gallery),
 * 8 listeningStart (one download done),
 * 23 app.rhyme.ui.RecordClickListener (microphone granted: rhymeMain records).
 */
public final class ActionHandler implements PermissionListener, OnResultCallback, BitmapCallback, BitmapListener {
    /**
     * Selects the branch in the callbacks and must match owner's real type, since each branch
     * casts owner without checking and a mismatch throws ClassCastException.
     */
    public final int kind;
    public final Object owner;

    /**
     * Stores the pair as given; a wrong kind and owner pairing only shows up when a callback
     * fires.
     */
    public ActionHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /** Kind 2: the word picture of hbWordMain. */
    @Override
    public void onBitmap(Bitmap bitmap) {
        if (this.kind == 2) {
            hbWordMain screen = (hbWordMain) this.owner;
            // A null bitmap, as from a failed load, or a stopped screen leaves the current image
            // in place.
            if (!screen.stopped && bitmap != null) {
                screen.wordImage.setImageBitmap(bitmap);
            }
        }
    }

    /** Kind 8: one file of listeningStart is downloaded. */
    @Override
    public void onStepDone(String path) {
        if (this.kind == 8) {
            listeningStart start = (listeningStart) this.owner;
            // Progress is the running count of finished files, so after the third call the bar
            // shows 3.
            start.doneCount++;
            start.progressBar.setProgress(start.doneCount);
            // Loading ends once every queued file is down and both lists have arrived.
            if (start.doneCount >= start.taskCount && start.contentLoaded && start.lastListLoaded) {
                start.finishLoading();
            }
        }
    }

    /** Kind 3: the spelled letters have played (or could not be written); the word plays now. */
    public void onComplete() {
        // Has no effect unless kind is 3, because playMediaFile checks the kind itself.
        playMediaFile();
    }

    /** Kind 3: plays the whole word on hbWordMain, from the cache file or through the proxy. */
    public void playMediaFile() {
        if (this.kind != 3) {
            return;
        }
        WordAudioClickListener listener = (WordAudioClickListener) this.owner;
        hbWordMain scr = listener.wordMain;
        // The callback is cleared and ready is set before the stopped check, so even a stopped
        // screen ends up marked ready and no longer holds this handler.
        scr.downloadCallback = null;
        scr.ready = true;
        if (scr.stopped || scr.player == null) {
            return;
        }
        try {
            // reset returns the player to the idle state so setDataSource is accepted even after a
            // previous word played.
            scr.player.reset();
            // For example, bookId 12 and author "cat" give videoCacheDir + "12_cat"; only an
            // existing, non-empty file is used, so a zero-length leftover falls back to the proxy.
            String cacheFile = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + scr.currentWord.author;
            File file = new File(cacheFile);
            if (file.exists() && file.length() > 0L) {
                scr.player.setDataSource(cacheFile);
            } else {
                // The proxy URL appends a filename parameter with the same author value that names
                // the cache file.
                scr.player.setDataSource(MainApp.getProxy().getProxyUrl(scr.currentWord.coverUrl
                        + "&filename=" + scr.currentWord.author));
            }
            // prepare is synchronous and blocks the calling thread until the source is ready; an
            // I/O or state error is only printed and the word stays silent.
            scr.player.prepare();
            scr.player.start();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /** Kinds 0 and 4: the score of a recording. Code 0 is a scored attempt. */
    @Override
    public void onResult(int code, String score, int stars, String message) {
        switch (this.kind) {
            case 0: {
                DialogShowerTask task = (DialogShowerTask) this.owner;
                DorralinAudioAdapter adapter = (DorralinAudioAdapter) task.owner;
                SettingsRecord record = (SettingsRecord) task.host;
                // A nonzero code leaves the row's score and pin unchanged, but the list is still
                // refreshed below.
                if (code == 0) {
                    // The score comes in tenths of ten ("8.6"); the row keeps it out of 100.
                    record.timeoutSec = (int) (Double.parseDouble(score) * 10.0d);
                    record.pinned = true;
                }
                // The refresh is skipped once the owning screen has stopped.
                if (!adapter.main.stopped) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            case 4: {
                hbWordRead wordRead = (hbWordRead) this.owner;
                // A score that arrives after the activity is finishing or the screen has stopped
                // is dropped before any view changes.
                if (wordRead.activity.isFinishing() || wordRead.stopped) {
                    return;
                }
                if (code == 0) {
                    // As many of the five shields are filled as the stars say.
                    wordRead.shield1Image.setImageResource(stars >= 1 ? R.drawable.ic_shield_full_d : R.drawable.ic_shield_full_u);
                    wordRead.shield2Image.setImageResource(stars >= 2 ? R.drawable.ic_shield_full_d : R.drawable.ic_shield_full_u);
                    wordRead.shield3Image.setImageResource(stars >= 3 ? R.drawable.ic_shield_full_d : R.drawable.ic_shield_full_u);
                    wordRead.shield4Image.setImageResource(stars >= 4 ? R.drawable.ic_shield_full_d : R.drawable.ic_shield_full_u);
                    wordRead.shield5Image.setImageResource(stars >= 5 ? R.drawable.ic_shield_full_d : R.drawable.ic_shield_full_u);
                    wordRead.shieldLayout.setVisibility(View.VISIBLE);
                } else {
                    // A failed attempt hides the shields, but the score text and message are still
                    // shown below.
                    wordRead.shieldLayout.setVisibility(View.INVISIBLE);
                }
                wordRead.scoreLayout.setVisibility(View.VISIBLE);
                wordRead.scoreText.setText("\u5f97\u5206\uff1a".concat(score));
                wordRead.commentText.setText(message);
                // recording marks that the score has come; the record prompt comes back only once
                // the recording has also played back (shieldsVisible).
                wordRead.recording = true;
                if (wordRead.shieldsVisible) {
                    wordRead.recordText.setText(String.format(Locale.CHINESE, "\u70b9\u51fb\u5f55\u97f3\uff0c%d\u79d2\u540e\u81ea\u52a8\u7ed3\u675f", wordRead.readSeconds));
                    wordRead.recordIcon.setImageResource(R.drawable.ic_record);
                }
                return;
            }
            default:
                return;
        }
    }

    /** Kinds 5, 6 and 23: the answer to a permission request. */
    @Override
    public void onResult(int[] grantResults, int requestCode) {
        // Only the first entry counts, and 0 is PackageManager.PERMISSION_GRANTED; an empty array
        // is treated as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == 0;
        switch (this.kind) {
            case 5: {
                // Only request code 9 is handled for this kind; any other code is ignored.
                if (requestCode != 9) {
                    return;
                }
                RecordStartClick click = (RecordStartClick) this.owner;
                hbWordRead wordRead = click.wordRead;
                if (!granted) {
                    // On denial, scoreIndex goes back to 0, a toast is shown and no recording
                    // starts.
                    wordRead.scoreIndex = 0;
                    Toast.makeText(wordRead.activity, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (wordRead.player != null && wordRead.player.isPlaying()) {
                    wordRead.player.stop();
                }
                wordRead.recordIcon.setImageLevel(0);
                wordRead.recordText.setText("\u6b63\u5728\u5f55\u97f3");
                wordRead.shieldLayout.setVisibility(View.INVISIBLE);
                wordRead.scoreLayout.setVisibility(View.INVISIBLE);
                // The same name the screen checks for a recording: {audioDir}{kind}_{progress}.wav
                String key = MainApp.settings.userId + "_" + wordRead.currentWord.progress;
                String path = wordRead.audioDir + key;
                // The shared recorder from Constants is taken only when the screen has none yet.
                if (wordRead.recorder == null) {
                    wordRead.recorder = Constants.shared;
                }
                // The TaskHolder with code 24 carries the click, path and key to the recorder's
                // completion handling. The timer is started before the recorder and runs
                // readSeconds in milliseconds, so 5 seconds gives 5000.
                wordRead.recorder.record(path, new TaskHolder(click, path, key, 24));
                wordRead.readTimer = new CountdownTimer(wordRead, wordRead.readSeconds * 1000L);
                wordRead.readTimer.start();
                wordRead.recorder.start();
                return;
            }
            case 6: {
                TranslateFragment fragment = ((TranslatePermissionCallback) this.owner).fragment;
                if (!granted) {
                    Toast.makeText(fragment.activity, "\u6ca1\u6709\u6743\u9650\u3002", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Request code 7 opens the camera and 14 the gallery; any other granted code does
                // nothing.
                if (requestCode == 7) {
                    // Camera: the photo goes to a new file, then onActivityResult(5) crops it.
                    try {
                        File image = TranslateFragment.createImageFile(fragment.activity);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fragment.photoUri = FileProvider.getUriForFile(fragment.activity, "com.cysaren.cz.fileProvider", image);
                        } else {
                            fragment.photoUri = Uri.fromFile(image);
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.photoUri);
                        // Lets the camera app write its picture to the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        fragment.startActivityForResult(intent, 5);
                    } catch (IOException e) {
                        // If the image file cannot be created, no camera starts and only a toast
                        // is shown.
                        e.printStackTrace();
                        Toast.makeText(fragment.activity, "\u65e0\u6cd5\u521b\u5efa\u56fe\u7247\u6587\u4ef6\u3002", Toast.LENGTH_SHORT).show();
                    }
                } else if (requestCode == 14) {
                    // Gallery: onActivityResult(15) crops the picked picture.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    fragment.startActivityForResult(intent, 15);
                }
                return;
            }
            case 23: {
                if (requestCode != 9) {
                    return;
                }
                RecordClickListener listener = (RecordClickListener) this.owner;
                rhymeMain rhyme = listener.activity;
                if (!granted) {
                    Toast.makeText(rhyme.activity, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", Toast.LENGTH_SHORT).show();
                    return;
                }
                // currentIndex must be a valid position below itemCount; -1 or anything past the
                // end shows a toast and nothing is recorded.
                if (rhyme.currentIndex < 0 || rhyme.currentIndex >= rhyme.itemCount) {
                    Toast.makeText(rhyme.activity, "\u8bf7\u70b9\u51fb\u9009\u62e9\u8ddf\u8bfb\u7684\u53e5\u5b50\u3002", Toast.LENGTH_SHORT).show();
                    return;
                }
                SongItem item = (SongItem) rhyme.items.get(rhyme.currentIndex);
                // playMode is set to 1, and both the video and any playing audio are halted before
                // the recorder starts.
                rhyme.playMode = 1;
                rhyme.videoView.pause();
                if (rhyme.mediaPlayer != null && rhyme.mediaPlayer.isPlaying()) {
                    rhyme.mediaPlayer.stop();
                }
                rhyme.recordText.setText("\u70b9\u51fb\u505c\u6b62");
                rhyme.recordIcon.setImageLevel(0);
                // The recording ends as {tempDir}{userId}_{id}.wav, the item's recordPath.
                String key = MainApp.settings.userId + "_" + item.id;
                String path = rhyme.tempDir + key;
                // Unlike kind 5, the shared recorder is always assigned here, replacing whatever
                // recordPlayer held.
                rhyme.recordPlayer = Constants.shared;
                rhyme.recordPlayer.record(path, new DialogShowerTask(listener, path, item, key, 11));
                rhyme.recordPlayer.start();
                // In this branch the recorder starts before the countdown, and waitDelay is passed
                // as it is, with no seconds-to-milliseconds scaling.
                rhyme.countdownTimer = new CountdownTimer(rhyme, rhyme.waitDelay);
                rhyme.countdownTimer.start();
                return;
            }
            default:
                return;
        }
    }
}
