package com.cysaren.cz.columns.listening;

import android.view.View;
import android.widget.TextView;

import syneNia.ListItemHolder;

/**
 * Practice-mode hint: fills the blank being edited with the answer up to and including the first
 * letter that is still missing or wrong.
 */
public final class HintClickListener implements View.OnClickListener {
    public final listeningMain main;

    public HintClickListener(listeningMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        ListItemHolder question = main.currentQuestion;
        if (question == null || question.textView == null) return;
        main.activity.playClickSound();
        String key = question.key.trim();
        TextView blank = question.textView;
        String typed = blank.getText().toString();
        int right = 0;
        while (right < typed.length() && right < key.length() && typed.charAt(right) == key.charAt(right))
            right++;
        blank.setText(key.substring(0, Math.min(right + 1, key.length())));
    }
}
