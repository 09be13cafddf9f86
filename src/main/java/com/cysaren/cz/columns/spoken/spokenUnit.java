/*
 * Fragment that lists the units of the current book and chooses each row's lock overlay. When the
 * view is created, it makes sure the book's unit folder exists. It then re-binds units it already
 * holds or sends a signed request for them. onJsonResult turns each row of the reply into a
 * ChapterRecord, fills the units field and calls refreshList. refreshList binds units to a
 * UnitAdapter with click listener 14. The static updateItemView decides per row whether to overlay
 * a lock icon.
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

import app.data.ChapterRecord;

public class spokenUnit extends BaseMainFragment {
    public ListView listView;
    public String folderPath;
    public ArrayList units;  //ArrayList<ChapterRecord>

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.imagePath = "SpokenUnit";
        return inflater.inflate(R.layout.fragment_spokenunit, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(null,"口语指导");
        // The folder path is built from filesDirPath, "/book", the bookId and "/unit/"; if it
        // cannot be created, onViewCreated returns before listView is found.
        folderPath = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId,"/unit/");
        File file = new File(folderPath);
        if (!file.exists() && !file.mkdirs()) return;

        listView = (ListView) rootView.findViewById(R.id.lvUnitlist);
        // Units already held by this instance are bound again without a new request.
        if (units != null && units.size() > 0) refreshList();
        else {
            ErrorBookRequest httpRequestTask = new ErrorBookRequest(activity);
            String strClientParam = String.valueOf(140);
            // The request carries funcid 140, marketid "E" and the current bookId; signRequest
            // runs after bookid is added.
            HashMap mapParam = AppUtils.mapOfPairs("funcid", strClientParam, "marketid", "E");
            String strBookId = String.valueOf(MainApp.adManager.bookId);
            mapParam.put("bookid", strBookId);
            httpRequestTask.signRequest(mapParam);
            httpRequestTask.mode = 1;
            httpRequestTask.url = "https://service.example/v3/bookdata/spokenunit";
            String[] params = new String[0];
            httpRequestTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, params);
        }
    }

    @Override
    public final void onJsonResult(int result, String errorStr, JSONArray json, String transaction) {
        // Only result code 140, matching the funcid sent, is handled; a null array leaves units
        // unchanged.
        if (result == 140) {
            if (json != null) {
                units = new ArrayList();
                for (int i = 0; i < json.length(); i++) {
                    // Row positions map as follows: 0 to index, 1 to url, 3 to title, 4 to order,
                    // 5 to name and 6 to content; missing values default to 0 or "".
                    JSONArray subJson = json.optJSONArray(i);
                    int chapterId = subJson.optInt(0,0);
                    String url = subJson.optString(1, "");
                    subJson.optString(2, "");
                    String title = subJson.optString(3, "");
                    int bookCookie = subJson.optInt(4, 0);
                    String bookName = subJson.optString(5, "");
                    String listenScriptUrl = subJson.optString(6, "");
                    ChapterRecord object = new ChapterRecord();
                    object.title = title;
                    object.name = bookName;
                    object.order = bookCookie;
                    object.url = url;
                    object.content = listenScriptUrl;
                    object.index = chapterId;
                    units.add(object);
                }
                refreshList();
            }
        }
    }

    public final void refreshList() {
        // An empty or missing list only shows a toast; any earlier adapter stays bound.
        if(units == null || units.size() <= 0){
            Toast.makeText(getActivity(),"没有单元信息。", Toast.LENGTH_LONG).show();
            return;
        }

        // A new adapter and click listener are set on each call, so the list reflects the latest
        // units object.
        final UnitAdapter unitAdapter = new UnitAdapter(this,getActivity(), units);
        listView.setAdapter(unitAdapter);
        listView.setOnItemClickListener(new ColumnItemClickListener(14, this));
        unitAdapter.notifyDataSetChanged();
    }

    /**
     * A statusCode of 0 or less gets the lock overlay and a positive one keeps the picture; unlike
     * spokenList, 0 here means locked rather than free.
     */
    public static void updateItemView(spokenUnit spkUnt, Bitmap resBit, int statusCode, ImageView imageView,
                                   LinearLayout item) {
        int size = spkUnt.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
        Bitmap bmp = resBit, waterBmp;
        if (statusCode <= 0) {
            waterBmp = MiscUtils.drawableToBitmap(spkUnt.activity, R.drawable.ic_locked, size, size, false);
            MiscUtils.drawableToBitmap(spkUnt.activity,R.drawable.ic_square, size, size, false);
            bmp = MiscUtils.blendWatermarkBitmap(bmp, waterBmp);
        }
        imageView.setImageBitmap(bmp);

        TextView view = (TextView) item.findViewById(R.id.tvFree);
        // The free label is always hidden for units; the null check lets row layouts without
        // tvFree be used.
        if (view != null)
            view.setVisibility(View.GONE);
    }
}
