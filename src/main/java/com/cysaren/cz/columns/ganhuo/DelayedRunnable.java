package com.cysaren.cz.columns.ganhuo;

/**
 * Told when a lesson's quiz card is closed, so the lesson goes on from where it stopped.
 */
public interface DelayedRunnable {
    void advanceSlide();
}
