/*
 * Runs an online dictation screen for one lesson's text. It fetches the lesson's sentences as JSON
 * rows, downloads each sentence's missing audio into a per-book folder and lists the sentences.
 * Given a list position, playItem highlights the row and can build a letter pad and blank mask for
 * typing the answer. It then plays the slice of the audio file between the row's start and end
 * seconds and starts a timer scaled by the speed setting. The fields mediaPlayer, playTimer,
 * handler and currentItem hold shared playback state, which playItem, pausePlayback and
 * onDestroyView each tear down before replacing or releasing it.
 */
package com.cysaren.reader.columns.tingxie;

import tasks.DownloadTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

import app.listeners.AppUtils;
import adapter.CompletionDispatcher2;
import adapter.ItemClickDispatcher;
import adapter.UnitAdapter;
import app.data.BalanceRecord;

public class DtTextOnline extends BaseMainFragment {
	/**
	 * Unit captured once at construction from the app's ad manager; the list, title and study
	 * record all read from it, and a null value makes onViewCreated return before any setup.
	 */
	public final BookInfo.UnitInfo unitInfo;
	public ListView listView;
	/**
	 * disturb makes populateList shuffle the displayed order; loop mirrors the loop switch and its
	 * stored preference.
	 */
	public boolean disturb, loop;
	public SeekBar intervalSeekBar, repeatSeekBar, speedSeekBar;
	public Switch orderSwitch, loopSwitch;
	public Button actionButton;
	public TextView intervalLabel, repeatLabel, wordView, speedLabel;
	public LinearLayout letterLayout;
	/**
	 * blankMask holds one underscore per character of the current sentence. basePath is the
	 * per-book audio folder ending in a slash. lastPath is the file the player has prepared, so
	 * playItem can skip reloading when the next item uses the same file.
	 */
	public String blankMask, basePath, lastPath;
	public UnitAdapter textAdapter;
	/**
	 * speed is in tenths of normal rate, so 10 plays at 1.0x and 15 at 1.5x; interval is in
	 * seconds.
	 */
	public int listPosition, interval, repeatCount, speed;
	public MediaPlayer mediaPlayer;
	/**
	 * Item being played; its settled flag is true only while it is the active row.
	 */
	public BalanceRecord currentItem;
	public ExerciseTimer playTimer;
	public ProgressBar loadingProgress;
	/**
	 * pendingCount counts audio downloads started by the last fetch and sets the loading bar's
	 * maximum; the popup closes once loadedCount reaches it.
	 */
	public int pendingCount, loadedCount;
	public Handler handler;
	/**
	 * File names already present in basePath plus names whose download has been started, so each
	 * audio file is requested at most once.
	 */
	public ArrayList loadedIds;
	public boolean answerShown = false;

	public DtTextOnline() {
		unitInfo = MainApp.adManager.lastUnit;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imagePath = "DTTextOnline";
		return inflater.inflate(R.layout.fragment_dttextonline, container, false);
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (mediaPlayer != null) {
			// stop is only called while playing; release then frees the native player in either
			// case.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public final void onJsonResult(int what, String requestStr, JSONArray datas, String result) {
		// 114 is the request code passed to fetchDictationText in onViewCreated; other results are
		// ignored. Counters reset before the rows are read.
		if (what == 114) {
			pendingCount = loadedCount = 0;
			loadingProgress.setProgress(0);
			if (datas != null) {
				ArrayList<BalanceRecord> tList = new ArrayList<>();
				// The new list replaces the unit's stored list, and onViewCreated only fetches
				// when that list is null or empty, so reopening the screen reuses it.
				unitInfo.m_dttextlist = tList;
				for (int i = 0; i < datas.length(); ++i) {
					JSONArray jRow = datas.optJSONArray(i);
					// Columns read by index: 1 is the sentence, 2 is kept as currency, 3 is the
					// memo and also the audio file name, 4 the download URL, and 5 and 6 the start
					// and end times in seconds.
					int jID = jRow.optInt(0, 0);
					String jName = jRow.optString(1, "");
					String jCurrency = jRow.optString(2, "");
					String jMemo = jRow.optString(3, "");
					String jAmount = jRow.optString(5, "0");
					String jRate = jRow.optString(6, "0");
					String jUrl = jRow.optString(4, "");
					BalanceRecord mIt = new BalanceRecord();
					// Flattens line breaks and squeezes runs of spaces; for example "a\r\n  b"
					// becomes "a   b" after the line-break step and "a b" after the triple-space
					// step.
					mIt.account = jName.trim().replace("\r\n", " ").replace("\n", " ").replace("   ", " ").replace("   ", " ").replace("  ", " ");
					mIt.currency = jCurrency;
					mIt.memo = jMemo;
					mIt.amount = Double.parseDouble(jAmount);
					mIt.rate = Double.parseDouble(jRate);
					unitInfo.m_dttextlist.add(mIt);
					// Download the audio file once if it is not cached locally yet
					if (jUrl.length() > 2 && !loadedIds.contains(mIt.memo) && isInsideFolder(basePath, mIt.memo)) {
						// The task gets the URL and the target path (basePath plus file name) and
						// reports through the tagged handler with code 13. The name is recorded at
						// once so a later row naming the same file starts no second download.
						String[] executeTAP = { jUrl, AppUtils.appendTwo(new StringBuilder(), basePath, mIt.memo) };
						++pendingCount;
						new DownloadTask(1, new TaggedCallbackHandler(13, this)).executeOnExecutor(ErrorBookRequest.cachedExecutor, executeTAP);
						loadedIds.add(mIt.memo);
					}
				}
				// The list is built while downloads may still be running; playItem skips playback
				// for rows whose file is not there yet.
				populateList();
			}
			// With nothing to download, or null data, both counters are zero and the popup closes
			// at once; otherwise it stays until loadedCount catches up.
			loadingProgress.setMax(pendingCount);
			if (loadedCount >= pendingCount && popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}

	/**
	 * Shows the unit's sentences in a fresh adapter. A copy is shuffled when disturb is set, so
	 * the unit's stored order never changes. Each item's precision is set to its displayed index,
	 * which findItemView and setSelection use to find its row. Any current item is dropped because
	 * its position no longer holds. An empty list shows a long toast and keeps the old adapter.
	 */
	public final void populateList() {
		if (unitInfo.m_dttextlist.size() > 0) {
			if (currentItem != null) {
				currentItem.settled = false;
				currentItem = null;
			}
			ArrayList<BalanceRecord> iList = new ArrayList<>(unitInfo.m_dttextlist);
			if (disturb) {
				Collections.shuffle(iList);
			}
			for (int i = 0; i < iList.size(); ++i) {
				iList.get(i).precision = i;
				iList.get(i).settled = false;
			}
			textAdapter = new UnitAdapter(this, getActivity(), iList);
			listView.setAdapter(textAdapter);
			listView.setOnItemClickListener(new ItemClickDispatcher(this, 24));
		} else {
			Toast.makeText(getActivity(), "没有课文信息。", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// Without a captured unit the view stays as inflated, with no listeners and no player.
		if (unitInfo == null) {
			return;
		}
		super.onViewCreated(view, savedInstanceState);
		activity.updateTitleBar("听写助手", "课文在线听写");
		// Records a line naming the studied unit under a key suffixed with the activity's
		// retryCount.
		SharedPreferences.Editor editor = AppUtils.getPrefsEditor(activity, "WSQSBXGNYYFiles", Context.MODE_PRIVATE);
		editor.putString("ItemStudied" + activity.retryCount, "您听写了 " + unitInfo.unitname + "的课文。");
		editor.apply();
		// Audio folder for the current book under the app files directory; loadedIds starts with
		// the files already there so they are not downloaded again.
		basePath = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/mp3/");
		loadedIds = MiscUtils.listFileNames(basePath);
		TextView textView = rootView.findViewById(R.id.tvTitle);
		intervalLabel = rootView.findViewById(R.id.tvInterval);
		intervalSeekBar = rootView.findViewById(R.id.sbInterval);
		repeatLabel = rootView.findViewById(R.id.tvRepeat);
		repeatSeekBar = rootView.findViewById(R.id.sbRepeat);
		orderSwitch = rootView.findViewById(R.id.swOrder);
		loopSwitch = rootView.findViewById(R.id.swLoop);
		speedSeekBar = rootView.findViewById(R.id.sbSpeed);
		speedLabel = rootView.findViewById(R.id.tvSpeed);
		listView = rootView.findViewById(R.id.lvTextlist);
		actionButton = rootView.findViewById(R.id.btAction);
		Button keekButton = rootView.findViewById(R.id.btSpy);
		wordView = rootView.findViewById(R.id.tvWorden);
		letterLayout = rootView.findViewById(R.id.llLetters);
		Button clearButton = rootView.findViewById(R.id.btClear);
		Button deleteButton = rootView.findViewById(R.id.btDel);
		Button okButton = rootView.findViewById(R.id.btOK);
		SharedPreferences preSellInfo = activity.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE);
		// Defaults when nothing is stored: 8 s interval, 3 repeats, ordered, no loop, speed 10
		// (1.0x).
		interval = preSellInfo.getInt("DTTextOnlineInterval", 8);
		repeatCount = preSellInfo.getInt("DTTextOnlineRepeat", 3);
		disturb = preSellInfo.getBoolean("DTTextOnlineDisturb", false);
		loop = preSellInfo.getBoolean("DTTextOnlineLoop", false);
		speed = preSellInfo.getInt("DTTextOnlineSpeed", 10);
		clearButton.setText("清空");
		okButton.setText("确定");
		deleteButton.setText("删除");
		// Seek bars hold offsets: the interval bar's 0..10 spans 2..12 seconds and the repeat
		// bar's 0..4 spans 1..5 times.
		intervalSeekBar.setMax(10);
		intervalSeekBar.setProgress(interval - 2);
		intervalLabel.setText(String.format(Locale.getDefault(), "读音间隔：%d秒", interval));
		repeatSeekBar.setMax(4);
		repeatSeekBar.setProgress(repeatCount - 1);
		repeatLabel.setText(String.format(Locale.getDefault(), "重复次数：%d次", repeatCount));
		orderSwitch.setChecked(disturb);
		loopSwitch.setChecked(loop);
		// Speed bar progress is speed minus 3, so progress 0 is 0.3x.
		speedSeekBar.setProgress(speed - 3);
		String speedText = String.format(Locale.CHINESE, "语速：%.1f", speed / 10.0);
		// Picks a word by speed band: below 6, below 8, below 10, exactly 10, below 13, below 16,
		// and 16 or more. Speed 12, for instance, formats as 1.2 and falls in the below-13 band,
		// the first above normal.
		speedText += (speed < 6) ? " 很慢" : (speed < 8) ? " 较慢" : (speed < 10) ? " 稍慢" : (speed == 10) ? " 正常" : (speed < 13) ? " 稍快" : (speed < 16) ? " 较快" : " 很快";
		speedLabel.setText(speedText);
		// Cached sentences are shown at once; otherwise a centred loading popup with a progress
		// bar appears and the text is fetched with request code 114, which onJsonResult matches.
		if (unitInfo.m_dttextlist != null && unitInfo.m_dttextlist.size() > 0) {
			populateList();
		} else {
			popupWindow = new PopupWindow();
			popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			@SuppressLint("InflateParams")
			View tView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
			loadingProgress = tView.findViewById(R.id.pbLoading);
			loadingProgress.setProgress(0);
			popupWindow.setContentView(tView);
			popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			new ErrorBookRequest(activity).fetchDictationText(String.valueOf(114));
		}
		listPosition = 0;
		textView.setText(String.format(Locale.getDefault(), "听写 %s", unitInfo.unitname));
		actionButton.setText("播放");
		// One player is created per view and reused for every item; lastPath starts null so the
		// first playItem always loads its file.
		mediaPlayer = new MediaPlayer();
		lastPath = null;
		mediaPlayer.setOnCompletionListener(new CompletionDispatcher2(15, this));
		mediaPlayer.setOnErrorListener(new ErrorDispatcher(4, this));
		actionButton.setOnClickListener(new PlayToggleListener(this));
		intervalSeekBar.setOnSeekBarChangeListener(new TextOnlineSeekListener(this, 0));
		repeatSeekBar.setOnSeekBarChangeListener(new TextOnlineSeekListener(this, 1));
		loopSwitch.setOnCheckedChangeListener(new TextOnlineToggleListener(this, 0));
		orderSwitch.setOnCheckedChangeListener(new TextOnlineToggleListener(this, 1));
		speedSeekBar.setOnSeekBarChangeListener(new TextOnlineSeekListener(this, 2));
		keekButton.setOnClickListener(new ShowOriginalClickListener(this, keekButton));
		// Clear, delete and OK share one listener in mode 0; the letter tiles built in playItem
		// use mode 1.
		KeyboardTouchListener touchEventListener = new KeyboardTouchListener(this, 0);
		clearButton.setOnTouchListener(touchEventListener);
		deleteButton.setOnTouchListener(touchEventListener);
		okButton.setOnTouchListener(touchEventListener);
	}

	/**
	 * Resolves both paths with getCanonicalPath, which removes . and .. parts, and accepts the
	 * name only when the result lies below the folder plus a separator. For folder /a/mp3, x.mp3
	 * passes while ../x.mp3 resolves to /a/x.mp3 and fails. Null input or an IO error gives false.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		if (folder == null || name == null) {
			return false;
		}
		try {
			String folderPath = new File(folder).getCanonicalPath();
			String targetPath = new File(folder, name).getCanonicalPath();
			return targetPath.startsWith(folderPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * ListView keeps child views only for visible rows, indexed from the first visible position;
	 * with rows 5 to 12 on screen, position 7 is child 2. Off-screen rows or a null list give
	 * null, so callers skip styling then.
	 */
	public final View findItemView(ListView listView, int position) {
		if (listView == null) {
			return null;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
			return listView.getChildAt(position - firstVisiblePosition);
		}
		return null;
	}

	/**
	 * Makes the item at position current and starts it. A negative or too-large position, a
	 * missing adapter, a null item or a released player ends the call with nothing changed. When
	 * showMenu is true the letter pad and blank mask are rebuilt for the item's text.
	 */
	public static void playItem(DtTextOnline fragment, int position, boolean showMenu) {
		if (position < 0) {
			return;
		}
		if (fragment.textAdapter != null && fragment.textAdapter.items != null && position <= fragment.textAdapter.items.size() - 1) {
			BalanceRecord nowItem = (BalanceRecord) fragment.textAdapter.items.get(position);
			if (nowItem == null || fragment.mediaPlayer == null) {
				return;
			}
			// The previous item's timer and pending callbacks are stopped first so they cannot
			// fire against the new item.
			if (fragment.playTimer != null) {
				fragment.playTimer.cancel();
				fragment.playTimer = null;
			}
			if (fragment.handler != null) {
				fragment.handler.removeCallbacksAndMessages(null);
				fragment.handler = null;
			}
			// Restores the previous row's normal background and hides its play icon if the row is
			// on screen.
			if (fragment.currentItem != null) {
				View tView = fragment.findItemView(fragment.listView, fragment.currentItem.precision);
				if (tView != null) {
					tView.setBackgroundResource(R.drawable.shape_textview);
					tView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
				}
				fragment.currentItem.settled = false;
			}
			fragment.currentItem = nowItem;
			if (showMenu) {
				fragment.letterLayout.removeAllViews();
				fragment.blankMask = "";
				int maxlen = fragment.currentItem.account.length();
				if (maxlen > 0) {
					StringBuilder blankBuilder = new StringBuilder();
					ArrayList<String> ltArray = new ArrayList<>();
					// Builds the mask one underscore per character and collects each distinct
					// character once.
					for (int i = 0; i < maxlen; i++) {
						blankBuilder.append("_");
						String c = fragment.currentItem.account.substring(i, i + 1);
						if (!ltArray.contains(c)) {
							ltArray.add(c);
						}
					}
					fragment.blankMask = blankBuilder.toString();
					// Pad the letter pad with random extra letters, or with the whole alphabet when too many are needed
					int letterCount = ltArray.size() + MainApp.adManager.fontSize;
					// With 3 distinct characters and fontSize 4, letterCount is 7; as 7 < 22, four
					// random lowercase letters not yet present are added, giving 7 tiles. When the
					// test fails, every missing lowercase letter is added instead.
					if (letterCount < 26 - MainApp.adManager.fontSize) {
						while (ltArray.size() < letterCount) {
							String v = String.valueOf((char) (Math.random() * 26 + 97));
							if (!ltArray.contains(v)) {
								ltArray.add(v);
							}
						}
					} else {
						for (int i = 0; i < 26; i++) {
							String v = String.valueOf((char) (i + 97));
							if (!ltArray.contains(v)) {
								ltArray.add(v);
							}
						}
					}
					Collections.shuffle(ltArray);
					LinearLayout nowLayout = null;
					// Spread the letters evenly over as few rows as fit the screen width
					int ltWidth = fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp44) +
							fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp1) * 2;
					int llWidth = MainApp.reserved - fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2;
					// Variables are reused: maxlen becomes tiles that fit a row, llWidth the row
					// count and ltWidth the balanced tiles per row. Room for 7 with 10 tiles gives
					// 2 rows of 5 rather than 7 and 3.
					maxlen = llWidth / ltWidth;
					llWidth = (int) Math.ceil(ltArray.size() / (double) maxlen);
					ltWidth = (int) Math.ceil(ltArray.size() / (double) llWidth);
					KeyboardTouchListener mTEL = new KeyboardTouchListener(fragment, 1);
					for (int i = 0; i < ltArray.size(); i++) {
						// A new centred row starts every ltWidth tiles.
						if (i % ltWidth == 0) {
							nowLayout = new LinearLayout(fragment.activity);
							LinearLayout.LayoutParams tLP = AppUtils.buildLinearLayoutParams(nowLayout, 0,
									17, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							tLP.gravity = Gravity.CENTER;
							nowLayout.setLayoutParams(tLP);
							fragment.letterLayout.addView(nowLayout);
						}
						TextView nowText = new TextView(fragment.activity);
						nowText.setGravity(Gravity.CENTER);
						LinearLayout.LayoutParams mLP = new LinearLayout.LayoutParams(fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp44),
								fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
						mLP.gravity = Gravity.CENTER;
						mLP.setMargins(fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp1), fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
								fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp1), fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
						nowText.setLayoutParams(mLP);
						nowText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
						nowText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
						nowText.setText(ltArray.get(i));
						nowText.setTextColor(fragment.getResources().getColor(R.color.colorLightBlack));
						nowText.setBackgroundResource(R.drawable.gradual_blue);
						nowText.setOnTouchListener(mTEL);
						nowLayout.addView(nowText);
					}
				}
				fragment.wordView.setText(fragment.blankMask);
			}
			View findAtView = fragment.findItemView(fragment.listView, fragment.currentItem.precision);
			if (findAtView != null) {
				findAtView.setBackgroundResource(R.drawable.shape_textview_p);
				findAtView.findViewById(R.id.ivclickplay).setVisibility(View.VISIBLE);
			}
			// settled marks the playing item; pausePlayback and the next playItem clear it.
			fragment.currentItem.settled = true;
			String mPs = fragment.basePath + nowItem.memo;
			// Playback only starts when the audio file is loaded; the timer runs either way
			boolean sourceReady = true;
			// Reloads only when the file differs from the one prepared; items sharing one audio
			// file just seek within it.
			if (!mPs.equals(fragment.lastPath)) {
				if (isInsideFolder(fragment.basePath, nowItem.memo) && AppUtils.fileExists(mPs)) {
					fragment.mediaPlayer.reset();
					try {
						// lastPath is cleared before loading so a failed prepare makes the next
						// call retry this file instead of treating it as ready.
						fragment.lastPath = null;
						fragment.mediaPlayer.setDataSource(mPs);
						fragment.mediaPlayer.prepare();
						fragment.lastPath = mPs;
					} catch (IOException e) {
						e.printStackTrace();
						sourceReady = false;
					}
				} else {
					sourceReady = false;
				}
			}
			if (sourceReady) {
				// PlaybackParams exists from Android 6.0 on; speed is only reapplied when it
				// differs from the player's by more than 0.01.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (Math.abs(fragment.mediaPlayer.getPlaybackParams().getSpeed() - fragment.speed / 10.0f) > 0.01) {
						fragment.mediaPlayer.setPlaybackParams(fragment.mediaPlayer.getPlaybackParams().setSpeed(fragment.speed / 10.0f));
					}
				}
				// amount is the item's start time in seconds.
				fragment.mediaPlayer.seekTo((int) (nowItem.amount * 1000));
				fragment.mediaPlayer.start();
			}
			// Play until the item's end time, or to the end of the file when none is given
			long playLength = (nowItem.rate > 0.001) ? (int) ((nowItem.rate - nowItem.amount) * 1000) : fragment.mediaPlayer.getDuration() - (int) (nowItem.amount * 1000);
			// Timer length is the audio span in milliseconds scaled by 10/speed: start 1.5 s and
			// end 4.0 s give 2500 ms, which becomes 1250 ms at speed 20.
			fragment.playTimer = new ExerciseTimer(fragment, (long) playLength * 10 / fragment.speed, 11);
			fragment.playTimer.start();
			// Scrolls the list to the row when it is off screen.
			if (fragment.currentItem.precision < fragment.listView.getFirstVisiblePosition() || fragment.currentItem.precision > fragment.listView.getLastVisiblePosition()) {
				fragment.listView.requestFocusFromTouch();
				fragment.listView.setSelection(fragment.currentItem.precision);
			}
			fragment.actionButton.setText("暂停");
		}
	}

	/**
	 * Stops the current item without forgetting it: timer and pending callbacks are dropped, the
	 * play icon hidden and the player paused, but currentItem and the row's highlighted background
	 * stay. Does nothing while the activity is finishing, the fragment is stopped or the player is
	 * released.
	 */
	public static void pausePlayback(DtTextOnline fragment) {
		if (fragment.activity.isFinishing() || fragment.stopped || fragment.mediaPlayer == null) {
			return;
		}
		if (fragment.playTimer != null) {
			fragment.playTimer.cancel();
			fragment.playTimer = null;
		}
		if (fragment.handler != null) {
			fragment.handler.removeCallbacksAndMessages(null);
			fragment.handler = null;
		}
		if (fragment.currentItem != null) {
			fragment.currentItem.settled = false;
			View tView = fragment.findItemView(fragment.listView, fragment.currentItem.precision);
			if (tView != null) {
				tView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
			}
		}
		// pause is only called while playing, so a paused or never-started player is left alone.
		if (fragment.mediaPlayer.isPlaying()) {
			fragment.mediaPlayer.pause();
		}
		fragment.actionButton.setText("播放");
	}
}
