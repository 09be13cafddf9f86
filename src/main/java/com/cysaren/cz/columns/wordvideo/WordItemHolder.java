/*
 * Holds the title, subtitle and cover image views of one word row.
 */
package com.cysaren.cz.columns.wordvideo;

import android.widget.ImageView;
import android.widget.TextView;

public final class WordItemHolder {

	public TextView titleText;
	public TextView subtitleText;
	public ImageView coverImage;

}
