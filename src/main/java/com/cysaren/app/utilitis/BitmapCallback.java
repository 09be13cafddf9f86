package com.cysaren.app.utilitis;

import android.graphics.Bitmap;

/** Callback that receives a Bitmap. */
public interface BitmapCallback {
    /**
     * The interface sets no null rule for this argument.
     */
    void onBitmap(Bitmap bitmap);
}
