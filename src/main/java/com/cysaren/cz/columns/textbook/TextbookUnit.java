/*
 * A fragment that shows a textbook's units in a grid. On view creation it makes the unit
 * directory, then either shows the unit list already held on MainApp.adManager or shows a waiting
 * popup and requests all units. onJsonResult parses a code-100 reply into that shared list,
 * rebuilds the grid and closes the popup. refreshUnitList keeps only text units, fills their
 * display fields and publishes them as bookmarks. applyProgressState styles one grid cell from a
 * progress value.
 */
package com.cysaren.cz.columns.textbook;

import app.listeners.AppUtils;

import adapter.UnitAdapter;

import adapter.ItemClickDispatcher;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.AutoRowHeightGridView;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class TextbookUnit extends BaseMainFragment {
	/**
	 * Assigned in onViewCreated. refreshUnitList dereferences it, so the grid must exist before a
	 * unit list is shown.
	 */
	public AutoRowHeightGridView gridView;

	// Unit Dir
	public String unitDir;

	/**
	 * Only result code 100, the code passed to fetchAllUnits, is handled. A null array leaves the
	 * list unchanged but still closes the popup.
	 */
	@Override
	public final void onJsonResult(int i, String s, JSONArray jsonArray, String s1) {

		if( i == 100 ){
			if( jsonArray != null ) {
				Gson gson = new Gson();
				// The TypeToken carries the ArrayList element type into Gson, which a plain class
				// literal would lose. The result replaces the shared unit list.
				MainApp.adManager.unitList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {}.getType());
				refreshUnitList();
			}

			if( popupWindow != null ) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		imagePath = "TextbookUnit";
		
		View viewRoot = inflater.inflate(R.layout.fragment_wordunit, container, false);
		
		return viewRoot;
	}
	
	@Override
	public final void onDestroyView()
	{
		// The popup is dismissed with the view so it is not left showing over a destroyed screen.
		super.onDestroyView();
		if( popupWindow != null ) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		activity.updateTitleBar(MainApp.adManager.fontName, "课文详解");
		
		gridView = rootView.findViewById(R.id.gvUnitlist);
		
		// The path is built from the files directory, "/book", the book id and "/unit/".
		unitDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/unit/");
		File file = new File(unitDir);
		// If the directory cannot be created, the method returns before the grid is filled or
		// units are requested, which leaves the screen empty.
		if( ! file.exists() )
			if( ! file.mkdirs() )
				return;

		// A non-empty list already held in memory is reused, so no request is made.
		if( MainApp.adManager.unitList != null && MainApp.adManager.unitList.size() > 0 )
			refreshUnitList();
		else {
			// This popup is focusable and centred on the decor view. It stays until onJsonResult
			// or onDestroyView dismisses it.
			popupWindow = new PopupWindow();
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			View pwView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
			//处理popWindow 显示内容
			popupWindow.setContentView(pwView);
			//根据提供的父控件，显示窗口景象。
			popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

			ErrorBookRequest apiRequestTask = new ErrorBookRequest(activity);
			apiRequestTask.fetchAllUnits(String.valueOf(100));
		}
	}

	public final void refreshUnitList(){
		// Callers reach this only with a non-null list. An empty one just shows the "no unit
		// information" toast.
		if (MainApp.adManager.unitList.size() > 0) {
			ArrayList<BookInfo.UnitInfo> displayUnits = new ArrayList<BookInfo.UnitInfo>();
			for (int i = 0; i < MainApp.adManager.unitList.size(); i++) {
				BookInfo.UnitInfo unitInfo = (BookInfo.UnitInfo) MainApp.adManager.unitList.get(i);
				// _index keeps each unit's position in the full list, so it still points at the
				// same entry of unitList after filtering.
				unitInfo._index = i;
				if( unitInfo.is_text > 0 ) {
					// For example, unitname "Unit 1" and unittitle "Hello" give "Unit 1 Hello",
					// while equal strings appear once.
					if (!unitInfo.unittitle.equals(unitInfo.unitname))
						unitInfo.fullName = unitInfo.unitname + " " + unitInfo.unittitle;
					else
						unitInfo.fullName = unitInfo.unitname;

					// Ad blocking takes priority (102), then night mode (101). Otherwise the type
					// is 2 - is_text, so is_text 1 gives 1 and is_text 2 gives 0.
					if (MainApp.isAdBlocked)
						unitInfo.userType = 102;
					else if (MainApp.adManager.nightMode)
						unitInfo.userType = 101;
					else
						unitInfo.userType = 2 - unitInfo.is_text;

					displayUnits.add(unitInfo);
				}
			}

			// The filtered list itself becomes bookmarks, so the adapter and other readers share
			// the same objects.
			MainApp.adManager.bookmarks = displayUnits;

			// 设置适配器
			UnitAdapter adapter = new UnitAdapter(this, getActivity(), displayUnits);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new ItemClickDispatcher(this, 22));

		}else
			Toast.makeText(getActivity(),  "没有单元信息。", Toast.LENGTH_LONG).show();
	}

	/**
	 * A progress of zero or less shows the lock and a gray overlay. The rate view is visible only
	 * from 1 to 99. It is INVISIBLE, not GONE, at 0 or at 100 and above, so the cell layout keeps
	 * its space.
	 */
	public static void applyProgressState(TextbookUnit ctx, FrameLayout frameWordUnit, Bitmap bitmapIcon,
										  int progress, ImageView imageIcon, ImageView imageLock, TextView rate) {

		if( progress <= 0 ) {
			imageLock.setVisibility(View.VISIBLE);
			frameWordUnit.setForeground(ctx.getResources().getDrawable(R.drawable.shape_transgray));
		}else {
			imageLock.setVisibility(View.GONE);
			frameWordUnit.setForeground(null);
		}

		if( imageIcon != null )
			imageIcon.setImageBitmap(bitmapIcon);

		if( rate != null ) {
			if (progress > 0 && progress < 100) {
				rate.setVisibility(View.VISIBLE);
			} else
				rate.setVisibility(View.INVISIBLE);
		}
	}
}
