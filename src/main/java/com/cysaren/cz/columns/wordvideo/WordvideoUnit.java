/*
 * Unit list screen for the word video section. It uses the shared MainApp.adManager.unitList, and
 * when that list is empty it fetches it with request 100 behind a waiting popup. refreshList keeps
 * only units whose is_word2 is above 0, sets their display name and userType, stores them as
 * bookmarks and binds them through UnitAdapter. applyUnitIcon draws a unit's icon, adds a lock
 * overlay when needed, and shows or hides the free label according to userType. The popup is
 * dismissed when the reply arrives or when the view is destroyed.
 */
package com.cysaren.cz.columns.wordvideo;

import com.cysaren.app.utilitis.MiscUtils;
import adapter.UnitAdapter;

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
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseMainFragment;


import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class WordvideoUnit extends BaseMainFragment {

    public ListView unitListView;
    /**
     * Folder for the current book's unit files; it is created when the view is created.
     */
    public String unitDir;

    // Shows the unit icon, overlaid with a lock when the unit is not available
    public static void applyUnitIcon(WordvideoUnit unit, Bitmap bitmap, int userType, ImageView iconView,
            LinearLayout rowLayout) {
        int iconSize = unit.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
        // A userType of zero or below marks a locked unit, so the lock image, sized to
        // App_size_dp60, is laid over the icon.
        if (userType <= 0) {
            Bitmap lockBitmap = MiscUtils.drawableToBitmap(unit.activity, R.drawable.ic_locked, iconSize, iconSize, false);
            MiscUtils.drawableToBitmap(unit.activity, R.drawable.ic_square, iconSize, iconSize, false);
            bitmap = MiscUtils.overlayLogoBitmap(bitmap, lockBitmap);
        }
        iconView.setImageBitmap(bitmap);
        TextView freeView = (TextView) rowLayout.findViewById(R.id.tvFree);
        if (freeView != null) {
            // The free label shows only for userType 1 to 99; locked units and the values 101 and
            // 102 set in refreshList leave it invisible.
            if (userType > 0 && userType < 100) {
                freeView.setVisibility(View.VISIBLE);
                return;
            }
            freeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.imagePath = "WordvideoUnit";
        return inflater.inflate(R.layout.fragment_dianduunit, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(MainApp.adManager.fontName, "单词精讲");//定义头部内容

        this.unitListView = (ListView) rootView.findViewById(R.id.lvUnitlist);//加载单元的列表
        this.unitDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId,"/unit/");

        File createFolder = new File(this.unitDir);
        // If the folder cannot be created, the screen stays empty, with no list and no request.
        if (!createFolder.exists() && !createFolder.mkdirs()) { return; }

        ArrayList units = MainApp.adManager.unitList;
        // A list already loaded on an earlier visit is reused without a new request.
        if( units!=null && units.size()>0) {
            refreshList();
        }else {
            popupWindow = new PopupWindow();
            // -2 is WRAP_CONTENT for both sides and the 17 below is Gravity.CENTER, so the waiting
            // view sits centred over the window.
            popupWindow.setHeight(-2);
            popupWindow.setWidth(-2);
            popupWindow.setFocusable(true);
            View progressView = View.inflate(getActivity(), R.layout.popwindow_waiting, (ViewGroup) null);
            popupWindow.setContentView(progressView);
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), 17, 0, 0);//等待列表加载
            ErrorBookRequest request = new ErrorBookRequest(activity);
            // The reply arrives through onJsonResult with function id 100.
            request.fetchAllUnits(String.valueOf(100));//加载页面请求
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the popup from staying on screen when the view goes away before
        // the reply arrives.
        if(popupWindow!=null) {
            popupWindow.dismiss();
            popupWindow =null;
        }
    }

    @Override
    public final void onJsonResult(int funcid, String error, JSONArray jsonArray, String action) {
        if (funcid == 100) {
            // A null array leaves the shared list unchanged, but the popup is still dismissed
            // below.
            if (jsonArray != null) {
                // Gson maps each JSON object to BookInfo.UnitInfo, and the result replaces the
                // shared list in MainApp.adManager.
                MainApp.adManager.unitList = (ArrayList) (new Gson()).fromJson(jsonArray.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {  }.getType());//Json加载到列表
                refreshList();//加载解析列表
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow =null;
            }
        }
    }

    public final void refreshList() {
        // Both callers here make sure unitList is not null: onViewCreated checks it, and
        // onJsonResult assigns it first.
        if(MainApp.adManager.unitList.size()>0) {
            ArrayList scanUnits = new ArrayList();
            BookInfo.UnitInfo itemobj;
            for(int i=0; i< MainApp.adManager.unitList.size(); i++) {
                itemobj = (BookInfo.UnitInfo) MainApp.adManager.unitList.get(i);
				// _index is the position in the full list, not the filtered one, so it still
				// points into unitList after units without word videos are dropped.
				itemobj._index=i;
				if (itemobj.is_word2 >0 ) {
					// fullName joins the name and title with a space unless the two are equal, so
					// "Unit 1" and "Hello" give "Unit 1 Hello".
					if (!itemobj.unittitle.equals(itemobj.unitname)) {
						itemobj.fullName =itemobj.unitname +" "+itemobj.unittitle;
					}else {
						itemobj.fullName =itemobj.unitname;
					}
					// Blocked ads give 102 and night mode gives 101; otherwise 2 - is_word2 gives
					// 1 when is_word2 is 1, and 0 (a locked unit under applyUnitIcon) when
					// is_word2 is 2.
					if(MainApp.isAdBlocked) {
						itemobj.userType = 102;
					}else if(MainApp.adManager.nightMode) {
						itemobj.userType = 101;
					}else {
						itemobj.userType = 2 - itemobj.is_word2;
					}
					scanUnits.add(itemobj);
				}
            }
			// The filtered list, not the full one, is what gets stored as bookmarks.
			MainApp.adManager.bookmarks = scanUnits;
            UnitAdapter adapter = new UnitAdapter(this, getActivity(), scanUnits);
            this.unitListView.setAdapter(adapter);
            unitListView.setOnItemClickListener(new ColumnItemClickListener(6,this));

        }else {
            // When there are no units at all, a long toast appears and the list is left unbound.
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
        }
    }
}
