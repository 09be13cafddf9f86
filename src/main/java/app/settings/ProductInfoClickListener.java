/*
 * Routes clicks on the product-info screen by view id after playing the host activity's click
 * sound. The policy row toggles an expandable detail section. The license and policy-text rows
 * fetch HTML files through ErrorBookRequest with codes 102 and 101. The product row navigates to
 * book selection, and the recommend row shares a web page to a WeChat chat.
 */
package app.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.settings.productInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.MiscUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class ProductInfoClickListener implements View.OnClickListener {
    public final productInfo host;

    public ProductInfoClickListener(productInfo host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.activity.playClickSound();
        int id = v.getId();
        if (id == R.id.llPolicy) {
            // If the detail view is shown, it and extraView collapse and the arrow points down;
            // otherwise the detail opens and extraView stays hidden, so this listener never makes
            // extraView visible.
            if (host.detailView.getVisibility() == View.VISIBLE && host.detailView.getVisibility() == View.VISIBLE) {
                host.detailView.setVisibility(View.GONE);
                host.extraView.setVisibility(View.GONE);
                host.arrowIcon.setImageResource(R.drawable.ic_arrow_down);
            } else {
                host.arrowIcon.setImageResource(R.drawable.ic_arrow_up);
                host.detailView.setVisibility(View.VISIBLE);
                host.extraView.setVisibility(View.GONE);
            }
        }
        else if (id == R.id.llLicense) {
            ErrorBookRequest task = new ErrorBookRequest(host.activity);
            task.fetchHtmlFile(String.valueOf(102),
                    host.getString(R.string.license_file));
        }
        else if (id == R.id.llProduct) {
            // When MainApp.adManager.bookId is -1 the click is ignored.
            if (MainApp.adManager.bookId != -1)
                host.activity.navController.navigate(R.id.id_selectBook);
        }
        else if (id == R.id.llRecommend) {
            // share the download page to a WeChat chat
            IWXAPI api = WXAPIFactory.createWXAPI(host.activity, MainApp.pendingMessage, true);
            // The value of MainApp.pendingMessage serves as the WeChat app id both when creating
            // the API object and when registering it.
            api.registerApp(MainApp.pendingMessage);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "https://share.example/app";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = host.getString(R.string.app_name) + "App下载链接";
            msg.description = host.getString(R.string.app_name) + "App下载链接";
            Bitmap icon = BitmapFactory.decodeResource(host.getResources(), R.drawable.ic_launcher_playstore);
            // The launcher icon is scaled to 96 by 96 pixels and encoded as PNG bytes to serve as
            // the message thumbnail.
            Bitmap thumb = Bitmap.createScaledBitmap(icon, 96, 96, true);
            byte[] array = MiscUtils.bitmapToPngBytes(thumb);
            msg.thumbData = array;
            // A state string made of "Share" plus eight random characters is stored in
            // MainApp.settings.email.
            String state = "Share" + MiscUtils.generateRandomString(8);
            MainApp.settings.email = state;
            SendMessageToWX.Req request = new SendMessageToWX.Req();
            // The transaction tag joins "webpage" with the current millisecond time, so shares
            // made at different moments get distinct tags; WXSceneSession sends the message to a
            // chat.
            request.transaction = "webpage" + System.currentTimeMillis();
            request.scene = SendMessageToWX.Req.WXSceneSession;
            request.message = msg;
            api.sendReq(request);
        }
        else if (id == R.id.tvPolicy_1) {
            ErrorBookRequest task = new ErrorBookRequest(host.activity);
            task.fetchHtmlFile(String.valueOf(101),
                    host.getString(R.string.policy_file));
        }
    }
}
