/*
 * Callback that reports progress as a pair of integers.
 */
package com.cysaren.app.utilitis;

public interface ProgressCallback {
    void onProgress(int i, int i2);
}
