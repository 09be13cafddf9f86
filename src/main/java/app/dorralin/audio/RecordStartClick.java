/*
 * Starts a recording attempt on an hbWordRead screen: when it is idle it asks the activity for the
 * RECORD_AUDIO permission under mode 9.
 */
package app.dorralin.audio;

import android.view.View;

import com.cysaren.cz.columns.dorralin.hbWordRead;

public final class RecordStartClick implements View.OnClickListener {
    public final hbWordRead wordRead;

    public RecordStartClick(hbWordRead wr) {
        wordRead = wr;
    }

    @Override
    public final void onClick(View v) {
        if (wordRead.scoreIndex == 0) {
            // Set before the permission request, so further taps are ignored while the request is
            // pending.
            wordRead.scoreIndex = 1;
            int mode = 9;
            ActionHandler cb = new ActionHandler(5, this);
            String[] permissions={"android.permission.RECORD_AUDIO"};
            wordRead.activity.requestPermissionsWithRationale(mode, cb,permissions);
        }
    }
}
