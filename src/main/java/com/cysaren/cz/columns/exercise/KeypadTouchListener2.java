/*
 * Touch handler for the on-screen keypad of an exerType7 fragment. Mode 0 marks function keys and
 * any other mode marks letter keys. Pressing a key shows the darker drawable. Releasing or
 * cancelling restores the normal drawable and acts, either by editing answerView or by calling
 * exerType7.checkAnswer. Every touch is consumed by returning true.
 */
package com.cysaren.cz.columns.exercise;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.cz.R;

public final class KeypadTouchListener2 implements View.OnTouchListener {
    public final int mode;
    public final exerType7 exercise;

    public KeypadTouchListener2(exerType7 exercise, int mode) {
        this.mode = mode;
        this.exercise = exercise;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // keyIndex starts at 2, so the "确定" label keeps the confirm action, "删除" sets 0 and "清空"
        // sets 1.
        int keyIndex = 2;
        exerType7 exercise = this.exercise;
        switch (mode) {
            case 0:
                // Function keys: delete, clear, confirm
                if (event.getAction() == 0) {
                    // Action 0 is ACTION_DOWN; 1 and 3 are ACTION_UP and ACTION_CANCEL, so a
                    // cancelled touch still fires the key.
                    view.setBackgroundResource(R.drawable.gradual_yellow_d);
                } else if (event.getAction() == 1 || event.getAction() == 3) {
                    view.setBackgroundResource(R.drawable.gradual_yellow);
                    // The button label alone selects the action, so renaming a key changes what it
                    // does; an unknown label maps to -1 and only restores the background.
                    String keyText = ((Button) view).getText().toString();
                    switch (keyText) {
                        case "删除":
                            keyIndex = 0;
                            break;
                        case "清空":
                            keyIndex = 1;
                            break;
                        case "确定":
                            break;
                        default:
                            keyIndex = -1;
                            break;
                    }
                    switch (keyIndex) {
                        case 0:
                            {
                                exercise.activity.playClickSound();
                                String answerText = exercise.answerView.getText().toString();
                                // An empty answer is left unchanged, which keeps substring from
                                // getting a negative end index.
                                if (answerText.length() > 0) {
                                    String shortened = answerText.substring(0, answerText.length() - 1);
                                    exercise.answerView.setText(shortened);
                                }
                                break;
                            }
                        case 1:
                            exercise.activity.playClickSound();
                            exercise.answerView.setText("");
                            break;
                        case 2:
                            // Confirm plays no click sound here, unlike delete and clear.
                            exerType7.checkAnswer(exercise, true);
                            break;
                        default:
                            break;
                    }
                }
                return true;
            default:
                // Letter keys append their text to the answer
                if (event.getAction() == 0) {
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (event.getAction() == 1 || event.getAction() == 3) {
                    view.setBackgroundResource(R.drawable.gradual_blue);
                    // Letter keys only need to be TextViews, while function keys are cast to
                    // Button.
                    String keyText = ((TextView) view).getText().toString();
                    String valueText = exercise.answerView.getText().toString();
                    // Input is capped at maxWordLength + 2 characters. With maxWordLength 5, text
                    // of length 6 takes one more letter to reach 7, and any further letter plays
                    // the wrong sound instead.
                    if (valueText.length() < exercise.maxWordLength + 2) {
                        exercise.activity.playClickSound();
                        String newText = valueText + keyText;
                        exercise.answerView.setText(newText);
                    } else {
                        exercise.activity.playWrongSound();
                    }
                }
                return true;
        }
    }
}
