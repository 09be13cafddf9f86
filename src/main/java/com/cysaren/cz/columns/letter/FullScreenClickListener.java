package com.cysaren.cz.columns.letter;

import android.content.Intent;
import android.view.View;

import com.cysaren.cz.columns.pindu.PDMain;
import com.cysaren.cz.columns.wordvideo.FilmPlayPortrait;
import com.cysaren.app.utilitis.BaseMainFragment;

/**
 * The full-screen button of the letter-introduction and phonics pages: the video being shown
 * opens in the portrait player (extras "title" and "url"). Nothing happens before one is chosen.
 */
public final class FullScreenClickListener implements View.OnClickListener {
    public final BaseMainFragment host;

    public FullScreenClickListener(BaseMainFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        String title;
        String url;
        if (host instanceof PDMain) {
            title = ((PDMain) host).currentText;
            url = ((PDMain) host).videoPath;
        } else {
            title = ((LetterInduction) host).currentLetter;
            url = ((LetterInduction) host).videoUrl;
        }
        if (url == null) {
            return;
        }
        host.activity.playClickSound();
        Intent intent = new Intent(host.activity, FilmPlayPortrait.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        host.startActivity(intent);
    }
}
