/*
 * Shows the page grid for the current unit. When that unit has no cached page list, it fetches
 * page and audio data with two signed requests, downloads missing images and mp3 files into
 * folders for the book, and fills the shared page list. onViewCreated starts both requests and
 * binds the grid adapter to MainApp.adManager.lastUnit.m_pagelist. onJsonResult handles each
 * response and appends TaskEntry items to that same list. The pagesDone and mp3Done flags together
 * decide when the loading popup closes, so the two responses may arrive in either order.
 */
package com.cysaren.cz.columns.diandu;

import adapter.ItemListAdapter;
import adapter.ItemClickDispatcher;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.AutoRowHeightGridView;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ImageLoadTask;

import app.data.TaskEntry;
import tasks.DownloadTask;
import app.listeners.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 点读部分的片段
 */
public class dianduPagesFragment extends BaseMainFragment {
    /**
     * Each flag is set when its response found every file already present or skipped; the popup is
     * closed only once both are true.
     */
    public boolean pagesDone=false,mp3Done=false;
    /**
     * These count the files in the current response that needed no download, and are compared
     * against pageCount and mp3Count.
     */
    public int pagesReady=0,mp3Ready=0;
    /**
     * These are the item counts of the last page and mp3 responses; their sum is the progress bar
     * maximum, and each stays 0 until its response arrives.
     */
    public int pageCount,mp3Count;
    /**
     * The book's page image folder is built in onViewCreated and reused by onJsonResult to place
     * image files and check their paths.
     */
    public String pagesPath;
    public LayoutInflater layoutInflater;
    public AutoRowHeightGridView gridView;
    public ItemListAdapter itemAdapter;
    public ProgressBar progressBar;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutInflater=inflater;
        imagePath="DianDuPage";
        return inflater.inflate(R.layout.fragment_diandupages, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The popup is shown on the activity's decor view, not on this fragment's view, so it must
        // be dismissed here or it would stay on screen after the view is gone.
        if(popupWindow!=null){
            popupWindow.dismiss();
            popupWindow=null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a current unit there is nothing to list, so setup stops after navigating to
        // id_diandu.
        if(MainApp.adManager.lastUnit==null){
            //如果单元信息为空，就返回
            activity.navController.navigate(R.id.id_diandu);
            return;
        }
        activity.updateTitleBar("课本点读",MainApp.adManager.lastUnit.unitname);
        //绑定列表
        gridView=rootView.findViewById(R.id.gvPage);


        //获取页面目录
        pagesPath=AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"),MainApp.adManager.bookId, "/pages");
        File file=new File(pagesPath);
        // If the pages folder is missing and cannot be created, setup stops before any request or
        // adapter exists, so the grid stays empty.
        if (!file.exists() && !file.mkdirs()) {
            return;
        }
        // A non-empty m_pagelist is reused as it is, so opening this screen again for the same
        // unit sends no requests; only a null or empty list starts loading.
        if (MainApp.adManager.lastUnit.m_pagelist==null || MainApp.adManager.lastUnit.m_pagelist.size()==0){
            //初始化popWindow
            //如果页面列表为空，就重新加载
            MainApp.adManager.lastUnit.m_pagelist=new ArrayList<>();
            //获取图片列表
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The loading overlay takes neither focus nor touches, so it only shows progress and
            // does not catch input meant for the window beneath.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(false);
            View contentView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            progressBar=contentView.findViewById(R.id.pbLoading);
            // Progress starts at 0; the maximum is set later, when a response supplies its item
            // count.
            progressBar.setProgress(0);
            popupWindow.setContentView(contentView);
            popupWindow.showAtLocation(requireActivity().getWindow().
                    getDecorView(), Gravity.CENTER,0,0);

            // Both flags are reset before the requests start, so a true left from an earlier load
            // cannot close the popup early.
            pagesDone=false;
            mp3Done=false;
            //页面
            ErrorBookRequest getPages=new ErrorBookRequest(activity);
            // onJsonResult routes result 153 to the page branch, matching this funcid; the mp3
            // request below uses 154 the same way.
            String funcId=String.valueOf(153);
            String _id=String.valueOf(MainApp.adManager.lastUnit._id);
            HashMap map= AppUtils.singletonMap("funcid",funcId);
            AppUtils.putIntAndPair(MainApp.adManager.bookId,map,"bookid","unitid",_id);
            getPages.signRequest(map);
            getPages.mode=1;
            getPages.url="https://app.bookserver.example/v3/bookdata/unitpages";
            getPages.executeOnExecutor(ErrorBookRequest.cachedExecutor);
            //声音
            ErrorBookRequest getMp3Files=new ErrorBookRequest(activity);
            String funcIdMp3=String.valueOf(154);
            String _idMp3=String.valueOf(MainApp.adManager.lastUnit._id);
            HashMap mapMp3=AppUtils.singletonMap("funcid",funcIdMp3);
            AppUtils.putIntAndPair(MainApp.adManager.bookId,mapMp3,"bookid","unitid",_idMp3);
            getMp3Files.signRequest(mapMp3);
            getMp3Files.mode=1;
            getMp3Files.url="https://app.bookserver.example/v3/bookdata/unitmp3";
            // The two requests are started back to back without waiting for each other, so their
            // responses can arrive in either order.
            getMp3Files.executeOnExecutor(ErrorBookRequest.cachedExecutor);
        }
        // The adapter holds the same list object that onJsonResult appends to, so calling
        // notifyDataSetChanged there is enough to show new pages.
        itemAdapter=new ItemListAdapter(this,MainApp.adManager.lastUnit.m_pagelist,3);
        gridView.setAdapter(itemAdapter);
        gridView.setOnItemClickListener(new ItemClickDispatcher(this, 7));
    }

    @Override
    public final void onJsonResult(int result, String dataStr, JSONArray jArray, String extra){
        if(result==153){
            //加载页面
            if(jArray!=null){
                pagesReady=0;
                pageCount=jArray.length();
                // The maximum adds whatever mp3 count is known so far; for example, 12 pages
                // arriving first give a max of 12, which the mp3 branch later raises to 12 plus
                // its own count.
                progressBar.setMax(pageCount+ mp3Count);
                for (int i = 0; i< pageCount; ++i){
                    JSONArray jI=jArray.optJSONArray(i);
                    int pageid=jI.optInt(0,-1);
                    // A missing or -1 page id is treated as no access: a toast is shown, the popup
                    // is closed, and the user is sent to id_home.
                    if(pageid==-1){
                        Toast.makeText(activity,"读取点读信息出错，请检查您是否已购买本书。",Toast.LENGTH_SHORT).show();
                        if(popupWindow!=null){
                            popupWindow.dismiss();
                            popupWindow=null;
                        }
                        activity.navController.navigate(R.id.id_home);
                        return;
                    }
                    int type=jI.optInt(1);
                    String img=jI.optString(2,"");
                    String imgurl=jI.optString(3,"");
                    int sortorder=jI.optInt(4,0);
                    TaskEntry itemI=new TaskEntry();
                    itemI.args =null;
                    // Page fields are stored in TaskEntry as follows: page id in attempts, type in
                    // status, image name in message, image URL in taskName, and sort order in
                    // priority.
                    itemI.attempts=pageid;itemI.status=type;itemI.message=img;itemI.taskName =imgurl;itemI.priority=sortorder;
                    //start load img
                    String imgpath=pagesPath+"/"+img;
                    File image=new File(imgpath);
                    // Image names that resolve outside the pages folder, such as ../x.png, are
                    // counted as ready without being downloaded, so they never keep the popup
                    // open.
                    if(!isInsideDir(new File(pagesPath),image)){
                        //文件名不在页面目录内，不下载
                        ++pagesReady;
                    } else if(image.exists() && image.isFile() && image.length()>0){
                        //图片文件存在
                        ++pagesReady;
                    } else {
                        //下载图片文件
                        ImageLoadTask loadImage=new ImageLoadTask(new PageLoadCallback(this));
                        loadImage.executeOnExecutor(ErrorBookRequest.cachedExecutor,imgurl,imgpath);
                    }
                    //rectlist
                    int spotResult=
                        0;
                        // Element 5 of each page row is its list of spots, and each spot becomes
                        // one Object array stored in itemI.args.
                        JSONArray rects=jI.optJSONArray(5);
                        int rectCount=rects.length();
                        Object [] array=new Object[rectCount];
                        for (int j = 0; j < rectCount; ++j){
                            JSONArray r=rects.optJSONArray(j);
                            Double x1=r.optDouble(0,0);
                            Double y1=r.optDouble(1,0);
                            String text=r.optString(2,"");
                            Double x2=r.optDouble(3,0);
                            Double y2=r.optDouble(4,0);
                            Double startTime=r.optDouble(5,0);
                            Double endTime=r.optDouble(6,0);
                            String mp3file=r.optString(7,"");
                            String mp3url=r.optString(8,"");
                            int userspotid=r.optInt(9,0);
                            String spotname=r.optString(10,mp3file);
                            // Each spot row has 16 entries: x1, y1, text, x2, y2, start and end
                            // time, mp3 name and URL at indexes 0 to 8, five zeros at 9 to 13,
                            // then userspotid at 14 and spotname at 15, which defaults to the mp3
                            // file name.
                            array[j]=new Object[]{x1,y1,text,x2,y2,startTime,endTime,mp3file,mp3url, spotResult, spotResult, spotResult, spotResult, spotResult,userspotid,spotname};
                        }
                    itemI.args =array;
                    MainApp.adManager.lastUnit.m_pagelist.add(itemI);
                }
                if(pagesReady>=pageCount){
                    itemAdapter.notifyDataSetChanged();
                    pagesDone=true;
                    // Each branch closes the popup only if the other response has also finished,
                    // so whichever completes last does the dismissal.
                    if(mp3Done && popupWindow!=null){
                        popupWindow.dismiss();
                        popupWindow=null;
                    }
                }
            }
        } else if(result==154){
            //加载mp3
            if(jArray!=null){
                mp3Count=jArray.length();
                mp3Ready=0;
                progressBar.setMax(pageCount+mp3Count);
                //目录
                String mp3dir=AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"),MainApp.adManager.bookId, "/mp3");
                File file=new File(mp3dir);
                // If the mp3 folder cannot be created, the method returns without setting mp3Done,
                // and the popup stays up.
                if (!file.exists() && !file.mkdirs()) {
                    return;
                }
                for (int i = 0; i<mp3Count; ++i){
                    JSONArray jI = jArray.optJSONArray(i);
                    String mp3file=jI.optString(0,"");
                    String url=jI.optString(1,"");
                    // An mp3 name of -1 ends the loop at that row; downloads already started for
                    // earlier rows continue, and mp3Done is not set.
                    if(mp3file.equals("-1")){
                        return;
                    }
                    //文件路径
                    String filepath=mp3dir+"/"+mp3file;
                    File mp3=new File(filepath);
                    // The check uses the same mp3 folder object, so names that escape it are
                    // counted as ready and are not downloaded.
                    if(!isInsideDir(file,mp3)){
                        //文件名不在mp3目录内，不下载
                        ++mp3Ready;
                    } else if(mp3.exists() && mp3.isFile() && mp3.length()>0){
                        //mp3文件存在
                        ++mp3Ready;
                    } else {
                        //下载mp3文件
                        DownloadTask loadMp3=new DownloadTask(1,new PageLoadCallback(this));
                        loadMp3.executeOnExecutor(ErrorBookRequest.cachedExecutor,url,filepath);
                    }
                }
                if(mp3Ready>=mp3Count){
                    mp3Done=true;
                    if(pagesDone && popupWindow!=null){
                        popupWindow.dismiss();
                        popupWindow=null;
                    }
                }
            }
        }
    }

    /**
     * Both paths are resolved with getCanonicalPath, which removes . and .. segments and follows
     * links, and the target must start with the base plus a trailing separator. For example, base
     * /d/pages accepts /d/pages/a.png but rejects /d/pagesX/a.png and /d/pages itself. An
     * IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
