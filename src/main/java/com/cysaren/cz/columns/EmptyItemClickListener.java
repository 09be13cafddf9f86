package com.cysaren.cz.columns;

import android.view.View;
import android.widget.AdapterView;

// Item click listener that ignores all clicks
public final class EmptyItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * The empty body makes item taps do nothing.
     */
    @Override
    public final void onItemClick(AdapterView view, View view1, int i, long l) {}
}
