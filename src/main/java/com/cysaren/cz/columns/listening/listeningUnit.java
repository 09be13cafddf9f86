/*
 * Shows the listening units of the current book. After making sure the book's unit folder exists,
 * it either shows units it already holds or asks the server for them (request 140). onJsonResult
 * maps each response row to a ChapterRecord and passes the list to showUnits, which binds it
 * through UnitAdapter with a ColumnItemClickListener. A static helper paints a unit's icon and
 * overlays a lock when the unit is not free.
 */
package com.cysaren.cz.columns.listening;

import adapter.UnitAdapter;

import app.listeners.AppUtils;

import android.content.res.Resources;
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

import app.data.ChapterRecord;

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

public class listeningUnit extends BaseMainFragment {

    /**
     * Per-book unit folder; setup stops if this folder can neither be found nor created.
     */
    public String unitDir;
    public ListView listView;
    /**
     * ChapterRecord list from response 140; it is kept when the view is created again, so the
     * request is not repeated while the list has entries.
     */
    public ArrayList units;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "ListeningUnit";
        return inflater.inflate(R.layout.fragment_spokenunit, container, false);
    }


    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        activity.updateTitleBar(null, "听力练习");

        unitDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/unit/");
        File f = new File(unitDir);
        // If the folder is unavailable, listView stays unset and no request is sent.
        if (f.exists() || f.mkdirs()) {
            listView = rootView.findViewById(R.id.lvUnitlist);
            // Units already held are shown at once; a null or empty list triggers a fresh request.
            if (units != null && units.size() > 0)
                showUnits();
            else {
                ErrorBookRequest task = new ErrorBookRequest(activity);
                String func = String.valueOf(140);
                HashMap<String, String> params = AppUtils.mapOfPairs("funcid", func, "marketid", "E");
                params.put("bookid", String.valueOf(MainApp.adManager.bookId));
                task.signRequest(params);
                task.mode = 1;
                task.url = "https://api.example/v3/bookdata/listeningunit";
                task.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
            }
        }
    }

    // Marks units that are not free with a lock overlay and hides the free label
    public static void applyUnitIcon(listeningUnit screen, Bitmap unitBmp, int isFree, ImageView ivUnit, LinearLayout llDownloadTop) {
        Bitmap bmpMark, bmpNew;
        Resources resources = screen.getResources();
        int itemSize = resources.getDimensionPixelSize(R.dimen.App_size_dp60);
        // An isFree of zero or below blends the lock image onto the unit bitmap, while any
        // positive value shows the bitmap unchanged; the lock is sized to the app's 60dp dimension
        // in pixels.
        if (isFree <= 0) {
            bmpMark = MiscUtils.drawableToBitmap(screen.activity, R.drawable.ic_locked, itemSize, itemSize, false);
            MiscUtils.drawableToBitmap(screen.activity, R.drawable.ic_square, itemSize, itemSize, false);
            bmpNew = MiscUtils.blendWatermarkBitmap(unitBmp, bmpMark);
            ivUnit.setImageBitmap(bmpNew);
        } else {
            ivUnit.setImageBitmap(unitBmp);
        }
        // The free label is hidden in both cases; a layout without it is left alone.
        TextView tvFree = llDownloadTop.findViewById(R.id.tvFree);
        if (tvFree != null)
            tvFree.setVisibility(View.GONE);
    }

    @Override
    public final void onJsonResult(int action, String result, JSONArray data, String res) {
        int recNo;
        // 140: unit list of the current book
        if (action == 140) {
            // Null data leaves any earlier units untouched and shows nothing; an empty array
            // replaces them with an empty list, so showUnits shows its toast.
            if (data != null) {
                units = new ArrayList<ChapterRecord>();
                int n = data.length();
                for (int i = 0; i < n; i++) {
                    JSONArray nr = data.optJSONArray(i);
                    // Row fields: 0 is the index, 1 the url, 3 the content, 4 the order, 5 the
                    // title and 6 the name; field 2 is not used.
                    recNo = nr.optInt(0, 0);
                    String src = nr.optString(1, "");
                    nr.optString(2, "");
                    String content = nr.optString(3, "");
                    int order = nr.optInt(4, 0);
                    String cnname = nr.optString(5, "");
                    String ename = nr.optString(6, "");
                    ChapterRecord rec = new ChapterRecord();
                    rec.title = cnname;
                    rec.name = ename;
                    rec.order = order;
                    rec.url = src;
                    rec.content = content;
                    rec.index = recNo;
                    units.add(rec);
                }
                showUnits();
            }
        }
    }


    public final void showUnits() {

        // Binds a new adapter on each call; with no units it only shows a long toast saying there
        // is no unit information.
        if (units != null && units.size() > 0) {
            UnitAdapter adapter = new UnitAdapter(this, getActivity(), units);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ColumnItemClickListener(10, this));
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
        }
    }
}
