/*
 * Click handler that stops playback and pops up a menu listing the unit's exercises, passing the
 * user's choice to PopupItemClickListener.
 */
package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.cz.userdata.BookInfo;

import java.util.List;

public final class ExerciseMenuListener implements View.OnClickListener {
    public final exerType1 fragment;
    public ExerciseMenuListener(exerType1 fragment) { this.fragment=fragment; }

    @Override
    public void onClick(View view) {
        BookInfo.UnitInfo unit= fragment.unitInfo;
        List<DownloadTask> questionList = unit.m_exerlist;
        // Nothing is shown when the unit has no exercise list.
        if(questionList ==null) return;
        fragment.activity.stopPlayback();
        //弹出题目列表菜单
        PopupMenu popupMenu=new PopupMenu(fragment.activity,view);
        Menu menu=popupMenu.getMenu();
        int itemCount=questionList.size();
        for(int i=0;i<itemCount;i++){
            DownloadTask questionInfo = questionList.get(i);
            // Item ids are the position plus one, so the first exercise gets id 1; menu order
            // follows the list, and the md5 field is used as the title.
            menu.add(Menu.NONE,i+1,i,questionInfo.md5);
        }
        popupMenu.setOnMenuItemClickListener(new PopupItemClickListener(this,2));
        popupMenu.show();
    }
}
