/*
 * Runs a video search from the fragment's input. The trimmed keyword is stored on the fragment and
 * the unit's video list is replaced with an empty one. A signed request is then sent on a
 * background executor. Afterwards the keyboard is hidden, the clear button and split view are
 * shown, and an ad may be displayed.
 */
package com.cysaren.cz.columns.video;

import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;

import app.listeners.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class FindVideoSearchListener implements View.OnClickListener {
    public final findVideo fragment;

    public FindVideoSearchListener(findVideo searchVideoFragment) {
        this.fragment = searchVideoFragment;
    }

    @Override
    public void onClick(View v) {
        final findVideo searchVideoFragment = this.fragment;
        searchVideoFragment.searchKeyword = searchVideoFragment.searchInput.getText().toString().trim();
        // Blank or whitespace-only input returns early, leaving the previous list and views
        // untouched.
        if (searchVideoFragment.searchKeyword.length() <= 0) {
            return;
        }
        // The old list is dropped before the request goes out, so the unit starts this search with
        // an empty list.
        searchVideoFragment.unitInfo.clearData();
        searchVideoFragment.unitInfo.m_videolist = new ArrayList<HashMap<String, Object>>();
        final ErrorBookRequest networkTask = new ErrorBookRequest(searchVideoFragment.activity);
        final HashMap keyValuePairs = AppUtils.mapOfPairs("funcid", String.valueOf(107), "querystring",
                searchVideoFragment.searchKeyword);
        AppUtils.putIntAndPair(MainApp.adManager.bookId, keyValuePairs, "bookid", "videoonly", "0");
        keyValuePairs.put("mediatype", "-1");
        // All parameters, including mediatype, are in the map before signRequest is called on it.
        networkTask.signRequest(keyValuePairs);
        networkTask.mode = 1;
        networkTask.url = "https://api.example/v3/Lesson/findsong";
        networkTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
        // The keyboard is hidden only on API 23 and newer, and only when some view has focus,
        // because that view's window token is needed.
        if (Build.VERSION.SDK_INT >= 23) {
            final InputMethodManager inputManager = (InputMethodManager) searchVideoFragment.activity.getSystemService("input_method");
            if (inputManager != null && searchVideoFragment.activity.getCurrentFocus() != null) {
                // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                inputManager.hideSoftInputFromWindow(searchVideoFragment.activity.getCurrentFocus().getWindowToken(), 2);
            }
        }
        searchVideoFragment.clearButton.setVisibility(View.VISIBLE);
        searchVideoFragment.splitView.setVisibility(View.VISIBLE);
        MainApp.application.showAdIfNeeded(searchVideoFragment.activity, 3);
    }
}
