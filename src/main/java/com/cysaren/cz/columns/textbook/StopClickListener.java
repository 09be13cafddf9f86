/*
 * Handles the stop button by calling resetShields and then loadNextSentences on the shared
 * TextbookMain, in that order.
 */
package com.cysaren.cz.columns.textbook;

import android.view.View;

public final class StopClickListener implements View.OnClickListener {
    public final TextbookMain textbook;

    public StopClickListener(TextbookMain textbook) {
        this.textbook = textbook;
    }

    @Override
    public void onClick(View v) {
        TextbookMain textbook = this.textbook;
        textbook.resetShields();
        TextbookMain.loadNextSentences(textbook);
    }
}
