/*
 * One click handler serves both buttons on the word-reading page, telling them apart by comparing
 * the clicked view with prevButton and nextButton. Each of the two plays the click sound and
 * navigates, and any other view is ignored.
 */
package app.dorralin.audio;

import android.view.View;

import app.permission.DeviceUtil;
import com.cysaren.cz.R;
import com.cysaren.cz.columns.dorralin.hbWordRead;

public final class WordReadClickListener implements View.OnClickListener {
    public WordReadClickListener(hbWordRead hW) {
        this.wordRead = hW;
    }

    public final hbWordRead wordRead;

    @Override
    public void onClick(View v) {
        final hbWordRead wRd = this.wordRead;
        if (v == wRd.prevButton) {
            wRd.activity.playClickSound();
            // DeviceUtil.vendorIdCache is lowered before going back but never below zero; for
            // example, 1 becomes 0 and 0 stays 0.
            if (DeviceUtil.vendorIdCache> 0) {
                DeviceUtil.vendorIdCache--;
            }
            wRd.activity.navController.navigate(R.id.id_huibenwordmain);
        } else if (v == wRd.nextButton) {
            wRd.activity.playClickSound();
            wRd.activity.navController.navigate(R.id.id_huibenwordwrite);
        }
    }
}
