/*
 * Toggles DtTextPaper playback from one button whose label tells the state: with 播放 shown it
 * resets currentIndex to 0 and plays from currentItem.precision, or 0 with no current item; any
 * other label pauses.
 */
package com.cysaren.reader.columns.tingxie;

import android.view.View;

/**
 * 播放按钮的点击监听对象，用于{@link DtTextPaper}
 */
public final class TextPaperPlayListener implements View.OnClickListener {

	/**
	 * 关联此对象的{@link DtTextPaper}
	 */
	public final DtTextPaper paper;

	/**
	 * 创建一个播放按钮点击监听器对象，它将连接到指定的对象上
	 *
	 * @param fragment 关联的对象
	 */
	public TextPaperPlayListener(DtTextPaper fragment) {
		paper = fragment;
	}

	@Override
	public void onClick(View v) {
		//判断是播放还是暂停
		if (paper.actionButton.getText().toString().equals("播放")) {
			//从当前项开始播放，没有当前项时从下标0开始
			paper.currentIndex = 0;
			if (paper.currentItem == null)
				DtTextPaper.playItem(paper, 0);
			else
				DtTextPaper.playItem(paper, paper.currentItem.precision);
		} else {
			//暂停播放
			DtTextPaper.pausePlayback(paper);
		}
	}
}
