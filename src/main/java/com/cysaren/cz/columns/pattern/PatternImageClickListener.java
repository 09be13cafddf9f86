/*
 * Forwards clicks on the pattern image to the audio play listener, passing the page's audio icon
 * as the clicked view so both controls act the same.
 */
package com.cysaren.cz.columns.pattern;

import android.view.View;

public final class PatternImageClickListener implements View.OnClickListener {
        public final patternMain mainPage;
        public final AudioPlayClickListener listener;

        public PatternImageClickListener(patternMain mainPage, AudioPlayClickListener listener) {
            this.mainPage = mainPage;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onClick(mainPage.audioIcon);
        }

}
