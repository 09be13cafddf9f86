/*
 * Toggles whether the original text is shown: the button's own label holds the state, the host's
 * checked flag mirrors it, and the adapter is refreshed so the rows redraw.
 */
package com.cysaren.reader.columns.tingxie;

import android.view.View;
import android.widget.Button;

public final class ToggleOriginalListener implements View.OnClickListener {
    public final DtWordOnline host;
    public final Button actionButton;

    public ToggleOriginalListener(DtWordOnline host, Button actionButton) {
        this.host = host;
        this.actionButton = actionButton;
    }

    @Override
    public void onClick(View view) {
        if (actionButton.getText().toString().equals("看原文")) {
            actionButton.setText("关原文");
            host.checked=true;
        } else {
            actionButton.setText("看原文");
            host.checked=false;
        }
        // If the adapter does not exist yet, only the flag changes.
        if (host.adapter != null) {
            host.adapter.notifyDataSetChanged();
        }
    }
}
