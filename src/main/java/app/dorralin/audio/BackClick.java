package app.dorralin.audio;

import android.app.Dialog;
import android.view.View;

import adapter.TaskHolder;
import com.cysaren.cz.R;
import com.cysaren.cz.columns.dorralin.hbGameLink;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;

/** Back button of the picture-book link game's finish dialog: closes it and returns to the word list. */
public final class BackClick implements View.OnClickListener {
    public final TaskHolder dialogHost;

    public BackClick(TaskHolder dh) {
        dialogHost = dh;
    }

    @Override
    public final void onClick(View v) {
        // extra holds the Dialog and owner a TaggedCallbackHandler targeting an hbGameLink.
        if (((Dialog) dialogHost.extra).isShowing()) {
            ((Dialog) dialogHost.extra).dismiss();
            hbGameLink gl = (hbGameLink) ((TaggedCallbackHandler) dialogHost.owner).target;
            gl.activity.playClickSound();
            gl.activity.navController.navigate(R.id.id_huibenwordlist);
        }
    }
}
