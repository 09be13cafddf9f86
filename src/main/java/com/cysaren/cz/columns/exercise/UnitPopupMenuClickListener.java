/*
 * Shows a popup listing every unit in MainApp.adManager.unitList by fullName and passes the chosen
 * unit to a PopupItemClickListener with code 1. Nothing opens while the owner already holds a
 * popupWindow or the list is null.
 */
package com.cysaren.cz.columns.exercise;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;

public final class UnitPopupMenuClickListener implements View.OnClickListener {
	public final exerStart owner;

	public UnitPopupMenuClickListener(exerStart owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.popupWindow != null || MainApp.adManager.unitList == null)
			return;

		owner.activity.playClickSound();

		PopupMenu popup = new PopupMenu(owner.activity, v);
		Menu menu = popup.getMenu();

		for (int i = 0, len = MainApp.adManager.unitList.size(); i < len; i++) {
			BookInfo.UnitInfo info = (BookInfo.UnitInfo) MainApp.adManager.unitList.get(i);

			MenuItem item = menu.add(Menu.NONE, i + 1, i, info.fullName);

			// Units with userType zero or below stay in the list but cannot be chosen.
			if (info.userType <= 0) {
				item.setEnabled(false);
			}
		}

		popup.setOnMenuItemClickListener(new PopupItemClickListener(this, 1));
		popup.show();
	}
}
