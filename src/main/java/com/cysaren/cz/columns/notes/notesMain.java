/*
 * Displays one note of adManager.lastUnit, using the list that notesList stored in m_noteslist and
 * the position held in StudyingIndex. onViewCreated checks that the list exists, wires the
 * buttons, keeps the index in range and calls showCurrentNote. The view fields are public, and
 * each button listener is given this fragment.
 */
package com.cysaren.cz.columns.notes;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.util.HashMap;
import java.util.Locale;

import app.listeners.AppUtils;

/**
 * One note of the unit adManager.lastUnit, the one at unitInfo.StudyingIndex. Previous and next
 * note, previous and next unit, and the title menu (all notes of the unit) are the notes/*
 * listeners.
 */
public class notesMain extends BaseMainFragment {
    public BookInfo.UnitInfo unitInfo;
    public TextView titleView;
    public TextView contentView;
    public TextView indexView;
    public ScrollView scrollView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "NotesMain";
        return inflater.inflate(R.layout.fragment_notesmain, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unitInfo = MainApp.adManager.lastUnit;
        // Any of a missing unit, an unfetched list or an empty list sends the user back to the
        // unit page, so the code below may index m_noteslist.
        if (unitInfo == null || unitInfo.m_noteslist == null || unitInfo.m_noteslist.size() <= 0) {
            activity.navController.navigate(R.id.id_notesunit);
            return;
        }
        activity.updateTitleBar("学霸笔记", unitInfo.fullName);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        contentView = (TextView) rootView.findViewById(R.id.tvContent);
        indexView = (TextView) rootView.findViewById(R.id.tvIndex);
        scrollView = (ScrollView) rootView.findViewById(R.id.svContent);

        titleView.setOnClickListener(new NoteMenuClickListener(this));
        ((Button) rootView.findViewById(R.id.btPreNote)).setOnClickListener(new PrevNoteClickListener(this));
        ((Button) rootView.findViewById(R.id.btNextNote)).setOnClickListener(new NextNoteClickListener(this));
        ((Button) rootView.findViewById(R.id.btPreUnit)).setOnClickListener(new NoteUnitClickListener(this));
        ((Button) rootView.findViewById(R.id.btNextUnit)).setOnClickListener(new NextUnitClickListener(this));

        // StudyingIndex lives on the unit and can be out of range, for example 4 left over when
        // this list has 3 notes; such a value is reset to 0.
        if (unitInfo.StudyingIndex < 0 || unitInfo.StudyingIndex >= unitInfo.m_noteslist.size())
            unitInfo.StudyingIndex = 0;
        showCurrentNote();
    }

    /**
     * Shows the note at StudyingIndex and records it as the last thing studied.
     */
    public final void showCurrentNote() {
        // This works only while StudyingIndex is within 0 to size-1, so any code that changes it
        // must keep it in that range before calling here.
        HashMap<String, Object> note = unitInfo.m_noteslist.get(unitInfo.StudyingIndex);
        String title = (String) note.get("NoteTitle");
        String content = (String) note.get("NoteContent");
        titleView.setText(title);
        // The content is parsed as HTML, and a null value becomes an empty string.
        contentView.setText(Html.fromHtml(content == null ? "" : content));
        // The shown position is 1-based, so index 2 of 5 notes reads "3/5".
        indexView.setText(String.format(Locale.CHINESE, "%d/%d", unitInfo.StudyingIndex + 1, unitInfo.m_noteslist.size()));
        // The same ScrollView is reused for every note, so each new note starts at the top.
        scrollView.scrollTo(0, 0);

        SharedPreferences.Editor editor = AppUtils.getPrefsEditor(activity, "WSQSBXGNYYFiles", 0);
        // The key depends on activity.retryCount, and apply writes the preference asynchronously.
        editor.putString("ItemStudied" + activity.retryCount, "您学习了笔记“" + title + "”");
        editor.apply();
    }
}
