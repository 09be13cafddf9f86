/*
 * Lists, for dictation, the units of the current book that have words or texts. When the view is
 * created, adManager.unitList is shown right away if it has entries; otherwise a waiting popup
 * appears and all units are requested with code 100, and onJsonResult parses the reply into
 * unitList, builds the list and closes the popup. refreshUnitList sets each kept unit's position,
 * full name and userType, stores the kept units in adManager.bookmarks and sends taps to
 * ItemClickDispatcher kind 23.
 */
package com.cysaren.reader.columns.tingxie;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;

import java.util.ArrayList;

import org.json.JSONArray;

import adapter.ItemClickDispatcher;
import adapter.UnitAdapter;

/**
 * 听写助手: the units that have words or texts. A tap on an open unit opens DictationTypeDialog
 * (ItemClickDispatcher kind 23), whose choice leads to one of the four dictation screens.
 */
public class DictationUnit extends BaseMainFragment {
    public ListView unitListView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "DictationUnit";
        return inflater.inflate(R.layout.fragment_dictationunit, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The popup exists only while units are being fetched; dismissing it here keeps it from
        // outliving the fragment's view.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(MainApp.adManager.fontName, "听写助手");
        unitListView = (ListView) rootView.findViewById(R.id.lvUnitlist);
        // Null and empty are treated alike: both trigger the fetch, whose reply comes back to
        // onJsonResult under the same code 100 passed here as text.
        if (MainApp.adManager.unitList == null || MainApp.adManager.unitList.size() <= 0) {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(View.inflate(getActivity(), R.layout.popwindow_waiting, null));
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            new ErrorBookRequest(activity).fetchAllUnits(String.valueOf(100));
        } else {
            refreshUnitList();
        }
    }

    /**
     * Lists the units with words (is_word) or texts (is_text); the list becomes adManager.bookmarks.
     */
    public final void refreshUnitList() {
        ArrayList<BookInfo.UnitInfo> units = new ArrayList<>();
        for (int i = 0; i < MainApp.adManager.unitList.size(); i++) {
            BookInfo.UnitInfo su = (BookInfo.UnitInfo) MainApp.adManager.unitList.get(i);
            // _index is set before the skip, so it keeps the position in the full unitList, not in
            // the filtered list.
            su._index = i;
            if (su.is_word <= 0 && su.is_text <= 0) continue;
            // With unitname "Unit 1", a unittitle of "Unit 1" gives fullName "Unit 1", while
            // "Hello" gives "Unit 1 Hello".
            if (su.unittitle.equals(su.unitname)) {
                su.fullName = su.unitname;
            } else {
                su.fullName = su.unitname + " " + su.unittitle;
            }
            // Same gate as the other columns; the word flag decides, or the text flag when the
            // unit has no words: 1 is free (userType 1) and 2 is locked (0).
            int flag = su.is_word > 0 ? su.is_word : su.is_text;
            // An ad-blocked state wins over night mode, and both win over the flag.
            if (MainApp.isAdBlocked) {
                su.userType = 102;
            } else if (MainApp.adManager.nightMode) {
                su.userType = 101;
            } else {
                su.userType = 2 - flag;
            }
            units.add(su);
        }
        // When no unit qualifies, bookmarks and the current adapter are left as they were.
        if (units.size() <= 0) {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
            return;
        }
        MainApp.adManager.bookmarks = units;
        UnitAdapter adapter = new UnitAdapter(this, getActivity(), units);
        unitListView.setAdapter(adapter);
        unitListView.setOnItemClickListener(new ItemClickDispatcher(this, 23));
    }

    @Override
    public final void onJsonResult(int code, String result, JSONArray data, String extra) {
        // Replies with any other code are ignored here.
        if (code == 100) {
            if (data != null) {
                // Gson builds each UnitInfo through its no-argument constructor, so fields missing
                // from the JSON keep their declared defaults, such as page_start at -1.
                MainApp.adManager.unitList = new Gson().fromJson(data.toString(),
                        new TypeToken<ArrayList<BookInfo.UnitInfo>>() {}.getType());
                refreshUnitList();
            }
            // Runs even when data is null, so the popup closes and unitList stays as it was.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }
}
