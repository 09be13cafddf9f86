/*
 * Sends a JSON result back to a web page at most once. It builds a javascript: URL that calls
 * callBackFromNativeFunc on the page's bridge object with the callback id and the result, and
 * passes that URL to the held e instance. The e instance is held weakly; if it has been collected,
 * nothing is sent and called stays false.
 */
package app.web;

import android.text.TextUtils;

import com.alipay.sdk.m.b0.e;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class JsCallback {
    public final WeakReference webViewRef;
    public boolean called = false;
    public final String bridgeName;
    public final String callbackId;

    public JsCallback(e webView, String bridgeName, String callbackId) {
        this.webViewRef = new WeakReference(webView);
        this.bridgeName = bridgeName;
        this.callbackId = callbackId;
    }

    public final void sendResult(JSONObject resultJson) {
        // After one successful send, later calls return at once.
        if(this.called) return;
        WeakReference ref = this.webViewRef;
        e webView = (e) (ref == null ? null : ref.get());
        if(webView != null) {
            this.called = true;
            // Single quotes are stripped so the values stay inside the JS string literals
            String id = this.callbackId;
            if(TextUtils.isEmpty(id)) {
                id = "";
            } else {
                // Example: id a'b becomes ab; a null or empty id becomes an empty string.
                id = id.replace("'", "");
            }

            String result = resultJson.toString();
            if(TextUtils.isEmpty(result)) {
                result = "";
            } else {
                // A result such as {"k":"it's"} becomes {"k":"its"}, so quotes inside the payload
                // are lost too.
                result = result.replace("'", "");
            }

            StringBuilder sb = new StringBuilder();
            sb.append("javascript:window.AlipayJSBridge");
            sb.append(".callBackFromNativeFunc('");
            sb.append(id);
            sb.append("','");
            sb.append(result);
            sb.append("');");
            webView.uwqtq2gukngrgq0(sb.toString());
        }
    }
}
