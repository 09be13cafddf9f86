package com.cysaren.cz.columns.product;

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

import lib.app.common.base.BaseFragment;
import lib.app.common.util.FileUtils;
import lib.strings.helper.builder.StringHelper;

import com.cysaren.cz.MainApp;
import com.cysaren.cz.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ProductFragment extends BaseFragment {
    /**
     * Sends the download page as a WeChat webpage message. This listener is attached to both the
     * QR image and the recommend text, so tapping either one shares.
     */
    private class WeChatShareListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // wechat
            IWXAPI wechat = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
            // The app is registered with the same id used to create the API object before any
            // request is sent.
            wechat.registerApp("YOUR_WECHAT_APP_ID");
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
            // Every share overwrites the previous shareId with "Share" plus 8 random characters.
            MainApp.settings.shareId = StringHelper.toBuilder("Share").append(FileUtils.randomString(8)).toString();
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
        title = "Product";
        layoutId = R.layout.fragment_product;
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_product, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tv = rootView.findViewById(R.id.tvVersion);
        tv.setText("版本：1.0.28(10002800)");
        LinearLayout ll = rootView.findViewById(R.id.llAbout);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navController.navigate(R.id.navigation_about);
            }
        });
        ll = rootView.findViewById(R.id.llContactUs);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navController.navigate(R.id.navigation_contact);
            }
        });
        ll = rootView.findViewById(R.id.llPrivatePolicy);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navController.navigate(R.id.navigation_policy);
            }
        });
        ll = rootView.findViewById(R.id.llLicense);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navController.navigate(R.id.navigation_license);
            }
        });
        ll = rootView.findViewById(R.id.llRecommend);
        // When hideRecommend is set, the row is hidden and gets no click listener.
        if(MainApp.settings.hideRecommend == true) {
            ll.setVisibility(View.GONE);
        }else {
            ll.setVisibility(View.VISIBLE);
            // This sends the same request that WeChatShareListener builds.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // wechat
                    IWXAPI wechat = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
                    wechat.registerApp("YOUR_WECHAT_APP_ID");
                    WXWebpageObject webPage = new WXWebpageObject();
                    webPage.webpageUrl = "https://mp.example/s/app-download";
                    WXMediaMessage msg = new WXMediaMessage(webPage);
                    msg.title = getString(R.string.app_name) + "App下载链接";
                    msg.description = msg.title;
                    Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_applogo);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 96, 96, true);
                    msg.thumbData = toPngBytes(thumbBmp, true);
                    MainApp.settings.shareId = StringHelper.toBuilder("Share").append(FileUtils.randomString(8)).toString();
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = appendTimestamp("webpage");
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    req.message = msg;
                    wechat.sendReq(req);
                }
            });
        }
        ll = rootView.findViewById(R.id.llProduct);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navController.navigate(R.id.navigation_selectbook);
            }
        });
        // decodeFile returns null if the file is missing or cannot be decoded, and
        // setImageBitmap(null) then leaves the image empty.
        Bitmap bitmap = BitmapFactory.decodeFile(MainApp.filesDir+"/app/"+MainApp.settings.bookPath);
        ImageView img = (ImageView)rootView.findViewById(R.id.ivBook);
        img.setImageBitmap(bitmap);
        tv = rootView.findViewById(R.id.tvBook);
        tv.setText("当前课本："+MainApp.settings.bookName+" "+MainApp.settings.bookEdition);
        tv = rootView.findViewById(R.id.tvUser);
        // Shown as the label plus "A<userId>-B<userCode>", e.g. userId 12 and userCode 34 give
        // "A12-B34".
        tv.setText(StringHelper.toBuilder("用户ID：A").append(MainApp.settings.userId).append("-B").append(MainApp.settings.userCode).toString());
        WeChatShareListener listener = new WeChatShareListener();
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.hechi_logo);
        // The QR link carries this app's package name as appid and MainApp.packageName as source.
        Bitmap qrBmp = FileUtils.createQrCodeWithLogo(StringHelper.toBuilder("https://app.example/v3/Ufiles/wxlink?appid=").append(MainApp.instance.getPackageName()).append("&source=").append(MainApp.packageName).toString(),
                400, 400, "UTF-8", "H", "1", getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorWhiteDark),
                logo, 0.2f);
        ImageView qrImg = rootView.findViewById(R.id.ivAndroid);
        qrImg.setImageBitmap(qrBmp);
        qrImg.setOnClickListener(listener);
        tv = rootView.findViewById(R.id.tvRecommend);
        tv.setOnClickListener(listener);
        ImageView iv = rootView.findViewById(R.id.ivBack);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.exitApp();
                activity.navController.navigate(R.id.navigation_home);
            }
        });
    }
}
