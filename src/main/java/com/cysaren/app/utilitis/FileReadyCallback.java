package com.cysaren.app.utilitis;

/**
 * Callback that receives a file path with a long key.
 */
public interface FileReadyCallback {
    void onFileReady(String path, long key);
}
