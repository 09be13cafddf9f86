/*
 * Asks the server for a word group. The tapped group's index is stored in the host's partIndex,
 * then a signed ErrorBookRequest is run on the shared cached executor in mode 1. The request
 * carries function id 74 and the current word's state as groupid.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.app.utilitis.ErrorBookRequest;

import java.util.HashMap;

public final class WordMainGroupClickListener implements View.OnClickListener {
    public final WordMain host;
    public final int groupIndex;

    public WordMainGroupClickListener(WordMain main, int groupIndex) {
        this.host = main;
        this.groupIndex = groupIndex;
    }

    @Override
    public void onClick(View v) {
        this.host.partIndex = this.groupIndex;
        final ErrorBookRequest request = new ErrorBookRequest(this.host.activity);
        final String state = String.valueOf(74);
        final String id = String.valueOf(this.host.currentWord.state);
        final HashMap<String, String> params = new HashMap<>();
        params.put("funcid", state);
        params.put("groupid", id);
        // signRequest receives the finished parameter map. mode and url are then set before the
        // request is executed.
        request.signRequest(params);
        request.mode = 1;
        request.url = "https://api.example/v3/bookdata/wordgroup";
        request.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
    }
}
