package com.cysaren.cz.columns.listening;

import android.view.View;

import com.cysaren.cz.R;

/**
 * In check mode the tips button reads 返回: it stops playback and goes back to the result page.
 */
public final class ReturnClickListener implements View.OnClickListener {
    public final listeningMain main;

    public ReturnClickListener(listeningMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        main.activity.playClickSound();
        listeningMain.stopPlayback(main);
        main.activity.navController.navigate(R.id.id_listeningfinish);
    }
}
