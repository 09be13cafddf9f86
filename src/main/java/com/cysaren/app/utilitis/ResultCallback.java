/*
 * Single-method callback that receives a TypedHolder through onResult.
 */
package com.cysaren.app.utilitis;

public interface ResultCallback {
    void onResult(TypedHolder data);
}
