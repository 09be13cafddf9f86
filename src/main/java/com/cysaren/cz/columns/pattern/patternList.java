/*
 * Shows the list of key sentence patterns for the current unit. If the unit's pattern list already
 * has entries, they are shown at once. Otherwise a waiting popup appears and a signed request with
 * funcid 150 runs on a cached executor. onJsonResult then parses each row into a ChapterMeta,
 * fills the unit's list, attaches the adapter and dismisses the popup. onDestroyView also
 * dismisses the popup if the view goes away first.
 */
package com.cysaren.cz.columns.pattern;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ItemAdapter;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;

import adapter.ItemClickDispatcher;
import app.data.ChapterMeta;
import app.listeners.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class patternList extends BaseMainFragment {
    public ListView listView;
    /**
     * Read once when the fragment is built, so a later reassignment of lastUnit does not reach
     * this field. It may be null, which onViewCreated checks.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.lastUnit;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        imagePath = "PatternList";
        return layoutInflater.inflate(R.layout.fragment_videolist, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The popup is shown on the activity's window, not inside this view, so it has to be
        // dismissed here or it outlives the list.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onJsonResult(int resultCode, String resultMsg, JSONArray result, String ignore150) {
        // Only results with code 150 are handled, the same value sent as funcid in onViewCreated.
        // Other codes are ignored.
        if (resultCode == 150) {
            if(result != null){
                // Each row is a positional array: slots 0 and 7 are read as integers and slots 1
                // to 6 and 8 to 12 as strings. Missing slots fall back to the defaults passed to
                // optInt and optString.
                for(int i = 0; i < result.length(); i++){
                    ChapterMeta _param = new ChapterMeta();
                    JSONArray _tmpJsonArray = result.optJSONArray(i);
                    int _tmpInt = _tmpJsonArray.optInt(0,0);
                    String _tmpString = _tmpJsonArray.optString(1,"");
                    String _tmpString2 = _tmpJsonArray.optString(2,"");
                    String _tmpString3 = _tmpJsonArray.optString(3,"");
                    String _tmpString4 = _tmpJsonArray.optString(4,"");
                    String _tmpString5 = _tmpJsonArray.optString(5,"");
                    String _tmpString6 = _tmpJsonArray.optString(6, "");
                    int _tmpInt2 = _tmpJsonArray.optInt(7, 0);
                    String _tmpString7 = _tmpJsonArray.optString(8, "");
                    String _tmpString8 = _tmpJsonArray.optString(9, "");
                    String _tmpString9 = _tmpJsonArray.optString(10, "");
                    String _tmpString10 = _tmpJsonArray.optString(11, "");
                    String _tmpString11 = _tmpJsonArray.optString(12, "");
                    _param.index = _tmpInt;
                    _param.url = _tmpString;
                    _param.revision = _tmpString2;
                    _param.title = _tmpString3;
                    _param.summary = _tmpString4;
                    _param.date = _tmpString5;
                    _param.tag = _tmpString6;
                    _param.wordCount = _tmpInt2;
                    _param.slug = _tmpString7;
                    _param.language = _tmpString8;
                    _param.notes = _tmpString9;
                    _param.cover = _tmpString10;
                    _param.author = _tmpString11;
                    // Rows are appended in the order they arrive, into the list created in
                    // onViewCreated.
                    unitInfo.m_patternlist.add(_param);
                }
                // A non-null but empty result shows a "content being prepared" toast instead of an
                // empty list.
                if(unitInfo.m_patternlist.size() > 0){
                    ItemAdapter _adapter = new ItemAdapter(activity, unitInfo.m_patternlist, 1);
                    listView.setAdapter(_adapter);
                    listView.setOnItemClickListener(
                            new ItemClickDispatcher(this, 16));
                }else{
                    Toast.makeText(activity, "内容整理中...", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(activity, "未获取到句型！", Toast.LENGTH_SHORT).show();
            }
            // The popup is dismissed for every 150 result, including null or empty ones, so the
            // waiting indicator does not stay up after a reply.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedState) {
        // Returning here skips super.onViewCreated and leaves listView null.
        if(unitInfo == null){
            Toast.makeText(getActivity(), "单元信息出错。", Toast.LENGTH_LONG).show();
            return;
        }
        super.onViewCreated(view, savedState);
        activity.updateTitleBar("重点句型", unitInfo.unitname);
        listView = (ListView) rootView.findViewById(R.id.lvSectionlist);
        // Patterns already loaded into the unit are reused, so revisiting the list sends no
        // request.
        if(unitInfo.m_patternlist != null && unitInfo.m_patternlist.size() > 0){
            ItemAdapter _adapter = new ItemAdapter(activity, unitInfo.m_patternlist, 1);
            listView.setAdapter(_adapter);
            listView.setOnItemClickListener(
                    new ItemClickDispatcher(this, 16));
        }else{
            popupWindow = new PopupWindow();
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes itself to the waiting
            // layout.
            popupWindow.setHeight(-2);
            popupWindow.setWidth(-2);
            popupWindow.setFocusable(true);
            View popView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            popupWindow.setContentView(popView);
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // A non-null but empty list is dropped and replaced before the request, so the reply's
            // rows start from an empty list.
            if (unitInfo.m_patternlist != null) {
                unitInfo.m_patternlist.clear();
                unitInfo.m_patternlist.trimToSize();
                unitInfo.m_patternlist = null;
            }
            unitInfo.m_patternlist = new ArrayList<>();
            ErrorBookRequest _apiTask = new ErrorBookRequest(activity);
            // All parameters are in place before signRequest is called.
            HashMap<String, String> _paramMap = AppUtils.singletonMap("funcid", String.valueOf(150));
            _paramMap.put("unitid", String.valueOf(MainApp.adManager.lastUnit._id));
            _apiTask.signRequest(_paramMap);
            _apiTask.mode = 1;
            _apiTask.url = "https://api.example/v3/Lesson/patternlist";
            String[] execDummy = new String[0];
            // The empty String array only fills the varargs parameter, so no arguments are passed
            // to the task.
            _apiTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, execDummy);
        }

    }
}
