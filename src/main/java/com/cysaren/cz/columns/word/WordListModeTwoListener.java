/*
 * Click handler for mode 2 of the word list, where MainApp.settings.timeout holds the selected
 * mode shared with the listeners for modes 0 and 1. A first click only selects mode 2 and repaints
 * the buttons.
 */
package com.cysaren.cz.columns.word;

import android.view.View;
import android.widget.Button;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

public final class WordListModeTwoListener implements View.OnClickListener {
    public final WordList wordList;
    public final Button firstButton, secondButton, thirdButton, fourthButton;

    public WordListModeTwoListener(WordList wordList, Button firstButton, Button secondButton, Button thirdButton, Button fourthButton) {
        this.wordList = wordList;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
    }

    @Override
    public void onClick(View v) {
        // A second click on the already-selected mode calls openStudyPage with 0 instead of
        // reselecting.
        if (MainApp.settings.timeout == 2) {

            WordList.openStudyPage(wordList, 0);

            return;
        }

        MainApp.settings.timeout = 2;

        // Only thirdButton gets the primary background, so going from mode 1 moves the highlight
        // from secondButton to thirdButton.
        firstButton.setBackgroundResource(R.drawable.ic_button_accent);
        secondButton.setBackgroundResource(R.drawable.ic_button_accent);
        thirdButton.setBackgroundResource(R.drawable.ic_button_primary);
        fourthButton.setBackgroundResource(R.drawable.ic_button_accent);
    }
}
