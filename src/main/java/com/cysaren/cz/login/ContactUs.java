package com.cysaren.cz.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.ContactEmailListener;
import app.dialog.ExpandToggleListener;
import app.dialog.FetchServiceCodeListener;
import app.dialog.PayItems;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.cz.MainActivity;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;

import org.json.JSONArray;

/**
 * Contact page with three panels that open on tap: the customer-service QR code (request 98), a
 * service code (68) and an HTML report (109). The QR code is requested when the page opens; the
 * other two are requested when opened, and onJsonResult fills and shows the panel.
 */
public class ContactUs extends BaseMainFragment {

    public static final int DEFAULT_SCENE = SendMessageToWX.Req.WXSceneSession;
    public MainActivity context;
    public LinearLayout expandLayout;
    public ImageView wxCodeImage, expandArrow, codeArrow, emailArrow;
    public TextView wxCodeText, codeView, emailLayout;

    public class ShareListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
            wxapi.registerApp("YOUR_WX_APP_ID");
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = "https://help.example/usage";
            WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
            wxMediaMessage.title = "使用帮助 ";
            wxMediaMessage.description = "App购买和使用常见问题解答";
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_applogo);
            // The thumbnail is kept at 96x96 so thumbData stays small. The bitmap is recycled only
            // after compress has written its PNG bytes into the stream.
            bitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            bitmap.recycle();
            byte[] bytes = outputStream.toByteArray();
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            wxMediaMessage.thumbData = bytes;
            // A new tag made of 8 random characters is stored in settings before the request is
            // sent.
            MainApp.settings.email = "Share" + MiscUtils.generateRandomString(8);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The millisecond timestamp makes each transaction id distinct.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.scene = 0;
            req.message = wxMediaMessage;
            wxapi.sendReq(req);
        }

        public ShareListener() {}
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        imagePath = "ContactUs";
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onJsonResult(
            int category,
            String pathId,
            JSONArray result,
            String raw_text
    ) {
        // These category codes must match the funcids of the requests this page and its listeners
        // send. A reply without data changes nothing.
        if (result == null) return;
        if (category == 98) {
            // The response is laid out as [0] caption, [1] cache file name and [2] QR payload.
            // Missing entries become "".
            String previousTitle = result.optString(0, "");
            String fileName = result.optString(1, "");
            String codeData = result.optString(2, "");
            wxCodeText.setText(previousTitle);
            Bitmap bitmap = null;
            String wxCodePath = MainApp.filesDirPath + "/" + fileName;
            File wxCodeFile = new File(wxCodePath);
            // fileName comes from the response. A value such as "../x" resolves outside filesDir
            // and is neither written nor read, which leaves bitmap null and the image empty.
            boolean insideFilesDir = isInsideFilesDir(wxCodeFile);
            // The QR code is built only when no cached file exists. Later responses with the same
            // name decode the saved JPEG instead.
            if (insideFilesDir && !wxCodeFile.exists()) {
                try {
                    if (wxCodeFile.createNewFile()) {
                        Bitmap centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_applogo);
                        bitmap = MiscUtils.createQrCodeBitmap(
                                codeData, 240, 240,
                        "1", Color.BLACK, Color.WHITE,
                                centerBitmap);
                        if (bitmap != null) {
                            FileOutputStream outputStream = new FileOutputStream(wxCodeFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.flush();
                            outputStream.close();
                        } else {
                            wxCodeFile.delete();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (insideFilesDir) {
                bitmap = BitmapFactory.decodeFile(wxCodePath);
            }
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            wxCodeImage.setImageDrawable(bitmapDrawable);
            // Tapping the code shares only when a WeChat app id is configured.
            if (!TextUtils.isEmpty(MainApp.pendingMessage))
                wxCodeImage.setOnClickListener(new PayItems.ShareAppListener(this));
        } else if (category == 68) {
            int serviceCode = result.optInt(0, -1);
            // A missing code (-1) or zero is ignored, and the panel stays closed.
            if (serviceCode <= 0)
                return;
            codeView.setText(String.valueOf(serviceCode));
            // Tag 1 marks the code as shown; the service click handler toggles on this tag.
            codeView.setTag(1);
            codeArrow.setImageResource(R.drawable.ic_arrow_up);
        } else if (category == 109) {
            String reportHtml = result.optString(0, "");
            Spanned spanned = Html.fromHtml(reportHtml);
            emailLayout.setText(spanned);
            emailLayout.setVisibility(View.VISIBLE);
            emailArrow.setImageResource(R.drawable.ic_arrow_up);
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The separator is appended so a
     * sibling directory does not pass: "/data/files2/a" does not start with "/data/files/". A
     * resolution failure counts as outside.
     */
    private static boolean isInsideFilesDir(File file) {
        try {
            String base = new File(String.valueOf(MainApp.filesDirPath)).getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = activity;
        activity.updateTitleBar(MainApp.adManager.fontName, "联系我们");
        LinearLayout contactus = rootView.findViewById(R.id.llContactus);
        expandArrow = rootView.findViewById(R.id.ivContactArrow);
        expandLayout = rootView.findViewById(R.id.llWX);
        wxCodeImage = rootView.findViewById(R.id.ivWXCode);
        wxCodeText = rootView.findViewById(R.id.tvWXCode);

        LinearLayout service = rootView.findViewById(R.id.llService);
        codeArrow = rootView.findViewById(R.id.ivServiceArrow);
        codeView = rootView.findViewById(R.id.tvService);

        LinearLayout report = rootView.findViewById(R.id.llReport);
        emailArrow = rootView.findViewById(R.id.ivReportArrow);
        emailLayout = rootView.findViewById(R.id.tvReport);

        TextView tvContact = rootView.findViewById(R.id.tvCustomerService);

        emailLayout.setMovementMethod(ScrollingMovementMethod.getInstance());
        emailLayout.setVisibility(View.GONE);
        expandLayout.setVisibility(View.GONE);
        // The tag must be an Integer before the first click, because the click handler casts it.
        codeView.setTag(0);

        // Without a WeChat app id there is no WeChat service: the e-mail address is shown instead.
        if (TextUtils.isEmpty(MainApp.pendingMessage)) {
            tvContact.setText(getString(R.string.contact_email));
            expandArrow.setVisibility(View.GONE);
        } else {
            tvContact.setText("微信客服");
            expandArrow.setVisibility(View.VISIBLE);
            // The QR code is requested now; the panel toggles open and shut on tap.
            ErrorBookRequest request = new ErrorBookRequest(activity);
            HashMap< String, String > httpPostParams = AppUtils.singletonMap("funcid", String.valueOf(98));
            httpPostParams.put("servtype", "1");
            request.signRequest(httpPostParams);
            request.mode = 1;
            request.url = "https://api.example/v3/Ufiles/getqcode";
            request.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
            contactus.setOnClickListener(new ExpandToggleListener(this));
        }
        service.setOnClickListener(new FetchServiceCodeListener(this));
        report.setOnClickListener(new ContactEmailListener(this));
        ImageView ivBack = rootView.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes where MainActivity's map sends this page.
                activity.playClickSound();
                activity.onSupportNavigateUp();
            }
        });
    }
}
