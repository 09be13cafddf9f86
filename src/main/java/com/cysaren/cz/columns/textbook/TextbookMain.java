/*
 * Shows one textbook unit as a list of sentences split into sections, and plays each sentence's
 * slice of audio at an adjustable speed beside a follow-read score panel. onViewCreated wires the
 * views and listeners and reads the saved preferences. It then either builds the first section
 * from the unit's cached sentence list, or shows a loading popup and sends request 118, whose rows
 * onJsonResult turns into BookDetail records while queueing audio downloads. playSentence relies
 * on resolveAudioPath and setupTimeDisplay to prepare the shared MediaPlayer and compute the
 * slice, then hands off to startPlayback. stopPlayback, loadNextSentences and onDestroyView undo
 * that state. The fields currentIndex, currentAudioPath, playTimer and the in-place `sentences`
 * list tie these calls together.
 */
package com.cysaren.cz.columns.textbook;

import com.cysaren.app.utilitis.MiscUtils;

import tasks.DownloadTask;

import adapter.ItemClickDispatcher;

import app.data.BookDetail;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 教材课文页面主 Fragment
 * <p>
 * 按段落显示课文句子列表，支持段落切换、句子音频播放（可调速）以及跟读评分结果的显示。
 */
public class TextbookMain extends BaseMainFragment {

    // ---- 成员变量 ----

    /** 音频进度条 */
    public SeekBar audioSeekBar;
    /** 音频结束时间 */
    public TextView endTimeText;
    /** 当前正在播放的图标 */
    public ImageView currentPlayView;
    /** 音频下载进度条 */
    public ProgressBar loadProgress;
    public int sectionFlag;
    /** 音频播放进度文本 */
    public TextView progressText;
    /** 当前片段播放起点（毫秒） */
    public int startMs;
    /** 播放进度定时器 */
    public com.cysaren.cz.columns.readrecord.ExerciseTimer playTimer;
    /** 当前片段播放时长（毫秒） */
    public int remainingMs;
    /** 已存在或已加入下载队列的音频文件名集合 */
    public ArrayList queuedAudioKeys;
    /** "上一段落"按钮 */
    public Button prevSectionButton;
    /** 是否始终播放原音 */
    public boolean originalSound;
    /** 已发起的音频下载数量 */
    public int pendingDownloads;
    /** 朗读速度（除以 10 为倍速） */
    public int textSpeed;
    /** 循环模式 */
    public int loopMode;
    /** 播放暂停按钮 */
    public ImageButton playButton;

    /**
     * Read from the ShowTextMode preference (default 0) and copied into each sentence's rank field
     * when a section is parsed or entered.
     */
    public int showTextMode;
    public ImageView recordIcon;
    public Button nextSectionButton;
    /** 句子列表 View */
    public ListView sentenceList;
    public boolean autoNext;
    /**
     * Adapter over `sentences`; playSentence moves its selectedPosition, and section changes
     * refresh it through notifyDataSetChanged.
     */
    public TextbookAdapter adapter;
    /** 音频播放器 */
    public MediaPlayer mediaPlayer;

    public ImageView shieldImage4;
    public TextView sectionTitle;
    /** The unit title above the sentence list. */
    public TextView titleView;
    /** 当前跟读句子的编号 */
    public int sentenceId;
    public Button pronunButton;
    /** 当前段落的句子列表 */
    public ArrayList sentences;
    /**
     * Read from the ReadTextContinue preference, default true.
     */
    public boolean readTextContinue;


    /** 本句是否打分 */
    public boolean hasScore;
    public ImageView shieldImage5;

    public TextView pronunText;

    /**
     * Fixed at construction from lastUnit. Its m_textlist holds every sentence of the unit, across
     * all sections, and stays filled after this view is gone, so a later view of the same unit
     * skips the network request.
     */
    public final BookInfo.UnitInfo unitInfo;

    /**
     * Position in `sentences` of the sentence that is playing, or -1 for none; reset on view
     * creation and on each section change.
     */
    public int currentIndex;
    /**
     * Path that mediaPlayer is currently prepared with; null while preparing or after a failed
     * prepare, so the next play prepares again.
     */
    public String currentAudioPath;
    public ImageView shieldImage2;
    public ProgressBar scoreProgress;
    /** 下载音频的根目录路径 */
    public String audioBaseDir;
    /**
     * Read from the ShowTextDetail preference (default true) and copied into each sentence's
     * hidden field.
     */
    public boolean showTextDetail;
    public AudioRecorder fetchTask;
    public WordItemToggleClickListener recordHelper;
    public WordLookupClickListener seekListener;
    public ImageView shieldImage1;
    public TextView startTimeText;
    public TextView scoreText;
    public ImageView shieldImage3;
    public LinearLayout shieldLayout;
    /** 由句子时长与设置推算的时长（秒），限定在 2 到 60 之间 */
    public int durationSec;
    public ImageView playRecordIcon;
    public com.cysaren.cz.columns.readrecord.CountdownTimer secondTimer;
    /** 是否正在播放当前句子 */
    public boolean sentencePlaying;
    public TrackSelectListener playListener;
    /**
     * Reset together with pendingDownloads in the 118 handler; when it is not below
     * pendingDownloads after parsing, the list scroll is posted.
     */
    public int loadedCount;
    public LinearLayout pronunLayout;
    /** 附加的跟读时长（秒） */
    public int readTime;
    public boolean recording;

    // ---- 初始化 ----

    public TextbookMain() {
        // Later changes to lastUnit do not reach this field, although the 118 request reads
        // lastUnit's id directly.
        unitInfo = MainApp.adManager.lastUnit;
    }


    // ---- JSON 结果统一分发 ----

    @Override
    public final void onJsonResult(int funcId, String code, JSONArray rows, String msg) {
        // Request 118 delivers the unit's sentence rows and 119 the full-text page; other ids are
        // ignored.
        switch (funcId) {
            case 118:
                // 单元信息，如果失败返回主页
                this.pendingDownloads = 0;
                this.loadedCount = 0;
                loadProgress.setProgress(0);

                // -1 means no row seen yet. The first row's section id becomes the shown section;
                // every row still goes into m_textlist.
                int currentSection = -1;// 只显示与第一个句子同一段落的内容。
                String sectionTitle = "";
                if (rows != null) {
                    for (int i = 0; i < rows.length(); i++) {
                        JSONArray value = rows.optJSONArray(i);
                        // A missing or non-positive text id in any row aborts the whole parse: a
                        // toast, the popup dismissed, and navigation home. Rows added before it
                        // remain in m_textlist.
                        if (value.optInt(0, -1) <= 0) {
                            Toast.makeText(activity, "无法读取单元信息，请检查您是否已购买本书。", Toast.LENGTH_SHORT).show();
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                                popupWindow = null;
                            }
                            activity.navController.navigate(R.id.id_home);
                            return;
                        }
                        // Columns are read by position and absent ones fall back to the given
                        // defaults; column 38 is read as an int further down.
                        int textID = value.optInt(0, 0);
                        int sectionID = value.optInt(1, 0);
                        String secTitle = value.optString(2, "");
                        String audioName = value.optString(3, "");
                        String audioURL = value.optString(4, "");
                        String noteText = value.optString(5, "");
                        String audioTiny = value.optString(6, "");
                        double startTime = value.optDouble(7, 0);
                        double endTime = value.optDouble(8, 0);
                        String lineE = value.optString(9, "");
                        String lineF = value.optString(10, "");
                        String lineG = value.optString(11, "");
                        int scoreflag = value.optInt(12, 0);
                        String phonetic = value.optString(13, "");
                        String readText = value.optString(14, "");
                        String transltaion = value.optString(15, "");
                        int rank = value.optInt(16, 0);
                        int level = value.optInt(17, 0);
                        int extraF = value.optInt(18, 0);
                        String extraA = value.optString(19, "");
                        String extraB = value.optString(20, "");
                        String extraC = value.optString(21, "");
                        String extraD = value.optString(22, "");
                        String extraDURL = value.optString(23, "");
                        String extraE = value.optString(24, "");
                        String extraI = value.optString(25, "");
                        String extraJ = value.optString(26, "");
                        String extraK = value.optString(27, "");
                        String extraL = value.optString(28, "");
                        String extraLURL = value.optString(29, "");
                        String extraM = value.optString(30, "");
                        String extraP = value.optString(31, "");
                        String extraQ = value.optString(32, "");
                        String extraR = value.optString(33, "");
                        String extraS = value.optString(34, "");
                        String extraSURL = value.optString(35, "");
                        String extraT = value.optString(36, "");
                        String sentenceCode = value.optString(37, "");
                        String extraV = value.optString(39, "");
                        String extraW = value.optString(40, "");
                        String extraX = value.optString(41, "");
                        String extraY = value.optString(42, "");
                        String extraZ = value.optString(43, "");
                        String lineAA = value.optString(44, "");

                        // BookDetail serves as the sentence record under other field names:
                        // seriesIndex is the text id, size the section id, keyword the section
                        // title, image the audio file name, price and rating the start and end
                        // seconds, and copies the score flag. free marks the playing sentence,
                        // year -1 means no score yet, and discount and weight get the playback
                        // range later.
                        BookDetail sentence = new BookDetail();
                        sentence.free = false;
                        sentence.year = -1;
                        sentence.nickname = "";
                        sentence.intro = "";
                        sentence.discount = 0;
                        sentence.weight = 0;
                        sentence.seriesIndex = textID;
                        sentence.size = sectionID;
                        sentence.keyword = secTitle;
                        sentence.image = audioName;
                        sentence.summary = noteText;
                        sentence.remark = sentenceCode;
                        sentence.region = audioTiny;
                        // Values below 0.001 are treated by applyScore and setupTimeDisplay as
                        // "from the file start" and "to the file end".
                        sentence.price = startTime;
                        sentence.rating = endTime;
                        sentence.tag = lineE;
                        sentence.subtitle = lineF;
                        sentence.category = lineG;
                        sentence.copies = scoreflag;
                        sentence.author = phonetic;
                        sentence.source = readText;
                        sentence.ownerName = transltaion;
                        sentence.nickname2 = extraA;
                        sentence.cover = extraB;
                        sentence.thumbnail = extraC;
                        sentence.coverUrl = extraD;
                        sentence.location = extraE;
                        sentence.rank = rank;
                        sentence.altTitle = extraV;
                        sentence.language = extraW;
                        sentence.format = extraI;
                        sentence.label2 = extraJ;
                        sentence.shelf = extraK;
                        sentence.series = extraL;
                        sentence.publisher = extraM;
                        sentence.duration = level;
                        sentence.note = extraX;
                        sentence.rawTitle = extraY;
                        sentence.ownerId = extraP;
                        sentence.translator = extraQ;
                        sentence.isbn = extraR;
                        sentence.edition = extraS;
                        sentence.version2 = extraT;
                        sentence.priority = extraF;
                        sentence.hash = extraZ;
                        sentence.code = lineAA;
                        // Column 38 is the third word's id, as 17 and 18 are the first and second word's.
                        sentence.pageCount = value.optInt(38, 0);
                        // These fields carry the current display preferences, and
                        // loadNextSentences refreshes them on entering a section; rank here
                        // replaces the column-16 value assigned above.
                        sentence.hidden = showTextDetail;
                        sentence.rank = showTextMode;
                        // 放入下载队列
                        if (audioURL.length() > 2 && !queuedAudioKeys.contains(audioName) && isInsideAudioDir(audioName)) {
                            downloadAudio(audioURL, audioBaseDir + audioName);
                            queuedAudioKeys.add(audioName);
                        }
                        // The same rule for the extra audio name/URL pairs in columns 22/23, 28/29
                        // and 34/35.
                        if (extraDURL.length() > 2 && !queuedAudioKeys.contains(extraD) && isInsideAudioDir(extraD)) {
                            downloadAudio(extraDURL, audioBaseDir + extraD);
                            queuedAudioKeys.add(extraD);
                        }
                        if (extraLURL.length() > 2 && !queuedAudioKeys.contains(extraL) && isInsideAudioDir(extraL)) {
                            downloadAudio(extraLURL, audioBaseDir + extraL);
                            queuedAudioKeys.add(extraL);
                        }
                        if (extraSURL.length() > 2 && !queuedAudioKeys.contains(extraS) && isInsideAudioDir(extraS)) {
                            downloadAudio(extraSURL, audioBaseDir + extraS);
                            queuedAudioKeys.add(extraS);
                        }
                        // Records the sentence's position in m_textlist before adding it;
                        // loadNextSentences adds this to the section size to find where the next
                        // section starts.
                        sentence.index = unitInfo.m_textlist.size();
                        unitInfo.m_textlist.add(sentence);
                        if (currentSection == -1) {
                            currentSection = sectionID;
                            sectionTitle = secTitle;
                        }
                        if (currentSection == sectionID) {
                            sentences.add(sentence);
                        }
                    }
                }
                // A positive section id shows the title, with "Section N" when blank, and the next
                // button; prev stays hidden on the first section. A section id of 0 or below, or
                // no rows, hides all three.
                if (currentSection > 0) {
                    if (sectionTitle.trim().length() <= 0) sectionTitle = "Section " + currentSection;
                    this.sectionTitle.setVisibility(View.VISIBLE);
                    prevSectionButton.setVisibility(View.INVISIBLE);
                    nextSectionButton.setVisibility(View.VISIBLE);
                    this.sectionTitle.setText(sectionTitle);
                } else {
                    this.sectionTitle.setVisibility(View.GONE);
                    prevSectionButton.setVisibility(View.INVISIBLE);
                    nextSectionButton.setVisibility(View.INVISIBLE);
                }
                // With every file already local, pendingDownloads is 0 and so is the maximum.
                this.loadProgress.setMax(this.pendingDownloads);
                adapter.notifyDataSetChanged();
                // In loop mode 2, a ScrollToPositionRunnable with mode 1 is posted on the main
                // looper after 500 ms.
                if (this.loopMode == 2) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new ScrollToPositionRunnable(this, 1), 500);
                }
                // For example, when every audio file already existed, both counters are 0, and the
                // mode-2 scroll is posted on the list after 200 ms.
                if (this.loadedCount >= this.pendingDownloads) {
                    sentenceList.postDelayed(new ScrollToPositionRunnable(this, 2), 200);
                }
                break;
            case 119:
                // 课文全文文本信息显示
                JSONArray jsonArray2 = rows.optJSONArray(0);
                if (jsonArray2 != null) {
                    TextbookHolder page = new TextbookHolder(activity, jsonArray2);
                    if (page.dialog != null) {
                        // The dialog's window must exist before its content and size can be set,
                        // so a null window skips showing.
                        Window win = page.dialog.getWindow();
                        if (win != null) {
                            win.setContentView(page.contentView);
                            // 设置窗口大小为屏幕的95%x90%。
                            win.setLayout((int) (MainApp.reserved * 0.95), (int) (MainApp.sessionCount * 0.9));
                            page.dialog.setCancelable(true);
                            page.dialog.show();
                        }
                    }
                }
        }
    }

    /**
     * Sets all five shield icons to the ic_shield_full_u image and shows the shield row;
     * applyScore uses it for unscored sentences and those with no result.
     */
    public final void resetShields() {
        shieldImage1.setImageResource(R.drawable.ic_shield_full_u);
        shieldImage2.setImageResource(R.drawable.ic_shield_full_u);
        shieldImage3.setImageResource(R.drawable.ic_shield_full_u);
        shieldImage4.setImageResource(R.drawable.ic_shield_full_u);
        shieldImage5.setImageResource(R.drawable.ic_shield_full_u);
        shieldLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 从 SharedPreferences 加载课文播放偏好设置
     */
    public final void loadPrefs() {
        // Called once from onViewCreated, before any sentence is built or played. textSpeed
        // defaults to 10, which startPlayback turns into 1.0x, and readTime to 1 extra second.
        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE);
        this.textSpeed = preferences.getInt("TextSpeed", 10);
        this.readTime = preferences.getInt("ReadTime", 1);
        this.showTextMode = preferences.getInt("ShowTextMode", 0);
        this.loopMode = preferences.getInt("LoopMode", 0);
        this.originalSound = preferences.getBoolean("OriginalSound", false);
        this.showTextDetail = preferences.getBoolean("ShowTextDetail", true);
        this.readTextContinue = preferences.getBoolean("ReadTextContinue", true);
    }

    /**
     * 下载音频文件到本地指定路径
     */
    public final void downloadAudio(String url, String key) {
        // Counted before the task starts, so loadProgress's maximum already includes it when
        // onJsonResult sets it after the loop. key is the local destination path.
        this.pendingDownloads++;
        new DownloadTask(1, new ResultListener(this)).executeOnExecutor(ErrorBookRequest.cachedExecutor, url, key);
    }

    /**
     * Both paths are made canonical, and the target must start with the base plus a separator.
     * With base /d/audio/, "a.mp3" gives /d/audio/a.mp3 and passes, while "../a.mp3" gives
     * /d/a.mp3 and fails. An empty name gives the base itself and fails, and an IOException also
     * yields false.
     */
    private boolean isInsideAudioDir(String name) {
        try {
            String base = new File(audioBaseDir).getCanonicalPath();
            String target = new File(audioBaseDir + name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Loads the sentence's follow-read panel: the text and id to read, whether it is scored, the
     * allowed recording time, the shield row and the replay icon.
     */
    public static void applyScore(TextbookMain main, BookDetail res) {
        main.pronunText.setText(res.summary);
        main.sentenceId = res.seriesIndex;
        // copies holds the score flag from column 12; any positive value means scored.
        main.hasScore = res.copies > 0;
        main.recordIcon.setImageLevel(1);

        // Time is rounded after adding 0.5. With start 1.2 and end 4.5, 3.3 + 0.5 gives 4 seconds,
        // and with readTime 1 that is 5. With both times zero the whole file length is used; with
        // only the end zero, the file length minus the start.
        if ((res.rating < 0.001 && res.price < 0.001)) {
            main.durationSec = (int) Math.round(main.mediaPlayer.getDuration() / 1000.0 + 0.5);
        } else if (res.rating < 0.001) {
            main.durationSec = (int) Math.round(main.mediaPlayer.getDuration() / 1000.0 - res.price + 0.5);
        } else {
            main.durationSec = (int) Math.round(res.rating - res.price + 0.5);
        }
        // 最短2秒，最长60秒。
        main.durationSec += main.readTime;
        // The clamp follows the readTime addition, so a 0-second slice with readTime 1 still
        // yields 2.
        if (main.durationSec < 2) main.durationSec = 2;
        else if (main.durationSec > 60) main.durationSec = 60;

        main.scoreProgress.setVisibility(View.INVISIBLE);
        if (!main.hasScore) {
            main.resetShields();
            main.scoreText.setText("本句不打分。");
        } else if (res.year >= 0) {
            String sb = AppUtils.newBuilder("得分：".concat(res.nickname), " ")
                    .append(res.intro).toString();
            main.scoreText.setText(sb);
            main.shieldLayout.setVisibility(View.VISIBLE);
            if (res.year >= 1) main.shieldImage1.setImageResource(R.drawable.ic_shield_full_d);
            else main.shieldImage1.setImageResource(R.drawable.ic_shield_full_u);
            if (res.year >= 2) main.shieldImage2.setImageResource(R.drawable.ic_shield_full_d);
            else main.shieldImage2.setImageResource(R.drawable.ic_shield_full_u);
            if (res.year >= 3) main.shieldImage3.setImageResource(R.drawable.ic_shield_full_d);
            else main.shieldImage3.setImageResource(R.drawable.ic_shield_full_u);
            if (res.year >= 4) main.shieldImage4.setImageResource(R.drawable.ic_shield_full_d);
            else main.shieldImage4.setImageResource(R.drawable.ic_shield_full_u);
            if (res.year >= 5) main.shieldImage5.setImageResource(R.drawable.ic_shield_full_d);
            else main.shieldImage5.setImageResource(R.drawable.ic_shield_full_u);
        } else {
            // Negative year, such as the -1 set during parsing, means not yet scored, so the text
            // is cleared.
            main.resetShields();
            main.scoreText.setText("");
        }
        // The recording path is built the same way as in resolveAudioPath, so the replay icon
        // turns on only when that method would find a non-empty recording.
        String filePath = AppUtils.appendIntAndString(new StringBuilder().append(main.audioBaseDir).append(MainApp.settings.userId).append("_"),
                main.sentenceId, ".wav");
        File soundfile = new File(filePath);
        if (soundfile.exists() && soundfile.isFile() && soundfile.length() > 0) {
            main.playRecordIcon.setImageLevel(1);
        } else {
            main.playRecordIcon.setImageLevel(0);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // imagePath is a base-class field set before inflation.
        imagePath = "TextbookMain";
        return inflater.inflate(R.layout.fragment_textbookmain, container, false);
    }

    // ---- 生命周期 ----

    @Override
    public final void onDestroyView() {
        // The sentence records outlive this view inside unitInfo, so the playing flag is cleared
        // here. Otherwise it would still show as playing when the unit is opened again. The player
        // is released and nulled, and both timers are cancelled, so no callback touches the
        // destroyed views.
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (currentIndex >= 0 && currentIndex < sentences.size()) {
            BookDetail sentence = (BookDetail) sentences.get(currentIndex);
            if (sentence != null && sentence.free) {
                sentence.free = false;
            }
        }

        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }


        if (fetchTask != null) {
            fetchTask.release();
            fetchTask = null;
        }
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: views are looked up first, then playback state is reset, then
        // listeners and the player are created. Preferences are read before the sentence list is
        // built or the request is sent.
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar("课文详解", unitInfo.unitname);
        sentenceList = rootView.findViewById(R.id.lvSentancelist);
        prevSectionButton = rootView.findViewById(R.id.btPreSection);
        nextSectionButton = rootView.findViewById(R.id.btNextSection);

        sectionTitle = rootView.findViewById(R.id.tvSectionTitle);
        shieldLayout = rootView.findViewById(R.id.llShield);

        pronunLayout = rootView.findViewById(R.id.llPronun);
        pronunButton = rootView.findViewById(R.id.btPronun);
        pronunText = rootView.findViewById(R.id.tvPronunText);
        recordIcon = rootView.findViewById(R.id.ivRecord);
        playRecordIcon = rootView.findViewById(R.id.ivPlayrecord);
        scoreText = rootView.findViewById(R.id.tvScore);
        shieldImage1 = rootView.findViewById(R.id.ivShield1);
        shieldImage2 = rootView.findViewById(R.id.ivShield2);
        shieldImage3 = rootView.findViewById(R.id.ivShield3);
        shieldImage4 = rootView.findViewById(R.id.ivShield4);
        shieldImage5 = rootView.findViewById(R.id.ivShield5);
        scoreProgress = rootView.findViewById(R.id.pbGetscore);

        playButton = rootView.findViewById(R.id.ibtPalyAudio);
        progressText = rootView.findViewById(R.id.tvProgress);
        endTimeText = rootView.findViewById(R.id.tvEnd);
        audioSeekBar = rootView.findViewById(R.id.sbAudio);
        startTimeText = rootView.findViewById(R.id.tvStart);
        TextView textView3 = rootView.findViewById(R.id.tvTitle);
        titleView = textView3;
        ImageButton lastButton = rootView.findViewById(R.id.ibtPrevious);
        ImageButton nextButton = rootView.findViewById(R.id.ibtNext);
        LinearLayout recordButton = rootView.findViewById(R.id.llRecord);
        LinearLayout palyRecordButton = rootView.findViewById(R.id.llPlayrecord);


        // Nothing is selected or playing yet; -1 is the "none" value that playSentence,
        // stopPlayback and onDestroyView check for.
        this.remainingMs = 0;
        this.startMs = 0;
        currentIndex = -1;
        sentenceId = -1;
        currentPlayView = null;

        playListener = new TrackSelectListener(this);
        seekListener = new WordLookupClickListener(this);
        recordHelper = new WordItemToggleClickListener(this);


        // A fresh player for each view; onDestroyView stops and releases it.
        mediaPlayer = new MediaPlayer();
        // resolveAudioPath casts this tag to Boolean, so it must be set before any sentence is
        // played. FALSE lets the user's own recording be preferred.
        pronunButton.setTag(Boolean.FALSE);
        pronunLayout.setVisibility(View.GONE);
        scoreProgress.setVisibility(View.INVISIBLE);
        textView3.setText(unitInfo.unittitle);
        // The directory path ends in "/audio/" because file names are appended to it directly,
        // both for downloads and for playback.
        this.audioBaseDir = AppUtils.appendIntAndString(
                new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/audio/");
        // Files already on disk count as queued, so the 118 parse does not fetch them again.
        this.queuedAudioKeys = MiscUtils.listFileNames(this.audioBaseDir);
        Button settingsButton = rootView.findViewById(R.id.btSettings);
        settingsButton.setOnClickListener(new SettingsDialogOpener(this, settingsButton));

        loadPrefs();

        pronunButton.setOnClickListener(new FollowReadClickListener(this));
        recordButton.setOnClickListener(new RecordPermissionClickListener(this));
        palyRecordButton.setOnClickListener(new RecordToggleListener(this));
        sentenceList.setOnItemClickListener(new ItemClickDispatcher(this, 21));
        playButton.setOnClickListener(new PlayPauseListener(this));// 播放暂停按钮
        audioSeekBar.setOnSeekBarChangeListener(new com.cysaren.cz.columns.ganhuo.SeekBarDispatcher(4, this));

        prevSectionButton.setOnClickListener(new UndoLastClickListener(this));// 上一段落
        nextSectionButton.setOnClickListener(new StopClickListener(this));// 下一段落
        audioSeekBar.setOnTouchListener(new com.cysaren.cz.columns.diandu.ColumnTouchListener(6, this));
        lastButton.setOnClickListener(new PreviousClickListener(this));
        nextButton.setOnClickListener(new NextUnitClickListener(this));

        // Created once; later section changes clear and refill this same list instead of replacing
        // it.
        sentences = new ArrayList<>();
        // With no cached sentences, a non-touchable loading popup is shown and request 118 is
        // sent, and onJsonResult fills the list later. Otherwise the first section is built right
        // away.
        if (unitInfo.m_textlist == null || unitInfo.m_textlist.size() == 0) {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(false);
            View loadingView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            loadProgress = loadingView.findViewById(R.id.pbLoading);
            loadProgress.setProgress(0);
            popupWindow.setContentView(loadingView);
            View parentView = requireActivity().getWindow().getDecorView();
            popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            // The 118 handler appends to this list, so it must exist before the response arrives.
            unitInfo.m_textlist = new ArrayList<>(); // 防止空指针

            // The request is signed after its parameters are in place, then given its mode and
            // URL, and run on the shared executor.
            ErrorBookRequest netTask = new ErrorBookRequest(activity);
            HashMap<String, String> params = AppUtils
                    .mapOfPairs("funcid", String.valueOf(118), "marketid", "E");
            params.put("bookid", String.valueOf(MainApp.adManager.bookId));
            params.put("unitid", String.valueOf(MainApp.adManager.lastUnit._id));
            netTask.signRequest(params);
            netTask.mode = 1;
            netTask.url = "https://app.textbook.example/v3/bookdata/sentancelist2";
            netTask.executeOnExecutor(ErrorBookRequest.cachedExecutor);
            sectionTitle.setVisibility(View.GONE);
            prevSectionButton.setVisibility(View.INVISIBLE);
            nextSectionButton.setVisibility(View.INVISIBLE);
        } else {
            // Uses the same grouping as the 118 handler, taking the first sentence's section id
            // and title.
            int currentSection = -1;
            String sectionTitle = "";
            for (int i = 0; i < unitInfo.m_textlist.size(); i++) {
                BookDetail sentence = unitInfo.m_textlist.get(i);
                if (currentSection == -1) {
                    currentSection = sentence.size;
                    sectionTitle = sentence.keyword;
                }
                if (currentSection == sentence.size) {
                    sentences.add(sentence);
                }
            }
            if (currentSection > 0) {
                if (sectionTitle.trim().length() <= 0) sectionTitle = "Section " + currentSection;
                this.sectionTitle.setVisibility(View.VISIBLE);
                prevSectionButton.setVisibility(View.INVISIBLE);
                nextSectionButton.setVisibility(View.VISIBLE);
                this.sectionTitle.setText(sectionTitle);
            } else {
                this.sectionTitle.setVisibility(View.GONE);
                prevSectionButton.setVisibility(View.INVISIBLE);
                nextSectionButton.setVisibility(View.INVISIBLE);
            }
        }

        adapter = new TextbookAdapter(this, activity, sentences);
        sentenceList.setAdapter(adapter);
        // In loop mode 2, a mode-0 scroll is posted after 500 ms.
        if (loopMode == 2) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ScrollToPositionRunnable(this, 0), 500);
        }
        // The key is suffixed with the activity's retryCount; for example, 3 gives "ItemStudied3".
        SharedPreferences.Editor preferences = AppUtils.getPrefsEditor(activity, "WSQSBXGNYYFiles", Context.MODE_PRIVATE);
        preferences.putString("ItemStudied" + this.activity.retryCount,
                "您学习了 " + unitInfo.unittitle + " 的课文。");
        preferences.apply();
    }


    /**
     * 停止当前音频播放，并恢复播放图标与句子的播放状态
     */
    public final void stopPlayback() {
        // 停止播放
        if (playTimer != null) {
            // The timer is cancelled first so it stops driving progress. The player is paused
            // rather than stopped and stays prepared, so replaying the same file can skip
            // preparing it again.
            playTimer.cancel();
            playTimer = null;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playButton.setImageResource(R.drawable.ic_bottom_play);
        if (currentPlayView != null) {
            // The icon's tag holds a file path. A null tag or one shorter than 3 characters
            // returns at once, which also leaves the sentence's playing flag as it is.
            String source = (String) currentPlayView.getTag();
            if (source == null || source.length() < 3) return;
            File soundfile = new File(source);
            if (soundfile.exists() && soundfile.isFile() && soundfile.length() > 0) {
                currentPlayView.setImageLevel(1);
            }
        }

        // The list is refreshed only when the flag actually changes.
        if (currentIndex >= 0 && currentIndex < sentences.size()) {
            BookDetail sentence = (BookDetail) sentences.get(currentIndex);
            if (sentence != null && sentence.free) {
                sentence.free = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 确定句子要播放的音频文件，并设定播放区间
     */
    public final String resolveAudioPath(BookDetail sentence) {
        // 优先使用本地跟读录音，此时从头播放整个文件
        if (!(Boolean) pronunButton.getTag() && !originalSound) {
            // The recording is used only when the toggle tag is false and original sound is off.
            // It plays as a whole, so discount and weight are 0, meaning from the start to the
            // file end.
            String filePath = AppUtils.appendIntAndString(
                    new StringBuilder().append(audioBaseDir).append(MainApp.settings.userId).append("_"),
                    sentence.seriesIndex, ".wav");
            File soundfile = new File(filePath);
            if (soundfile.exists() && soundfile.isFile() && soundfile.length() > 0) {
                sentence.discount = 0;
                sentence.weight = 0;
                return filePath;
            }
        }
        // Otherwise the book audio is used with the sentence's own start and end seconds.
        // playSentence reads discount and weight right after this returns.
        sentence.discount = sentence.price;
        sentence.weight = sentence.rating;
        return audioBaseDir + sentence.image;
    }

    /**
     * 设置时间界面信息并返回时长（单位：毫秒）
     *
     */
    public final int setupTimeDisplay(double from, double to) {

        int duration;
        // For example, from 1.5 to 4.25 gives startMs 1500 and remainingMs 2750, shown as
        // "0:02.750". An end of 0.001 or less plays to the file end, so the player must already be
        // prepared.
        this.startMs = (int) (from * 1000);
        if (to > 0.001) {
            this.remainingMs = (int) ((to - from) * 1000);
        } else {
            this.remainingMs = mediaPlayer.getDuration() - this.startMs;
        }
        startTimeText.setText("0:00.000");
        progressText.setText("0:00.000");
        duration = this.remainingMs;
        // 75300 ms splits into 1 minute, 15 seconds and 300 ms, shown as "1:15.300".
        int minutes = duration / 1000 / 60;
        int seconds = duration / 1000 - minutes * 60;
        int milliseconds = duration % 1000;
        String timeStr = String.format(Locale.CHINESE, "%d:%02d.%03d", minutes, seconds, milliseconds);
        endTimeText.setText(timeStr);
        // The seek bar counts from the slice start, not from the file start.
        audioSeekBar.setMax(remainingMs);
        audioSeekBar.setProgress(0);
        return this.remainingMs;

    }

    /**
     * 播放当前段落中指定位置的句子
     */
    public static void playSentence(TextbookMain main, int position) {
        // A negative position is ignored. A position past the end, as when advancing beyond the
        // last sentence, only invalidates the list and plays nothing.
        if (position < 0) {
            return;
        }
        if (position >= main.sentences.size()) {
            main.adapter.notifyDataSetInvalidated();
            return;
        }
        // The selection moves even when the checks below stop playback.
        main.adapter.selectedPosition = position;
        trackSelector:
        {
            BookDetail sentence = (BookDetail) main.sentences.get(position);
            if (sentence == null) {
                break trackSelector;
            }

            // This also sets sentence.discount and playTo, which are read below.
            String filePath = main.resolveAudioPath(sentence);
            // A missing file, or a failed prepare, leaves the block without playing and without
            // changing currentIndex.
            if (!AppUtils.fileExists(filePath)) {
                break trackSelector;
            }
            main.currentPlayView = null;
            // The player is reset and prepared only when the file changes. Sentences sharing one
            // audio file seek within the already prepared player.
            if (!filePath.equals(main.currentAudioPath)) {
                main.mediaPlayer.reset();
                try {
                    // Cleared before setDataSource so that a failed prepare forces a fresh attempt
                    // on the next play.
                    main.currentAudioPath = null;
                    main.mediaPlayer.setDataSource(filePath);
                    main.mediaPlayer.prepare();
                    main.currentAudioPath = filePath;
                } catch (IOException e) {
                    e.printStackTrace();
                    break trackSelector;
                }
            }
            main.currentIndex = position;
            sentence.free = true;
            main.sentencePlaying = true;
            // discount is in seconds; 2.4 seeks to 2400 ms.
            main.mediaPlayer.seekTo((int) (sentence.discount * 1000));
            int duration = main.setupTimeDisplay(sentence.discount, sentence.weight);
            main.startPlayback(duration);
        }
    }

    /**
     * 加载单元句子列表中的下一段落
     */
    public static void loadNextSentences(TextbookMain main) {
        // An empty section has no first index to count from, so nothing changes.
        if (main.sentences == null || main.sentences.size() == 0) {
            return;
        }
        main.stopPlayback();
        // For example, a section holding unit positions 5–9 has size 5, so the next one starts at
        // 10. When 10 reaches the unit size the method returns, with playback already stopped.
        int firstSentenceIndex = ((BookDetail) main.sentences.get(0)).index; // 当前段落首句在单元列表中的位置
        int nextSectionStart = firstSentenceIndex + main.sentences.size();
        if (nextSectionStart >= main.unitInfo.m_textlist.size()) return;
        main.sentences.clear();
        main.sentences.trimToSize();
        int nextSectionId = -1;
        String nextSectionTitle = "";
        int index = nextSectionStart;
        // Sentences are taken while their section id matches the first one's, refreshing their
        // display fields along the way.
        while (index < main.unitInfo.m_textlist.size()) {
            BookDetail sentence = main.unitInfo.m_textlist.get(index);
            sentence.hidden = main.showTextDetail;
            sentence.rank = main.showTextMode;
            if (nextSectionId == -1) {
                nextSectionId = sentence.size;
                nextSectionTitle = sentence.keyword;
            }
            if (nextSectionId != sentence.size) break;
            main.sentences.add(sentence);
            index += 1;
        }
        main.sectionTitle.setText(nextSectionTitle);
        main.prevSectionButton.setVisibility(View.VISIBLE);
        // The next button hides once this section reaches the unit's last sentence.
        if (nextSectionStart + main.sentences.size() >= main.unitInfo.m_textlist.size()) {
            main.nextSectionButton.setVisibility(View.INVISIBLE);
        } else {
            main.nextSectionButton.setVisibility(View.VISIBLE);
        }
        // Selection and playback state are reset, since indexes into the old section no longer
        // apply.
        main.currentIndex = -1;
        main.sentenceId = -1;
        main.currentPlayView = null;
        main.adapter.notifyDataSetChanged();
    }

    /**
     * 开始播放音频，并启动播放进度定时器
     *
     * @param duration 播放时长（毫秒）
     */
    public final void startPlayback(long duration) {
        // A zero or negative duration starts nothing, for example a slice whose end is not after
        // its start.
        if (duration <= 0) {
            return;
        }
        // 按设置调整播放速度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The speed is textSpeed/10, so 12 gives 1.2x. It is set only when it differs by more
            // than 0.01, and only on API 23 and up, where PlaybackParams exists.
            if (Math.abs(mediaPlayer.getPlaybackParams().getSpeed() - this.textSpeed / 10.0f) > 0.01) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(this.textSpeed / 10.0f));
            }
        }
        mediaPlayer.start();
        playButton.setImageResource(R.drawable.ic_pause);

        // Earlier timers are cancelled so that two timers never drive the same playback.
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
        // 按播放速度换算时长，启动进度定时器
        playTimer = new com.cysaren.cz.columns.readrecord.ExerciseTimer(this, duration * 10 / this.textSpeed, 10);
        playTimer.start();
    }
}
