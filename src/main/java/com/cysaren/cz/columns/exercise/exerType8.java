/*
 * Shows one speech-evaluation question, taking the entry of the captured unit's m_exerlist at
 * StudyingIndex for the sentence, its translation, the question audio file, the learner's
 * recording path and any stored score. onViewCreated checks the index, binds the views into public
 * fields and wires click listeners, each of which receives this fragment; when no score is stored
 * it starts the question audio at once. onJsonResult reports the outcome of the add-to or
 * remove-from wrong-question-book request, and onDestroyView stops and releases the player,
 * recorder and auto-stop timer. navigateToExercise maps an entry's type code to the page for that
 * question type.
 */
package com.cysaren.cz.columns.exercise;

import adapter.CompletionDispatcher2;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.CountdownTimer;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;

import app.data.DownloadTask;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 语音测评题：播放题目音频，录音并显示得分。
 */
public class exerType8 extends BaseMainFragment {

    /**
     * Captured once when the fragment is constructed, so later changes to
     * MainApp.adManager.lastUnit do not reach an already created page.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.lastUnit;
    /**
     * Entry at StudyingIndex, set by the guard in onViewCreated: fileName is the shown sentence,
     * referer its translation, audioName the question audio file, progress the id used for the
     * wrong-book request and the recording file name, priority the shield count (negative means no
     * stored result) and timeout the score in tenths.
     */
    public DownloadTask currentExercise;

    public TextView wordEnText;
    public ImageView audioButton;
    public Button prevButton;
    public Button nextButton;

    /**
     * Shield n is drawn with the _d drawable when priority is at least n and with _u otherwise, so
     * priority 3 fills the first three shields and leaves the last two unfilled.
     */
    public ImageView shieldIcon1;
    public ImageView shieldIcon2;
    public ImageView shieldIcon3;
    public ImageView shieldIcon4;
    public ImageView shieldIcon5;
    public ProgressBar scoreProgress;
    public TextView scoreText;
    public TextView commentText;
    public TextView recordHint;
    public ImageView recordIcon;
    public ImageView playRecordIcon;
    public ImageView ifDoIcon;

    public LinearLayout shieldLayout;
    public LinearLayout scoreLayout;

    /**
     * Created in onViewCreated only after the index guard passes, so onDestroyView must null-check
     * it; it is stopped, released and nulled there.
     */
    public MediaPlayer mediaPlayer;
    public AudioRecorder recorder;
    public CountdownTimer autoStopTimer;
    /** Id of the view whose audio plays (ivAudio0 or the play-record views). */
    public int retryCount;
    /** Set once the question audio has played to its end. */
    public boolean hasSubmitted;

    /**
     * onJsonResult shows a toast only for a response whose state string equals this tag.
     */
    public String requestTag;
    public boolean isAudioReady;
    public boolean isRecording;
    public int playCount;
    public int recordCount;
    /**
     * Auto-stop length in seconds for a recording, derived from the sentence length in
     * onViewCreated and shown in the record hint.
     */
    public int countdownSeconds;
    public int elapsedSeconds;


    /**
     * Left empty because unitInfo is already captured by its field initializer when the fragment
     * is constructed.
     */
    public exerType8() {
    }

    // 根据题型跳转到对应的练习页面
    public static void navigateToExercise(exerType8 fragment, int index) {
        // The page type is read from the entry's retries field; codes 11 and 13 share the type-11
        // page, and 10, 12 and any other value navigate nowhere. index must be a valid position in
        // m_exerlist.
        switch (fragment.unitInfo.m_exerlist.get(index).retries) {
            case 1:
                fragment.activity.navController.navigate(R.id.id_exertype1);
                return;
            case 2:
                fragment.activity.navController.navigate(R.id.id_exertype2);
                return;
            case 3:
                fragment.activity.navController.navigate(R.id.id_exertype3);
                return;
            case 4:
                fragment.activity.navController.navigate(R.id.id_exertype4);
                return;
            case 5:
                fragment.activity.navController.navigate(R.id.id_exertype5);
                return;
            case 6:
                fragment.activity.navController.navigate(R.id.id_exertype6);
                return;
            case 7:
                fragment.activity.navController.navigate(R.id.id_exertype7);
                return;
            case 8:
                fragment.activity.navController.navigate(R.id.id_exertype8);
                return;
            case 9:
                fragment.activity.navController.navigate(R.id.id_exertype9);
                return;
            case 11:
            case 13:
                fragment.activity.navController.navigate(R.id.id_exertype11);
                return;
            case 14:
                fragment.activity.navController.navigate(R.id.id_exertype14);
                return;
            case 15:
                fragment.activity.navController.navigate(R.id.id_exertype15);
                return;
            case 16:
                fragment.activity.navController.navigate(R.id.id_exertype16);
                return;
            default:
                return;
        }
    }

    /**
     * Inflates without attaching (false) because the fragment host adds the returned view itself;
     * imagePath is set first so the base class holds this page's name.
     */
    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        imagePath = "ExerType8";
        return inflater.inflate(R.layout.fragment_exertype8, container, false);
    }


    /**
     * Playback is stopped before release, and each field is nulled afterwards so that a later null
     * check finds nothing to release again.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // 清理MediaPlayer资源
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // 清理录音资源
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        // 清理自动停止录音的计时器
        if (autoStopTimer != null) {
            autoStopTimer.cancel();
            autoStopTimer = null;
        }
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // A unit _id of -400 marks the wrong-question book; the title, the fallback destination,
        // the book button's text and icon, and the toast verb all switch on it.
        if (unitInfo._id == -400){
            activity.updateTitleBar("错题本","语音测评题");
        }else {
            activity.updateTitleBar("同步练习","语音测评题");
        }

        // 获取当前练习
        int progress = unitInfo.StudyingIndex;
        // The || short-circuits, so get runs only for an in-range index, and the assignment inside
        // the condition also catches a null entry; either case leaves for the book or start page
        // before any view or player is set up.
        if (progress >= unitInfo.m_exerlist.size() || (currentExercise = unitInfo.m_exerlist.get(progress)) == null) {
            if (unitInfo._id == -400){
                activity.navController.navigate(R.id.id_exerbook);
            }else {
                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }

        mediaPlayer = new MediaPlayer();

        TextView titleView = rootView.findViewById(R.id.tvTitle);
        wordEnText = rootView.findViewById(R.id.tvWorden);
        TextView wordCnText = rootView.findViewById(R.id.tvWordcn);
        audioButton = rootView.findViewById(R.id.ivAudio0);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        Button gobackButton  = rootView.findViewById(R.id.btGoback);
        shieldLayout = rootView.findViewById(R.id.llShield);
        scoreLayout = rootView.findViewById(R.id.llScore);
        RelativeLayout playRecordLayout = rootView.findViewById(R.id.rlPlayRecord);
        RelativeLayout recordLayout = rootView.findViewById(R.id.rlRecord);
        TextView playRecordText = rootView.findViewById(R.id.tvPlayrecordText);
        recordHint = rootView.findViewById(R.id.tvRecordText);
        playRecordIcon = rootView.findViewById(R.id.ivPlayrecord);
        recordIcon = rootView.findViewById(R.id.ivRecord);
        scoreText = rootView.findViewById(R.id.tvScore);
        commentText = rootView.findViewById(R.id.tvComment);
        shieldIcon1 = rootView.findViewById(R.id.ivShield1);
        shieldIcon2 = rootView.findViewById(R.id.ivShield2);
        shieldIcon3 = rootView.findViewById(R.id.ivShield3);
        shieldIcon4 = rootView.findViewById(R.id.ivShield4);
        shieldIcon5 = rootView.findViewById(R.id.ivShield5);
        ifDoIcon = rootView.findViewById(R.id.ivIfdo);
        scoreProgress = rootView.findViewById(R.id.pbGetscore);

        // 按钮事件初始化
        View.OnClickListener audioClickListener = new AudioItemClickListener(this);
        // The same navigation listener is shared by the previous and next buttons.
        View.OnClickListener goNextListener = new ExerciseType8NavListener(this);
        View.OnClickListener goBackListener = new StateNavClickListener(this);
        View.OnClickListener addExerListListener = null;

        // 按钮事件
        rootView.findViewById(R.id.ivBack).setOnClickListener(goBackListener);
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new BookMenuClickListener(this));

        // 填写主标题信息
        int total = unitInfo.m_exerlist.size();
        // The counter is 1-based: StudyingIndex 0 in a five-question unit shows 1/5.
        titleView.setText(String.format(Locale.CHINESE, "同步测验（语音测评） %d/%d", unitInfo.StudyingIndex + 1, total));

        // 设定底部导航按钮
        prevButton.setText("上一题");
        // INVISIBLE keeps the previous button's space in the row. A one-question unit hides the
        // previous button and labels next 结束, because index 0 is both first and last.
        if (unitInfo.StudyingIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (unitInfo.StudyingIndex == (total-1)) {
            nextButton.setText("结束");
        } else {
            nextButton.setText("继续");
        }

        // 设定返回按钮
        Space spaceView = rootView.findViewById(R.id.spGoback);
        // An exercise state of 0 removes both the go-back button and its spacer from layout
        // (GONE); any other state shows them and wires them to the finish page.
        if (unitInfo.m_Exerstate == 0) {
            gobackButton.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);
        } else {
            gobackButton.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = new FinishClickListener2(this);
            gobackButton.setOnClickListener(onClickListener);
        }

        // 错题本相关处理
        int num = currentExercise.progress;
        Button addwrongButton  = rootView.findViewById(R.id.btAddexercise);
        Drawable drawable;
        if (unitInfo._id == -400) {
            addwrongButton.setText("移出错题本");
            drawable = getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            addwrongButton.setText("加入错题本");
            drawable = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // setCompoundDrawables draws using the drawable's own bounds, so they are set first to a
        // 24dp square; the icon sits above the text.
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        addwrongButton.setCompoundDrawables(null, drawable, null, null);
        addExerListListener = new ExerType8RequestClickListener(this,num);
        addwrongButton.setOnClickListener(addExerListListener);

        // 填写其他信息
        prevButton.setOnClickListener(goNextListener);
        nextButton.setOnClickListener(goNextListener);

        // 填写题目
        String src = currentExercise.fileName;
        // Question text, audio, score and recording are set up only when fileName is non-null;
        // otherwise the player keeps no completion listener.
        if (src != null) {
            wordEnText.setText(src);
            wordCnText.setText(currentExercise.referer);
            playCount = 0;

            // 准备播放音频
            String audiofilename = currentExercise.audioName;
            // The question audio lives at filesDir/book<bookId>/audio/<audioName>; the button is
            // enabled at image level 1 only when that path is an existing, non-empty regular file,
            // and otherwise shows level 0 disabled.
            String durl = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + audiofilename;
            File file = new File(durl);
            if (file.exists() && file.isFile() && file.length() > 0 ) {
                audioButton.setTag(durl);
                audioButton.setImageLevel(1);
                audioButton.setOnClickListener(audioClickListener);
                audioButton.setEnabled(true);
            } else {
                audioButton.setImageLevel(0);
                audioButton.setEnabled(false);
            }

            // 分数信息
            num = currentExercise.progress;
            // The learner's recording path is .../audio/<userId>_<progress>.wav; the layout, the
            // text and the icon all carry it as a tag, so tapping any of them goes to the same
            // file.
            durl = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + MainApp.settings.userId + "_" + num + ".wav";
            playRecordLayout.setTag(durl);
            playRecordLayout.setOnClickListener(audioClickListener);
            playRecordText.setTag(durl);
            playRecordText.setOnClickListener(audioClickListener);
            playRecordIcon.setOnClickListener(audioClickListener);
            playRecordIcon.setTag(durl);
            setImageLevelIfCached(playRecordIcon);

            recordCount = 0;
            // A non-negative priority means a stored result: ifDoIcon shows level 1 from priority
            // 3 up and level 0 below it, while a negative priority takes level 2 in the else
            // branch.
            if (currentExercise.priority >= 0) {
                // 录音或者匹配音频
                if (currentExercise.priority >= 3) {
                    ifDoIcon.setImageLevel(1);
                } else {
                    ifDoIcon.setImageLevel(0);
                }
                // 得分数据
                float ffscore = ((float) currentExercise.timeout / 10f);
                DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                String fscore = decimalFormat.format(ffscore);
                String comment = MiscUtils.getScoreComment(Double.parseDouble(fscore));
                commentText.setVisibility(View.VISIBLE);
                // With a stored score the comment text is shown in place of the progress bar.
                scoreProgress.setVisibility(View.INVISIBLE);
                scoreText.setText("得分：" + fscore);
                commentText.setText(comment);
                if (currentExercise.priority >= 1) {
                    shieldIcon1.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (currentExercise.priority >= 2) {
                    shieldIcon2.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (currentExercise.priority >= 3) {
                    shieldIcon3.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (currentExercise.priority >= 4) {
                    shieldIcon4.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (currentExercise.priority >= 5) {
                    shieldIcon5.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
                }
                shieldLayout.setVisibility(View.VISIBLE);
            } else {
                // 未录音：隐藏得分区域，并模拟点击 audioButton 直接播放题目音频
                ifDoIcon.setImageLevel(2);
                shieldLayout.setVisibility(View.INVISIBLE);
                scoreLayout.setVisibility(View.INVISIBLE);
                // Calling onClick directly runs the listener whatever the button's enabled state,
                // including when the audio file was missing and the button was disabled above.
                audioClickListener.onClick(audioButton);
            }

            // 录音部分
            View.OnClickListener recordClickListener = new RecordButtonClickListener(this);
            recordLayout.setOnClickListener(recordClickListener);
            recordHint.setOnClickListener(recordClickListener);

            // The division is integer division: an 11-character sentence gives 2 seconds and a
            // 30-character one gives 2 + 2 = 4.
            countdownSeconds = (int) (2 + src.length() / 12);  // 每12个字符增加1秒
            // recordCount has just been reset to 0 above, so the count is compared against 3 only
            // after the preceding branch has run; a 4-second limit reads 点击录音，4秒后自动结束.
            if (recordCount >= 3) {
                recordHint.setText("您的录音机会已用完。");
            } else {
                String recordText = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", countdownSeconds);
                recordHint.setText(recordText);
            }

            // 播放完成监听
            MediaPlayer.OnCompletionListener completionListener = new CompletionDispatcher2(10, this);
            mediaPlayer.setOnCompletionListener(completionListener);
        }
    }


    // 当相关请求收到响应时显示结果
    @Override
    public final void onJsonResult(int _idx, String state, JSONArray obj, String errmsg) {
        // Only request type 132 whose state equals requestTag is handled; state and errmsg must be
        // non-null. An errmsg of OK gives the success text, for example 添加错题本成功。, and anything
        // else gives the retry text.
        if (_idx == 132 && state.equals(requestTag)) {
            String operateName = (unitInfo._id == -400) ? "移出" : "添加";
            String msg = errmsg.equals("OK") ? operateName + "错题本成功。" : "未能正确" + operateName + "错题本，请稍后再试。";
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
