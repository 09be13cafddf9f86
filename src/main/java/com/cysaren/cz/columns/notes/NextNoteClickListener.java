/*
 * Advances the notes fragment to the next note in the current unit, or goes back to the notes list
 * once the last note is showing.
 */
package com.cysaren.cz.columns.notes;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;

public final class NextNoteClickListener implements View.OnClickListener {
    public final notesMain fragment;

    public NextNoteClickListener(notesMain fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        notesMain main = this.fragment;
        main.activity.playClickSound();
        BookInfo.UnitInfo info = main.unitInfo;
        // With five notes (indexes 0 to 4), a StudyingIndex of 4 meets size - 1 and navigates
        // away. A null list does the same.
        if (info.m_noteslist == null || info.StudyingIndex >= info.m_noteslist.size() - 1) {
            main.activity.navController.navigate(R.id.id_noteslist);
            return;
        }
        main.unitInfo.StudyingIndex++;
        main.showCurrentNote();
    }
}
