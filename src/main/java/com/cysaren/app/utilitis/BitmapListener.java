package com.cysaren.app.utilitis;

/** Callback of a finished download step: receives the local path (or the error text). */
public interface BitmapListener {
    void onStepDone(String path);
}
