/*
 * Lists the units of the current book that have song or video content. Once the view is created it
 * makes sure the book's unit directory exists, then either builds the list from the cached unit
 * list or shows a waiting popup and requests all units; a JSON reply of request type 100 replaces
 * that cache, the list is built and the popup is dismissed. Building the list sets each unit's
 * index, display name and userType, and stores the filtered list globally before attaching
 * UnitAdapter and an item-click dispatcher. applyLockState draws a lock over a unit's cover when
 * its userType is zero or below.
 */
package com.cysaren.cz.columns.song;

import android.graphics.Bitmap;
import android.os.Bundle;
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
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;

import com.cysaren.app.utilitis.MiscUtils;
import adapter.ItemClickDispatcher;
import adapter.UnitAdapter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class songUnit extends BaseMainFragment {
    public ListView listView;
    /**
     * Built in onViewCreated from the files dir and the book id, and created there if missing.
     */
    public String unitDirPath;

    /**
     * Sets a unit row's cover; with userType 0 or below the lock icon, sized App_size_dp60 in both
     * directions, is blended over the cover first. The row's tvFree label, if present, is hidden
     * in either case.
     */
    public static void applyLockState(songUnit songunit, Bitmap bitmap, int userType, ImageView imageView, LinearLayout linearLayout) {
        int dimensionPixelSize = songunit.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
        if (userType <= 0) {
            Bitmap lockedBitmap = MiscUtils.drawableToBitmap(songunit.activity, R.drawable.ic_locked, dimensionPixelSize, dimensionPixelSize, false);
            MiscUtils.drawableToBitmap(songunit.activity, R.drawable.ic_square, dimensionPixelSize, dimensionPixelSize, false);
            bitmap = MiscUtils.blendWatermarkBitmap(bitmap, lockedBitmap);
        }
        imageView.setImageBitmap(bitmap);
        TextView textView = (TextView) linearLayout.findViewById(R.id.tvFree);
        if (textView != null) {
            // INVISIBLE keeps the label's space in the row, unlike GONE.
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 筛选含歌曲或视频的单元并显示在列表中
     */
    public final void showUnitList() {
        // An empty cached list only shows a toast and leaves the list view unchanged.
        if (MainApp.adManager.unitList.size() <= 0) {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList<BookInfo.UnitInfo> list = new ArrayList<>();
        for (int i = 0; i < MainApp.adManager.unitList.size(); i++) {
            BookInfo.UnitInfo unitInfo = (BookInfo.UnitInfo) MainApp.adManager.unitList.get(i);
            // _index keeps the position in the full unit list, since the filtered list renumbers
            // positions.
            unitInfo._index = i;
            if (unitInfo.is_song > 0 || unitInfo.is_video > 0) {
                // When unitname and unittitle match, the name is shown once instead of twice.
                if (!unitInfo.unittitle.equals(unitInfo.unitname)) {
                    unitInfo.fullName = unitInfo.unitname + " " + unitInfo.unittitle;
                } else {
                    unitInfo.fullName = unitInfo.unitname;
                }
                // The two global flags take precedence and give fixed values above zero, so
                // applyLockState draws no lock for them.
                if (MainApp.isAdBlocked) {
                    unitInfo.userType = 102;
                } else if (MainApp.adManager.nightMode) {
                    unitInfo.userType = 101;
                } else {
                    // Otherwise the larger content flag decides: a maximum of 1 gives userType 1,
                    // a maximum of 2 gives 0, which applyLockState shows as locked.
                    unitInfo.userType = 2 - Math.max(unitInfo.is_song, unitInfo.is_video);
                }
                list.add(unitInfo);
            }
        }
        // Stored globally, replacing any earlier filtered list.
        MainApp.adManager.songUnitList = list;
        UnitAdapter listviewadapter = new UnitAdapter(this, getActivity(), list);

        this.listView.setAdapter(listviewadapter);
        // ItemClickDispatcher gets this fragment and the code 20 to route row taps.
        this.listView.setOnItemClickListener(new ItemClickDispatcher(
                this, 20));
    }

    @Override // com.cysaren.app.utilitis.BaseMainFragment
    public final void onJsonResult(int reqestType, String errMsg, JSONArray json, String resultInfo) {
        // Only replies of request type 100 are handled; a null array still dismisses the popup but
        // leaves the list unbuilt.
        if (reqestType != 100) {
            return;
        }
        if (json != null) {
            Type type = new TypeToken<ArrayList<BookInfo.UnitInfo>>() {
            }.getType();
            // The reply replaces the whole cached unit list before the list is rebuilt from it.
            MainApp.adManager.unitList = (ArrayList) new Gson().fromJson(json.toString(), type);
            showUnitList();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // imagePath is inherited from BaseMainFragment and is set before the view is inflated.
        this.imagePath = "SongUnit";
        return layoutInflater.inflate(R.layout.fragment_dictationunit, viewGroup, false);
    }

    @Override // com.cysaren.app.utilitis.BaseMainFragment, androidx.fragment.app.Fragment
    public final void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the waiting popup from outliving the view when the reply has not
        // arrived yet.
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
    }

    @Override // com.cysaren.app.utilitis.BaseMainFragment, androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.activity.updateTitleBar(MainApp.adManager.bookTitle, "\u89c6\u9891\u5b66\u4e60");
        this.listView = (ListView) this.rootView.findViewById(R.id.lvUnitlist);
        StringBuilder sb = new StringBuilder();
        sb.append(MainApp.filesDirPath);
        sb.append("/book");
        this.unitDirPath = AppUtils.appendIntAndString(sb, MainApp.adManager.bookId, "/unit/");
        File file = new File(this.unitDirPath);
        // If the directory neither exists nor can be created, no list is shown and no request is
        // sent.
        if (file.exists() || file.mkdirs()) {
            // A null or empty cache triggers the fetch below; otherwise the cached units are shown
            // at once with no request.
            if (MainApp.adManager.unitList == null || MainApp.adManager.unitList.size() <= 0) {
                PopupWindow popupWindow = new PopupWindow();
                this.popupWindow = popupWindow;
                // -2 is WRAP_CONTENT and gravity 17 is CENTER, so the waiting popup sits
                // mid-screen sized to its content.
                popupWindow.setHeight(-2);
                this.popupWindow.setWidth(-2);
                this.popupWindow.setFocusable(true);
                View viewInflate = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
                this.popupWindow.setContentView(viewInflate);
                this.popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), 17, 0, 0);
                // The same 100 is the request type that onJsonResult accepts.
                new ErrorBookRequest(this.activity).fetchAllUnits(String.valueOf(100));
                return;
            }
            showUnitList();
        }
    }
}
