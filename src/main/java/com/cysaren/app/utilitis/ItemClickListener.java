/*
 * Reads the clicked view's tag as a position and passes it to the holder's owner, cast to
 * PageEventCallback. It then dismisses the Dialog kept in the holder's extra field.
 */
package com.cysaren.app.utilitis;

import android.app.Dialog;
import android.view.View;

import adapter.TaskHolder;

public final class ItemClickListener implements View.OnClickListener {
    public final TaskHolder holder;

    public ItemClickListener(TaskHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The tag must be an Integer; a null or other tag throws here.
        int i = (int) view.getTag();
        TaskHolder holder = this.holder;
        PageEventCallback pageEvent = (PageEventCallback) holder.owner;
        pageEvent.onPositionChanged(i);
        Dialog dialog = (Dialog) holder.extra;
        dialog.dismiss();
    }
}
