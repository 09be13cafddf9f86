package com.cysaren.cz.columns;

import android.widget.TextView;

/**
 * Views of one home-grid item: its title, subtitle and the "studied" text.
 */
public final class ItemHolder {
    public TextView title;
    public TextView subtitle;
    public TextView study;
}
