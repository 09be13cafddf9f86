/*
 * Moves the notes screen on to the next unit in the bookmarks list held by MainApp.adManager,
 * whose margin field is the current position. A unit with a userType of zero or below shows
 * BeforeMainDialog instead. With no list, or at the last unit, it opens the unit screen.
 */
package com.cysaren.cz.columns.notes;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;

import java.util.ArrayList;

import app.data.ReaderState;
import app.listeners.BeforeMainDialog;

public final class NextUnitClickListener implements View.OnClickListener {
    public final notesMain fragment;

    public NextUnitClickListener(notesMain fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        notesMain main = this.fragment;
        main.activity.playClickSound();
        ReaderState state = MainApp.adManager;
        ArrayList<BookInfo.UnitInfo> bookmarks = state.bookmarks;
        // A margin of 3 in a list of four is already the last unit, so there is nothing to advance
        // to.
        if (bookmarks == null || state.margin >= bookmarks.size() - 1) {
            main.activity.navController.navigate(R.id.id_notesunit);
            return;
        }
        BookInfo.UnitInfo nextUnit = (BookInfo.UnitInfo) MainApp.adManager.bookmarks.get(MainApp.adManager.margin + 1);
        if (nextUnit.userType <= 0) {
            new BeforeMainDialog(main.activity).show();
            return;
        }
        state = MainApp.adManager;
        // margin and lastUnit change only after the userType check passes, so a blocked unit
        // leaves the selection untouched.
        state.margin++;
        state.lastUnit = nextUnit;
        main.activity.navController.navigate(R.id.id_noteslist);
    }
}
