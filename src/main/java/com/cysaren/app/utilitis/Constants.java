/*
 * Holds one AudioRecorder, created when this class is first loaded and shared through a static
 * field.
 */
package com.cysaren.app.utilitis;

public abstract class Constants {
    public static final AudioRecorder shared = new AudioRecorder();
}
