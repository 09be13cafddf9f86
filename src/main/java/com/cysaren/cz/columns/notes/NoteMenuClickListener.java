/*
 * Opens a popup menu listing every note title of the current unit. Picking one sets StudyingIndex
 * to that note and redraws it.
 */
package com.cysaren.cz.columns.notes;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

public final class NoteMenuClickListener implements View.OnClickListener {
    public final notesMain fragment;

    public NoteMenuClickListener(notesMain fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        notesMain main = this.fragment;
        if (main.unitInfo.m_noteslist == null)
            return;

        main.activity.playClickSound();
        PopupMenu popup = new PopupMenu(main.activity, v);

        Menu menu = popup.getMenu();
        int index = 0;

        for (int count = main.unitInfo.m_noteslist.size(); index < count; index++) {
            String title = (String) main.unitInfo.m_noteslist.get(index).get("NoteTitle");
            // The order is the zero-based list position, which the item listener reads back as the
            // index. The item id is that position plus one.
            menu.add(0, index + 1, index, title);
        }

        popup.setOnMenuItemClickListener(item -> {
            final notesMain notesMain = this.fragment;
            notesMain.activity.playClickSound();
            notesMain.unitInfo.StudyingIndex = item.getOrder();
            notesMain.showCurrentNote();
            // Returning false reports the menu item event as not consumed.
            return false;
        });
        popup.show();
    }
}
