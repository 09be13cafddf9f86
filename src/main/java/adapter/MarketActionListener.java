package adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cysaren.app.utilitis.DownloadHelper;
import com.cysaren.app.utilitis.FileReadyCallback;
import com.cysaren.cz.R;
import com.cysaren.cz.columns.AppMarket;
import com.cysaren.cz.columns.settings.sysInfo;

/**
 * Browser and local-download buttons of an app market row, told apart by the button: 本地
 * (btLocal, tagged with the package's download link) downloads the package here, as the update's
 * 本地下载 does, and installs it when it is ready; 浏览器 opens the link in its tag in the browser.
 * A row without a link does nothing.
 */
public final class MarketActionListener implements View.OnClickListener, FileReadyCallback {
    public final ItemListAdapter marketHolder;
    public DownloadHelper downloadHelper;

    public MarketActionListener(ItemListAdapter holder) {
        this.marketHolder = holder;
    }

    @Override
    public void onClick(View view) {
        AppMarket market = (AppMarket) this.marketHolder.host;
        String link = (String) view.getTag();
        if (TextUtils.isEmpty(link)) {
            return;
        }
        if (view.getId() == R.id.btLocal) {
            Uri uri = Uri.parse(link);
            String name = uri.getQueryParameter("filename");
            downloadHelper = new DownloadHelper(market.activity, link, name != null ? name : uri.getLastPathSegment());
            downloadHelper.callback = this;
            downloadHelper.startDownload();
            Toast.makeText(market.activity, "正在下载安装包…", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            market.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(market.activity, "无法打开链接", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onFileReady(String path, long downloadId) {
        sysInfo.installApk(((AppMarket) this.marketHolder.host).activity, path);
    }
}
