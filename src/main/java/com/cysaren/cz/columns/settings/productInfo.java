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
        tv.setText("版本：1.0.28(10002800)");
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
        LinearLayout ll = rootView.findViewById(R.id.llRecommend);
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
