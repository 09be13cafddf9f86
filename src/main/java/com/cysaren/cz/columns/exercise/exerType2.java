/*
 * Shows one picture-choice exercise from the current unit's list. onViewCreated takes the entry at
 * unitInfo.StudyingIndex, or navigates away when there is none. It then builds the title, audio
 * button, question text and a two-column grid of option images read from the book's files folder.
 * An entry that was already answered gets tick, cross and key icons painted onto its option
 * images; an unanswered one starts its audio at once. The MediaPlayer and ExerciseTimer are made
 * once per view and freed in onDestroyView, and navigateToType chooses the screen for another list
 * entry by its type code.
 */
package com.cysaren.cz.columns.exercise;

import com.cysaren.app.utilitis.MiscUtils;
import app.listeners.AppUtils;
import adapter.PreparedHandler;
import adapter.CompletionDispatcher2;
import app.data.DownloadTask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.NavController;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.cz.columns.diandu.ColumnTouchListener;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;

public class exerType2 extends BaseMainFragment {
    /**
     * Captured once, when the fragment is constructed. If MainApp.adManager.lastUnit is later
     * pointed at another object, this fragment keeps the old one.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.lastUnit;
    /**
     * The list entry being shown; it stays null when onViewCreated leaves early.
     */
    public DownloadTask currentExercise;
    /**
     * Compared with the key in onJsonResult, so only replies tagged with this value raise a toast.
     */
    public String requestKey;
    public int pageIndex;
    /**
     * Option image file names taken from currentExercise.savePath; each name's array index becomes
     * the image view's tag and its grid position.
     */
    public String[] imageNames;
    /**
     * Ends in "/img/", so a file name can be appended straight to it.
     */
    public String imageDirPath;
    /**
     * choiceIndex, pageIndex and correctIndex are reset on every onViewCreated. correctIndex stays
     * -1 unless the entry was already answered.
     */
    public int choiceIndex;
    public int correctIndex;

    /**
     * Built in onViewCreated only after the entry is found, so it is null when the fragment
     * navigated away at once.
     */
    public MediaPlayer mediaPlayer;

    public ExerciseTimer countdownTimer;//计时

    public Button prevButton;
    public Button nextButton;
    public ImageView audioButton;
    public ImageView statusImage;
    public LinearLayout questionsLayout;
    public TextView tipsView;

    @Override
    public final void onJsonResult(int jsonType, String key, JSONArray jsonArray, String result) {
        // Only type 132 is handled here; any other type is ignored.
        switch (jsonType) {
            case 132:

                if (key.equals(requestKey)) {

                    // The verb depends on the mode: unit id -400 is the mistake-book mode, which
                    // removes entries, and every other unit adds them.
                    String s = "添加";
                    if (unitInfo._id == -400) {
                        s = "移出";
                    }

                    String tips;
                    // Only the exact reply "OK" counts as success; any other text, including an
                    // empty one, gives the failure toast.
                    if (result.equals("OK")) {
                        tips = s + "错题本成功。";
                    } else {
                        tips = AppUtils.concat3("未能正确", s, "错题本，请稍后再试。");
                    }

                    Toast.makeText(activity, tips, Toast.LENGTH_SHORT).show();

                }

                break;

        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sets the inherited imagePath before the view exists.
        imagePath = "ExerType2";

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_exertype2, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        //停止播放音频
        if (mediaPlayer != null) {
            // stop() is only called while playing. The player is then released and set to null, so
            // a second teardown skips this block.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // The timer is null if onViewCreated returned before creating it.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title text depends on the mode, which unit id -400 selects.
        if (unitInfo._id == -400) {
            activity.updateTitleBar("错题本", "选图题");
        } else {
            activity.updateTitleBar("同步练习", "选图题");
        }

        // An index past the end of the list, or a null entry at that index, sends the user back to
        // the start screen for the current mode. The method returns before any player, timer or
        // listener is created.
        if (unitInfo.StudyingIndex < unitInfo.m_exerlist.size()) {
            currentExercise = unitInfo.m_exerlist.get(unitInfo.StudyingIndex);
            if (currentExercise == null) {
                if (unitInfo._id == -400) {

                    activity.navController.navigate(R.id.id_exerbook);

                } else {

                    activity.navController.navigate(R.id.id_exerstart);

                }
                return;
            }
        } else {

            if (unitInfo._id == -400) {

                activity.navController.navigate(R.id.id_exerbook);

            } else {

                activity.navController.navigate(R.id.id_exerstart);

            }
            return;
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new PreparedHandler(7, this));
        mediaPlayer.setOnCompletionListener(new CompletionDispatcher2(8, this));

        TextView textView;
        TextView infoView;
        ImageView imageView;
        Button addButton;
        Button goBackButton;
        Space goBackSpace;

        // The total count is used in the "n/total" title and to decide whether this is the last
        // question.
        int count = unitInfo.m_exerlist.size();

        /*获取布局控件*/
        textView = rootView.findViewById(R.id.tvTitle);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        goBackButton = rootView.findViewById(R.id.btGoback);
        statusImage = rootView.findViewById(R.id.ivIfdo);

        /*设置初始值*/
        choiceIndex = 0;
        pageIndex = 0;
        correctIndex = -1;

        // Builds filesDir + "/book" + bookId + "/img/"; the audio path below uses the same prefix
        // with "/audio/".
        imageDirPath = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/img/");

        /*设置返回按钮*/
        imageView = rootView.findViewById(R.id.ivBack);
        imageView.setOnClickListener(new ExerBookNavClickListener(this));

        imageView = rootView.findViewById(R.id.ivMenu);
        imageView.setOnClickListener(new UnitExerciseMenuListener(this));

        // Shown as one-based: StudyingIndex 2 in a list of 5 gives "3/5".
        textView.setText(String.format(Locale.CHINESE, "同步测验（图片选择题） %d/%d", unitInfo.StudyingIndex + 1, count));

        prevButton.setText("上一题");
        // INVISIBLE, not GONE, keeps the button's space so the next button stays where it is.
        if (unitInfo.StudyingIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        // On the last entry (index count - 1) the next button is labelled as finishing rather than
        // continuing.
        if (unitInfo.StudyingIndex == count - 1) {
            nextButton.setText("结束");
        } else {
            nextButton.setText("继续");
        }

        goBackSpace = rootView.findViewById(R.id.spGoback);
        // When m_Exerstate is 0, both the go-back button and its spacer are GONE and no listener
        // is attached. Any other value shows them and wires the finish listener.
        if (unitInfo.m_Exerstate == 0) {

            goBackButton.setVisibility(View.GONE);
            goBackSpace.setVisibility(View.GONE);

        } else {

            goBackButton.setVisibility(View.VISIBLE);
            goBackSpace.setVisibility(View.VISIBLE);

            goBackButton.setOnClickListener(new ExerType2FinishClickListener(this));

        }

        /*题目*/
        audioButton = rootView.findViewById(R.id.ivAudio);

        String audioName = currentExercise.audioName;
        String audioPath = AppUtils.appendIntParts(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/", audioName);

        // One listener instance is shared by the audio icon and the question text, so tapping
        // either does the same thing.
        AudioPlayClickListener playClickListener = new AudioPlayClickListener(this);

        File file = new File(audioPath);
        // The audio is enabled only for a regular file that exists and is not empty. The path is
        // stored in the view's tag, and image level 1 shows the active icon. Otherwise level 0 is
        // shown and the icon gets no click listener.
        if (file.exists() && file.isFile() && file.length() > 0) {
            audioButton.setTag(audioPath);
            audioButton.setImageLevel(1);
            audioButton.setOnClickListener(playClickListener);
        } else {
            audioButton.setImageLevel(0);
        }

        TextView questionView = rootView.findViewById(R.id.tvQuestion);

        String questionText = currentExercise.fileName;
        if (!TextUtils.isEmpty(questionText)) {
            // Only the text before the first '^' is shown. For example, "苹果^x" displays "苹果", and
            // text with no '^' is shown whole.
            questionView.setText(questionText.indexOf("^") >= 0 ? questionText.substring(0, questionText.indexOf("^")) : questionText);
            questionView.setOnClickListener(playClickListener);
        }

        /*提示信息*/
        infoView = rootView.findViewById(R.id.tvExerciseInfo);
        infoView.setText("    请根据题干，选出正确的图片。");
        tipsView = rootView.findViewById(R.id.tvTips);
        tipsView.setOnClickListener(new HintClickListener4(this));

        /*题目一览*/
        questionsLayout = rootView.findViewById(R.id.llQuestions);
        LinearLayout childLayout = null;

        // savePath holds the option image names, one per CRLF-separated line. A null or blank
        // value leaves the grid empty.
        String optionText = currentExercise.savePath;
        if (optionText != null) {
            if (optionText.trim().length() > 0) {
                imageNames = optionText.split("\r\n");
                ColumnTouchListener touchListener = new ColumnTouchListener(2, this);
                for (int i = 0; i < imageNames.length; i++) {

                    // A new row starts at every even index, so each row holds two images. Five
                    // names give three rows, the last with one image, and option i sits in row i /
                    // 2 at column i % 2.
                    if (i % 2 == 0) {
                        childLayout = new LinearLayout(activity);

                        LinearLayout.LayoutParams lp = AppUtils.buildLinearLayoutParams(childLayout, 0, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        childLayout.setLayoutParams(lp);

                        questionsLayout.addView(childLayout);
                    }

                    imageView = new ImageView(activity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.App_size_dp128),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp96));
                    lp.gravity = Gravity.CENTER;
                    lp.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp8), getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp8), getResources().getDimensionPixelSize(R.dimen.App_size_dp8));

                    imageView.setLayoutParams(lp);

                    imageView.setBackgroundResource(R.drawable.gradual_bluefull);

                    // A missing image file is replaced by a failure bitmap sized to the 128x96 dp
                    // view.
                    file = new File(imageDirPath + imageNames[i]);
                    if (file.exists()) {
                        imageView.setImageURI(Uri.fromFile(file));
                    } else {
                        imageView.setImageBitmap(MiscUtils.drawableToBitmap(activity, R.drawable.img_load_failure, getResources().getDimensionPixelSize(R.dimen.App_size_dp128), getResources().getDimensionPixelSize(R.dimen.App_size_dp96), false));
                    }
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setOnTouchListener(touchListener);
                    // The tag carries the option's index so the shared touch listener can tell
                    // which image was touched.
                    imageView.setTag(i);

                    childLayout.addView(imageView);
                }
            }
        }

        /*判断是否答过此题*/
        if (currentExercise.priority >= 0) {
            if (currentExercise.priority >= 3) {
                statusImage.setImageLevel(1);
            } else {
                statusImage.setImageLevel(0);
            }

            // The index read from speed selects which image gets the tick or cross.
            correctIndex = Integer.parseInt(currentExercise.speed);
            int rows = questionsLayout.getChildCount();
            for (int i = 0; i < rows; i++) {
                childLayout = (LinearLayout) questionsLayout.getChildAt(i);
                for (int j = 0; j < childLayout.getChildCount(); j++) {
                    Bitmap bitmap;
                    ImageView questionImage;
                    // The default "-1" matches no grid position, so with no referer no key icon is
                    // drawn. The tick/cross test then fails unless correctIndex is also -1.
                    String answer = "-1";
                    if (currentExercise.referer != null) {
                        answer = currentExercise.referer.indexOf("^") >= 0 ? currentExercise.referer.substring(0, currentExercise.referer.indexOf("^")) : currentExercise.referer;
                    }
                    // The position is row * 2 + column, the same numbering used when the grid was
                    // built. The image at correctIndex gets a tick when the referer index equals
                    // it, otherwise a cross.
                    if (i * 2 + j == correctIndex) {
                        questionImage = (ImageView) childLayout.getChildAt(j);

                        bitmap = ((BitmapDrawable) questionImage.getDrawable()).getBitmap();

                        int originW = bitmap.getWidth();
                        int originH = bitmap.getHeight();

                        int imgW = getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                        int imgH = getResources().getDimensionPixelSize(R.dimen.App_size_dp88);

                        double viewW = imgW / 6d;

                        // The icon is one sixth of the display width, scaled into bitmap pixels.
                        // For a 240 px wide bitmap with imgW 240, viewW is 40 and the icon is 40
                        // px wide. The height uses viewW as well, so with originH equal to imgH it
                        // is also 40.
                        int tipImageW = (int) (originW * 1.0 / imgW * viewW);
                        int tipImageH = (int) (originH * 1.0 / imgH * viewW);

                        Bitmap tipBitmap;
                        if (Integer.parseInt(answer) == correctIndex) {
                            tipBitmap = MiscUtils.drawableToBitmap(activity, R.drawable.ic_right, tipImageW, tipImageH, false);
                        } else {
                            tipBitmap = MiscUtils.drawableToBitmap(activity, R.drawable.ic_wrong, tipImageW, tipImageH, false);
                        }

                        if (tipBitmap != null) {
                            // A Canvas can only draw on a mutable bitmap, so an immutable one is
                            // first copied as ARGB_8888. The copy has to be set back on the view,
                            // which the line after the drawing does.
                            if (!bitmap.isMutable()) {
                                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            Canvas canvas = new Canvas(bitmap);
                            canvas.save();
                            canvas.drawBitmap(tipBitmap, 4, 4, new Paint());
                        }

                        questionImage.setImageBitmap(bitmap);
                    } else if (i * 2 + j == Integer.parseInt(answer)) {
                        questionImage = (ImageView) childLayout.getChildAt(j);

                        bitmap = ((BitmapDrawable) questionImage.getDrawable()).getBitmap();

                        int originW = bitmap.getWidth();
                        int originH = bitmap.getHeight();

                        int imgW = getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                        int imgH = getResources().getDimensionPixelSize(R.dimen.App_size_dp88);

                        // The key icon uses a quarter of the width rather than a sixth, so in the
                        // 240 px case above it becomes 60 px. It is drawn at the corner (0, 0)
                        // instead of (4, 4).
                        double viewW = imgW / 4d;

                        int tipImageW = (int) (originW * 1.0 / imgW * viewW);
                        int tipImageH = (int) (originH * 1.0 / imgH * viewW);

                        Bitmap tipBitmap = MiscUtils.drawableToBitmap(activity, R.drawable.ic_key_answer, tipImageW, tipImageH, false);

                        if (tipBitmap != null) {
                            if (!bitmap.isMutable()) {
                                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            Canvas canvas = new Canvas(bitmap);
                            canvas.save();
                            canvas.drawBitmap(tipBitmap, 0, 0, new Paint());
                        }

                        questionImage.setImageBitmap(bitmap);
                    }
                }
            }
        } else {
            statusImage.setImageLevel(2);

            // On a first visit the play listener is invoked directly with the audio button, the
            // same as a tap, so the question plays without user action.
            playClickListener.onClick(audioButton);
        }

        /*显示添加错题本按钮*/
        int exerciseId = currentExercise.progress;
        addButton = rootView.findViewById(R.id.btAddexercise);
        Drawable drawable = null;
        if (unitInfo._id == -400) {
            addButton.setText("移出错题本");
            drawable = getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            addButton.setText("加入错题本");
            drawable = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to 24 dp
        // square first.
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        addButton.setCompoundDrawables(null, drawable, null, null);
        addButton.setOnClickListener(new SubmitAnswerClickListener(this, exerciseId));

        // Previous and next share one listener, which tells the two buttons apart by the view it
        // receives.
        ExerciseNavClickListener clickListener = new ExerciseNavClickListener(this);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        countdownTimer = new ExerciseTimer(4, this);
    }

    /**
     * exerType is used as an index into m_exerlist. The entry's retries value picks the
     * destination; codes 11 and 13 share one screen, and any code not listed, such as 10 or 12,
     * navigates nowhere.
     */
    public static void navigateToType(exerType2 fragment, int exerType) {
        NavController navController = fragment.activity.navController;
        switch (fragment.unitInfo.m_exerlist.get(exerType).retries) {
            case 1:
                navController.navigate(R.id.id_exertype1);
                break;

            case 2:
                navController.navigate(R.id.id_exertype2);
                break;

            case 3:
                navController.navigate(R.id.id_exertype3);
                break;

            case 4:
                navController.navigate(R.id.id_exertype4);
                break;

            case 5:
                navController.navigate(R.id.id_exertype5);
                break;

            case 6:
                navController.navigate(R.id.id_exertype6);
                break;

            case 7:
                navController.navigate(R.id.id_exertype7);
                break;

            case 8:
                navController.navigate(R.id.id_exertype8);
                break;

            case 9:
                navController.navigate(R.id.id_exertype9);
                break;

            case 11:
            case 13:
                navController.navigate(R.id.id_exertype11);
                break;

            case 14:
                navController.navigate(R.id.id_exertype14);
                break;

            case 15:
                navController.navigate(R.id.id_exertype15);
                break;

            case 16:
                navController.navigate(R.id.id_exertype16);
                break;

        }
    }
}
