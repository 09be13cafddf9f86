package com.cysaren.cz.columns.pattern;

import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Holds the views of one paid-record row (item_paydata) in the select-user list.
 */
public final class ListItemViews {
    public RadioButton selectRadio;
    public TextView amountText;
    public TextView dateText;
    public TextView titleText;
    public TextView nameText;
}
