/*
 * Callback taking no arguments and returning nothing, run through execute2.
 */
package com.cysaren.app.utilitis;

public interface VoidCallback {
    void execute2();
}
