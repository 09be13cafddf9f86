/*
 * Relays WeChat QR login events into a QrLoginDialog. When the QR image arrives, it is decoded,
 * overlaid with the WeChat logo and shown in place of the progress bar. A scan prompts the user to
 * approve. When authorization finishes, the error code and auth code are stored on the dialog
 * before it is dismissed.
 */
package app.dialog;

import android.view.View;
import com.cysaren.app.utilitis.MiscUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.cysaren.cz.R;
import app.listeners.AppUtils;
import app.dialog.PayItems.QrLoginDialog;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

public final class WeChatQrAuthListener implements OAuthListener {
    public final QrLoginDialog owner;

    public WeChatQrAuthListener(QrLoginDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onAuthFinish(OAuthErrCode error, String code) {
        QrLoginDialog qrDialog = this.owner;
        // The fields are set before dismiss so that code reacting to the dismissal can already
        // read them.
        qrDialog.errCode = error;
        qrDialog.code = code;
        qrDialog.dialog.dismiss();
    }

    @Override
    public final void onAuthGotQrcode(String qrCodeUrl, byte[] qrImage) {
        // A null image leaves the progress bar and title unchanged.
        if (qrImage != null) {
            Bitmap qrBitmap = BitmapFactory.decodeByteArray(qrImage, 0, qrImage.length);
            Bitmap logo = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.owner.context.getResources(), R.drawable.ic_wechatg), 400, 400, true);
            Bitmap overlayedQr = MiscUtils.overlayLogoBitmap(qrBitmap, logo);
            // Both source bitmaps are recycled after overlaying; only the combined bitmap stays in
            // use.
            qrBitmap.recycle();
            logo.recycle();
            this.owner.qrImage.setImageBitmap(overlayedQr);
            this.owner.progressBar.setVisibility(View.GONE);
            this.owner.titleText.setText("扫码完成前请勿退出此页面");
        }
    }

    @Override
    public final void onQrcodeScanned() {
        Toast.makeText(this.owner.context, "请同意微信授权。", Toast.LENGTH_SHORT).show();
    }
}
