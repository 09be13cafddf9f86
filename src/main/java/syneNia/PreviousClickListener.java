/*
 * Steps back one item: when the shared index DeviceUtil.lastStatusCode is above zero, it is
 * decremented and the listening screen is opened again. At zero the click does nothing, so the
 * index never goes negative.
 */
package syneNia;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.listening.listeningMain;

import app.permission.DeviceUtil;

public final class PreviousClickListener implements View.OnClickListener {
    public final listeningMain activity;

    public PreviousClickListener(listeningMain listeningmain) {
        this.activity = listeningmain;
    }

    @Override
    public void onClick(View view) {
        if (DeviceUtil.lastStatusCode > 0) {
            int index = DeviceUtil.lastStatusCode - 1;
            DeviceUtil.lastStatusCode = index;
            this.activity.activity.navController.navigate(R.id.id_listeningmain);
        }
    }
}
