/*
 * A single callback class whose integer kind selects which screen it serves. It takes download
 * progress and completion, translation replies, pronunciation scores, permission results and
 * audio-ready signals, and applies each to a screen object held in secondary, using primary as the
 * payload or key that screen expects. Each callback casts both fields according to kind, so a task
 * built for one kind may only be handed to the callbacks that kind serves. Some constructors
 * instead use the two fields as plain data: parallel color and stop arrays under kind 1, or two
 * SparseIntArrays under kind 7. Score and download results are checked against primary before they
 * touch the screen, so replies that no longer match what the screen awaits are dropped.
 */
package app.sheet.state;

import tasks.DownloadTask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Toast;

import com.cysaren.cz.Advert;
import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.SplashActivity;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.Dictionary;
import com.cysaren.cz.columns.WordInfo2;
import com.cysaren.cz.columns.readrecord.AddWordClickListener2;
import com.cysaren.cz.columns.goBuy;
import com.cysaren.cz.columns.pattern.PatternInfo;
import com.cysaren.cz.columns.pattern.patternFollow;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.song.SongItem;
import com.cysaren.cz.columns.song.songMain;
import com.cysaren.cz.columns.spoken.spokenMain;
import com.cysaren.cz.columns.translate.TranslateFragment;
import com.cysaren.cz.columns.video.VideoItem;
import com.cysaren.cz.columns.video.videoMain;
import com.cysaren.cz.columns.word.WordMainAudioClickListener;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BitmapListener;
import com.cysaren.app.utilitis.DownloadHelper;
import com.cysaren.app.utilitis.ImageSaver;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.OnResultCallback;
import com.cysaren.app.utilitis.PermissionListener;
import com.cysaren.app.utilitis.ProgressCallback;
import com.cysaren.app.utilitis.ResultCallback;
import com.cysaren.app.utilitis.TypedHolder;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.permission.DeviceUtil;

import adapter.ItemClickDispatcher;
import com.cysaren.cz.columns.letter.AudioPlayListener;

import app.translate.listeners.ChatMessage;
import app.translate.listeners.TranslateStatusPoster;

import app.listeners.AppUtils;
import app.listeners.SplashActivityCallbacks;

import app.data.ReaderState;

public final class DispatchTask implements BitmapListener, ProgressCallback, OnResultCallback, PermissionListener, ResultCallback {
    public static DispatchTask sInstance;
    /**
     * Selects the branch in every switch below. Values set here are 1, 3, 7, 10, 11, 13, 14, 15
     * and 18, and any kind without its own case falls to that method's default branch.
     */
    public final int kind;
    /**
     * Payload whose type depends on kind: a file path or key string, a JSONArray, a Bitmap, a
     * WordInfo2, an int[] of colors or a SparseIntArray.
     */
    public Object primary;
    /**
     * Usually the screen, fragment, activity or listener that receives the outcome. For kinds 1
     * and 7 it holds a float[] of stops or a second SparseIntArray instead.
     */
    public Object secondary;

    public DispatchTask(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 10 takes no progress display. Every other kind treats secondary as a spokenMain and
     * reads only the first value, so at least one value must be passed or the array access throws.
     */
    public void publishProgress(Integer... progress) {
        switch (this.kind) {
            case 10:
                break;
            default:
                spokenMain spoken = (spokenMain) this.secondary;
                // The maximum is fixed at 100, so the value is read as a percent: a progress of 40
                // fills the bar to 40 of 100.
                spoken.progressBar.setMax(100);
                spoken.progressBar.setProgress(progress[0]);
                break;
        }
    }

    /**
     * Reacts only to the pair viewId 8 with contentId 1; any other pair does nothing.
     */
    @Override
    public void onProgress(int contentId, int viewId) {
        if (viewId == 8 && contentId == 1) {
            // The book id comes from the WordInfo2 in primary and is saved before the activities
            // close, so the next screen can read the newly chosen book.
            ReaderState.saveCurBook(MainApp.application, ((WordInfo2) this.primary).bookId);
            MainApp.finishAllActivities();
            Intent intent = new Intent(MainApp.application, Advert.class);
            // The Advert screen is launched with "hasadv" set to 0. The launch goes through the
            // goBuy activity that owns the ItemClickDispatcher held in secondary.
            intent.putExtra("hasadv", 0);
            ((goBuy) ((ItemClickDispatcher) this.secondary).owner).startActivity(intent);
        }
    }

    /**
     * Runs after a download completes. Success starts a second, signed download tracked by the
     * SplashActivity in secondary; failure either closes that activity or passes the JSONArray in
     * primary to its config handling.
     */
    public void onDownloadFinished(boolean success) {
        SplashActivity act = (SplashActivity) this.secondary;
        if (success) {
            // Any earlier file with the same name in the app's Downloads folder is removed first,
            // so the new download starts from an empty slot.
            File f = new File(act.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), MainApp.settings.fileName);
            if (f.exists()) {
                f.delete();
            }
            // A six-character random nonce is sent with the request and is part of the parameters
            // that get signed.
            String nonce = MiscUtils.generateRandomString(6);
            HashMap params1 = AppUtils.singletonMap("appid", "APP_ID_PLACEHOLDER");
            params1.put("userid", String.valueOf(MainApp.settings.userId));
            params1.put("filename", MainApp.settings.fileName);
            params1.put("nonce", nonce);
            params1.put("appversion", MainApp.appId);
            params1.put("api", "3");
            // The time is sent in whole seconds: 1,700,000,000,123 ms becomes 1,700,000,000. The
            // int cast keeps it within 32 bits.
            params1.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000L)));
            params1.put("funcid", String.valueOf(97));
            String queryString;
            try {
                // The parameter map is signed into a query string. If signing throws, the query
                // becomes empty and the download still starts with the bare URL.
                queryString = MiscUtils.buildSignedQuery(params1, 1);
            } catch (Exception e) {
                e.printStackTrace();
                queryString = "";
            }
            String url = AppUtils.concat2("https://files.example/v3/Ufiles/download", queryString);
            DownloadHelper downloadHelper = new DownloadHelper(act, url, MainApp.settings.fileName);
            act.downloadHelper = downloadHelper;
            act.downloadHelper.callback = new SplashActivityCallbacks(act);
            // The id returned by startDownload is kept in a static field on SplashActivity, so it
            // is shared across instances of that activity.
            SplashActivity.apkDownloadId = act.downloadHelper.startDownload();
            act.progressHandler = new Handler();
            // Progress is polled through a runnable the activity supplies, first after 200 ms. The
            // bar and its text are only shown once the download has been queued.
            act.progressHandler.postDelayed(act.progressRunnable, 200L);
            act.progressBar.setVisibility(View.VISIBLE);
            act.progressText.setVisibility(View.VISIBLE);
            return;
        }
        // On failure, updateType 2 ends the splash activity. Any other value continues with the
        // config array stored in primary.
        if (MainApp.settings.updateType == 2) {
            act.finish();
        } else {
            act.handleConfig((JSONArray) this.primary);
        }
    }

    /**
     * The message equals the expected path held in primary when the step succeeded. Any other
     * message is treated as error text and shown in a long toast.
     */
    @Override
    public void onStepDone(String message) {
        switch (this.kind) {
            case 10:
                Dictionary dict10 = (Dictionary) this.secondary;
                String basic1 = (String) this.primary;
                // Kind 10 opens the downloaded file in the Dictionary only when the returned path
                // matches the one it asked for.
                if (!message.equals(basic1)) {
                    Toast.makeText(dict10.getContext(), "Download error: " + message, Toast.LENGTH_LONG).show();
                } else {
                    dict10.openFile(basic1);
                }
                break;
            default:
                spokenMain spoken = (spokenMain) this.secondary;
                // Both bars are hidden before the result is checked, so the loading UI clears on
                // success and on error alike.
                spoken.progressBar.setVisibility(View.GONE);
                spoken.loadingBar.setVisibility(View.GONE);
                String videoPath = (String) this.primary;
                if (!message.equals(videoPath)) {
                    Toast.makeText(spoken.getContext(), "Download error: " + message, Toast.LENGTH_LONG).show();
                } else {
                    // The video view gets the path, takes focus and starts playing straight away.
                    spoken.videoView.setVideoPath(videoPath);
                    spoken.videoView.requestFocus();
                    spoken.videoView.start();
                }
                break;
        }
    }

    /**
     * Turns a translation reply into either a canned chat message or a text-to-speech download.
     * The fragment comes from secondary and the source text from primary, both set by the kind-18
     * constructor.
     */
    @Override
    public void onResult(TypedHolder result) {
        String translatedText = "";
        boolean skipTranslation = false;
        int errorKind = 0;
        // A null holder or an empty path counts as error kind 1. Malformed JSON below counts as
        // error kind 2; both lead to the same canned reply.
        if (result == null || TextUtils.isEmpty(result.path)) {
            errorKind = 1;
            translatedText = "";
            skipTranslation = false;
        } else {
            try {
                // The expected shape is an array whose first object has a "translations" array
                // whose first object has a "text" field. An empty outer array leaves topObj null,
                // the text stays empty, and the second canned reply is used.
                JSONArray jsonArray = new JSONArray(result.path);
                JSONObject topObj = jsonArray.optJSONObject(0);
                JSONArray translations = topObj == null ? null : topObj.optJSONArray("translations");
                if (translations != null) {
                    JSONObject firstTranslation = translations.optJSONObject(0);
                    translatedText = firstTranslation == null ? "" : firstTranslation.optString("text", "");
                }
            } catch (JSONException e) {
                errorKind = 2;
            }
        }
        String finalText = translatedText;
        TranslateFragment tf14 = (TranslateFragment) this.secondary;
        String sourceText = (String) this.primary;
        if (errorKind != 0) {
            skipTranslation = true;
            finalText = "不知道你在说什么。";
        } else if (finalText.trim().isEmpty()) {
            skipTranslation = true;
            finalText = "没理解你说的意思。";
        }
        // The canned reply is added to the shared message list with type 1 and status 0 and an
        // empty file path. The adapter is refreshed and no audio is requested.
        if (skipTranslation) {
            ChatMessage errorMsg = new ChatMessage();
            errorMsg.type = 1;
            errorMsg.status = 0;
            errorMsg.text = finalText;
            errorMsg.filePath = "";
            DeviceUtil.listD.add(errorMsg);
            tf14.chatAdapter.notifyDataSetChanged();
            return;
        }
        // With no source text, the translated text itself is sent for audio.
        if (sourceText.isEmpty()) {
            sourceText = finalText;
        }
        // The temp directory string is joined directly to eight random characters and ".mp3", so
        // it needs a trailing separator for the file to land inside that directory.
        String filename = tf14.tempDir + MiscUtils.generateRandomString(8) + ".mp3";
        DownloadTask downloadTask = new DownloadTask(2, new TranslateStatusPoster(tf14, finalText, filename));
        String[] strings = new String[4];
        MainActivity mainAct = tf14.activity;
        strings[0] = mainAct.licenseCode;
        strings[1] = mainAct.serialNumber;
        strings[2] = filename;
        strings[3] = sourceText;
        // The four arguments go in a fixed order: license code, serial number, target file, text.
        // The task runs on the shared cached executor, and its poster gets the fragment, the reply
        // text and the file name.
        downloadTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, strings);
    }

    /**
     * Shows a pronunciation score on one of four practice screens. Kind 13 is pattern follow, 14
     * is song, 15 is video, and the default branch is rhyme; all four follow the same steps.
     */
    @Override
    public void onResult(int errorCode, String score, int pronuscore, String pronunlevel) {
        switch (this.kind) {
            case 13:
                patternFollow pf13 = (patternFollow) this.secondary;
                // A result is dropped if the screen has stopped or moved on. It is used only when
                // the current index is within [0, itemCount) and primary matches the recording key
                // the screen is still waiting for.
                if (!pf13.stopped) {
                    int pos13 = pf13.currentDisplayIndex;
                    if (pos13 >= 0 && pos13 < pf13.itemCount && ((String) this.primary).equals(pf13.recordResult)) {
                        PatternInfo pattern13 = (PatternInfo) pf13.listOfItems.get(pf13.currentDisplayIndex);
                        // Only error code 0 stores the score on the item and shows it; any other
                        // code just hides the shield row.
                        if (errorCode == 0) {
                            pattern13.position = pronuscore;
                            pattern13.title = score;
                            pattern13.audioUrl = pronunlevel;
                            // The label is "Score:" followed by the score and the level, separated
                            // by a space.
                            String formattedScore13 = "得分：".concat(score) + " " + pronunlevel;
                            pf13.scoreText.setText(formattedScore13);
                            pf13.scoreProgressBar.setVisibility(View.INVISIBLE);
                            // The score fills the first N of five shields: a score of 3 fills
                            // shields 1 to 3 and leaves 4 and 5 unfilled. Scores of 5 or more fill
                            // all five, and 0 or less fills none.
                            if (pronuscore >= 1) {
                                pf13.shieldIcon1.setImageResource(R.drawable.ic_shield_full_d);
                            } else {
                                pf13.shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
                            }
                            if (pronuscore >= 2) {
                                pf13.shieldIcon2.setImageResource(R.drawable.ic_shield_full_d);
                            } else {
                                pf13.shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
                            }
                            if (pronuscore >= 3) {
                                pf13.shieldIcon3.setImageResource(R.drawable.ic_shield_full_d);
                            } else {
                                pf13.shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
                            }
                            if (pronuscore >= 4) {
                                pf13.shieldIcon4.setImageResource(R.drawable.ic_shield_full_d);
                            } else {
                                pf13.shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
                            }
                            if (pronuscore >= 5) {
                                pf13.shieldIcon5.setImageResource(R.drawable.ic_shield_full_d);
                            } else {
                                pf13.shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
                            }
                            pf13.shieldLayout.setVisibility(View.VISIBLE);
                        } else {
                            pf13.shieldLayout.setVisibility(View.INVISIBLE);
                        }
                        // Whatever the outcome, the record button goes back to its idle label
                        // ("Tap to record") and icon level 1.
                        pf13.recordText.setText("点击录音");
                        pf13.recordIcon.setImageLevel(1);
                        File file13 = new File(pattern13.filePath);
                        // The play button offers playback ("Play recording", level 1) only when
                        // the recording exists as a non-empty regular file. Otherwise it shows "No
                        // recording" at level 0.
                        if (file13.exists() && file13.isFile() && file13.length() > 0L) {
                            pf13.playRecordText.setText("播放录音");
                            pf13.playRecordIcon.setImageLevel(1);
                        } else {
                            pf13.playRecordText.setText("无录音");
                            pf13.playRecordIcon.setImageLevel(0);
                        }
                        // Play state is reset to 0 and the list is refreshed so the item shows its
                        // new score.
                        pf13.playState = 0;
                        pf13.itemAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 14:
                // Same steps as kind 13, using songMain, its pendingKey, and the shieldCount,
                // score and comment fields on the SongItem.
                songMain sm14 = (songMain) this.secondary;
                if (!sm14.stopped) {
                    int pos14 = sm14.currentIndex;
                    if (pos14 >= 0 && pos14 < sm14.itemCount && ((String) this.primary).equals(sm14.pendingKey)) {
                        SongItem song14 = (SongItem) sm14.items.get(sm14.currentIndex);
                        if (errorCode == 0) {
                            song14.shieldCount = pronuscore;
                            song14.score = score;
                            song14.comment = pronunlevel;
                            String formattedScore14 = "得分：".concat(score) + " " + pronunlevel;
                            sm14.scoreText.setText(formattedScore14);
                            sm14.scoreProgress.setVisibility(View.INVISIBLE);
                            if (pronuscore >= 1) {
                                sm14.shield1.setImageResource(R.drawable.ic_shield_full_d);
                            } else {
                                sm14.shield1.setImageResource(R.drawable.ic_shield_full_u);
                            }
                            if (pronuscore >= 2) {
                                sm14.shield2.setImageResource(R.drawable.ic_shield_full_d);
                            } else {
                                sm14.shield2.setImageResource(R.drawable.ic_shield_full_u);
                            }
                            if (pronuscore >= 3) {
                                sm14.shield3.setImageResource(R.drawable.ic_shield_full_d);
                            } else {
                                sm14.shield3.setImageResource(R.drawable.ic_shield_full_u);
                            }
                            if (pronuscore >= 4) {
                                sm14.shield4.setImageResource(R.drawable.ic_shield_full_d);
                            } else {
                                sm14.shield4.setImageResource(R.drawable.ic_shield_full_u);
                            }
                            if (pronuscore >= 5) {
                                sm14.shield5.setImageResource(R.drawable.ic_shield_full_d);
                            } else {
                                sm14.shield5.setImageResource(R.drawable.ic_shield_full_u);
                            }
                            sm14.shieldLayout.setVisibility(View.VISIBLE);
                        } else {
                            sm14.shieldLayout.setVisibility(View.INVISIBLE);
                        }
                        sm14.recordText.setText("点击录音");
                        sm14.recordIcon.setImageLevel(1);
                        File file14 = new File(song14.recordPath);
                        if (file14.exists() && file14.isFile() && file14.length() > 0L) {
                            sm14.playRecordText.setText("播放录音");
                            sm14.playRecordIcon.setImageLevel(1);
                        } else {
                            sm14.playRecordText.setText("无录音");
                            sm14.playRecordIcon.setImageLevel(0);
                        }
                        sm14.playMode = 0;
                        sm14.adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 15:
                videoMain vm15 = (videoMain) this.secondary;
                // Unlike the other scoring kinds, this branch has no stopped check. Only the index
                // range and the match against pendingRecordPath guard it, and the recording path
                // is read from the item's description field.
                int pos15 = vm15.playingIndex;
                if (pos15 >= 0 && pos15 < vm15.itemCount && ((String) this.primary).equals(vm15.pendingRecordPath)) {
                    VideoItem video15 = (VideoItem) vm15.trackList.get(vm15.playingIndex);
                    if (errorCode == 0) {
                        video15.level = pronuscore;
                        video15.title = score;
                        video15.author = pronunlevel;
                        String formattedScore15 = "得分：".concat(score) + " " + pronunlevel;
                        vm15.scoreText.setText(formattedScore15);
                        vm15.scoreProgressBar.setVisibility(View.INVISIBLE);
                        if (pronuscore >= 1) {
                            vm15.shieldIcon1.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            vm15.shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (pronuscore >= 2) {
                            vm15.shieldIcon2.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            vm15.shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (pronuscore >= 3) {
                            vm15.shieldIcon3.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            vm15.shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (pronuscore >= 4) {
                            vm15.shieldIcon4.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            vm15.shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (pronuscore >= 5) {
                            vm15.shieldIcon5.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            vm15.shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        vm15.shieldLayout.setVisibility(View.VISIBLE);
                    } else {
                        vm15.shieldLayout.setVisibility(View.INVISIBLE);
                    }
                    vm15.recordText.setText("点击录音");
                    vm15.recordIcon.setImageLevel(1);
                    File file15 = new File(video15.description);
                    if (file15.exists() && file15.isFile() && file15.length() > 0L) {
                        vm15.playRecordText.setText("播放录音");
                        vm15.playRecordIcon.setImageLevel(1);
                    } else {
                        vm15.playRecordText.setText("无录音");
                        vm15.playRecordIcon.setImageLevel(0);
                    }
                    vm15.playState = 0;
                    vm15.adapter.notifyDataSetChanged();
                }
                break;
            default:
                // The default branch handles rhymeMain with SongItem entries, keyed by
                // currentPath.
                rhymeMain rm = (rhymeMain) this.secondary;
                if (!rm.stopped) {
                    int pos = rm.currentIndex;
                    if (pos >= 0 && pos < rm.itemCount && ((String) this.primary).equals(rm.currentPath)) {
                        SongItem item = (SongItem) rm.items.get(rm.currentIndex);
                        if (errorCode == 0) {
                            item.shieldCount = pronuscore;
                            item.score = score;
                            item.comment = pronunlevel;
                            String formattedScore16 = "得分：".concat(score) + " " + pronunlevel;
                            rm.scoreText.setText(formattedScore16);
                            rm.scoreProgress.setVisibility(View.INVISIBLE);
                            if (pronuscore >= 1) {
                                rm.shieldIcon1.setImageResource(R.drawable.ic_shield_full_d);
                            } else {
                                rm.shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
                            }
                            if (pronuscore >= 2) {
                                rm.shieldIcon2.setImageResource(R.drawable.ic_shield_full_d);
                            } else {
                                rm.shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
                            }
                            if (pronuscore >= 3) {
                                rm.shieldIcon3.setImageResource(R.drawable.ic_shield_full_d);
                            } else {
                                rm.shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
                            }
                            if (pronuscore >= 4) {
                                rm.shieldIcon4.setImageResource(R.drawable.ic_shield_full_d);
                            } else {
                                rm.shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
                            }
                            if (pronuscore >= 5) {
                                rm.shieldIcon5.setImageResource(R.drawable.ic_shield_full_d);
                            } else {
                                rm.shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
                            }
                            rm.shieldLayout.setVisibility(View.VISIBLE);
                        } else {
                            rm.shieldLayout.setVisibility(View.INVISIBLE);
                        }
                        rm.recordText.setText("点击录音");
                        rm.recordIcon.setImageLevel(1);
                        File file = new File(item.recordPath);
                        if (file.exists() && file.isFile() && file.length() > 0L) {
                            rm.playRecordText.setText("播放录音");
                            rm.playRecordIcon.setImageLevel(1);
                        } else {
                            rm.playRecordText.setText("无录音");
                            rm.playRecordIcon.setImageLevel(0);
                        }
                        rm.playMode = 0;
                        rm.adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Saves the Bitmap in primary as a PNG, using the context and view pager of the ImageSaver in
     * secondary.
     */
    @Override
    public void onResult(int[] results, int code) {
        Bitmap bmp18 = (Bitmap) this.primary;
        // From Android N onward the app-specific Pictures directory is used. Older versions use a
        // "TranslateIMG" folder at the root of external storage. A null directory means nothing is
        // written.
        File storagePath18 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? ((ImageSaver) this.secondary).context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                : new File(Environment.getExternalStorageDirectory(), "TranslateIMG");
        if (storagePath18 != null) {
            // mkdir creates only the last folder level, so the parent must already exist. If the
            // folder is missing and cannot be made, the method returns without saving.
            if (storagePath18.exists() || storagePath18.mkdir()) {
                // The file name is the current time in milliseconds, for example
                // 1700000000123.png, so saves made in different milliseconds do not overwrite each
                // other.
                String fileName = System.currentTimeMillis() + ".png";
                File imageFile = new File(storagePath18, fileName);
                try {
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    bmp18.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    // The snackbar ("Image saved.") appears only when the media store insert
                    // returns a non-null result.
                    if (MediaStore.Images.Media.insertImage(((ImageSaver) this.secondary).context.getContentResolver(), imageFile.getAbsolutePath(), fileName, null) != null) {
                        Snackbar.make(((ImageSaver) this.secondary).viewPager, "图片已保存。", Snackbar.LENGTH_SHORT).show();
                    }
                } catch (IOException io) {
                    io.printStackTrace();
                }
                // The media scan broadcast sits after the try block, so it is sent for the target
                // path even when writing threw an IOException.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(imageFile));
                ((ImageSaver) this.secondary).context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Called once an audio file is ready. It clears the host's pending reference, marks the word
     * as loaded and plays the file at the path in primary. Kind 3 is the letter screen and kind 11
     * the word-adding screen; the default branch uses the word screen's host.
     */
    public void restartPlayback() {
        switch (this.kind) {
            case 3:
                AudioPlayListener letterListener = (AudioPlayListener) this.secondary;
                // The host's reference to this task is cleared before playback, so a later request
                // on that screen starts fresh.
                letterListener.letterMain.dispatchTask = null;
                letterListener.letterMain.wordLoaded = true;
                if (letterListener.letterMain.audioPlayer != null) {
                    try {
                        // The player is reset first because MediaPlayer only accepts a new data
                        // source in its idle state. prepare runs synchronously before start.
                        letterListener.letterMain.audioPlayer.reset();
                        letterListener.letterMain.audioPlayer.setDataSource((String) this.primary);
                        letterListener.letterMain.audioPlayer.prepare();
                    } catch (IOException io3) {
                        io3.printStackTrace();
                    }
                    letterListener.letterMain.audioPlayer.start();
                }
                break;
            case 11:
                AddWordClickListener2 h11 = (AddWordClickListener2) this.secondary;
                h11.main.playbackHelper = null;
                h11.main.wordLoaded = true;
                if (h11.main.player != null) {
                    try {
                        h11.main.player.reset();
                        h11.main.player.setDataSource((String) this.primary);
                        h11.main.player.prepare();
                    } catch (IOException io11) {
                        io11.printStackTrace();
                    }
                    h11.main.player.start();
                }
                break;
            default:
                WordMainAudioClickListener wordListener = (WordMainAudioClickListener) this.secondary;
                wordListener.host.storagePath = null;
                wordListener.host.autoPlay = true;
                if (wordListener.host.mediaPlayer != null) {
                    try {
                        wordListener.host.mediaPlayer.reset();
                        wordListener.host.mediaPlayer.setDataSource((String) this.primary);
                        wordListener.host.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    wordListener.host.mediaPlayer.start();
                }
        }
    }

    /**
     * Secondary is cast to Boolean, so it must hold a Boolean or null. Any other type throws
     * ClassCastException.
     */
    public boolean hasValue() {
        return (Boolean) this.secondary != null;
    }

    private void notifyProgress(Integer... values) {}

    // Counts how many complete groups of multipleSize fit into totalSkips items.
    public static int countGroups(int totalSkips, int multipleSize) {
        // Trace with 7 items and a group size of 3: the balance runs 1,2,3→0, 1,2,3→0, 1. That
        // gives a count of 2, and the leftover single item is not counted.
        int count = 0;
        int rowBalance = 0;
        for (int i = 0; i < totalSkips; ++i) {
            rowBalance += 1;
            if (rowBalance == multipleSize) {
                rowBalance = 0;
                count += 1;
            } else if (rowBalance > multipleSize) {
                rowBalance = 1;
                count += 1;
            }
        }
        // For any size of 1 or more the balance ends below size, so this adds nothing. With a size
        // of 0 or less it adds one more: a size of 0 returns totalSkips + 1, and returns 1 when
        // totalSkips is 0.
        if (rowBalance + 1 > multipleSize) {
            count += 1;
        }
        return count;
    }

    /**
     * Primary must hold a SparseIntArray, as the no-argument kind-7 constructor sets up. Only
     * primary is cleared; secondary keeps its entries.
     */
    public void clearSparseArray() {
        ((SparseIntArray) this.primary).clear();
    }

    /**
     * The screen or listener comes first and the payload second, the reverse of the four-argument
     * form.
     */
    public DispatchTask(Object second, Object first, int kind) {
        this.kind = kind;
        secondary = second;
        primary = first;
    }

    /**
     * Takes the payload first and the screen second, the reverse of the three-argument form.
     */
    public DispatchTask(Object first, Object second, int kind, boolean flag) {
        this.kind = kind;
        primary = first;
        secondary = second;
    }

    /**
     * Builds kind-1 parallel arrays from two lists: colors become an int[] and positions a
     * float[]. Positions must be at least as long as colors, and a null element fails when
     * unboxed.
     */
    public DispatchTask(ArrayList colors, ArrayList positions) {
        kind = 1;
        int size = colors.size();
        primary = new int[size];
        secondary = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) primary)[i] = (Integer) colors.get(i);
            ((float[]) secondary)[i] = (Float) positions.get(i);
        }
    }

    /**
     * Two colors with stops at 0 and 1.
     */
    public DispatchTask(int startColor, int endColor) {
        kind = 1;
        primary = new int[]{startColor, endColor};
        secondary = new float[]{0.0F, 1.0F};
    }

    /**
     * Three colors with the middle color at the halfway stop, 0.5.
     */
    public DispatchTask(int startColor, int centerColor, int endColor) {
        kind = 1;
        primary = new int[]{startColor, centerColor, endColor};
        secondary = new float[]{0.0F, 0.5F, 1.0F};
    }

    /**
     * Kind 7 starts with two empty SparseIntArrays, one in each field.
     */
    public DispatchTask() {
        kind = 7;
        primary = new SparseIntArray();
        secondary = new SparseIntArray();
    }

    /**
     * Builds the kind-18 translation callback for onResult(TypedHolder), with the fragment in
     * secondary and the source text in primary.
     */
    public DispatchTask(TranslateFragment fragment, String text, String sourceText) {
        kind = 18;
        secondary = fragment;
        primary = sourceText;
    }
}
