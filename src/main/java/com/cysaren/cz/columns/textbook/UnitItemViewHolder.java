/*
 * Bundles references to the layouts, images and text views of one row so they can be looked up
 * once and then reused. It holds no logic, and each field stays null until other code assigns it.
 */
package com.cysaren.cz.columns.textbook;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class UnitItemViewHolder {
	public LinearLayout rootLayout;
	public LinearLayout itemLayout;

	public LinearLayout contentLayout;
	public ImageView thumbIcon;
	public TextView titleView;
	public TextView indexView;
	public TextView wordView;

	public LinearLayout progressLayout;
	public TextView sameWordView;
	public TextView dateView;

	public LinearLayout actionLayout;
	public TextView countView;
	public ImageView playIcon;
	public ImageView expandIcon;

	public LinearLayout layoutTop;
	public TextView scoreView;
	public TextView durationView;
	public TextView lengthView;

	public TextView statusView;
	public LinearLayout recordLayout;
	public ImageView playIconButton;
	public TextView playButtonLabel;

	public TextView nameView;
	public LinearLayout checkLayout;

	public LinearLayout extraLayout;

	public LinearLayout bottomLayout;
	public TextView pinyinView;
	public TextView translationView;
}
