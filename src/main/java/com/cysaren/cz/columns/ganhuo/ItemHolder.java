/*
 * Plain holder for one list row's views, with no behavior of its own.
 */
package com.cysaren.cz.columns.ganhuo;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemHolder {
  public TextView time, duration, title, subtitle;
  public FrameLayout container;
  public ImageView cover, playIcon;
}
