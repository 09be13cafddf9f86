/*
 * Click handler that opens the dictionary screen by navigating through the host activity's
 * NavController to the dictionary destination.
 */
package com.cysaren.cz.columns;

import android.view.View;

import com.cysaren.cz.R;

public final class DictionaryClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public DictionaryClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.navController.navigate(R.id.id_dictionary);
    }
}
