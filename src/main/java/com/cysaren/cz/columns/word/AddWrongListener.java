package com.cysaren.cz.columns.word;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cysaren.cz.R;

/**
 * The spelling keypad of the write page. Kind 1 is a letter tile: a tap puts its letter into the
 * first blank ("_") of the answer. Kind 0 is a command button: clear (all blanks again), delete
 * (the last letter put in) and OK (grade). The answer shows each letter followed by a space.
 */
public final class AddWrongListener implements View.OnTouchListener {
    public final WordWrite host;
    public final int kind;

    public AddWrongListener(WordWrite host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
                view.setPressed(false);
                onTap(view);
                return true;
            case MotionEvent.ACTION_CANCEL:
                view.setPressed(false);
                return true;
            default:
                return true;
        }
    }

    private void onTap(View view) {
        host.activity.playClickSound();
        String answer = host.wordView.getText().toString();
        if (kind == 1) {
            int blank = answer.indexOf('_');
            if (blank < 0) {
                return;
            }
            String letter = ((TextView) view).getText().toString();
            host.wordView.setText(answer.substring(0, blank) + letter + answer.substring(blank + 1));
            host.attemptCount++;
            host.graded = false;
            return;
        }
        int id = view.getId();
        if (id == R.id.btClear) {
            host.wordView.setText(host.hiddenWord);
        } else if (id == R.id.btDel) {
            // Letters sit at even positions; the last one that is not a blank is removed.
            for (int i = answer.length() - 2; i >= 0; i -= 2) {
                if (answer.charAt(i) != '_') {
                    host.wordView.setText(answer.substring(0, i) + "_" + answer.substring(i + 1));
                    return;
                }
            }
        } else if (id == R.id.btOK) {
            WordWrite.gradeAnswer(host);
        }
    }
}
