/*
 * Starts the full-screen player for the rhyme's loaded file with request code 11. It passes the
 * title, the file path and, when it is past zero, the current position.
 */
package com.cysaren.cz.columns.rhyme;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cysaren.cz.columns.video.FilmPlayOnActivity;

/**
 * Full-screen button of rhymeMain: plays the rhyme in FilmPlayOnActivity from the current
 * position; the position it returns comes back through onActivityResult.
 */
public final class RhymeFullScreenClickListener implements View.OnClickListener {
    public final rhymeMain main;
    public final String title;

    public RhymeFullScreenClickListener(rhymeMain main, String title) {
        this.main = main;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        rhymeMain rhyme = this.main;
        // A pending result blocks further taps, so a second player is not started. An empty file
        // path means nothing is loaded to hand over.
        if (rhyme.resultPending || TextUtils.isEmpty(rhyme.videoView.filePath)) {
            return;
        }
        rhyme.resultPending = true;
        Intent intent = new Intent(rhyme.activity, FilmPlayOnActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", rhyme.videoView.filePath);
        // At position 0 no time extra is sent.
        if (rhyme.videoView.getCurrentPosition() > 0) {
            intent.putExtra("time", rhyme.videoView.getCurrentPosition());
        }
        rhyme.startActivityForResult(intent, 11);
    }
}
