/*
 * Each touch reads the fragment's current BlankState, changes it through fill, deleteLast or a
 * reset to the pattern, and redraws questionView from render(0) as HTML, so the blanks stay
 * highlighted while typing. OK is handed to exerType14.refreshAnswer. Down and up or cancel swap a
 * pressed and a normal background, and a cancelled touch only restores the look.
 */
package com.cysaren.cz.columns.exercise;

import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.cz.R;

/**
 * Keypad of the word-fill page (type 14). Mode 0 handles the clear, delete and OK keys, told
 * apart by their labels; any other mode handles the letter tiles, which fill the next blank.
 */
public final class LetterTouchListener implements View.OnTouchListener {
    /**
     * Fixed when the listener is built, so one instance serves either the command keys (0) or the
     * letter tiles (any other value), never both.
     */
    public final int mode;
    public final exerType14 fragment;

    public LetterTouchListener(exerType14 fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        exerType14 fragment = this.fragment;
        // Read on every touch rather than stored, so a new word put on the fragment is used
        // without new listeners.
        BlankState blank = fragment.blankState;
        switch (mode) {
            case 0:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_yellow_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.gradual_yellow);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        return true;
                    }
                    // Without a word to fill (no pattern or answer) the keys do nothing.
                    if (blank == null) {
                        return true;
                    }
                    String keyText = ((Button) view).getText().toString();
                    // The keys are matched by their label text, so a changed label in the layout
                    // leaves that key doing nothing.
                    switch (keyText) {
                        case "清空":
                            fragment.activity.playClickSound();
                            // Clearing copies the pattern back, so input "bo_k" on pattern "b__k"
                            // becomes "b__k" again.
                            blank.input = blank.pattern;
                            fragment.questionView.setText(Html.fromHtml(blank.render(0)));
                            break;
                        case "删除":
                            fragment.activity.playClickSound();
                            blank.deleteLast();
                            fragment.questionView.setText(Html.fromHtml(blank.render(0)));
                            break;
                        case "确定":
                            // No click sound is played here; the check and marking are left to
                            // refreshAnswer.
                            exerType14.refreshAnswer(fragment, true);
                            break;
                        default:
                            break;
                    }
                }
                // Returning true for every event, the down included, keeps the later up and cancel
                // events coming to this listener.
                return true;
            default:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.gradual_blue);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL || blank == null) {
                        return true;
                    }
                    // A tile on a word with no blank left plays the wrong sound.
                    if (blank.fill(((TextView) view).getText().toString())) {
                        fragment.activity.playClickSound();
                        // Pattern "b__k" with input "b__k" and tile "o" gives "bo_k", and
                        // render(0) highlights positions 1 and 2.
                        fragment.questionView.setText(Html.fromHtml(blank.render(0)));
                    } else {
                        fragment.activity.playWrongSound();
                    }
                }
                return true;
        }
    }
}
