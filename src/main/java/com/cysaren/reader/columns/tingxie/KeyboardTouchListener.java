/*
 * Touch handler for the on-screen dictation keyboard, which edits online.wordView as a word in
 * which "_" marks each gap. Mode 0 serves the command keys and any other mode serves the letter
 * keys. Both kinds switch to a pressed background on ACTION_DOWN (0) and back on ACTION_UP (1) or
 * ACTION_CANCEL (3), and they act only on those two. Both consume every event by returning true.
 */
package com.cysaren.reader.columns.tingxie;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.cz.R;

public final class KeyboardTouchListener implements View.OnTouchListener {
    public final DtTextOnline online;
    /**
     * 0 means a command key; any other value means a letter key.
     */
    public final int mode;

    public KeyboardTouchListener(DtTextOnline online, int mode) {
        this.mode = mode;
        this.online = online;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (mode) {
            case 0:
                // Command buttons: delete, clear, confirm
                if (motionEvent.getAction() == 0) {
                    view.setBackgroundResource(R.drawable.gradual_yellow_d);
                } else if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
                    view.setBackgroundResource(R.drawable.gradual_yellow);
                    String command = ((Button) view).getText().toString();
                    // The command is chosen by the button's label text, so a changed label no
                    // longer matches its case.
                    switch (command) {
                        case "删除": {
                            online.activity.playClickSound();
                            String text = online.wordView.getText().toString();
                            int blank = text.indexOf("_");
                            // Blank the letter before the first gap, otherwise blank the last letter
                            String newStr = blank >= 1 ? text.substring(0, blank - 1) + "_" + text.substring(blank)
                                    : text.substring(0, text.length() - 1) + "_";
                            // For example, "ca_" has its gap at index 2 and becomes "c__"; with no
                            // gap, "cat" becomes "ca_"; a gap at index 0 leaves "___" as it is.
                            online.wordView.setText(newStr);
                            break;
                        }
                        case "清空":
                            online.activity.playClickSound();
                            online.wordView.setText(online.blankMask);
                            break;
                        case "确定": {
                            online.activity.playClickSound();
                            String answer = online.currentItem.account;
                            String text = online.wordView.getText().toString();
                            SpannableString spannable = new SpannableString(text);
                            // Each typed character is compared, ignoring case, with the answer
                            // character at the same index: answer "Cat" with typed "c_t" colours c
                            // and t green and the gap red. The answer must be at least as long as
                            // the text, or substring throws.
                            for (int i = 0; i < text.length(); i++) {
                                String expected = answer.substring(i, i + 1);
                                String typed = text.substring(i, i + 1);
                                if (expected.toLowerCase().equals(typed.toLowerCase())) {
                                    spannable.setSpan(new ForegroundColorSpan(Color.GREEN), i, i + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    spannable.setSpan(new ForegroundColorSpan(Color.RED), i, i + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            online.wordView.setText(spannable);
                            break;
                        }
                        default:
                            break;
                    }
                }
                return true;
            default:
                // Letter keys fill the first gap
                if (motionEvent.getAction() == 0) {
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
                    view.setBackgroundResource(R.drawable.gradual_blue);
                    String replaceStr = online.wordView.getText().toString();
                    // Fills the first gap: "c__" plus the key "a" gives "ca_".
                    int i4 = replaceStr.indexOf("_");
                    if (i4 > -1) {
                        online.activity.playClickSound();
                        String newChar = ((TextView) view).getText().toString();
                        String newStr = replaceStr.substring(0,i4) + newChar + replaceStr.substring(i4+1);
                        online.wordView.setText(newStr);
                    } else {
                        // With no gap left, the key only plays the wrong sound.
                        online.activity.playWrongSound();
                    }
                }
                return true;
        }
    }
}
