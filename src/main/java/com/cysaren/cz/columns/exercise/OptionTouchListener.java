/*
 * Handles touches on an exerType16 page. Mode 0 serves the confirm button and calls saveAnswers
 * when its label is "确认". Any other mode is an option button inside a LinearLayout whose tag is an
 * ItemState. Releasing the button records its Integer tag as that row's selection and repaints
 * every option in the row. Every event is consumed.
 */
package com.cysaren.cz.columns.exercise;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.cz.R;

public final class OptionTouchListener implements View.OnTouchListener {
	public final int mode;
	public final exerType16 owner;

	public OptionTouchListener(exerType16 owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (mode) {
			case 0:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.gradual_yellow_d);
				} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
					v.setBackgroundResource(R.drawable.gradual_yellow);
					if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;

					String defstr = ((Button) v).getText().toString();
					if ("确认".equals(defstr)) {
						owner.activity.playClickSound();

						exerType16.saveAnswers(owner, true);
					}
				}
				break;
			default:
				TextView btn;
				View parent;
				ItemState exer_item;

				// Options whose parent is missing or untagged get no feedback at all.
				parent = (LinearLayout) v.getParent();
				if (parent != null) {
					exer_item = (ItemState) parent.getTag();
					if (exer_item != null) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.gradual_blue_d);
						} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
							// Unlike mode 0, a cancel here also commits the selection, so the
							// button's tag must be an Integer index into items.
							exer_item.selected = (Integer) v.getTag();

							// The shape_none drawable, 20dp wide and 32dp tall, is set on both
							// sides of each option; if it cannot be loaded, the sides are left
							// empty.
							Drawable picture = owner.activity.getDrawable(R.drawable.shape_none);
							if (picture != null) {
								picture.setBounds(0, 0, owner.getResources().getDimensionPixelSize(R.dimen.App_size_dp20), owner.getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
							}

							// Highlight the chosen option, reset the others
							for (int i = 0; i < exer_item.items.size(); i++) {
								btn = (TextView) exer_item.items.get(i);

								// In a row of four with selected 2, item 2 turns gradual_lblue and
								// items 0, 1 and 3 return to gradual_blue.
								if (i != exer_item.selected)
									btn.setBackgroundResource(R.drawable.gradual_blue);
								else
									btn.setBackgroundResource(R.drawable.gradual_lblue);
								btn.setCompoundDrawablePadding(0);
								btn.setCompoundDrawables(picture, null, picture, null);
							}
						}
					}
				}
				break;
		}
		return true;
	}
}
