package com.cysaren.cz.columns;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cysaren.app.utilitis.BitmapCallback;

/**
 * Shows a downloaded book cover in its grid cell once ImageLoadTask has fetched it; a failed
 * download (null) leaves the cell empty.
 */
public final class CoverImageTarget implements BitmapCallback {
    public final ImageView imageView;

    public CoverImageTarget(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
