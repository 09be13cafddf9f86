/*
 * Acts as the start/pause button of DtWordOnline, using the caption of bt1 as the state. When it
 * reads "开始" (start), playback resumes through playWord, and any other caption pauses through
 * pauseWord.
 */
package com.cysaren.reader.columns.tingxie;

import android.view.View;

public final class WordOnlinePlayListener implements View.OnClickListener {

    public final DtWordOnline online;

    public WordOnlinePlayListener(DtWordOnline online) {
        this.online = online;
    }

    @Override
    public void onClick(View view) {
        DtWordOnline instance = online;
        if (instance.bt1.getText().toString().equals("开始")) { // pause to start
            // bi is reset to 0 on every start. playWord is given 0 when curr is null, otherwise
            // curr.amount, and true in both cases.
            instance.bi = 0;
            if (instance.curr == null) {
                DtWordOnline.playWord(instance, 0, true);
            } else {
                DtWordOnline.playWord(instance, instance.curr.amount, true);
            }
        } else { // start to pause
            DtWordOnline.pauseWord(instance);
        }
    }
}
