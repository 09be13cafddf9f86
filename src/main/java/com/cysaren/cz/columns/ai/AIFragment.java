/*
 * Runs a chat-style translation screen: typed text, recordings and photos are sent to a
 * translator, and each request and reply becomes a ChatMessage in the activity's aiMessages list,
 * which ChatAdapter renders. Text takes one of three routes picked by activity flags: the
 * MLRemoteTranslator pair when hmsAvailable is set, CloudTranslator when useCloudTranslator is
 * set, and otherwise an HTTP post answered through onReply by request code. Photos go from camera
 * or gallery to a crop, then to onActivityResult, which saves, shrinks and uploads them. Reply
 * audio is downloaded or synthesized into tempDir and played on one shared MediaPlayer.
 * onViewCreated must finish before any listener fires.
 */
package com.cysaren.cz.columns.ai;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import lib.app.core.base.BaseFragment;
import lib.app.core.base.ScaleImageBrowser;
import lib.app.core.util.AsrHelper;
import lib.app.core.util.AsrThread;
import lib.app.core.util.AudioRecorder;
import lib.app.core.util.CloudTranslator;
import lib.app.core.util.DownloadTask;
import lib.app.core.util.FileUtils;
import lib.app.core.util.HttpPostTask;
import lib.app.core.util.LogoAnimations;
import lib.app.core.util.PickerDialog;
import lib.app.core.util.ProcessJob;
import lib.app.core.util.SpeechProcessor;
import lib.app.core.util.SpeechSynthesisTask;
import lib.app.core.util.TextTranslator;
import lib.app.core.util.TtsHelper;
import lib.app.core.view.ai.AutoPlayCompletionListener;
import lib.app.core.view.ai.ChineseTranslateFailureListener;
import lib.app.core.view.ai.ChineseTranslateSuccessListener;
import lib.app.core.view.ai.EnglishTranslateFailureListener;
import lib.app.core.view.ai.EnglishTranslateSuccessListener;
import lib.app.core.view.ai.ItemPlayCompletionListener;
import lib.app.core.view.ai.RecordListener;
import lib.app.core.view.ai.SettingClickListener;
import lib.app.core.view.ai.SpeechResultListener;
import lib.app.core.view.ai.SpeechTranslateFailureListener;
import lib.app.core.view.ai.SpeechTranslateSuccessListener;
import lib.app.core.view.ai.SynthesisListener;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.MainApp;
import com.cysaren.cz.R;
import com.cysaren.cz.controls.BaseActivity;
import com.cysaren.cz.controls.ZoomImageView;
import com.cysaren.cz.utilitis.GifView;
import com.huawei.hms.mlsdk.asr.MLAsrRecognizer;
import com.huawei.hms.mlsdk.translate.MLTranslatorFactory;
import com.huawei.hms.mlsdk.translate.cloud.MLRemoteTranslateSetting;
import com.huawei.hms.mlsdk.translate.cloud.MLRemoteTranslator;
import com.huawei.hms.mlsdk.tts.MLTtsEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
@SuppressLint("NonConstantResourceId")
public class AIFragment extends BaseFragment {

    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    //Permission and picker request codes
    private static final int req_camera = 7;
    /**
     * Also serves as the permission code for microphone access; RecordPermissionCallback acts only
     * when it gets this code back.
     */
    private static final int req_sound = 9;
    /**
     * Used both as the PickerDialog request code and as the storage permission code, so the case
     * for it in CameraGalleryPermissionListener opens the gallery.
     */
    private static final int picker_image_translate = 11;

    //Server reply codes
    private static final int req_translate_text = 35;
    /**
     * Each reply code is handed to HttpPostTask and comes back as sqCode in onReply, where a
     * switch picks the parser. requestChatText takes its code from the caller, so its answer can
     * land in whichever case the caller chose.
     */
    private static final int req_translate_audio = 36;
    private static final int req_translate_image = 37;
    private static final int req_chat_reply = 41;
    private static final int req_voice_special_zh = 75;
    private static final int req_chat_text_zh = 76;

    /**
     * Wraps the same list object as mainActivity.aiMessages, so each add to that list must be
     * followed by notifyDataSetChanged before the ListView shows it.
     */
    public ChatAdapter chatAdapter;

    public EditText inputField;
    public Button voiceButton;
    public TextView titleView;
    public TextView inputLabelView;
    public TextView outputLabelView;
    public GifView logoView;

    /**
     * Direction setting read from preferences. 1 means Chinese input, 2 means English input, and
     * any other value means auto-detect; 0 is the stored default.
     */
    public int inputLanguage;

    /**
     * Absolute folder path ending in a slash, so file names are appended by plain concatenation;
     * recordings, uploads, downloads and synthesized files are all written here.
     */
    public String tempDir;
    public LayoutInflater layoutInflater;
    /**
     * Set from the shared AudioRecorder.Holder.INSTANCE when a non-remote recording starts, and
     * cleared again when the finger lifts.
     */
    public AudioRecorder audioRecorder;
    public long recordStartTime;
    /**
     * One player serves all playback. A tap on a voice item and the adapter's auto-play both stop
     * and reset it first, so only one clip plays at a time.
     */
    public MediaPlayer mediaPlayer;

    public TtsHelper ttsHelper;
    /**
     * These two translators, ttsHelper and asrRecognizer are created only when hmsAvailable is
     * true and stay null otherwise; the code using them checks that flag first.
     */
    public MLRemoteTranslator enToZhTranslator;
    public MLRemoteTranslator zhToEnTranslator;
    public AsrHelper asrRecognizer;
    /**
     * Holds the SpeechProcessor of the latest voice translation started by startVoiceTranslation.
     */
    public SpeechProcessor speechTask;

    //region Lifecycle
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for ChatAdapter, which inflates every row with it.
        layoutInflater = inflater;
        pageName = "AI";
        layoutId = R.layout.fragment_ai;
        return inflater.inflate(R.layout.fragment_ai, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tempDir = MainApp.filesDir + "/usertemp/";
        File file = new File(tempDir);
        // If the folder is missing and cannot be created, setup stops here and leaves the player,
        // the translators and every listener unset.
        if (!file.exists()) if (!file.mkdirs()) return;
        mediaPlayer = new MediaPlayer();
        ListView lvContent = rootView.findViewById(R.id.lvContent);
        View vInput = rootView.findViewById(R.id.vInput);
        inputField = rootView.findViewById(R.id.edInput);
        voiceButton = rootView.findViewById(R.id.btSay);
        View vSend = rootView.findViewById(R.id.vSend);
        Button sendButton = rootView.findViewById(R.id.btSend);
        SharedPreferences pref = mainActivity.getApplicationContext().getSharedPreferences("HechiXGNShares", Context.MODE_PRIVATE);
        // The stored direction survives restarts; a missing key yields 0, which is auto-detect.
        inputLanguage = pref.getInt("InputLanguage", 0);
        logoView = rootView.findViewById(R.id.ivLogo);
        // Starts with a random success animation; onReply later swaps in a success or failure one
        // for each answer.
        logoView.setMovieResource(LogoAnimations.SUCCESS_GIFS[new Random().nextInt(LogoAnimations.SUCCESS_GIFS.length)]);

        // The tag records the input mode. 0 shows the text field and 1 shows the hold-to-talk
        // button; ToggleInputClickListener flips it and casts it back to int.
        vInput.setTag(0);
        vInput.setOnClickListener(new ToggleInputClickListener());

        // Hidden so the view matches tag 0, keyboard mode.
        voiceButton.setVisibility(View.GONE);
        voiceButton.setOnTouchListener(new RecordTouchListener());

        sendButton.setOnClickListener(new SendClickListener());
        // The history lives on the activity so it outlives this fragment's view; a new list is
        // created only when none exists yet.
        if (mainActivity.aiMessages == null) mainActivity.aiMessages = new ArrayList<>();
        lvContent.setAdapter(chatAdapter = new ChatAdapter(mainActivity.aiMessages));
        lvContent.setOnItemClickListener(new ItemClickListener());
        lvContent.setOnItemLongClickListener(new CopyOnLongClickListener());

        // vSend opens the image picker, while btSend sends typed text.
        vSend.setOnClickListener(new ImagePickClickListener());
        titleView = rootView.findViewById(R.id.tvTitle);
        inputLabelView = rootView.findViewById(R.id.tvInput);
        outputLabelView = rootView.findViewById(R.id.tvOutput);
        updateLanguageLabels();
        ImageView ivSetting = rootView.findViewById(R.id.ivSetting);
        ivSetting.setOnClickListener(new SettingClickListener(this));

        //Huawei
        enToZhTranslator = null;
        zhToEnTranslator = null;
        speechTask = null;
        // Each MLRemoteTranslateSetting fixes one source and one target language, so each
        // direction gets its own translator.
        if (mainActivity.hmsAvailable) {
            MLRemoteTranslateSetting setting_zh2en = new MLRemoteTranslateSetting.Factory()
                    .setSourceLangCode("zh").setTargetLangCode("en").create();
            zhToEnTranslator =
                    MLTranslatorFactory.getInstance().getRemoteTranslator(setting_zh2en);
            MLRemoteTranslateSetting setting_en2zh = new MLRemoteTranslateSetting.Factory()
                    .setSourceLangCode("en").setTargetLangCode("zh").create();
            enToZhTranslator =
                    MLTranslatorFactory.getInstance().getRemoteTranslator(setting_en2zh);
            ttsHelper = new TtsHelper(new TtsListener());
            asrRecognizer = new AsrHelper(mainActivity, new AsrListener());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each resource is checked before release because the remote objects exist only when
        // hmsAvailable was set, and audioRecorder is set only while a recording runs.
        if (audioRecorder != null) {
            audioRecorder.release();
            audioRecorder = null;
        }
        if (mediaPlayer != null) {
            // stop is called only while playing, since stop is not allowed in the idle state that
            // a reset player is in.
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (enToZhTranslator != null) {
            enToZhTranslator.stop();
        }
        if (zhToEnTranslator != null) {
            zhToEnTranslator.stop();
        }
        if (ttsHelper != null) {
            MLTtsEngine mlTtsEngine = ttsHelper.engine;
            if (mlTtsEngine != null) mlTtsEngine.shutdown();
        }
        if (asrRecognizer != null) {
            MLAsrRecognizer recognizer = asrRecognizer.recognizer;
            if (recognizer != null) recognizer.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Read once here: level 28 selects ImageDecoder and level 24 selects a FileProvider URI
        // below.
        final int versionCode = Build.VERSION.SDK_INT;
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes form a chain. 5 (camera) and 4 (gallery) both lead to cropImage, whose
        // result comes back as 6, and photoUri carries the output file between the steps.
        switch (requestCode) {
            //Image Picker->Crop->Crop Done
            case 6:
                // photoUri is the crop output set by the earlier camera or gallery step; if it is
                // null, neither step ran in this fragment.
                if (resultCode == Activity.RESULT_OK && photoUri != null) {
                    //本地保存
                    Bitmap bitmap = null;
                    try {
                        // From API 28 on, ImageDecoder is used with a listener that forces a
                        // software-allocated bitmap; older versions decode the stream directly
                        // with BitmapFactory.
                        if (versionCode >= 28) {
                            ImageDecoder.Source source = ImageDecoder.createSource(mainActivity.getContentResolver(), photoUri);
                            bitmap = ImageDecoder.decodeBitmap(source, new SoftwareAllocatorListener(this));
                        } else {
                            try (InputStream inputStream = mainActivity.getContentResolver().openInputStream(photoUri)) {
                                bitmap = BitmapFactory.decodeStream(inputStream);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A failed decode ends the flow silently, without adding a message.
                    if (bitmap == null) return;
                    //显示
                    ChatMessage msg = new ChatMessage();
                    // The cropped image is shown at once as a user image message (sender 0, type
                    // 2), before any upload.
                    msg.sender = 0;
                    msg.type = 2;
                    msg.text = "";
                    msg.image = bitmap;
                    mainActivity.aiMessages.add(msg);
                    chatAdapter.notifyDataSetChanged();
                    SimpleDateFormat format = new SimpleDateFormat("MMdd_HHmmss", Locale.getDefault());
                    String time = format.format(new Date());
                    // The name is a MMdd_HHmmss timestamp plus the suffix from
                    // FileUtils.randomName(6), with no extension; the same name goes into the
                    // upload attachment.
                    String fileName = time + FileUtils.randomName(6);
                    String translateFile = tempDir + fileName;
                    try {
                        OutputStream outputStream = new FileOutputStream(translateFile);
                        // Saved at full JPEG quality first; if compress returns false, the upload
                        // is dropped.
                        boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();
                        if (!written) return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    //压缩
                    File upFile = new File(translateFile);
                    if (upFile.exists() && upFile.isFile()) {
                        // Shrinks the file until it is at most 3,000,000 bytes. Each pass decodes
                        // the file with inSampleSize 2, halving width and height, and rewrites it
                        // at quality 90. For example, a 4000×3000 photo becomes 2000×1500 after
                        // one pass and 1000×750 after two. The loop also ends if the file
                        // disappears.
                        while (upFile.length() > 3000000L) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            options.inJustDecodeBounds = false;
                            options.inSampleSize = 2;
                            bitmap = BitmapFactory.decodeFile(translateFile, options);
                            upFile = new File(translateFile);
                            try {
                                FileOutputStream outputStream = new FileOutputStream(upFile);
                                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                                    outputStream.flush();
                                    outputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            upFile = new File(translateFile);
                            if (!upFile.exists() || !upFile.isFile()) break;
                        }
                    }
                    //传递并反馈
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("format", "jpg");
                    // Only inputLanguage 2 sends English to Chinese; Chinese input and auto-detect
                    // both send Chinese to English.
                    if (inputLanguage == 2) {
                        postData.put("source", "en");
                        postData.put("target", "zh");
                    } else {
                        postData.put("source", "zh");
                        postData.put("target", "en");
                    }
                    // The answer arrives in onReply under req_translate_image, where the returned
                    // blocks are drawn onto the image file named in the reply inside tempDir.
                    HttpPostTask task = new HttpPostTask("https://service.example/v3/Ufiles2/translateimg",
                            req_translate_image, postData, mainActivity);
                    task.attachment = new HttpPostTask.Attachment("ImgTranslate", fileName, "", translateFile);
                    task.executeOnExecutor(BaseFragment.executor);
                    MainApp.settings.update(mainActivity);
                }
                break;

            //Camera Picker Done
            case 5:
                if (resultCode == Activity.RESULT_OK && photoUri != null) {
                    // The captured photo is cropped in place: cropImage reads sourceUri and writes
                    // to the same photoUri.
                    cropImage(photoUri);
                }
                break;

            //Gallery Picker Done
            case 4:
                if (data != null) {
                    Uri uri = data.getData();
                    File outImage = null;
                    try {
                        // The gallery URI is used only as the crop source. A new file from
                        // createImageFile becomes photoUri, so the crop result lands in this app's
                        // storage.
                        outImage = mainActivity.createImageFile(mainActivity);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (outImage == null || !outImage.exists()) return;
                    photoUri = versionCode >= 24 ?
                            FileProvider.getUriForFile(mainActivity, "com.cysaren.cz.fileProvider", outImage) :
                            Uri.fromFile(outImage);
                    cropImage(uri);
                }
                break;
        }
    }
    //endregion

    //region Methods
    public final void updateLanguageLabels() {
        // Refreshes the title and the two direction labels from inputLanguage: 2 shows English to
        // Chinese, 1 shows Chinese to English, and any other value shows auto. It needs the three
        // text views that onViewCreated looks up.
        titleView.setText("翻译");
        if (inputLanguage == 2) {
            inputLabelView.setText("输入：英语");
            outputLabelView.setText("输出：汉语");
        } else if (inputLanguage == 1) {
            inputLabelView.setText("输入：汉语");
            outputLabelView.setText("输出：英语");
        } else {
            inputLabelView.setText("输入：自动");
            outputLabelView.setText("输出：自动");
        }
    }

    /**
     * Runs recognition and translation on the recording at tempDir + filePrefix + ".wav" and
     * writes the output audio to a new random "_out.wav" file. SpeechResultListener receives
     * tempMsg, that output path, lang, direction and the prefix. The processor is stored in
     * speechTask before its ProcessTask starts on the shared executor.
     */
    public static void startVoiceTranslation(AIFragment fragment, int lang, int direction, String filePrefix) {
        fragment.speechTask = null;
        String m_inputFilePath = fragment.tempDir + filePrefix + ".wav";
        String m_usrFilePath = fragment.tempDir + FileUtils.randomName(8) + "_out.wav";
        ChatMessage tempMsg = new ChatMessage();
        MainActivity activity = fragment.mainActivity;
        SpeechProcessor processor = new SpeechProcessor(activity.speechAppId, activity.speechAppKey, lang,
                m_inputFilePath, m_usrFilePath,
                new SpeechResultListener(fragment, tempMsg, m_usrFilePath, lang, direction, filePrefix));
        fragment.speechTask = processor;
        new SpeechProcessor.ProcessTask(new ProcessJob(processor), processor.config)
                .executeOnExecutor(BaseFragment.executor);
    }

    /**
     * Uploads the recording at tempDir + filePrefix + ".wav" as pcm. Direction 1 means English to
     * Chinese and any other value Chinese to English, matching the direction chosen in
     * RecordPermissionCallback. onReply parses the answer under req_translate_audio.
     */
    public static void requestAudioTranslation(AIFragment fragment, int direction, String filePrefix) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("format", "pcm");
        if (direction == 1) {
            postData.put("source", "en");
            postData.put("target", "zh");
        } else {
            postData.put("source", "zh");
            postData.put("target", "en");
        }
        HttpPostTask task = new HttpPostTask("https://service.example/v3/Ufiles2/translateaudio",
                req_translate_audio, postData, fragment.mainActivity);
        String m_usrFilePath = fragment.tempDir + filePrefix + ".wav";
        task.attachment = new HttpPostTask.Attachment("AudioTranslate", filePrefix, "", m_usrFilePath);
        task.executeOnExecutor(executor);
    }

    /**
     * Posts text to the chat endpoint. reqVal becomes the sqCode that onReply receives, so the
     * caller picks which case parses the answer.
     */
    public static void requestChatText(AIFragment fragment, String src_lang, String tar_lang, String inputText, int reqVal) {
        HashMap<String, String> translateData = new HashMap<>();
        translateData.put("source", src_lang);
        translateData.put("target", tar_lang);
        translateData.put("usrtext", inputText);
        HttpPostTask task = new HttpPostTask("https://service.example/v3/Ufiles2/chattext",
                reqVal, translateData, fragment.mainActivity);
        task.attachment = new HttpPostTask.Attachment("", "", "", fragment.tempDir);
        task.executeOnExecutor(executor);
    }

    /**
     * Posts text for translation with explicit source and target codes; notTts adds notts=1 to the
     * form. The reply is handled in onReply under req_translate_text, which may download an audio
     * file for it.
     */
    public static void requestTextTranslation(AIFragment fragment, String src_lang, String tar_lang, String inputText, boolean notTts) {
        HashMap<String, String> translateData = new HashMap<>();
        translateData.put("source", src_lang);
        translateData.put("target", tar_lang);
        translateData.put("usrtext", inputText);
        if (notTts) translateData.put("notts", "1");
        HttpPostTask task = new HttpPostTask("https://service.example/v3/Ufiles2/translatetext",
                req_translate_text, translateData, fragment.mainActivity);
        task.attachment = new HttpPostTask.Attachment("", "", "", fragment.tempDir);
        task.executeOnExecutor(executor);
    }

    /**
     * Output URI shared by the camera, gallery and crop steps. It is set before the camera intent
     * or after a gallery pick, passed as EXTRA_OUTPUT to the crop, and read when the crop result
     * arrives.
     */
    public Uri photoUri;

    //Resolves a file name inside the temp directory, or null if it would lie outside it
    private String resolveTempPath(String name) {
        // Both paths are canonicalized, which resolves .. segments and symbolic links, and the
        // target must start with the base path plus a separator, so it lies strictly below
        // tempDir. For example, "a.mp3" gives tempDir/a.mp3, while "../a.mp3" or a name that
        // resolves to the folder itself gives null. An IOException while canonicalizing also gives
        // null.
        try {
            File base = new File(tempDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            if (target.getPath().startsWith(base.getPath() + File.separator)) return target.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the activities that handle the crop action to crop sourceUri into photoUri as JPEG,
     * without returning data in the intent; the result comes back to onActivityResult as code 6.
     * photoUri must already be set.
     */
    public final void cropImage(Uri sourceUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");//进行修剪
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("noFaceDetection", true);//不默认启动人脸识别
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        intent.putExtra("circleCrop", true);
        intent.putExtra("scale", true);
        //Grant every crop activity access to the output uri
        List<ResolveInfo> resInfoList = mainActivity.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            mainActivity.grantUriPermission(packageName, photoUri,
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The crop starts only when at least one activity resolves, so startActivityForResult is
        // never handed an unhandled intent; otherwise the image flow ends here without a message.
        if (resInfoList.size() > 0) startActivityForResult(intent, 6);
    }

    //Scales the text so that it fills the given width
    public final void fitTextSize(Paint paint, float maxWidth, String textToDraw) {
        // The text is measured at 48 px and then resized in proportion. The new size is maxWidth ×
        // 28.8 / measured width for English input, and maxWidth × 43.2 / measured width otherwise.
        // Since 28.8 and 43.2 are 0.6 and 0.9 of 48, the text spans about 60% or 90% of maxWidth.
        // Example: a 100 px box whose text measures 200 px at size 48 gets size 100 × 43.2 / 200 =
        // 21.6.
        if (inputLanguage == 2) {
            paint.setTextSize(48f);
            Rect bounds = new Rect();
            paint.getTextBounds(textToDraw, 0, textToDraw.length(), bounds);
            float newSize = (float) (maxWidth * 28.799999999999997 / bounds.width());
            paint.setTextSize(newSize);
        } else {
            paint.setTextSize(48f);
            Rect bounds = new Rect();
            paint.getTextBounds(textToDraw, 0, textToDraw.length(), bounds);
            float newSize = (float) (maxWidth * 43.2 / bounds.width());
            paint.setTextSize(newSize);
        }
    }

    /**
     * One chat row. ChatAdapter picks the row layout from sender and type, and only type 3 rows
     * with autoPlay set play on their own.
     */
    public static class ChatMessage {
        public int sender = 0; //0->User 1->System
        public int type = 0; //0->Text 1->Voice 2->Image 3->Audio Reply
        public int duration = 0; //Voice milliseconds
        public String text = "";
        public String audioPath = "";
        public Bitmap image = null;
        /**
         * ChatAdapter clears this on the first bind of a type 3 row, so scrolling back does not
         * replay the clip.
         */
        public boolean autoPlay = true; //Play sound

        public ChatMessage() {}
    }
    //endregion

    //region Nested
    public class ToggleInputClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag must hold the Integer set in onViewCreated, or the cast fails. Tag 0
            // switches to voice mode and tag 1 switches back to the text field.
            if ((int) v.getTag() == 0) {
                v.setTag(1);
                v.setBackgroundResource(R.drawable.ic_send_keyboard);
                inputField.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
            } else {
                v.setTag(0);
                v.setBackgroundResource(R.drawable.ic_send_sound);
                voiceButton.setVisibility(View.GONE);
                inputField.setVisibility(View.VISIBLE);
            }
        }
    }

    public class SendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Line breaks of any style become spaces, so the text is sent as one line; text that
            // is only whitespace after that is ignored.
            String usrtext = inputField.getText().toString();
            if (usrtext.length() > 0) {
                usrtext = usrtext.replaceAll("(\r\n|\r|\n|\n\r)", " ");
                if (usrtext.trim().length() <= 0) return;
                mainActivity.playClickSound();
                boolean is_e2c = false; //英->中
                // Direction is chosen here. inputLanguage 2 forces English to Chinese and 1 forces
                // Chinese to English. Otherwise, a single character in the range U+4E00 to U+9FA5
                // anywhere in the text sends the whole text to English, and text without one goes
                // to Chinese.
                if (inputLanguage == 2) {
                    is_e2c = true;
                } else if (inputLanguage == 1) {
                    is_e2c = false;
                } else {
                    Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                    Matcher m = p.matcher(usrtext);
                    if (m.find()) { //zh2en
                        is_e2c = false;
                    } else { //en2zh
                        is_e2c = true;
                    }
                }
                if (is_e2c) { //en2zh
                    // There are three routes: the remote translator when hmsAvailable is set,
                    // otherwise CloudTranslator when useCloudTranslator is set, otherwise the
                    // server's text endpoint, answered in onReply. For English input, the source
                    // text is passed as fallbackText, so TranslationCallback synthesizes speech
                    // from the English input rather than from the Chinese result.
                    if (!mainActivity.hmsAvailable) {
                        if (mainActivity.useCloudTranslator) {
                            new CloudTranslator(mainActivity.translatorAppId, mainActivity.translatorAppKey, 1, usrtext, new TranslationCallback(usrtext, usrtext, false));
                        } else {
                            requestTextTranslation(AIFragment.this, "en", "zh", usrtext, false);
                        }
                    } else {
                        enToZhTranslator.asyncTranslate(usrtext)
                                .addOnSuccessListener(new EnglishTranslateSuccessListener(this, usrtext))
                                .addOnFailureListener(new EnglishTranslateFailureListener(this, usrtext));
                    }
                } else { //zh2en
                    // Chinese input passes an empty fallbackText, so TranslationCallback
                    // synthesizes speech from the English translation itself.
                    if (!mainActivity.hmsAvailable) {
                        if (mainActivity.useCloudTranslator) {
                            new CloudTranslator(mainActivity.translatorAppId, mainActivity.translatorAppKey, 0, usrtext, new TranslationCallback(usrtext, "", false));
                        } else {
                            requestTextTranslation(AIFragment.this, "zh", "en", usrtext, false);
                        }
                    } else {
                        zhToEnTranslator.asyncTranslate(usrtext)
                                .addOnSuccessListener(new ChineseTranslateSuccessListener(this))
                                .addOnFailureListener(new ChineseTranslateFailureListener(this, usrtext));
                    }
                }
                // The user's bubble takes the raw field text with its line breaks, not the
                // flattened string sent for translation; the field is cleared afterwards.
                ChatMessage msg = new ChatMessage();
                msg.sender = 0;
                msg.type = 0;
                msg.text = inputField.getText().toString();
                mainActivity.aiMessages.add(msg);
                inputField.setText("");
                chatAdapter.notifyDataSetChanged();
                MainApp.settings.update(mainActivity);
            }
        }
    }

    public class RecordTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN only requests the microphone permission; recording begins in
            // RecordPermissionCallback once the permission is granted.
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) { //Start
                mainActivity.requestPermissionsWithRationale(
                        req_sound, new RecordPermissionCallback(),
                        Manifest.permission.RECORD_AUDIO);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) { //End
                // On release, the local recorder is stopped only on the non-remote path; on the
                // remote path the lift is ignored here, because that path records through
                // AsrThread.
                if (mainActivity.hmsAvailable) return false;
                if (audioRecorder == null) return false;
                // If stop throws IllegalStateException, the error is logged and the reference is
                // still cleared, which marks that no recording is running.
                try {
                    //Stop
                    audioRecorder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                audioRecorder = null;
                MainApp.settings.update(mainActivity);
            }
            // Returning false leaves the event to the button's own handling.
            return false;
        }

        public class RecordPermissionCallback implements BaseActivity.PermissionListener {
            @Override
            public void onPermissionResult(int sqCode, @NonNull int[] perResultArray) {
                // Any other code is ignored; an empty or denied result shows a toast and nothing
                // is recorded.
                if (sqCode == req_sound) {
                    if (perResultArray.length <= 0 || perResultArray[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(mainActivity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final int direction;
                    String language;
                    // Language and direction are paired. Chinese input records zh-CN and
                    // translates to English (direction 0). Auto and English input both record
                    // en-US and translate to Chinese (direction 1).
                    if (inputLanguage == 1) {
                        language = "zh-CN";
                        direction = 0; //zh2en
                    } else { //inputLanguage==0||inputLanguage==2
                        language = "en-US";
                        direction = 1; //en2zh
                    }

                    // The remote path gives the helper a random file name and runs recognition on
                    // an AsrThread. The other path records into tempDir under a random name with
                    // AudioRecorder, and hands that name and the direction to RecordListener for
                    // the follow-up translation.
                    if (mainActivity.hmsAvailable) {
                        AsrHelper helper = asrRecognizer;
                        helper.fileName = FileUtils.randomName(8);
                        new AsrThread(helper, tempDir, 0, direction, language).start();
                    } else {
                        //Start
                        recordStartTime = System.currentTimeMillis();
                        // The recorder is the shared singleton from AudioRecorder.Holder; an
                        // instance that was never cleared is reused.
                        if (audioRecorder == null) audioRecorder = AudioRecorder.Holder.INSTANCE;
                        //Record And Translate
                        String m_inputFile = FileUtils.randomName(8);
                        String m_usrFilePath = tempDir + m_inputFile;
                        audioRecorder.prepare(
                                m_usrFilePath,
                                new RecordListener(this, m_inputFile, direction));
                        audioRecorder.start(null);
                    }
                }
            }
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes aiMessages directly, because the adapter shows the list in the
            // same order.
            ChatMessage msg = mainActivity.aiMessages.get(position);
            // Voice and audio-reply rows play their file. The animated speaker icon sits in
            // compound slot 2 (right) on user rows and in slot 0 (left) on system rows, where
            // getView placed it. A user row of type 3 has no icon, so the cast yields null and the
            // null checks skip the animation.
            if (msg.type == 1 || msg.type == 3) {
                AIFragment.ChatAdapter.ViewHolder holder = (AIFragment.ChatAdapter.ViewHolder) view.getTag();
                int type = msg.sender;
                AnimationDrawable animationDrawable = null;
                if (type == 0) {
                    animationDrawable = (AnimationDrawable) holder.textView.getCompoundDrawables()[2];
                } else {
                    animationDrawable = (AnimationDrawable) holder.textView.getCompoundDrawables()[0];
                }

                if (animationDrawable != null) {
                    animationDrawable.start();
                }

                // The shared player is stopped and reset before each new source, since
                // setDataSource is only allowed in the idle state. If loading fails, the animation
                // goes back to its first frame and stops.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                    mediaPlayer.reset();
                    try {
                        final AnimationDrawable finalAnimationDrawable = animationDrawable;
                        mediaPlayer.setOnCompletionListener(new ItemPlayCompletionListener(finalAnimationDrawable));
                        mediaPlayer.setDataSource(msg.audioPath);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }
                        e.printStackTrace();
                    }
                }
            }
            // Images open in a browser that holds every image message in order, and page is the
            // clicked image's index among image messages only. Example: for messages text, image,
            // voice, image, position 3 gives page 1 and the label "2/2".
            if (msg.type == 2) {
                int page = 0;
                int i = 0;
                List<Bitmap> images = new ArrayList<>();
                for (int j = 0; j < mainActivity.aiMessages.size(); j++) {
                    ChatMessage msg2 = mainActivity.aiMessages.get(j);
                    if (msg2.type == 2) {
                        if (j == position) page = i;
                        images.add(msg2.image);
                        i++;
                    }
                }
                // The browser's list is created or cleared before filling. Then one ZoomImageView
                // page is inflated per bitmap, and the pager is moved to the clicked image.
                ScaleImageBrowser scaleImgBrowse = new ScaleImageBrowser(mainActivity);
                List<Bitmap> current = scaleImgBrowse.images;
                if (current == null) {
                    scaleImgBrowse.images = new LinkedList<>();
                } else {
                    current.clear();
                }
                scaleImgBrowse.images.addAll(images);
                scaleImgBrowse.currentIndex = page;
                String indexText = page + 1 + "/" + images.size();
                scaleImgBrowse.indexView.setText(indexText);
                scaleImgBrowse.dialog.show();
                ArrayList<View> pages = new ArrayList<>();
                scaleImgBrowse.pageViews = pages;
                ScaleImageBrowser.ImagePagerAdapter adapter =
                        new ScaleImageBrowser.ImagePagerAdapter(pages, scaleImgBrowse.dialog);
                for (Bitmap bitmap : scaleImgBrowse.images) {
                    FrameLayout layout = (FrameLayout) View.inflate(scaleImgBrowse.context, R.layout.item_scale_img, null);
                    ((ZoomImageView) layout.findViewById(R.id.scale_image_view)).setImageBitmap(bitmap);
                    scaleImgBrowse.pageViews.add(layout);
                    scaleImgBrowse.viewPager.setAdapter(adapter);
                }
                scaleImgBrowse.viewPager.setCurrentItem(scaleImgBrowse.currentIndex);
            }
        }
    }

    public class CopyOnLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only text (type 0) and audio-reply (type 3) rows are copied, using the text as
            // displayed. Returning true consumes the long press so no item click follows; other
            // rows return false.
            ChatMessage msg = mainActivity.aiMessages.get(position);
            if (msg.type == 0 || msg.type == 3) {
                AIFragment.ChatAdapter.ViewHolder holder
                        = (AIFragment.ChatAdapter.ViewHolder) view.getTag();
                ClipboardManager cmb =
                        (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null)
                    cmb.setPrimaryClip(ClipData.newHtmlText(null, holder.textView.getText().toString(), null));
                Toast.makeText(mainActivity, "文本已复制。", Toast.LENGTH_SHORT).show();
                return true;
            }
            return false;
        }
    }

    public class ImagePickClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The dialog reports the chosen source through PickerPermissionCallback, with
            // picker_image_translate as its request code.
            mainActivity.playClickSound();
            new PickerDialog(mainActivity, "图片翻译", "请获取图片",
                    picker_image_translate, new PickerPermissionCallback()
            ).show();
        }

        public class PickerPermissionCallback implements PickerDialog.Listener {
            @Override
            public void onPicked(int option, int requestCode, String tag) {
                // Option 1 asks for the camera permission under req_camera, and option 0 asks for
                // storage under picker_image_translate. Both answers reach
                // CameraGalleryPermissionListener, which switches on that code.
                if (requestCode == picker_image_translate) {
                    if (option == 1) { //Camera
                        mainActivity.requestPermissionsWithRationale(
                                req_camera, new CameraGalleryPermissionListener(),
                                Manifest.permission.CAMERA);
                    } else if (option == 0) { //Gallery
                        mainActivity.requestPermissionsWithRationale(
                                picker_image_translate, new CameraGalleryPermissionListener(),
                                Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }
            }

            public class CameraGalleryPermissionListener implements BaseActivity.PermissionListener {
                @Override
                public void onPermissionResult(int sqCode, @NonNull int[] perResultArray) {
                    switch (sqCode) {
                        case req_camera:
                            // On grant, a new image file is created and exposed as photoUri (a
                            // content URI from API 24 on, a file URI before). The camera writes
                            // the photo there and its result returns as request 5. If no camera
                            // app resolves, nothing starts.
                            if (perResultArray.length > 0 && perResultArray[0] == PackageManager.PERMISSION_GRANTED) {
                                File outImage = null;
                                try {
                                    outImage = mainActivity.createImageFile(mainActivity);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (outImage == null || !outImage.exists()) return;
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (Build.VERSION.SDK_INT >= 24) {
                                    photoUri = FileProvider.getUriForFile(mainActivity, "com.cysaren.cz.fileProvider", outImage);
                                    cameraIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else photoUri = Uri.fromFile(outImage);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                if (cameraIntent.resolveActivity(mainActivity.getPackageManager()) != null)
                                    startActivityForResult(cameraIntent, 5);
                            } else {
                                Toast.makeText(mainActivity, "您拒绝了权限申请，可能无法打开相机拍照！", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case picker_image_translate:
                            if (perResultArray.length > 0 && perResultArray[0] == PackageManager.PERMISSION_GRANTED) {
                                // On grant, the system picker opens; its result returns as request
                                // 4, with the picked URI in the intent data.
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivityForResult(intent, 4);
                            } else {
                                Toast.makeText(mainActivity, "您拒绝了权限申请，可能无法打开相册！", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Parses server answers by sqCode. Each case reads uAr index 0 as a status, where 0 means
     * success. The text and audio cases then read index 1 as the result text, index 2 as a file
     * name inside tempDir and index 3 as the audio URL. The cases set showReply for one shared
     * message added after the switch, and understood for the logo animation at the end.
     */
    @Override
    public void onReply(int sqCode, String svm, JSONArray uAr, String sFilePath, byte[] atFile) {
        String audioPath = sFilePath;
        String reply = "抱歉，我也没看懂，您可以再试试";
        int replyType = 0;
        boolean showReply = false;
        boolean understood = false;
        // Chat replies start from one default text and every other code from another; each case
        // may replace it.
        if (sqCode != req_chat_reply) reply = "没理解你说的意思。";
        switch (sqCode) {
            case req_chat_reply: { //Chat reply
                if (uAr.optInt(0, -1) == 0) {
                    String chatReply = uAr.optString(1, "");
                    if (chatReply.trim().length() > 0) {
                        reply = chatReply.replace(".", "。");
                        String subAudioPrefix = uAr.optString(2, "");
                        String resFileUrl = uAr.optString(3, "");
                        String localPath = resolveTempPath(subAudioPrefix);
                        // If both a URL and a name that stays inside tempDir are present, the
                        // message is deferred: ReplyCallback adds it when the download finishes,
                        // so showReply stays false here to avoid a second copy. Otherwise the file
                        // in sFilePath is used. A non-empty file makes the reply type 3
                        // (playable), and a missing or empty one drops the audio path.
                        if (resFileUrl.trim().length() > 0 && localPath != null) {
                            //The reply is shown once its audio has been downloaded
                            new DownloadTask(new ReplyCallback(reply, localPath))
                                    .executeOnExecutor(BaseFragment.executor, resFileUrl, localPath);
                        } else {
                            File file = new File(sFilePath);
                            if (file.exists() && file.length() > 0L) replyType = 3;
                            else audioPath = "";
                            showReply = true;
                        }
                        // understood is set whether or not audio follows.
                        understood = true;
                    } else {
                        reply = "抱歉，我看不清楚，您可以再试试。";
                        audioPath = "";
                        showReply = true;
                    }
                } else {
                    audioPath = "";
                    showReply = true;
                }
            }
            break;

            // Same steps as the chat reply, with a different notice for a failed status.
            case req_translate_text: { //Text Translate
                if (uAr.optInt(0, -1) == 0) {
                    String outputText = uAr.optString(1, "");
                    if (outputText.trim().length() > 0) {
                        reply = outputText;
                        String resObject = uAr.optString(2, "");
                        String resFileUrl = uAr.optString(3, "");
                        String localPath = resolveTempPath(resObject);
                        if (resFileUrl.trim().length() > 0 && localPath != null) {
                            new DownloadTask(new ReplyCallback(outputText, localPath))
                                    .executeOnExecutor(BaseFragment.executor, resFileUrl, localPath);
                        } else {
                            File file = new File(sFilePath);
                            if (file.exists() && file.length() > 0L) replyType = 3;
                            else audioPath = "";
                            showReply = true;
                        }
                        understood = true;
                    } else {
                        audioPath = "";
                        showReply = true;
                    }
                } else {
                    audioPath = "";
                    reply = "不知道你在说什么。";
                    showReply = true;
                }
            }
            break;

            // Voice translation follows the same steps, with separate notices for an empty result
            // and for a failed status.
            case req_translate_audio: { //Voice Translate
                if (uAr.optInt(0, -1) == 0) {
                    String reply_audio_tran = uAr.optString(1, "");
                    if (reply_audio_tran.trim().length() > 0) {
                        reply = reply_audio_tran;
                        String resObject = uAr.optString(2, "");
                        String resFileUrl = uAr.optString(3, "");
                        String localPath = resolveTempPath(resObject);
                        if (resFileUrl.trim().length() > 0 && localPath != null) {
                            new DownloadTask(new ReplyCallback(reply_audio_tran, localPath))
                                    .executeOnExecutor(BaseFragment.executor, resFileUrl, localPath);
                        } else {
                            File file = new File(sFilePath);
                            if (file.exists() && file.length() > 0L) replyType = 3;
                            else audioPath = "";
                            showReply = true;
                        }
                        understood = true;
                    } else {
                        reply = "抱歉，我没听清楚，您可以再试试";
                        audioPath = "";
                        showReply = true;
                    }
                } else {
                    reply = "抱歉，我没听出来，您可以再试试";
                    audioPath = "";
                    showReply = true;
                }
            }
            break;

            // Status 0 carries an array of text blocks at index 1 and the name of an image file in
            // tempDir at index 2. The decoded image is copied to a mutable ARGB_8888 bitmap,
            // because a Canvas can only draw on a mutable bitmap.
            case req_translate_image: { //Image Translate
                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(getResources().getColor(R.color.colorRed));
                Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                framePaint.setStyle(Paint.Style.STROKE);
                framePaint.setColor(Color.GREEN);
                int status = uAr.optInt(0, -1);
                ChatMessage replyMsg = new ChatMessage();
                if (status == 0) {
                    JSONArray blocks = uAr.optJSONArray(1);
                    String imageName = uAr.optString(2, "");
                    Bitmap bitmap = Bitmap.createBitmap(BitmapFactory.decodeFile(resolveTempPath(imageName)))
                            .copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bitmap);
                    //Frame thickness grows with the image size
                    int min = Math.min(canvas.getWidth(), canvas.getHeight());
                    float strokeWidth;
                    if (min < 200) {
                        strokeWidth = 1.0F;
                    } else if (min < 500) {
                        strokeWidth = 2.0F;
                    } else if (min < 800) {
                        strokeWidth = 3.0F;
                    } else if (min < 1200) {
                        strokeWidth = 4.0F;
                    } else if (min < 1600) {
                        strokeWidth = 5.0F;
                    } else {
                        strokeWidth = 6.0F;
                    }
                    framePaint.setStrokeWidth(strokeWidth);
                    StringBuilder builder = new StringBuilder();
                    // Each block gives its translation in TargetText and its box in X, Y, W and H.
                    // All texts are joined with spaces for the text reply, and each box gets a
                    // green rounded frame. Example: X 10, Y 20, W 100, H 30 draws the frame (10,
                    // 20, 110, 50).
                    for (int idx = 0; idx < blocks.length(); idx++) {
                        JSONObject block = blocks.optJSONObject(idx);
                        String targetText = block.optString("TargetText", "");
                        builder.append(targetText);
                        builder.append(" ");
                        int left = block.optInt("X", 0);
                        int top = block.optInt("Y", 0);
                        int width = block.optInt("W", 0);
                        int height = block.optInt("H", 0);
                        int right = left + width;
                        int bottom = top + height;
                        RectF frame = new RectF(left, top, right, bottom);
                        float radius = 2.0F * strokeWidth;
                        canvas.drawRoundRect(frame, radius, radius, framePaint);
                        // A box taller than 1.5 times its width is treated as vertical. Its text
                        // is fitted to the height and drawn on a canvas rotated 90 degrees, and
                        // the canvas is rotated back afterwards so later blocks draw upright.
                        // Example: W 20, H 100 is vertical because 100 > 30.
                        if (height > width * 1.5) { //Vertical text
                            fitTextSize(textPaint, height, targetText);
                            canvas.rotate(90.0F);
                            int rotatedBottom = -left;
                            int rotatedTop = rotatedBottom - width;
                            Rect bounds = new Rect(top, rotatedTop, bottom, rotatedBottom);
                            textPaint.getTextBounds(targetText, 0, targetText.length(), bounds);
                            canvas.drawText(targetText, top, rotatedTop, textPaint);
                            canvas.rotate(-90.0F);
                        } else {
                            fitTextSize(textPaint, width, targetText);
                            Rect bounds = new Rect(left, top, right, bottom);
                            textPaint.getTextBounds(targetText, 0, targetText.length(), bounds);
                            canvas.drawText(targetText, left, top, textPaint);
                        }
                    }
                    // Only a non-blank joined text counts as understood. In that case the
                    // annotated image is added as a system image message ahead of the text reply.
                    if (builder.toString().trim().length() > 0) {
                        replyMsg.text = builder.toString();
                        understood = true;
                    } else {
                        replyMsg.text = "抱歉，我可能有点看不清楚，您可以再试试。";
                        understood = false;
                    }
                    if (understood) {
                        ChatMessage imageMsg = new ChatMessage();
                        imageMsg.sender = 1;
                        imageMsg.type = 2;
                        imageMsg.text = "";
                        imageMsg.image = bitmap;
                        mainActivity.aiMessages.add(imageMsg);
                    }
                } else {
                    // Status 1 carries recognized but untranslated text at index 1, which is
                    // quoted in the notice; any other status gets a generic notice.
                    if (status == 1) {
                        String recognized = uAr.optString(1, "");
                        replyMsg.text = recognized.trim().length() > 0
                                ? "这好像是" + recognized.replace(".", "。") + "我不知道怎么翻译，您可以再试试。"
                                : "抱歉，我可能有点看不清楚，您可以再试试。";
                    } else {
                        replyMsg.text = "抱歉，我也没看懂，您可以再试试";
                    }
                    understood = false;
                }
                // This text reply is added here directly, not through showReply.
                replyMsg.sender = 1;
                replyMsg.type = 0;
                mainActivity.aiMessages.add(replyMsg);
                chatAdapter.notifyDataSetChanged();
            }
            break;

            case req_voice_special_zh: { //Special Voice Zh
                // Handled only when the remote translator exists; otherwise the answer is dropped
                // without a message.
                if (!mainActivity.hmsAvailable) break;
                String notice = null;
                if (uAr.optInt(0, -1) == 0) {
                    String recognized = uAr.optString(1, "");
                    if (recognized.trim().length() > 0) {
                        // Occurrences of one fixed term become XIAOYOU before the text goes to the
                        // Chinese-to-English translator, whose listeners post the result.
                        String inputText = recognized.replace("小鱿", "XIAOYOU");
                        zhToEnTranslator.asyncTranslate(inputText)
                                .addOnSuccessListener(new SpeechTranslateSuccessListener(
                                        AIFragment.this, inputText))
                                .addOnFailureListener(new SpeechTranslateFailureListener(
                                        AIFragment.this, inputText));
                        understood = true;
                    } else {
                        notice = "没理解你说的意思。";
                    }
                } else {
                    notice = "不知道你在说什么。";
                }
                // A notice is posted only when no translation was started; a started translation
                // is posted by its own listeners.
                if (notice != null) {
                    ChatMessage msg = new ChatMessage();
                    msg.sender = 1;
                    msg.type = 0;
                    msg.text = notice;
                    mainActivity.aiMessages.add(msg);
                    chatAdapter.notifyDataSetChanged();
                }
            }
            break;

            case req_chat_text_zh: { //Chat2zh
                // Handled only when useCloudTranslator is set. A recognized sentence goes to
                // CloudTranslator as Chinese to English with an empty fallback, so
                // TranslationCallback speaks the translation.
                if (!mainActivity.useCloudTranslator) break;
                String notice = null;
                if (uAr.optInt(0, -1) == 0) {
                    String recognized = uAr.optString(1, "");
                    if (recognized.trim().length() > 0) {
                        String inputText = recognized.replace("小鱿", "XIAOYOU");
                        new CloudTranslator(mainActivity.translatorAppId, mainActivity.translatorAppKey, 0, inputText,
                                new TranslationCallback(inputText, "", false));
                        understood = true;
                    } else {
                        notice = "没理解你说的意思。";
                    }
                } else {
                    notice = "不知道你在说什么。";
                }
                if (notice != null) {
                    ChatMessage msg = new ChatMessage();
                    msg.sender = 1;
                    msg.type = 0;
                    msg.text = notice;
                    mainActivity.aiMessages.add(msg);
                    chatAdapter.notifyDataSetChanged();
                }
            }
            break;
        }

        // Cases that neither deferred to ReplyCallback nor posted their own message end up here.
        // replyType 3, with audioPath taken from sFilePath, makes the row playable and plays it
        // once automatically.
        if (showReply) {
            ChatMessage msg = new ChatMessage();
            msg.sender = 1;
            msg.type = replyType;
            msg.text = reply;
            msg.audioPath = audioPath;
            mainActivity.aiMessages.add(msg);
            chatAdapter.notifyDataSetChanged();
        }

        // Every call ends by swapping the logo for a random success or failure animation,
        // including deferred replies, whose understood flag is already true.
        Random random = new Random();
        if (understood) {
            logoView.setMovieResource(LogoAnimations.SUCCESS_GIFS[random.nextInt(LogoAnimations.SUCCESS_GIFS.length)]);
        } else {
            logoView.setMovieResource(LogoAnimations.FAILURE_GIFS[random.nextInt(LogoAnimations.FAILURE_GIFS.length)]);
        }
    }
    //endregion

    public class TranslationCallback implements TextTranslator.Callback {
        private final String sourceText;

        /**
         * When not empty, this text is synthesized to speech instead of the translation.
         */
        private final String fallbackText;

        public TranslationCallback(String sourceText, String fallbackText, boolean notTts) {
            this.sourceText = sourceText;
            this.fallbackText = fallbackText;
        }

        @Override
        public void onFinished(TextTranslator translator, TextTranslator.Result result) {
            // The body is read as a JSON array whose first object holds a translations array, and
            // the first entry's text is the result. Example: [{"translations":[{"text":"Hi"}]}]
            // yields Hi. A missing or empty body, or a JSONException, counts as failure; a missing
            // translations array gives an empty result, which is treated below as not understood.
            boolean failed;
            String reply = "不知道你在说什么。";

            if (result != null && !TextUtils.isEmpty(result.body)) {
                try {
                    JSONArray endContent = new JSONArray(result.body);
                    JSONObject jsonObject = endContent.optJSONObject(0);
                    JSONArray resultTransArr = jsonObject.optJSONArray("translations");
                    if (resultTransArr != null) {
                        reply = resultTransArr.optJSONObject(0).optString("text", "");
                    } else {
                        reply = "";
                    }
                    failed = false;
                } catch (JSONException e) {
                    failed = true;
                }
            } else {
                failed = true;
            }

            if (!failed) {
                // On success, speech is synthesized into a new random .mp3 in tempDir.
                // SynthesisListener gets the reply and the file path, so the message is posted
                // from there rather than here.
                if (reply.trim().length() > 0) { //翻译成功
                    String speechText;
                    if (!fallbackText.equals("")) {
                        speechText = fallbackText;
                    } else {
                        speechText = reply;
                    }
                    String outFile = tempDir + FileUtils.randomName(8) + ".mp3";

                    new SpeechSynthesisTask(new SynthesisListener(AIFragment.this, reply, outFile)).executeOnExecutor(BaseFragment.executor,
                            mainActivity.speechAppId, mainActivity.speechAppKey, outFile, speechText);
                } else {
                    reply = "没理解你说的意思。";
                    failed = true;
                }
            }

            // Only failures post a message here, as plain text with no audio.
            if (failed) {
                ChatMessage msg = new ChatMessage();
                msg.sender = 1;
                msg.type = 0;
                msg.text = reply;
                msg.audioPath = "";
                mainActivity.aiMessages.add(msg);
                chatAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onResponse(String sResUrl) {}

        @Override
        public void onStart(URL url) {}

        @Override
        public void onProgress(URL url, int doneLen, int totalLen) {}
    }

    /**
     * Adds a deferred reply once DownloadTask finishes. The row becomes a type 3 audio reply only
     * if a file now exists at audioPath; otherwise it is plain text.
     */
    public class ReplyCallback implements DownloadTask.Listener {
        private final String replyText;

        private final String audioPath;

        public ReplyCallback(String replyText, String audioPath) {
            this.replyText = replyText;
            this.audioPath = audioPath;
        }

        @Override
        public void onComplete(String filePath) {
            ChatMessage msg = new ChatMessage();
            msg.sender = 1;
            msg.text = replyText;
            if (new File(audioPath).exists()) {
                msg.type = 3;
                msg.audioPath = audioPath;
            } else {
                msg.type = 0;
            }
            mainActivity.aiMessages.add(msg);
            chatAdapter.notifyDataSetChanged();
        }

        @Override
        public void onProgress(Integer... values) {}
    }

    /**
     * Passed to TtsHelper in onViewCreated; it declares no members of its own.
     */
    public class TtsListener implements TtsHelper.Listener {
    }

    /**
     * Called by ImageDecoder after the image header is read. ALLOCATOR_SOFTWARE makes the decoder
     * place the bitmap in ordinary memory rather than possibly in hardware memory.
     */
    private class SoftwareAllocatorListener implements ImageDecoder.OnHeaderDecodedListener {
        SoftwareAllocatorListener(AIFragment aiFragment) {
        }

        @Override
        public void onHeaderDecoded(@NonNull ImageDecoder decoder, @NonNull ImageDecoder.ImageInfo info, @NonNull ImageDecoder.Source source) {
            decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        }
    }

    /**
     * Passed to AsrHelper in onViewCreated; it declares no members of its own.
     */
    public class AsrListener implements AsrHelper.Listener {
    }

    /**
     * Renders aiMessages with a recycled ViewHolder per row. Layout parameters, icons, colours and
     * backgrounds are set on every bind, because a reused row may have shown a message of the
     * other sender or type.
     */
    public class ChatAdapter extends BaseAdapter {
        public final ArrayList<AIFragment.ChatMessage> items;

        public ChatAdapter(ArrayList<AIFragment.ChatMessage> _items) {
            items = _items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids.
            return position;
        }

        @SuppressLint("RtlHardcoded")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatMessage item = items.get(position);
            AIFragment.ChatAdapter.ViewHolder holder;
            // New rows inflate item_ai and store their ViewHolder in the tag; ItemClickListener
            // and CopyOnLongClickListener read the same tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_ai, parent, false);
                holder = new AIFragment.ChatAdapter.ViewHolder();
                holder.translateLayout = convertView.findViewById(R.id.llTranslate);
                holder.systemIcon = convertView.findViewById(R.id.ivSystem);
                holder.systemSpace = convertView.findViewById(R.id.spSystem);
                holder.textView = convertView.findViewById(R.id.tvInput);
                holder.userSpace = convertView.findViewById(R.id.spUser);
                holder.userIcon = convertView.findViewById(R.id.ivUser);
                convertView.setTag(holder);
            } else {
                holder = (AIFragment.ChatAdapter.ViewHolder) convertView.getTag();
            }

            int type = item.sender;
            // User rows align right, with a 36 dp space on the system side and 12 dp on the user
            // side; system rows mirror this. Both spaces are resized on each bind, so a recycled
            // row never keeps the other sender's offsets.
            if (type == 0) { //User
                holder.systemIcon.setVisibility(View.INVISIBLE);
                holder.userIcon.setVisibility(View.VISIBLE);
                holder.translateLayout.setGravity(Gravity.RIGHT);
                LinearLayout.LayoutParams params1
                        = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.App_size_dp36), 0);
                holder.systemSpace.setLayoutParams(params1);
                LinearLayout.LayoutParams params2
                        = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.App_size_dp12), 0);
                holder.userSpace.setLayoutParams(params2);
                holder.textView.setBackgroundResource(R.drawable.shape_useritem);
                // A user voice row puts the 16 dp speaker animation in the right compound slot;
                // every other user type clears the slots, so a user type 3 row shows no icon.
                switch (item.type) {
                    case 1: { //Voice
                        Drawable drawable = getResources().getDrawable(R.drawable.animation_sound_left);
                        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                        holder.textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        holder.textView.setCompoundDrawables(null, null, drawable, null);
                    }
                    break;
                    default: //Text
                        holder.textView.setCompoundDrawables(null, null, null, null);
                        break;
                }
                holder.userIcon.setImageResource(R.drawable.head_neutral);
            } else { //System
                holder.systemIcon.setVisibility(View.VISIBLE);
                holder.userIcon.setVisibility(View.INVISIBLE);
                holder.translateLayout.setGravity(Gravity.LEFT);
                LinearLayout.LayoutParams params1
                        = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.App_size_dp36), 0);
                holder.userSpace.setLayoutParams(params1);
                LinearLayout.LayoutParams params2
                        = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.App_size_dp12), 0);
                holder.systemSpace.setLayoutParams(params2);
                holder.textView.setBackgroundResource(R.drawable.shape_systemitem);
                // System voice and audio-reply rows put the speaker animation in the left slot,
                // which is where playSound and ItemClickListener look for it.
                switch (item.type) {
                    case 1: {
                        Drawable drawable = getResources().getDrawable(R.drawable.animation_sound_right);
                        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                        holder.textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        holder.textView.setCompoundDrawables(drawable, null, null, null);
                    }
                    break;

                    case 3: {
                        Drawable drawable = getResources().getDrawable(R.drawable.animation_sound_right);
                        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                        holder.textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        holder.textView.setCompoundDrawables(drawable, null, null, null);

                        //Play a new audio reply once
                        if (item.autoPlay) {
                            // The flag is cleared before playing, so a missing file or a later
                            // rebind never tries again.
                            item.autoPlay = false;
                            if (new File(item.audioPath).exists()) playSound(holder.textView, item.audioPath);
                        }
                    }
                    break;

                    default: //Text
                        holder.textView.setCompoundDrawables(null, null, null, null);
                        break;
                }
                holder.systemIcon.setImageResource(R.drawable.ic_app_boy);
            }
            // The text colour is set on every bind so recycled rows all look the same.
            holder.textView.setTextColor(getResources().getColor(R.color.colorBlackLight));

            switch (item.type) {
                case 0:
                case 3: //Text
                    holder.textView.setText(item.text);
                    break;

                case 1: { //Voice
                    // Adds one second, then divides: 2500 ms shows 3", 2000 ms also shows 3", and
                    // 0 ms shows 1".
                    int duration = (item.duration + 1000) / 1000;
                    holder.textView.setText(String.format(Locale.CHINESE, "%d\"", duration));
                }
                break;

                // Images are scaled to 400 px tall with their aspect ratio kept (ratio = height /
                // 400) and set as the text view's background; the next bind sets the bubble shape
                // again. Example: 900×1200 gives ratio 3 and a 300×400 bitmap, while 300×200 is
                // enlarged to 600×400. A height under 80 gives a ratio below 0.2, which is
                // replaced by 1, so the bitmap keeps its size.
                case 2: { //Image
                    int width = item.image.getWidth();
                    int height = item.image.getHeight();
                    double ratio = height / 400d;
                    if (ratio < 0.2) ratio = 1;
                    Bitmap bitmap = Bitmap.createScaledBitmap(item.image,
                            (int) (width / ratio), (int) (height / ratio), false);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                    holder.textView.setBackground(bitmapDrawable);
                    holder.textView.setText("");
                }
                break;
            }
            return convertView;
        }

        public class ViewHolder {
            public LinearLayout translateLayout;
            public ImageView systemIcon;
            public Space systemSpace;
            public Space userSpace;
            public TextView textView;
            public ImageView userIcon;
        }

        /**
         * Plays fileName on the shared player and animates the left compound icon, which getView
         * set just before for type 3 rows; a clip already playing is stopped first. If loading
         * fails, the animation goes back to its first frame and stops.
         */
        private void playSound(TextView textView, String fileName) {
            AnimationDrawable animationDrawable = null;
            if (textView != null) {
                animationDrawable = (AnimationDrawable) textView.getCompoundDrawables()[0];
                animationDrawable.start();
            }

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.reset();
                try {
                    final AnimationDrawable finalAnimationDrawable = animationDrawable;
                    mediaPlayer.setOnCompletionListener(new AutoPlayCompletionListener(finalAnimationDrawable));
                    mediaPlayer.setDataSource(fileName);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    if (animationDrawable != null) {
                        animationDrawable.selectDrawable(0);
                        animationDrawable.stop();
                    }
                    e.printStackTrace();
                }
            }
        }
    }
}
