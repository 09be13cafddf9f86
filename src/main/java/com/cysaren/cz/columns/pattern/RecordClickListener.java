/*
 * Starts a recording request by marking the player busy with a playCount of 1. It then asks for
 * RECORD_AUDIO permission, passing a TaggedCallbackHandler with tag 7 that wraps this listener.
 */
package com.cysaren.cz.columns.pattern;

import android.view.View;

import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;

public final class RecordClickListener implements View.OnClickListener {
    public final patternMain fragment;

    public RecordClickListener(patternMain fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        patternMain main = this.fragment;
        // The tap is ignored while playback or another recording request holds playCount.
        if (main.playCount != 0)
            return;

        main.playCount = 1;
        main.activity.requestPermissionsWithRationale(9,
                new TaggedCallbackHandler(7, this),
                "android.permission.RECORD_AUDIO");
    }
}
