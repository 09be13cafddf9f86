package com.cysaren.cz.columns.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.settings.ProductInfoClickListener;
import com.cysaren.app.utilitis.AgreementDialog;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ImageSaveThread;
import com.cysaren.app.utilitis.MiscUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import java.io.File;

import org.json.JSONArray;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.R;

/**
 * Product information: the app version, the current book and user, the licence and privacy texts,
 * sharing the app through WeChat and the app's QR code. The rows are handled by
 * ProductInfoClickListener.
 */
public class productInfo extends BaseMainFragment {
    public View detailView;
    public View extraView;
    public ImageView arrowIcon;

    /**
     * 101 is the privacy policy and 102 the licence requested by the rows; the text is the first
     * element of the reply.
     */
    @Override
    public void onJsonResult(int code, String tag, JSONArray data, String message) {
        if (data == null) return;
        if (code == 102) {
            new AgreementDialog(0, activity, data.optString(0, "")).show();
        } else if (code == 101) {
            new AgreementDialog(1, activity, data.optString(0, "")).show();
        }
    }

    /**
     * Sends the download page as a WeChat webpage message. This listener is attached to both the
     * QR image and the recommend text, so tapping either one shares.
     */
    private class WeChatShareListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // wechat
            IWXAPI wechat = WXAPIFactory.createWXAPI(activity, MainApp.pendingMessage, true);
            // The app is registered with the same id used to create the API object before any
            // request is sent.
            wechat.registerApp(MainApp.pendingMessage);
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = "https://mp.example/s/app-download";
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = getString(R.string.app_name) + "App下载链接";
            msg.description = msg.title;
            Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_applogo);
            // Scaling to 96x96 before encoding keeps the thumbnail bytes small. The scaled copy is
            // recycled inside toPngBytes because nothing reads it after encoding.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 96, 96, true);
            msg.thumbData = toPngBytes(thumbBmp, true);
            // Every share overwrites the previous share state with "Share" plus 8 random characters.
            MainApp.settings.email = "Share" + MiscUtils.generateRandomString(8);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is "webpage" followed by epoch milliseconds, e.g. "webpage" + 12345
            // gives "webpage12345". Two sends in the same millisecond get the same value.
            req.transaction = appendTimestamp("webpage");
            // WXSceneSession sends the message to a chat conversation.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = msg;
            wechat.sendReq(req);
        }
    }

    /**
     * Encodes the bitmap as PNG and returns the bytes. When recycle is true the bitmap cannot be
     * drawn afterwards, so callers must pass only a bitmap they no longer need. Compression has to
     * happen before recycling.
     */
    private byte[] toPngBytes(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if(recycle) bmp.recycle();
        byte[] result = baos.toByteArray();
        try {
            // Closing a ByteArrayOutputStream releases nothing. The bytes have already been copied
            // into result.
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String appendTimestamp(String prefix) {
        return prefix + System.currentTimeMillis();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "ProductInfo";
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_product, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tv = rootView.findViewById(R.id.tvVersion);
        activity.updateTitleBar(MainApp.adManager.fontName, "产品信息");
        tv.setText("版本：1.0.32(10003200)");
        ProductInfoClickListener rowListener = new ProductInfoClickListener(this);
        detailView = rootView.findViewById(R.id.llPolicyDetail);
        extraView = rootView.findViewById(R.id.tvPolicy_2);
        arrowIcon = rootView.findViewById(R.id.ivPolicyArrow);
        detailView.setVisibility(View.GONE);
        extraView.setVisibility(View.GONE);
        rootView.findViewById(R.id.llPolicy).setOnClickListener(rowListener);
        rootView.findViewById(R.id.tvPolicy_1).setOnClickListener(rowListener);
        rootView.findViewById(R.id.llLicense).setOnClickListener(rowListener);
        rootView.findViewById(R.id.llProduct).setOnClickListener(rowListener);
        LinearLayout ll = rootView.findViewById(R.id.llContactUs);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navController.navigate(R.id.id_contactus);
            }
        });
        ll = rootView.findViewById(R.id.llRecommend);
        // Without a WeChat app id there is nothing to share with, so the row is hidden.
        if (android.text.TextUtils.isEmpty(MainApp.pendingMessage)) {
            ll.setVisibility(View.GONE);
        } else {
            ll.setVisibility(View.VISIBLE);
            ll.setOnClickListener(rowListener);
        }
        // decodeFile returns null if the file is missing or cannot be decoded, and
        // setImageBitmap(null) then leaves the image empty.
        Bitmap bitmap = BitmapFactory.decodeFile(MainApp.filesDirPath+"/app/"+MainApp.adManager.bookTitle);
        ImageView img = (ImageView)rootView.findViewById(R.id.ivBook);
        img.setImageBitmap(bitmap);
        tv = rootView.findViewById(R.id.tvBook);
        tv.setText("当前课本："+MainApp.adManager.fontName+" "+MainApp.adManager.bookKey);
        tv = rootView.findViewById(R.id.tvUser);
        // Shown as the label plus "A<userId>-B<userCode>", e.g. userId 12 and userCode 34 give
        // "A12-B34".
        tv.setText(new StringBuilder("用户ID：A").append(MainApp.settings.userId).append("-B").append(MainApp.adManager.bookId).toString());
        // The QR code of the app's link is drawn once into a file by ImageSaveThread, which
        // also shows it; later visits show the saved file.
        ImageView qrImg = rootView.findViewById(R.id.ivAndroid);
        File qrFile = new File(MainApp.filesDirPath + "/app/qrcode.png");
        if (qrFile.exists() && qrFile.length() > 0) {
            qrImg.setImageBitmap(BitmapFactory.decodeFile(qrFile.getAbsolutePath()));
        } else {
            qrFile.getParentFile().mkdirs();
            new ImageSaveThread(this, qrFile, qrImg).start();
        }
        WeChatShareListener listener = new WeChatShareListener();
        qrImg.setOnClickListener(listener);
        tv = rootView.findViewById(R.id.tvRecommend);
        tv.setOnClickListener(listener);
        ImageView iv = rootView.findViewById(R.id.ivBack);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.playClickSound();
                activity.onSupportNavigateUp();
            }
        });
    }
}
