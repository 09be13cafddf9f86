/*
 * A search screen for videos. On view creation it restores the last keyword and result list from
 * shared preferences, parsing the saved JSON with Gson into unitInfo.m_videolist, and lists those
 * results when the keyword is not empty. The search and clear buttons are handled by
 * FindVideoSearchListener and BackClickListener7. A reply with code 107 appends each row to the
 * list, shows the list or the tips, saves the keyword and list back to preferences, and dismisses
 * any waiting popup.
 */
package com.cysaren.cz.columns.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ganhuo.LessonItemViewBinder;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import adapter.ItemClickDispatcher;
import app.listeners.AppUtils;

public class findVideo extends BaseMainFragment
{
	/**
	 * When MainApp.adManager.lastUnit is the same object favoriteList reads, restoring or
	 * appending here changes the very m_videolist that screen caches.
	 */
	public final BookInfo.UnitInfo unitInfo = MainApp.adManager.lastUnit;
	public ListView listView;
	public EditText searchInput;
	public TextView tipsView;
	public Button clearButton;
	public View splitView;
	/**
	 * Restored from preferences and written back with each 107 result, paired with the saved list.
	 */
	public String searchKeyword;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		imagePath = "FindVideo";
		return inflater.inflate(R.layout.fragment_findvideo, container, false); //使用false标识，自已负责将视图与容器关联起来
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		this.activity.updateTitleBar(null,"查找视频");
		listView = rootView.findViewById(R.id.lvSectionlist);
		tipsView = rootView.findViewById(R.id.tvTips);
		clearButton = rootView.findViewById(R.id.btClear);
		splitView = rootView.findViewById(R.id.vvSplit);
		searchInput = rootView.findViewById(R.id.edInput);
		Button searchButton=rootView.findViewById(R.id.btQuery);

		tipsView.setVisibility(View.GONE);
		SharedPreferences prefssystem;
		Context context = activity.getApplicationContext();
		prefssystem = context.getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE);
		searchKeyword = prefssystem.getString("FindSongString", "");
		String searchSongs = prefssystem.getString("FindSongList", "");
		// The saved list replaces m_videolist only when the stored string is not empty. Gson reads
		// numbers held as Object as Double, so restored VideoID and UserType values are not the
		// Integer objects fresh rows hold.
		if (!TextUtils.isEmpty(searchSongs)){
			unitInfo.m_videolist=new Gson().fromJson(searchSongs,new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		}

		// An empty keyword hides the clear button and divider and lists nothing, even if a list
		// was restored.
		if (!TextUtils.isEmpty(searchKeyword))
		{
			searchInput.setText(searchKeyword);
			clearButton.setVisibility(View.VISIBLE);
			splitView.setVisibility(View.VISIBLE);
			// A keyword with a null or empty list shows the tips view instead of results.
			if (unitInfo.m_videolist!=null && unitInfo.m_videolist.size()>0){
				tipsView.setVisibility(View.GONE);
				this.showResults();
			}
			else
			{
				tipsView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			searchInput.setText("");
			clearButton.setVisibility(View.GONE);
			splitView.setVisibility(View.GONE);
		}
		searchButton.setOnClickListener(new FindVideoSearchListener(findVideo.this));
		clearButton.setOnClickListener(new BackClickListener7(findVideo.this));
	}

	@Override
	public final void onJsonResult(int requestCode,String msg,JSONArray result,String tag) //Json请求结束
	{
		// Rows are appended to whatever m_videolist already holds; this method does not clear it,
		// so earlier rows remain unless they were cleared before the request.
		if (requestCode==107){
			if (result!=null){
				for (int i=0;i<result.length();i++){
					JSONArray item=result.optJSONArray(i);
					int VideoID=item.optInt(0,0);
					String VideoName=item.optString(1,"");
					String FileName=item.optString(2,"");
					String FileURL=item.optString(3,"");
					int MediaType=item.optInt(4,0);
					String Script=item.optString(5,"");
					int Part=item.optInt(6,0);
					String SubName=item.optString(7,"");
					// Uses the same UserType priority as favoriteList: 102, then 101, then 1 for
					// an index below freecount, else 0.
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

					HashMap<String,Object> map=new HashMap<>();
					AppUtils.putIntAndPair(VideoID,map,"VideoID", "VideoName",VideoName);
					map.put("SubName", SubName);
					map.put("FileName", FileName);
					map.put("FileURL", FileURL);
					// MediaType and Part are stored as String here, while favoriteList stores them
					// as Integer, so code reading these maps sees either type.
					map.put("MediaType", String.valueOf(MediaType));
					AppUtils.putIntAndPair(UserType,map,"UserType", "Script",Script);
					map.put("Part", String.valueOf(Part));
					unitInfo.m_videolist.add(map);
				}

				if (unitInfo.m_videolist.size() > 0){
					tipsView.setVisibility(View.GONE);
					this.showResults();
				}
				else
				{
					tipsView.setVisibility(View.VISIBLE);
				}

				// Saved after each non-null reply so the next onViewCreated can restore both
				// keyword and list; apply writes in the background without blocking.
				SharedPreferences.Editor prefsedit= AppUtils.getPrefsEditor(activity,"WSQSBXGNYYFiles",Context.MODE_PRIVATE);
				prefsedit.putString("FindSongString", searchKeyword);
				prefsedit.putString("FindSongList",new Gson().toJson(unitInfo.m_videolist));
				prefsedit.apply();
			}
			// Dismissed for any 107 reply, including a null result, so a waiting popup does not
			// outlast the reply.
			if (popupWindow!=null){
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}

	@Override
	public final void onDestroyView(){
		super.onDestroyView();
		if (popupWindow!=null){
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Binds m_videolist with LessonItemViewBinder(4) and click code 29, and is called again after
	 * each reply so newly appended rows appear.
	 */
	public final void showResults()
	{
		SimpleAdapter simplead = new SimpleAdapter(activity, unitInfo.m_videolist, R.layout.item_videosection,
				new String[]{"UserType","VideoName","SubName"}, new int[]{R.id.rlSection,R.id.tvSectionName,R.id.tvSubName});
		simplead.setViewBinder(new LessonItemViewBinder(4));
		listView.setAdapter(simplead);
		listView.setOnItemClickListener(new ItemClickDispatcher(findVideo.this, 29));
	}
}
