package com.cysaren.app.utilitis;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;

/**
 * Sends one recording (a WAV file) with the text that was read to the server for scoring, and
 * hands the answer to the callback as onResult(code, score, stars, comment): code 0 with a score
 * string from "0" to "10" (one decimal) and 0 to 5 stars, or the server's or transport's error
 * code and message with score "0" and no stars. The request starts as soon as it is made.
 */
public final class UploadTask implements ResponseListener {
    public static final String SCORE_URL = "https://api.example/v3/Ufiles/speechscore";

    public final OnResultCallback callback;

    /**
     * @param refText  the text the user was asked to read
     * @param key      the recording's name (e.g. userId_wordId), sent as the file part's name
     * @param wavPath  the WAV file to score
     * @param id       the unit (or book) the text belongs to
     * @param callback gets the score on the main thread
     */
    public UploadTask(String refText, String key, String wavPath, int id, OnResultCallback callback) {
        this.callback = callback;
        ErrorBookRequest request = new ErrorBookRequest(this);
        HashMap map = new HashMap();
        map.put("funcid", "160");
        map.put("reftext", refText);
        map.put("recordkey", key);
        map.put("unitid", String.valueOf(id));
        request.signRequest(map);
        request.mode = 3;
        request.url = SCORE_URL;
        // The reference text also travels as the FileText part beside the file.
        request.setUploadData("Speechscore", key, refText, wavPath);
        request.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
    }

    @Override
    public void onResponse(ResponseData data) {
        if (TextUtils.isEmpty(data.body)) {
            callback.onResult(-1, "0", 0, TextUtils.isEmpty(data.content) ? "服务器数据为空。" : data.content);
            return;
        }
        JSONArray array;
        try {
            array = new JSONArray(data.body);
        } catch (JSONException e) {
            callback.onResult(-1, "0", 0, "解析数据错误。");
            return;
        }
        int status = array.optInt(0, -1);
        String message = array.optString(1, "");
        JSONArray row = array.optJSONArray(4);
        if (status != 0 || row == null) {
            callback.onResult(status == 0 ? -1 : status, "0", 0, message);
            return;
        }
        // data = [score "0".."10", stars 0..5, comment]
        callback.onResult(0, row.optString(0, "0"), row.optInt(1, 0), row.optString(2, message));
    }

    @Override
    public void onReset() {
        callback.onResult(-1, "0", 0, "");
    }
}
