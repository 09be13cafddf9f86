package com.cysaren.cz.columns.diandu;

import android.graphics.Bitmap;

import com.cysaren.app.utilitis.BitmapCallback;
import com.cysaren.app.utilitis.BitmapListener;

/**
 * Counts the downloads of the page list: a page image (ImageLoadTask calls onBitmap) or a unit
 * mp3 (DownloadTask calls onStepDone). When all pages are in the grid is redrawn; the loading
 * popup closes once both the pages and the mp3 files are complete.
 */
public final class PageLoadCallback implements BitmapCallback, BitmapListener {
    public final dianduPagesFragment fragment;

    public PageLoadCallback(dianduPagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        dianduPagesFragment f = fragment;
        ++f.pagesReady;
        if (f.progressBar != null) f.progressBar.setProgress(f.pagesReady + f.mp3Ready);
        if (f.pagesReady >= f.pageCount && !f.pagesDone) {
            f.pagesDone = true;
            if (f.itemAdapter != null) f.itemAdapter.notifyDataSetChanged();
            closeWhenDone(f);
        }
    }

    @Override
    public void onStepDone(String path) {
        dianduPagesFragment f = fragment;
        ++f.mp3Ready;
        if (f.progressBar != null) f.progressBar.setProgress(f.pagesReady + f.mp3Ready);
        if (f.mp3Ready >= f.mp3Count && !f.mp3Done) {
            f.mp3Done = true;
            closeWhenDone(f);
        }
    }

    private static void closeWhenDone(dianduPagesFragment f) {
        if (f.pagesDone && f.mp3Done && f.popupWindow != null) {
            f.popupWindow.dismiss();
            f.popupWindow = null;
        }
    }
}
