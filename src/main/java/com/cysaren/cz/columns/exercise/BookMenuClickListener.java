/*
 * Builds a popup menu listing each exercise of the owner's current unit, titled by its md5 field,
 * and hands the chosen entry to a PopupItemClickListener created with code 13; nothing opens when
 * the unit has no exercise list.
 */
package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.cz.userdata.BookInfo;

public final class BookMenuClickListener implements View.OnClickListener {
	public final exerType8 owner;

	public BookMenuClickListener(exerType8 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		BookInfo.UnitInfo info = owner.unitInfo;

		if (info.m_exerlist == null)
			return;

		owner.activity.playClickSound();

		PopupMenu popup = new PopupMenu(owner.activity, v);
		Menu menu = popup.getMenu();

		// Item ids start at 1, so an id minus one is the list position; a unit with three
		// exercises gets ids 1, 2 and 3.
		for (int i = 0, len = info.m_exerlist.size(); i < len; i++) {
			DownloadTask exer = info.m_exerlist.get(i);
			menu.add(Menu.NONE, i + 1, i, exer.md5);
		}

		popup.setOnMenuItemClickListener(new PopupItemClickListener(this, 13));
		popup.show();
	}
}
