/*
 * Fragment that lists the spoken lessons and decides how each row's picture looks. When the view
 * is created, it makes sure the current book has a spoken folder. It then either re-binds items it
 * already holds or sends a signed request. onJsonResult turns each row of the JSON reply into an
 * ApiResponse, fills the shared items field and calls refreshList. refreshList binds items to a
 * UnitAdapter and needs listView to have been found first. setItemLockState is a static helper
 * that chooses between a free label and a lock overlay for one row, based on its statusCode.
 */
package com.cysaren.cz.columns.spoken;

import adapter.UnitAdapter;

import app.listeners.AppUtils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.permission.DeviceUtil;

import app.data.ApiResponse;

public class spokenList extends BaseMainFragment {
    public ListView listView;
    public String folderPath;
    public ArrayList items;  //ArrayList<ApiResponse>


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.imagePath = "SpokenList";
        return inflater.inflate(R.layout.fragment_spokenunit, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(null,"口语指导");
        // The folder path is built from filesDirPath, "/book", the current bookId and "/spoken/",
        // so each book keeps its own spoken folder.
        folderPath = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId,"/spoken/");
        File file = new File(folderPath);
        // If the folder is missing and cannot be created, the method returns before listView is
        // looked up, so no list is shown and no request is sent.
        if (!file.exists() && !file.mkdirs()) return;

        listView = (ListView) rootView.findViewById(R.id.lvUnitlist);
        // items is a field of the fragment instance, so when the view is recreated a non-empty
        // list is bound again without a new request.
        if (items != null && items.size() > 0)
            refreshList();
        else {
            ErrorBookRequest httpRequestTask = new ErrorBookRequest(activity);
            String strClientParam = String.valueOf(141);
            String str1 = String.valueOf(DeviceUtil.vendorBuild);
            // The request carries funcid 141, marketid "E" and unitid from DeviceUtil.vendorBuild;
            // signRequest runs only after all three are in the map.
            HashMap mapParam = AppUtils.mapOfPairs("funcid", strClientParam, "marketid", "E");
            mapParam.put("unitid", str1);
            httpRequestTask.signRequest(mapParam);
            httpRequestTask.mode = 1;
            httpRequestTask.url = "https://service.example/v3/bookdata/spokenlist";
            String[] params = new String[0];
            httpRequestTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, params);
        }
    }

    @Override
    public final void onJsonResult(int result, String errorStr, JSONArray json, String transaction) {
        // Only result code 141, the same value sent as funcid, is handled; other codes and a null
        // array leave items as they were.
        if (result == 141) {
            if (json != null) {
                // A fresh list replaces items on every accepted reply, so a repeated reply does
                // not duplicate rows.
                items = new ArrayList();
                for (int i = 0; i < json.length(); i++) {
                    // Each row is an array read by position, and missing positions fall back to ""
                    // or 0.
                    JSONArray subJson = json.optJSONArray(i);
                    subJson.optInt(0,0);
                    String url = subJson.optString(1, "");
                    String title=subJson.optString(2, "");
                    String text = subJson.optString(3, "");
                    String unitId = subJson.optString(4, "");
                    String code = subJson.optString(5, "");
                    String name = subJson.optString(6, "");
                    int stat = subJson.optInt(7, 0);
                    // The field names do not match the row contents: spokenMain later treats error
                    // as the local video file name and extra as the download source.
                    ApiResponse object = new ApiResponse();
                    object.message = url;
                    object.data = title;
                    object.timestamp = text;
                    object.url = unitId;
                    object.error= code;
                    object.extra = name;
                    // VIP users get +100, which unlocks every item
                    int minusStat =0;
                    if(MainApp.adManager.nightMode) minusStat = 100;
                    // Worked example: stat 0 with the flag set gives 100, so setItemLockState
                    // shows a plain picture; stat 1 without it stays 1 and gets the lock overlay.
                    object.statusCode = stat + minusStat;
                    items.add(object);
                }
                refreshList();
            }
        }
    }

    public final void refreshList() {
        // An empty or missing list only shows a toast and leaves any adapter already on listView
        // in place.
        if (items == null || items.size() <= 0) {
            Toast.makeText(getActivity(),"没有口语课程信息。", Toast.LENGTH_LONG).show();
            return;
        }

        // A new adapter is built on every call, so the list always reflects the current items
        // object.
        final UnitAdapter unitAdapter = new UnitAdapter(this,getActivity(), items);
        listView.setAdapter(unitAdapter);
        listView.setOnItemClickListener(new ColumnItemClickListener(13, this));
        unitAdapter.notifyDataSetChanged();
    }

    /**
     * There are three cases: 100 or more hides the free label and keeps the picture; exactly 0
     * shows the free label; anything else, such as 5 or -1, blends a lock icon of App_size_dp60
     * pixels onto the picture and hides the label.
     */
    public static void setItemLockState(spokenList spkList, Bitmap resBit, int statusCode, ImageView imageView, LinearLayout item) {
        Bitmap bmp = resBit;
        TextView tvFree = (TextView) item.findViewById(R.id.tvFree);
        if (statusCode >= 100)
            tvFree.setVisibility(View.GONE);
        else if (statusCode == 0)
            tvFree.setVisibility(View.VISIBLE);
        else {
            int size =spkList.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
            Bitmap waterBmp = MiscUtils.drawableToBitmap(spkList.activity, R.drawable.ic_locked, size, size, false);
            MiscUtils.drawableToBitmap(spkList.activity, R.drawable.ic_square, size, size, false);
            bmp = MiscUtils.blendWatermarkBitmap(bmp, waterBmp);
            tvFree.setVisibility(View.GONE);
        }
        imageView.setImageBitmap(bmp);
    }
}
