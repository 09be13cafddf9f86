/*
 * Shows the current word's bookKey while the peek view still holds its placeholder text. Each
 * reveal adds one to attemptCount and restarts autoTimer, so later taps change nothing.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

public final class WordWriteRevealClickListener implements View.OnClickListener {
    public final WordWrite host;

    public WordWriteRevealClickListener(WordWrite fragment) {
        this.host = fragment;
    }

    @Override
    public void onClick(View view) {
        if(this.host.spyView.getText().equals("点此偷看")) {
            ++this.host.attemptCount;
            this.host.spyView.setText(this.host.currentWord.bookKey);
            this.host.autoTimer.cancel();
            this.host.autoTimer.start();
        }
    }
}
