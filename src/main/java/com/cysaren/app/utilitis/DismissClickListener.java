package com.cysaren.app.utilitis;

import android.view.View;

/**
 * Tapping the view dismisses the dialog that the given ImageSaver holds.
 */
public final class DismissClickListener implements View.OnClickListener {

    public final ImageSaver holder;

    public DismissClickListener(ImageSaver holder) {

        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        this.holder.dialog.dismiss();
    }
}
