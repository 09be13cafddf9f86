/*
 * Opens a popup menu on the clicked view that lists each entry of the page unitInfo's m_exerlist,
 * titled by that entry's md5 field. A choice is handled by a PopupItemClickListener built with
 * this listener and mode 5.
 */
package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.cz.userdata.BookInfo;

public final class ExerTypeMenuClickListener implements View.OnClickListener {
    public final exerType15 page;

    public ExerTypeMenuClickListener(final exerType15 page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        exerType15 owner = page;
        BookInfo.UnitInfo item = owner.unitInfo;
        // Without an exercise list nothing happens, not even the click sound.
        if (item.m_exerlist == null) {
            return;
        }
        owner.activity.playClickSound();

        PopupMenu popup = new PopupMenu(owner.activity, view);
        Menu menu = popup.getMenu();

        for (int index = 0, size = item.m_exerlist.size(); index < size; ++index) {
            DownloadTask exerData = item.m_exerlist.get(index);
            // Ids start at 1, so the item with id n stands for list index n-1; the order argument
            // keeps the list's order.
            menu.add(0, index + 1, index, exerData.md5);
        }
        popup.setOnMenuItemClickListener(new PopupItemClickListener(this, 5));
        popup.show();
    }
}
