/*
 * Holds an item list, a position and a selection that both start at -1, and a label view.
 */
package com.cysaren.cz.columns.exercise;

import android.widget.TextView;

import java.util.ArrayList;

public final class ItemState {
	public final ArrayList items = new ArrayList<>();
	public int position = -1;
	public int selected = -1;
	public TextView label = null;
}
