/*
 * Lists the book's units that have video. The full unit list is shared in adManager.unitList. When
 * it is cached it is shown at once; otherwise a waiting popup is shown and request 100 loads it,
 * and onJsonResult parses it with Gson and shows it. showUnitList keeps units with is_video above
 * 0, fills their display name and access type, and hands them to UnitAdapter. UnitAdapter can call
 * showUnitFace to draw each cover with the lock or the free label.
 */
package com.cysaren.cz.columns.video;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import adapter.UnitAdapter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The units that have videos (video column). A tap opens the unit's video list, or the player
 * when the unit has one video (ColumnItemClickListener kind 2).
 */
public class videoUnit extends BaseMainFragment {
    public ListView listView;
    public String unitDir;

    /** A userType of 0 or below lays the lock over the cover; the free label shows for 1 to 99. */
    public static void showUnitFace(videoUnit owner, Bitmap bitmap, int userType, ImageView imageView, TextView freeLabel) {
        // Examples: type 0 or -1 gets the lock blended in and the label hidden; type 1 shows the
        // label without a lock; 101 and 102 show neither.
        if (userType <= 0) {
            int size = owner.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
            Bitmap locked = MiscUtils.drawableToBitmap(owner.activity, R.drawable.ic_locked, size, size, false);
            bitmap = MiscUtils.blendWatermarkBitmap(bitmap, locked);
        }
        imageView.setImageBitmap(bitmap);
        if (freeLabel != null) {
            // freeLabel may be null, in which case only the image is set.
            freeLabel.setVisibility(userType > 0 && userType < 100 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void showUnitList() {
        // A missing or empty list only shows a toast, and the list view keeps any earlier adapter.
        if (MainApp.adManager.unitList == null || MainApp.adManager.unitList.size() <= 0) {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList<BookInfo.UnitInfo> list = new ArrayList<>();
        for (int i = 0; i < MainApp.adManager.unitList.size(); i++) {
            BookInfo.UnitInfo unitInfo = (BookInfo.UnitInfo) MainApp.adManager.unitList.get(i);
            // _index is set on every unit, including those filtered out, so it is the position in
            // the full unitList, not in the shown list.
            unitInfo._index = i;
            if (unitInfo.is_video > 0) {
                // The title is appended only when it differs from the name, so a unit whose title
                // repeats its name is not shown twice.
                if (!unitInfo.unittitle.equals(unitInfo.unitname)) {
                    unitInfo.fullName = unitInfo.unitname + " " + unitInfo.unittitle;
                } else {
                    unitInfo.fullName = unitInfo.unitname;
                }
                if (MainApp.isAdBlocked) {
                    unitInfo.userType = 102;
                } else if (MainApp.adManager.nightMode) {
                    unitInfo.userType = 101;
                } else {
                    // Derived from is_video: 1 gives 1 (free label), 2 gives 0 (locked), and any
                    // larger value gives a negative type, which is also locked.
                    unitInfo.userType = 2 - unitInfo.is_video;
                }
                list.add(unitInfo);
            }
        }
        listView.setAdapter(new UnitAdapter(this, getActivity(), list));
        listView.setOnItemClickListener(new ColumnItemClickListener(2, this));
    }

    @Override
    public final void onJsonResult(int code, String errMsg, JSONArray json, String info) {
        // Only code 100, the request this page sends, is handled; other replies return without
        // closing the popup.
        if (code != 100) {
            return;
        }
        if (json != null) {
            // The parsed list replaces the shared unitList entirely, and Gson maps each JSON
            // object's fields onto UnitInfo.
            MainApp.adManager.unitList = new Gson().fromJson(json.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {
            }.getType());
            showUnitList();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        imagePath = "VideoUnit";
        return inflater.inflate(R.layout.fragment_dictationunit, container, false);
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
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        activity.updateTitleBar(MainApp.adManager.bookTitle, "视频");
        listView = (ListView) rootView.findViewById(R.id.lvUnitlist);
        // The per-book unit folder is created before anything is listed. If it cannot be created,
        // the page stays empty and nothing is requested.
        unitDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/unit/";
        File dir = new File(unitDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // A cached unit list is reused without a request or a popup.
        if (MainApp.adManager.unitList != null && MainApp.adManager.unitList.size() > 0) {
            showUnitList();
            return;
        }
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(View.inflate(getActivity(), R.layout.popwindow_waiting, null));
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // The reply comes back to onJsonResult with code 100, which closes this popup.
        new ErrorBookRequest(activity).fetchAllUnits(String.valueOf(100));
    }
}
