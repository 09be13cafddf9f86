/*
 * Shows one hinted fill-in-the-blank exercise from the current unit and grades it. onViewCreated
 * reads the exercise at unitInfo.StudyingIndex and lays out its sentences, turning each "___"
 * token into a tappable blank. It then calls selectBlank, which highlights one blank and rebuilds
 * the letter keypad from that blank's answers. checkAnswers writes the typed answers and a score
 * back onto the shared DownloadTask, which onViewCreated reads on a later visit to restore the
 * graded state. The listener objects created here are all handed this fragment. navigateToExercise
 * routes to the screen for an exercise's type code, and onJsonResult toasts the outcome of the
 * error-book request.
 */
package com.cysaren.cz.columns.exercise;

import app.listeners.AppUtils;
import adapter.PreparedHandler;
import adapter.CompletionDispatcher2;
import app.data.DownloadTask;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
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

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

public class exerType11 extends BaseMainFragment {
	public Button prevButton;
	public Button nextButton;
	public ImageView resultIcon;
	public TextView tipsView;
	public LinearLayout letterContainer;
	/**
	 * Static, so it is shared by every instance of this fragment; onViewCreated resets it to -1
	 * each time a view is built.
	 */
	public static int focusedIndex;
	public MediaPlayer mediaPlayer;
	public ImageView audioButton;
	public ExerciseTimer peekTimer;
	public DownloadTask currentExercise;
	/**
	 * Read once, when the fragment object is created, so it keeps the unit
	 * MainApp.adManager.lastUnit held at that moment; all exercise lookups and StudyingIndex reads
	 * go through it.
	 */
	public final BookInfo.UnitInfo unitInfo = MainApp.adManager.lastUnit;

    /**
     * Position in blankViews of the highlighted blank, written only by selectBlank.
     */
    public int selectedBlank;
	public String requestTag;
	public AnswerKeyTouchListener letterTouchListener;
	/**
	 * One entry per "___" token, in the order met across all sentences; an entry's position is
	 * also its index into each answer set and into the saved "^"-joined answer string.
	 */
	public ArrayList<AnswerOptions> blankViews; // 显示空格

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imagePath = "ExerType11";
		return inflater.inflate(R.layout.fragment_exertype11, container, false);
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (peekTimer != null) peekTimer.cancel();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// An id of -400 marks the error-book unit; the same test below picks its exit screen and
		// the remove-from-book button.
		if (unitInfo._id == -400) {
			activity.updateTitleBar("错题本", "提示填空题");
		} else {
			activity.updateTitleBar("同步练习", "提示填空题");
		}

		// Leaves the screen when StudyingIndex is past the end or the slot holds null; the
		// assignment inside the condition is what sets currentExercise for the rest of the method.
		if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size()
				|| (currentExercise = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
			if (unitInfo._id==-400) {
				activity.navController.navigate(R.id.id_exerbook);
			} else {
				activity.navController.navigate(R.id.id_exerstart);
			}
			return;
		}
		TextView titleBar = rootView.findViewById(R.id.tvTitle);
		prevButton = rootView.findViewById(R.id.btPre);
		nextButton = rootView.findViewById(R.id.btNxt);
		Button returnButton = rootView.findViewById(R.id.btGoback);
		resultIcon = rootView.findViewById(R.id.ivIfdo);
		LinearLayout voices = rootView.findViewById(R.id.llQuestions);
		tipsView = rootView.findViewById(R.id.tvTips);
		letterContainer = rootView.findViewById(R.id.llLetters);
		audioButton = rootView.findViewById(R.id.ivAudio);

		focusedIndex = -1;
		rootView.findViewById(R.id.ivBack).setOnClickListener(new QuestionStateClickListener(this));
		rootView.findViewById(R.id.ivMenu).setOnClickListener(new MenuClickListener6(this));

		int exerCount = unitInfo.m_exerlist.size();
		titleBar.setText(
				String.format(Locale.CHINESE, "同步测验（提示填空）" + " %d/%d", unitInfo.StudyingIndex + 1, exerCount));
		prevButton.setText("上一题");
		// The previous button is hidden on the first exercise, and the next button reads as finish
		// on the last one.
		if (unitInfo.StudyingIndex == 0)
			prevButton.setVisibility(View.INVISIBLE);
		else
			prevButton.setVisibility(View.VISIBLE);
		if (unitInfo.StudyingIndex == exerCount - 1)
			nextButton.setText("结束");
		else
			nextButton.setText("继续");

		Space leftSpace = rootView.findViewById(R.id.spGoback);
		// With m_Exerstate 0 the return button and its spacer are both removed from layout, not
		// just hidden.
		if (unitInfo.m_Exerstate == 0) {
			returnButton.setVisibility(View.GONE);
			leftSpace.setVisibility(View.GONE);
		} else {
			returnButton.setVisibility(View.VISIBLE);
			leftSpace.setVisibility(View.VISIBLE);
			returnButton.setOnClickListener(new GobackClickListener2(this));
		}

		TextView questView = rootView.findViewById(R.id.tvExerciseInfo);
		questView.setText(currentExercise.savePath);

		ExerciseNavClickListener22 headerListener = new ExerciseNavClickListener22(this);
		prevButton.setOnClickListener(headerListener);
		nextButton.setOnClickListener(headerListener);

		// The same listener class serves both key groups: 0 for the clear, delete and OK keys, 1
		// for letter keys; the letter one is kept in a field because selectBlank attaches it to
		// every key it creates.
		AnswerKeyTouchListener keyListener = new AnswerKeyTouchListener(this, 0);
		letterTouchListener = new AnswerKeyTouchListener(this, 1);

		Button clrBt = rootView.findViewById(R.id.btClear);
		Button delBt = rootView.findViewById(R.id.btDel);
		Button oKBt = rootView.findViewById(R.id.btOK);
		clrBt.setText("清空");
		oKBt.setText("确定");
		delBt.setText("删除");
		clrBt.setOnTouchListener(keyListener);
		delBt.setOnTouchListener(keyListener);
		oKBt.setOnTouchListener(keyListener);

		String audio = currentExercise.audioName;
		AudioTagClickListener lsn4 = new AudioTagClickListener(this);
		String audPath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + audio;
		File audFile = new File(audPath);
		// The audio button is shown only for an existing, non-empty regular file; its path is
		// stored as the view tag for the click listener to read.
		if (audFile.exists() && audFile.isFile() && audFile.length() > 0) {
			audioButton.setVisibility(View.VISIBLE);
			audioButton.setTag(audPath);
			audioButton.setImageLevel(1);
			audioButton.setImageResource(R.drawable.ic_playdd);
			audioButton.setOnClickListener(lsn4);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(new PreparedHandler(6, this));
			mediaPlayer.setOnCompletionListener(new CompletionDispatcher2(7, this));
            // Calls the tap handler directly once the player and its prepared and completion
            // handlers exist, so it runs as if the button had been tapped.
            lsn4.onClick(audioButton);
		} else {
			audioButton.setImageResource(R.drawable.ic_playdd);
			audioButton.setVisibility(View.GONE);
		}

		// The exercise's progress value is passed on to the add/remove listener.
		int type = currentExercise.progress;
		Button addBt = rootView.findViewById(R.id.btAddexercise);
        Drawable drawable;
		if (unitInfo._id==-400) {
			addBt.setText("移出错题本");
			drawable = getResources().getDrawable(R.drawable.ic_remove_word);
		} else {
			addBt.setText("加入错题本");
			drawable = getResources().getDrawable(R.drawable.ic_add_word);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to a 24dp
		// square first.
		drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
		addBt.setCompoundDrawables(null, drawable, null, null);
        addBt.setOnClickListener(new AddExerciseClickListener(this, type));

		String answers = currentExercise.referer;
		if (!TextUtils.isEmpty(answers)) {
			// Wraps each answer in 【】 brackets and keeps "/" between answer sets;
			// "cat^dog/kitten^hound" becomes "【cat】【dog】/【kitten】【hound】", kept as a tag for the
			// peek listener.
			final String ansStr = "【" + answers.replace("/", "】/【").replace("^", "】【")+"】";
			tipsView.setVisibility(View.VISIBLE);
			tipsView.setText("点击偷看");
			tipsView.setTag(ansStr);
			tipsView.setOnClickListener(new PeekClickListener(this));
			// Created only when there are answers; onDestroyView cancels it only if it exists.
			peekTimer = new ExerciseTimer(2, this);
		} else
			tipsView.setVisibility(View.GONE);
		blankViews = new ArrayList<>();
		String blanks = currentExercise.fileName;
		// Without answers or sentence text no blanks are built, blankViews stays empty and the
		// result icon is left untouched.
		if (TextUtils.isEmpty(answers) || TextUtils.isEmpty(blanks)) return;
		int i, k, maxWidth, totalWidth, curRowWidth;
		// Roughly 64dp in pixels, rounded; subtracted from MainApp.reserved to get each row's
		// width budget.
		int pdg = (int) (MainApp.scaleDensity * 64.0F + 0.5F);
		int wordPadding = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);

		ArrayList<String[]> qList = new ArrayList<>();

		// Each "/" part is one full answer set and each "^" inside it one blank, so
		// "cat^dog/kitten^hound" gives qList [[cat, dog], [kitten, hound]].
		for (i = 0; i < answers.split("/").length; i++) {
			qList.add(answers.split("/")[i].split("\\^"));
		}

		String mStrC;
		// Each "^" part of fileName is one sentence starting fresh rows; tokens are split on
		// single spaces.
		for (String stn : blanks.split("\\^")) {
			maxWidth = MainApp.reserved - pdg;
			LinearLayout wordLayout = null;
			curRowWidth = 0;

			mStrC = stn;
			String[] mWordC = mStrC.split(" ");

			for (String wst : mWordC) {
				if (wst.equals("___")) {

					// The blank's index is the count of blanks made so far, counted across
					// sentences.
					i = blankViews.size();
					AnswerOptions q = new AnswerOptions();
					q.optionCount = -1;
					q.text = "";
					q.answer = "";
                    q.answerIndex = 0;
					if (q.options == null) {
						q.options = new String[]{};
					}
					// Collects this blank's answer from every set; answer keeps the longest, and
					// text gains an entry only when an option is strictly longer than all before
					// it. For blank 0 above: options [cat, kitten], answer "kitten", text
					// "/cat/kitten".
					for (String[] qs : qList) {
						q.options = Arrays.copyOf(q.options, q.options.length + 1);
						if (i < qs.length) {
							q.options[q.options.length - 1] = qs[i];
							if (qs[i].length() > q.answerIndex) {
                                q.answerIndex = qs[i].length();
                                q.answer = qs[i];
                                q.text = q.text + "/" + qs[i];
                            }
						} else {
							// A set with fewer blanks contributes an empty option, keeping options
							// aligned with qList.
							q.options[q.options.length - 1]="";
						}
					}

					q.optionCount = blankViews.size();
					blankViews.add(q);
					q.textView = new TextView(activity);

					q.textView.setTypeface(Typeface.MONOSPACE);
					q.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
					q.textView.setTextColor(getResources().getColor(R.color.colorLightBlack));
					q.textView.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
							getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
					q.textView.setGravity(Gravity.CENTER);
					// Width fits the longest answer plus four characters of slack in the monospace
					// face.
					float twd = q.textView.getPaint().measureText(q.answer + "XXXX");
					LinearLayout.LayoutParams aParam = new LinearLayout.LayoutParams((int) twd, ViewGroup.LayoutParams.WRAP_CONTENT);
					aParam.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp2), 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
							getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
					aParam.gravity = Gravity.CENTER;
					q.textView.setLayoutParams(aParam);
					totalWidth = (int) (twd + 2 * wordPadding);
					// Starts a new row when the item would pass the budget or no row exists yet;
					// an item wider than the budget still gets a row of its own.
					if (curRowWidth + totalWidth > maxWidth || wordLayout == null) {
						wordLayout = new LinearLayout(activity);
						LinearLayout.LayoutParams lytp = AppUtils.buildLinearLayoutParams(wordLayout, LinearLayout.HORIZONTAL, Gravity.LEFT, -1, -2);
						lytp.gravity = Gravity.LEFT;
						wordLayout.setLayoutParams(lytp);
						voices.addView(wordLayout);
						curRowWidth = 0;
					}
					curRowWidth += totalWidth;
					wordLayout.addView(q.textView);
					// 点击空格
					q.textView.setOnClickListener(new BlankClickListener(this, q));
				} else {
					TextView wdview = new TextView(activity);
					wdview.setGravity(Gravity.CENTER);
					wdview.setPadding(0, 0, 0, 0);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp2), 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp2), 0);
					lp.gravity = Gravity.BOTTOM;
					wdview.setLayoutParams(lp);
					wdview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
					wdview.setText(wst);
					wdview.setGravity(Gravity.BOTTOM);
					wdview.setTextColor(getResources().getColor(R.color.colorAndroidText));

					totalWidth = (int) (wdview.getPaint().measureText(wst) + wdview.getPaddingLeft() + wdview.getPaddingRight() + 2 * wordPadding);

					if (curRowWidth + totalWidth > maxWidth || wordLayout == null) {
						wordLayout = new LinearLayout(activity);
						LinearLayout.LayoutParams lytp = AppUtils.buildLinearLayoutParams(wordLayout, LinearLayout.HORIZONTAL, Gravity.LEFT, -1, -2);
						lytp.gravity = Gravity.LEFT;
						wordLayout.setLayoutParams(lytp);
						voices.addView(wordLayout);
						curRowWidth = 0;
					}
					curRowWidth += totalWidth;
					wordLayout.addView(wdview);
				}
			}

			// A one-pixel grey divider closes each sentence.
			View sview = new View(activity);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			lp1.setMargins(0, getResources().getDimensionPixelSize(R.dimen.App_size_dp1), 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
			sview.setLayoutParams(lp1);
			sview.setBackgroundColor(getResources().getColor(R.color.colorSplitGray));
			voices.addView(sview);
		}

		// Selecting blank 0 builds the letter keypad; with no blanks selectBlank finds no match
		// and returns before touching the keypad.
		selectBlank(0);// 选择第一个空格，触发字母输入区填充

// 显示已回答结果
		if (currentExercise.priority >= 3)
			resultIcon.setImageLevel(1);
		else if (currentExercise.priority >= 0)
			resultIcon.setImageLevel(0);
		else {
			// With a negative priority the method stops here: saved answers are not restored and
			// the tips keep the peek prompt.
			resultIcon.setImageLevel(2);
			return;
		}

		if (blankViews == null)
			return;
		if (currentExercise.speed != null) {
			String[] oldAns = currentExercise.speed.split("\\^", -1);
			// Earlier answers are restored only when their count equals the blank count. A
			// trailing empty answer is kept by split, so the counts match.
			if (blankViews.size() == oldAns.length)
				for (k = 0; k < blankViews.size(); k++) {
					AnswerOptions option = blankViews.get(k);
					String ans=oldAns[k];
					// Restored answers are shown bold and coloured by matchesOption, the same test
					// checkAnswers uses.
					option.textView.setText(Html.fromHtml("<b>" + ans + "</b>"));
					if (option.matchesOption(ans))
						option.textView.setTextColor(getResources().getColor(R.color.colorRight));
					else
						option.textView.setTextColor(getResources().getColor(R.color.colorWrong));
				}
		}
		// A graded exercise shows the full answers at once instead of the peek prompt.
		final String ansStr = "【" + answers.replace("/", "】/【").replace("^", "】【")+"】";
		String shs=String.format(Locale.CHINESE,"正确答案：%s",ansStr);
		tipsView.setText(shs);
	}

	// 按练习的题型跳转到对应页面
	public static void navigateToExercise(exerType11 type, int i) {
		// Dispatches on the retries field of exercise i as a type code; 11 and 13 both open this
		// fragment, and any unlisted code, such as 10 or 12, leaves navigation unchanged.
		switch (type.unitInfo.m_exerlist.get(i).retries) {
			case 1:
				type.activity.navController.navigate(R.id.id_exertype1);
				return;
			case 2:
				type.activity.navController.navigate(R.id.id_exertype2);
				return;
			case 3:
				type.activity.navController.navigate(R.id.id_exertype3);
				return;
			case 4:
				type.activity.navController.navigate(R.id.id_exertype4);
				return;
			case 5:
				type.activity.navController.navigate(R.id.id_exertype5);
				return;
			case 6:
				type.activity.navController.navigate(R.id.id_exertype6);
				return;
			case 7:
				type.activity.navController.navigate(R.id.id_exertype7);
				return;
			case 8:
				type.activity.navController.navigate(R.id.id_exertype8);
				return;
			case 9:
				type.activity.navController.navigate(R.id.id_exertype9);
				return;
			case 11:
			case 13:
				type.activity.navController.navigate(R.id.id_exertype11);
				return;
			case 14:
				type.activity.navController.navigate(R.id.id_exertype14);
				return;
			case 15:
				type.activity.navController.navigate(R.id.id_exertype15);
				return;
			case 16:
				type.activity.navController.navigate(R.id.id_exertype16);
				return;
			default:
				return;
		}
	}

	/**
	 * Grades every blank, saves the answers and score on currentExercise, updates colours, tips
	 * and icon, and submits for units with a positive id; showImages only controls whether the
	 * right or wrong sound plays.
	 */
	public static void checkAnswers(exerType11 exer, boolean showImages) {
		if (exer.blankViews == null || exer.blankViews.size() <= 0)
			return;
		int i = 0;
		StringBuilder myanswer = new StringBuilder();
		for (AnswerOptions q : exer.blankViews) {
			String s = q.textView.getText().toString();
			// Every blank adds its text and a "^", empty ones included, so the saved string always
			// has one field per blank.
			myanswer.append(s).append("^");
            if (q.matchesOption(s)) {
				i++;
				q.textView.setTextColor(exer.getResources().getColor(R.color.colorRight));
			} else {
                q.textView.setTextColor(exer.getResources().getColor(R.color.colorWrong));
            }
		}
		// Drops the trailing "^"; blankViews is non-empty here, so the builder holds at least one
		// character.
		exer.currentExercise.speed = myanswer.substring(0, myanswer.length() - 1);
		// Integer division runs before Math.round, so the score is truncated: 2 of 3 correct gives
		// 2002/3 = 667, all correct gives 1001.
		exer.currentExercise.timeout = Math.round(i * 1001 / exer.blankViews.size());
		// Maps the score to 0..5; 667/200 = 3 and 3 of 5 correct gives 600/200 = 3, so at least
		// about 60% correct reaches the success level checked below.
		exer.currentExercise.priority = exer.currentExercise.timeout / 200;
		final String ansStr = "【" + exer.currentExercise.referer.replace("/", "】/【").replace("^", "】【")+"】";
		String shs=String.format(Locale.CHINESE,"正确答案：%s",ansStr);
		exer.tipsView.setText(shs);

		if (exer.currentExercise.priority >= 0) {
			if (exer.currentExercise.priority >= 3) {
				exer.resultIcon.setImageLevel(1);
				if (showImages) exer.activity.playRightSound();
			} else {
				exer.resultIcon.setImageLevel(0);
				if (showImages) exer.activity.playWrongSound();
			}
		} else
			exer.resultIcon.setImageLevel(2);

		// Only units with a positive id mark their data updated and submit; the error-book unit
		// (-400) does neither.
		if (exer.unitInfo._id > 0) {
			exer.unitInfo.dataupdated = true;
			int uid = 130;
            String s1 = String.valueOf(exer.currentExercise.totalBytes);
            String s2 = String.valueOf(exer.currentExercise.progress);
            String s3 = String.valueOf(exer.currentExercise.priority);
            String s4 = String.valueOf(exer.currentExercise.timeout);
            String s5 = exer.currentExercise.speed;
			new ErrorBookRequest(exer.activity).submitExercise(String.valueOf(uid), s1, s2, s3, s4, s5);
		}

		// Set after grading whether or not a submission was made.
		exer.currentExercise.paused = true;
	}

	@Override
	public final void onJsonResult(int m, String tag, JSONArray data, String status) {
		// Only code 132 replies whose tag equals requestTag are reported; the toast text picks
		// remove or add from the unit id and success from status "OK".
		if (m == 132) {
			if (tag.equals(requestTag)) {
				String myTag = "";
				if (unitInfo._id==-400)
					myTag = "移出";
				else
					myTag = "添加";

				if (status.equals("OK"))
					myTag += "错题本成功。";
				else
					myTag = "未能正确" + myTag + "错题本，请稍后再试。";

				Toast.makeText(activity, myTag, Toast.LENGTH_SHORT).show();
			}
		}
	}

    /**
     * Highlights blank i and rebuilds the keypad from that blank's letters plus extra lowercase
     * letters; an out-of-range i unhighlights all blanks and leaves the old keypad in place.
     */
    public final void selectBlank(int i) {
        if (null == blankViews || null == letterContainer) return;
        selectedBlank = i;
        LinearLayout lrow = null;
        AnswerOptions q = null;
        for (int k = 0; k < blankViews.size(); k++) {
            AnswerOptions opt = blankViews.get(k);
            if (k == i) {
                opt.textView.setBackgroundResource(R.drawable.layer_editing);
                q=opt;
            } else {
                opt.textView.setBackgroundResource(R.drawable.layer_edit);
            }
        }
        if (null == q) return;
        letterContainer.removeAllViews();
        // Letters come from text with "/" removed, so "/cat/kitten" yields "catkitten"; duplicates
        // are dropped below, giving c, a, t, k, i, e, n.
        String opt = q.text.trim().replace("/", "");
        int n = opt.length();

        int j, k, m;
        if (n <= 0) return;
        ArrayList<String> optSet = new ArrayList<>();
        for (m = 0; m < n; m++) {
            String w = opt.substring(m, m + 1);
            if (!optSet.contains(w)) {
                optSet.add(w);
            }
        }
        // Adds fontSize random extra lowercase letters, re-rolling repeats; when that total would
        // reach 26 minus fontSize, every missing letter a–z is added instead.
        int ttlLen= optSet.size()+ MainApp.adManager.fontSize;
        if (ttlLen<26-MainApp.adManager.fontSize) {
            while (optSet.size() < ttlLen)
            {
                char c = (char) (((int) (Math.random() * 26)) + 97);
                String w = String.valueOf(c);

                if (!optSet.contains(w)) {
                    optSet.add(w);
                }
            }
        } else {
            for (m = 0; m < 26; m++)
            {
                char c = (char) (m + 97);
                String w = String.valueOf(c);

                if (!optSet.contains(w)) {
                    optSet.add(w);
                }
            }
        }

        // Shuffled so the answer letters do not appear in answer order.
        Collections.shuffle(optSet);

        // Each key takes 44dp plus 1dp margins per side; n is how many keys fit in the reserved
        // width less 12dp per side.
        int wordWidth = getResources().getDimensionPixelSize(R.dimen.App_size_dp44) + 2 * getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
        n = (MainApp.reserved - getResources().getDimensionPixelSize(R.dimen.App_size_dp12)* 2 ) / wordWidth;
        // m is the number of rows needed and j the keys per row spread evenly: 14 keys with n = 8
        // give m = 2 and j = 7, two rows of 7 instead of 8 and 6.
        m = (int) Math.ceil(optSet.size() / (double) n);
        j = (int) Math.ceil(optSet.size() / (double) m);
        for (k = 0; k < optSet.size(); k++) {
            // A new centred row starts at every multiple of j, so lrow is always set before the
            // first key is added.
            if (k % j == 0) {
                lrow = new LinearLayout(activity);
                LinearLayout.LayoutParams aParam = AppUtils.buildLinearLayoutParams(lrow, LinearLayout.HORIZONTAL, Gravity.CENTER, -1, -2);
                aParam.gravity = Gravity.CENTER;
                lrow.setLayoutParams(aParam);
                letterContainer.addView(lrow);
            }
            // 动态添加字母按钮
            TextView vw = new TextView(activity);
            vw.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams aParam = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.App_size_dp44), getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
            aParam.gravity = Gravity.CENTER;
            aParam.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
            vw.setLayoutParams(aParam);
            vw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
            vw.setTypeface(Typeface.MONOSPACE);
            vw.setText(optSet.get(k));
            vw.setTextColor(getResources().getColor(R.color.colorAndroidText));
            vw.setBackgroundResource(R.drawable.gradual_blue);
            vw.setOnTouchListener(letterTouchListener);
            lrow.addView(vw);
        }
    }
}
