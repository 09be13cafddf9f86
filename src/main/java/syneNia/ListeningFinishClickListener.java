/*
 * Handles the two buttons on the finish page. Retry opens the exercise book when
 * DeviceUtil.counterB is -400 and otherwise goes back to the start page. Review clears each item's
 * answer fields and returns to the main listening page.
 */
package syneNia;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.listening.listeningFinish;
import app.data.CommentList;
import app.permission.DeviceUtil;

public final class ListeningFinishClickListener implements View.OnClickListener {
    public final listeningFinish page;

    public ListeningFinishClickListener(listeningFinish page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        if (view == page.retryButton) {
            page.activity.playClickSound();
            if (DeviceUtil.counterB == -400) {
                page.activity.navController.navigate(R.id.id_exerbook);
            } else {
                //重做
                page.activity.navController.navigate(R.id.id_listeningstart);
            }
        } else if (view == page.reviewButton) {
            page.activity.playClickSound();
            // With no items, review neither resets anything nor navigates.
            int size = page.items.size();
            if (size > 0) {
                for (int idx = 0; idx < size; idx++) {
                    CommentList item = (CommentList) page.items.get(idx);
                    // Every item is unpinned, with rating -1, total 0 and an empty cursor.
                    item.pinned = false;
                    item.rating = -1;
                    item.total = 0;
                    item.cursor = "";
                }
                DeviceUtil.lastStatusCode = 0;
                // A pendingCount of 10 or more is lowered by 10, so the 10 and 11 set by
                // StartToFinishClickListener become 0 and 1. These are the values
                // StartListeningClickListener sets for exam and practice.
                if (DeviceUtil.pendingCount >= 10) {
                    DeviceUtil.pendingCount -= 10;
                }
                page.activity.navController.navigate(R.id.id_listeningmain);
            }
        }
    }
}
