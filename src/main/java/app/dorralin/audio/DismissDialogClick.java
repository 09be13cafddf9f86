/*
 * Click handler that, when the dialog stored in the holder is still showing, dismisses it, plays
 * the click sound and resets the board of the linked hbGameLink.
 */
package app.dorralin.audio;

import android.app.Dialog;
import android.view.View;

import adapter.TaskHolder;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.cysaren.cz.columns.dorralin.hbGameLink;

public final class DismissDialogClick implements View.OnClickListener {
    public final TaskHolder dialogHost;

    public DismissDialogClick(TaskHolder dh) {
        dialogHost = dh;
    }

    @Override
    public final void onClick(View v) {
        if (((Dialog) dialogHost.extra).isShowing()) {
            ((Dialog) dialogHost.extra).dismiss();
            // The owner must be a TaggedCallbackHandler whose target is an hbGameLink, or these
            // casts throw ClassCastException.
            hbGameLink gl = (hbGameLink) ((TaggedCallbackHandler) dialogHost.owner).target;
            gl.activity.playClickSound();
            gl.resetBoard();
        }
    }
}
