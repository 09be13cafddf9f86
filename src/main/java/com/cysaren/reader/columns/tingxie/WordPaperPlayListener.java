/*
 * Toggles DtWordPaper playback from one button whose label tells the state: with 播放 shown it sets
 * textMode to 0 and plays from playingWord.amount, or from 0 with no word; any other label pauses.
 */
package com.cysaren.reader.columns.tingxie;

import android.view.View;

/**
 * 播放按钮的点击监听对象，用于{@link DtWordPaper}
 */
public final class WordPaperPlayListener implements View.OnClickListener {

	/**
	 * 关联此对象的{@link DtWordPaper}
	 */
	public final DtWordPaper wordPaper;

	/**
	 * 创建一个播放按钮点击监听器对象，它将连接到指定的对象上
	 *
	 * @param fragment 关联的对象
	 */
	public WordPaperPlayListener(DtWordPaper fragment) {
		wordPaper = fragment;
	}

	@Override
	public void onClick(View v) {
		//判断是播放还是暂停
		if (wordPaper.btAction.getText().toString().equals("播放")) {
			//从当前单词开始播放，没有当前单词时从下标0开始
			wordPaper.textMode = 0;
			if (wordPaper.playingWord == null)
				DtWordPaper.playWordAt(wordPaper, 0);
			else
				DtWordPaper.playWordAt(wordPaper, wordPaper.playingWord.amount);
		} else {
			//暂停播放
			DtWordPaper.pausePlay(wordPaper);
		}
	}
}
