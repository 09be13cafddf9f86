package app.cache;

import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;
import com.cysaren.cz.application.MainApp;

/**
 * 缓存文件名称生成器。
 * 从URL查询参数 filename 中取文件名，存在 {@code MainApp.adManager} 时加上其 id 作前缀。
 */
public final class CacheFileNameGenerator implements FileNameGenerator {

    /**
     * 根据URL生成缓存文件名。
     * 文件名格式：id_原始文件名
     *
     * @param url 资源URL
     * @return 处理后的文件名
     */
    @Override
    public final String generate(String url) {
        // 解析URL并获取"filename"查询参数
        Uri uri = Uri.parse(url);
		// With adManager set, its id becomes a prefix: id 5 and filename a.mp4 give 5_a.mp4.
		if (MainApp.adManager != null) {
			return MainApp.adManager.bookId + "_" + uri.getQueryParameter("filename");
		} else {
			// Without adManager the query value is returned unchanged.
			return uri.getQueryParameter("filename");
		}
    }
}
