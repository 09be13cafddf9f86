/*
 * Receives image and evaluation results for the pattern main page and writes them into its views.
 * onBitmap sets the word image. onResult shows the score and comment, marks recording audio, and
 * resets the record controls when audio is pending.
 */
package com.cysaren.cz.columns.pattern;

import android.graphics.Bitmap;

import com.cysaren.cz.R;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.BitmapCallback;
import com.cysaren.app.utilitis.OnResultCallback;

import java.util.Locale;

public final class PatternResultListener implements BitmapCallback, OnResultCallback {
    public final patternMain mainPage;
    public PatternResultListener(patternMain mainPage) {
        this.mainPage = mainPage;
    }
    @Override
    public void onBitmap(Bitmap bitmap) {
        this.mainPage.wordImage.setImageBitmap(bitmap);
    }

    @Override

    public void onResult(int evaluationId, String evaluation, int headStart, String recordingId) {
        patternMain main = this.mainPage;
        // Results that arrive after the activity is finishing or the page is stopped are dropped,
        // so views of a closing page are not touched.
        if (main.activity.isFinishing() || main.stopped) {
            return;
        }
        // The evaluation string is appended unchanged to a fixed prefix.
        main.scoreView.setText("\u5f97\u5206\uff1a".concat(evaluation));

        // The recordingId argument, not the evaluation, is what the comment view shows.
        main.commentView.setText(recordingId);
        main.recordingAudio = true;
        if (main.pendingAudio) {
            // The record prompt fills %d with countdownSeconds, so a countdown of 15 puts 15 into
            // the text.
            main.recordText.setText(String.format(
                    Locale.CHINESE,
                    "\u70B9\u51FB\u5F55\u97F3\uFF0C%d\u79D2\u540E\u81EA\u52A8\u7ED3\u675F",
                    main.countdownSeconds));
            main.recordIcon.setImageResource(R.drawable.ic_record);
            BaseMainFragment.setImageLevelIfCached(main.playRecordIcon);
        }
    }

}
