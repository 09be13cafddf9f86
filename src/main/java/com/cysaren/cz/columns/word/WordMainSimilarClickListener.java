/*
 * Requests similar words for the current word. A signed ErrorBookRequest carrying function id 73
 * and the word's rank as similarid is run on the shared cached executor in mode 1.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.app.utilitis.ErrorBookRequest;

import java.util.HashMap;

public final class WordMainSimilarClickListener implements View.OnClickListener {
    public final WordMain host;

    public WordMainSimilarClickListener(WordMain main) {
        this.host = main;
    }

    @Override
    public void onClick(View view) {
        final ErrorBookRequest request = new ErrorBookRequest(this.host.activity);
        final String state = String.valueOf(73);
        // Unlike the group request, no host state changes before this request is sent.
        final String rank = String.valueOf(this.host.currentWord.rank);
        final HashMap<String, String> params = new HashMap<>();
        params.put("funcid", state);
        params.put("similarid", rank);
        request.signRequest(params);
        request.mode = 1;
        request.url = "https://api.example/v3/bookdata/wordsimilar";
        request.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
    }
}
