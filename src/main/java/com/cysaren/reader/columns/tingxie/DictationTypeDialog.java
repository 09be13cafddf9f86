/*
 * Builds the dialog for picking one of four dictation types and, for the two word types, a set of
 * word levels. The constructor hides rows based on MainApp state and makes this object the click
 * handler of the four buttons. Each handled click stores its result in selectedType and flags
 * before dismissing, so the dismiss listener built with this object reads the final values.
 */
package com.cysaren.reader.columns.tingxie;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.AudioClickListener3;

import app.dictation.ComplexColorParser;

/**
 * 听写类型的选择对话框
 */
public final class DictationTypeDialog implements View.OnClickListener {

	/**
	 * 选中的单词等级位标志：1、2、4、8分别对应一到四级；不允许自定义等级时为15
	 */
	public int flags;

	/**
	 * 用户选择的听写类型，大于0表示有选择
	 */
	public int selectedType;

	/** 关联的监听对象 */
	public final ComplexColorParser listener;

	/** 对话窗的视图 */
	public final View dialogView;

	/** 选择听写类型对话窗 */
	public Dialog dialog;

	/** 一级复选框 */
	public final CheckBox level1Box;

	/** 二级复选框 */
	public final CheckBox level2Box;

	/** 三级复选框 */
	public final CheckBox level3Box;

	/** 四级复选框 */
	public final CheckBox level4Box;

	/**
	 * 创建一个听写类型选择对话框
	 *
	 * @param context  上下文
	 * @param listener 关联的监听对象
	 */
	public DictationTypeDialog(Context context, ComplexColorParser listener) {
		this.listener = listener;

		//初始化
		selectedType = 0;
		// Both results start at zero, so dismissing without pressing one of the four buttons
		// leaves selectedType at 0, meaning no choice.
		flags = 0;

		//创建听写对话框
		dialogView = View.inflate(context, R.layout.dialog_dictationtype, null);
		dialog = new Dialog(context, R.style.DialogTools);

		//获取组件引用
		Button btTextPaper = dialogView.findViewById(R.id.btTextPaper);
		Button btTextOnline = dialogView.findViewById(R.id.btTextOnline);
		Button btWordPaper = dialogView.findViewById(R.id.btWordPaper);
		Button btWordOnline = dialogView.findViewById(R.id.btWordOnline);

		LinearLayout llWord = dialogView.findViewById(R.id.llWord);
		LinearLayout llText = dialogView.findViewById(R.id.llText);

		level1Box = dialogView.findViewById(R.id.cbLevel1);
		level2Box = dialogView.findViewById(R.id.cbLevel2);
		level3Box = dialogView.findViewById(R.id.cbLevel3);
		level4Box = dialogView.findViewById(R.id.cbLevel4);

		LinearLayout llLevel1 = dialogView.findViewById(R.id.llLevel1);
		LinearLayout llLevel2 = dialogView.findViewById(R.id.llLevel2);

		//根据是否初始化确定是否允许自定义等级
		if (MainApp.isInitialized) {
			// The level1 and level2 rows appear only when MainApp.isInitialized is true; onClick
			// uses the same test to decide whether the check boxes are read.
			llLevel1.setVisibility(View.VISIBLE);
			llLevel2.setVisibility(View.VISIBLE);
		} else {
			llLevel1.setVisibility(View.GONE);
			llLevel2.setVisibility(View.GONE);
		}

		//根据配置的数量决定是否可用
		if (MainApp.adManager.chapterIndex > 0) llWord.setVisibility(View.VISIBLE);
		else llWord.setVisibility(View.GONE);

		// Like the word section above, which needs a positive adManager.chapterIndex, the text
		// section is shown only when adManager.speed is positive.
		if (MainApp.adManager.speed > 0) llText.setVisibility(View.VISIBLE);
		else llText.setVisibility(View.GONE);

		//关联侦听器
		btTextPaper.setOnClickListener(this);
		btTextOnline.setOnClickListener(this);
		btWordPaper.setOnClickListener(this);
		btWordOnline.setOnClickListener(this);
		dialog.setOnDismissListener(new AudioClickListener3(5, this));
	}

	@Override
	public void onClick(View v) {
		//记录选择的类型并关闭对话框
		if (v.getId() == R.id.btTextPaper) {
			// Text buttons record 1 (paper) or 2 (online) and leave flags as they were.
			selectedType = 1;
			dialog.dismiss();
		} else if (v.getId() == R.id.btTextOnline) {
			selectedType = 2;
			dialog.dismiss();
		} else if (v.getId() == R.id.btWordPaper || v.getId() == R.id.btWordOnline) {
			// Cleared first so an earlier press leaves no bits behind; with levels 1 and 3 checked
			// the result is 0x01 | 0x04 = 5.
			flags = 0;
			// Without initialization the boxes are hidden and not read, and flags becomes 15, all
			// four bits set.
			if (MainApp.isInitialized) {
				if (level1Box.isChecked()) flags |= 0x01;
				if (level2Box.isChecked()) flags |= 0x02;
				if (level3Box.isChecked()) flags |= 0x04;
				if (level4Box.isChecked()) flags |= 0x08;
			} else flags = 15;

			// Both word buttons share the level logic and differ only here: 3 for paper, 4 for
			// online.
			if (v.getId() == R.id.btWordPaper) selectedType = 3;
			else selectedType = 4;
			dialog.dismiss();
		}
	}
}
