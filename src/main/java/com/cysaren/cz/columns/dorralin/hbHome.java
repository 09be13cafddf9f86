/*
 * Shows the picture-book categories of the current book in a grid. onViewCreated first makes sure
 * the book's image folder exists and stops if it cannot be created. It then sends a signed request
 * with funcid 134 on a background executor. onJsonResult turns each returned row into a TagInfo
 * and binds the list to gridView through a UnitAdapter, or shows a notice when the list is empty.
 */
package com.cysaren.cz.columns.dorralin;

import adapter.UnitAdapter;

import app.listeners.AppUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.app.utilitis.AutoRowHeightGridView;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.data.TagInfo;

public class hbHome extends BaseMainFragment {

    public AutoRowHeightGridView gridView;
    public String bookDir;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "HBHome";
        return inflater.inflate(R.layout.fragment_hbhome, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.updateTitleBar(MainApp.adManager.fontName, "绘本故事");

        // 文件夹
        gridView = (AutoRowHeightGridView) rootView.findViewById(R.id.gvHBbook);
        // The folder path is assembled from the app files path and the current book id.
        bookDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/img/");
        File file = new File(bookDir);
        // The request is only sent when the folder already exists or mkdirs succeeds.
        if (!file.exists() && !file.mkdirs()) {
            return;
        }

        // 获取栏目
        ErrorBookRequest reqTask = new ErrorBookRequest(activity);
        HashMap par = AppUtils.mapOfPairs("funcid", String.valueOf(134)
                , "marketid", "E");

        AppUtils.putIntAndPair(MainApp.adManager.bookId, par, "bookid", "groupid", "1");
        reqTask.signRequest(par);
        reqTask.mode = 1;
        reqTask.url = "https://app.service.example/v3/bookdata/bookinbook";
        // The result arrives in onJsonResult, which filters on function id 134.
        reqTask.executeOnExecutor(ErrorBookRequest.cachedExecutor);
    }

    @Override
    public final void onJsonResult(int nFuncID, String param, JSONArray jsonA, String packetid) {
        // Responses from other function ids, or with a null array, are ignored.
        if (nFuncID == 134 && jsonA != null) {
            ArrayList listA = new ArrayList();
            for (int a = 0; a < jsonA.length(); a++) {
                // Each row is a positional array: index 0 is the count, 1 the id, 3 the slug and 4
                // the name. Index 2 is read but not used, and missing entries fall back to 0 or
                // "".
                JSONArray temA = jsonA.optJSONArray(a);
                int cnt = temA.optInt(0, 0);
                String cat = temA.optString(1, "");
                temA.optString(2, "");
                String clr = temA.optString(3, "");
                String tit = temA.optString(4, "");

                TagInfo vo = new TagInfo();
                vo.count = cnt;
                vo.id = cat;
                vo.slug = clr;
                vo.name = tit;
                // Adding at index size() appends, so the grid keeps the server's order.
                listA.add(listA.size(), vo);
            }
            // An empty response leaves the grid without an adapter and shows a notice instead.
            if (listA.size() > 0) {
                // 书架模式
                UnitAdapter adapt = new UnitAdapter(this, getActivity(), listA);
                gridView.setAdapter(adapt);
                gridView.setOnItemClickListener(new ColumnItemClickListener(7, this));
            } else {
                Toast.makeText(getActivity(), "内容整理中...", Toast.LENGTH_LONG).show();
            }
        }
    }
}
