/*
 * Shows a popup menu anchored to the clicked view, listing the exerType16 unit's m_exerlist
 * entries by their md5 text, and hands item clicks to a PopupItemClickListener built with code 6.
 * A null list skips the sound and the menu.
 */
package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

public final class ExerciseMenuListener2 implements View.OnClickListener {

    public final exerType16 fragment;

    public ExerciseMenuListener2(exerType16 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        if ( fragment.unitInfo.m_exerlist == null ) return;

        fragment.activity.playClickSound();
        PopupMenu pm = new PopupMenu(fragment.activity, v);
        Menu menu = pm.getMenu();

        for (int i = 0; i < fragment.unitInfo.m_exerlist.size(); i++)
        {
            DownloadTask answer = fragment.unitInfo.m_exerlist.get(i);
            // Item ids start at 1 (index + 1) and the order follows the list index.
            menu.add(0, i + 1, i, answer.md5);
        }

        // The code 6 is passed along with this listener to the shared item handler.
        pm.setOnMenuItemClickListener(new PopupItemClickListener(this, 6));
        pm.show();
    }
}
