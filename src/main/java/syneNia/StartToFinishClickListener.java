/*
 * Jumps straight to the finish page with the last loaded list, ignoring taps until that list is
 * loaded.
 */
package syneNia;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.listening.listeningStart;
import app.permission.DeviceUtil;

public final class StartToFinishClickListener implements View.OnClickListener {
    public final listeningStart start;

    public StartToFinishClickListener(listeningStart start) {
        this.start = start;
    }

    @Override
    public void onClick(View view) {
        if (!start.lastListLoaded) return;
        start.activity.playClickSound();
        // pendingCount is 10 for exam and 11 for practice. The finish page's review button
        // subtracts 10, and LetterGridClickListener refuses edits while the count is 10.
        if (start.examMode) {
            DeviceUtil.pendingCount = 10;
        } else {
            DeviceUtil.pendingCount = 11;
        }
        // The finish page shows the last attempt from the shared list.
        DeviceUtil.listF = start.lastItems;
        start.activity.navController.navigate(R.id.id_listeningfinish);
    }
}
