/*
 * Loads and shows the rhymes of one unit. onViewCreated sets the title, makes an empty item list,
 * shows a centred waiting popup and sends the request. onJsonResult turns each reply row into a
 * map keyed by column name, binds the maps to the list and then dismisses the popup. Both that
 * path and onDestroyView null-check the popup and clear it after dismissing, so whichever runs
 * second does nothing.
 */
package com.cysaren.cz.columns.rhyme;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ganhuo.LessonItemViewBinder;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;

import java.util.ArrayList;
import java.util.HashMap;

import app.permission.DeviceUtil;

import org.json.JSONArray;

/**
 * The rhymes of the unit chosen in rhymeHome (DeviceUtil.retryCount holds its index, textA its
 * name). The list comes from Lesson/videolist (funcid 80) in the rhyme book; a tap on an open
 * rhyme hands the list and the index to rhymeMain (ColumnItemClickListener kind 16).
 */
public class rhymeList extends BaseMainFragment {
    public ListView listView;
    /**
     * One map per rhyme, recreated empty in each onViewCreated, so a new view starts without
     * earlier rows.
     */
    public ArrayList<HashMap<String, Object>> items;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "RhymeList";
        return inflater.inflate(R.layout.fragment_videolist, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The view can close before the reply arrives, so the waiting popup is dismissed here
        // rather than left on screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar("童谣", DeviceUtil.textA);
        listView = (ListView) rootView.findViewById(R.id.lvSectionlist);
        // Must exist before the request is sent, because onJsonResult appends to it without a null
        // check.
        items = new ArrayList<HashMap<String, Object>>();
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(View.inflate(getActivity(), R.layout.popwindow_waiting, null));
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        new ErrorBookRequest(activity).fetchVideoList(String.valueOf(80), String.valueOf(rhymeHome.RHYME_BOOK), String.valueOf(DeviceUtil.retryCount));
    }

    @Override
    public final void onJsonResult(int result, String errstr, JSONArray jsondata, String message) {
        // Replies with any other code belong to other requests and leave the waiting popup
        // showing.
        if (result != 80) {
            return;
        }
        // A null reply shows neither a list nor a message, but still reaches the popup dismissal
        // below.
        if (jsondata != null) {
            // Row: VideoID, Name, FileName, FileURL, MediaType, Script, Part, SubName, VideoType.
            for (int i = 0; i < jsondata.length(); i++) {
                JSONArray row = jsondata.optJSONArray(i);
                // The unit was open to get here, so its rhymes are open too.
                int userType = MainApp.isAdBlocked ? 102 : (MainApp.adManager.nightMode ? 101 : 1);
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("VideoID", row.optInt(0, 0));
                item.put("VideoName", row.optString(1, ""));
                item.put("FileName", row.optString(2, ""));
                item.put("FileURL", row.optString(3, ""));
                item.put("MediaType", row.optInt(4, 0));
                item.put("Script", row.optString(5, ""));
                item.put("Part", row.optInt(6, 0));
                item.put("SubName", row.optString(7, ""));
                item.put("VideoType", row.optInt(8, 0));
                // UserType is bound to the row layout rlSection: 102 when ads are blocked, 101 in
                // night mode, otherwise 1.
                item.put("UserType", userType);
                items.add(item);
            }
            // Checked after the loop, so an empty reply array shows the toast instead of an empty
            // list.
            if (items.size() > 0) {
                // The three keys map in order onto the three view ids. For example, VideoName
                // fills tvSectionName and SubName fills tvSubName.
                SimpleAdapter adapter = new SimpleAdapter(activity, items, R.layout.item_videosection,
                        new String[]{"UserType", "VideoName", "SubName"},
                        new int[]{R.id.rlSection, R.id.tvSectionName, R.id.tvSubName});
                adapter.setViewBinder(new LessonItemViewBinder(1));
                listView.setAdapter(adapter);
                // The tap handler is attached only once rows exist.
                listView.setOnItemClickListener(new ColumnItemClickListener(16, this));
            } else {
                Toast.makeText(activity, "没有童谣。", Toast.LENGTH_LONG).show();
            }
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
