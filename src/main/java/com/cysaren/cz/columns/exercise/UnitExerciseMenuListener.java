/*
 * Shows a popup menu anchored to the clicked view, listing the exerType2 unit's m_exerlist entries
 * by their md5 text, and hands item clicks to a PopupItemClickListener built with code 7. A null
 * list skips the sound and the menu.
 */
package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

public final class UnitExerciseMenuListener implements View.OnClickListener {
    public final exerType2 fragment;

    public UnitExerciseMenuListener(exerType2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        if ( fragment.unitInfo.m_exerlist == null ) return;

        fragment.activity.playClickSound();

        PopupMenu pm = new PopupMenu(fragment.activity, v);
        Menu menu = pm.getMenu();

        for (int i = 0; i < fragment.unitInfo.m_exerlist.size(); i++)
        {
            DownloadTask answer = fragment.unitInfo.m_exerlist.get(i);
            // Item ids start at 1 (index + 1), with list order kept.
            menu.add(0, i + 1, i, answer.md5);
        }

        // Code 7 is passed to the shared item handler along with this listener.
        pm.setOnMenuItemClickListener(new PopupItemClickListener(this, 7));
        pm.show();
    }
}
