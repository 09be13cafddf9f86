/*
 * Resets the search fragment by emptying the search box and hiding the clear button and split
 * view, the two views a submitted search makes visible.
 */
package com.cysaren.cz.columns.video;

import android.view.View;

public final class BackClickListener7 implements View.OnClickListener {
    public final findVideo fragment;

    public BackClickListener7(findVideo searchVideoFragment) {
        this.fragment = searchVideoFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.searchInput.setText((CharSequence) "");
        this.fragment.clearButton.setVisibility(View.GONE);
        this.fragment.splitView.setVisibility(View.GONE);
    }
}
