/*
 * Shows a list of market apps for a fragment, loaded from a signed remote request and optionally
 * narrowed to the one app named in the fragment arguments. onViewCreated shows a centered waiting
 * popup, sends the request with funcid 34 and binds an empty list to the adapter. onJsonResult
 * rebuilds that list from the rows for funcid 34 and starts one download per new file name listed
 * in a row. It closes the popup only when no download is pending; onDestroyView also closes it.
 */
package com.cysaren.cz.columns;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseMainFragment;
import adapter.ItemListAdapter;
import com.cysaren.app.utilitis.MiscUtils;
import app.dispatch.EventDispatcher;
import tasks.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class AppMarket extends BaseMainFragment
{
    public String packageName;

    public ArrayList entries;
    public ItemListAdapter adapter;
    public int completedCount; //完成计数
    public int pendingCount;  //进行中的计数
    /**
     * Names already present under iconBaseUrl or already queued in this fragment, so each file
     * name is downloaded at most once.
     */
    public ArrayList requestedPackages;
    public String iconBaseUrl;
    public LayoutInflater inflater;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so the fragment holds the inflater it was created with.
        this.inflater=inflater;
        imagePath = "AppMarket";

        return inflater.inflate(R.layout.fragment_market, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Closing the popup here keeps it from outliving the view; setting it to null makes the
        // check in onJsonResult skip it.
        if(popupWindow!=null){
            popupWindow.dismiss();
            popupWindow=null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(MainApp.adManager.fontName,"应用市场");

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to an empty string, which onJsonResult treats as no filter.
            packageName = bundle.getString("packagename", "");
        }

        popupWindow=new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        View waiting=View.inflate(getActivity(),R.layout.popwindow_waiting,null);
        popupWindow.setContentView(waiting);
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0); //显示于屏幕居中

        String param=String.valueOf(34);
        ErrorBookRequest tsk=new ErrorBookRequest(activity);
        HashMap<String, String> paras=new HashMap<>();
        paras.put("funcid",param);
        tsk.signRequest(paras);
        // The result is expected in onJsonResult under funcid 34, the id sent here.
        tsk.mode=1;
        tsk.url="https://app.market.example/v3/Ufiles/marketapp";
        tsk.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);

        TextView tvTitle=rootView.findViewById(R.id.tvTitle);
        ListView listView=rootView.findViewById(R.id.lvApps);
        tvTitle.setText("烤鱿鱼应用市场");

        iconBaseUrl=MainApp.filesDirPath+"/app/";
        requestedPackages=MiscUtils.listFileNames(iconBaseUrl);

        // Starts empty; onJsonResult fills it and then notifies the adapter.
        entries = new ArrayList<>();

        adapter = new ItemListAdapter(AppMarket.this, entries,2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new EmptyItemClickListener());
    }

    @Override
    public final void onJsonResult(int funcid, String subid, JSONArray response, String message){
        if(funcid==34){
            pendingCount=0;
            completedCount=0;
            // Clearing and resetting both counters first means a repeated response replaces the
            // list rather than adding to it.
            entries.clear();
            entries.trimToSize();

            if(response!=null) {
                JSONArray jsonItem;

                for (int i = 0; i < response.length(); i++) {
                    jsonItem = response.optJSONArray(i);
                    subid = jsonItem.optString(0, "");
                    // A filter of three characters or fewer shows every row; for example, "" shows
                    // all rows, while "abcd" keeps only the row whose column 0 is "abcd".
                    if(packageName==null || packageName.length()<=3 || packageName.equals(subid)) {
                        //加入列表
                        WordInfo info = new WordInfo();
                        info.path="";
                        info.summary="";
                        info.url="";
                        info.author="";
                        info.word = subid;

                        info.path = jsonItem.optString(1, "");
                        info.summary="https://app.market.example/v3/Ufiles/wxlink?appid="+subid+"&source=com.cysaren.cz";
                        info.url = jsonItem.optString(4, "");
                        info.author = jsonItem.optString(5, "");
                        info.tags = jsonItem.optString(6, "").split("##");
                        // Column 7 and column 6 are parallel "##" lists: packages[j] is the
                        // download source and tags[j] is the file name it is saved as under
                        // iconBaseUrl.
                        message=jsonItem.optString(7, "");

                        if(message.trim().length()>0){
                            String[] packages=message.split("##");
                            for(int j=0;j<packages.length;j++)
                            {
                                // A download starts only for a source longer than two characters
                                // whose target name is not yet known and resolves inside the icon
                                // folder.
                                if(packages[j].length()>2 && !requestedPackages.contains(info.tags[j]) && isInsideFolder(iconBaseUrl, info.tags[j])) {

                                    DownloadTask task = new DownloadTask(1, new EventDispatcher(17, this));
                                    task.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[]{packages[j],iconBaseUrl + info.tags[j]});
                                    pendingCount++;
                                    requestedPackages.add(info.tags[j]);
                                }
                            }
                        }
                        entries.add(info);
                    }
                }
            }

            // completedCount is reset to 0 above, so here this holds only when no download was
            // started; otherwise the popup stays and the list is not refreshed here.
            if(completedCount>=pendingCount){
                if(popupWindow!=null){popupWindow.dismiss();popupWindow=null;}
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Canonical paths resolve "..", so with base /files/app the name "../x" becomes /files/x and
     * fails the prefix test. The added separator rejects a sibling such as /files/app2, and an
     * empty name resolves to the base itself, so it is also rejected.
     */
    private static boolean isInsideFolder(String baseDir, String name) {
        try {
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the folder.
            return false;
        }
    }
}
