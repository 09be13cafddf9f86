/*
 * Drives an on-screen keypad that edits the selected blank of an exerType9 exercise. Mode 0
 * handles the function keys by their labels: delete the last character, clear, and confirm through
 * checkAnswers. Any other mode appends the key's text. Both modes show a pressed background on
 * down, restore it on up or cancel, and act only on up; every event is consumed by returning true.
 */
package com.cysaren.cz.columns.exercise;

import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.cz.R;

public final class KeypadTouchListener implements View.OnTouchListener {
	public final int mode;
	public final exerType9 owner;

	public KeypadTouchListener(exerType9 owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		ExerciseOption template;
		switch (mode) {
			case 0:
				// Function keys: delete, clear and confirm
				if (owner.blankList == null || owner.selectedIndex < 0 || owner.selectedIndex >= owner.blankList.size())
					return true;

				template = (ExerciseOption) owner.blankList.get(owner.selectedIndex);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.gradual_yellow_d);
				} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
					v.setBackgroundResource(R.drawable.gradual_yellow);
					// A cancelled gesture only restores the background, so sliding off a key never
					// edits the blank.
					if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;

					String defstr = ((Button) v).getText().toString();
					switch (defstr) {
						case "删除":

							owner.activity.playClickSound();

							defstr = template.label.getText().toString();

							if (defstr.length() > 0) {
								// getText on the bold text gives plain characters, so dropping the
								// last one and wrapping the rest in <b> again keeps the blank
								// bold; "12" becomes "1".
								defstr = defstr.substring(0, defstr.length() - 1);
								template.label.setText(Html.fromHtml("<b>" + defstr + "</b>"));
							}

							break;

						case "清空":

							owner.activity.playClickSound();

							template.label.setText("");
							// Clearing also resets the text colour to colorLightBlack.
							template.label.setTextColor(owner.getResources().getColor(R.color.colorLightBlack));
							break;

						case "确定":

							exerType9.checkAnswers(owner, true);

							break;
					}
				}
				break;
			default:
				// Character keys append their text to the selected blank
				if (owner.blankList == null || owner.selectedIndex < 0 || owner.selectedIndex >= owner.blankList.size())
					return true;

				template = (ExerciseOption) owner.blankList.get(owner.selectedIndex);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.gradual_blue_d);
				} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
					v.setBackgroundResource(R.drawable.gradual_blue);
					if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;
					String strbtn = ((TextView) v).getText().toString();

					String defstr = template.label.getText().toString();
					// The blank's selectedIndex sets its capacity: appending is allowed while the
					// text is shorter than selectedIndex + 2, so with one-character keys a
					// selectedIndex of 1 caps the blank at 3 characters; a full blank plays the
					// wrong sound instead.
					if (defstr.length() < template.selectedIndex + 2) {
						owner.activity.playClickSound();

						defstr = defstr + strbtn;
						template.label.setText(Html.fromHtml("<b>" + defstr + "</b>"));
					} else {
						owner.activity.playWrongSound();
					}
				}
				break;
		}
		return true;
	}
}
