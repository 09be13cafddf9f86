/*
 * Fragment that lists the lessons of the unit in MainApp.adManager.lastUnit. The list is cached in
 * that unit's m_classlist. When the cache is null or empty, the view shows a waiting popup and
 * sends request 146. onJsonResult then turns each returned array into a row map, binds the list
 * and closes the popup. When the cache already has rows, the list is bound at once with no
 * request.
 */
package com.cysaren.cz.columns.ganhuo;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo.UnitInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.util.ArrayList;
import java.util.HashMap;

import adapter.ItemClickDispatcher;
import app.listeners.AppUtils;

import org.json.JSONArray;

/**
 * ClassList —— 干货小视频列表
 */
public class classList extends BaseMainFragment 
{
	//选段列表
	public ListView sectionList;
	//单元信息
	public final UnitInfo unitInfo = MainApp.adManager.lastUnit;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		imagePath = "ClassList";
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_videolist, container, false);
	}
	
	/**
	 * The popup is anchored to the activity window, so it is dismissed here to keep it from
	 * outliving the fragment's view.
	 */
	@Override  
    public final void onDestroyView() 
	{
        super.onDestroyView();
        if(popupWindow != null)
		{
        	popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) 
	{
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar("干货课堂", unitInfo.unitname);
        
		sectionList = (ListView) rootView.findViewById(R.id.lvSectionlist);

		// A null or empty cache both trigger a fetch. A list left empty by a failed request is
		// therefore fetched again on the next visit.
		if (unitInfo.m_classlist == null || unitInfo.m_classlist.size() <= 0) 
		{
			
			popupWindow = new PopupWindow();
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);

		    View lessonPopView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
		    popupWindow.setContentView(lessonPopView); 
			popupWindow.showAtLocation(this.requireActivity().getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
			
			// The empty list is created before the request so that onJsonResult can append rows to
			// it.
			unitInfo.m_classlist = new ArrayList<HashMap<String, Object>>();
			ErrorBookRequest getlessonlist = new ErrorBookRequest(activity);			
			HashMap<String, String> params = AppUtils.mapOfPairs("funcid", String.valueOf(146),
					"marketid", "E");
			params.put("bookid", String.valueOf(MainApp.adManager.bookId));
			params.put("unitid", String.valueOf(MainApp.adManager.lastUnit._id));
			getlessonlist.signRequest(params);
			getlessonlist.mode = 1;
			getlessonlist.url = "https://api.example/v3/Lesson/lessonlist2";
			// No URLs are passed as task arguments. The endpoint comes from the url field set
			// above.
			String[] strurls = new String[0];
			getlessonlist.executeOnExecutor(ErrorBookRequest.cachedExecutor, strurls);
		}
		else
		{
			bindLessonList();
		}
    }
	
	//显示课文列表
	public final void bindLessonList()
	{
		// Targets pair with the key array by position. UserType goes to the rlSection container,
		// which LessonItemViewBinder styles as locked or free. LessonName goes to tvSectionName
		// and SubName to tvSubName.
		int[] items = new int[] {R.id.rlSection, R.id.tvSectionName, R.id.tvSubName };
		
		SimpleAdapter sectionArray = new SimpleAdapter(activity,
				unitInfo.m_classlist,
				R.layout.item_videosection, 
				new String[] { "UserType", "LessonName", "SubName"},
				items);
	
		sectionArray.setViewBinder(new LessonItemViewBinder(0));

		sectionList.setAdapter(sectionArray);
		sectionList.setOnItemClickListener(new ItemClickDispatcher(this,9));	
	}
	
	/**
	 * 数据返回
	 */
	@Override
	public final void onJsonResult(int result,String errstr,JSONArray jsondata,String message)
	{
		// Only request 146 is handled. Other result codes are ignored, and the popup stays open.
		switch (result)
		{
		case 146:
			// When jsondata is null nothing is added or bound, but the waiting popup below is
			// still dismissed.
			if(jsondata != null)
		     {
			for (int i = 0; i < jsondata.length(); i++) 
			{
				// Each element is a positional array: id, file link, file URL, name, subtitle, two
				// info strings, user type and lesson type. Missing entries default to 0 or "".
				JSONArray x = jsondata.optJSONArray(i);
				int lessonid = x.optInt(0, 0);
				String filelink = x.optString(1, "");
				String fileurl = x.optString(2, "");
				String lessonname = x.optString(3, "");
				String subname = x.optString(4, "");
				String lessoninfo = x.optString(5, "");
				String secondinfo = x.optString(6, "");
				int usertype = x.optInt(7, 0);
				int lessontype = x.optInt(8, 0);

				HashMap<String, Object> unititem = new HashMap<String, Object>();

				unititem.put("LessonID", lessonid);
				unititem.put("LessonName", lessonname);
				unititem.put("SubName", subname);
				unititem.put("FileName", filelink);
				unititem.put("FileURL", fileurl);
				unititem.put("LessonInfo", lessoninfo);
				unititem.put("TeacherInfo", secondinfo);
				unititem.put("UserType", usertype);
				unititem.put("LessonType", lessontype);

				// Rows are appended to whatever the cached list already holds. The UserType key
				// later drives the lock styling.
				unitInfo.m_classlist.add(unititem);
			}
			
			bindLessonList();
		     }

			// Closed whether or not data arrived, so the waiting popup never stays after a 146
			// reply.
			if (popupWindow != null) 
			{
				popupWindow.dismiss();
				popupWindow = null;
			}
			break;
		default:
			break;
		}
	}
}
