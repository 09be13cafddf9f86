package com.cysaren.cz.columns.phonetic;

import com.cysaren.app.utilitis.BitmapListener;

/**
 * Result of a phonetics file downloaded ahead into the cache (kind 16: symbol page pictures and
 * audio, 17: follow-read videos). The pages play the cached file when it is there and stream it
 * otherwise, so a finished download needs no further step.
 */
public final class CacheDownloadCallback implements BitmapListener {
    public final int kind;

    public CacheDownloadCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onStepDone(String path) {
        // The file is in the cache now; the next play of this item finds it there.
    }
}
