/*
 * A holder for one image view and five text views, each null until assigned.
 */
package com.cysaren.cz.columns;

import android.widget.ImageView;
import android.widget.TextView;

public final class CardViewHolder2 {
    public ImageView iconImage;
    public TextView titleText;
    public TextView subtitleText;
    public TextView priceText;
    public TextView dateText;
    public TextView statusText;
    public CardViewHolder2() {
    }
}
