package com.cysaren.cz.columns.listening;

import android.view.View;

import com.cysaren.cz.R;

import app.permission.DeviceUtil;

/**
 * Next section (结束 on the last one). While answering (pendingCount 0 or 1) the section's answers
 * are graded and submitted first; after the last section the test is finished (pendingCount plus
 * 10) and the result page opens.
 */
public final class NextSectionClickListener implements View.OnClickListener {
    public final listeningMain main;
    public final int count;

    public NextSectionClickListener(listeningMain main, int count) {
        this.main = main;
        this.count = count;
    }

    @Override
    public void onClick(View view) {
        main.activity.playClickSound();
        listeningMain.stopPlayback(main);
        if (DeviceUtil.pendingCount < 10) {
            listeningMain.submitAnswers(main);
        }
        if (DeviceUtil.lastStatusCode < count - 1) {
            DeviceUtil.lastStatusCode++;
            main.activity.navController.navigate(R.id.id_listeningmain);
        } else {
            if (DeviceUtil.pendingCount < 10) DeviceUtil.pendingCount += 10;
            main.activity.navController.navigate(R.id.id_listeningfinish);
        }
    }
}
