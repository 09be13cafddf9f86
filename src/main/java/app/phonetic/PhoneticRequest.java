package app.phonetic;

import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.HttpTask;
import com.cysaren.app.utilitis.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A text translation by the cloud translator, sent as soon as it is built: mode 1 translates
 * English into Chinese, mode 0 Chinese into English. key and region are the translator's
 * subscription (MainActivity.activationCode / registerCode). The reply,
 * [{"translations":[{"text":...}]}], reaches the callback as a TypedHolder's path (empty on
 * failure).
 */
public final class PhoneticRequest {
    public static final String TRANSLATE_URL = "https://api.cognitive.microsofttranslator.com/translate?api-version=3.0";

    public final HttpTask task;

    public PhoneticRequest(String key, String region, int mode, String text, ResultCallback callback) {
        String url = TRANSLATE_URL + (mode == 1 ? "&from=en&to=zh-Hans" : "&from=zh-Hans&to=en");
        HashMap headers = new HashMap();
        headers.put("Ocp-Apim-Subscription-Key", key);
        headers.put("Ocp-Apim-Subscription-Region", region);
        headers.put("Content-Type", "application/json");
        JSONArray body = new JSONArray();
        try {
            body.put(new JSONObject().put("Text", text));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task = new HttpTask(url, headers, body.toString(), callback);
        task.executeOnExecutor(ErrorBookRequest.cachedExecutor);
    }
}
