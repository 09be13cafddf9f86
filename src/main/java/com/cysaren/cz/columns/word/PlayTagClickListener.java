/*
 * Plays the audio path stored as the tapped view's tag through WordWrite's player, then records
 * the view's id in sessionIndex.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import java.io.IOException;

public final class PlayTagClickListener implements View.OnClickListener {

    public final WordWrite wordWrite;

    public PlayTagClickListener(WordWrite wordWrite) {

        this.wordWrite = wordWrite;
    }

    @Override
    public void onClick(View view) {

        if (wordWrite.audioPlayer != null) {

            // A tap while a clip is still playing is ignored and does not interrupt it; a view
            // with no tag plays nothing.
            if (wordWrite.audioPlayer.isPlaying()) return;

            String tag = (String) view.getTag();
            if (tag == null) return;

            wordWrite.audioPlayer.reset();
            try {

                wordWrite.audioPlayer.setDataSource(tag);
                wordWrite.audioPlayer.prepare();
            } catch (IOException e) {

                e.printStackTrace();
                return;
            }

            wordWrite.audioPlayer.start();
            // sessionIndex is set only after start, so a failed prepare leaves the previous id in
            // place.
            wordWrite.sessionIndex = view.getId();
        }
    }
}
