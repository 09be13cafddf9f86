/*
 * Starts a listening session from the selection screen. It plays a click sound, makes the exercise
 * list the active list, and reports the unit id and each item's page in a background request. If
 * there are items, it then resets the shared position, sets the mode flag and opens the player.
 * The state is passed on through DeviceUtil static fields.
 */
package syneNia;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.listening.listeningStart;
import com.cysaren.app.utilitis.ErrorBookRequest;

import app.data.CommentList;
import app.permission.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public final class StartClickListener implements View.OnClickListener {
    public final listeningStart activity;

    public StartClickListener(listeningStart listeningstart) {
        this.activity = listeningstart;
    }

    @Override
    public void onClick(View view) {
        listeningStart listeningstart = this.activity;
        listeningstart.activity.playClickSound();
        ArrayList arrayList = listeningstart.lastItems;
        // The old list is emptied only when it is a different object; clearing the same list would
        // wipe the new selection.
        if (arrayList != null && arrayList != listeningstart.exerciseItems) {
            arrayList.clear();
            listeningstart.lastItems.trimToSize();
            listeningstart.lastItems = null;
        }
        listeningstart.lastItems = listeningstart.exerciseItems;
        // Report the chosen items to the server before opening the player.
        HashMap map = new HashMap();
        map.put("unitid", String.valueOf(DeviceUtil.counterB));
        int size = listeningstart.exerciseItems.size();
        map.put("size", String.valueOf(size));
        // Keys run from item0 to item(size-1); for example, three items add item0, item1 and item2
        // next to size 3.
        for (int i = 0; i < size; i++) {
            CommentList item = (CommentList) listeningstart.exerciseItems.get(i);
            map.put("item" + i, String.valueOf(item.page));
        }
        ErrorBookRequest apiRequestTask = new ErrorBookRequest(listeningstart.activity);
        // funcid is added before signRequest so that the signing step sees it.
        map.put("funcid", String.valueOf(143));
        apiRequestTask.signRequest(map);
        apiRequestTask.mode = 1;
        apiRequestTask.url = "https://service.example/v3/userdata/listeninit";
        // The request runs on the shared cached executor, so the navigation below does not wait
        // for the response.
        apiRequestTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
        // An empty list changes no shared state and stays on this screen. Exam mode sets
        // pendingCount to 0, and any other mode sets it to 1.
        if (listeningstart.lastItems.size() > 0) {
            DeviceUtil.lastStatusCode = 0;
            if (listeningstart.examMode) {
                DeviceUtil.pendingCount = 0;
            } else {
                DeviceUtil.pendingCount = 1;
            }
            DeviceUtil.listF = listeningstart.lastItems;
            listeningstart.activity.navController.navigate(R.id.id_listeningmain);
        }
    }
}
