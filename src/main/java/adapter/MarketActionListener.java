package adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cysaren.cz.columns.AppMarket;

/**
 * Browser and local-download buttons of an app market row: the link stored in the clicked
 * button's tag opens in the browser. A row without a link does nothing.
 */
public final class MarketActionListener implements View.OnClickListener {
    public final ItemListAdapter marketHolder;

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
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            market.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(market.activity, "无法打开链接", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
