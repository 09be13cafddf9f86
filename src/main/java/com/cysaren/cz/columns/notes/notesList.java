/*
 * Lists the notes of the chosen unit and either fetches them or reuses the unit's cached list.
 * onViewCreated takes one of three paths: back to the unit page, a signed request shown behind a
 * waiting popup, or straight to showNotes. onJsonResult turns the reply rows into maps, stores
 * them on the unit and then calls showNotes. The popupWindow field is shared by the request start,
 * the result and onDestroyView, and each of them dismisses it and sets it to null.
 */
package com.cysaren.cz.columns.notes;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import adapter.ItemClickDispatcher;
import app.listeners.AppUtils;

/**
 * The notes of one unit (adManager.lastUnit). They are fetched once per unit with request 170
 * (bookdata/noteslist: bookid, unitid; rows [NoteID, NoteTitle, NoteContent]) and kept in the
 * unit's m_noteslist. A tap opens the note (ItemClickDispatcher kind 13); a unit with a single
 * note opens it at once.
 */
public class notesList extends BaseMainFragment {
    public BookInfo.UnitInfo studyState;
    public ListView listView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "NotesList";
        return inflater.inflate(R.layout.fragment_noteslist, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Leaving the page while the request is still running would otherwise leave the waiting
        // popup over the next page, since it is shown on the activity's decor view.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The unit is read once here; with no unit chosen, the page goes back to the unit list and
        // builds nothing.
        studyState = MainApp.adManager.lastUnit;
        if (studyState == null) {
            activity.navController.navigate(R.id.id_notesunit);
            return;
        }
        activity.updateTitleBar("学霸笔记", studyState.fullName);
        listView = (ListView) rootView.findViewById(R.id.lvNotes);
        TextView unitTitle = (TextView) rootView.findViewById(R.id.tvUnit);
        unitTitle.setText(studyState.fullName);
        unitTitle.setOnClickListener(new NotesUnitMenuClickListener(this));

        // Null means the notes were never fetched. An empty list means they were fetched and there
        // were none, so that case goes to showNotes and shows a toast instead of requesting again.
        if (studyState.m_noteslist == null) {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(View.inflate(getActivity(), R.layout.popwindow_waiting, null));
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            ErrorBookRequest request = new ErrorBookRequest(activity);
            // The funcid 170 here is the code onJsonResult matches; the map is complete before
            // signRequest runs.
            HashMap map = AppUtils.mapOfPairs("funcid", String.valueOf(170), "marketid", "E");
            map.put("bookid", String.valueOf(MainApp.adManager.bookId));
            map.put("unitid", String.valueOf(studyState._id));
            request.signRequest(map);
            request.mode = 1;
            request.url = "https://api.example/v3/bookdata/noteslist";
            // The request runs on ErrorBookRequest's cachedExecutor, and its reply arrives in
            // onJsonResult.
            request.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
        } else {
            showNotes();
        }
    }

    @Override
    public final void onJsonResult(int code, String result, JSONArray data, String extra) {
        // Replies with other codes leave the popup showing.
        if (code != 170) return;
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // With no data the popup closes but m_noteslist stays null, so the next visit to this unit
        // requests again.
        if (data == null) return;
        ArrayList<HashMap<String, Object>> notes = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            // Rows that are not arrays are skipped. Missing fields fall back to defaults, so a row
            // [5] becomes NoteID 5 with an empty title and empty content.
            if (row == null) continue;
            HashMap<String, Object> note = new HashMap<>();
            note.put("NoteID", row.optInt(0, 0));
            note.put("NoteTitle", row.optString(1, ""));
            note.put("NoteContent", row.optString(2, ""));
            notes.add(note);
        }
        // The list is kept on the shared lastUnit object, where notesMain reads it.
        studyState.m_noteslist = notes;
        showNotes();
    }

    public final void showNotes() {
        // Callers reach this only after m_noteslist has been set, so notes is not null here.
        ArrayList<HashMap<String, Object>> notes = studyState.m_noteslist;
        if (notes.size() <= 0) {
            Toast.makeText(getActivity(), "本单元没有笔记。", Toast.LENGTH_LONG).show();
            return;
        }
        // With one note the list is skipped; the note page's back goes straight to the units.
        if (notes.size() == 1) {
            // Index 0 makes notesMain show the only note.
            studyState.StudyingIndex = 0;
            activity.navController.navigate(R.id.id_notesmain);
            return;
        }
        // Only NoteTitle is bound, to tvTitle in each row; the other keys ride along unused by the
        // adapter.
        listView.setAdapter(new SimpleAdapter(getActivity(), notes, R.layout.item_notes,
                new String[]{"NoteTitle"}, new int[]{R.id.tvTitle}));
        listView.setOnItemClickListener(new ItemClickDispatcher(this, 13));
    }
}
