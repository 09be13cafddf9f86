/*
 * Shows the current unit's favorite videos in a list. If the unit has no cached list, or the
 * shared favoritesChanged flag is set, onViewCreated shows a waiting popup, replaces the list and
 * sends a request with function id 105. onJsonResult then turns each returned row into a map,
 * appends it to unitInfo.m_videolist, clears the flag and binds the list. Otherwise the cached
 * list is bound at once. The popup is dismissed when the 105 reply arrives or when the view is
 * destroyed.
 */
package com.cysaren.cz.columns.video;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ganhuo.LessonItemViewBinder;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import adapter.ItemClickDispatcher;
import app.listeners.AppUtils;

public class favoriteList extends BaseMainFragment
{
	/**
	 * Read once when the fragment is created; a later change to MainApp.adManager.lastUnit is not
	 * seen here.
	 */
	public final BookInfo.UnitInfo unitInfo = MainApp.adManager.lastUnit;
	public ListView listView;
	public TextView tipsView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		imagePath = "FavoriteList";
		return inflater.inflate(R.layout.fragment_videolist, container, false); //使用false标识，自已负责将视图与容器关联起来
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		this.activity.updateTitleBar(null,unitInfo.unitname);
		listView = rootView.findViewById(R.id.lvSectionlist);
		tipsView = rootView.findViewById(R.id.tvTips);
		tipsView.setVisibility(View.GONE);

		// Reload when there is no cached list or when favoritesChanged is set; otherwise bind the
		// cached list at once.
		if ((unitInfo.m_videolist == null) || (unitInfo.m_videolist.size() <= 0) || (MainApp.adManager.favoritesChanged))
		{
			// This waiting popup is shown centred on the activity's decor view and stays up until
			// onJsonResult or onDestroyView dismisses it.
			popupWindow = new PopupWindow();
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			View PopAddsongLayout = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
			popupWindow.setContentView(PopAddsongLayout);
			View rootview = requireActivity().getWindow().getDecorView();
			popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
			// Clearing in place also empties the old list for any adapter still holding it; reply
			// rows go only into the new list made below.
			if (unitInfo.m_videolist != null)
			{
				unitInfo.m_videolist.clear();
				unitInfo.m_videolist.trimToSize();
				unitInfo.m_videolist = null;
			}
			unitInfo.m_videolist = new ArrayList<>();
			// StudyingPage is set on the live MainApp.adManager.lastUnit, which is a different
			// object from unitInfo if lastUnit changed after this fragment was created.
			MainApp.adManager.lastUnit.StudyingPage = 1;
			ErrorBookRequest task=new ErrorBookRequest(activity);
			HashMap<String,String> map=AppUtils.singletonMap("funcid",String.valueOf(105));
			AppUtils.putIntAndPair(MainApp.adManager.bookId,map,"bookid","pageindex","0");
			map.put("pagesize","0");
			task.signRequest(map);
			task.mode = 1;
			task.url="https://api.example/v3/userdata/videobook";
			task.executeOnExecutor(ErrorBookRequest.cachedExecutor);
		}
		else
		{
			this.bindVideoList();
		}
	}

	@Override
	public final void onJsonResult(int requestCode,String msg,JSONArray result,String tag) //Json请求结束
	{
		// Only code 105 is handled here. The tips view is shown first and hidden again only when
		// at least one row was added.
		if (requestCode==105){
			tipsView.setVisibility(View.VISIBLE);
			if (result!=null){
				// The reply is read by position: 0 status, 1 length, 2 page count, 3 current page
				// and 4 the item rows, with the given defaults used for any missing value.
				int CallStatus=result.optInt(0,0);
				int Length=result.optInt(1,20);
				int numPages=result.optInt(2,0);
				int curPage=result.optInt(3,0);
				JSONArray listArray=result.optJSONArray(4);
				// Items are taken only if the list exists and both page numbers are positive.
				// Otherwise favoritesChanged stays set and the next view reloads.
				if (listArray!=null && numPages>0 && curPage>0){
					for (int i=0;i<listArray.length();i++){
						JSONArray item=listArray.optJSONArray(i);
						int VideoID=item.optInt(0,0);
						String VideoName=item.optString(1,"");
						String FileName=item.optString(2,"");
						String FileURL=item.optString(3,"");
						int MediaType=item.optInt(4,0);
						String Script=item.optString(5,"");
						int Part=item.optInt(6,0);
						String SubName=item.optString(7,"");
						String AddTime=item.optString(8,"");
						// UserType priority is 102 when ads are blocked, else 101 in night mode,
						// else 1 for rows whose index is below freecount, else 0. For example,
						// with freecount 2 and neither flag set, rows 0 and 1 get 1 and row 2 gets
						// 0.
						int UserType=0; //默认
						if (MainApp.isAdBlocked){
							UserType=102;
						}else if (MainApp.adManager.nightMode)
						{
							UserType=101;
						}
						else if (i<unitInfo.freecount){
							UserType=1;
						}

						// The keys UserType, VideoName and SubName must match the from array in
						// bindVideoList for those fields to show in a row.
						HashMap<String,Object> map=new HashMap<>();
						map.put("VideoID", VideoID);
						map.put("VideoName", VideoName);
						map.put("SubName", SubName);
						map.put("FileName", FileName);
						map.put("FileURL", FileURL);
						map.put("MediaType", MediaType);
						map.put("UserType", UserType);
						map.put("Script", Script);
						map.put("Part", Part);
						map.put("AddTime",AddTime);
						unitInfo.m_videolist.add(map);
					}
					// Cleared once a valid page arrives, even one with no rows; an empty list is
					// still fetched again next time, because onViewCreated also reloads when the
					// list size is 0.
					MainApp.adManager.favoritesChanged = false;
					if (unitInfo.m_videolist.size() > 0){
						tipsView.setVisibility(View.GONE);
						this.bindVideoList();
					}
				}
			}
			// Dismissed for every 105 reply, including a null result or a rejected page, so the
			// waiting popup does not outlast the reply.
			if (popupWindow!=null){
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}

	@Override
	public final void onDestroyView(){
		super.onDestroyView();
		// Covers a view destroyed before the reply; setting the field to null makes the later null
		// check in onJsonResult skip a second dismiss.
		if (popupWindow!=null){
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Builds a new SimpleAdapter over the shared m_videolist. The row's UserType goes to the
	 * section layout and the names go to the two text views; the arguments 3 and 28 pick this
	 * screen's binder and click handling, where findVideo passes 4 and 29.
	 */
	public final void bindVideoList()
	{
		SimpleAdapter simplead = new SimpleAdapter(activity, unitInfo.m_videolist, R.layout.item_videosection,
				new String[]{"UserType","VideoName","SubName"}, new int[]{R.id.rlSection,R.id.tvSectionName,R.id.tvSubName});
		simplead.setViewBinder(new LessonItemViewBinder(3));
		listView.setAdapter(simplead);
		listView.setOnItemClickListener(new ItemClickDispatcher(favoriteList.this, 28));
	}
}
