/*
 * Copies a settings checkbox's state into one of two dialog flags, chosen by the row position
 * given at construction.
 */
package com.cysaren.cz.columns.textbook;

import android.widget.CompoundButton;

public final class ItemCheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
	public final int position;
	public final TextSettingsDialog owner;

	public ItemCheckChangeListener(TextSettingsDialog owner, int position)
	{
		super();
		this.position = position;
		this.owner = owner;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Position 0 sets showDetail, and every other position, not only 1, sets readContinue.
		switch (position)
		{
			case 0:
				owner.showDetail = isChecked;
				return;
			default:
				owner.readContinue = isChecked;
				return;
		}
	}
}
