/*
 * Callback for server replies; both handlers shown leave onReset empty.
 */
package com.cysaren.app.utilitis;

public interface ResponseListener {
    void onResponse(ResponseData data);

    void onReset();
}
