/*
 * Groups a header's three buttons, its title and subtitle views, and its pager with indicator, as
 * one object.
 */
package com.cysaren.cz.columns;

import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysaren.app.utilitis.PagerIndicator;

public final class HeaderViews {
	public Button leftButton, rightButton, moreButton;
	public TextView title, subtitle;
	public PagerIndicator indicator;
	public ViewPager pager;
}
