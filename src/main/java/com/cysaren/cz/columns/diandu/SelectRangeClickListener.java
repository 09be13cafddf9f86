/*
 * Toggles range selection: from play mode 0 or 10 it enters mode 1 and shows a prompt asking the
 * user to tap the start and end entries, while any other mode returns to 0 without the prompt.
 */
package com.cysaren.cz.columns.diandu;

import com.cysaren.app.utilitis.MiscUtils;

import android.view.View;

import app.listeners.AppUtils;

public final class SelectRangeClickListener implements View.OnClickListener {

    public final trackFragment fragment;

    public SelectRangeClickListener(trackFragment fRaGmEnT) {
        this.fragment = fRaGmEnT;
    }

    @Override
    public void onClick(View view) {
        final trackFragment fragment = this.fragment;
        fragment.activity.playClickSound();
        if (fragment.playMode == 0 || fragment.playMode == 10) {
            trackFragment.setPlayMode(fragment, 1);
        } else {
            trackFragment.setPlayMode(fragment, 0);
            return;
        }
        MiscUtils.showMessageDialog(fragment.activity, "请点击选择起始和终止词条。");
    }
}
