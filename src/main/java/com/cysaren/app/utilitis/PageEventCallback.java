/*
 * Callback for a changed page position and for a refresh request.
 */
package com.cysaren.app.utilitis;

public interface PageEventCallback {
    void onPositionChanged(int i);

    void onRefresh();
}
