/*
 * Shows the video column's list for the current unit. When the unit has no cached m_videolist, the
 * first view shows a waiting popup, starts an empty list and asks for funcid 80. onJsonResult then
 * appends one map per reply row and binds the list. Otherwise the cached list is bound at once.
 * The popup field is cleared by whichever of the reply handler and onDestroyView runs first.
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
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ganhuo.LessonItemViewBinder;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;

import java.util.ArrayList;
import java.util.HashMap;


import org.json.JSONArray;

/**
 * The videos of one unit (video column). The list is fetched once (funcid 80,
 * Lesson/videolist) and kept in the unit's m_videolist, which videoMain plays from; a tap on an open
 * item stores its index in StudyingIndex and opens videoMain (ColumnItemClickListener kind 0).
 */
public class videoList extends BaseMainFragment {
    public ListView listView;
    /**
     * Read from adManager.lastUnit when the fragment is created, so it reflects the unit chosen
     * before this page opened.
     */
    public final BookInfo.UnitInfo studyState = MainApp.adManager.lastUnit;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "VideoList";
        return inflater.inflate(R.layout.fragment_videolist, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Closing the popup here keeps a pending-request spinner from staying on screen after the
        // page is left.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar("视频", studyState.unitname);
        listView = (ListView) rootView.findViewById(R.id.lvSectionlist);

        // The list is requested only when the unit has none cached.
        if (studyState.m_videolist == null || studyState.m_videolist.size() <= 0) {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(View.inflate(getActivity(), R.layout.popwindow_waiting, null));
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // A new empty list is assigned before the request so the reply can append to it. A
            // null or empty reply leaves it empty, and the next visit asks again.
            studyState.m_videolist = new ArrayList<HashMap<String, Object>>();
            new ErrorBookRequest(activity).fetchVideoList(String.valueOf(80), String.valueOf(MainApp.adManager.bookId), String.valueOf(studyState._id));
        } else {
            bindVideoList();
        }
    }

    public final void bindVideoList() {
        // The adapter shows the maps built by onJsonResult: UserType drives rlSection through the
        // binder, and the name and sub-name fill the text views.
        SimpleAdapter adapter = new SimpleAdapter(activity, studyState.m_videolist, R.layout.item_videosection,
                new String[]{"UserType", "VideoName", "SubName"},
                new int[]{R.id.rlSection, R.id.tvSectionName, R.id.tvSubName});
        adapter.setViewBinder(new LessonItemViewBinder(2));
        listView.setAdapter(adapter);
        // Kind 0 of ColumnItemClickListener handles taps, given this fragment to reach the list.
        listView.setOnItemClickListener(new ColumnItemClickListener(0, this));
    }

    @Override
    public final void onJsonResult(int result, String errstr, JSONArray jsondata, String message) {
        // Only code 80 is handled here; any other reply returns at once and leaves the popup open.
        if (result != 80) {
            return;
        }
        // A null array skips parsing and the toast; only the popup is closed.
        if (jsondata != null) {
            // Row: VideoID, Name, FileName, FileURL, MediaType, Script, Part, SubName, VideoType.
            for (int i = 0; i < jsondata.length(); i++) {
                JSONArray row = jsondata.optJSONArray(i);
                int userType;
                // The unit's first freecount items are free; a bought book or the app licence
                // opens them all.
                if (MainApp.isAdBlocked) {
                    // The ad-blocked check comes before night mode, and each gives all rows one
                    // type whatever their position.
                    userType = 102;
                } else if (MainApp.adManager.nightMode) {
                    userType = 101;
                } else {
                    // Position decides free rows: with freecount 1 and two rows, the first gets 1
                    // and the second 0.
                    userType = i < studyState.freecount ? 1 : 0;
                }
                HashMap<String, Object> item = new HashMap<String, Object>();
                // Absent fields default to 0 or "", so each map carries all ten keys.
                item.put("VideoID", row.optInt(0, 0));
                item.put("VideoName", row.optString(1, ""));
                item.put("FileName", row.optString(2, ""));
                item.put("FileURL", row.optString(3, ""));
                item.put("MediaType", row.optInt(4, 0));
                item.put("Script", row.optString(5, ""));
                item.put("Part", row.optInt(6, 0));
                item.put("SubName", row.optString(7, ""));
                item.put("VideoType", row.optInt(8, 0));
                item.put("UserType", userType);
                studyState.m_videolist.add(item);
            }
            if (studyState.m_videolist.size() > 0) {
                bindVideoList();
            } else {
                // Shown when the reply array has no rows.
                Toast.makeText(activity, "本单元没有视频。", Toast.LENGTH_LONG).show();
            }
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
