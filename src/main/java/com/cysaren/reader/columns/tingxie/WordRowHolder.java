package com.cysaren.reader.columns.tingxie;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项的视图持有者
 */
public final class WordRowHolder {

	/** 封面图片 */
	public ImageView coverImage;

	/** 题名文本 */
	public TextView titleText;

	/** 副题名文本 */
	public TextView subtitleText;
}
