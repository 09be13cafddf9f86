/*
 * Moves the textbook reader back one sentence on click: it scrolls the list to that sentence,
 * stops current audio, plays it and redraws the rows.
 */
package com.cysaren.cz.columns.textbook;

import android.view.View;

import com.cysaren.cz.application.MainApp;

    public final class PreviousClickListener implements View.OnClickListener {
        public final TextbookMain main;
        public PreviousClickListener(TextbookMain textbookMain){
            this.main=textbookMain;
        }
        @Override
        public void onClick(View view) {
            // On the first sentence (index 0) a click does nothing, because index -1 fails this
            // check.
            if (main.currentIndex - 1 >= 0) {
                main.sentenceList.setSelectionFromTop(main.currentIndex - 1, (int) (MainApp.sessionCount * 0.3));
                main.stopPlayback();
                TextbookMain.playSentence(main, main.currentIndex - 1);
                main.adapter.notifyDataSetInvalidated();
            }
        }
    }
