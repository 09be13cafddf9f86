package com.cysaren.cz.columns.dorralin;

import android.view.View;

import com.cysaren.cz.R;

import app.permission.DeviceUtil;

/**
 * Previous and next on the picture-book word page: previous shows the word before (never below
 * the first), next ("继续") goes on to reading the same word aloud.
 */
public final class HbWordMainNavListener implements View.OnClickListener {
    public final hbWordMain host;

    public HbWordMainNavListener(hbWordMain host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        if (view == host.prevButton) {
            host.activity.playClickSound();
            if (DeviceUtil.vendorIdCache > 0) {
                DeviceUtil.vendorIdCache--;
            }
            host.activity.navController.navigate(R.id.id_huibenwordmain);
        } else if (view == host.nextButton) {
            host.activity.playClickSound();
            host.activity.navController.navigate(R.id.id_huibenwordread);
        }
    }
}
