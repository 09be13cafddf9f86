/*
 * Lists the current book's units for synchronized practice. onViewCreated shows a centered waiting
 * popup and requests unit scores (126) when MainApp.adManager already holds units, or the full
 * unit list (100) otherwise. The 100 result replaces the shared unit list and then requests
 * scores, and the 126 result merges scores into units by id and builds the displayed list. The
 * displayed list contains only units with is_exercise above 0, each with a full name and user type
 * set; it is stored as bookmarks, given to the list adapter, and followed by a delayed dispatch
 * task.
 */
package com.cysaren.cz.columns.exercise;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import adapter.ItemClickDispatcher;
import adapter.UnitAdapter;
import app.dispatch2.DispatchTask;

import java.util.ArrayList;

import org.json.JSONArray;

// 同步练习：单元列表

public class exerUnit extends BaseMainFragment  {

    /**
     * Gets its adapter and item-click handler only in the 126 branch of onJsonResult.
     */
    public ListView unitListView;

    public exerUnit() {
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Reuses the fragment_dictationunit layout, which must contain lvUnitlist.
        imagePath = "ExerUnit";
        return inflater.inflate(R.layout.fragment_dictationunit, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // 如果popupWindow正在显示，则关闭它
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }


    // 页面初始化
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        activity.updateTitleBar(MainApp.adManager.fontName,"同步练习");

        unitListView = rootView.findViewById(R.id.lvUnitlist);

        //显示加载页
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        View loadView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        popupWindow.setContentView(loadView);
        View dv = requireActivity().getWindow().getDecorView();
        popupWindow.showAtLocation(dv, Gravity.CENTER, 0, 0);

        // 已有单元信息时只请求成绩，否则先请求全部单元
        if (MainApp.adManager.unitList != null && MainApp.adManager.unitList.size() > 0) {
            String request_credit = String.valueOf(126);
            new ErrorBookRequest(activity).fetchUnitScore(request_credit);
        } else {
            new ErrorBookRequest(activity).fetchAllUnits(String.valueOf(100));
        }
    }



    @Override
    public final void onJsonResult(int requestType, String my_fragment, JSONArray employeeList, String resultCode){

        // Request types other than 100 and 126 are ignored.
        switch(requestType){
            case 100:
                // 解析全部单元列表

                if (employeeList == null)
                    break;

                // Appending the JSONArray stores its JSON text, which Gson parses into a list of
                // UnitInfo; a null array leaves the branch without requesting scores.
                StringBuilder builder = new StringBuilder();
                builder.append(employeeList);
                Gson gson = new Gson();
                ArrayList<BookInfo.UnitInfo> infoList = gson.fromJson(builder.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>(){}.getType());
                // The parsed list replaces the shared unit list before scores are requested, so
                // the 126 branch then merges into these units.
                MainApp.adManager.unitList = infoList;

                // 再请求各单元的成绩信息
                new ErrorBookRequest(activity).fetchUnitScore(String.valueOf(126));
                break;

            case 126:
                // 解析分数信息
                if (employeeList != null) {
                    // Rows are [id, score, percent]; a missing id reads as 0, a missing score as
                    // -1 and a missing percent as 0.0%.
                    for (int i = 0; i < employeeList.length(); i++) {
                        //  JSONArray 对象 [id, score, percent]
                        JSONArray jsonArray = employeeList.optJSONArray(i);
                        int id = jsonArray.optInt(0, 0);             // 单元 id
                        int wscore = jsonArray.optInt(1, -1);        // 上次百分成绩 percentage score
                        String wpercent = jsonArray.optString(2, "0.0%"); // 上次正确率的百分字符串 correction rate
                        // Linear search by _id that stops at the first match; a score row whose id
                        // matches no unit is dropped.
                        BookInfo.UnitInfo adapterInfo = null;
                        if (MainApp.adManager.unitList != null) {
                            for (BookInfo.UnitInfo uinfo : (ArrayList<BookInfo.UnitInfo>) MainApp.adManager.unitList) {
                                if (uinfo._id == id) {
                                    adapterInfo = uinfo;
                                    break;
                                }
                            }
                        }
                        if (adapterInfo != null) {
                            // 更新单元成绩
                            adapterInfo.exerlastscore = wscore;
                            adapterInfo.exerrightrate = wpercent;
                        }
                    }
                }

                if (MainApp.adManager.unitList.size() > 0) {
                    ArrayList<BookInfo.UnitInfo> unitList = new ArrayList<BookInfo.UnitInfo>();
                    for (int i = 0; i <MainApp.adManager.unitList.size(); i++) {
                        BookInfo.UnitInfo unit = (BookInfo.UnitInfo) MainApp.adManager.unitList.get(i);
                        // _index is set before the filter, so it is the position in the full list:
                        // with units whose is_exercise values are 0 and 1, the second unit gets
                        // _index 1 yet sits at row 0 of the adapter.
                        unit._index = i;
                        if(unit.is_exercise<=0) continue;
                        // The full name joins name and title only when they differ: name Unit 1
                        // with title Hello gives Unit 1 Hello, and equal strings give the name
                        // alone.
                        if (!unit.unittitle.equals(unit.unitname)) {
                            unit.fullName = unit.unitname + " " + unit.unittitle;  // 动态生成字段
                        } else {
                            unit.fullName = unit.unitname;
                        }
                        // The ad-block flag wins over night mode; otherwise the type is 2 -
                        // is_exercise, so is_exercise 1 gives 1 and 2 gives 0.
                        if (MainApp.isAdBlocked){
                            unit.userType= 102;
                        } else if (MainApp.adManager.nightMode){
                            unit.userType = 101;
                        } else {
                            unit.userType = 2-unit.is_exercise;
                        }
                        unitList.add(unit);
                    }
                    // bookmarks and the adapter receive the same filtered list object.
                    MainApp.adManager.bookmarks = unitList;

                    //设置适配器
                    UnitAdapter adapter = new UnitAdapter(this,getActivity(),unitList);
                    this.unitListView.setAdapter(adapter);
                    // Item clicks go through a dispatcher with code 8; task 9 is posted on the
                    // list view's queue to run on the UI thread after 100 ms.
                    this.unitListView.setOnItemClickListener(new ItemClickDispatcher(this,8));
                    //延迟100毫秒执行后续操作
                    this.unitListView.postDelayed(new DispatchTask(9,this),100L);
                } else {
                    // Shown when the shared unit list is empty.
                    Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
