/*
 * Lists the current book's units that support point-reading. When the view is created, it makes
 * sure the book's unit directory exists. It then either uses the unit list already held in
 * MainApp.adManager, or shows a waiting popup and requests the units with request id 100.
 * onJsonResult parses that reply with Gson into the shared list, calls refreshUnitList and closes
 * the popup. refreshUnitList filters and annotates the units, stores them in adManager.bookmarks
 * and binds them to a UnitAdapter, while the static applyCover draws each unit's cover image.
 */
package com.cysaren.cz.columns.diandu;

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
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

import adapter.ItemClickDispatcher;
import adapter.UnitAdapter;
import com.cysaren.app.utilitis.MiscUtils;

public class DianduUnit extends BaseMainFragment {

    public String unitDirPath;
    public ListView unitListView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "DianduUnit";
        return inflater.inflate(R.layout.fragment_dianduunit, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dismissing and clearing the popup here keeps it from outliving the view; because
        // onJsonResult checks the same field for null, a reply that arrives later does not touch
        // it again.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.updateTitleBar(MainApp.adManager.fontName, "课本点读");
        unitListView = (ListView) rootView.findViewById(R.id.lvUnitlist);

        // The path is built from the app files directory and the book id, e.g. filesDirPath
        // "/data/f" and bookId 5 give "/data/f/book5/unit/".
        unitDirPath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/unit/";
        File unitDir = new File(unitDirPath);
        if (!unitDir.exists()) {
            // If the directory cannot be created the method returns early, so no adapter is bound
            // and no unit request is sent.
            if (unitDir.mkdirs() == false) {
                return;
            }
        }

        // A null or empty shared list triggers a fetch; the focusable popup takes input until
        // onJsonResult dismisses it.
        if (MainApp.adManager.unitList == null || MainApp.adManager.unitList.size() <= 0) {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);

            popupWindow.setFocusable(true);
            View v = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            popupWindow.setContentView(v);
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            ErrorBookRequest af = new ErrorBookRequest(activity);
            // The id 100 passed here is the only id onJsonResult reacts to.
            af.fetchAllUnits(String.valueOf(100));
        }
        else {
            refreshUnitList();
        }
    }

    public final void refreshUnitList() {
        // unitList is read without a null check, so it must already be set; onViewCreated and
        // onJsonResult only call this after it has been assigned.
        if (MainApp.adManager.unitList.size() > 0) {
            ArrayList<BookInfo.UnitInfo> units = new ArrayList();
            for (int i = 0; i < MainApp.adManager.unitList.size(); i++) {
                BookInfo.UnitInfo su = (BookInfo.UnitInfo) MainApp.adManager.unitList.get(i);
                // _index is the position in the full list, not the filtered one; if unit 0 is not
                // point-reading, unit 1 keeps _index 1 but sits at adapter position 0.
                su._index = i;
                if (su.is_diandu > 0) {
                    // Name and title are joined with a space unless equal, e.g. "Unit 1" and
                    // "Hello" give "Unit 1 Hello", while matching values give just the name.
                    if (su.unittitle.equals(su.unitname) == false) {
                        su.fullName = su.unitname + " " + su.unittitle ;
                    }
                    else {
                        su.fullName = su.unitname ;
                    }
                    // isAdBlocked takes precedence over nightMode; otherwise is_diandu 1 gives
                    // userType 1 and is_diandu 2 gives 0.
                    if (MainApp.isAdBlocked) {
                        su.userType = 102;
                    }
                    else if (MainApp.adManager.nightMode) {
                        su.userType = 101;
                    }
                    else {
                        su.userType = 2 - su.is_diandu;
                    }

                    units.add(su);
                }
            }
            // bookmarks and the adapter share this same filtered list instance.
            MainApp.adManager.bookmarks = units;
            UnitAdapter adapter = new UnitAdapter(this, getActivity(), units);
            unitListView.setAdapter(adapter);
            unitListView.setOnItemClickListener(new ItemClickDispatcher(this, 6));
        }
        else
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onJsonResult(int aId, String aResult, JSONArray aData, String aExtra) {
        // Null data leaves unitList unchanged but still closes the popup.
        if (aId == 100) {
            if (aData != null) {
                MainApp.adManager.unitList = new Gson().fromJson(aData.toString(),
                        new TypeToken<ArrayList<BookInfo.UnitInfo>>() {}.getType());
                refreshUnitList();
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    public static void applyCover(DianduUnit DianduUnit, Bitmap cover, int index, ImageView ivCover, LinearLayout linearLayout) {
        // The cover is built at the pixel size of a 60dp dimension; an index of zero or below
        // blends a lock image over it, and tvFree shows only for indexes 1 to 99, e.g. 5 is
        // unlocked and shown, 100 unlocked but hidden, 0 locked and hidden.
        int cx = DianduUnit.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
        Bitmap b;
        if (index <= 0) {
            Bitmap mb = MiscUtils.drawableToBitmap(DianduUnit.activity, R.drawable.ic_locked, cx, cx, false);
            MiscUtils.drawableToBitmap(DianduUnit.activity, R.drawable.ic_square, cx, cx, false);
            b = MiscUtils.blendWatermarkBitmap(cover, mb);
        }
        else {
            b = cover;
        }
        ivCover.setImageBitmap(b);

        TextView tvFree = linearLayout.findViewById(R.id.tvFree);
        if (tvFree != null) {
            if(index > 0 && index < 100)
                tvFree.setVisibility(View.VISIBLE);
            else
                tvFree.setVisibility(View.INVISIBLE);
        }
    }

}
