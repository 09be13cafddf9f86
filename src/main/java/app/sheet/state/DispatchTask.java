package app.sheet.state;

import tasks.DownloadTask;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.iu4e28IiiIIi_2;
import androidx.recyclerview.widget.u3007OO0oOou3007o_2;
import androidx.recyclerview.widget.u59bbu8cd2u947eu567eu758bu7295_2;
import androidx.recyclerview.widget.u809cu8df7u4edcu7ff5u7695u765c_2;
import androidx.transition.ILliI_2;
import androidx.viewpager.widget.ViewPager;

import com.alipay.android.phone.mrpc.core.ab;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;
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

import notice.SaveNotice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import web.ResultSender;

import app.permission.DeviceUtil;
import app.permission.FocusUtil;
import app.permission.StatConfig;

import padding.AudioClickListener;
import padding.InsetsPaddingListener;

import exercise.ExerciseConstants;


import report.PhoneticRequest;

import adapter.ItemClickDispatcher;
import listeners.LetterAudioListener;

import app.translate.listeners.ChatMessage;
import app.translate.listeners.TranslateStatusPoster;

import compat.BackClickListener;
import compat.BaseFragment;
import compat.InsetsBuilder;
import compat.LoginDialogHolder;
import compat.MenuPresenterHost;
import com.cysaren.app.utilitis.ResponseListener;
import compat.WindowInsetsWrapper;

import geometry.EdgeInsets;

import actionmode.ActionModeSession;
import actionmode.BaseActionMode;

import collection.MenuMap;

import log.Logger;

import webpay.OfflinePayManager;

import model.ResourceInfo;

import digest.FileDigest;

import zip.ZipUtil;

import app.listeners.AppUtils;
import app.listeners.SplashActivityCallbacks;

import app.data.ReaderState;

/**
 * One class serves many unrelated callbacks. The kind field picks the behaviour, and primary and
 * secondary hold whatever objects that kind needs. Each method casts them to the types it expects,
 * so calling a method on a task built for another kind fails with a ClassCastException.
 */
public final class DispatchTask implements BaseFragment, ExerciseConstants, BitmapListener, ProgressCallback, OnResultCallback, PermissionListener, ResultCallback {
    public static DispatchTask sInstance;
    public static DataReportResult lastReportResult;
    public final int kind;
    public Object primary;
    public Object secondary;

    public DispatchTask(int kind) {
        this.kind = kind;
    }

    // Uploads the newest finished log file and deletes the older ones.
    public static void uploadLogs(DispatchTask task) throws JSONException {
        // Locks on the task, so two uploads through the same task never run at once.
        synchronized (task) {
            File dir = (File) task.primary;
            if (dir != null) {
                if (dir.exists() && ((File) task.primary).isDirectory()
                        && ((File) task.primary).list().length != 0) {
                    ArrayList list = new ArrayList<>();
                    String[] names = ((File) task.primary).list();
                    int i = 0;
                    for (String name : names) {
                        list.add(name);
                    }
                    // This is a plain string sort, so names must be fixed-width yyyyMMdd for the
                    // last entry to be the newest.
                    Collections.sort(list);
                    String last = (String) list.get(list.size() - 1);
                    int size = list.size();
                    Date time = Calendar.getInstance().getTime();
                    // Today's file is skipped and the one before it is sent instead. If today's
                    // file is the only one, nothing is sent or deleted.
                    if (last.equals(new SimpleDateFormat("yyyyMMdd").format(time) + ".log")) {
                        if (list.size() < 2) {
                            return;
                        }
                        last = (String) list.get(list.size() - 2);
                        size--;
                    }
                    String content = DeviceUtil.readFile(((File) task.primary).getAbsolutePath(), last);
                    JSONObject object = new JSONObject();
                    String payload;
                    try {
                        object.put("type", "id");
                        object.put("error", content);
                        payload = object.toString();
                    } catch (Exception e) {
                        payload = "";
                    }
                    // The service is read from the shared client built by the (Context, String)
                    // constructor. A null service counts as a failed upload.
                    DispatchTask client = PhoneticRequest.rpcClient;
                    boolean uploaded;
                    if (!StatConfig.isEmpty(payload)) {
                        BugTrackMessageService service = (BugTrackMessageService) client.primary;
                        if (service != null) {
                            String response;
                            try {
                                response = service.logCollect(StatConfig.encode(payload));
                            } catch (Throwable e) {
                                response = null;
                            }
                            if (!StatConfig.isEmpty(response)) {
                                // The response must be JSON whose success field is a boolean. Text
                                // that is not JSON throws JSONException out of this method before
                                // any file is deleted.
                                uploaded = (Boolean) new JSONObject(response).get("success");
                            } else {
                                uploaded = false;
                            }
                        } else {
                            uploaded = false;
                        }
                    } else {
                        uploaded = false;
                    }
                    if (!uploaded) {
                        size--;
                    }
                    // Deletes the first size names in sorted order. After a successful upload that
                    // includes the uploaded file; after a failed one the uploaded file is kept for
                    // the next try. Example with A.log, B.log and today's file: B is sent, success
                    // deletes A and B, failure deletes only A, and today's file is never deleted.
                    for (; i < size; i++) {
                        String name = (String) list.get(i);
                        new File((File) task.primary, name).delete();
                    }
                    return;
                }
                return;
            }
        }
    }

    @Override
    public void publishProgress(Integer... progress) {
        // Kind 10 ignores progress. Other kinds need a spokenMain in secondary and read only the
        // first value, as a percentage of 100.
        switch (this.kind) {
            case 10:
                break;
            default:
                spokenMain spoken = (spokenMain) this.secondary;
                spoken.progressBar.setMax(100);
                spoken.progressBar.setProgress(progress[0]);
                break;
        }
    }

    @Override
    public void onProgress(int contentId, int viewId) {
        // Reacts only to contentId 1 together with viewId 8.
        if (viewId == 8 && contentId == 1) {
            ReaderState.saveCurBook(MainApp.application, ((WordInfo2) this.primary).bookId);
            MainApp.finishAllActivities();
            Intent intent = new Intent(MainApp.application, Advert.class);
            intent.putExtra("hasadv", 0);
            ((goBuy) ((ItemClickDispatcher) this.secondary).owner).startActivity(intent);
        }
    }

    public void onDownloadFinished(boolean success) {
        SplashActivity act = (SplashActivity) this.secondary;
        if (success) {
            // An old file of the same name is removed before the new download starts.
            File f = new File(act.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), MainApp.settings.fileName);
            if (f.exists()) {
                f.delete();
            }
            String nonce = MiscUtils.generateRandomString(6);
            HashMap params1 = AppUtils.singletonMap("appid", "APP_ID_PLACEHOLDER");
            params1.put("userid", String.valueOf(MainApp.settings.userId));
            params1.put("filename", MainApp.settings.fileName);
            params1.put("nonce", nonce);
            params1.put("appversion", MainApp.appId);
            params1.put("api", "3");
            // Seconds since the epoch, cast to int.
            params1.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000L)));
            params1.put("funcid", String.valueOf(97));
            String queryString;
            try {
                // If signing fails, the download URL is built with an empty query.
                queryString = MiscUtils.buildSignedQuery(params1, 1);
            } catch (Exception e) {
                e.printStackTrace();
                queryString = "";
            }
            String url = AppUtils.concat2("https://files.example/v3/Ufiles/download", queryString);
            DownloadHelper downloadHelper = new DownloadHelper(act, url, MainApp.settings.fileName);
            act.downloadHelper = downloadHelper;
            act.downloadHelper.callback = new SplashActivityCallbacks(act);
            // The download result is kept statically. Progress is then polled after 200 ms through
            // a new Handler on the current thread's looper.
            SplashActivity.downloadResult = act.downloadHelper.startDownload();
            act.handler = new Handler();
            act.handler.postDelayed(act.progressRunnable, 200L);
            act.progressBar.setVisibility(View.VISIBLE);
            act.progressText.setVisibility(View.VISIBLE);
            return;
        }
        // updateType 2 closes the activity when the download does not succeed. Other types carry
        // on with the config array kept in primary.
        if (MainApp.settings.updateType == 2) {
            act.finish();
        } else {
            act.handleConfig((JSONArray) this.primary);
        }
    }

    @Override
    public void onStepDone(String message) {
        switch (this.kind) {
            case 10:
                Dictionary dict10 = (Dictionary) this.secondary;
                String basic1 = (String) this.primary;
                // The message carries either the local path, meaning success, or an error text.
                // Only an exact match with the expected path counts as success.
                if (!message.equals(basic1)) {
                    Toast.makeText(dict10.getContext(), "Download error: " + message, Toast.LENGTH_LONG).show();
                } else {
                    dict10.openFile(basic1);
                }
                break;
            default:
                spokenMain spoken = (spokenMain) this.secondary;
                spoken.progressBar.setVisibility(View.GONE);
                spoken.loadingBar.setVisibility(View.GONE);
                String videoPath = (String) this.primary;
                if (!message.equals(videoPath)) {
                    Toast.makeText(spoken.getContext(), "Download error: " + message, Toast.LENGTH_LONG).show();
                } else {
                    spoken.videoView.setVideoPath(videoPath);
                    spoken.videoView.requestFocus();
                    spoken.videoView.start();
                }
                break;
        }
    }

    @Override
    public void onResult(TypedHolder result) {
        String translatedText = "";
        boolean skipTranslation = false;
        int errorKind = 0;
        // A null or empty reply and unparsable JSON both end with the first fallback reply. A
        // parsed reply with no text ends with the second.
        if (result == null || TextUtils.isEmpty(result.path)) {
            errorKind = 1;
            translatedText = "";
            skipTranslation = false;
        } else {
            try {
                // Expects an array whose first object holds a translations array. Only the first
                // translation's text is used.
                JSONArray jsonArray = new JSONArray(result.path);
                JSONObject topObj = jsonArray.optJSONObject(0);
                JSONArray translations = topObj.optJSONArray("translations");
                if (translations != null) {
                    JSONObject firstTranslation = translations.optJSONObject(0);
                    translatedText = firstTranslation.optString("text", "");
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
        // A fallback goes straight into the chat list as a type 1, status 0 message with an empty
        // audio path, and no speech request is made.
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
        // With no source text, the translated text itself is sent for speech.
        if (sourceText.isEmpty()) {
            sourceText = finalText;
        }
        // tempDir is joined by plain concatenation, so it must end with a separator. The eight
        // random characters give each reply its own file name.
        String filename = tf14.tempDir + MiscUtils.generateRandomString(8) + ".mp3";
        DownloadTask downloadTask = new DownloadTask(2, new TranslateStatusPoster(tf14, finalText, filename));
        // DownloadTask reads these four strings by position: licence code, serial number, output
        // file, text.
        String[] strings = new String[4];
        MainActivity mainAct = tf14.activity;
        strings[0] = mainAct.licenseCode;
        strings[1] = mainAct.serialNumber;
        strings[2] = filename;
        strings[3] = sourceText;
        downloadTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, strings);
    }

    @Override
    public void onResult(int errorCode, String score, int pronuscore, String pronunlevel) {
        // The four cases repeat the same steps on different screen types, and secondary must be
        // the screen type matching the kind.
        switch (this.kind) {
            case 13:
                patternFollow pf13 = (patternFollow) this.secondary;
                if (!pf13.stopped) {
                    int pos13 = pf13.currentDisplayIndex;
                    // The result is applied only while the current index is in range and the
                    // scored file is still the one playing. A late result for an earlier item is
                    // dropped.
                    if (pos13 >= 0 && pos13 < pf13.itemCount && ((String) this.primary).equals(pf13.recordResult)) {
                        PatternInfo pattern13 = (PatternInfo) pf13.listOfItems.get(pf13.currentDisplayIndex);
                        if (errorCode == 0) {
                            pattern13.level = pronuscore;
                            pattern13.score = score;
                            pattern13.comment = pronunlevel;
                            String formattedScore13 = "得分：".concat(score) + " " + pronunlevel;
                            pf13.scoreText.setText(formattedScore13);
                            pf13.scoreProgressBar.setVisibility(View.INVISIBLE);
                            // pronuscore fills that many of the five icons, e.g. 3 fills the first
                            // three and clears the last two. Values above 5 fill all five; 0 or
                            // below fills none.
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
                            // On a scoring error only the score panel is hidden; the record and
                            // play controls below are still reset.
                            pf13.shieldLayout.setVisibility(View.INVISIBLE);
                        }
                        pf13.recordText.setText("点击录音");
                        pf13.recordIcon.setImageLevel(1);
                        File file13 = new File(pattern13.filePath);
                        // Play is offered only when the recording exists as a non-empty file.
                        if (file13.exists() && file13.isFile() && file13.length() > 0L) {
                            pf13.playRecordText.setText("播放录音");
                            pf13.playRecordIcon.setImageLevel(1);
                        } else {
                            pf13.playRecordText.setText("无录音");
                            pf13.playRecordIcon.setImageLevel(0);
                        }
                        pf13.playState = 0;
                        pf13.itemAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 14:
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
                // Unlike the other cases there is no stopped check here.
                int pos15 = vm15.playingIndex;
                if (pos15 >= 0 && pos15 < vm15.itemCount && ((String) this.primary).equals(vm15.pendingRecordPath)) {
                    VideoItem video15 = (VideoItem) vm15.trackList.get(vm15.playingIndex);
                    if (errorCode == 0) {
                        video15.shieldCount = pronuscore;
                        video15.score = score;
                        video15.comment = pronunlevel;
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
                    File file15 = new File(video15.recordPath);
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

    @Override
    public void onResult(int[] results, int code) {
        // The permission results are not inspected; the bitmap in primary is saved whenever this
        // runs.
        Bitmap bmp18 = (Bitmap) this.primary;
        // From API 24 the app's own pictures directory is used. Older versions use a TranslateIMG
        // folder at the root of external storage.
        File storagePath18 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? ((ImageSaver) this.secondary).context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                : new File(Environment.getExternalStorageDirectory(), "TranslateIMG");
        if (storagePath18 != null) {
            // mkdir creates only the last level, so the parent must already exist.
            if (storagePath18.exists() || storagePath18.mkdir()) {
                String fileName = System.currentTimeMillis() + ".jpg";
                File imageFile = new File(storagePath18, fileName);
                try {
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    bmp18.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    if (MediaStore.Images.Media.insertImage(((ImageSaver) this.secondary).context.getContentResolver(), imageFile.getAbsolutePath(), fileName, null) != null) {
                        // The notice is shown only when the media store accepts the image.
                        SaveNotice.with(((ImageSaver) this.secondary).owner).show();
                    }
                } catch (IOException io) {
                    io.printStackTrace();
                }
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(imageFile));
                ((ImageSaver) this.secondary).context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Writes two values from the layout and two from the view into the shared flags object, then
     * tests them with the fixed mask 24579. The fields stay set after the call.
     */
    public boolean computeOffsetForView(View view) {
        u809cu8df7u4edcu7ff5u7695u765c_2 params = (u809cu8df7u4edcu7ff5u7695u765c_2) this.secondary;
        iu4e28IiiIIi_2 layout9 = (iu4e28IiiIIi_2) this.primary;
        int orientation9 = layout9.O88o8〇OOO();
        int order9 = layout9.鵰熅檁();
        int start9 = layout9.uwqtq2gukngrgq0(view);
        int end9 = layout9.m3ccx(view);
        params.uwqtq2gukngrgq0 = orientation9;
        params.鵰熅檁 = order9;
        params.O88o8〇OOO = start9;
        params.奏骄闱概堂輭鈳錮 = end9;
        params.m3ccx = 24579;
        boolean result9 = params.m3ccx();
        return result9;
    }

    /**
     * Walks from fromIndex toward toIndex in either direction, excluding toIndex. A child that
     * matches preferredFlags is returned at once. Otherwise the last child matching
     * acceptableFlags is returned, or null. A flags value of 0 turns that test off.
     */
    public View findViewInRange(int fromIndex, int toIndex, int preferredFlags, int acceptableFlags) {
        iu4e28IiiIIi_2 layout = (iu4e28IiiIIi_2) this.primary;
        int parentStart = layout.O88o8〇OOO();
        int parentEnd = layout.鵰熅檁();
        int step = toIndex > fromIndex ? 1 : -1;
        View acceptable = null;
        for (; fromIndex != toIndex; fromIndex += step) {
            View child;
            switch (layout.m3ccx) {
                case 0:
                    child = ((u59bbu8cd2u947eu567eu758bu7295_2) layout.uwqtq2gukngrgq0).丨lILI丨(fromIndex);
                    break;
                default:
                    child = ((u59bbu8cd2u947eu567eu758bu7295_2) layout.uwqtq2gukngrgq0).丨lILI丨(fromIndex);
                    break;
            }
            int childStart = layout.uwqtq2gukngrgq0(child);
            int childEnd = layout.m3ccx(child);
            // The flags object in secondary is overwritten for every child, so one task must not
            // serve two searches at once.
            u809cu8df7u4edcu7ff5u7695u765c_2 flags = (u809cu8df7u4edcu7ff5u7695u765c_2) this.secondary;
            flags.uwqtq2gukngrgq0 = parentStart;
            flags.鵰熅檁 = parentEnd;
            flags.O88o8〇OOO = childStart;
            flags.奏骄闱概堂輭鈳錮 = childEnd;
            if (preferredFlags != 0) {
                flags.m3ccx = preferredFlags;
                if (flags.m3ccx()) {
                    return child;
                }
            }
            if (acceptableFlags != 0) {
                flags.m3ccx = acceptableFlags;
                if (flags.m3ccx()) {
                    acceptable = child;
                }
            }
        }
        return acceptable;
    }

    /**
     * Closes the removed range in the int array and keeps the holder positions in secondary in
     * step.
     */
    public void removeItemRange(int positionStart, int itemCount) {
        // Does nothing when the start lies at or past the array's end.
        if (this.primary != null && positionStart < ((int[]) this.primary).length) {
            int itemEnd = positionStart + itemCount;
            // Grows first so itemEnd is a valid source index for the copy.
            ensureCapacity(itemEnd);
            System.arraycopy(this.primary, itemEnd, this.primary, positionStart, ((int[]) this.primary).length - positionStart - itemCount);
            // The last itemCount slots are reset to -1 after the shift, so values moved down are
            // not left duplicated at the end.
            Arrays.fill((int[]) this.primary, ((int[]) this.primary).length - itemCount, ((int[]) this.primary).length, -1);
            if (this.secondary != null) {
                // Walks backwards so that removing an element does not skip the next one.
                for (int i = ((ArrayList) this.secondary).size() - 1; i >= 0; i--) {
                    u3007OO0oOou3007o_2 holder = (u3007OO0oOou3007o_2) ((ArrayList) this.secondary).get(i);
                    // Example with positionStart 2 and itemCount 3: holders at 2 to 4 are dropped,
                    // a holder at 6 moves to 3, and one at 1 is untouched.
                    if (holder.uwqtq2gukngrgq0 >= positionStart) {
                        if (holder.uwqtq2gukngrgq0 < itemEnd) {
                            ((ArrayList) this.secondary).remove(i);
                        } else {
                            holder.uwqtq2gukngrgq0 -= itemCount;
                        }
                    }
                }
            }
        }
    }

    /**
     * Notifies the wrapped callback first, then removes the delegate's pending callback and starts
     * the fade.
     */
    public void onActionModeFinished(BaseActionMode actionModeCompat) {
        ILliI_2 wrapper = (ILliI_2) this.primary;
        ActionModeSession basicActionMode = wrapper.i丨iLL1丨L(actionModeCompat);
        ((ActionMode.Callback) wrapper.鵰熅檁).onDestroyActionMode(basicActionMode);
        androidx.appcompat.app.ILl1IIIl_2 appCompatDelegate = (androidx.appcompat.app.ILl1IIIl_2) this.secondary;
        if (appCompatDelegate.I111Ii丨 != null) {
            appCompatDelegate.棄夤.getDecorView().removeCallbacks(appCompatDelegate.L丨lIi);
        }
        if (appCompatDelegate.垗隌 != null) {
            // A running animation is cancelled before the new fade to alpha 0 replaces it, so only
            // one is held at a time.
            if (appCompatDelegate.ILl1IIIl_3 != null) {
                appCompatDelegate.ILl1IIIl_3.cancel();
            }
            LoginDialogHolder visAnimation = MenuPresenterHost.animate(appCompatDelegate.垗隌);
            visAnimation.alpha(0.0F);
            appCompatDelegate.ILl1IIIl_3 = visAnimation;
            appCompatDelegate.ILl1IIIl_3.setListener(new androidx.appcompat.app.u4e45u77acu4eabu6b00u776au9aabu6a11u6ce9u5bf6u9198_2(2, this));
        }
        appCompatDelegate.久瞬享欀睪骫樑泩寶醘 = null;
    }

    /**
     * Opens a gap of itemCount slots at positionStart and fills it with -1. The last itemCount
     * values are shifted off the end and lost, because the array is only grown to itemEnd.
     */
    public void insertItemRange(int positionStart, int itemCount) {
        if (this.primary != null && positionStart < ((int[]) this.primary).length) {
            int itemEnd = positionStart + itemCount;
            ensureCapacity(itemEnd);
            System.arraycopy(this.primary, positionStart, this.primary, itemEnd, ((int[]) this.primary).length - positionStart - itemCount);
            Arrays.fill((int[]) this.primary, positionStart, itemEnd, -1);
            if (this.secondary != null) {
                for (int i = ((ArrayList) this.secondary).size() - 1; i >= 0; i--) {
                    u3007OO0oOou3007o_2 holder = (u3007OO0oOou3007o_2) ((ArrayList) this.secondary).get(i);
                    if (holder.uwqtq2gukngrgq0 >= positionStart) {
                        // Example with positionStart 2 and itemCount 3: a holder at 2 moves to 5,
                        // and one at 1 stays.
                        holder.uwqtq2gukngrgq0 += itemCount;
                    }
                }
            }
        }
    }

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
        // The default case needs an InsetsPaddingListener in primary and the saved padding in
        // secondary.
        switch (this.kind) {
            default:
                // A fresh copy is passed each time, so the listener cannot change the stored
                // padding.
                AudioClickListener params2 = new AudioClickListener();
                AudioClickListener localLayoutParams = (AudioClickListener) this.secondary;
                params2.start = localLayoutParams.start;
                params2.top = localLayoutParams.top;
                params2.end = localLayoutParams.end;
                params2.bottom = localLayoutParams.bottom;
                InsetsPaddingListener listener = (InsetsPaddingListener) this.primary;
                return listener.onApplyWindowInsets(view, insets, params2);
            case 2:
                ViewPager viewPager2 = (ViewPager) this.secondary;
                WeakHashMap weakHashMap2 = MenuPresenterHost.animatorMap;
                WindowInsets windowInsets2 = insets.toWindowInsets();
                if (windowInsets2 != null) {
                    // The pager applies the insets to itself first. If that consumes them, they
                    // are returned as they are and the children are skipped.
                    WindowInsets windowInsets3 = view.onApplyWindowInsets(windowInsets2);
                    if (!windowInsets3.equals(windowInsets2)) {
                        insets = new WindowInsetsWrapper(windowInsets3);
                    }
                }
                if (!insets.impl.isConsumed()) {
                    // The Rect made in the constructor is reused and overwritten on every call.
                    Rect rect2 = (Rect) this.primary;
                    rect2.left = insets.getLeft();
                    rect2.top = insets.getTop();
                    rect2.right = insets.getRight();
                    rect2.bottom = insets.getBottom();
                    // Every child gets the pager's insets rather than what a sibling left over.
                    // Each edge keeps the smallest value seen.
                    int count2 = viewPager2.getChildCount();
                    for (int j = 0; j < count2; j++) {
                        View child = viewPager2.getChildAt(j);
                        WindowInsets insets2 = insets.toWindowInsets();
                        WindowInsetsWrapper childInsets2;
                        if (insets2 != null && !child.dispatchApplyWindowInsets(insets2).equals(insets2)) {
                            childInsets2 = new WindowInsetsWrapper(insets2);
                        } else {
                            childInsets2 = insets;
                        }
                        rect2.left = Math.min(childInsets2.getLeft(), rect2.left);
                        rect2.top = Math.min(childInsets2.getTop(), rect2.top);
                        rect2.right = Math.min(childInsets2.getRight(), rect2.right);
                        rect2.bottom = Math.min(childInsets2.getBottom(), rect2.bottom);
                    }
                    InsetsBuilder builder2;
                    // A different builder is used from API 29 upwards.
                    if (Build.VERSION.SDK_INT >= 29) {
                        builder2 = new ResponseListener(insets);
                    } else {
                        builder2 = new BackClickListener(insets);
                    }
                    builder2.setSystemWindowInsets(EdgeInsets.of(rect2.left, rect2.top, rect2.right, rect2.bottom));
                    insets = builder2.build();
                }
                return insets;
        }
    }

    public boolean prepareActionMode(BaseActionMode actionModeCompat,
            androidx.appcompat.view.menu.u4e45u77acu4eabu6b00u776au9aabu6a11u6ce9u5bf6u9198_2 menuBuilder) {
        ILliI_2 wrapper = (ILliI_2) this.primary;
        ActionModeSession basicActionMode = wrapper.i丨iLL1丨L(actionModeCompat);
        MenuMap actionModes = (MenuMap) wrapper.棄夤;
        // Each menuBuilder is wrapped once and cached, so repeated prepare calls hand the same
        // Menu object to the callback.
        Menu menu = (Menu) actionModes.getOrDefault(menuBuilder, null);
        if (menu == null) {
            menu = new androidx.appcompat.view.menu.xhkgih14bfkumf4_2((Context) wrapper.O88o8〇OOO, menuBuilder);
            actionModes.put(menuBuilder, menu);
        }
        boolean result = ((ActionMode.Callback) wrapper.鵰熅檁).onPrepareActionMode(basicActionMode, menu);
        return result;
    }

    /**
     * Clears the host's stored source, sets its flag and replays the path in primary on the
     * existing player. With no player, only the fields change.
     */
    public void restartPlayback() {
        switch (this.kind) {
            case 3:
                LetterAudioListener letterListener = (LetterAudioListener) this.secondary;
                letterListener.host.dispatchTask = null;
                letterListener.host.wordLoaded = true;
                if (letterListener.host.audioPlayer != null) {
                    // reset comes first because MediaPlayer accepts setDataSource only in the idle
                    // state.
                    try {
                        letterListener.host.audioPlayer.reset();
                        letterListener.host.audioPlayer.setDataSource((String) this.primary);
                        letterListener.host.audioPlayer.prepare();
                    } catch (IOException io3) {
                        io3.printStackTrace();
                    }
                    letterListener.host.audioPlayer.start();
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

    public void setCardPadding(int left, int top, int right, int bottom) {
        CardView tag1 = (CardView) this.secondary;
        tag1.奏骄闱概堂輭鈳錮.set(left, top, right, bottom);
        Rect rect1 = tag1.O88o8〇OOO;
        // Each side is the requested value plus the matching side of the card's stored Rect, e.g.
        // left 8 with a stored left of 4 gives 12. The requested values are kept separately before
        // the sum.
        CardView.uwqtq2gukngrgq0(tag1, left + rect1.left, top + rect1.top, right + rect1.right, bottom + rect1.bottom);
    }

    // Checks the downloaded zip against the expected SHA-256, then unpacks it into the target directory.
    public void onUnzipSuccess() {
        Logger.info("LocalWebPayManager", "checkAndUpdateLocalData downloadListener onSuccess");
        OfflinePayManager manager = (OfflinePayManager) this.secondary;
        ResourceInfo info = (ResourceInfo) this.primary;
        if (info != null) {
            String dataSha256 = info.sha256;
            Logger.info("LocalWebPayManager", "unzipAndCheckSHA256 dataSHA256:" + dataSha256);
            try {
                File[] files = new File(manager.downloadDir).listFiles();
                File zipFile = null;
                // If several zips are present, the last one in listing order wins, and listing
                // order is not sorted. A missing download directory makes files null and ends in
                // the catch below.
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().endsWith(".zip")) {
                        zipFile = files[i];
                    }
                }
                String fileSha256 = FileDigest.sha256(zipFile);
                Logger.info("LocalWebPayManager", "unzipAndCheckSHA256 fileSha256:" + fileSha256);
                // On a hash mismatch nothing is unpacked and the old target stays.
                if (TextUtils.equals(fileSha256, dataSha256)) {
                    Logger.info("LocalWebPayManager", "unzipAndCheckSHA256 unzip");
                    ZipUtil.unzip(zipFile.getAbsolutePath(), manager.downloadDir);
                    File targetDir = new File(manager.targetDir);
                    File unzippedDir = new File(manager.downloadDir);
                    // The old target is deleted first so the rename has no existing directory in
                    // its way. The whole download directory, zip included, becomes the target.
                    if (targetDir.exists()) {
                        FocusUtil.delete(manager.targetDir);
                    }
                    Logger.info("LocalWebPayManager",
                            "unzipAndCheckSHA256 resultReNameTo:" + unzippedDir.renameTo(targetDir));
                }
            } catch (Throwable e) {
                Logger.error(e);
                FocusUtil.report(manager.context, "biz", "LocalWebPayManager.unzipAndCheckSHA256Error", e);
            }
        }
        ((OfflinePayManager) this.secondary).updating = false;
    }

    /**
     * Keeps the int array in primary large enough that index n is valid, and marks unused slots
     * with -1.
     */
    public void ensureCapacity(int n) {
        if (this.primary == null) {
            // The first allocation has at least 11 slots, e.g. n = 3 gives 11 and n = 20 gives 21.
            int[] iArr = new int[Math.max(n, 10) + 1];
            this.primary = iArr;
            Arrays.fill((int[]) this.primary, -1);
            return;
        }
        if (n >= ((int[]) this.primary).length) {
            int n2;
            // Doubles from the current length until it passes n, e.g. length 11 with n = 30 grows
            // to 44.
            for (n2 = ((int[]) this.primary).length;
            n2 <= n;
            n2 *= 2) {
            }
            int[] tmp = new int[n2];
            System.arraycopy(this.primary, 0, tmp, 0, ((int[]) this.primary).length);
            // Only the new tail is filled with -1; existing entries keep their values.
            Arrays.fill(tmp, ((int[]) this.primary).length, tmp.length, -1);
            this.primary = tmp;
        }
    }

    /**
     * Replies with success, the random value kept in secondary, code and status. If building the
     * JSON fails, no reply is sent.
     */
    public void onResult(boolean success, JSONObject code, String status) {
        try {
            ((ResultSender) this.primary).sendResult(new JSONObject().put("success", success).put("random", (String) this.secondary).put("code", code).put("status", status));
        } catch (JSONException e) {
        }
    }

    public boolean hasValue() {
        // secondary must be a Boolean or null. Only its presence is checked, not its value.
        return (Boolean) this.secondary != null;
    }

    private void notifyProgress(Integer... values) {}

    // Counts how many complete groups of multipleSize fit into totalSkips items.
    public static int countGroups(int totalSkips, int multipleSize) {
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
        // Can only hold when multipleSize is 0 or negative, since otherwise rowBalance is reset as
        // soon as it reaches multipleSize.
        if (rowBalance + 1 > multipleSize) {
            count += 1;
        }
        return count;
    }

    /**
     * Clears only primary; the map in secondary keeps its entries.
     */
    public void clearSparseArray() {
        ((SparseIntArray) this.primary).clear();
    }

    /**
     * primary and secondary become service proxies for url. uploadLogs reads the first one from
     * the shared client, so that client must be built here.
     */
    public DispatchTask(Context context, String url) {
        kind = 0;
        primary = null;
        secondary = null;
        ab config = new ab();
        config.a(url);
        h factory = new h(context);
        primary = (BugTrackMessageService) factory.a(BugTrackMessageService.class, config);
        secondary = (DataReportService) factory.a(DataReportService.class, config);
    }

    /**
     * Takes secondary first, then primary.
     */
    public DispatchTask(Object second, Object first, int kind) {
        this.kind = kind;
        secondary = second;
        primary = first;
    }

    /**
     * Takes primary first; flag is not used.
     */
    public DispatchTask(Object first, Object second, int kind, boolean flag) {
        this.kind = kind;
        primary = first;
        secondary = second;
    }

    /**
     * Kind 9 serves the view search methods, with the mask starting at 0.
     */
    public DispatchTask(iu4e28IiiIIi_2 layout) {
        kind = 9;
        primary = layout;
        u809cu8df7u4edcu7ff5u7695u765c_2 flags = new u809cu8df7u4edcu7ff5u7695u765c_2();
        flags.m3ccx = 0;
        secondary = flags;
    }

    /**
     * positions needs at least as many entries as colors, holding Integer and Float values
     * respectively.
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
     * Two colours sit at 0 and 1; the three-colour form adds the middle one at 0.5.
     */
    public DispatchTask(int startColor, int endColor) {
        kind = 1;
        primary = new int[]{startColor, endColor};
        secondary = new float[]{0.0F, 1.0F};
    }

    public DispatchTask(int startColor, int centerColor, int endColor) {
        kind = 1;
        primary = new int[]{startColor, centerColor, endColor};
        secondary = new float[]{0.0F, 0.5F, 1.0F};
    }

    public DispatchTask(ViewPager pager) {
        kind = 2;
        secondary = pager;
        primary = new Rect();
    }

    /**
     * primary stays null for this kind.
     */
    public DispatchTask(CardView view) {
        kind = 20;
        secondary = view;
    }

    public DispatchTask() {
        kind = 7;
        primary = new SparseIntArray();
        secondary = new SparseIntArray();
    }

    /**
     * text is not stored; only sourceText is kept for onResult.
     */
    public DispatchTask(TranslateFragment fragment, String text, String sourceText) {
        kind = 18;
        secondary = fragment;
        primary = sourceText;
    }
}
