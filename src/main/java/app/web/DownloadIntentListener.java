/*
 * Turns WebView download requests into a VIEW intent for the URL, so another app opens it. The
 * user agent, headers, MIME type and length are ignored.
 */
package app.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

public final class DownloadIntentListener implements DownloadListener {
    public final Context context;

    public DownloadIntentListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, final long contentLength) {
        // Any failure, such as no app able to open the URL, is caught and dropped, so this
        // callback never throws.
        try{
            final Uri uri = Uri.parse(url);
            Intent i = new Intent("android.intent.action.VIEW",uri);
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed when the context is not an Activity.
            i.setFlags(268435456);
            context.startActivity(i);
        }catch (Throwable e) {
        }
    }
}
