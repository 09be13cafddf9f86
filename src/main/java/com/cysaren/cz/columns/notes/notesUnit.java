package com.cysaren.cz.columns.notes;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.MiscUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

import adapter.ItemClickDispatcher;
import adapter.UnitAdapter;

/**
 * Units of the current book that have notes (is_notes above zero). A tap on an open unit makes
 * it lastUnit and opens its note list (ItemClickDispatcher kind 14).
 */
public class notesUnit extends BaseMainFragment {
    public String unitDir;
    public ListView unitListView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "NotesUnit";
        return inflater.inflate(R.layout.fragment_dianduunit, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(MainApp.adManager.fontName, "学霸笔记");
        unitListView = (ListView) rootView.findViewById(R.id.lvUnitlist);

        unitDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/unit/";
        File dir = new File(unitDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }

        // The book's units are shared by every column; they are fetched only when not held yet.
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
     * Lists the units with notes. The list also becomes adManager.bookmarks, which the previous
     * and next unit buttons of the note page walk with adManager.margin.
     */
    public final void refreshUnitList() {
        ArrayList<BookInfo.UnitInfo> units = new ArrayList<>();
        for (int i = 0; i < MainApp.adManager.unitList.size(); i++) {
            BookInfo.UnitInfo su = (BookInfo.UnitInfo) MainApp.adManager.unitList.get(i);
            su._index = i;
            if (su.is_notes > 0) {
                if (su.unittitle.equals(su.unitname)) {
                    su.fullName = su.unitname;
                } else {
                    su.fullName = su.unitname + " " + su.unittitle;
                }
                // Same gate as the other columns: 102 without ads, 101 for a bought book, else
                // is_notes 1 is free (1) and 2 is locked (0).
                if (MainApp.isAdBlocked) {
                    su.userType = 102;
                } else if (MainApp.adManager.nightMode) {
                    su.userType = 101;
                } else {
                    su.userType = 2 - su.is_notes;
                }
                units.add(su);
            }
        }
        if (units.size() <= 0) {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
            return;
        }
        MainApp.adManager.bookmarks = units;
        UnitAdapter adapter = new UnitAdapter(this, getActivity(), units);
        unitListView.setAdapter(adapter);
        unitListView.setOnItemClickListener(new ItemClickDispatcher(this, 14));
    }

    @Override
    public final void onJsonResult(int code, String result, JSONArray data, String extra) {
        if (code == 100) {
            if (data != null) {
                MainApp.adManager.unitList = new Gson().fromJson(data.toString(),
                        new TypeToken<ArrayList<BookInfo.UnitInfo>>() {}.getType());
                refreshUnitList();
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    /**
     * A locked unit (userType 0 or below) gets the lock over its cover; a free one (1 to 99)
     * shows the free label.
     */
    public static void showUnitFace(notesUnit fragment, Bitmap cover, int userType, ImageView coverView, TextView freeText) {
        int size = fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
        Bitmap shown = cover;
        if (userType <= 0) {
            Bitmap lock = MiscUtils.drawableToBitmap(fragment.activity, R.drawable.ic_locked, size, size, false);
            shown = MiscUtils.blendWatermarkBitmap(cover, lock);
        }
        coverView.setImageBitmap(shown);
        if (freeText != null) {
            freeText.setVisibility(userType > 0 && userType < 100 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
