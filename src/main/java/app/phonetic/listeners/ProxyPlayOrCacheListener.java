/*
 * Plays one row's audio on the PhoneticFollow page. It prefers a non-empty cached file and
 * otherwise falls back to a URL from the app's proxy. The chosen source goes to
 * PhoneticFollow.playAudio together with the row's readIcon.
 */
package app.phonetic.listeners;

import android.view.View;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.phonetic.PhoneticFollow;

import adapter.UnitAdapter;
import app.data.DownloadTask;

import java.io.File;

public final class ProxyPlayOrCacheListener implements android.view.View.OnClickListener {
    public final UnitAdapter owner;
    public final DownloadTask item;
    public final PlayerViewHolder views;

    public ProxyPlayOrCacheListener(UnitAdapter owner, DownloadTask item, PlayerViewHolder views) {
        this.owner = owner;
        this.item = item;
        this.views = views;
    }

    @Override
    public void onClick(View v) {
        String sourceUrl;
        // The pieces are joined with no separator added after videoCacheDir. For example, "/c/",
        // bookId 12 and savePath "a.mp3" give "/c/12_a.mp3".
        String cachePath = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + item.savePath;
        File cacheFile = new File(cachePath);

        // 有本地缓存时播放缓存文件，否则经代理地址播放
        if (cacheFile.exists() && cacheFile.length() > 0) {
            // A zero-length cache file counts as missing, so playback goes through the proxy
            // instead.
            sourceUrl = cachePath;
        } else {
            // The proxy key is mimeType + "&filename=" + savePath.
            sourceUrl = MainApp.getProxy().getProxyUrl(item.mimeType + "&filename=" + item.savePath);
        }

        // The cast throws ClassCastException unless the adapter's owner is a PhoneticFollow.
        PhoneticFollow.playAudio((PhoneticFollow) owner.owner, sourceUrl, views.readIcon);
    }
}
