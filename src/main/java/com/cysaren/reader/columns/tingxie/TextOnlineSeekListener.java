/*
 * Handles one of three seek bars of a DtTextOnline, picked by mode: interval between readings,
 * repeat count, or speed. Each branch turns the progress into a value with a fixed offset, stores
 * it in DtTextOnline, updates the matching label and saves it to the preferences file. The
 * touch-tracking callbacks do nothing.
 */
package com.cysaren.reader.columns.tingxie;

import app.listeners.AppUtils;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import java.util.Locale;

/**
 * 滑块控制监听器，对应于{@link DtTextOnline}
 */
public final class TextOnlineSeekListener implements SeekBar.OnSeekBarChangeListener {

	/**
	 * 模式0：读音间隔滑块；模式1：重复次数滑块；其它：语速滑块
	 */
	public final int mode;

	/**
	 * 关联的听话填空的对象
	 */
	public final DtTextOnline dtTextOnline;

	/**
	 * 创建滑块监听器
	 *
	 * @param mode  0：读音间隔滑块；1：重复次数滑块；其它：语速滑块
	 * @param tOnline 关联的对象
	 */
	public TextOnlineSeekListener(DtTextOnline tOnline, int mode) {
		this.mode = mode;
		dtTextOnline = tOnline;
	}

	private void onBarSkip(SeekBar seekBar) {}

	private void onBarHold(SeekBar seekBar) {}

	private void onBarRelease(SeekBar seekBar) {}

	private void onBarReset(SeekBar seekBar) {}

	private void onBarPulse(SeekBar seekBar) {}

	private void onBarSync(SeekBar seekBar) {}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (mode) {
			// Speed is kept in tenths: progress 7 gives 10, shown as 1.0 with 正常, and progress 0
			// gives 3, shown as 0.3 很慢. This branch has no unchanged check, so every call rewrites
			// the label and preference, and it plays no click.
			default:
				//播放语速重设

				//先把实际语速按实际数设置为进度条当前位置
				dtTextOnline.speed = progress + 3;

				//显示真实语速与格式化语速
				double speed = (double) dtTextOnline.speed / 10.0;

				//按范围附加语速描述
				String st = String.format(Locale.CHINESE, "语速：%.1f", speed);
				// The tests run in ascending order, so each label covers a half-open range, e.g. 6
				// and 7 give 较慢 and 13 to 15 give 较快.
				if (dtTextOnline.speed < 6) st += " 很慢";
				else if (dtTextOnline.speed < 8) st += " 较慢";
				else if (dtTextOnline.speed < 10) st += " 稍慢";
				else if (dtTextOnline.speed == 10) st += " 正常";
				else if (dtTextOnline.speed < 13) st += " 稍快";
				else if (dtTextOnline.speed < 16) st += " 较快";
				else st += " 很快";
				dtTextOnline.speedLabel.setText(st);

				//保存配置
				SharedPreferences.Editor shared = AppUtils.getPrefsEditor(dtTextOnline.activity, "WSQSBXGNYYFiles", android.content.Context.MODE_PRIVATE);
				shared.putInt("DTTextOnlineSpeed", dtTextOnline.speed);
				shared.apply();
				break;
			// Interval is progress plus 2 seconds, so progress 0 means 2 seconds; returning early
			// when unchanged skips the click and the write.
			case 0:
				//数据无变化就不必改了
				if (dtTextOnline.interval == progress + 2) return;
				//先把时间按实际数设置为进度条的当前位置
				dtTextOnline.interval = progress + 2;

				dtTextOnline.activity.playClickSound();

				//显示文字
				st = String.format(Locale.CHINESE, "读音间隔：%d秒", (progress + 2));
				dtTextOnline.intervalLabel.setText(st);

				//保存配置
				shared = AppUtils.getPrefsEditor(dtTextOnline.activity, "WSQSBXGNYYFiles", android.content.Context.MODE_PRIVATE);
				shared.putInt("DTTextOnlineInterval", dtTextOnline.interval);
				shared.apply();
				break;
			// Repeat count is progress plus 1, so the bar never yields zero repeats; the same
			// early return applies.
			case 1:
				//数据无变化就没必要
				if (dtTextOnline.repeatCount == progress + 1) return;

				dtTextOnline.activity.playClickSound();

				//按实际数设置进度条
				dtTextOnline.repeatCount = progress + 1;

				//显示文字
				st = String.format(Locale.CHINESE, "重复次数：%d次", (progress + 1));
				dtTextOnline.repeatLabel.setText(st);

				//保存配置
				shared = AppUtils.getPrefsEditor(dtTextOnline.activity, "WSQSBXGNYYFiles", android.content.Context.MODE_PRIVATE);
				shared.putInt("DTTextOnlineRepeat", dtTextOnline.repeatCount);
				shared.apply();
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar){
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar){
	}
}
