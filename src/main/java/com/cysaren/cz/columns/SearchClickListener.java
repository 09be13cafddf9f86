/*
 * Runs a dictionary lookup on tap: it reads the trimmed input, pauses audio and video, flags
 * whether the query holds Chinese, stores the lookup result on the Dictionary, hides the keyboard,
 * shows the result views, then may show an ad.
 */
package com.cysaren.cz.columns;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cysaren.cz.application.MainApp;

import java.util.regex.Pattern;

public final class SearchClickListener implements View.OnClickListener {

    public final Dictionary owner;

    public SearchClickListener(Dictionary dictionary) {
        this.owner = dictionary;
    }

    @Override
    public void onClick(View view) {
        Dictionary dict = owner;

		dict.query = dict.searchInput.getText().toString().trim();
		// Blank or whitespace-only input does nothing, leaving earlier results shown.
		if(dict.query.length() > 0) {
			// 查词前先停止所有多媒体播放
			MediaPlayer mediaPlayer = dict.mediaPlayer;
			if(mediaPlayer != null) {
				mediaPlayer.pause();
			}
			dict.videoView.setVisibility(View.GONE);
			dict.playButton.setVisibility(View.GONE);
			dict.videoView.pause();

			dict.searched = true;

			// 查询
			String query = dict.query;
			// find() succeeds on a single character in this range, so "apple苹果" counts as Chinese.
			Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
			dict.chinese = pattern.matcher(query).find();
			if(dict.chinese) {
				com.cysaren.app.utilitis.ErrorBookRequest manager = new com.cysaren.app.utilitis.ErrorBookRequest(dict.activity);
				// The two lookups differ only in the last flag: "1" for Chinese queries, "0"
				// otherwise.
				dict.lookupResult = manager.lookupWord(String.valueOf(78), dict.query, "1");
			} else {
				com.cysaren.app.utilitis.ErrorBookRequest manager = new com.cysaren.app.utilitis.ErrorBookRequest(dict.activity);
				dict.lookupResult = manager.lookupWord(String.valueOf(78), dict.query, "0");
			}

			// 隐藏键盘
			if(Build.VERSION.SDK_INT >= 23) {
				InputMethodManager imm = (InputMethodManager)dict.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null && dict.activity.getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(
						dict.activity.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

			// 显示结果
			dict.resultView.setVisibility(View.VISIBLE);
			dict.resultPanel.setVisibility(View.VISIBLE);

            MainApp.application.showAdIfNeeded(dict.activity, 5);
		}
    }
}
