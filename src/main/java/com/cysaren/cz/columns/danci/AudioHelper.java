package com.cysaren.cz.columns.danci;

import android.view.View;
import android.widget.ImageView;

import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.io.IOException;

/**
 * Plays a word-book row's audio: the file path is the play button's tag. The button becomes the
 * word book's coverImage, whose level the player's prepared and completion callbacks set.
 */
public final class AudioHelper implements View.OnClickListener {
    public final WordBook wordBook;

    public AudioHelper(WordBook wordBook) {
        this.wordBook = wordBook;
    }

    @Override
    public void onClick(View view) {
        if (wordBook.mediaPlayer == null) {
            return;
        }
        String path = (String) view.getTag();
        if (path == null || !new File(path).isFile()) {
            return;
        }
        if (wordBook.mediaPlayer.isPlaying()) {
            wordBook.mediaPlayer.stop();
            BaseMainFragment.setImageLevelIfCached(wordBook.coverImage);
        }
        wordBook.coverImage = (ImageView) view;
        wordBook.mediaPlayer.reset();
        try {
            wordBook.mediaPlayer.setDataSource(path);
            wordBook.mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        wordBook.mediaPlayer.start();
    }
}
