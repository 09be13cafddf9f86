/*
 * Runs an online word-dictation screen for the current unit, using the word list already held in
 * the unit info or fetched from the server. Fetched rows are turned into OrderRecord items in
 * onJsonResult, which starts background downloads for any audio file not yet on disk and shows
 * progress in a loading popup. buildWordList filters the items by type, optionally shuffles them,
 * numbers them and binds them to the ListView. playWord highlights one item, can rebuild a grid of
 * letter tiles, plays its audio at the chosen speed and starts an ExerciseTimer; pauseWord and
 * onDestroyView cancel the same timer, handler and player state. The playback options are loaded
 * from shared preferences in onViewCreated, and that method must run before playWord or pauseWord
 * is used.
 */
package com.cysaren.reader.columns.tingxie;

import tasks.DownloadTask;

import app.listeners.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

import adapter.CompletionDispatcher2;
import adapter.ItemClickDispatcher;
import adapter.UnitAdapter;
import app.data.OrderRecord;

public class DtWordOnline extends BaseMainFragment {

    // 单元信息
    public final BookInfo.UnitInfo bookInfo = MainApp.adManager.lastUnit;
    public TextView wordText;
    public LinearLayout word_layout;
    public TextView il_value;
    public SeekBar il_seekbar;
    public TextView rp_value;
    public SeekBar rp_seekbar;
    public Switch ro_switch;
    public Switch rd_switch;
    public TextView pp_value;
    public SeekBar pp_seekbar;
    public ListView wordlist;
    public Button bt1;
    /**
     * Shown in wordText while letters are being picked: one "_ " pair per character of the current
     * word, e.g. "cat" gives "_ _ _ ", or "" when letters are off or the word is empty.
     */
    public String maskedWord;
    public ProgressBar mProgressBar;
    public MediaPlayer mediaPlayer;
    /**
     * Counter whose parity picks the audio file in playWord: even plays the file named by orderId,
     * odd plays createdAt when that is not empty. It is set to 0 in onViewCreated.
     */
    public int bi;
    public int interval;
    /**
     * Number of downloads started by the last server reply; it becomes the progress bar maximum
     * and is compared with doneCount to decide when to close the loading popup.
     */
    public int requestCount;
    public int doneCount;
    /**
     * Names of files already in dir, filled in onViewCreated; names are added as downloads start,
     * so a file shared by several words is fetched only once.
     */
    public ArrayList names = null;
    public String dir;
    /**
     * Repeat count from preferences, default 3; its seek bar shows rl - 1 with max 4, so the bar
     * covers 1 to 5.
     */
    public int rl;
    public boolean lp;
    public boolean ro;
    /**
     * Speed in tenths, default 10 (1.0x); the seek bar shows pl - 3, playback uses pl / 10, and
     * the timer length is divided by pl / 10.
     */
    public int pl;
    public UnitAdapter adapter;
    /**
     * Item now highlighted and playing, or null; its amount field is its adapter position, which
     * is used to find its row view and to scroll to it.
     */
    public OrderRecord curr=null;
    /**
     * Timer started by playWord for each item; playWord, pauseWord and onDestroyView all cancel it
     * and set it to null, so at most one runs at a time.
     */
    public ExerciseTimer timer = null;
    public Handler handler = null;
    public boolean checked = false;

    // 播放单词
    public static void playWord(DtWordOnline fragment, int itemIndex, boolean showLetters){
        // Rejects a negative index, a missing adapter or items, an index past the end, a null
        // item, or no player; any of these leaves the current state unchanged.
        if(itemIndex < 0) return;
        if(fragment.adapter == null) return;
        if(fragment.adapter.items == null ||
                itemIndex > fragment.adapter.items.size() - 1) {
            return;
        }
        OrderRecord item = (OrderRecord) fragment.adapter.items.get(itemIndex);
        if(item == null || fragment.mediaPlayer == null) return;

        // Stops the previous item's timer and any pending handler callbacks first, so a stale
        // callback cannot advance playback after the user has jumped to another word.
        if (fragment.timer != null) {
            fragment.timer.cancel();
            fragment.timer = null;
        }
        if(fragment.handler != null){
            fragment.handler.removeCallbacksAndMessages(null);
            fragment.handler = null;
        }
        // 恢复旧选中项
        if(fragment.curr != null) {
            // Only a visible row has a view; an off-screen previous item just gets paid = false
            // and is drawn normally when its row is rebound.
            View lastView = fragment.findItemView(fragment.wordlist, fragment.curr.amount);
            if (lastView != null) {
                lastView.setBackgroundResource(R.drawable.shape_textview);
                lastView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
            }
            fragment.curr.paid = false;
        }
        // 设置新选中项
        fragment.curr = item;

        // 设置单词
        if(showLetters) {
            // 构造字母列表，并创建每一行
            fragment.word_layout.removeAllViews();
            // Builds the tile set from the word's distinct characters plus decoys. Example:
            // "apple" gives a, p, l, e (4); with fontSize 6, total is 10, and since 10 < 26 - 6
            // six random distinct lowercase letters are added. If total is not below 26 -
            // fontSize, every letter a to z is added instead, which avoids a random loop that
            // might never find enough unused letters.
            int len = fragment.curr.customer.length();
            fragment.maskedWord = "";
            if(len > 0) {
                StringBuilder slots = new StringBuilder();
                ArrayList<String> block_chars = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    slots.append("_ ");
                    String ch = fragment.curr.customer.substring(i, i + 1);
                    if (!block_chars.contains(ch)) block_chars.add(ch);
                }
                fragment.maskedWord = slots.toString();
                int total_lttrs = block_chars.size() + MainApp.adManager.fontSize;
                if (total_lttrs < 26 - MainApp.adManager.fontSize) {
                    while (block_chars.size() < total_lttrs) {
                        // Math.random() * 26 + 97 truncates to a code from 97 to 122, that is 'a'
                        // to 'z'; duplicates are skipped, so the loop runs until the set reaches
                        // total_lttrs.
                        String r_ch = String.valueOf((char) ((int) (Math.random() * 26 + 97)));
                        if (!block_chars.contains(r_ch)) block_chars.add(r_ch);
                    }
                } else {
                    for (int i = 0; i < 26; i++) {
                        String l_ch = String.valueOf((char) (i + 97));
                        if (!block_chars.contains(l_ch)) block_chars.add(l_ch);
                    }
                }
                // Shuffling mixes the word's own letters in with the decoys.
                Collections.shuffle(block_chars);
                // Each tile takes its 44dp size plus a 1dp margin on both sides; maxInRow is how
                // many fit in MainApp.reserved less 12dp padding on each side.
                int letterSize =
                        fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp44) +
                                fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp1) * 2;
                int maxInRow = (MainApp.reserved -
                        fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2) / letterSize;
                // Balances the rows: with 10 tiles and room for 7, lineNum = ceil(10/7) = 2 and
                // maxInRow becomes ceil(10/2) = 5, giving two rows of 5 instead of 7 and 3.
                int lineNum = (int) Math.ceil(1.0 * block_chars.size() / maxInRow);
                maxInRow = (int) Math.ceil(1.0 * block_chars.size() / lineNum);

                LinearLayout lrow = null;
                // One listener in mode 1 is shared by all letter tiles, unlike the mode 0 listener
                // used for the clear, delete and OK buttons.
                WordOnlineTouchListener listener = new WordOnlineTouchListener(fragment, 1);
                for (int i = 0; i < block_chars.size(); i++) {
                    // A new centered horizontal row starts at every multiple of maxInRow, so lrow
                    // is always set before the first addView.
                    if (i % maxInRow == 0) {
                        lrow = new LinearLayout(fragment.activity);
                        LinearLayout.LayoutParams lp;
                        lp = AppUtils.buildLinearLayoutParams(
                                lrow,LinearLayout.HORIZONTAL,
                                Gravity.CENTER,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        lrow.setLayoutParams(lp);
                        fragment.word_layout.addView(lrow);
                    }
                    TextView lttr_view = new TextView(fragment.activity);
                    lttr_view.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp44),
                            fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp44)
                    );
                    lp.gravity = Gravity.CENTER;
                    lp.setMargins(fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                            fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                            fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                            fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp1)
                    );
                    lttr_view.setLayoutParams(lp);
                    lttr_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 18);
                    lttr_view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    lttr_view.setText(block_chars.get(i));
                    lttr_view.setTextColor(fragment.getResources().getColor(R.color.colorLightBlack));
                    lttr_view.setBackgroundResource(R.drawable.gradual_blue);
                    lttr_view.setOnTouchListener(listener);
                    lrow.addView(lttr_view);
                }
            }
            fragment.wordText.setText(fragment.maskedWord);
        }

        // 设置选中项
        View view = fragment.findItemView(fragment.wordlist,fragment.curr.amount);
        if(view != null) {
            view.setBackgroundResource(R.drawable.shape_textview_p);
            view.findViewById(R.id.ivclickplay).setVisibility(View.VISIBLE);
        }
        // Setting paid after the highlight marks this item as the playing one, and pauseWord and
        // buildWordList clear it again.
        fragment.curr.paid = true;
        // 奇偶次交替选择读音文件
        String audioFile;
        // With bi even, or when the item has no second file name, the file from orderId is used;
        // otherwise the one from createdAt. The name is appended to dir with no separator, so dir
        // must end in "/".
        if(fragment.bi % 2 == 0){
            audioFile = fragment.dir + item.orderId;
        }else if(TextUtils.isEmpty(item.createdAt)){
            audioFile = fragment.dir + item.orderId;
        }else{
            audioFile = fragment.dir + item.createdAt;
        }
        // A missing file is skipped without an error; the timer below still starts, using whatever
        // duration the player reports.
        if(AppUtils.fileExists(audioFile)) {
            fragment.mediaPlayer.reset();
            try {
                fragment.mediaPlayer.setDataSource(audioFile);
                fragment.mediaPlayer.prepare();
                // 倍速播放
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (Math.abs(fragment.mediaPlayer.getPlaybackParams().getSpeed() - (float) fragment.pl / 10) > 0.01) {
                        fragment.mediaPlayer.setPlaybackParams(fragment.mediaPlayer.getPlaybackParams().setSpeed((float) fragment.pl / 10));
                    }
                }
                fragment.mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                // On a load failure the player is reset and pauseWord clears the timer, highlight
                // icon and button text, and the method returns before a timer can be started.
                fragment.mediaPlayer.reset();
                pauseWord(fragment);
                return;
            }
        }

        // 播放定时器
        fragment.timer = new ExerciseTimer(fragment,
                fragment.mediaPlayer.getDuration() * 10 / fragment.pl, 13);
        fragment.timer.start();

        // 如果选中项不可见，则定位到该处
        if(fragment.curr.amount < fragment.wordlist.getFirstVisiblePosition() ||
                fragment.curr.amount > fragment.wordlist.getLastVisiblePosition()) {
            fragment.wordlist.requestFocusFromTouch();
            fragment.wordlist.setSelection(fragment.curr.amount);
        }

        fragment.bt1.setText("暂停");
    }

    // 暂停单词
    public static void pauseWord(DtWordOnline fragment){
        // Does nothing once the activity is finishing, the fragment is stopped, or the player has
        // been released, so late callbacks cannot touch freed views or the player.
        if(fragment.activity.isFinishing() || fragment.stopped || fragment.mediaPlayer == null) return;
        if (fragment.timer != null) {
            fragment.timer.cancel();
            fragment.timer = null;
        }
        if(fragment.handler != null){
            fragment.handler.removeCallbacksAndMessages(null);
            fragment.handler = null;
        }
        if(fragment.curr != null) {
            fragment.curr.paid = false;
            View view = fragment.findItemView(fragment.wordlist,fragment.curr.amount);
            if(view != null) {
                view.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
            }
        }
        // pause() is called only while playing, so a prepared but idle or stopped player is left
        // as it is.
        if (fragment.mediaPlayer.isPlaying())
            fragment.mediaPlayer.pause();
        fragment.bt1.setText("开始");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        imagePath = "DTWordOnline";
        return inflater.inflate(R.layout.fragment_dtwordonline, container, false);
    }

    @Override
    public final void onDestroyView(){
        super.onDestroyView();
        // Tears down everything playWord and onViewCreated may have left running: the loading
        // popup, the timer, the pending handler callbacks and the player, which is stopped if
        // playing and then released.
        if(popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onJsonResult(int methodType, String err_msg, JSONArray jsonArray, String jsonResult) {
        // Only replies to request type 33, the unit-word fetch started in onViewCreated, are
        // handled; the counters and progress are reset on every such reply.
        if(methodType == 33) {
            requestCount = 0; // 请求数
            doneCount = 0; // 已完成的请求数
            // 重置进度条
            mProgressBar.setProgress(0);
            if(jsonArray != null) {
                bookInfo.m_dtwordlist = new ArrayList<>();
                for(int ix = 0; ix < jsonArray.length(); ix++) {
                    // Each row is a positional array: word, meaning, phonetic, first audio name,
                    // its source, second audio name, its source, and a type code that defaults to
                    // 0. Missing strings become "".
                    JSONArray ret = jsonArray.optJSONArray(ix);
                    String word = ret.optString(0, "");
                    String meaning = ret.optString(1, "");
                    String phonetic = ret.optString(2, "");
                    String mp3 = ret.optString(3, "");
                    String example = ret.optString(4, "");
                    String mp3_name = ret.optString(5, "");
                    String meaning_zh = ret.optString(6, "");
                    int type = ret.optInt(7, 0);

                    OrderRecord item = new OrderRecord();
                    item.customer = word;
                    item.product = meaning;
                    item.trackingNo = phonetic;
                    item.orderId = mp3;
                    item.address = example;
                    item.createdAt = mp3_name;
                    item.note = meaning_zh;
                    item.status = type;
                    bookInfo.m_dtwordlist.add(item);
                    // A download starts only when the source value is longer than 2 characters and
                    // the file is not already in names. The pair passed is that value and dir plus
                    // the file name.
                    if (example.length() > 2 && !names.contains(mp3)) {
                        String fullPath = AppUtils.appendTwo(new StringBuilder(), dir, mp3);
                        String[] vs = new String[]{example, fullPath};
                        requestCount++;
                        new DownloadTask(1, new TaggedCallbackHandler(15, this))
                                .executeOnExecutor(ErrorBookRequest.cachedExecutor, vs);
                        names.add(mp3);
                    }
                    if (meaning_zh.length() > 2 && !names.contains(mp3_name)) {
                        String fullPath = AppUtils.appendTwo(new StringBuilder(), dir, mp3_name);
                        String[] vs = new String[]{meaning_zh, fullPath};
                        requestCount++;
                        new DownloadTask(1, new TaggedCallbackHandler(15, this))
                                .executeOnExecutor(ErrorBookRequest.cachedExecutor, vs);
                        names.add(mp3_name);
                    }
                }
                buildWordList();
            }
            // The maximum is set after the loop because requestCount is only known then. If no
            // download was needed (0 >= 0), or all are already done, the popup is closed at once.
            mProgressBar.setMax(requestCount);
            if(doneCount >= requestCount){
                if(popupWindow != null){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        }
    }

    @Override
    public final void onViewCreated(View rootView, Bundle savedInstanceState) {
        // With no current unit the method returns before super.onViewCreated, so none of the
        // views, listeners or the player are set up.
        if(bookInfo == null) return;

        super.onViewCreated(rootView, savedInstanceState);
        activity.updateTitleBar("听写助手","单词在线听写");
        // 保存用户活动
        SharedPreferences.Editor sps = AppUtils.getPrefsEditor(activity,"WSQSBXGNYYFiles", Context.MODE_PRIVATE);
        sps.putString("ItemStudied"+activity.retryCount, "您听写了 " + bookInfo.unitname + "的单词。");
        sps.apply();

        View mView;
        // Per-book audio folder, built from the app files path, "/book", the book id and "/mp3/";
        // it is used both to list existing files and as the download target.
        dir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/mp3/");
        // 获取已下载文件列表
        names = MiscUtils.listFileNames(dir);

        TextView title = this.rootView.findViewById(R.id.tvTitle);
        il_value = this.rootView.findViewById(R.id.tvInterval);
        il_seekbar = this.rootView.findViewById(R.id.sbInterval);
        rp_value = this.rootView.findViewById(R.id.tvRepeat);
        rp_seekbar = this.rootView.findViewById(R.id.sbRepeat);
        ro_switch = this.rootView.findViewById(R.id.swOrder);
        rd_switch = this.rootView.findViewById(R.id.swLoop);
        pp_seekbar = this.rootView.findViewById(R.id.sbSpeed);
        pp_value = this.rootView.findViewById(R.id.tvSpeed);
        wordlist = this.rootView.findViewById(R.id.lvWordlist);
        bt1 = this.rootView.findViewById(R.id.btAction);
        Button bt2 = this.rootView.findViewById(R.id.btSpy);
        wordText = this.rootView.findViewById(R.id.tvWorden);
        word_layout = this.rootView.findViewById(R.id.llLetters);
        Button bt3 = this.rootView.findViewById(R.id.btClear);
        Button bt4 = this.rootView.findViewById(R.id.btDel);
        Button bt5 = this.rootView.findViewById(R.id.btOK);

        bt3.setText("清空");
        bt5.setText("确定");
        bt4.setText("删除");

        // 初始化
        SharedPreferences sp = activity.getApplicationContext()
                .getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE);
        // 播放选项
        interval = sp.getInt("DTWordOnlineInterval", 6);
        rl = sp.getInt("DTWordOnlineRepeat", 3);
        ro = sp.getBoolean("DTWordOnlineDisturb", false);
        lp = sp.getBoolean("DTWordOnlineLoop", false);
        pl = sp.getInt("DTWordOnlineSpeed", 10);

        // 初始化界面
        il_seekbar.setMax(8);
        il_seekbar.setProgress(interval);
        String str = String.format(Locale.getDefault(), "读音间隔：%d秒", interval);
        il_value.setText(str);

        rp_seekbar.setMax(4);
        rp_seekbar.setProgress(rl - 1);
        str = String.format(Locale.getDefault(), "重复次数：%d次", rl);
        rp_value.setText(str);

        ro_switch.setChecked(ro);
        rd_switch.setChecked(lp);
        pp_seekbar.setProgress(pl - 3);
        // Speed label bands by pl: below 6 very slow, 6-7 slower, 8-9 slightly slow, 10 normal,
        // 11-12 slightly fast, 13-15 faster, 16 and up very fast; e.g. pl 12 shows "语速：1.2 稍快".
        str = String.format(Locale.CHINESE, "语速：%.1f", pl / 10.0);
        if(pl < 6)
            str += " 很慢";
        else if(pl < 8)
            str += " 较慢";
        else if(pl < 10)
            str += " 稍慢";
        else if(pl == 10)
            str += " 正常";
        else if(pl < 13)
            str += " 稍快";
        else if(pl < 16)
            str += " 较快";
        else str += " 很快";
        pp_value.setText(str);

        // 如果已有单词，则显示列表
        if(bookInfo.m_dtwordlist != null && bookInfo.m_dtwordlist.size() > 0) {
            buildWordList();

        }else{
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);

            mView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            mProgressBar = mView.findViewById(R.id.pbLoading);
            mProgressBar.setProgress(0);
            popupWindow.setContentView(mView);
            popupWindow.showAtLocation(this.requireActivity().getWindow().getDecorView(),
                    Gravity.CENTER, 0, 0);

            ErrorBookRequest atask = new ErrorBookRequest(activity);
            atask.fetchUnitWords(String.valueOf(33),
                    String.valueOf(MainApp.adManager.lastUnit._id));
        }

        // 初始化数据
        bi = 0;
        Locale.getDefault();
        str = "听写 " + bookInfo.unitname;
        title.setText(str);
        // 重置播放按钮状态
        bt1.setText("开始");
        // Repeats the speed bar and label setup done above, giving the same text for the same pl.
        pp_seekbar.setProgress(pl - 3);
        str = String.format(Locale.CHINESE, "语速：%.1f", pl / 10.0);
        if(pl < 6)
            str += " 很慢";
        else if(pl < 8)
            str += " 较慢";
        else if(pl < 10)
            str += " 稍慢";
        else if(pl == 10)
            str += " 正常";
        else if(pl < 13)
            str += " 稍快";
        else if(pl < 16)
            str += " 较快";
        else str += " 很快";
        pp_value.setText(str);

        // A new player is made on each view creation; its completion and error callbacks go to
        // dispatchers tagged 17 and 6, and onDestroyView releases it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new CompletionDispatcher2(17,this));
        mediaPlayer.setOnErrorListener(new ErrorDispatcher(6,this));

        // 播放，暂停，重新开始
        bt1.setOnClickListener(new WordOnlinePlayListener(this));

        // 读音间隔监听
        il_seekbar.setOnSeekBarChangeListener(new WordOnlineSeekListener(this,0));

        // 重复次数监听
        rp_seekbar.setOnSeekBarChangeListener(new WordOnlineSeekListener(this,1));

        // 列表循环播放监听
        rd_switch.setOnCheckedChangeListener(new WordOnlineToggleListener(this,0));

        //乱序播放监听
        ro_switch.setOnCheckedChangeListener(new WordOnlineToggleListener(this,1));

        // 播放速度监听
        pp_seekbar.setOnSeekBarChangeListener(new WordOnlineSeekListener(this,2));

        // 原文监听
        bt2.setOnClickListener(new ToggleOriginalListener(this, bt2));

        // 清空、删除、确定按钮监听
        OnTouchListener onTouchListener = new WordOnlineTouchListener(this,0);
        bt3.setOnTouchListener(onTouchListener);
        bt4.setOnTouchListener(onTouchListener);
        bt5.setOnTouchListener(onTouchListener);
    }

    // 列表项目更新
    public final void buildWordList(){
        String str;
        // Keeps an item only if its type's bit is set in m_wordtype: type 0 needs 0x1, 1 needs
        // 0x2, 3 needs 0x4, 5 needs 0x8. E.g. m_wordtype 5 keeps types 0 and 3, and any other type
        // is never shown.
        if(bookInfo.m_dtwordlist.size() > 0) {
            ArrayList<OrderRecord> items = new ArrayList<>();
            for (OrderRecord obj : bookInfo.m_dtwordlist) {
                if (obj.status == 0 && (bookInfo.m_wordtype & 0x1) > 0 ||
                        obj.status == 1 && (bookInfo.m_wordtype & 0x2) > 0 ||
                        obj.status == 3 && (bookInfo.m_wordtype & 0x4) > 0 ||
                        obj.status == 5 && (bookInfo.m_wordtype & 0x8) > 0)
                    items.add(obj);
            }
            if (items.size() > 0) {
                // The old current item is cleared because positions are renumbered below and its
                // old amount would point at the wrong row.
                if(curr != null){
                    curr.paid = false;
                    curr = null;
                }
                // When shuffle is on the order is randomized before numbering, so amount always
                // equals the item's position in the new adapter.
                if (ro) Collections.shuffle(items);
                for (int ix = 0; ix < items.size(); ix++) {
                    items.get(ix).amount = ix;
                    items.get(ix).paid = false;
                }
                adapter = new UnitAdapter(this, getActivity(), items);
                wordlist.setAdapter(adapter);
                wordlist.setOnItemClickListener(new ItemClickDispatcher(this, 26));
            } else {
                // An empty filter result and an empty unit each show their own toast and keep the
                // old adapter.
                str = "没有符合的单词。";
                Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
            }
        } else {
            str = "单元没有单词信息。";
            Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
        }
    }

    // 查找列表项目
    public final View findItemView(ListView listView, int position){
        if (listView == null) return null;
        // 获取第一个和最后一个可见项的位置
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // 检查 position 是否在可见范围内
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // 计算 position 在可见区域中的索引
            int childIndex = position - firstVisiblePosition;
            // 获取该索引对应的 View
            return listView.getChildAt(childIndex);
        } else {
            // position 不在可见范围内
            return null;
        }
    }

}
