/*
 * Handles the mode button on the WordList screen using the shared MainApp.settings.timeout value.
 * The first tap stores 3 and highlights the fourth option button, and a tap when 3 is already
 * stored opens the study page.
 */
package com.cysaren.cz.columns.word;

import android.view.View;
import android.widget.Button;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

public final class ModeClickListener implements View.OnClickListener {

    public final WordList wordList;
    public final Button optionButton1;
    public final Button optionButton2;
    public final Button optionButton3;
    public final Button optionButton4;

    public ModeClickListener(WordList wordList, Button optionButton1,
                             Button optionButton2, Button optionButton3, Button optionButton4) {

        this.wordList = wordList;
        this.optionButton1 = optionButton1;
        this.optionButton2 = optionButton2;
        this.optionButton3 = optionButton3;
        this.optionButton4 = optionButton4;
    }

    @Override
    public void onClick(View v) {

        app.data.UserSession session = MainApp.settings;
        // Entering study from another mode takes two taps: the first only selects the mode, and
        // the second calls openStudyPage with 0.
        if (session.timeout == 3) {

            WordList.openStudyPage(wordList, 0);
            return;
        }

        session.timeout = 3;
        // Buttons one to three get the accent background and button four gets the primary one,
        // which marks it as chosen.
        optionButton1.setBackgroundResource(R.drawable.ic_button_accent);
        optionButton2.setBackgroundResource(R.drawable.ic_button_accent);
        optionButton3.setBackgroundResource(R.drawable.ic_button_accent);
        optionButton4.setBackgroundResource(R.drawable.ic_button_primary);
    }
}
