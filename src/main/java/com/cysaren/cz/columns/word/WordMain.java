/*
 * Builds the screen for one word of the current study unit and handles the playback around it.
 * onViewCreated takes the entry at unitInfo.StudyingIndex and fills the title, meanings, stars,
 * pronunciation icons, an optional video or picture, the example and note lines with their own
 * audio, and the detail sections. It then either plays a pronunciation or posts an auto-advance
 * runnable, depending on the settings. onJsonResult shows the answers to word-book, synonym and
 * group requests. The MediaPlayer and Handler created here are torn down in onDestroyView, and the
 * video position is kept between onPause and onResume.
 */
package com.cysaren.cz.columns.word;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ErrorDispatcher;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.CustomVideoView;
import com.cysaren.app.utilitis.ImageLoadTask;
import com.cysaren.app.utilitis.TipDialog;
import app.data.ReadingProgress;
import androidx.core.content.ContextCompat;
import app.listeners.AppUtils;
import app.sheet.state.DispatchTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * The public fields hold the current word, the media objects and the playback counters. The helper
 * listeners receive them through this.
 */
public class WordMain extends BaseMainFragment {
    /**
     * Taken once from MainApp.adManager.lastUnit at construction. The id -100 switches labels,
     * toasts and sections to their word-book form throughout the fragment.
     */
    public final BookInfo.UnitInfo unitInfo;

    /**
     * Raw list. Its elements are cast to ReadingProgress when the current word is picked, so every
     * entry must be that type.
     */
    public final ArrayList wordList;

    /**
     * Full path of the first pronunciation file. It is set only when currentWord.source is
     * non-empty, even if the file turns out to be missing.
     */
    public String audioPath;
    public TextView wordText;
    public TextView playVideoButton;
    /**
     * Whole content of Letter.data, or null when that file is missing, empty or unreadable, as
     * readFileBytes reports.
     */
    public byte[] letterData;
    public boolean autoPlay;
    public CustomVideoView videoView;
    public MediaPlayer mediaPlayer;
    /**
     * The entry shown on screen. Every section, the toasts in onJsonResult and the study record
     * read from it.
     */
    public ReadingProgress currentWord;
    /**
     * Video position saved in onPause. Zero means there is nothing to resume, so onResume leaves
     * the video alone.
     */
    public int videoPosition;
    /**
     * Path of the second pronunciation file, built the same way as audioPath from
     * currentWord.format.
     */
    public String secondAudioPath;
    public ImageView wordImage;
    public ProgressBar loadingBar;
    public Button prevButton;
    public Button nextButton;
    public int currentStep;

    /**
     * Created lazily only in auto mode (timeout 3 with remember set), posted with no delay, and
     * removed in onDestroyView so it cannot run after the view is gone.
     */
    public PlaybackRunnable autoAdvanceTask;
    public DispatchTask storagePath;
    /**
     * Index into the "##"-separated segments of a type 74 answer. It must be in range when that
     * answer arrives.
     */
    public int partIndex;
    /**
     * Bound to the main looper when first needed and set to null in onDestroyView, after its
     * pending task has been removed.
     */
    public Handler handler;
    /**
     * Reset to 0, together with playPosition, each time the auto-advance runnable is started for a
     * new word.
     */
    public int elapsedTime;
    public int playPosition;
    /**
     * Only type 72 answers whose tag equals this value produce a toast. Answers with any other tag
     * are ignored.
     */
    public String requestTag;
    /**
     * The list must hold at least one entry: onViewCreated clamps the index to 0 and then reads
     * that slot.
     */
    public WordMain() {
        unitInfo = MainApp.adManager.lastUnit;
        wordList = unitInfo.m_wordlist;
    }

    /**
     * Returns null when the file does not exist, when its channel size is 0, when the read returns
     * no bytes or when an IOException occurs. Otherwise it returns a buffer sized from
     * available(), which for a freshly opened file stream is the file length. Example: a 0-byte
     * file returns null at the size check, never an empty array.
     */
    public static byte[] readFileBytes(String path) {
        File file = new File(path);
        if (!file.exists()) return null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Returning here still runs the finally block, so the stream is closed on this path
            // too.
            if (fis.getChannel().size() == 0) return null;
            byte[] bytes = new byte[fis.available()];
            int nNumRead = fis.read(bytes);
            fis.close();
            // A read count of zero or less falls through to the null at the end.
            if (nNumRead > 0) return bytes;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) try { fis.close(); } catch (IOException ignored) { }
        }
        return null;
    }

    /**
     * Picks the handling by type. The answer data arrives either as the plain result string (type
     * 72) or as the JSON array (types 73 and 74).
     */
    @Override
    public final void onJsonResult(int type, String tag, JSONArray jsonStrArr, String result) {
        if (type == 72) {//72为添加或移出单词本，73为获取近义词辨析，74显示所选条目的说明
            if (tag.equals(requestTag)) {
                // Chosen by the same -100 test that labels the add/remove button, so the toast
                // wording matches the button the user pressed.
                String action = (unitInfo._id == -100) ? "移出" : "添加";
                String word = currentWord.bookKey;
                String message;
                // Only the exact text "OK" counts as success. Any other result, including an empty
                // one, gives the failure toast and leaves the shared flag untouched.
                if (result.equals("OK")) {
                    message = action + "单词“" + word + "”成功。";
                    MainApp.adManager.keepScreenOn = true;// 标记单词本已发生变化
                } else message = "未能正确" + action + "单词“" + word + "，请稍后再试。";
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        } else if (type == 73) {
            // optString with an empty default means missing array entries give empty text instead
            // of throwing. Element 0 goes into the dialog title after the prefix, and element 1 is
            // the body.
            String word = jsonStrArr.optString(0, "");
            String message = jsonStrArr.optString(1, "");
            TipDialog dialog = new TipDialog(activity, message, AppUtils.concat2("近义词辨析:", word), 12, null);
            dialog.show();
        } else if (type == 74) {
            // Element 0 is split on "##" and the segment at partIndex is used. Each segment holds
            // a title and a message separated by the first "|".
            String[] strings = jsonStrArr.optString(0, "").split("##");
            String s = strings[partIndex];
            // Only the first "|" separates the two parts, so later pipes stay in the message.
            // Example: "Group A|x|y" gives the title "Group A" and the message "x|y".
            int n = s.indexOf("|");
            String title = s.substring(0, n);
            String message = s.substring(n + 1);
            TipDialog dialog = new TipDialog(activity, message, title, 12, null);
            dialog.show();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the inherited imagePath to a fixed label, then inflates without attaching. The
        // framework attaches the returned view.
        imagePath = "WordMain";
        View v = inflater.inflate(R.layout.fragment_wordmain, container, false);
        return v;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // 移除 Handler 任务
        if (handler != null) {
            if (autoAdvanceTask != null) {
                // The callback has to be removed while the handler reference still exists. After
                // handler is nulled, nothing could cancel the posted runnable.
                handler.removeCallbacks(autoAdvanceTask);
                autoAdvanceTask = null;
            }
            handler = null;
        }

        // 释放媒体资源
        if (mediaPlayer != null) {
            // 停止播放
            if (mediaPlayer.isPlaying()) {
                // stop is called only while playing. release runs in every case, so the native
                // player is freed even if it was only prepared or idle.
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    @Override
    public final void onPause() {
        super.onPause();
        // 挂起时暂停（不 release，以便恢复）
        if (videoView == null) return;
         videoView.pause();
        // The position is read after pause, so it is the point where playback actually stopped.
        videoPosition = videoView.getCurrentPosition(); // 记录位置
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 恢复播放（如果是在暂停后返回）
       if (videoPosition != 0) {
            // Seeks before starting, so playback continues from the saved millisecond position
            // instead of the beginning.
            videoView.seekTo(videoPosition);
            videoView.start();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Load image directory path: filesDirPath + "/book" + bookId + "/img/"
        String imageDir = AppUtils.appendIntAndString(
                new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId,
                "/img/"
        );
        File imageFile = new File(imageDir);
        // If the directory cannot be created, the method returns before the MediaPlayer and the
        // views are set up, so mediaPlayer stays null and the screen stays unfilled.
        if (!imageFile.exists()) {
            boolean success = imageFile.mkdirs();
            if (!success) return;
        }
        // An index past the end restarts the unit at its first word. Example: index 20 in a
        // 20-word list becomes 0.
        if (MainApp.adManager.lastUnit.StudyingIndex >= wordList.size()) {
            MainApp.adManager.lastUnit.StudyingIndex = 0;
        }
        // A new view has no saved video position, so onResume will not seek. autoPlay starts true
        // for each word.
        videoPosition = 0;
        autoPlay = true;

        // One player per view, released in onDestroyView. The same listener classes are built here
        // with 0 and for the video view below with 1.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new PreparedListener(this, 0));
        mediaPlayer.setOnCompletionListener(new WordMainCompletionListener(this, 0));

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        wordText = (TextView) rootView.findViewById(R.id.tvWorden);
        TextView tvWordfrom = (TextView) rootView.findViewById(R.id.tvWordfrom);
        TextView tvWordCN = (TextView) rootView.findViewById(R.id.tvWordcn);
        TextView tvPhonetic = (TextView) rootView.findViewById(R.id.tvPhonetic);
        ImageView ivSign1 = (ImageView) rootView.findViewById(R.id.ivAudio0);
        ImageView ivSign2 = (ImageView) rootView.findViewById(R.id.ivAudio1);
        videoView = (CustomVideoView) rootView.findViewById(R.id.vvWord);
        wordImage = (ImageView) rootView.findViewById(R.id.ivWord);
        prevButton = (Button) rootView.findViewById(R.id.btPre);
        nextButton = (Button) rootView.findViewById(R.id.btNxt);
        LinearLayout llInfo0 = (LinearLayout) rootView.findViewById(R.id.llExample);
        LinearLayout llInfo2 = (LinearLayout) rootView.findViewById(R.id.llAntonym);
        LinearLayout llInfo3 = (LinearLayout) rootView.findViewById(R.id.llSynonym);
        LinearLayout llInfo4 = (LinearLayout) rootView.findViewById(R.id.llCollocation);
        LinearLayout llInfo5 = (LinearLayout) rootView.findViewById(R.id.llSpelling);
        LinearLayout llInfo6 = (LinearLayout) rootView.findViewById(R.id.llForms);
        LinearLayout llInfo7 = (LinearLayout) rootView.findViewById(R.id.llNote);
        LinearLayout llInfo8 = (LinearLayout) rootView.findViewById(R.id.llDiffer);
        LinearLayout llInfo9 = (LinearLayout) rootView.findViewById(R.id.llWordgroup);
        LinearLayout llInfo10 = (LinearLayout) rootView.findViewById(R.id.llDerived);
        LinearLayout llInfo11 = (LinearLayout) rootView.findViewById(R.id.llWordFun);
        LinearLayout llWordRoot = (LinearLayout) rootView.findViewById(R.id.llWordRoot);
        playVideoButton = (TextView) rootView.findViewById(R.id.tvPlayvideo);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        LinearLayout llStar = (LinearLayout) rootView.findViewById(R.id.llStar);
        ImageView ivStar1 = (ImageView) rootView.findViewById(R.id.ivStar1);
        ImageView ivStar2 = (ImageView) rootView.findViewById(R.id.ivStar2);
        ImageView ivStar3 = (ImageView) rootView.findViewById(R.id.ivStar3);

        loadingBar.setVisibility(View.GONE);
        // All later content on the screen is read from this entry. The title bar shows the unit
        // name and the word.
        currentWord = (ReadingProgress) wordList.get(unitInfo.StudyingIndex);
        activity.updateTitleBar(unitInfo.unitname, currentWord.bookKey);

        // One listener serves both pronunciation icons and every example line. Each target carries
        // its audio file path in its view tag.
        View.OnClickListener audioListener = new WordMainAudioClickListener(this);

        View.OnClickListener navigationListener = new WordMainNavigationListener(this);

        Button btSubmit = (Button) rootView.findViewById(R.id.btAddword);
        Drawable draCodeArr;
        // The -100 unit gets the remove label and icon, and every other unit gets the add label
        // and icon. Both share the submit listener.
        if (unitInfo._id == -100) {
            btSubmit.setText("移出单词本");
            draCodeArr = this.getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            btSubmit.setText("加入单词本");
            draCodeArr = this.getResources().getDrawable(R.drawable.ic_add_word);
        }
        // setCompoundDrawables uses the drawable's bounds as given, so they are set to 24dp square
        // here. Without bounds the icon would not show.
        draCodeArr.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        btSubmit.setCompoundDrawables(null, draCodeArr, null, null);
        btSubmit.setOnClickListener(new MainSubmitClickListener(this));

        View.OnClickListener backListener = new WordMainClickListener(this);
        View ivBack = rootView.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(backListener);
        View.OnClickListener detailListener = new WordMainDetailClickListener(this);
        View ivMenu = rootView.findViewById(R.id.ivMenu);
        ivMenu.setOnClickListener(detailListener);

        // The total comes from unitInfo.wordcount, not from the list size. Example: index 4 with
        // wordcount 20 shows "第5/20个".
        int total = unitInfo.wordcount;
        String text = unitInfo._id == -100 ? "单词本（第%d/%d个）" : "单词（第%d/%d个）";
        tvTitle.setText(String.format(Locale.CHINESE,
                text,
                unitInfo.StudyingIndex + 1,
                total)
        );
        // The previous button is hidden on the first word. The settings block at the end may show
        // it again as a pause button.
        if (unitInfo.StudyingIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        // 导航按钮
        nextButton.setText("继续");
        prevButton.setOnClickListener(navigationListener);
        nextButton.setOnClickListener(navigationListener);

        // 单词信息
        wordText.setText(currentWord.bookKey);
        // Only the word-book unit shows which unit the word came from.
        if (unitInfo._id == -100) {
            tvWordfrom.setVisibility(View.VISIBLE);
            tvWordfrom.setText("(来自：" + currentWord.label + "）");
        } else {
            tvWordfrom.setVisibility(View.GONE);
        }

        // Meanings are stored with "|" between them. Example: "n. apple|v. pick" becomes two lines
        // through the br tag.
        tvWordCN.setText(Html.fromHtml(currentWord.bookTitle.replace("|", "<br>")));
        tvPhonetic.setText(currentWord.syncState);

        if (unitInfo._id == -100) {
            llStar.setVisibility(View.GONE);
        } else {
            llStar.setVisibility(View.VISIBLE);
            // The first star needs totalRead of 3 or more, and the second needs streak of 3 or
            // more.
            if (currentWord.totalRead >= 3) {
                ivStar1.setImageResource(R.drawable.ic_star_on);
            } else {
                ivStar1.setImageResource(R.drawable.ic_star_off);
            }
            if (currentWord.streak >= 3) {
                ivStar2.setImageResource(R.drawable.ic_star_on);
            } else {
                ivStar2.setImageResource(R.drawable.ic_star_off);
            }
            // When both startPos and anchor are negative, the third star needs both counts at 3 or
            // more. Otherwise any startPos or anchor in 0..2 turns it off. Example: startPos 5 and
            // anchor 1 give off through the anchor test, while startPos 5 and anchor -1 give on.
            if (currentWord.startPos < 0 && currentWord.anchor < 0) {
                if (currentWord.totalRead < 3 || currentWord.streak < 3) {
                    ivStar3.setImageResource(R.drawable.ic_star_off);
                } else {
                    ivStar3.setImageResource(R.drawable.ic_star_on);
                }
            } else if (currentWord.startPos >= 0 && currentWord.startPos < 3) {
                ivStar3.setImageResource(R.drawable.ic_star_off);
            } else if (currentWord.anchor >= 0 && currentWord.anchor < 3) {
                ivStar3.setImageResource(R.drawable.ic_star_off);
            } else {
                ivStar3.setImageResource(R.drawable.ic_star_on);
            }
        }

        // 音频图标

        if (!TextUtils.isEmpty(currentWord.source)) {
            // Example: bookId 7 and source "w.mp3" give filesDirPath + "/book7/audio/w.mp3". The
            // icon is enabled only when that path is a non-empty regular file.
            audioPath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + currentWord.source;
            File sign1 = new File(audioPath);
            if (!sign1.exists() || !sign1.isFile() || sign1.length() == 0) {
                // Level 0 with the icon disabled marks missing audio. No tag or listener is set,
                // so the auto-play at the end skips this icon.
                ivSign1.setImageLevel(0);
                ivSign1.setEnabled(false);
            } else {
                ivSign1.setTag(audioPath);
                ivSign1.setImageLevel(1);
                ivSign1.setOnClickListener(audioListener);
                ivSign1.setEnabled(true);
            }
        } else {
            ivSign1.setImageLevel(0);
            ivSign1.setEnabled(false);
        }
        if (!TextUtils.isEmpty(currentWord.format)) {
            // Same checks as the first icon, built from currentWord.format. If the first icon is
            // disabled, this one is the fallback for auto-play.
            secondAudioPath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + currentWord.format;
            File sign2 = new File(secondAudioPath);
            if (!sign2.exists() || !sign2.isFile() || sign2.length() == 0) {
                ivSign2.setImageLevel(0);
                ivSign2.setEnabled(false);
            } else {
                ivSign2.setTag(secondAudioPath);
                ivSign2.setImageLevel(1);
                ivSign2.setOnClickListener(audioListener);
                ivSign2.setEnabled(true);
            }
        } else {
            ivSign2.setImageLevel(0);
            ivSign2.setEnabled(false);
        }


        // The player is initialised before its size is changed.
        videoView.initPlayer();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        // Example: MainApp.reserved 1080 gives (1080 - 40) × 0.56 = 582.4, cast to 582 pixels.
        // Width stays as the layout gives it.
        layoutParams.height = (int) ((MainApp.reserved - 40) * 0.56);
        videoView.videoWidth = layoutParams.width;
        videoView.videoHeight = layoutParams.height;
        videoView.setLayoutParams(layoutParams);
        // The image receives the same LayoutParams object as the video, so both views share one
        // box of the same size.
        wordImage.setLayoutParams(layoutParams);
        // Both views start hidden. The toggle is made visible below only when a video source has
        // actually been set.
        videoView.setVisibility(View.GONE);
        playVideoButton.setVisibility(View.GONE);
        // Setting timeout 3 disables video entirely. The word's path must be longer than two
        // characters to count.
        if (MainApp.settings.timeout != 3 && currentWord.path != null && currentWord.path.length() > 2) {
            videoView.setOnCompletionListener(new WordMainCompletionListener(this, 1));
            videoView.setMyPreparedListener(new PreparedListener(this, 1));
            videoView.setOnErrorListener(new ErrorDispatcher(8, this));
            
            // The cache name is bookId, "_" and the path, appended straight to videoCacheDir.
            // Example: bookId 7 and "a.mp4" give videoCacheDir + "7_a.mp4".
            String mediaPath = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + currentWord.path;
            File sign = new File(mediaPath);
            if (sign.exists() && sign.isFile() && sign.length() > 0) {
                playVideoButton.setVisibility(View.VISIBLE);
                videoView.setVideoPath(mediaPath);
            } else {
                String videoUrl = currentWord.url;
                String filePath = currentWord.path;
                if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(filePath)) {
                    // A remote source appends the file name as a query parameter and goes through
                    // the app's proxy URL. If the URL or the path is empty, no source is set and
                    // the toggle stays hidden.
                    String durl = videoUrl + "&filename=" + filePath;
                    String proxyUrl = MainApp.getProxy().getProxyUrl(durl);
                    playVideoButton.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(proxyUrl);
                }
            }
           
            // The toggle listener is attached in either case. It can only be reached once the
            // button has been made visible.
            playVideoButton.setOnClickListener(new WordMainVideoToggleListener(this));
        }

        // The local image file is named by the hash under imageDir. If it is missing,
        // ImageLoadTask fetches fileName into that path on the shared cached executor and reports
        // back through the handler tagged 20. If it is present, it is decoded right away on this
        // thread.
        if (!TextUtils.isEmpty(currentWord.hash) && !TextUtils.isEmpty(currentWord.fileName)) {
            String imagePathLocal = new StringBuilder(imageDir).append(currentWord.hash).toString();
            File imageVal = new File(imagePathLocal);
            if (!imageVal.exists() || !imageVal.isFile() || imageVal.length() == 0) {
                ImageLoadTask loadTask = new ImageLoadTask(new TaggedCallbackHandler(20, this));
                loadTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, currentWord.fileName, imagePathLocal);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePathLocal);
                wordImage.setImageBitmap(bitmap);
            }
        } else if (!MainApp.isAdBlocked && MainApp.settings.timeout != 3 && currentWord.path != null && currentWord.path.length() > 2) {
            // 有视频时保留视频区域
        } else {
            // With no image and no qualifying video, the whole media frame is removed from the
            // layout.
            FrameLayout flVideo=(FrameLayout)rootView.findViewById(R.id.flVideo);
            flVideo.setVisibility(View.GONE);
        }

        // bookTitle, version and lastSync split on "|" into lists aligned by meaning index.
        // checksum and note split on "##" into flat lists of audio names that are used in order
        // across all meanings.
        String[] bookTitleArr = currentWord.bookTitle.split("\\|");
        String[] versionArr = currentWord.version.split("\\|");
        String[] checksumArr = currentWord.checksum.split("##");
        String[] lastSyncArr = currentWord.lastSync.split("\\|");
        String[] noteArr = currentWord.note.split("##");

        String line;
        // The counters carry over between meanings, so the third example line overall takes the
        // third checksum name wherever it appears.
        int checksumIndex = 0, noteIndex = 0;
        View v;
        for (int i = 0; i < bookTitleArr.length; i++) {
            // Line breaks are stripped. A meaning that is then empty adds nothing, not even a
            // header or a divider.
            line = bookTitleArr[i].replace("\r\n", "");
            if (line.length() > 0) {
                // A meaning without a matching example or note entry gets empty text, and that
                // block is skipped.
                String strLine = (i < versionArr.length) ? versionArr[i] : "";
                String strNote = (i < lastSyncArr.length) ? lastSyncArr[i] : "";

                // The bold meaning header appears only when the word has more than one meaning.
                if (bookTitleArr.length > 1) {
                    TextView tvExample = new TextView(activity);
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                    tvExample.setLayoutParams(params);
                    tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tvExample.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tvExample.setText(Html.fromHtml(line));
                    tvExample.setTextColor(this.getResources().getColor(R.color.colorLightBlack));
                    llInfo0.addView(tvExample);
                }
                if (strLine.length() > 0) {
                    // Lines of three characters or fewer are skipped without using an audio name.
                    String[] items = strLine.split("\r\n");
                    String nextLine;
                    for (String str : items) {
                        if (str.length() > 3) {
                            String audio;
                            // A missing or blank audio name becomes the "\" marker meaning no
                            // audio. A line that is itself "\" still uses up one name but shows
                            // nothing.
                            if (checksumIndex < checksumArr.length) {
                                audio = checksumArr[checksumIndex];
                                if (audio.trim().length() == 0) audio = "\\";
                                checksumIndex++;
                            } else audio = "\\";
                            if (!str.trim().equals("\\")) {
                                int n1 = str.indexOf("##");
                                if (n1 >= 0) {
                                    nextLine = str.substring(n1 + 2);
                                    str = str.substring(0, n1);
                                } else nextLine = "";
                                // Underlined words are also coloured orange by wrapping the
                                // underline in a font tag.
                                str = str.replace("<u>", "<u><font color=\"#F96037\">");
                                str = str.replace("</u>", "</font></u>");
                                // nNext is the start margin for the second line: 8dp, plus 24dp
                                // for the icon and 2dp of padding when audio exists, so the second
                                // line lines up with the sentence text.
                                int nNext = 0;
                                if (str.length() > 0) {
                                    TextView tvExample = new TextView(activity);
                                    nNext = getResources().getDimensionPixelSize(R.dimen.App_size_dp8);
                                    LinearLayout.LayoutParams params =
                                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                    tvExample.setLayoutParams(params);
                                    tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                    tvExample.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                    tvExample.setText(Html.fromHtml(str));
                                    tvExample.setTextColor(this.getResources().getColor(R.color.colorLightBlack));
                                    if (!audio.trim().equals("\\")) {
                                        // Same audio directory as the pronunciation icons. The
                                        // speaker icon and the click handler are added only when
                                        // the file exists and is non-empty.
                                        String audioPath = AppUtils.appendIntParts(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/", audio);
                                        File sign = new File(audioPath);
                                        if (sign.exists() && sign.isFile() && sign.length() > 0) {
                                            nNext += getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
                                            Drawable draCode = ContextCompat.getDrawable(activity, R.drawable.ic_icon_indicator);
                                            // ContextCompat.getDrawable can return null, so bounds
                                            // are set only on a real drawable.
                                            if (draCode != null) {
                                                int dp24 = getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
                                                draCode.setBounds(0, 0, dp24, dp24);
                                            }
                                            tvExample.setCompoundDrawables(draCode, null, null, null);
                                            nNext += getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                                            int padding = getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                                            tvExample.setCompoundDrawablePadding(padding);
                                            // The tag carries the file path for the shared audio
                                            // listener, exactly as on the pronunciation icons.
                                            tvExample.setTag(audioPath);
                                            tvExample.setOnClickListener(audioListener);
                                        }
                                    }
                                    llInfo0.addView(tvExample);
                                }
                                if (nextLine.length() > 0) {
                                    TextView tvExample = new TextView(activity);
                                    LinearLayout.LayoutParams params =
                                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // If the sentence part was empty, nNext stays 0 and the second
                                    // line starts at the edge.
                                    params.setMarginStart(nNext);
                                    tvExample.setLayoutParams(params);
                                    tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                    tvExample.setTextColor(this.getResources().getColor(R.color.colorAndroidText));
                                    tvExample.setText(Html.fromHtml(nextLine));
                                    llInfo0.addView(tvExample);
                                }
                            }
                        }
                    }
                }
                // Note lines follow the same format as the examples, with audio names taken from
                // noteArr through their own counter. They are added to the same example container.
                if (strNote.length() > 0) {
                    String[] items = strNote.split("\r\n");
                    for (String str : items) {
                        String nextLine;
                        if (str.length() > 3) {
                            String audio;
                            if (noteIndex < noteArr.length) {
                                audio = noteArr[noteIndex];
                                if (audio.trim().length() == 0) audio = "\\";
                                noteIndex++;
                            } else audio = "\\";
                            if (!str.trim().equals("\\")) {
                                int n1 = str.indexOf("##");
                                if (n1 >= 0) {
                                    nextLine = str.substring(n1 + 2);
                                    str = str.substring(0, n1);
                                } else nextLine = "";
                                str = str.replace("<u>", "<u><font color=\"#F96037\">");
                                str = str.replace("</u>", "</font></u>");
                                int nNext = 0;
                                if (str.length() > 0) {
                                    TextView tvExample = new TextView(activity);
                                    nNext = getResources().getDimensionPixelSize(R.dimen.App_size_dp8);
                                    LinearLayout.LayoutParams params =
                                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                    tvExample.setLayoutParams(params);
                                    tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                    tvExample.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                    tvExample.setText(Html.fromHtml(str));
                                    tvExample.setTextColor(this.getResources().getColor(R.color.colorLightBlack));
                                    if (!audio.trim().equals("\\")) {
                                        String audioPath = AppUtils.appendIntParts(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/", audio);
                                        File sign = new File(audioPath);
                                        if (sign.exists() && sign.isFile() && sign.length() > 0) {
                                            nNext += getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
                                            Drawable draCode = ContextCompat.getDrawable(activity, R.drawable.ic_icon_indicator);
                                            if (draCode != null) {
                                                int dp24 = getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
                                                draCode.setBounds(0, 0, dp24, dp24);
                                            }
                                            tvExample.setCompoundDrawables(draCode, null, null, null);
                                            nNext += getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                                            int padding = getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                                            tvExample.setCompoundDrawablePadding(padding);
                                            tvExample.setTag(audioPath);
                                            tvExample.setOnClickListener(audioListener);
                                        }
                                    }
                                    llInfo0.addView(tvExample);
                                }
                                if (nextLine.length() > 0) {
                                    TextView tvExample = new TextView(activity);
                                    LinearLayout.LayoutParams params =
                                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.setMarginStart(nNext);
                                    tvExample.setLayoutParams(params);
                                    tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                    tvExample.setTextColor(this.getResources().getColor(R.color.colorAndroidText));
                                    tvExample.setText(Html.fromHtml(nextLine));
                                    llInfo0.addView(tvExample);
                                }
                            }
                        }
                    }
                }
                // A thin grey divider follows every non-empty meaning except the last index.
                if (i < bookTitleArr.length - 1) {
                    v = new View(activity);
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                    params.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp8), 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp8), 0);
                    v.setLayoutParams(params);
                    v.setBackgroundColor(this.getResources().getColor(R.color.colorLTGray));
                    llInfo0.addView(v);
                }
            }
        }

        if (llInfo0.getChildCount() > 1) llInfo0.setVisibility(View.VISIBLE);
        else llInfo0.setVisibility(View.GONE);

        // The book setting scrollMode 1 hides antonyms, synonyms, collocations, differences and word groups.
        // Spelling, forms, notes, derived words, word fun and roots are still shown.
        if (MainApp.adManager.scrollMode == 1 || currentWord.deviceId.length() <= 0) {
            // Antonyms come from deviceId as HTML. The section is hidden in scrollMode 1 or when
            // that text is empty.
            llInfo2.setVisibility(View.GONE);
        } else {
            llInfo2.setVisibility(View.VISIBLE);
            TextView tvExample = new TextView(activity);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            tvExample.setLayoutParams(params);
            tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvExample.setTextColor(this.getResources().getColor(R.color.colorAndroidText));
            tvExample.setText(Html.fromHtml(currentWord.deviceId));
            llInfo2.addView(tvExample);
        }

        // The synonym section shows when there is analysis text or rank is above 0. A positive
        // rank adds a link label and a click listener to the text.
        if (MainApp.adManager.scrollMode == 1 || (currentWord.analysis.length() <= 0 && currentWord.rank <= 0)) {
            llInfo3.setVisibility(View.GONE);
        } else {
            llInfo3.setVisibility(View.VISIBLE);
            TextView tvExample = new TextView(activity);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            tvExample.setLayoutParams(params);
            tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvExample.setTextColor(this.getResources().getColor(R.color.colorAndroidText));
            if (currentWord.rank > 0) {
                tvExample.setText(Html.fromHtml(
                        currentWord.analysis + "<u><font color=\"#303F9F\">(查看辨析)</font></u>"
                ));
                tvExample.setOnClickListener(new WordMainSimilarClickListener(this));
            } else {
                tvExample.setText(Html.fromHtml(currentWord.analysis));
            }
            llInfo3.addView(tvExample);
        }

        // Collocations come from updatedAt and follow the same scrollMode and empty-text rule.
        if (MainApp.adManager.scrollMode == 1 || currentWord.updatedAt.length() <= 0) {
            llInfo4.setVisibility(View.GONE);
        } else {
            llInfo4.setVisibility(View.VISIBLE);
            TextView tvExample = new TextView(activity);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            tvExample.setLayoutParams(params);
            tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvExample.setTextColor(this.getResources().getColor(R.color.colorAndroidText));
            tvExample.setText(Html.fromHtml(currentWord.updatedAt));
            llInfo4.addView(tvExample);
        }
        // Spelling, forms, notes, derived words, word fun and roots depend only on their own text
        // being non-empty.
        if (currentWord.extra.length() > 0) {
            llInfo5.setVisibility(View.VISIBLE);
            TextView tvExample = new TextView(activity);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            tvExample.setLayoutParams(params);
            tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvExample.setTextColor(this.getResources().getColor(R.color.colorAndroidText));
            tvExample.setText(Html.fromHtml(currentWord.extra));
            llInfo5.addView(tvExample);
        } else {
            llInfo5.setVisibility(View.GONE);
        }

        if (currentWord.owner.length() > 0) {
            llInfo6.setVisibility(View.VISIBLE);
            TextView tvExample = new TextView(activity);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            tvExample.setLayoutParams(params);
            tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvExample.setTextColor(this.getResources().getColor(R.color.colorAndroidText));
            tvExample.setText(Html.fromHtml(currentWord.owner));
            llInfo6.addView(tvExample);
        } else {
            llInfo6.setVisibility(View.GONE);
        }

        if (currentWord.zone.length() > 0) {
            llInfo7.setVisibility(View.VISIBLE);
            TextView tvExample = new TextView(activity);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            tvExample.setLayoutParams(params);
            tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvExample.setTextColor(this.getResources().getColor(R.color.colorAndroidText));
            tvExample.setText(Html.fromHtml(currentWord.zone));
            llInfo7.addView(tvExample);
        } else {
            llInfo7.setVisibility(View.GONE);
        }

        if (MainApp.adManager.scrollMode == 1 || currentWord.lang.length() <= 0) {
            llInfo8.setVisibility(View.GONE);
        } else {
            llInfo8.setVisibility(View.VISIBLE);
            TextView tvExample = new TextView(activity);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            tvExample.setLayoutParams(params);
            tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvExample.setTextColor(this.getResources().getColor(R.color.colorAndroidText));
            tvExample.setText(Html.fromHtml(currentWord.lang));
            llInfo8.addView(tvExample);
        }

        // Word groups need theme text and a positive state. Each "##" segment gets its own
        // clickable line, and its listener receives that segment's index i.
        if (MainApp.adManager.scrollMode == 1 || currentWord.theme.length() <= 0 || currentWord.state <= 0) {
            llInfo9.setVisibility(View.GONE);
        } else {
            llInfo9.setVisibility(View.VISIBLE);
            int i;
            String group;
            String label;
            String[] items = currentWord.theme.split("##");
            for (i = 0; i < items.length; i++) {
                group = items[i];
                label = AppUtils.appendTwo(new StringBuilder(), group, "<u><font color=\"#303F9F\">(点击查看)</font></u>");
                TextView tvExample = new TextView(activity);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                tvExample.setLayoutParams(params);
                tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tvExample.setTextColor(this.getResources().getColor(R.color.colorAndroidText));
                tvExample.setText(Html.fromHtml(label));
                tvExample.setOnClickListener(new WordMainGroupClickListener(this, i));
                llInfo9.addView(tvExample);
            }
        }

        if (currentWord.tag.length() > 0) {
            llInfo10.setVisibility(View.VISIBLE);
            TextView tvExample = new TextView(activity);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            tvExample.setLayoutParams(params);
            tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvExample.setTextColor(this.getResources().getColor(R.color.colorAndroidText));
            tvExample.setText(Html.fromHtml(currentWord.tag));
            llInfo10.addView(tvExample);
        } else {
            llInfo10.setVisibility(View.GONE);
        }
        if (currentWord.color.length() > 0) {
            llInfo11.setVisibility(View.VISIBLE);
            TextView tvExample = new TextView(activity);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            tvExample.setLayoutParams(params);
            tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvExample.setTextColor(this.getResources().getColor(R.color.colorAndroidText));
            tvExample.setText(Html.fromHtml(currentWord.color));
            llInfo11.addView(tvExample);
        } else {
            llInfo11.setVisibility(View.GONE);
        }
        // Root, prefix and suffix parts are joined in that order, each with its label and a br
        // tag. Example: mode "port" with desc "able" gives a root line followed by a suffix line.
        if (currentWord.mode.length() > 0 || currentWord.weight.length() > 0 || currentWord.desc.length() > 0) {
            llWordRoot.setVisibility(View.VISIBLE);
            TextView tvExample = new TextView(activity);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            tvExample.setLayoutParams(params);
            tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvExample.setTextColor(this.getResources().getColor(R.color.colorAndroidText));
            String s = "";
            if (currentWord.mode.length() > 0) {
                s = AppUtils.appendTwo(new StringBuilder("[词根]"), currentWord.mode, "<br>");
            }
            if (currentWord.weight.length() > 0) {
                s = AppUtils.appendTwo(AppUtils.newBuilder(s, "[前缀]"), currentWord.weight, "<br>");
            }
            if (currentWord.desc.length() > 0) {
                s = AppUtils.appendTwo(AppUtils.newBuilder(s, "[后缀]"), currentWord.desc, "<br>");
            }
            tvExample.setText(Html.fromHtml(s));
            llWordRoot.addView(tvExample);
        } else {
            llWordRoot.setVisibility(View.GONE);
        }

        // 字母音频和学习记录
        letterData = readFileBytes(MainApp.filesDirPath + "/Letter.data");

        // A study record is written only for units with a positive _id. Its key includes
        // activity.retryCount, so each cursor value keeps one latest entry. apply() writes
        // asynchronously.
        if (unitInfo._id > 0) {
            SharedPreferences.Editor prefs = AppUtils.getPrefsEditor(activity, "WSQSBXGNYYFiles", Context.MODE_PRIVATE);
            prefs.putString("ItemStudied" + activity.retryCount, "您学习了单词 " + currentWord.bookKey);
            prefs.apply();
        }

        // In mode 3 the next button reads "结束" on the last word and "下一个" otherwise. With remember
        // set, the screen runs on its own, and the previous button becomes a visible pause button
        // even on the first word.
        if (MainApp.settings.timeout == 3) {
            if (unitInfo.StudyingIndex == total - 1) {
                nextButton.setText("结束");
            } else {
                nextButton.setText("下一个");
            }
            if (MainApp.settings.remember) {
                playPosition = 0;
                elapsedTime = 0;
                prevButton.setText("暂停");
                prevButton.setVisibility(View.VISIBLE);
                // Handler and task are created once and reused. Posting with zero delay runs the
                // task on the next main-loop pass, after this method returns.
                if (handler == null) {
                    handler =new  Handler(Looper.getMainLooper());
                }
                if (autoAdvanceTask == null) {
                    autoAdvanceTask = new PlaybackRunnable(this);
                }
                handler.postDelayed(autoAdvanceTask, 0);
            } else {
                prevButton.setText("上一个");
                // Calls the shared listener directly with the icon as if it were tapped. The first
                // icon wins, and nothing plays when both are disabled.
                if (ivSign1.isEnabled()) audioListener.onClick(ivSign1);
                else if (ivSign2.isEnabled()) audioListener.onClick(ivSign2);
            }
        } else {
            // Outside mode 3 the labels are fixed and the first available pronunciation plays at
            // once, as in the manual branch above.
            nextButton.setText("继续");
            prevButton.setText("上一个");
            if (ivSign1.isEnabled()) audioListener.onClick(ivSign1);
            else if (ivSign2.isEnabled()) audioListener.onClick(ivSign2);
        }
    }
}
