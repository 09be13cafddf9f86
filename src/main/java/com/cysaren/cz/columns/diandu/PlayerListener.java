/*
 * Callback with two hooks, one for a finished playback and one for when all have played.
 */
package com.cysaren.cz.columns.diandu;

public interface PlayerListener {
    void onPlayFinished();

    void onAllPlayed();
}
