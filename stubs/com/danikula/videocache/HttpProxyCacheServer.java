/*
 * Stand-in for the video cache proxy (com.danikula.videocache.HttpProxyCacheServer), which no
 * registry here serves. Written from the app's callers; only the members they use. It is a small
 * working cache, not a local HTTP proxy: getProxyUrl hands back the cached file's path when the
 * file is complete in the cache directory; otherwise it hands back the URL unchanged (the player
 * streams it) and fills the cache in the background, so the next call gets the file.
 */
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private final File cacheDirectory;
    private final FileNameGenerator fileNameGenerator;
    private final Set<String> pending = new HashSet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // A daemon, so a cache fill never keeps the process alive.
            Thread thread = new Thread(runnable, "video-cache");
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpProxyCacheServer(File cacheDirectory, FileNameGenerator fileNameGenerator) {
        this.cacheDirectory = cacheDirectory;
        this.fileNameGenerator = fileNameGenerator;
    }

    /** The cached file's path when it is there, else the URL itself (and the cache is filled). */
    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        final File file = new File(cacheDirectory, fileNameGenerator.generate(url));
        if (file.isFile() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        fill(url, file);
        return url;
    }

    private void fill(final String url, final File file) {
        synchronized (pending) {
            if (!pending.add(file.getAbsolutePath())) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File part = new File(file.getAbsolutePath() + ".download");
                try {
                    cacheDirectory.mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = connection.getInputStream();
                             OutputStream out = new FileOutputStream(part)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        }
                        if (part.length() > 0) {
                            part.renameTo(file);
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Not cached this time; the next call streams the URL and tries again.
                } finally {
                    part.delete();
                    synchronized (pending) {
                        pending.remove(file.getAbsolutePath());
                    }
                }
            }
        });
    }

    public static final class Builder {
        private File cacheDirectory;
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            this.cacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheDirectory = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            this.fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDirectory, fileNameGenerator);
        }
    }
}
