package com.cysaren.cz.columns.letter;

import android.view.View;

import com.cysaren.cz.R;

/**
 * The letter page's previous button: "上一个" shows the word before, "返回" (on the first word)
 * goes back to the word list.
 */
public final class PrevClickListener implements View.OnClickListener {
    public final LetterMain letterMain;

    public PrevClickListener(LetterMain letterMain) {
        this.letterMain = letterMain;
    }

    @Override
    public void onClick(View view) {
        letterMain.activity.playClickSound();
        if (letterMain.preButton.getText().toString().equals("返回")) {
            letterMain.activity.navController.navigate(R.id.id_letterwords);
        } else {
            letterMain.showWord(letterMain.currentIndex - 1);
        }
    }
}
