package com.cysaren.cz.columns.readrecord;

import android.view.View;
import android.widget.CheckBox;

import com.cysaren.cz.userdata.BookInfo;

/**
 * The select-all box of the memorise-words unit list: a tap that checks it checks every open
 * unit, a tap that unchecks it clears them all. A row toggle unchecks the box in code, which is
 * no tap, so the other rows keep their state.
 */
public final class SelectAllCheckListener implements View.OnClickListener {
    public final AbdcUnit unit;

    public SelectAllCheckListener(AbdcUnit unit) {
        this.unit = unit;
    }

    @Override
    public void onClick(View view) {
        boolean isChecked = ((CheckBox) view).isChecked();
        for (int i = 0; i < unit.adapter.items.size(); i++) {
            BookInfo.UnitInfo info = (BookInfo.UnitInfo) unit.adapter.items.get(i);
            info.ischecked = isChecked && info.userType > 0;
        }
        unit.adapter.notifyDataSetChanged();
        AbdcUnit.refreshCheckState(unit);
    }
}
