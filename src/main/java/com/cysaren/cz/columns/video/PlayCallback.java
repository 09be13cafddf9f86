/*
 * Receives a play attempt's result: sequence, video id, success, ad flag and ad count.
 */
package com.cysaren.cz.columns.video;

public interface PlayCallback {
    void onResult(int sequence, int videoId, boolean success, boolean isAD, int adCount);
}
