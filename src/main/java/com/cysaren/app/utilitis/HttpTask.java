package com.cysaren.app.utilitis;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * One POST of a JSON body with the given headers, for the cloud translator's REST calls (text
 * translation, dictionary lookup and examples). The reply text reaches the callback's
 * onResult in a TypedHolder's path; a failed call hands an empty path, and callbacks that are
 * also a VoidCallback get execute2() instead.
 */
public final class HttpTask extends AsyncTask<String, Void, String> {
    public final String url;
    public final Map headers;
    public final String body;
    public final ResultCallback callback;

    public HttpTask(String url, Map headers, String body, ResultCallback callback) {
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.callback = callback;
    }

    /** The reply body of a POST, or null when the call fails or answers other than 200. */
    public static String post(String url, Map headers, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (headers != null) {
                for (Object key : headers.keySet()) {
                    // The body is sent as plain UTF-8, so no Content-Encoding is claimed for it.
                    if ("Content-Encoding".equals(key)) continue;
                    conn.setRequestProperty((String) key, String.valueOf(headers.get(key)));
                }
            }
            conn.setRequestProperty("Accept-Encoding", "gzip");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return post(url, headers, body);
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback == null) return;
        if (result == null && callback instanceof VoidCallback) {
            ((VoidCallback) callback).execute2();
            return;
        }
        TypedHolder holder = new TypedHolder(0);
        holder.path = result == null ? "" : result;
        callback.onResult(holder);
    }
}
