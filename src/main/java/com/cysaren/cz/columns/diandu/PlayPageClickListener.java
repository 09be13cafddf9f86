/*
 * Plays every sentence on the pager's current page. It takes the args of that page's entry in
 * adManager.lastUnit.m_pagelist, and if there are any, sets the fragment to play mode 4 and opens
 * a SentencePlayDialog over indexes 0 to length-1, passing along the fragment's sound, text mode,
 * speed and an EventDispatcher with code 21.
 */
package com.cysaren.cz.columns.diandu;

import android.view.View;

import com.cysaren.cz.application.MainApp;

import java.util.ArrayList;

import app.dispatch.EventDispatcher;
import app.data.TaskEntry;

public final class PlayPageClickListener implements View.OnClickListener {

    public final trackFragment fragment;

    public PlayPageClickListener(trackFragment fRaGmEnT) {
        this.fragment = fRaGmEnT;
    }

    @Override
    public void onClick(View view) {
        final trackFragment fragment = this.fragment;
        ArrayList<TaskEntry> entries = MainApp.adManager.lastUnit.m_pagelist;
        // The current pager item must be a valid index into m_pagelist.
        int currentItem = fragment.pager.getCurrentItem();

        Object[] strArray = entries.get(currentItem).args;
        if (strArray != null && strArray.length > 0) {
            fragment.activity.playClickSound();
            trackFragment.setPlayMode(fragment, 4);
            new SentencePlayDialog(fragment.activity, strArray, 0, strArray.length - 1, true, false, false, fragment.originalSound, fragment.showTextMode, fragment.speed, new EventDispatcher(21, this)).show();
        }
    }
}
