/*
 * Starts recording on the word read screen by requesting microphone permission with code 9 and a
 * TaggedCallbackHandler tagged 22.
 */
package com.cysaren.cz.columns.word;

import android.Manifest;
import android.view.View;

import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;

public final class WordReadRecordClickListener implements View.OnClickListener {
    public final WordRead host;

    public WordReadRecordClickListener(WordRead fragment) {
        this.host = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only state 0 accepts a tap. Setting state to 1 first blocks repeat taps while the
        // permission request is open.
        if(this.host.state != 0) {
            return;
        }
        this.host.state = 1;
        this.host.activity.requestPermissionsWithRationale(
            9,
            new TaggedCallbackHandler(
                22,
                WordReadRecordClickListener.this
            ),
            Manifest.permission.RECORD_AUDIO
        );
    }
}
