/*
 * Steps back one note in the current unit and redraws it. From the first note, or with no note
 * list, it returns to the notes list screen.
 */
package com.cysaren.cz.columns.notes;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;

public final class PrevNoteClickListener implements View.OnClickListener {
    public final notesMain fragment;

    public PrevNoteClickListener(notesMain fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        notesMain main = this.fragment;
        main.activity.playClickSound();
        BookInfo.UnitInfo unitInfo = main.unitInfo;
        // The < 1 check keeps StudyingIndex from dropping below 0.
        if (unitInfo.m_noteslist == null || unitInfo.StudyingIndex < 1) {
            main.activity.navController.navigate(R.id.id_noteslist);
            return;
        }
        main.unitInfo.StudyingIndex--;
        main.showCurrentNote();
    }
}
