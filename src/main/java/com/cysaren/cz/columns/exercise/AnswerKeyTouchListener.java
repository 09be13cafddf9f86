/*
 * Handles touches on an on-screen answer keypad for an exerType11 exercise, editing whichever
 * blank the exercise marks as selected. The mode passed in picks the key group: 0 for the control
 * keys (delete, clear, confirm) and any other value for character keys. Both groups swap a pressed
 * drawable on DOWN and restore it on UP or CANCEL, acting only on UP. Typed text is re-rendered in
 * bold through Html.fromHtml, and every event is consumed.
 */
package com.cysaren.cz.columns.exercise;

import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.cz.R;

import java.util.ArrayList;

public final class AnswerKeyTouchListener implements View.OnTouchListener {

    /**
     * The exercise whose blankViews list, selectedBlank index, activity sounds and resources are
     * read and changed on each touch.
     */
    public final exerType11 exercise;
    /**
     * 0 means control keys; any other value falls into the character-key branch.
     */
    public final int mode;

    public AnswerKeyTouchListener(exerType11 fragment, int style) {
        this.mode = style;
        this.exercise = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            // control keys: delete, clear, confirm
            case 0: {
                // Without blanks the touch is consumed and nothing changes.
                if (this.exercise.blankViews == null) { return true; }

                // An out-of-range index such as -1 means no blank is selected, so the key does
                // nothing.
                if (this.exercise.selectedBlank >= 0 && this.exercise.selectedBlank < this.exercise.blankViews.size()) {
                    AnswerOptions option = (AnswerOptions) this.exercise.blankViews.get(this.exercise.selectedBlank);
                    // DOWN shows the pressed drawable. UP or CANCEL restores the normal one, and
                    // UP then runs the key's action.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) view.setBackgroundResource(R.drawable.gradual_yellow_d);
                    else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        view.setBackgroundResource(R.drawable.gradual_yellow);
                        // A cancelled press only restores the background and runs no action.
                        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) return true;
                        // The action is chosen by the button's label, so labels must match these
                        // strings exactly.
                        switch (((Button)view).getText().toString()) {
                            case "删除":
                                this.exercise.activity.playClickSound();
                                String str = option.textView.getText().toString();
                                // An empty blank is left alone; otherwise the last character goes,
                                // e.g. "ab" becomes "a" and is set again in bold.
                                if (str.length() > 0) {
                                    str = str.substring(0, str.length() - 1);
                                    option.textView.setText(Html.fromHtml("<b>" + str + "</b>"));
                                }
                                break;
                            case "清空":
                                this.exercise.activity.playClickSound();
                                option.textView.setText("");
                                // Clearing also resets the text colour to the default.
                                option.textView.setTextColor(this.exercise.getResources().getColor(R.color.colorLightBlack));
                                break;
                            case "确定":
                                // The static focus index is reset before the answers are checked;
                                // this key plays no click sound.
                                exerType11.focusedIndex = -1;
                                exerType11.checkAnswers(this.exercise, true);
                        }
                    }
                }
                break;
            }
            // character keys: append the key's text to the selected blank
            default: {
                if (this.exercise.blankViews == null) { return true; }

                if (this.exercise.selectedBlank >= 0 && this.exercise.selectedBlank < this.exercise.blankViews.size()) {
                    AnswerOptions option = (AnswerOptions) this.exercise.blankViews.get(this.exercise.selectedBlank);
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) view.setBackgroundResource(R.drawable.gradual_blue_d);
                    else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        view.setBackgroundResource(R.drawable.gradual_blue);
                        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) return true;
                        String str = ((TextView)view).getText().toString();
                        String strbef = option.textView.getText().toString();
                        // Text is appended only while its length is below answerIndex + 2; e.g.
                        // with answerIndex 1, text of length 3 blocks input and plays the wrong
                        // sound.
                        if (strbef.length() < option.answerIndex + 2) {
                            this.exercise.activity.playClickSound();
                            strbef += str;
                            option.textView.setText(Html.fromHtml("<b>"+strbef+"</b>"));
                        } else {
                            this.exercise.activity.playWrongSound();
                        }

                    }
                }
            }
        }
        // Returning true for DOWN keeps the view receiving the later UP, where the action runs.
        return true;
    }
}
