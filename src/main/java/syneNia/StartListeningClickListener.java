/*
 * Starts a listening session from the last loaded list. It resets every item's rating, total and
 * cursor to -1, -1 and empty, and sets pendingCount to 0 for exam or 1 for practice. It then
 * shares the list through DeviceUtil.listF and opens the main listening page.
 */
package syneNia;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.listening.listeningStart;
import app.data.CommentList;
import app.permission.DeviceUtil;

public final class StartListeningClickListener implements View.OnClickListener {
    public final listeningStart start;

    public StartListeningClickListener(listeningStart start) {
        this.start = start;
    }

    @Override
    public void onClick(View view) {
        // A tap before the list is loaded, or with an empty list, is ignored.
        if (!start.lastListLoaded) return;
        start.activity.playClickSound();
        int size = start.lastItems.size();
        if (size > 0) {
            for (int idx = 0; idx < size; idx++) {
                CommentList item = (CommentList) start.lastItems.get(idx);
                item.rating = -1;
                item.total = -1;
                item.cursor = "";
            }
            DeviceUtil.lastStatusCode = 0;
            if (start.examMode) {
                DeviceUtil.pendingCount = 0;
            } else {
                DeviceUtil.pendingCount = 1;
            }
            DeviceUtil.listF = start.lastItems;
            //用最后打开的列表
            start.activity.navController.navigate(R.id.id_listeningmain);
        }
    }
}
