/*
 * Opens a popup menu anchored on the tapped view, with one entry per unit in adManager.bookmarks
 * labelled by the unit's fullName. Each item's id is its list position plus one and its order is
 * the position. The chosen item goes to PopupItemClickListener with kind 16, which receives this
 * listener as its owner.
 */
package com.cysaren.cz.columns.notes;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.exercise.PopupItemClickListener;
import com.cysaren.cz.userdata.BookInfo;

/**
 * Pops up the units with notes (adManager.bookmarks); PopupItemClickListener (its notes-unit
 * case) opens the chosen unit's note list.
 */
public final class NotesUnitMenuClickListener implements View.OnClickListener {
    public final notesList fragment;

    public NotesUnitMenuClickListener(notesList fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // With no bookmark list there is no click sound and no menu.
        if (MainApp.adManager.bookmarks == null) return;
        fragment.activity.playClickSound();
        PopupMenu popupMenu = new PopupMenu(fragment.activity, view);
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < MainApp.adManager.bookmarks.size(); i++) {
            BookInfo.UnitInfo unit = (BookInfo.UnitInfo) MainApp.adManager.bookmarks.get(i);
            // For example, the third unit gets item id 3 and order 2.
            menu.add(Menu.NONE, i + 1, i, unit.fullName);
        }
        popupMenu.setOnMenuItemClickListener(new PopupItemClickListener(this, 16));
        popupMenu.show();
    }
}
