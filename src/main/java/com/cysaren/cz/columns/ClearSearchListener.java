/*
 * On click, empties the owning Dictionary's search box and hides both its clear button and its
 * empty view, whatever their previous visibility.
 */
package com.cysaren.cz.columns;

import android.view.View;

public final class ClearSearchListener implements View.OnClickListener {
    public final Dictionary dictionary;
    public ClearSearchListener(Dictionary owner) {
        this.dictionary = owner;
    }
    @Override
    public void onClick(View v) {
        this.dictionary.searchInput.setText("");
        this.dictionary.clearButton.setVisibility(View.GONE);
        this.dictionary.emptyView.setVisibility(View.GONE);
    }
}
