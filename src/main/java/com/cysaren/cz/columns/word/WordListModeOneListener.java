/*
 * Click handler for mode 1 of the word list, where MainApp.settings.timeout holds the selected
 * mode shared with the listeners for modes 0 and 2. A first click only selects mode 1 and repaints
 * the buttons.
 */
package com.cysaren.cz.columns.word;

import android.view.View;
import android.widget.Button;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

public final class WordListModeOneListener implements View.OnClickListener {
    public final WordList wordList;
    public final Button firstButton, secondButton, thirdButton, fourthButton;

    public WordListModeOneListener(WordList wordList, Button firstButton, Button secondButton, Button thirdButton, Button fourthButton) {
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
        if (MainApp.settings.timeout == 1) {

            WordList.openStudyPage(wordList, 0);

            return;
        }

        MainApp.settings.timeout = 1;

        // Only secondButton gets the primary background, so going from mode 0 moves the highlight
        // from firstButton to secondButton.
        firstButton.setBackgroundResource(R.drawable.ic_button_accent);
        secondButton.setBackgroundResource(R.drawable.ic_button_primary);
        thirdButton.setBackgroundResource(R.drawable.ic_button_accent);
        fourthButton.setBackgroundResource(R.drawable.ic_button_accent);
    }
}
