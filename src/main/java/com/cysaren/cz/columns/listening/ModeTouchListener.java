package com.cysaren.cz.columns.listening;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cysaren.cz.R;

import app.permission.DeviceUtil;
import syneNia.ListItemHolder;

/**
 * Touch handling of the listening answer page. kind 0: the clear, delete and OK buttons of the
 * letter pad; kind 1: a letter of the pad; kind 2: an option of a choice question.
 */
public final class ModeTouchListener implements View.OnTouchListener {
    public final listeningMain main;
    public final int kind;

    public ModeTouchListener(listeningMain main, int kind) {
        this.main = main;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (kind) {
            case 0: {
                // The buttons keep their own pressed look; the edit happens when the finger lifts.
                if (action != MotionEvent.ACTION_UP) return false;
                ListItemHolder question = main.currentQuestion;
                if (question == null || question.textView == null) return false;
                main.activity.playClickSound();
                TextView blank = question.textView;
                String text = blank.getText().toString();
                int id = view.getId();
                if (id == R.id.btClear) {
                    blank.setText("");
                } else if (id == R.id.btDel) {
                    if (text.length() > 0) blank.setText(text.substring(0, text.length() - 1));
                } else if (id == R.id.btOK) {
                    // Confirms the blank: the typed text becomes the answer and the pad closes.
                    question.text = text;
                    blank.setBackgroundResource(R.drawable.layer_edit);
                    main.currentQuestion = null;
                    main.letterContainer.removeAllViews();
                }
                return false;
            }
            case 1: {
                if (action == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.gradual_blue);
                    ListItemHolder question = main.currentQuestion;
                    if (action == MotionEvent.ACTION_UP && question != null && question.textView != null) {
                        main.activity.playClickSound();
                        question.textView.append(((TextView) view).getText());
                    }
                }
                return true;
            }
            default: {
                // Same rule as the blanks (LetterGridClickListener): a confirmed exam answer and a
                // finished exam are not changed any more.
                if ((DeviceUtil.pendingCount == 0 && main.isReviewed) || DeviceUtil.pendingCount == 10)
                    return true;
                if (action != MotionEvent.ACTION_UP) return true;
                // The option's tag is its position and its container's tag is the question.
                ListItemHolder question = (ListItemHolder) ((View) view.getParent()).getTag();
                int position = (Integer) view.getTag();
                main.activity.playClickSound();
                question.text = String.valueOf((char) (position + 0x0041));
                for (Object option : question.items) {
                    ((View) option).setBackgroundResource(R.drawable.gradual_blue);
                }
                view.setBackgroundResource(R.drawable.gradual_lblue);
                return true;
            }
        }
    }
}
