/*
 * Word list for the unit chosen earlier. It reads MainApp.adManager.lastUnit, sets the title bar,
 * makes sure the book's image folder exists, then sends request 117 with that unit's id.
 * onJsonResult turns each returned row array into an ApiResponse in items and binds the rows to
 * the list through ItemListAdapter. An empty result shows a placeholder title instead. When no
 * unit has been chosen, the screen navigates straight back to the unit screen.
 */
package com.cysaren.cz.columns.wordvideo;

import app.listeners.AppUtils;
import adapter.ItemListAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;


import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.data.ApiResponse;

public class WordvideoList extends BaseMainFragment {

	/**
	 * Folder for the current book's images; onViewCreated creates it when it is missing.
	 */
	public String imgDir;	//目录

    public LayoutInflater inflater;
    public ListView listView;
    public TextView titleView;

    /**
     * Rows built by onJsonResult; each non-null result replaces them, and a null result array
     * leaves them as they were.
     */
    public ArrayList items;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.imagePath = "WordvideoList";
        return this.inflater.inflate(R.layout.fragment_wordvideolist, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BookInfo.UnitInfo unit = MainApp.adManager.lastUnit;
        // Without a selected unit there is nothing to list, so it returns to the unit screen
        // before any view lookup or request.
        if(unit==null) {
			activity.navController.navigate(R.id.id_wordvideounit);
			return;
		}
		activity.updateTitleBar("单词精讲", unit.unitname);

		//文件夹
        this.imgDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId,"/img/");
        File createFolder = new File(this.imgDir);
        // If the folder is missing and cannot be created, setup stops here and the list, back
        // button and request are all skipped.
        if (!createFolder.exists() && !createFolder.mkdirs()) { return; }

        //列表框
        listView = (ListView)rootView.findViewById(R.id.lvWords);
        this.titleView = (TextView)rootView.findViewById(R.id.tvTitle);
        this.titleView.setText(MainApp.adManager.lastUnit.unitname);
        View btnBack = rootView.findViewById(R.id.ivBack);
        btnBack.setOnClickListener(new BackClickListener(this));//用于单词页面返回单元
        ErrorBookRequest request = new ErrorBookRequest(activity);
        // Request parameters are function id 117 and the unit id; signRequest receives this map
        // before the request is sent.
        HashMap sign = AppUtils.singletonMap("funcid", String.valueOf(117));
        sign.put("unitid", String.valueOf(MainApp.adManager.lastUnit._id));
        request.signRequest(sign);
        request.mode = 1;
        request.url ="https://app.service.example/v3/worddata/wordvideolist";
        request.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
    }

    @Override
    public final void onJsonResult(int funcid, String error, JSONArray jsonArray, String action) {
        // Results for any other function id are ignored.
        if (funcid == 117) {
            if (jsonArray != null) {
                items = new ArrayList();
                String itemstr;

                for(int i=0; i<jsonArray.length(); i++) {
                    JSONArray itemArr = jsonArray.optJSONArray(i);
                    ApiResponse itemobj =new ApiResponse();

                    itemArr.optInt(0, 0);
                    itemstr = itemArr.optString(2, "");
                    // Both CRLF and ^ become <br>, then doubled tags are merged in one
                    // left-to-right pass: "a^^^b" becomes "a<br><br><br>b" and then "a<br><br>b".
                    itemstr = itemstr.replace("\r\n", "<br>").replace("^", "<br>").replace("<br><br>", "<br>");
                    // Column 1 and columns 3 to 7 are stored as strings, empty when absent; column
                    // 2 holds the cleaned text.
                    itemobj.message = itemArr.optString(1, "");
                    itemobj.data = itemstr;
                    itemobj.token = itemArr.optString(3, "");
                    itemobj.timestamp = itemArr.optString(4, "");
                    itemobj.url = itemArr.optString(5, "");
                    itemobj.error = itemArr.optString(6, "");
                    itemobj.extra = itemArr.optString(7, "");
                    items.add(itemobj);
                }
            }
            // Also reached when jsonArray is null; in that case earlier items are bound again, or
            // the placeholder title is set if there are none.
            if(items!=null && items.size()>0) {
                ItemListAdapter adapter = new ItemListAdapter(this, items, 5);
                this.listView.setAdapter(adapter);
                listView.setOnItemClickListener(new ColumnItemClickListener(5, this));
            }else {
                titleView.setText("数据整理中...");
            }
        }
    }
}
