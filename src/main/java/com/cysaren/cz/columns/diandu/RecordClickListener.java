/*
 * Toggles recording on a click: when the fragment is in play mode 10 it goes back to mode 0;
 * otherwise RECORD_AUDIO permission is requested with code 9, and the outcome reaches an
 * EventDispatcher with code 22.
 */
package com.cysaren.cz.columns.diandu;

import android.Manifest;
import android.view.View;

import app.dispatch.EventDispatcher;

public final class RecordClickListener implements View.OnClickListener {

    public final trackFragment fragment;

    public RecordClickListener(trackFragment fRaGmEnT) {
        this.fragment = fRaGmEnT;
    }

    @Override
    public void onClick(View view) {
        final trackFragment fragment = this.fragment;
        fragment.activity.playClickSound();
        if (fragment.playMode == 10) {
            trackFragment.setPlayMode(fragment, 0);
        } else {
            fragment.activity.requestPermissionsWithRationale(9, new EventDispatcher(22, this), Manifest.permission.RECORD_AUDIO);
        }
    }
}
