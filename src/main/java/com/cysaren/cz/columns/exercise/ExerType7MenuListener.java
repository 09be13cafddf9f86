package com.cysaren.cz.columns.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import app.data.DownloadTask;

import com.cysaren.cz.userdata.BookInfo;

public final class ExerType7MenuListener
implements View.OnClickListener{

    public final exerType7 fragment;

    public ExerType7MenuListener(exerType7 fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        BookInfo.UnitInfo unitInfo = fragment.unitInfo;

        // With no exercise list, the click shows no menu and plays no sound.
        if(unitInfo.m_exerlist == null){
            return;
        }

        fragment.activity.playClickSound();

        PopupMenu popupMenu = new PopupMenu(fragment.activity, view);
        Menu menu = popupMenu.getMenu();

        // One item per exercise: list index i gets id i + 1 and order i, so three entries give ids
        // 1, 2, 3. An empty list still shows an empty popup.
        int i = 0;
        int j = unitInfo.m_exerlist.size();

        do{

            // The listener, built with code 12, is attached and the popup shown only after every
            // item has been added.
            if(i >= j){
                popupMenu.setOnMenuItemClickListener(new PopupItemClickListener(this, 12));
                popupMenu.show();
                return;
            }

            DownloadTask downloadTask = unitInfo.m_exerlist.get(i);
            int itemId = i + 1;
            int order = i;
            CharSequence menuTitle = downloadTask.md5;

            menu.add(Menu.NONE, itemId, order, menuTitle);
            i = itemId;

        }while(true);

    }

}
