/*
 * Closes the film player screen and passes the video's current playback position back to the
 * caller, both as the result code and as the "result" extra.
 */
package com.cysaren.cz.columns.video;

import android.content.Intent;
import android.view.View;

public final class BackClickListener6 implements View.OnClickListener {
    public final FilmPlayOnActivity activity;

    public BackClickListener6(FilmPlayOnActivity filmPlayOnActivity) {
        this.activity = filmPlayOnActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        final int currentPosition = this.activity.videoView.getCurrentPosition();
        intent.putExtra("result", currentPosition);
        this.activity.setResult(currentPosition, intent);
        this.activity.finish();
    }
}
