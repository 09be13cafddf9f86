package com.cysaren.cz.columns.letter;

import adapter.ItemClickDispatcher;
import adapter.UnitAdapter;

import app.listeners.AppUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.AutoRowHeightGridView;
import com.cysaren.app.utilitis.BaseMainFragment;

import app.data.ChapterRecord;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Fragment for displaying a grid of letter units.
 * <p>
 * Requests the unit list from the API (operation code 120) and shows it in a GridView.
 */
public class LetterUnit extends BaseMainFragment {
    /**
     * GridView displaying the list of units.
     */
    public AutoRowHeightGridView unitGrid;
    /**
     * Directory for unit files.
     */
    public String unitDir;

    /**
     * Handles the unit list response (operation code 120).
     * <p>
     * Logic:
     * 1. Iterates through the response array.
     * 2. Creates a `ChapterRecord` for each unit whose status is positive.
     * 3. Sets the record's order:
     *    - If MainApp.isAdBlocked: 102.
     *    - If premium: 101.
     *    - Otherwise: 2 - status.
     * 4. Sets the `UnitAdapter` on the GridView, or shows a toast when there are no units.
     */
    @Override
    public final void onJsonResult(int operationCode, String message, JSONArray data, String requestData) {
        // Responses for other operation codes are ignored.
        if (operationCode == 120) {
            if (data != null) {
                 ArrayList<ChapterRecord> unitList = new ArrayList<>();
                 for (int i = 0; i < data.length(); i++) {
                     JSONArray unitItem = data.optJSONArray(i);
                     // Missing fields fall back to 0 or an empty string, so a missing status
                     // becomes 0 and the unit is dropped below.
                     int unitId = unitItem.optInt(0, 0);
                     String idString = unitItem.optString(1, "");
                     String label = unitItem.optString(2, "");
                     String detail = unitItem.optString(3, "");
                     int status = unitItem.optInt(4, 0);

                     // Units without a positive status are skipped
                     if (status > 0) {
                         ChapterRecord ch = new ChapterRecord();
                         ch.index = unitId;
                         ch.url = idString;
                         ch.title = label;
                         ch.name = detail;

                         // The ad-blocked check comes first, so it wins over premium when both
                         // hold.
                         if (MainApp.isAdBlocked) {
                             ch.order = 102;
                         } else if (MainApp.adManager.nightMode) {
                             ch.order = 101;
                         } else {
                             // Status is always positive here, so this yields at most 1: status 1
                             // gives 1 and status 2 gives 0. The 101 and 102 orders sit above
                             // every value this branch can produce.
                             ch.order = 2 - status;
                         }

                         unitList.size();
                         unitList.add(ch);
                     }
                 }
                 
                 // The toast appears only when a list arrived but every status was 0 or below; a
                 // null array shows nothing.
                 if (!unitList.isEmpty()) {
                    UnitAdapter unitAdapter = new UnitAdapter(this, getActivity(), unitList);
                    unitGrid.setAdapter(unitAdapter);
                    unitGrid.setOnItemClickListener(new ItemClickDispatcher(this, 1));
                 } else {
                     Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show(); // No unit info
                 }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle sv) {
        imagePath = "LetterUnit";
        return inf.inflate(R.layout.fragment_letterunit, vg, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle sv) {
        super.onViewCreated(view, sv);
        activity.updateTitleBar(MainApp.adManager.fontName, "趣学字母"); // "Fun Learn Letters"
        unitGrid = rootView.findViewById(R.id.gvUnitlist);

        // Ensure Unit Directory Exists
        unitDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/unit/");
        File dir = new File(unitDir);
        // If the directory can't be created, the unit request is never sent and the grid stays
        // empty.
        if (!dir.exists() && !dir.mkdirs()) return;

        // Request Unit List (Operation Code 120)
        new ErrorBookRequest(activity).fetchSmallUnits(String.valueOf(120), "509");
    }
}
