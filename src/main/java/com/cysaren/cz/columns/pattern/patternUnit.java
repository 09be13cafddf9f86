/*
 * Lists the units of the current book that contain sentence patterns. onViewCreated ensures the
 * unit cache directory exists. It then builds the list from MainApp.adManager.unitList, or, if
 * that list is null or empty, shows a waiting popup and requests all units. onJsonResult turns a
 * status-100 JSON array into unitList, rebuilds the list and closes the popup. loadUnitList keeps
 * only units with is_pattern above zero, fills in their display name and userType, stores them in
 * adManager.patternUnits and binds them to a UnitAdapter. The static updateUnitItem draws a row's
 * icon, with a lock overlay on units that are not free.
 */
package com.cysaren.cz.columns.pattern;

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
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;

import adapter.ItemClickDispatcher;
import adapter.UnitAdapter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class patternUnit extends BaseMainFragment {
    public String unitCacheDir;
    public ListView unitListView;

    /**
     * isFree above zero shows the icon unchanged. Zero or below blends a lock drawable, sized to
     * App_size_dp60, over it.
     */
    public static void updateUnitItem(patternUnit fragment, Bitmap iconBitmap, int isFree, ImageView iconView, LinearLayout rowLayout) {
        int iconSize = fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
        Bitmap resultBitmap;
        if (isFree > 0) {
            resultBitmap = iconBitmap;
        } else {
            Bitmap lockBitmap = MiscUtils.drawableToBitmap(fragment.activity, R.drawable.ic_locked, iconSize, iconSize, false);
            MiscUtils.drawableToBitmap(fragment.activity,R.drawable.ic_square, iconSize, iconSize, false);
            resultBitmap = MiscUtils.blendWatermarkBitmap(iconBitmap, lockBitmap);
        }

        iconView.setImageBitmap(resultBitmap);
        TextView freeTag = rowLayout.findViewById(R.id.tvFree);
        // Only rows whose layout has tvFree get the tag. It is visible just for isFree 1 to 99;
        // for example, 100 gives an unlocked icon with the tag hidden.
        if (freeTag != null) {
            if (isFree > 0 && isFree < 100) {
                freeTag.setVisibility(View.VISIBLE);
            } else {
                freeTag.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onJsonResult(int statusCode, String message, JSONArray jsonData, String dataType) {
        // Statuses other than 100 are ignored and leave the waiting popup up. A status of 100 with
        // null data closes the popup without loading a list.
        if (statusCode == 100) {
            if (jsonData != null) {
                // The TypeToken keeps the generic element type that Gson needs, because
                // ArrayList's type argument is erased at runtime. The parsed list replaces the
                // shared unitList.
                MainApp.adManager.unitList = new Gson().fromJson(jsonData.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>(){}.getType());
                loadUnitList();
            }

            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "PatternUnit";
        return inflater.inflate(R.layout.fragment_dictationunit, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the popup from outliving the fragment's view.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.updateTitleBar(MainApp.adManager.bookTitle,"重点句型");
        unitListView = rootView.findViewById(R.id.lvUnitlist);

        unitCacheDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/unit/";
        final File cacheDir = new File(unitCacheDir);
        if (!cacheDir.exists()) {
            // If the directory cannot be created, neither the list nor the request is started.
            if (!cacheDir.mkdirs()) {
                return;
            }
        }

        // A non-empty list that is already loaded is reused, so no network request is made.
        if (MainApp.adManager.unitList != null && MainApp.adManager.unitList.size() > 0) {
            loadUnitList();
        } else {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            View popupView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            popupWindow.setContentView(popupView);
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // The popup is closed either when a status-100 result reaches onJsonResult or in
            // onDestroyView.
            new ErrorBookRequest(activity).fetchAllUnits(String.valueOf(100));
        }
    }

    public final void loadUnitList() {
        if (MainApp.adManager.unitList.size() > 0) {
            ArrayList<BookInfo.UnitInfo> patternList = new ArrayList<>();
            for (int i = 0; i < MainApp.adManager.unitList.size(); i++) {
                BookInfo.UnitInfo unitInfo = (BookInfo.UnitInfo) MainApp.adManager.unitList.get(i);
                // _index keeps the position in the full unitList, not in the filtered list. For
                // example, the third unit keeps 2 even when it is the first pattern row.
                unitInfo._index = i;
                if (unitInfo.is_pattern > 0) {
                    // For example, unitname "Unit 1" and unittitle "Hello" give "Unit 1 Hello".
                    // Equal values are not doubled.
                    if (!unitInfo.unittitle.equals(unitInfo.unitname)) {
                        unitInfo.fullName = unitInfo.unitname + " " + unitInfo.unittitle;
                    } else {
                        unitInfo.fullName = unitInfo.unitname;
                    }
                    // isAdBlocked wins over a bought book. Otherwise userType is 2 - is_pattern,
                    // e.g. is_pattern 1 gives 1.
                    if (MainApp.isAdBlocked) {
                        unitInfo.userType = 102;
                    } else {
                        // Without ad blocking, nightMode sets 101 before is_pattern is looked at.
                        // Otherwise is_pattern 2 would give 0.
                        if (MainApp.adManager.nightMode) {
                            unitInfo.userType = 101;
                        } else {
                            unitInfo.userType = 2 - unitInfo.is_pattern;
                        }
                    }
                    patternList.add(unitInfo);
                }
            }
            // The filtered list is stored globally, so other code can see the same pattern units
            // in this order.
            MainApp.adManager.patternUnits = patternList;
            final UnitAdapter adapter = new UnitAdapter(this, getActivity(), patternList);
            unitListView.setAdapter(adapter);
            unitListView.setOnItemClickListener(new ItemClickDispatcher(this, 17));
        } else {
            // Reached when the list is empty; the toast says that there is no unit information.
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
        }
    }
}
