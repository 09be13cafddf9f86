package com.cysaren.reader.columns.tingxie;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项的视图持有者
 */
public final class PaperRowHolder {

	/** 图标图片 */
	public ImageView icon;

	/** 题名文本 */
	public TextView titleText;

	/** 副题名文本 */
	public TextView subtitleText;
}
