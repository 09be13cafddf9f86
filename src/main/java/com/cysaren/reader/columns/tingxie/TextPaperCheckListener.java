/*
 * Handles the loop switch (mode 0) and the shuffle switch (other modes) of a DtTextPaper, copying
 * the state into its field and saving it under its own preference key. Each returns early when the
 * field already matches, so no click or save happens.
 */
package com.cysaren.reader.columns.tingxie;

import app.listeners.AppUtils;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * 开关按钮的监听器，对应于{@link DtTextPaper}
 */
public final class TextPaperCheckListener implements CompoundButton.OnCheckedChangeListener {

	/**
	 * 0：循环开关；其它：乱序开关
	 */
	public final int mode;

	/**
	 * 关联的听写对象
	 */
	public final DtTextPaper paper;

	/**
	 * 创建一个开关监听器
	 *
	 * @param   o     关联的听写对象
	 * @param   mode  0：循环开关；其它：乱序开关
	 */
	public TextPaperCheckListener(DtTextPaper o, int mode) {
		this.mode = mode;
		paper = o;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (mode) {
			default:
				//同步乱序开关
				if (paper.shuffle == isChecked) return;
				paper.activity.playClickSound();
				//停止播放
				DtTextPaper.pausePlayback(paper);
				// Playback is paused before the flag changes and the list is refreshed after it is
				// saved, so nothing keeps playing while the list takes the new setting.
				paper.shuffle = isChecked;

				//保存到配置文件里
				SharedPreferences.Editor shared = AppUtils.getPrefsEditor(paper.activity, "WSQSBXGNYYFiles", android.content.Context.MODE_PRIVATE);
				shared.putBoolean("DTTextDisturb", paper.shuffle);
				shared.apply();

				//刷新列表
				paper.refreshList();
				break;
			case 0:
				//同步循环开关
				if (paper.loop == isChecked) return;
				paper.activity.playClickSound();
				paper.loop = isChecked;

				//保存到文件里
				shared = AppUtils.getPrefsEditor(paper.activity, "WSQSBXGNYYFiles", android.content.Context.MODE_PRIVATE);
				shared.putBoolean("DTTextLoop", paper.loop);
				shared.apply();
				break;
		}
	}
}
