/*
 * Drives the on-screen keyboard of DtWordOnline. Each button darkens on press and restores on
 * release or cancel, and the release does the work: letter keys (nonzero mode) fill the first
 * blank in wordText, control keys (mode 0) delete, reset or check by their label. The text holds
 * two characters per letter, a letter or _ followed by a space, and every step relies on that
 * layout.
 */
package com.cysaren.reader.columns.tingxie;

import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.cz.R;

import app.dispatch2.DispatchTask;

import java.util.ArrayList;

/**
 * 触摸事件监听器，用于{@link DtWordOnline}的按钮触摸事件
 */
public final class WordOnlineTouchListener implements View.OnTouchListener {

	/**
	 * 模式0：用于控制按钮（删除、清空、确定），否则用于字母按钮
	 */
	public final int mode;

	/**
	 * 关联的听单词填空对象
	 */
	public final DtWordOnline online;

	public WordOnlineTouchListener(DtWordOnline wordOnline, int mode) {
		this.mode = mode;
		online = wordOnline;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Button bt;
		switch (mode) {
			default:
				//字母键
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundResource(R.drawable.gradual_blue_d);
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.gradual_blue);

					String st = online.wordText.getText().toString();

					//寻找第一个下划线的位置
					int i = st.indexOf("_ ");

					// Only the underscore is replaced and its space kept: "a _ _ " with key b
					// gives i = 2 and "a b _ ". With no blank left the device vibrates instead.
					if (i > -1) {    //字串中有可以填入的下划线
						online.activity.playClickSound();
						TextView tx = (TextView) v;
						String letter = tx.getText().toString();

						//替换下划线
						String left = st.substring(0, i);
						String right = st.substring(i + 1);
						st = left + letter + right;
						online.wordText.setText(st);
					} else {
						//已经填满
						online.activity.vibrate();
					}
				}
				return true;
			case 0:
				//控制键
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundResource(R.drawable.gradual_yellow_d);
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.gradual_yellow);
					// With no current word the control keys do nothing and the event is reported
					// as not consumed.
					if (online.curr == null) return false;
	
					bt = (Button) v;
					String st = bt.getText().toString();
					switch (st) {
						case "删除":
							online.activity.playClickSound();
	
							//得到输入盒子的内容
							st = online.wordText.getText().toString();
							//查找第一个未填的位置
							int j = st.indexOf("_ ");
							//空位前已有字母，删除空位前的那个字母
							if (j > 1) {
								// With "a b _ _ ", j = 4 and the cell before the blank becomes
								// one: "a _ _ _ ". When no blank remains (j = -1) the last two
								// characters become a blank.
								String ll = st.substring(0, j - 2) + "_ " + st.substring(j);
								online.wordText.setText(ll);
							} else {
								String ll = st.substring(0, st.length() - 2) + "_ ";
								online.wordText.setText(ll);
							}
							break;
						case "清空":
							online.activity.playClickSound();
							//恢复原状
							online.wordText.setText(online.maskedWord);
							break;
						case "确定":
							online.activity.playClickSound();
							String right = online.curr.customer;
							st = online.wordText.getText().toString();
	
							//逐个字母判断，正确的标绿，错误的标红
							boolean allRight = true;
							//实例化一个装饰词串
							SpannableString sp = new SpannableString(st);
							// Letter i of the answer is compared case-insensitively with character
							// i * 2, and that two-character cell is colored green or red.
							for (int i = 0; i < right.length(); i++) {
								String l1 = right.substring(i, i + 1);
								String l2 = st.substring(i * 2, i * 2 + 1);
								if (l1.toLowerCase().equals(l2.toLowerCase())) {
									sp.setSpan(new ForegroundColorSpan(0xff00ff00), i * 2, i * 2 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								} else {
									sp.setSpan(new ForegroundColorSpan(0xffff0000), i * 2, i * 2 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									allRight = false;
								}
							}
							online.wordText.setText(sp);
	
							//完全正确，准备播放下一单词
							if (allRight && online.adapter != null) {
								ArrayList words = online.adapter.items;
								if (words != null) {
									// The next word is scheduled only when curr.amount is below
									// the last index of the adapter items: playback pauses, bt1
									// shows 暂停, and a DispatchTask runs after 800 ms on a new
									// Handler.
									if (online.curr.amount < words.size() - 1) {
										//暂停播放
										DtWordOnline.pauseWord(online);
										online.bt1.setText("暂停");
	
										//延时800毫秒后继续
										online.handler = new Handler();
										online.handler.postDelayed(new DispatchTask(20, this), 800);
									}
								}
							}
							break;
					}
				}
			return true;
		}
	}
}
