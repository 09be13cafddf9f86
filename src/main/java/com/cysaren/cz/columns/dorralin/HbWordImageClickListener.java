package com.cysaren.cz.columns.dorralin;

import android.view.View;

/**
 * A tap on the picture of the picture-book word page spins it (when the setting allows).
 */
public final class HbWordImageClickListener implements View.OnClickListener {
    public final hbWordMain host;

    public HbWordImageClickListener(hbWordMain host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        hbWordMain.rotateWordImage(host);
    }
}
