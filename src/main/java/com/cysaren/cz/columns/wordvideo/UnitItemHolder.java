/*
 * Holds the views of one unit row: free label, name, lock icon and row layout.
 */
package com.cysaren.cz.columns.wordvideo;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class UnitItemHolder {

	public TextView freeText;
	public TextView nameText;
	public ImageView lockIcon;
	public LinearLayout rowLayout;

}
