/*
 * Callback that receives a result as two int and String pairs.
 */
package com.cysaren.app.utilitis;

public interface OnResultCallback {
    void onResult(int i, String str, int i2, String str2);
}
