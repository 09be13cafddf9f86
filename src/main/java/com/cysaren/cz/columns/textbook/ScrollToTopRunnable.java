/*
 * Restarts the textbook reader from its first sentence when run. It reaches the TextbookMain
 * through the arg field of the ExerciseTimer given to the constructor. The mode value picks a
 * switch branch, but every branch runs the same steps: scroll to row 0, play sentence 0, and
 * invalidate the adapter so the rows redraw.
 */
package com.cysaren.cz.columns.textbook;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;

    public final class ScrollToTopRunnable implements Runnable {
        public final int mode;
        public final ExerciseTimer owner;

        public ScrollToTopRunnable(ExerciseTimer exerciseTimer, int showExtraInfo) {
            this.mode=showExtraInfo;
            this.owner =exerciseTimer;
        }

        @Override
        public void run() {
            switch (mode) {
                case 0: {
                    // owner.arg must be a TextbookMain or the cast throws.
                    TextbookMain main = (TextbookMain) owner.arg;
                    // Skipped once stopped is set, so a delayed run does not restart playback.
                    if (!main.stopped) {
                        // The top offset in pixels is 30% of MainApp.sessionCount, truncated to an
                        // int; for example, 1000 gives 300.
                        main.sentenceList.setSelectionFromTop(0, (int) (MainApp.sessionCount * 0.3));
                        TextbookMain.playSentence(main, 0);
                        main.adapter.notifyDataSetInvalidated();
                    }
                    break;
                }
                case 1: {
                    TextbookMain main = (TextbookMain) owner.arg;
                    if (!main.stopped) {
                        main.sentenceList.setSelectionFromTop(0, (int) (MainApp.sessionCount * 0.3));
                        TextbookMain.playSentence(main, 0);
                        main.adapter.notifyDataSetInvalidated();
                    }
                    break;
                }
                default: {
                    TextbookMain main = (TextbookMain) owner.arg;
                    if (!main.stopped) {
                        main.sentenceList.setSelectionFromTop(0, (int) (MainApp.sessionCount * 0.3));
                        TextbookMain.playSentence(main, 0);
                        main.adapter.notifyDataSetInvalidated();
                    }
                    break;
                }
            }
        }
    }
