/*
 * Runnable that shows or dismisses the holder's StartClickListener dialog, created on first show
 * as non-cancelable. Showing also sends message 1 to the holder's handler with a 10-second delay.
 * Dismissing removes that message first so it does not fire after an early dismiss. Exceptions
 * from show or dismiss are logged, not thrown.
 */
package app.web;

import logging.ExceptionLogger;

public final class DialogTask implements Runnable {
    public final int action;
    public final DialogController holder;

    public DialogTask(DialogController holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    // action 0 shows the dialog, any other value dismisses it
    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                if (this.holder.dialog == null) {
                    this.holder.dialog = new StartClickListener(this.holder, this.holder.activity);
                    this.holder.dialog.setCancelable(false);
                }
                try {
                    // The isShowing check stops a repeated show from queuing a second 10-second
                    // message.
                    if (!this.holder.dialog.isShowing()) {
                        this.holder.dialog.show();
                        this.holder.handler.sendEmptyMessageDelayed(1, 10000L);
                    }
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
                break;
            }
            default:
                // Nothing to dismiss if the dialog was never created or is already hidden.
                if ((this.holder.dialog == null) || (!this.holder.dialog.isShowing())) break;
                try {
                    this.holder.handler.removeMessages(1);
                    this.holder.dialog.dismiss();
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
        }
    }
}
