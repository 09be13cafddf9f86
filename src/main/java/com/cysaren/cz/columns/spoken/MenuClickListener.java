package com.cysaren.cz.columns.spoken;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.cz.columns.exercise.PopupItemClickListener;

import app.data.ApiResponse;

/**
 * Pops up the lessons of the list; PopupItemClickListener (its spoken case) opens the chosen one.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final spokenMain fragment;

    public MenuClickListener(spokenMain fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.spokenItems == null) return;
        fragment.activity.playClickSound();
        PopupMenu popupMenu = new PopupMenu(fragment.activity, view);
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < fragment.spokenItems.size(); i++) {
            ApiResponse item = (ApiResponse) fragment.spokenItems.get(i);
            // Item ids are the position plus one.
            menu.add(Menu.NONE, i + 1, i, item.message);
        }
        popupMenu.setOnMenuItemClickListener(new PopupItemClickListener(this, 18));
        popupMenu.show();
    }
}
