package com.cysaren.cz.columns.readrecord;

import com.cysaren.reader.columns.tingxie.DtTextPaper;
import com.cysaren.reader.columns.tingxie.DtWordPaper;

/**
 * The delayed next play of the paper dictation pages (ExerciseTimer kinds 4 and 5): kind 4 plays
 * item position of the DtTextPaper that owns the timer, kind 5 word position of the DtWordPaper.
 */
public final class PaperPlayRunnable implements Runnable {
    public final int position;
    public final int kind;
    public final ExerciseTimer timer;

    public PaperPlayRunnable(int position, int kind, ExerciseTimer timer) {
        this.position = position;
        this.kind = kind;
        this.timer = timer;
    }

    @Override
    public void run() {
        if (kind == 4) {
            DtTextPaper.playItem((DtTextPaper) timer.arg, position);
        } else {
            DtWordPaper.playWordAt((DtWordPaper) timer.arg, position);
        }
    }
}
