/*
 * Runs a spelling exercise for one word from a shared list: it shows one blank per letter, a
 * shuffled grid of letter tiles padded with random lowercase distractors, the meaning, the
 * phonetic text and an optional audio button, then scores what was entered. onCreateView inflates
 * the layout, and onViewCreated picks the current word by the shared index
 * DeviceUtil.vendorIdCache, builds the tiles and wires the listeners, media player and timer, each
 * of which is given this fragment. checkAnswer reads the public fields set up here, colours each
 * slot, computes a score and star count, and reveals the result views. onDestroyView stops and
 * releases the player and cancels the timer.
 */
package com.cysaren.cz.columns.dorralin;

import adapter.CompletionDispatcher2;
import adapter.PreparedHandler;

import app.listeners.AppUtils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;

import app.dorralin.audio.AudioPlayClick;
import app.dorralin.audio.WordWriteNavClick;
import app.dorralin.audio.PeekClickListener;
import app.dorralin.audio.WordWriteReadNavListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.permission.DeviceUtil;

import app.data.ShelfItem;

/** * 单词拼写Fragment */
public class hbWordWrite extends BaseMainFragment {
    /** How often the word was peeked at (PeekClickListener). */
    public int peekCount;
    /**
     * Shared list whose elements are cast to ShelfItem and indexed by DeviceUtil.vendorIdCache;
     * its size also decides the title counter and which navigation buttons show.
     */
    public final ArrayList wordList = DeviceUtil.listA;
    /**
     * Count of entered letters used by checkAnswer to scale the score; reset to 0 for each new
     * view, and a value of 0 makes the score 0.
     */
    public int typedLength;
    public TextView wordenText, scoreText, commentText, spyText;
    public ImageView shield1, shield2, shield3, shield4, shield5, audioIcon;
    public Button preButton, nextButton;
    public LinearLayout shieldLayout, scoreLayout;
    public MediaPlayer mediaPlayer;
    /**
     * While true, checkAnswer returns at once, so a result is scored and shown at most once per
     * reset of this flag.
     */
    public boolean resultShown;
    /**
     * Holds "_ " for each letter of the word, so the slot for letter i starts at character 2*i;
     * checkAnswer depends on this two-character layout.
     */
    public String wordBlanks;
    public ShelfItem item;
    public ExerciseTimer timer;
    
    /*** 初始化视图 */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(DeviceUtil.textC, "绘本单词");
        // Resets an out-of-range shared index to the first word, e.g. a list of 5 with a cached
        // index of 7 starts at 0.
        if (DeviceUtil.vendorIdCache >= wordList.size() || DeviceUtil.vendorIdCache < 0)
            DeviceUtil.vendorIdCache = 0;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new PreparedHandler(22, this)); //准备就绪
        mediaPlayer.setOnCompletionListener(new CompletionDispatcher2(26, this));//停止或完成播放
        
        TextView titleText = rootView.findViewById(R.id.tvTitle);
        wordenText = rootView.findViewById(R.id.tvWorden);
        TextView wordcnText = rootView.findViewById(R.id.tvWordcn);
        TextView phoneticText = rootView.findViewById(R.id.tvPhonetic);
        audioIcon = rootView.findViewById(R.id.ivAudio0);
        preButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        shieldLayout = rootView.findViewById(R.id.llShield);
        scoreLayout = rootView.findViewById(R.id.llScore);
        scoreText = rootView.findViewById(R.id.tvScore);
        commentText = rootView.findViewById(R.id.tvComment);
        shield1 = rootView.findViewById(R.id.ivShield1);
        shield2 = rootView.findViewById(R.id.ivShield2);
        shield3 = rootView.findViewById(R.id.ivShield3);
        shield4 = rootView.findViewById(R.id.ivShield4);
        shield5 = rootView.findViewById(R.id.ivShield5);
        LinearLayout lettersLayout = rootView.findViewById(R.id.llLetters);
        
        typedLength = 0;
        // Starts as true so checkAnswer does nothing until this flag is cleared.
        resultShown = true;
        item = (ShelfItem) wordList.get(DeviceUtil.vendorIdCache);
        WordWriteNavClick wordNavigationListener = new WordWriteNavClick(this);
        View backButton = rootView.findViewById(R.id.ivBack);
        backButton.setOnClickListener(new WordWriteReadNavListener(this));
        
        final int wordsCount = wordList.size();
        titleText.setText(String.format(Locale.CHINESE, "单词拼写（第%d/%d个）", DeviceUtil.vendorIdCache + 1, wordsCount));
        // The first word hides the previous button and the last word relabels next as the finish
        // button, so navigation can't step outside the list.
        if (DeviceUtil.vendorIdCache == 0) {
            preButton.setVisibility(View.INVISIBLE);
        } else {
            preButton.setVisibility(View.VISIBLE);
        }
        if (DeviceUtil.vendorIdCache == (wordsCount - 1)) {
            nextButton.setText("结束");
        } else {
            nextButton.setText("下一个");
        }
        preButton.setOnClickListener(wordNavigationListener);
        nextButton.setOnClickListener(wordNavigationListener);
        
        wordBlanks = "";
        // Builds the blanks string and the distinct letters of the word in order of first
        // appearance.
        final int len = item.title.length();
        if (len > 0) {
            StringBuilder blanks = new StringBuilder();
            ArrayList<String> letterList = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                blanks.append("_ ");
                String letter = item.title.substring(i, i + 1);
                // Repeated letters get a single tile, e.g. "apple" yields blanks "_ _ _ _ _ " but
                // only the tiles a, p, l, e.
                if (!letterList.contains(letter))
                    letterList.add(letter);
            }
            wordBlanks = blanks.toString();
            //display letters
            int nSize = letterList.size();
            final int nNum = MainApp.adManager.fontSize;
            // The target tile count is the distinct letters plus MainApp.adManager.fontSize
            // extras; if that stays below 26 minus the extras, random distinct letters are added
            // up to the target, otherwise every missing lowercase letter is added. Example: 4
            // distinct letters and 6 extras give 10 < 20, so 6 random distractors are drawn.
            int s = nSize + nNum;
            if (s < 26 - nNum) {
                // 随机补充干扰字母
                while (letterList.size() < s) {
                    // Math.random()*26 lies in [0,26), so adding 'a' and truncating to char always
                    // gives a letter from a to z.
                    double ch = Math.random() * 26 + 'a';
                    String letter = String.valueOf((char) ch);
                    if (!letterList.contains(letter))
                        letterList.add(letter);
                }
            } else {
                for (int i = 0; i < 26; i++) {
                    char ch = (char) (i + 'a');
                    String letter = String.valueOf(ch);
                    if (!letterList.contains(letter))
                        letterList.add(letter);
                }
            }
            // Shuffling keeps the tiles from showing the word's letters in order.
            Collections.shuffle(letterList);
            // Width of one tile slot: the 44dp tile plus its 1dp margin on each side.
            int ww = getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
            ww += getResources().getDimensionPixelSize(R.dimen.App_size_dp1) * 2;
            final int w = MainApp.reserved;
            int margin = getResources().getDimensionPixelSize(R.dimen.App_size_dp12);
            // n1 tiles fit in the usable width, n2 rows are needed, and n3 spreads the tiles
            // evenly over those rows; e.g. 10 tiles with n1 = 7 give n2 = 2 and n3 = 5, so two
            // rows of 5 instead of 7 and 3.
            int n1 = (w - margin * 2) / ww;
            int n2 = (int) Math.ceil((double) letterList.size() / n1);
            int n3 = (int) Math.ceil((double) letterList.size() / n2);
            LinearLayout lineLayout = null;
            // All tiles share this single touch listener, which receives this fragment.
            WordTouchListener listener = new WordTouchListener(this, 1);
            for (int i = 0; i < letterList.size(); i++) {
                // A new row starts every n3 tiles; because i = 0 always starts one, lineLayout is
                // set before the first addView.
                if (i % n3 == 0) {
                    lineLayout = new LinearLayout(activity);
                    LinearLayout.LayoutParams params = AppUtils.buildLinearLayoutParams(lineLayout, 0, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    lineLayout.setLayoutParams(params);
                    lettersLayout.addView(lineLayout);
                }
                TextView tv = new TextView(activity);
                tv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.App_size_dp44), getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
                params.gravity = Gravity.CENTER;
                int dp1 = getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
                params.setMargins(dp1, dp1, dp1, dp1);
                tv.setLayoutParams(params);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                String letter = letterList.get(i);
                tv.setText(letter);
                tv.setTextColor(getResources().getColor(R.color.colorLightBlack));
                tv.setBackgroundResource(R.drawable.gradual_blue);
                tv.setOnTouchListener(listener);
                lineLayout.addView(tv);
            }
        }
        wordenText.setText(wordBlanks);
        //noinspection deprecation
        wordcnText.setText(Html.fromHtml(item.category.replace("|", "<br>")));
        phoneticText.setText(item.bookId);
        //声音
        if (!TextUtils.isEmpty(item.author)) {
            audioIcon.setImageLevel(1);
            AudioPlayClick click = new AudioPlayClick(this);
            audioIcon.setOnClickListener(click);
            audioIcon.setEnabled(true);
        } else {
            audioIcon.setImageLevel(0);
            audioIcon.setEnabled(false);
        }
        // Score and shield rows stay hidden until checkAnswer fills and reveals them.
        shieldLayout.setVisibility(View.INVISIBLE);
        scoreLayout.setVisibility(View.INVISIBLE);
        WordTouchListener listener = new WordTouchListener(this, 0);
        Button clearButton = rootView.findViewById(R.id.btClear);
        Button delButton = rootView.findViewById(R.id.btDel);
        Button okButton = rootView.findViewById(R.id.btOK);
        clearButton.setText("清空");
        okButton.setText("确定");
        delButton.setText("删除");
        clearButton.setOnTouchListener(listener);
        delButton.setOnTouchListener(listener);
        okButton.setOnTouchListener(listener);
        spyText = rootView.findViewById(R.id.tvSpy);
        spyText.setOnClickListener(new PeekClickListener(this));
        timer = new ExerciseTimer(22, this);
    }

    
    @Override
    public final View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // Sets the inherited imagePath field before inflating the spelling layout without
        // attaching it to the container.
        imagePath = "HBWordWrite";
        return inflator.inflate(R.layout.fragment_hbwordwrite, container, false);
    }
    
    /*** 销毁Fragment */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Stops playback only if it is running, then releases the player; setting it to null lets
        // this guard skip a player that is already released.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timer != null)
            timer.cancel();
    }
    
    /**
     * Checkanswer.
     *
     * @param fragment the this
     */
    public static void checkAnswer(hbWordWrite fragment) {
        // Ensures a result is scored and shown only once, since the flag is set before any
        // scoring.
        if (fragment.resultShown)
            return;
        fragment.resultShown = true;
        String word = fragment.item.title;
        String answer = fragment.wordenText.getText().toString();
        double rate, score = 0;
        int n = 0, m = 0;
        SpannableString ss = new SpannableString(answer);
        for (int i = 0; i < word.length(); i++) {
            m++;
            String one1 = word.substring(i, i + 1);
            // Compares the word's letter i with the entered character at 2*i, ignoring case; the
            // coloured span covers that character and its trailing space.
            String one2 = answer.substring(2 * i, 2 * i + 1);
            if (one1.toLowerCase().equals(one2.toLowerCase())) {
                n++;
                ss.setSpan(new ForegroundColorSpan(Color.GREEN), 2 * i, 2 * i + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ss.setSpan(new ForegroundColorSpan(Color.RED), 2 * i, 2 * i + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        fragment.wordenText.setText(ss);
        // m always ends equal to the word length, so the rate is the share of correctly placed
        // letters and is 0 for an empty word.
        if (m > 0)
            rate = (double) n / (double) m;
        else
            rate = 0;
        // With nothing entered the score stays 0; otherwise it is the rate times 100, scaled by
        // word length over typedLength once typedLength reaches the word length. Example: 5
        // letters, 4 correct and typedLength 5 give 0.8 * 100 * 5 / 5 = 80.
        if (fragment.typedLength > 0) {
            if (fragment.typedLength < fragment.item.title.length())
                score = rate * 100;
            else
                score = rate * 100 * fragment.item.title.length() / fragment.typedLength;
        }
        //星级评定
        int nAward = MiscUtils.getStarCount(score);
        String answerS = MiscUtils.getScoreComment(score);
        // Formats the score to one decimal place, so 80 is shown as "80.0".
        DecimalFormat df = new DecimalFormat("0.0");
        String sc = df.format(score);
        String result = AppUtils.concat2("得分：", sc);
        fragment.scoreText.setText(result);
        fragment.commentText.setText(answerS);
        // The first nAward shields get the _d drawable and the rest the _u one; e.g. nAward 3
        // marks shields 1 to 3 and leaves 4 and 5 unmarked.
        if (nAward >= 1)
            fragment.shield1.setImageResource(R.drawable.ic_shield_full_d);
        else
            fragment.shield1.setImageResource(R.drawable.ic_shield_full_u);
        if (nAward >= 2)
            fragment.shield2.setImageResource(R.drawable.ic_shield_full_d);
        else
            fragment.shield2.setImageResource(R.drawable.ic_shield_full_u);
        if (nAward >= 3)
            fragment.shield3.setImageResource(R.drawable.ic_shield_full_d);
        else
            fragment.shield3.setImageResource(R.drawable.ic_shield_full_u);
        if (nAward >= 4)
            fragment.shield4.setImageResource(R.drawable.ic_shield_full_d);
        else
            fragment.shield4.setImageResource(R.drawable.ic_shield_full_u);
        if (nAward >= 5)
            fragment.shield5.setImageResource(R.drawable.ic_shield_full_d);
        else
            fragment.shield5.setImageResource(R.drawable.ic_shield_full_u);
        // Reveals the filled-in score and shield rows that onViewCreated hid.
        fragment.scoreLayout.setVisibility(View.VISIBLE);
        fragment.shieldLayout.setVisibility(View.VISIBLE);
    }
}
