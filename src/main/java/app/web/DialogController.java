/*
 * Shared state for DialogTask: the activity, the message text, a dialog created on first show, and
 * a main-looper handler used for a delayed message.
 */
package app.web;

import android.app.Activity;
import android.os.Looper;

public final class DialogController {
    public final Activity activity;
    public StartClickListener dialog;
    public final String message;
    public final androidx.appcompat.app.v6bcabc8_2 handler = new androidx.appcompat.app.v6bcabc8_2(this, Looper.getMainLooper(), 4);

    public DialogController(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }
}
