/*
 * Reports a WeChat OAuth error code together with its result string.
 */
package app.dialog;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

public interface AuthCallback {
    void onResult(OAuthErrCode code, String result);
}
