package com.cysaren.reader.columns.tingxie;

import android.os.CountDownTimer;

import com.cysaren.cz.columns.readrecord.ExerciseTimer;

/**
 * 延时播放的任务，用于{@link DtWordOnline}和{@link DtTextOnline}
 */
public final class PlaybackDelayTask implements Runnable {

	/**
	 * 0表示用于{@link DtTextOnline}；其它表示用于{@link DtWordOnline}
	 */
	public final int mode;

	/**
	 * 持有关联对象的计时器
	 */
	public final CountDownTimer timer;

	/**
	 * 将要播放项的下标
	 */
	public final int position;

	/**
	 * 传给播放方法的标志
	 */
	public final boolean flag;

	/**
	 * 创建一个延时播放的Runnable
	 *
	 * @param   timer    持有关联对象的计时器
	 * @param   position 需要延时播放项的下标
	 * @param   flag     传给播放方法的标志
	 * @param   mode     0：听文章填空；其它：听单词默写
	 */
	public PlaybackDelayTask(CountDownTimer timer, int position, boolean flag, int mode) {
		this.mode = mode;
		this.timer = timer;
		this.position = position;
		this.flag = flag;
	}

	/**
	 * The timer must be an ExerciseTimer whose owner matches the mode: a DtTextOnline for 0 and a
	 * DtWordOnline otherwise. Any other type throws ClassCastException when the task runs.
	 */
	@Override
	public void run() {
		switch (mode) {
			default:
				//听写单词
				DtWordOnline.playWord((DtWordOnline) ((ExerciseTimer) timer).arg, position, flag);
				break;
			case 0:
				//听文填空
				DtTextOnline.playItem((DtTextOnline) ((ExerciseTimer) timer).arg, position, flag);
				break;
		}
	}
}
