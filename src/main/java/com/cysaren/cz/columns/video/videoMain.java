/*
 * Plays one study item of a unit, either a video or, for media type 1, audio over a randomly
 * cycling picture, next to a list of timed sentences that the user can jump between, record and
 * play back. onViewCreated binds the views and listeners and then loads the item: through
 * loadStudyItem, or first through request 80, whose result onJsonResult stores in unitInfo before
 * calling loadStudyItem. loadStudyItem starts playback with playVideo and sends request 81, whose
 * rows onJsonResult turns into trackList entries. selectTrack, onActivityResult and showSentence
 * all update the same state: playingIndex, each item's playing flag, the adapter's
 * selectedPosition and the play button's image and tag. stopPlayback, onPause and onDestroyView
 * stop or release that playback and recording state.
 */
package com.cysaren.cz.columns.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.cz.columns.ganhuo.SeekBarDispatcher;
import com.cysaren.cz.columns.pattern.MixedItemAdapter;
import com.cysaren.cz.columns.diandu.ColumnTouchListener;
import com.cysaren.app.utilitis.ErrorBookRequest;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.AutoSwitchImageView;
import com.cysaren.app.utilitis.CustomVideoView;
import com.cysaren.app.utilitis.MiscUtils;

import adapter.PreparedHandler;
import app.dispatch2.DispatchTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class videoMain extends com.cysaren.app.utilitis.BaseMainFragment
{
    public ListView trackListView;//播放列表
    public LinearLayout shieldLayout;//成绩分布
    public LinearLayout pronunLayout;//跟读成绩
    public Button pronunButton;//跟读按钮
    public TextView pronunText;//跟读提示
    public ImageView recordIcon;//录音按钮
    public TextView recordText;
    public ImageView playRecordIcon;//播放录音按钮
    public TextView playRecordText;
    public TextView scoreText;//成绩
    public ImageView shieldIcon1;
    public ImageView shieldIcon2;
    public ImageView shieldIcon3;
    public ImageView shieldIcon4;
    public ImageView shieldIcon5;
    public ProgressBar scoreProgressBar;//打分进度条
    public ImageButton playButton;//播放按钮
    public TextView progressText;//播放进度
    public TextView startTimeText;
    public TextView endTimeText;//总长度
    public SeekBar videoSeekBar;//播放进度条
    public CustomVideoView videoView;
    public AutoSwitchImageView backgroundImage;
    public TextView lyricTab;
    public TextView introTab;
    public TextView introduceText;//简介
    public Button collectButton;
    public Button fullScreenButton;

    public LayoutInflater inflater;
    public MixedItemAdapter adapter;//播放列表数据适配器
    public ArrayList<VideoItem> trackList;//播放列表
    /**
     * Number of sentences in trackList. It stays 0 until the request-81 result is stored, and
     * selectTrack and onActivityResult use it as the list bound.
     */
    public int itemCount;

    public AudioRecorder recorder;//录音器
    public MediaPlayer mediaPlayer;//播放录音
    /**
     * -1 means no sentence is highlighted yet; selectTrack and onActivityResult first clear the
     * playing flag of the item at the old index, then store the new one.
     */
    public int playingIndex;//当前播放的句子序号
    /**
     * Video position in milliseconds saved by onPause and onActivityResult. onResume seeks back
     * only when it is above 0, so the initial -1 skips the seek.
     */
    public int resumePosition;//当前播放位置
    public int textMode;  //显示文本模式
    public int completeMode; //播放完成时的动作
    /**
     * selectTrack acts only while this is 0, and stopPlayback sets it back to 0.
     */
    public int playState;
    public boolean recordMode; //是否进入了跟读模式
    /**
     * Length in milliseconds of the current sentence plus 100 ms of padding, set by showSentence
     * and never below 1000.
     */
    public int sentenceEndTime;	//一句的播放时长
    public boolean trackChanged;//播放的句子已改变，需要变为新句
    public boolean studiedFlag;
    /**
     * Folder for per-sentence recordings, built in onViewCreated from the book id; each item's
     * description points to a .wav file inside it.
     */
    public String audioDir;
    public boolean itemActive;
    public boolean recordDone;
    public String pendingRecordPath;
    public boolean resultHandled;
    public boolean originalSound;  //原声
    public boolean continueReading;

    public com.cysaren.cz.columns.readrecord.CountdownTimer countDownTimer;

    public Handler handler;
    /**
     * Periodic progress task posted on handler. It is created only once by playVideo and removed
     * in onDestroyView.
     */
    public DispatchTask progressTicker;
    public BlankClickListener playClickListener;
    public SeekBarDispatcher seekListener;//拖动播放位置

    public int mediaType; //媒体类型
    /**
     * Picture frames that backgroundImage cycles through in random order while a music item
     * (mediaType 1) plays.
     */
    public static final int[] singingImages = {
            R.drawable.pic_singing_1, R.drawable.pic_singing_2, R.drawable.pic_singing_3,
            R.drawable.pic_singing_4, R.drawable.pic_singing_5, R.drawable.pic_singing_6,
            R.drawable.pic_singing_7, R.drawable.pic_singing_8
    };
    /**
     * Captured once when the fragment is constructed; later changes to lastUnit are not seen
     * here.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.lastUnit;

    //选择播放列表中的一句
    public static void selectTrack(videoMain main, int position) {
        // Does nothing while the video has no player, while another action holds playState, or
        // while the video is still preparing; this keeps a seek from reaching an unready player.
        CustomVideoView videoView = main.videoView;
        if (videoView.mediaPlayer != null && main.playState == 0 && !videoView.preparing) {
            int count = main.itemCount;
            if (count > 0 && position >= 0) {
                // An index past the list only redraws the list, which clears any stale highlight,
                // and then returns.
                if (position >= count) {
                    main.adapter.notifyDataSetInvalidated();
                    return;
                }
                VideoItem item = main.trackList.get(position);
                if (item != null) {
                    main.itemActive = true;
                    main.recordDone = false;
                    // In follow-read mode, any recording or playback in progress is stopped first,
                    // so the new sentence's text and score panel replace the old one's.
                    if (main.recordMode) {
                        main.pendingRecordPath = "";
                        main.stopPlayback();
                        main.showSentence(item);
                    }
                    main.playButton.setImageResource(R.drawable.ic_pause);
                    main.playButton.setTag(0);
                    main.trackChanged = true;
                    // score holds the sentence start in seconds; for example, 12.5 becomes a seek
                    // to 12500 ms.
                    main.videoView.seekTo((int) (item.score * 1000.0));
                    // Only one item carries the playing flag at a time: the old one is cleared
                    // before the new index is stored.
                    int previousIndex = main.playingIndex;
                    if (previousIndex >= 0 && previousIndex < main.itemCount) {
                        VideoItem playingItem = main.trackList.get(previousIndex);
                        if (playingItem != null && playingItem.playing)
                            playingItem.playing = false;
                    }
                    main.playingIndex = position;
                    item.playing = true;
                    main.trackListView.setSelectionFromTop(position, 0);
                    MixedItemAdapter listAdapter = main.adapter;
                    listAdapter.selectedPosition = main.playingIndex;
                    listAdapter.notifyDataSetInvalidated();
                    //非跟读且不用原声时，若有录音则用录音替代视频声音
                    File recordFile = null;
                    // The .wav path is built per sentence in the request-81 branch of
                    // onJsonResult. An empty file counts as no recording.
                    if (!main.recordMode && !main.originalSound) {
                        File wavFile = new File(item.description);
                        if (wavFile.exists() && wavFile.isFile() && wavFile.length() > 0) {
                            recordFile = wavFile;
                        }
                    }
                    // With no usable recording, the video's own sound is turned back up, because
                    // an earlier selection may have muted it.
                    if (recordFile == null) {
                        main.videoView.mediaPlayer.setVolume(1.0f, 1.0f);
                        return;
                    }
                    // The video stays muted while the user's recording of the sentence plays
                    // through the separate mediaPlayer. prepare() runs synchronously before
                    // start().
                    main.videoView.mediaPlayer.setVolume(0.0f, 0.0f);
                    String recordPath = recordFile.getAbsolutePath();
                    main.mediaPlayer.reset();
                    try {
                        main.mediaPlayer.setDataSource(recordPath);
                        main.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If the recording can't be loaded, the video sound is restored so the
                        // sentence is not left silent.
                        main.videoView.mediaPlayer.setVolume(1.0f, 1.0f);
                        return;
                    }
                    main.mediaPlayer.start();
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        this.inflater= inflater;
        // Sets the imagePath field inherited from BaseMainFragment to "VideoMain".
        imagePath = "VideoMain";
        return inflater.inflate(R.layout.fragment_videomain,container,false);
    }
    
    @Override
    public final void onDestroyView() 
    {
        super.onDestroyView();
        // Removing the ticker first stops it from touching views and players that are released
        // below.
        if (handler != null && progressTicker != null) {
            handler.removeCallbacks(progressTicker);
            progressTicker = null;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        MiscUtils.clearDirectory(audioDir);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saves the position so that onResume can seek back to it. The tag 1 goes with the play
        // icon, just as tag 0 goes with the pause icon elsewhere in this class.
        resumePosition = videoView.getCurrentPosition();

        playButton.setImageResource(R.drawable.ic_bottom_play);
        playButton.setTag(1);
        videoView.pause();

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Nothing is restored until a position above 0 has been stored, for example before the
        // first onPause.
        if (resumePosition > 0) {
            playButton.setImageResource(R.drawable.ic_pause);
            playButton.setTag(0);
            videoView.seekTo(resumePosition);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        trackListView = rootView.findViewById(R.id.lvTracklist);
        shieldLayout = rootView.findViewById(R.id.llShield);
        pronunLayout = rootView.findViewById(R.id.llPronun);
        pronunButton = rootView.findViewById(R.id.btPronun);
        pronunText = rootView.findViewById(R.id.tvPronunText);
        recordIcon = rootView.findViewById(R.id.ivRecord);
        recordText = rootView.findViewById(R.id.tvRecord);
        playRecordIcon = rootView.findViewById(R.id.ivPlayrecord);
        playRecordText = rootView.findViewById(R.id.tvPlayrecord);
        scoreText = rootView.findViewById(R.id.tvScore);
        shieldIcon1 = rootView.findViewById(R.id.ivShield1);
        shieldIcon2 = rootView.findViewById(R.id.ivShield2);
        shieldIcon3 = rootView.findViewById(R.id.ivShield3);
        shieldIcon4 = rootView.findViewById(R.id.ivShield4);
        shieldIcon5 = rootView.findViewById(R.id.ivShield5);
        scoreProgressBar = rootView.findViewById(R.id.pbGetscore);
        playButton = rootView.findViewById(R.id.ibtPalyAudio);
        progressText = rootView.findViewById(R.id.tvProgress);
        endTimeText = rootView.findViewById(R.id.tvEnd);
        videoSeekBar = rootView.findViewById(R.id.sbVideo);
        startTimeText = rootView.findViewById(R.id.tvStart);
        ImageButton previousButton = rootView.findViewById(R.id.ibtPrevious);
        ImageButton nextButton = rootView.findViewById(R.id.ibtNext);
        LinearLayout recordLayout = rootView.findViewById(R.id.llRecord);
        LinearLayout playrecordLayout = rootView.findViewById(R.id.llPlayrecord);
        videoView = rootView.findViewById(R.id.vvVideo);
        backgroundImage = rootView.findViewById(R.id.aiImage);
        lyricTab = rootView.findViewById(R.id.tab_tvlyric);
        introTab = rootView.findViewById(R.id.tab_tvintro);
        introduceText = rootView.findViewById(R.id.tv_introduce);
        collectButton = rootView.findViewById(R.id.btAddsong);
        fullScreenButton = rootView.findViewById(R.id.btFullScreen);

        // The picture area is sized to 45% of MainApp.reserved; for example, 1600 gives 720
        // pixels. The same params object is later handed to videoView, so both views share this
        // size.
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) backgroundImage.getLayoutParams();
        layoutParams1.height = (int) (MainApp.reserved * 0.45);
        backgroundImage.setLayoutParams(layoutParams1);
        backgroundImage.setMaxWidth(layoutParams1.width);
        backgroundImage.setMaxHeight(layoutParams1.height);

        audioDir = MainApp.filesDirPath+"/book" + MainApp.adManager.bookId + "/audiotemp/";
        File folder = new File(audioDir);
        // If the recording folder can't be created, setup stops here: no listeners are attached,
        // no players are created, and nothing is loaded.
        if (!folder.exists())
        {
            if (!folder.mkdirs()){
                return;
            }
        }

        playingIndex = -1;  //当前播放的句子序号
        resumePosition = -1;
        trackChanged = false;
        studiedFlag = false;
        itemActive = false;
        recordDone = false;
        // A second player, separate from the video's, used only for recorded sentences.
        mediaPlayer = new MediaPlayer();  //播放录音

        pronunButton.setTag(false);

        trackList = new ArrayList<>();
        itemCount = 0;
        // Tag -1 marks the play button before any playback has set it to 0 (pause icon) or 1 (play
        // icon).
        playButton.setTag(-1);
        // The second argument tells the shared listener classes which source they are attached to:
        // 0 for the recording player here, 1 for videoView below.
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this, 0));//播放完成或被打断
        mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this, 0));
        pronunLayout.setVisibility(View.GONE);
        scoreProgressBar.setVisibility(View.INVISIBLE);

        Button settingsButton = rootView.findViewById(R.id.btSettings);//查看设置
        settingsButton.setOnClickListener(new SettingsDialogClickListener(this, settingsButton));
        loadPreferences();

        pronunButton.setOnClickListener(new FollowReadClickListener(this));//跟读按钮
        recordLayout.setOnClickListener(new RecordClickListener(this));//点击录音按钮
        playrecordLayout.setOnClickListener(new RecordToggleListener(this));
        trackListView.setOnItemClickListener(new ColumnItemClickListener(1, this));//选择播放片段
        playClickListener = new BlankClickListener(this);
        playButton.setOnClickListener(playClickListener);
        seekListener = new SeekBarDispatcher(6, this);
        videoSeekBar.setOnSeekBarChangeListener(seekListener);
        videoSeekBar.setOnTouchListener(new ColumnTouchListener(8, this));
        previousButton.setOnClickListener(new PreviousClickListener(this));//点击“上一句”按钮
        nextButton.setOnClickListener(new NextClickListener(this));//点击“下一句”按钮

        ProgressBar loadingOverlay = rootView.findViewById(R.id.pbLoading);
        // Hands the pbLoading ProgressBar and 0 to videoView.setLoadingView.
        videoView.setLoadingView(loadingOverlay, 0);
        videoView.setLayoutParams(layoutParams1);
        videoView.videoWidth = layoutParams1.width;
        videoView.videoHeight = layoutParams1.height;
        videoView.setOnCompletionListener(new PlaybackCompletionListener(this, 1));
        videoView.setOnErrorListener(new PlaybackErrorListener(this, 1));

        // Main-looper handler, so the progress task posted in playVideo runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        adapter = new MixedItemAdapter(this, trackList, 2);//播放列表的数据适配器
        trackListView.setAdapter(adapter);
        //加载视频信息
        if (unitInfo.StudyingIndex < 0) {
            ErrorBookRequest apiTask = new ErrorBookRequest(activity);
            apiTask.fetchVideoList(String.valueOf(80), String.valueOf(MainApp.adManager.bookId), String.valueOf(unitInfo._id));
        } else {
            loadStudyItem();
        }
    }
    
    @Override
    public final void onJsonResult(int apiId, String apiName, JSONArray jsonArray, String jsonString)
    {
        JSONArray dataArray;
        // Only the first row of the request-80 answer is used. Its columns are read by position,
        // and missing values fall back to 0 or "".
        if (apiId == 80) {//载入视频信息
            if (jsonArray != null) {
                if (jsonArray.length() > 0) {
                    dataArray = jsonArray.optJSONArray(0);
                    int videoId = dataArray.optInt(0, 0);//ID
                    String videoName = dataArray.optString(1, "");//标题
                    String fileName = dataArray.optString(2, "");
                    String fileUrl = dataArray.optString(3, "");//文件路径
                    int type = dataArray.optInt(4, 0);//类型
                    String script = dataArray.optString(5, "");//视频的介绍
                    int part = dataArray.optInt(6, 0);
                    String subName = dataArray.optString(7, "");//副标题
                    dataArray.optInt(8, 0);
                    int userType;
                    // For example, a unit whose freecount is 3 gets UserType 1 when neither
                    // MainApp.isAdBlocked nor nightMode is set.
                    if (MainApp.isAdBlocked)
                        userType = 102;
                    else if (MainApp.adManager.nightMode)
                        userType = 101;
                    else
                        userType = unitInfo.freecount > 0 ? 1 : 0;

                    HashMap<String, Object> item = new HashMap<>();
                    item.put("VideoID", videoId);
                    item.put("VideoName", videoName);
                    item.put("SubName", subName);//副标题
                    item.put("FileName", fileName);
                    item.put("FileURL", fileUrl);
                    item.put("MediaType", type);
                    item.put("UserType", userType);
                    item.put("Script", script);//文本介绍
                    item.put("Part", part);
                    // Stores the item in the same map form that loadStudyItem reads, then points
                    // StudyingIndex at it.
                    unitInfo.m_videolist.add(item);
                    unitInfo.StudyingIndex=0;
                    loadStudyItem();
                    return;
                }
                // An empty answer returns to the unit's video list. A null array is ignored.
                activity.navController.navigate(R.id.id_videounit);//再次进入播放列表
                return;
            }
        } else if (apiId == 81) {//加载视频播放列表
            if (jsonArray != null) {
                // Each row describes one sentence. Column 1 is its start and column 2 its end, in
                // seconds; column 3 is the text that showSentence displays; column 6 is stored in
                // index, where 0 marks a sentence that is not scored.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray array = jsonArray.optJSONArray(i);
                    int index = array.optInt(0, 0);
                    double score = array.optDouble(1, 0.0);//开始位置
                    double duration = array.optDouble(2, 0.0);
                    String text = array.optString(3, "");
                    String subtitle = array.optString(4, "");
                    String filePath = array.optString(5, "");
                    int type = array.optInt(6, 0);//类型
                    VideoItem item = new VideoItem();
                    item.playing = false;
                    // level -1 means the sentence has no score yet, which showSentence shows as an
                    // empty score line.
                    item.level = -1;
                    item.title = "";
                    item.author = "";
                    item.description = "";
                    item.videoId = index;
                    item.videoUrl = text;
                    item.thumbnailUrl = subtitle;
                    item.subtitle = filePath;
                    item.score = score;//开始位置
                    item.duration = duration;
                    item.index = type;
                    item.sortOrder = textMode;
                    // description holds this sentence's recording path inside audioDir, e.g.
                    // settings.userId 7 and videoId 15 give audioDir + "7_15.wav".
                    item.description = audioDir + MainApp.settings.userId + "_" + item.videoId + ".wav";
                    trackList.add(item);
                }
            }
    
            // This runs even when the array is null, so a failed request leads to the same
            // no-sentence layout as an empty one.
            itemCount = trackList.size();
            if(itemCount>0) {
                adapter.notifyDataSetChanged();//更新播放列表
                pronunButton.setVisibility(View.VISIBLE);
            }
            else {//视频无句
                // Without sentences the video takes the freed space: 67% of MainApp.reserved, for
                // example 1072 pixels for 1600. The follow-read button is hidden.
                FrameLayout.LayoutParams layout =(FrameLayout.LayoutParams) videoView.getLayoutParams();
                layout.height=(int)(MainApp.reserved*0.67);
                videoView.setLayoutParams(layout);
                videoView.videoWidth = layout.width;
                videoView.videoHeight = layout.height;
                pronunButton.setVisibility(View.GONE);
            }
        } else if (apiId == 106) {//收藏视频
            // Unit id -200 is the favorites unit, so the button there removes the video instead of
            // adding it. The toast text is built from the matching verb.
            String or2 = (unitInfo._id == -200) ? "取消收藏" : "收藏";
            if (jsonString.equals("OK")) {
                MainApp.adManager.favoritesChanged=true;
                jsonString = or2 + "成功。";
            } else
                jsonString = "未能正确" + or2 + "，请稍后再试。";
            Toast.makeText(activity, jsonString, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onActivityResult(int reqCode, int resultCode, Intent intent)
    {
        resultHandled = false;
        int progressTarget = 0;
        // The target position arrives in milliseconds under the "result" extra. It defaults to 0
        // when there is no intent or no extras.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
                progressTarget = bundle.getInt("result", 0);
        }
        // Positions within 100 ms of either end are ignored; for example, with a 60000 ms video
        // only 101 to 59899 is used.
        if (progressTarget <= 100 || progressTarget >= videoView.duration - 100)
            return;

        // Stored so that onResume seeks to the returned position too.
        resumePosition = progressTarget;

        VideoItem trackTarget;//目标内容
        if (itemCount <= 0) {
            playButton.setImageResource(R.drawable.ic_pause);
            playButton.setTag(0);
            videoView.seekTo(progressTarget);
            return;
        }
        //搜索播放进度处于哪一个句子之内
        int itemIndex = -1;
        trackTarget = null;
        // Finds the first sentence whose end lies after the target. An end below 0.001 s means the
        // sentence runs to the end of the file. For example, with ends 3.2 s and 7.5 s, a target
        // of 5000 ms picks index 1.
        for (int i = 0; i < itemCount; i++) {
            VideoItem element = trackList.get(i);
            int end;
            if (element.duration < 0.001)
                end = this.videoView.duration;//文件结尾
            else
                end = (int) (element.duration * 1000);
            if (progressTarget < end) {
                trackTarget = element;
                itemIndex = i;
                break;
            }
        }
        playButton.setImageResource(R.drawable.ic_pause);
        playButton.setTag(0);
        videoView.seekTo(progressTarget);

        // The highlight changes only when the position lands in a different sentence. A target
        // past every end leaves trackTarget null, and only the seek happens.
        if (trackTarget != null && itemIndex != playingIndex) {
            trackChanged = true;
            if (playingIndex >= 0 && playingIndex < itemCount) {
                VideoItem playingItem = trackList.get(playingIndex);
                if (playingItem != null && playingItem.playing)
                    playingItem.playing = false;
            }
            playingIndex = itemIndex;

            trackTarget.playing = true;
            trackListView.setSelectionFromTop(playingIndex, 0);//ListView滚动到适当位置
            adapter.selectedPosition = playingIndex;
            adapter.notifyDataSetInvalidated();
            if (recordMode)
                showSentence(trackTarget);
        }
    }
    
    public final void loadPreferences() {//加载设置
        // Falls back to text mode 0, completion mode 0, the recorded voice instead of the original
        // sound, and continued reading when the preferences hold no values.
        SharedPreferences shared = this.activity.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE);
        textMode = shared.getInt("VideoShowTextMode", 0);//显示模式
        completeMode = shared.getInt("OnCompleteMode", 0);//播放完成模式
        originalSound = shared.getBoolean("VideoOriginalSound", false);//true表示使用原声
        continueReading = shared.getBoolean("VideoReadTextContinue", true);
    }

    public final void updateSeekTime(int duration, int position)
    {//更新拖动条
        String startTime;
        startTime = "0:00.000";
        startTimeText.setText(startTime);
        videoSeekBar.setMax(duration);
        // Formats milliseconds as m:ss.mmm; for example, 83456 ms gives 83 s, so 1 minute, 23
        // seconds and 456 ms, shown as "1:23.456".
        int videoSeconds = duration / 1000;
        int videoWholeSeconds = videoSeconds / 60;
        int videoDecimalSeconds = duration % 1000;
        String totalLabel = String.format(Locale.CHINESE, "%d:%02d.%03d", videoWholeSeconds, videoSeconds - videoWholeSeconds * 60, videoDecimalSeconds);
        endTimeText.setText(totalLabel);
        // The listener is detached while the progress is set in code, so seekListener does not
        // treat this update as a user drag.
        videoSeekBar.setOnSeekBarChangeListener(null);
        videoSeekBar.setProgress(position);
        videoSeekBar.setOnSeekBarChangeListener(seekListener);
        videoSeconds = position / 1000;
        videoWholeSeconds = videoSeconds / 60;
        videoDecimalSeconds = position % 1000;
        String progressLabel = String.format(Locale.CHINESE, "%d:%02d.%03d", videoWholeSeconds, videoSeconds - videoWholeSeconds * 60, videoDecimalSeconds);
        progressText.setText(progressLabel);
    }

    public final void loadStudyItem()
    {
        ArrayList<HashMap<String, Object>> items = unitInfo.m_videolist;
        // A missing list or a StudyingIndex outside it sends the user back to the unit's video
        // list.
        if (items == null) {
            activity.navController.navigate(R.id.id_videounit);//再次重进列表
            return;
        } else if (unitInfo.StudyingIndex >= 0 && unitInfo.StudyingIndex < items.size()) {
            HashMap<String, Object> dataItem = unitInfo.m_videolist.get(unitInfo.StudyingIndex);
            // The values are read through String.valueOf, so a missing key yields "null". That
            // fails to parse and leaves the id or type at 0.
            String videoId = String.valueOf(dataItem.get("VideoID"));
            int videoIdentifier = 0;
            try {
                videoIdentifier = Integer.parseInt(videoId);
            } catch (NumberFormatException e) {
            }
            String mediaTypeValue = String.valueOf(dataItem.get("MediaType"));
            int currentMediaType = 0;
            try {
                currentMediaType = Integer.parseInt(mediaTypeValue);
            } catch (NumberFormatException e) {
            }
            this.mediaType = currentMediaType;
            String fileName = (String) dataItem.get("VideoName");
            activity.updateTitleBar(unitInfo.unitname, fileName);//设定标题
            ErrorBookRequest apiTask = new ErrorBookRequest(activity);
            // Requests the sentence list with id 81, which is the id handled by the sentence
            // branch of onJsonResult.
            apiTask.reportVideoTrack(String.valueOf(81), String.valueOf(videoIdentifier));
            SharedPreferences.Editor editor1 = activity.getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE).edit();
            // The study note is keyed by activity.retryCount.
            editor1.putString("ItemStudied" + activity.retryCount, "您学习了歌曲 " + fileName);
            editor1.apply();
            String cacheFilePath = (String) dataItem.get("FileName");
            // Nothing is played when FileName has 2 characters or fewer. Otherwise the cache path
            // is videoCacheDir + bookId + "_" + FileName; for example, book 3 and "a.mp4" give
            // videoCacheDir + "3_a.mp4".
            if (cacheFilePath != null && cacheFilePath.length() > 2) {
                cacheFilePath = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + cacheFilePath;
                File cacheFileObj = new File(cacheFilePath);
                if (cacheFileObj.exists() && cacheFileObj.isFile() && cacheFileObj.length() > 0) {
                    playVideo(cacheFilePath);
                } else {
                    // With no non-empty cached copy, the remote FileURL plus "&filename=" and
                    // FileName is passed to the app's proxy, and the URL it returns is played.
                    // Both values must be non-empty.
                    String fileNamePart = (String) dataItem.get("FileURL");
                    String baseFileName = (String) dataItem.get("FileName");
                    if (!TextUtils.isEmpty(fileNamePart) && !TextUtils.isEmpty(baseFileName)) {
                        String filePathForProxy = fileNamePart + "&filename=" + baseFileName;
                        String proxyUrl = MainApp.getProxy().getProxyUrl(filePathForProxy);
                        playVideo(proxyUrl);
                    }
                }
            }
            //显示文本介绍
            if (MainApp.isAdBlocked && !MainApp.adManager.nightMode) {
                introduceText.setVisibility(View.GONE);//屏蔽说明
                introTab.setVisibility(View.GONE);
            } else {
                introduceText.setMovementMethod(LinkMovementMethod.getInstance());//使超链接生效
                String scriptText = (String) dataItem.get("Script");
                if (TextUtils.isEmpty(scriptText)) {
                    introTab.setVisibility(View.GONE);
                } else {
                    introduceText.setText(Html.fromHtml(scriptText));
                    introTab.setVisibility(View.VISIBLE);
                    introTab.setOnClickListener(new TabSelectListener(this));//选择介绍
                    lyricTab.setOnClickListener(new TabClickListener(this));//选择歌词
                }
            }
            Drawable actionIcon;
            if (unitInfo._id == -200) {//收藏单元
                collectButton.setText("取消");
                actionIcon = getResources().getDrawable(R.drawable.ic_remove_word);
            } else {
                collectButton.setText("收藏");
                actionIcon = getResources().getDrawable(R.drawable.ic_add_word);
            }
            //调整按钮图标的大小
            actionIcon.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
            collectButton.setCompoundDrawables(null, actionIcon, null, null);
            collectButton.setOnClickListener(new AddVideoClickListener(this, videoIdentifier));//添加到收藏单元
            resultHandled = false;
            fullScreenButton.setOnClickListener(new VideoPlayClickListener(this, fileName));//切换到全屏幕
        } else
            activity.navController.navigate(R.id.id_videounit);
    }

    public final void playVideo(String path)
    {
        // Music items keep the video view at a 1x1 size and show the cycling singing pictures
        // instead. Other items hide the pictures and show the video.
        if (this.mediaType == 1) {//音乐类型
            backgroundImage.setVisibility(View.VISIBLE);
            videoView.videoWidth = 1;
            videoView.videoHeight = 1;
            backgroundImage.setImageIds(singingImages);
            backgroundImage.switchEnabled = true;  //模拟运动
            backgroundImage.randomOrder = true;
            backgroundImage.startAutoSwitch();
        } else {
            backgroundImage.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
            backgroundImage.stopAutoSwitch();
        }

        // The prepared callback is set before the path, so it is in place when this source
        // finishes preparing.
        videoView.setMyPreparedListener(new PreparedHandler(15, this));
        videoView.setVideoPath(path);
        videoView.requestFocus();
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        playButton.setTag(0);
        updateSeekTime(videoView.duration, 0);
        //播放时定时更新进度
        if (progressTicker == null) {
            progressTicker = new DispatchTask(22, this);
            handler.postDelayed(progressTicker, 0);
        }
    }

    public final void stopPlayback() {
        // Resetting playState lets selectTrack act again.
        playState = 0;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (recorder != null) {
            // stop() can throw IllegalStateException when the recorder is not actually recording.
            // The exception is logged and the reference is dropped either way.
            try {
                recorder.stop();
            } catch(IllegalStateException e) {
                e.printStackTrace();
            }
            recorder = null;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        // Resets the record button to its idle label and icon level.
        recordText.setText("点击录音");
        recordIcon.setImageLevel(1);
    }

    public final void showSentence(VideoItem item) {
        pronunText.setText(item.videoUrl);
        recordText.setText("点击录音");
        recordIcon.setImageLevel(1);

        // duration is used as the sentence end in seconds. For example, start 2.0 and end 4.5 give
        // 2500 + 100 = 2600 ms. An end below 0.001 measures up to the video's end, and a short
        // sentence such as 5.0 to 5.3 is raised to the 1000 ms minimum.
        if (item.duration < 0.001)
            sentenceEndTime = (int) (videoView.duration - item.score * 1000 + 100);
        else
            sentenceEndTime = (int) ((item.duration - item.score) * 1000 + 100);
        if (sentenceEndTime < 1000)
            sentenceEndTime = 1000;

        scoreProgressBar.setVisibility(View.INVISIBLE);
        // A sentence of type 0 is never scored. A level of 0 or more means a score exists, shown
        // from title and author. Any other case leaves the score line empty.
        if (item.index == 0) {
            resetShields();
            scoreText.setText("本句不打分。");
        } else if (item.level >= 0) {
            String powerText = "得分：" + item.title + " " + item.author;
            scoreText.setText(powerText);
            shieldLayout.setVisibility(View.VISIBLE);
            // Fills the first level shields; for example, level 3 gives shields 1 to 3 the "_d"
            // image and shields 4 and 5 the "_u" image.
            if (item.level >= 1)
                shieldIcon1.setImageResource(R.drawable.ic_shield_full_d);
            else
                shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
            if (item.level >= 2)
                shieldIcon2.setImageResource(R.drawable.ic_shield_full_d);
            else
                shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
            if (item.level >= 3)
                shieldIcon3.setImageResource(R.drawable.ic_shield_full_d);
            else
                shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
            if (item.level >= 4)
                shieldIcon4.setImageResource(R.drawable.ic_shield_full_d);
            else
                shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
            if (item.level >= 5)
                shieldIcon5.setImageResource(R.drawable.ic_shield_full_d);
            else
                shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
        } else {
            resetShields();
            scoreText.setText("");//没有分值
        }
        //有录音文件时才允许播放录音
        File wavFile = new File(item.description);
        // The play-recording control is enabled (icon level 1) only when a non-empty .wav file
        // exists at the item's description path.
        if (wavFile.exists() && wavFile.isFile() && wavFile.length() > 0) {
            playRecordText.setText("播放录音");
            playRecordIcon.setImageLevel(1);
        } else {
            playRecordText.setText("无录音");
            playRecordIcon.setImageLevel(0);
        }
    }

    /**
     * Puts all five shields back to the "_u" image and keeps the row visible. showSentence uses
     * this for unscored sentences and for sentences with no score yet.
     */
    public final void resetShields() {
        shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
        shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
        shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
        shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
        shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
        shieldLayout.setVisibility(View.VISIBLE);
    }

}
