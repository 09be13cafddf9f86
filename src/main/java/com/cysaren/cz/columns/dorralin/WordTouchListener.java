package com.cysaren.cz.columns.dorralin;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cysaren.cz.R;

/**
 * The spelling keypad of the picture-book write page. Kind 1 is a letter tile: a tap puts its
 * letter into the first blank ("_"). Kind 0 is a command button: clear, delete the last letter
 * put in, and OK (check). The answer shows each letter followed by a space.
 */
public final class WordTouchListener implements View.OnTouchListener {
    public final hbWordWrite host;
    public final int kind;

    public WordTouchListener(hbWordWrite host, int kind) {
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
        String answer = host.wordenText.getText().toString();
        if (kind == 1) {
            int blank = answer.indexOf('_');
            if (blank < 0) {
                return;
            }
            String letter = ((TextView) view).getText().toString();
            host.wordenText.setText(answer.substring(0, blank) + letter + answer.substring(blank + 1));
            host.typedLength++;
            host.resultShown = false;
            return;
        }
        int id = view.getId();
        if (id == R.id.btClear) {
            host.wordenText.setText(host.wordBlanks);
        } else if (id == R.id.btDel) {
            for (int i = answer.length() - 2; i >= 0; i -= 2) {
                if (answer.charAt(i) != '_') {
                    host.wordenText.setText(answer.substring(0, i) + "_" + answer.substring(i + 1));
                    return;
                }
            }
        } else if (id == R.id.btOK) {
            hbWordWrite.checkAnswer(host);
        }
    }
}
