/*
 * Runs a word dictation screen: on view creation it restores playback settings from shared
 * preferences, then either builds the word list from words already cached on the unit, or shows a
 * loading popup and requests them. onJsonResult parses the reply, queues audio downloads into
 * basePath and calls buildWordList. buildWordList filters and numbers the words. playWordAt and
 * pausePlay drive one shared MediaPlayer, ExerciseTimer and Handler, and each call cancels what
 * the previous one scheduled. The player is created in onViewCreated and released in
 * onDestroyView, so the static helpers check it for null first.
 */
package com.cysaren.reader.columns.tingxie;

import tasks.DownloadTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ErrorDispatcher;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

import adapter.CompletionDispatcher2;
import adapter.ItemClickDispatcher;
import adapter.UnitAdapter;
import app.data.OrderRecord;

import app.listeners.AppUtils;

public class DtWordPaper extends BaseMainFragment {

    /**
     * Taken from the app-wide last unit when the fragment is constructed; if it is null,
     * onViewCreated returns before any setup.
     */
    public final BookInfo.UnitInfo unitInfo;
    /**
     * Number of audio downloads queued by onJsonResult and the number finished; onJsonResult
     * dismisses the loading popup only when the finished count has reached the queued count.
     */
    public int TotalTaskSize = 0, taskDoneSize = 0;
    /**
     * Directory holding the book's audio files; file names from the word data are appended to it
     * directly.
     */
    public String basePath;
    /**
     * File names already present in basePath or already queued for download, so within one screen
     * each audio file is queued at most once.
     */
    public ArrayList<String> loadedFiles;

    public TextView tvInterval;
    public SeekBar sbInterval;
    public TextView tvRepeat;
    public SeekBar sbRepeat;
    public Switch swDisturb;
    public Switch swLoop;
    public SeekBar sbSpeed;
    public TextView tvSpeed;
    public ListView lvWordlist;
    public Button btAction;

    public ProgressBar pbLoading;

    public ExerciseTimer timer;
    public Handler handler;

    /**
     * Seconds between readings, 0 to 8 as limited by sbInterval.
     */
    public int intervalTime = 0;
    /**
     * Times each word is read, 1 to 5; the seek bar stores it offset by one.
     */
    public int repeatTime;
    /**
     * Ten times the playback rate, so 10 plays at normal speed and 15 at 1.5x; the seek bar stores
     * it offset by three.
     */
    public int playSpeed;
    public boolean randomOrder = false;
    public boolean soundLoop = false;
    public UnitAdapter adapter;

    /**
     * Item currently highlighted in the list; its paid flag is true while it is the word being
     * played.
     */
    public OrderRecord playingWord;
    public MediaPlayer mPlayer;
    /**
     * Its parity chooses which recording playWordAt plays.
     */
    public int textMode = 0;

    public DtWordPaper() {
        unitInfo = MainApp.adManager.lastUnit;
    }

    // 播放列表中指定位置的单词，并高亮对应的列表项
    public static void playWordAt(DtWordPaper paper, int index) {
        // Returns silently for a negative index, a missing adapter or list, an index past the end,
        // a null item or a released player.
        if (index < 0) {
            return;
        }
        UnitAdapter wordAdapter = paper.adapter;
        if (wordAdapter == null) {
            return;
        }
        ArrayList list = wordAdapter.items;
        if (list == null || index > list.size() - 1) {
            return;
        }
        OrderRecord item = (OrderRecord) paper.adapter.items.get(index);
        if (item == null || paper.mPlayer == null) {
            return;
        }
        // Stops the previous word's timer and pending handler callbacks, so nothing scheduled for
        // the old word still fires after the jump to this one.
        CountDownTimer timer = paper.timer;
        if (timer != null) {
            timer.cancel();
            paper.timer = null;
        }
        Handler handler = paper.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            paper.handler = null;
        }
        // The previous row is un-highlighted only while it is on screen, but its paid flag is
        // cleared either way, so at most one item stays marked as playing.
        OrderRecord lastItem = paper.playingWord;
        if (lastItem != null) {
            // amount is the item's position in the list, assigned in buildWordList.
            View lastView = paper.getVisibleItemView(paper.lvWordlist, lastItem.amount);
            if (lastView != null) {
                lastView.setBackgroundResource(R.drawable.shape_textview);
                lastView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
            }
            paper.playingWord.paid = false;
        }
        paper.playingWord = item;
        View itemView = paper.getVisibleItemView(paper.lvWordlist, item.amount);
        if (itemView != null) {
            itemView.setBackgroundResource(R.drawable.shape_textview_p);
            itemView.findViewById(R.id.ivclickplay).setVisibility(View.VISIBLE);
        }
        paper.playingWord.paid = true;

        // 偶数次播放单词读音，奇数次在有例句读音时播放例句读音
        String path;
        if (paper.textMode % 2 == 0) {
            path = paper.basePath + item.orderId;
        } else if (TextUtils.isEmpty(item.createdAt)) {
            path = paper.basePath + item.orderId;
        } else {
            path = paper.basePath + item.createdAt;
        }
        // When the file is missing nothing is played, yet the timer below is still started.
        if (AppUtils.fileExists(path)) {
            // reset returns the player to its idle state, which setDataSource needs after a
            // previous clip.
            paper.mPlayer.reset();
            try {
                paper.mPlayer.setDataSource(path);
                paper.mPlayer.prepare();
                // PlaybackParams needs API 23; the rate is changed only when it differs from
                // playSpeed/10 by more than 0.01, e.g. playSpeed 12 sets 1.2.
                if (Build.VERSION.SDK_INT >= 23 && Math.abs(paper.mPlayer.getPlaybackParams()
                        .getSpeed() - paper.playSpeed / 10.0F) > 0.01) {
                    MediaPlayer player = paper.mPlayer;
                    player.setPlaybackParams(player.getPlaybackParams()
                            .setSpeed(paper.playSpeed / 10.0F));
                }
                paper.mPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                paper.mPlayer.reset();
                pausePlay(paper);
                return;
            }
        }
        (paper.timer = new ExerciseTimer(paper,
                paper.mPlayer.getDuration() * 10 / paper.playSpeed, 14)).start();
        // Scrolls the list only when the playing row is off screen.
        if (paper.playingWord.amount < paper.lvWordlist.getFirstVisiblePosition()
                || paper.playingWord.amount > paper.lvWordlist.getLastVisiblePosition()) {
            paper.lvWordlist.requestFocusFromTouch();
            paper.lvWordlist.setSelection(paper.playingWord.amount);
        }
        paper.btAction.setText("暂停");
    }

    // 暂停播放
    public static void pausePlay(DtWordPaper paper) {
        // Does nothing once the activity is finishing, the fragment is stopped or the player has
        // been released.
        if (!paper.activity.isFinishing() && !paper.stopped && paper.mPlayer != null) {
            CountDownTimer timer = paper.timer;
            if (timer != null) {
                timer.cancel();
                paper.timer = null;
            }
            Handler handler = paper.handler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                paper.handler = null;
            }
            // The item stays as playingWord and keeps its highlighted background; only its paid
            // flag and play icon are cleared.
            OrderRecord item = paper.playingWord;
            if (item != null) {
                item.paid = false;
                View itemView = paper.getVisibleItemView(paper.lvWordlist, item.amount);
                if (itemView != null) {
                    itemView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                }
            }
            // Pauses only while audio is playing; a finished or idle player is left as is.
            if (paper.mPlayer.isPlaying()) {
                paper.mPlayer.pause();
            }
            paper.btAction.setText("播放");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){
        imagePath = "DTWordPaper";
        return inflater.inflate(R.layout.fragment_dtwordpaper, container, false);
    }

    @Override
    public final void onDestroyView(){
        super.onDestroyView();
        // Tears down the popup, timer, handler callbacks and player so nothing fires against the
        // destroyed view; mPlayer becomes null, which the static helpers check.
        if(popupWindow!=null){
            popupWindow.dismiss();
            popupWindow=null;
        }
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }

        if(mPlayer!=null){
            if(mPlayer.isPlaying()){
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        //先检查主要数据的完整性
        if(unitInfo==null){
            return;
        }
        super.onViewCreated(view, savedInstanceState);

        activity.updateTitleBar("听写助手","单词纸质听写");

        SharedPreferences.Editor editor = AppUtils.getPrefsEditor(activity, "WSQSBXGNYYFiles", Context.MODE_PRIVATE);
        // Records a study entry whose key ends with retryCount, e.g. "ItemStudied2".
        editor.putString("ItemStudied"+activity.retryCount,"您听写了 "+unitInfo.unitname+"的单词。");
        editor.apply();

        StringBuilder sb = new StringBuilder().append(MainApp.filesDirPath).append("/book");
        basePath = AppUtils.appendIntAndString(sb,MainApp.adManager.bookId,"/mp3/");
        // Names already in the directory are listed so that onJsonResult skips downloading them.
        loadedFiles = MiscUtils.listFileNames(basePath);

        TextView tvTitle= rootView.findViewById(R.id.tvTitle);
        tvInterval= rootView.findViewById(R.id.tvInterval);
        sbInterval= rootView.findViewById(R.id.sbInterval);
        tvRepeat= rootView.findViewById(R.id.tvRepeat);
        sbRepeat= rootView.findViewById(R.id.sbRepeat);
        swDisturb= rootView.findViewById(R.id.swOrder);
        swLoop= rootView.findViewById(R.id.swLoop);
        sbSpeed= rootView.findViewById(R.id.sbSpeed);
        tvSpeed= rootView.findViewById(R.id.tvSpeed);
        lvWordlist= rootView.findViewById(R.id.lvWordlist);
        btAction= rootView.findViewById(R.id.btAction);


        SharedPreferences getPrefs = activity.getApplicationContext()
                .getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE);
        // Defaults are no interval, three repeats, fixed order, no loop and normal speed.
        intervalTime = getPrefs.getInt("DTWordInterval",0);
        repeatTime=getPrefs.getInt("DTWordRepeat",3);
        randomOrder=getPrefs.getBoolean("DTWordDisturb",false);
        soundLoop =getPrefs.getBoolean("DTWordLoop",false);
        playSpeed=getPrefs.getInt("DTWordSpeed",10);

        sbInterval.setMax(8);
        sbInterval.setProgress(intervalTime);
        tvInterval.setText(String.format(Locale.getDefault(),"读音间隔：%d秒",intervalTime));

        sbRepeat.setMax(4);
        // Repeat counts 1 to 5 map to progress 0 to 4.
        sbRepeat.setProgress(repeatTime-1);
        tvRepeat.setText(String.format(Locale.getDefault(),"重复次数：%d次",repeatTime));

        swDisturb.setChecked(randomOrder);
        swLoop.setChecked(soundLoop);

        // Progress is playSpeed minus 3, so progress 0 means playSpeed 3, or 0.3x.
        sbSpeed.setProgress(playSpeed - 3);
        String speedFactorStr = String.format(Locale.CHINESE,"语速：%.1f",playSpeed/10.0);
        // Labels by range: below 6, below 8, below 10, exactly 10, below 13, below 16, otherwise;
        // e.g. playSpeed 12 shows "语速：1.2 稍快".
        if(playSpeed<6){
            speedFactorStr+=" 很慢";
        }else if (playSpeed < 8) {
            speedFactorStr+=" 较慢";
        }else if (playSpeed < 10) {
            speedFactorStr+=" 稍慢";
        }else if(playSpeed==10){
            speedFactorStr+=" 正常";
        } else if (playSpeed < 13) {
            speedFactorStr+=" 稍快";
        }else if (playSpeed < 16) {
            speedFactorStr+=" 较快";
        }
        else{
            speedFactorStr+=" 很快";
        }
        tvSpeed.setText(speedFactorStr);

        // Cached words are reused; only an empty or missing list triggers the request, which
        // onJsonResult answers under code 33.
        if(unitInfo.m_dtwordlist!=null && unitInfo.m_dtwordlist.size()>0){
            buildWordList();
        }else {
            //听写词列表为空时才加载
            //弹出加载窗口
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            final View loadingV = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            // pbLoading is set only in this branch, and onJsonResult uses it.
            pbLoading =loadingV.findViewById(R.id.pbLoading);
            pbLoading.setProgress(0);

            popupWindow.setContentView(loadingV);
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            ErrorBookRequest mTask = new ErrorBookRequest(activity);
            mTask.fetchUnitWords(String.valueOf(33),String.valueOf(MainApp.adManager.lastUnit._id));
        }

        // Starting at 0 makes the first playback use the word recording.
        textMode = 0;
        tvTitle.setText(String.format(Locale.getDefault(),"听写 %s", unitInfo.unitname));
        btAction.setText("播放");

        sbSpeed.setProgress(playSpeed - 3);
         speedFactorStr = String.format(Locale.CHINESE,"语速：%.1f",playSpeed/10.0);
        if(playSpeed<6){
            speedFactorStr+=" 很慢";
        }else if (playSpeed < 8) {
            speedFactorStr+=" 较慢";
        }else if (playSpeed < 10) {
            speedFactorStr+=" 稍慢";
        }else if(playSpeed==10){
            speedFactorStr+=" 正常";
        } else if (playSpeed < 13) {
            speedFactorStr+=" 稍快";
        }else if (playSpeed < 16) {
            speedFactorStr+=" 较快";
        }
        else{
            speedFactorStr+=" 很快";
        }
        tvSpeed.setText(speedFactorStr);

        mPlayer = new MediaPlayer();
        // One player serves the whole screen; completion and error events go to dispatchers that
        // are given this fragment and the codes 18 and 7.
        mPlayer.setOnCompletionListener(new CompletionDispatcher2(18,this));
        mPlayer.setOnErrorListener(new ErrorDispatcher(7,this));

        // Seek listeners are told apart by index: 0 for interval, 1 for repeat and 2 for speed;
        // toggle listeners use 0 for loop and 1 for order.
        btAction.setOnClickListener(new WordPaperPlayListener(this));
        sbInterval.setOnSeekBarChangeListener(new WordPaperSeekListener(this,0));
        sbRepeat.setOnSeekBarChangeListener(new WordPaperSeekListener(this,1));
        swLoop.setOnCheckedChangeListener(new WordPaperToggleListener(this,0));
        swDisturb.setOnCheckedChangeListener(new WordPaperToggleListener(this,1));
        sbSpeed.setOnSeekBarChangeListener(new WordPaperSeekListener(this,2));

    }


    @Override
    public final void onJsonResult(int i, String msg, JSONArray args, String fullUrl) {
        // Only replies to the word request code 33 are handled.
        if(i==33){
            taskDoneSize=0;
            TotalTaskSize = 0;
            pbLoading.setProgress(0);
            if (args != null) {
                ArrayList<OrderRecord> tList = new ArrayList<>();
                // The unit's cached list is replaced before parsing, so a later visit to this
                // screen reuses these words.
                unitInfo.m_dtwordlist =tList;
                for (int j = 0; j < args.length(); j++) {
                    // Each row is an array of word, meaning, phonetic, word audio file, sentence,
                    // sentence audio file, sentence translation and word type; missing values
                    // default to "" or 0.
                    JSONArray daynewword = args.optJSONArray(j);

                    String word = daynewword.optString(0,"");
                    String meaning = daynewword.optString(1,"");
                    String phonetic = daynewword.optString(2,"");
                    String audio = daynewword.optString(3,"");
                    String sentence = daynewword.optString(4,"");
                    String senaudio = daynewword.optString(5,"");
                    String sentrans = daynewword.optString(6,"");
                    int tWordType = daynewword.optInt(7,0);

                    OrderRecord tWord = new OrderRecord();
                    tWord.customer =word;
                    tWord.product = meaning;
                    tWord.trackingNo = phonetic;
                    tWord.orderId =audio;
                    tWord.address =sentence;
                    tWord.createdAt =senaudio;
                    tWord.note = sentrans;
                    tWord.status = tWordType;
                    unitInfo.m_dtwordlist.add(tWord);

                    //文本不超过2个字符时不下载音频文件
                    if(sentence.length()>2){
                        //检查本地是否有该文件，没有就下载
                        if (!loadedFiles.contains(audio) && staysInBasePath(audio)) {
                            // The task receives the text and the full destination path, and runs
                            // on the shared cachedExecutor.
                            String[] tTaskPara = new String[]{sentence, AppUtils.appendTwo(new StringBuilder(), basePath, audio)};
                            TotalTaskSize++;
                            new DownloadTask(1,new TaggedCallbackHandler(16,this)).executeOnExecutor(ErrorBookRequest.cachedExecutor, tTaskPara);
                            loadedFiles.add(audio);
                        }
                    }
                    // The same check applies to the sentence recording, keyed on the length of the
                    // translation text.
                    if (sentrans.length() > 2) {
                        if (!loadedFiles.contains(senaudio) && staysInBasePath(senaudio)) {
                            String[] tTaskPara = new String[]{sentrans, AppUtils.appendTwo(new StringBuilder(), basePath, senaudio)};
                            TotalTaskSize++;
                            new DownloadTask(1,new TaggedCallbackHandler(16,this)).executeOnExecutor(ErrorBookRequest.cachedExecutor, tTaskPara);
                            loadedFiles.add(senaudio);
                        }
                    }
                }
                buildWordList();


            }
            // With no downloads queued, or with a null reply, the popup closes here at once;
            // otherwise it stays open.
            pbLoading.setMax(TotalTaskSize);
            if(taskDoneSize>=TotalTaskSize){
                if(popupWindow!=null){
                    popupWindow.dismiss();
                    popupWindow=null;
                }
            }
        }
    }

    /**
     * Canonicalizes both paths so ".", ".." and symbolic links are resolved, then requires the
     * target to lie strictly under basePath: "a.mp3" passes, "../a.mp3" resolves to the parent and
     * fails, and an empty name resolves to basePath itself and fails. Any IOException counts as
     * outside.
     */
    private boolean staysInBasePath(String fileName) {
        try {
            File base = new File(basePath).getCanonicalFile();
            File target = new File(basePath + fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public final void buildWordList(){
        if(unitInfo.m_dtwordlist.size()>0){
            ArrayList<OrderRecord> tList = new ArrayList<>();
            for(OrderRecord tt: unitInfo.m_dtwordlist){
                //如果指定类型的听写筛选条件匹配，就添加到听写列表
                if( (tt.status==0&&(unitInfo.m_wordtype& 1)>0)
                        || (tt.status==1&&(unitInfo.m_wordtype& 2)>0)
                        || (tt.status==3&&(unitInfo.m_wordtype& 4)>0)
                        || (tt.status==5&&(unitInfo.m_wordtype& 8)>0) ){
                    tList.add(tt);
                }
            }
            if(tList.size()>0){
                // The new list renumbers positions, so the old playing word is cleared.
                if(playingWord !=null){
                    playingWord.paid =false;
                    playingWord =null;
                }
                if(randomOrder){
                    Collections.shuffle(tList);
                }


                // Numbering after the shuffle makes amount equal the row position that playWordAt
                // and getVisibleItemView rely on.
                for(int i=0;i<tList.size();i++){
                    tList.get(i).amount = i;
                    tList.get(i).paid = false;
                }
                adapter = new UnitAdapter(this,getActivity(),tList);
                lvWordlist.setAdapter(adapter);
                lvWordlist.setOnItemClickListener(new ItemClickDispatcher(this, 27));
            }else {
                Toast.makeText(getActivity(), "没有符合的单词。", Toast.LENGTH_LONG).show();
            }
        }else {
            Toast.makeText(getActivity(), "单元没有单词信息。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ListView keeps child views only for rows on screen, so the absolute index is shifted by the
     * first visible position: with rows 5 to 9 visible, index 7 is child 2 and index 3 returns
     * null.
     */
    public final View getVisibleItemView(ListView listView, int indexInAll) {
        if (listView == null) return null;

        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();

        // 检查指定索引是否在可见范围内
        if (indexInAll < firstVisible || indexInAll > lastVisible) {
            return null; // 不在可见范围
        }

        // 计算在可见子项中的索引
        int indexInVisible = indexInAll - firstVisible;
        return listView.getChildAt(indexInVisible);
    }


}
