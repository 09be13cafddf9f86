package com.cysaren.cz.columns.letter;

import android.view.View;
import android.widget.ImageView;

import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.IOException;

/**
 * Plays a letter-page audio button's clip; the local path is the button's tag (set only when the
 * file is there). A clip still playing is stopped and both icons are reset first.
 */
public final class AudioPlayListener implements View.OnClickListener {
    public final LetterMain letterMain;

    public AudioPlayListener(LetterMain letterMain) {
        this.letterMain = letterMain;
    }

    @Override
    public void onClick(View view) {
        if (letterMain.audioPlayer == null) {
            return;
        }
        String path = (String) view.getTag();
        if (path == null) {
            return;
        }
        if (letterMain.audioPlayer.isPlaying()) {
            letterMain.audioPlayer.stop();
            BaseMainFragment.setImageLevelIfCached(letterMain.audioImage);
            BaseMainFragment.setImageLevelIfCached(letterMain.audioImage2);
        }
        letterMain.audioPlayer.reset();
        try {
            letterMain.audioPlayer.setDataSource(path);
            letterMain.audioPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ((ImageView) view).setImageLevel(0);
        // The prepared and completion listeners find the playing icon by this id.
        letterMain.spellIndex = view.getId();
        letterMain.audioPlayer.start();
    }
}
