package com.cysaren.cz.columns.notes;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of the notes unit list (item_diandu2unit).
 */
public final class NoteItemHolder {
    public ImageView coverImage;
    public TextView nameText;
    public TextView subtitleText;
    public TextView freeText;
}
