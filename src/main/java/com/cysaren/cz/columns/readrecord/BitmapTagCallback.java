/*
 * Receives results of a bitmap load for the word screen. onBitmap shows the image, and onStepDone
 * tags an audio icon with its path; AddWordClickListener2 later reads that tag as the clip to
 * play.
 */
package com.cysaren.cz.columns.readrecord;

import android.graphics.Bitmap;

import com.cysaren.app.utilitis.BitmapCallback;
import com.cysaren.app.utilitis.BitmapListener;

public final class BitmapTagCallback implements BitmapListener, BitmapCallback {

    public final int tag;

    public final AbdcMain activity;

    public BitmapTagCallback(AbdcMain activity, int tag) {
        this.tag = tag;
        this.activity = activity;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        activity.wordImage.setImageBitmap(bitmap);
    }

    @Override
    public void onStepDone(String path) {
        // Tag 0 selects audio0; every other tag value selects audio1.
        switch (tag) {
            case 0:
                // If the path no longer matches, a stale completion leaves the icon untagged, so
                // clicks on it are ignored.
                if (path.equals(activity.audio0Path)) { // Only tag the icon if the path is still the current one
                    activity.audio0Icon.setTag(activity.audio0Path);
                }
                break;
            default:
                if (path.equals(activity.audio1Path)) {
                    activity.audio1Icon.setTag(activity.audio1Path);
                }
                break;
        }
    }

    public void notifyIntegers(Integer... nums) {
        int tag = this.tag;
    }

    private final void discardProgress(Integer... nums) {

    }

    private final void discardProgressUpdate(Integer... nums) {

    }
}
