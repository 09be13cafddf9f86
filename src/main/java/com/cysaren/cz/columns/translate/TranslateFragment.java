/*
 * Runs a chat-style translation screen. Text, recorded audio and cropped photos are sent as signed
 * ErrorBookRequest uploads on a shared executor, and replies come back through onJsonResult, which
 * appends ChatMessage rows to the static list DeviceUtil.listD that chatAdapter displays.
 * onViewCreated sets tempDir, chatAdapter, logoView and the label views, and every later step
 * reads them. Photos pass through a chain of activity results: a picked image (request 15) or
 * whatever photoUri already points to (request 5) is cropped into photoUri, and the crop result
 * (request 6) is shrunk, saved under tempDir and uploaded. inputLanguage, read from shared
 * preferences, chooses the language pair for the labels, the uploads and the overlay text sizing.
 */
package com.cysaren.cz.columns.translate;

import adapter.ItemListAdapter;

import tasks.DownloadTask;

import app.permission.DeviceUtil;

import app.phonetic.PhoneticRequest;

import app.sheet.state.DispatchTask;



import android.app.Activity;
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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.diandu.ColumnTouchListener;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.app.utilitis.ErrorBookRequest;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.GifView;
import com.cysaren.app.utilitis.MiscUtils;

import app.translate.listeners.ChatMessage;
import app.translate.listeners.CopyItemLongClick;
import app.translate.listeners.HeaderDecodedListener;
import app.translate.listeners.ImageTranslateClick;
import app.translate.listeners.InputModeToggleListener;
import app.translate.listeners.SendTranslateClick;
import app.translate.listeners.TranslateSettingsClick;
import app.translate.listeners.TranslateStatusPoster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslateFragment extends BaseMainFragment {

    public ItemListAdapter chatAdapter;
    public EditText editInput;
    public Button speakButton;

    /**
     * Language mode used across the screen: 2 means English to Chinese in the labels and the image
     * upload, 1 means Chinese to English, and 0 (the stored default) shows "auto" labels.
     */
    public int inputLanguage;

    public GifView logoView;

    /**
     * Released and set to null in onDestroyView, so code running after the view is gone sees null
     * rather than a released recorder.
     */
    public AudioRecorder requestHolder;
    /**
     * Created in onViewCreated only after the temp directory exists; onDestroyView stops it if it
     * is playing, releases it and sets it to null.
     */
    public MediaPlayer mediaPlayer;

    public TextView titleText;
    public TextView inputText;
    public TextView outputText;

    /**
     * Always ends with "/", so file names are appended to it directly, as in tempDir + item.
     */
    public String tempDir;
    public long lastSaveTime;
    /**
     * Shared between cropImage and onActivityResult: it is the crop's output target and the place
     * the crop result is read back from, so it must be set before cropImage is called.
     */
    public Uri photoUri;
    public LayoutInflater inflater;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflater for later use and sets the inherited imagePath before inflating; the
        // views are looked up in onViewCreated rather than here.
        this.inflater=inflater;
        imagePath="Translate";
        return inflater.inflate(R.layout.fragment_translate, container, false);
    }

    @Override
    public final void onDestroyView() {
        // The base teardown runs first, then the recorder and player are freed; each is nulled so
        // that a second teardown skips it.
        super.onDestroyView();
        if (requestHolder!=null) {
            requestHolder.release();
            requestHolder=null;
        }
        if (mediaPlayer!=null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        activity.updateTitleBar(MainApp.adManager.fontName,"翻译");
        // tempDir holds every upload, cropped photo and downloaded reply audio for this screen.
        tempDir = MainApp.filesDirPath + "/usertemp/";
        File file = new File(tempDir);
        if (!file.exists()) {
            // If the directory cannot be created the method returns at this point, leaving
            // mediaPlayer null and no listeners or adapter attached.
            if (!file.mkdirs()) return;
        }
        mediaPlayer = new MediaPlayer();

        ListView dialogList =(ListView)rootView.findViewById(R.id.lvContent);
        View vInput =rootView.findViewById(R.id.vInput);
        editInput =(EditText)rootView.findViewById(R.id.edInput);
        speakButton=(Button)rootView.findViewById(R.id.btSay);

        View vSend=rootView.findViewById(R.id.vSend);
        Button btSend=(Button)rootView.findViewById(R.id.btSend);

        SharedPreferences sharedPreferences=activity.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles",0);
        // Reads the saved mode with 0 as the default, so a fresh install starts with the automatic
        // labels.
        inputLanguage=sharedPreferences.getInt("InputLanguage",0);

        logoView=rootView.findViewById(R.id.ivLogo);
        // nextInt(7) gives an index from 0 to 6 into the head animations; onJsonResult repeats
        // this choice after a successful reply.
        int index1=new Random().nextInt(7);
        logoView.setMovieResource(MiscUtils.ANIMATE_ICON_IDS_HEAD[index1]);

        //输入
        vInput.setTag(0);
        // The input area starts with tag 0, and its click listener switches between typing and
        // speaking.
        vInput.setOnClickListener(new InputModeToggleListener(this));

        // The hold-to-talk button starts hidden, so text entry is the first input mode.
        speakButton.setVisibility(View.GONE);
        speakButton.setOnTouchListener(new ColumnTouchListener(14,this));

        //发送
        btSend.setOnClickListener(new SendTranslateClick(this));

        // DeviceUtil.listD is static and created only once, so the chat history survives when this
        // view is destroyed and rebuilt.
        if (DeviceUtil.listD==null) {
            DeviceUtil.listD= new ArrayList<>();
        }
        // The adapter wraps the shared static list itself, so each add to DeviceUtil.listD
        // followed by notifyDataSetChanged shows up here.
        chatAdapter= new ItemListAdapter(this, DeviceUtil.listD,6);
        dialogList.setAdapter(chatAdapter);
        dialogList.setOnItemClickListener(new ColumnItemClickListener(9,this));
        dialogList.setOnItemLongClickListener(new CopyItemLongClick(this));

        // The send area opens the image path, which comes back through onActivityResult request
        // codes 15, 5 and 6.
        vSend.setOnClickListener(new ImageTranslateClick(this));

        titleText=rootView.findViewById(R.id.tvTitle);
        inputText=rootView.findViewById(R.id.tvInput);
        outputText=rootView.findViewById(R.id.tvOutput);

        // Must run after the three TextViews are assigned above, because updateLanguageLabels
        // writes to them directly.
        updateLanguageLabels();

        ImageView ivSetting=rootView.findViewById(R.id.ivSetting);
        ivSetting.setOnClickListener(new TranslateSettingsClick(this));
    }

    /**
     * Maps inputLanguage to the title and the two direction labels; any value other than 1 or 2
     * falls through to the automatic labels.
     */
    public final void updateLanguageLabels() {
        titleText.setText("翻译");
        if (inputLanguage==2) {
            inputText.setText("输入：英语");
            outputText.setText("输出：汉语");
        } else if (inputLanguage==1){
            inputText.setText("输入：汉语");
            outputText.setText("输出：英语");
        } else {
            inputText.setText("输入：自动");
            outputText.setText("输出：自动");
        }
    }

    /**
     * Uploads typed text for translation with function id 156, which is also the first case number
     * handled in onJsonResult. Both languages come from the caller as given.
     */
    public static void translateText(TranslateFragment fragment,String fromLang,String toLang,String body) {
        ErrorBookRequest requester=new ErrorBookRequest(fragment.activity);
        String funcid=String.valueOf(156);
        String tempdir=fragment.tempDir;
        HashMap<String,String> requestPairs= AppUtils.mapOfPairs("funcid",funcid,"source",fromLang);
        requestPairs.put("target",toLang);
        requestPairs.put("usrtext",body);
        // Every pair, including usrtext, is in the map before signRequest is called; the audio and
        // image uploads follow the same order.
        requester.signRequest(requestPairs);
        requester.mode=2;
        requester.url="https://service.example/v3/Ufiles2/translatetext";
        // Text uploads pass empty names and give only the temp directory as the path.
        requester.setUploadData("","","",tempdir);
        requester.executeOnExecutor(ErrorBookRequest.cachedExecutor);
    }

    /**
     * Uploads the recording tempDir + item + ".wav" with function id 158. The value 1 sends source
     * en and target zh; every other value sends zh to en. For example, item "0412_1030ab" uploads
     * tempDir/0412_1030ab.wav.
     */
    public static void translateAudio(TranslateFragment fragment,int inputLanguage, String item) {
        ErrorBookRequest requester=new ErrorBookRequest(fragment.activity);
        String funcid=String.valueOf(158);
        String uploadPath=fragment.tempDir+item+".wav";
        HashMap<String,String> requestPairs=AppUtils.mapOfPairs("funcid",funcid,"format","pcm");
        if (inputLanguage==1) {
            requestPairs.put("source","en");
            requestPairs.put("target","zh");
        } else {
            requestPairs.put("source","zh");
            requestPairs.put("target","en");
        }
        requester.signRequest(requestPairs);
        requester.mode=4;
        requester.url="https://service.example/v3/Ufiles2/translateaudio";
        requester.setUploadData("AudioTranslate",item,"",uploadPath);
        requester.executeOnExecutor(ErrorBookRequest.cachedExecutor);
    }

    public final void cropImage(Uri sourceImage) {
        // Asks any installed activity that handles the crop action to crop sourceImage and write a
        // JPEG to photoUri rather than return the bitmap in the Intent.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(sourceImage, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        cropIntent.putExtra("circleCrop", true);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("noFaceDetection", true);
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> result = packageManager.queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Each activity that can take the crop Intent gets read, write and persistable access to
        // photoUri, because the crop app itself writes the output file.
        for (ResolveInfo resolveInfo : result) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // With no matching activity the crop is silently skipped, and request 6 never arrives.
        if (!result.isEmpty()) {
            startActivityForResult(cropIntent, 6);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes form the photo chain: 15 and 5 both lead to cropImage, and 6
        // receives the cropped file.
        switch (requestCode) {
            // Crops photoUri in place; this path only works if photoUri was set before that
            // activity was launched.
            case 5: {
                if (resultCode == Activity.RESULT_OK) {
                    if (photoUri != null) {
                        cropImage(photoUri);
                    }
                }
                break;
            }
            case 6: {
                //裁剪结果
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bitmap = null;
                    if (photoUri != null) {
                        try {
                            // API 28 and newer decode through ImageDecoder with
                            // HeaderDecodedListener; older versions read the content stream with
                            // BitmapFactory. An IOException leaves bitmap null and nothing is
                            // shown or uploaded.
                            if (Build.VERSION.SDK_INT >= 28) {
                                ImageDecoder.Source source = ImageDecoder.createSource(activity.getContentResolver(), photoUri);
                                bitmap = ImageDecoder.decodeBitmap(source, new HeaderDecodedListener());
                            } else {
                                try (InputStream inputStream = activity.getContentResolver().openInputStream(photoUri)) {
                                    bitmap = BitmapFactory.decodeStream(inputStream);
                                }
                            }
                        } catch (IOException e) {
                            Log.e("TranslateFragment", "IOException",e);
                        }
                    }
                    if (bitmap != null) {
                        ChatMessage message = new ChatMessage();
                        message.type=0;
                        message.status=2;
                        message.text="";
                        message.image=bitmap;
                        // The user's image appears in the chat as type 0, status 2 before any
                        // upload starts.
                        DeviceUtil.listD.add(message);
                        chatAdapter.notifyDataSetChanged();

                        String timeStamp = new SimpleDateFormat("MMdd_HHmmss", Locale.getDefault()).format(new Date());
                        // The upload name is the time plus six random characters, for example
                        // "0412_103015" followed by "aZ3k9Q", with no file extension.
                        String item=new StringBuilder(timeStamp).append(MiscUtils.generateRandomString(6)).toString();
                        String uploadPath = tempDir + item;
                        try {
                            // The crop is re-encoded as a JPEG at quality 100 into tempDir; if the
                            // write fails the size check below finds no file and the upload still
                            // goes ahead with the path.
                            OutputStream outputStream = new FileOutputStream(uploadPath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.close();
                        } catch (IOException e) {
                            Log.e("TranslateFragment", "IOException",e);
                        }
                        File uploadFile = new File(uploadPath);
                        if (uploadFile.exists() && uploadFile.isFile()) {
                            long fileSize=uploadFile.length();
                            // Each pass decodes the saved file at half width and half height and
                            // rewrites it at quality 90, until it is at most 3,000,000 bytes. For
                            // example, a 4000x3000 photo becomes 2000x1500 after one pass, then
                            // 1000x750 after the next.
                            while (fileSize>3000000) {
                                // 文件太大执行压缩
                                BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
                                factoryOptions.inJustDecodeBounds = false;
                                factoryOptions.inSampleSize = 2; // 图片宽高都为原来的二分之一，即图片为原来的四分之一
                                Bitmap sampleSizeBitmap = BitmapFactory.decodeFile(uploadPath, factoryOptions);
                                File file = new File(uploadPath);
                                try {
                                    FileOutputStream outputStream = new FileOutputStream(file);
                                    if (sampleSizeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                                        outputStream.flush();
                                        outputStream.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The size is read again after each rewrite; if the file has
                                // vanished the loop stops instead of testing a stale size.
                                if (uploadFile.exists() && uploadFile.isFile()) {
                                    fileSize=uploadFile.length();
                                } else {
                                    break;
                                }
                            }
                        }

                        String fromLang;
                        String toLang;
                        ErrorBookRequest requester=new ErrorBookRequest(activity);
                        // The field is copied into a local, so one upload uses a single language
                        // mode throughout.
                        int inputLanguage=this.inputLanguage;
                        HashMap<String,String> requestPairs=new HashMap<>();
                        requester.url="https://service.example/v3/Ufiles2/translateimg";
                        requester.mode=3;
                        AppUtils.putIntAndPair(159,requestPairs,"funcid","format","jpg");
                        // Only mode 2 sends en to zh; mode 1 and the automatic mode 0 both send zh
                        // to en, because images have no automatic choice here.
                        if (inputLanguage==2) {
                            fromLang="en";
                            toLang="zh";
                            requestPairs.put("source",fromLang);
                            requestPairs.put("target",toLang);
                        } else if (inputLanguage==1){
                            fromLang="zh";
                            toLang="en";
                            requestPairs.put("source",fromLang);
                            requestPairs.put("target",toLang);
                        } else {
                            fromLang="zh";
                            toLang="en";
                            requestPairs.put("source",fromLang);
                            requestPairs.put("target",toLang);
                        }
                        // The pairs are signed after the language pair is set, then the JPEG is
                        // uploaded under the name ImgTranslate with function id 159.
                        requester.signRequest(requestPairs);
                        requester.setUploadData("ImgTranslate",item,"",uploadPath);
                        requester.executeOnExecutor(ErrorBookRequest.cachedExecutor);

                        // Called only after an image upload has started; failed decodes return
                        // earlier without it.
                        MainApp.application.showAdIfNeeded(activity, 5);
                    }
                }
                break;
            }
            // A gallery pick: a new empty file from createImageFile becomes photoUri, and the
            // picked image is the crop source. A null Intent, or a file that cannot be created,
            // stops the chain here.
            case 15: {
                //选取的图片
                if (data != null) {
                    Uri imageUri = data.getData();
                    File image = null;
                    try {
                        image = createImageFile(activity);
                    } catch (IOException e) {
                        Log.e("TranslateFragment","IOException",e);
                    }
                    if (image != null && image.exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // From API 24 a content URI from FileProvider is used, because the
                            // crop activity belongs to another app; older versions pass a plain
                            // file URI.
                            photoUri = FileProvider.getUriForFile(activity, "com.cysaren.cz.fileProvider", image);
                        } else {
                            photoUri = Uri.fromFile(image);
                        }
                        // The source is the picked URI, while the crop output goes to the new
                        // photoUri, so the user's original image is not overwritten.
                        cropImage(imageUri);
                    }
                }
                break;
            }
        }
    }
    /**
     * Creates an empty JPEG file named IMG_ plus the time, for example IMG_20240412_103015
     * followed by random digits from createTempFile, then .jpg.
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = AppUtils.concat2("IMG_",timeStamp);
        File storageDir = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else {
            storageDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        }
        // Returns null when external storage is unavailable or the folder cannot be made; mkdir
        // creates only the last folder level.
        if (storageDir == null || (!storageDir.exists() && !storageDir.mkdir())) {
            return null;
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Turns a server-given file name into a path under tempDir, or null if its canonical form is
     * not strictly inside tempDir. For example "a.mp3" gives tempDir + "a.mp3", while "../x" and
     * the empty name give null.
     */
    private String resolveTempPath(String name) {
        try {
            File base = new File(tempDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // Requiring the separator after the base rejects the directory itself and sibling
            // folders whose names only begin with the same text.
            if (target.getPath().startsWith(base.getPath() + File.separator)) {
                return tempDir + name;
            }
        } catch (IOException e) {
            Log.e("TranslateFragment", "IOException",e);
        }
        return null;
    }

    /**
     * Sizes the text so that its measured width fills a fixed share of the box: 60% of the box in
     * mode 2 and 90% in every other mode, since 28.8 and 43.2 are 48 times 0.6 and 0.9. Example: a
     * 300 px box and text 600 px wide at size 48 gives 300 x 43.2 / 600 = 21.6.
     */
    public final void adjustTextSize(Paint textPaint, float width, String value) {
        // 首先设置一个较大的字号，比如48
        textPaint.setTextSize(48);
        // 获取按照这个字号，需要的文本框宽度
        Rect rect = new Rect();
        textPaint.getTextBounds(value, 0, value.length(), rect);
        // 根据宽度计算得到新的字号
        double textSize;
        if (inputLanguage==2) {
            textSize = width * 28.799999999999997;
        } else {
            textSize = width * 43.2;
        }
        // 设置新的字号
        textPaint.setTextSize((float) (textSize / rect.width()));
    }

    @Override
    public final void onJsonResult(int mode, String result, JSONArray jsonArray,String resultPath) {
        ChatMessage message;
        boolean success;
        boolean addMessage;
        // Defaults used when a case leaves them unchanged: status 3 survives only when a local
        // audio file is attached, and answerStatus stays 0 unless case 160 copies status.
        String text="不知道你在说什么。";
        String answer="抱歉，我也没看懂，您可以再试试";
        int status=3;
        int answerStatus=0;
        String filePath="";
        switch (mode) {
            case 156: {
                success=false;
                int code = jsonArray.optInt(0,-1);
                if (code==0) {
                    text= jsonArray.optString(1, "");
                    if (!text.trim().isEmpty()) {
                        String audio = jsonArray.optString(2, "");
                        String audioUrl = jsonArray.optString(3, "");
                        // The reply carries a text, an audio name and an audio URL; the name must
                        // resolve inside tempDir before anything is downloaded.
                        String localPath = resolveTempPath(audio);
                        if (!audioUrl.trim().isEmpty() && localPath != null) {
                            // When a download starts, no row is added here; TranslateStatusPoster
                            // receives the text and local path, and status and filePath are not
                            // used further.
                            new DownloadTask(1, new TranslateStatusPoster(this, text, localPath)).executeOnExecutor(ErrorBookRequest.cachedExecutor, audioUrl, localPath);
                            status=0;
                            addMessage=false;
                        } else {
                            // Without a download, a non-empty file at resultPath is attached and
                            // status keeps 3; otherwise the row is shown as text only with status
                            // 0.
                            File audioFile=new File(resultPath);
                            if (audioFile.exists() && audioFile.length()>0) {
                                filePath=resultPath;
                            } else {
                                status=0;
                            }
                            addMessage=true;
                        }
                        success=true;
                    } else {
                        text="没理解你说的意思。";
                        addMessage=true;
                        status=0;
                    }
                } else {
                    // A non-zero code shows the default "didn't understand" text as a plain reply;
                    // success stays false, so the failure animation is shown.
                    addMessage=true;
                    status=0;
                }
                if (addMessage) {
                    message =new ChatMessage();
                    message.type=1;
                    message.status=status;
                    message.text=text;
                    message.filePath=filePath;
                    DeviceUtil.listD.add(message);
                    chatAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 157: {
                // Until the activity reports its data as loaded the reply is dropped: no row is
                // added and the failure animation plays.
                if (!activity.dataLoaded) {
                    success=false;
                    break;
                }
                int code = jsonArray.optInt(0,-1);
                if (code==0) {
                    String reply= jsonArray.optString(1, "");
                    if (!reply.trim().isEmpty()) {
                        // One fixed word is rewritten before the reply is passed on as speech.
                        String speech=reply.replace("小鱿", "XIAOYOU");
                        // The reply is handed to PhoneticRequest with a DispatchTask callback and
                        // no chat row is added here, yet success is set so the success animation
                        // plays.
                        new PhoneticRequest(activity.activationCode, activity.registerCode,0, speech, new DispatchTask(this, speech, ""));
                        text="";
                        success=true;
                        addMessage=false;
                    } else {
                        text="没理解你说的意思。";
                        success=false;
                        addMessage=true;
                    }
                } else {
                    success=false;
                    addMessage=true;
                }
                if (addMessage) {
                    message =new ChatMessage();
                    message.type=1;
                    message.status=0;
                    message.text=text;
                    DeviceUtil.listD.add(message);
                    chatAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 158: {
                int code = jsonArray.optInt(0,-1);
                if (code==0) {
                    text = jsonArray.optString(1, "");
                    if (!text.trim().isEmpty()) {
                        String audio = jsonArray.optString(2, "");
                        String audioUrl = jsonArray.optString(3, "");
                        // Same download-or-local-audio rules as case 156, but blank text and error
                        // codes get their own messages for a failed recording.
                        String localPath = resolveTempPath(audio);
                        if (!audioUrl.trim().isEmpty() && localPath != null) {
                            new DownloadTask(1, new TranslateStatusPoster(this, text, localPath)).executeOnExecutor(ErrorBookRequest.cachedExecutor, audioUrl, localPath);
                            status=0;
                            addMessage=false;
                        } else {
                            File audioFile=new File(resultPath);
                            if (audioFile.exists() && audioFile.length()>0) {
                                filePath=resultPath;
                            } else {
                                status=0;
                            }
                            addMessage=true;
                        }
                        success=true;
                    } else {
                        text="抱歉，我没听清楚，您可以再试试";
                        addMessage=true;
                        status=0;
                        success=false;
                    }
                } else {
                    text="抱歉，我没听出来，您可以再试试";
                    addMessage=true;
                    status=0;
                    success=false;
                }
                if (addMessage) {
                    message =new ChatMessage();
                    message.type=1;
                    message.status=status;
                    message.text=text;
                    message.filePath=filePath;
                    DeviceUtil.listD.add(message);
                    chatAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 159: {
                // Red text on the photo shows the translations; green strokes outline each text
                // region the server found.
                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(getResources().getColor(R.color.colorRed)); // 设置字体颜色为红色

                Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint3.setStyle(Paint.Style.STROKE);
                paint3.setColor(Color.GREEN);
                int code = jsonArray.optInt(0,-1);
                message =new ChatMessage();
                if (code==0) {
                    JSONArray resultArray=jsonArray.optJSONArray(1);
                    String resultFile=jsonArray.optString(2,"");
                    Bitmap resultBitmap=BitmapFactory.decodeFile(tempDir+resultFile);
                    resultBitmap=Bitmap.createBitmap(resultBitmap);
                    // The decoded file is copied as a mutable ARGB_8888 bitmap, because a Canvas
                    // can only draw on a mutable bitmap.
                    resultBitmap=resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(resultBitmap);
                    // Stroke width grows with the shorter side: for example 640 px falls in the
                    // under-800 band, giving width 3 and corner radius 6.
                    int minLength=Math.min(canvas.getWidth(),canvas.getHeight());
                    float lineWidth;
                    if (minLength<200) {
                        lineWidth=1;
                    } else if (minLength<500) {
                        lineWidth=2;
                    } else if (minLength<800) {
                        lineWidth=3;
                    } else if (minLength<1200) {
                        lineWidth=4;
                    } else if (minLength<1600) {
                        lineWidth=5;
                    } else {
                        lineWidth=6;
                    }
                    paint3.setStrokeWidth(lineWidth);
                    StringBuilder sb=new StringBuilder();
                    // Each region object supplies TargetText and a box X, Y, W, H in image pixels,
                    // with 0 for a missing field; all texts are joined with spaces for the chat
                    // row.
                    for (int ix=0;ix<resultArray.length();ix++) {
                        JSONObject indexObject=resultArray.optJSONObject(ix);
                        String targetText=indexObject.optString("TargetText","");
                        sb.append(targetText).append(" ");
                        int x = indexObject.optInt("X", 0);
                        int y = indexObject.optInt("Y", 0);
                        int w = indexObject.optInt("W", 0);
                        int h = indexObject.optInt("H", 0);
                        RectF rect = new RectF(x, y, x + w, y + h);
                        canvas.drawRoundRect(rect,lineWidth*2,lineWidth*2,paint3);
                        // A box counts as vertical when it is over 1.5 times as tall as wide; for
                        // example w=40, h=100 gives 100 > 60, so the font is sized against the
                        // height.
                        if (h>w*1.5) {
                            // 竖排区域：旋转画布后绘制
                            adjustTextSize(textPaint, h, targetText);
                            canvas.rotate(90);
                            // After rotate(90), the point (y, -x - w) maps back to the box's
                            // top-right corner, so the text runs downward along the right edge;
                            // rotate(-90) restores the canvas for the next region.
                            Rect rect2 = new Rect(y, -x - w, y + h, -x);
                            textPaint.getTextBounds(targetText, 0, targetText.length(), rect2);
                            canvas.drawText(targetText, y, -x - w, textPaint);
                            canvas.rotate(-90);
                        } else {
                            adjustTextSize(textPaint, w, targetText);
                            Rect rect2 = new Rect(x, y, x + w, y + h);
                            textPaint.getTextBounds(targetText, 0, targetText.length(), rect2);
                            // The baseline is placed on the box's top edge at its left corner.
                            canvas.drawText(targetText, x, y, textPaint);
                        }
                    }
                    // Only a non-blank joined result counts as success; regions that all have
                    // empty text fall back to the "can't see clearly" reply.
                    if (!sb.toString().trim().isEmpty()) {
                        success=true;
                        message.text=sb.toString();
                    } else {
                        success=false;
                        message.text="抱歉，我可能有点看不清楚，您可以再试试。";
                    }

                    // On success the annotated image row (type 1, status 2) is added before the
                    // text row, so it appears above the translation.
                    if (success) {
                        ChatMessage showHeadMessage =new ChatMessage();
                        showHeadMessage.type=1;
                        showHeadMessage.status=2;
                        showHeadMessage.text="";
                        showHeadMessage.image=resultBitmap;
                        DeviceUtil.listD.add(showHeadMessage);
                    }
                } else {
                    // Code 1 returns a recognised description, which is wrapped in a sentence
                    // saying it can't be translated; dots become Chinese full stops.
                    if (code==1) {
                        String resultAi=jsonArray.optString(1,"");
                        if (!resultAi.trim().isEmpty()) {
                            message.text=AppUtils.concat3("这好像是",resultAi.replace(".","。"),"我不知道怎么翻译，您可以再试试。");
                        } else {
                            message.text="抱歉，我可能有点看不清楚，您可以再试试。";
                        }
                    } else {
                        message.text="抱歉，我也没看懂，您可以再试试";
                    }
                    success=false;
                }

                // Every path in this case adds a text row, which is why notifyDataSetChanged is
                // called once after the branches.
                message.type=1;
                message.status=0;
                DeviceUtil.listD.add(message);

                chatAdapter.notifyDataSetChanged();
                break;
            }
            case 160: {
                int code = jsonArray.optInt(0,-1);
                if (code==0) {
                    String reply= jsonArray.optString(1, "");
                    if (!reply.trim().isEmpty()) {
                        // The answer has each "." replaced with a Chinese full stop before it is
                        // shown or handed to the downloader.
                        answer=reply.replace(".", "。");
                        String audio = jsonArray.optString(2, "");
                        String audioUrl = jsonArray.optString(3, "");
                        String localPath = resolveTempPath(audio);
                        if (!audioUrl.trim().isEmpty() && localPath != null) {
                            new DownloadTask(1, new TranslateStatusPoster(this, answer, localPath)).executeOnExecutor(ErrorBookRequest.cachedExecutor, audioUrl, localPath);
                            // filePath is set here only when no row is added, so the row never
                            // uses it on this path.
                            filePath=audio;
                            addMessage=false;
                        } else {
                            File audioFile=new File(resultPath);
                            if (audioFile.exists() && audioFile.length()>0) {
                                filePath=resultPath;
                            } else {
                                status=0;
                            }
                            addMessage=true;
                        }
                        success=true;
                        // answerStatus takes status, so a row with a local audio file gets status
                        // 3 and a text-only row gets 0.
                        answerStatus=status;
                    } else {
                        answer="抱歉，我看不清楚，您可以再试试。";
                        addMessage=true;
                        success=false;
                    }
                } else {
                    addMessage=true;
                    success=false;
                }
                if (addMessage) {
                    message =new ChatMessage();
                    message.type=1;
                    message.status=answerStatus;
                    message.text=answer;
                    message.filePath=filePath;
                    DeviceUtil.listD.add(message);
                    chatAdapter.notifyDataSetChanged();
                }
                break;
            }
            default:
                success=false;
                break;
        }

        // Success picks one of seven head animations; failure, and every unknown case number,
        // picks one of five mood animations.
        if (success) {
            int index=new Random().nextInt(7);
            logoView.setMovieResource(MiscUtils.ANIMATE_ICON_IDS_HEAD[index]);
            return;
        }
        int index=new Random().nextInt(5);
        logoView.setMovieResource(MiscUtils.ANIMATE_MOOD_IDS_TAIL[index]);
    }
}
