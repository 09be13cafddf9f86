/*
 * Flips the original-text view of DtTextOnline on each tap, using the button's own caption as the
 * only state: "看原文" (show original) becomes "关原文" (hide original) and sets answerShown, and any
 * other caption goes back to "看原文" and clears it. The adapter is then told to redraw so list rows
 * pick up the new flag.
 */
package com.cysaren.reader.columns.tingxie;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

public final class ShowOriginalClickListener implements View.OnClickListener {
    public final DtTextOnline online;
    public final Button button;

    public ShowOriginalClickListener(DtTextOnline online, Button button) {
        this.online = online;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        TextView label = this.button;
        if (label.getText().toString().equals("看原文")) {
            label.setText("关原文");
            this.online.answerShown = true;
        } else {
            label.setText("看原文");
            this.online.answerShown = false;
        }
        // The adapter can be null here, so the redraw is skipped in that case and the flag change
        // alone is kept.
        BaseAdapter adapter = this.online.textAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
