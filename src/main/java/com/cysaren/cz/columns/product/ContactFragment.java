package com.cysaren.cz.columns.product;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.app.core.ui.BaseFragment;
import lib.app.core.util.FileUtils;
import lib.app.core.util.HttpPostTask;
import lib.text.format.helper.StringHelper;

import com.cysaren.cz.MainApp;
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
import java.util.Random;

import org.json.JSONArray;

/**
 * Contact page with three panels that open on tap: the customer-service QR code (request 98), a
 * service code (86) and an HTML report (103). Each opening sends a fresh request, and onResponse
 * fills and shows the panel.
 */
public class ContactFragment extends BaseFragment {

    public static final int DEFAULT_SCENE = SendMessageToWX.Req.WXSceneSession;
    public LinearLayout wxPanel;
    public ImageView wxCodeImage, contactArrow, serviceArrow, reportArrow;
    public TextView wxCodeText, serviceCodeText, reportText;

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
            MainApp.settings.shareTag = StringHelper.prefixBuilder("Share").append(FileUtils.randomString(8)).toString();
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
        title = "Contact";
        layoutId = R.layout.fragment_contact;
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onResponse(
            int category,
            String pathId,
            JSONArray result,
            String raw_text,
            byte[] bytes
    ) {
        // These category codes must match the ones passed to HttpPostTask in onViewCreated.
        if (category == 98) {
            // The response is laid out as [0] caption, [1] cache file name and [2] QR payload.
            // Missing entries become "".
            String previousTitle = result.optString(0, "");
            String fileName = result.optString(1, "");
            String codeData = result.optString(2, "");
            wxCodeText.setText(previousTitle);
            Bitmap bitmap = null;
            String wxCodePath = StringHelper.appendPath(new StringBuilder(), MainApp.filesDir, "/", fileName);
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
                        bitmap = FileUtils.createQrCode(
                                codeData, 240, 240,
                                "UTF-8", "H",
                        "1", Color.BLACK, Color.WHITE,
                                centerBitmap,
                                0.2F);
                        if (bitmap != null) {
                            FileOutputStream outputStream = new FileOutputStream(wxCodeFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.flush();
                            outputStream.close();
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
            // Tapping the code shares only when email mode is off or WeChat is available.
            if (!MainApp.settings.useEmail || MainApp.settings.isWeChatAvailable())
                wxCodeImage.setOnClickListener(new ShareListener());
            contactArrow.setImageResource(R.drawable.ic_arrow_up);
            wxPanel.setVisibility(View.VISIBLE);
        } else if (category == 86) {
            int serviceCode = result.optInt(0, -1);
            // A missing code (-1) or zero is ignored, and the panel stays closed.
            if (serviceCode <= 0)
                return;
            serviceCodeText.setText(String.valueOf(serviceCode));
            // Tag 1 marks the code as shown; the service click handler toggles on this tag.
            serviceCodeText.setTag(1);
            serviceArrow.setImageResource(R.drawable.ic_arrow_up);
        } else if (category == 103 && result != null) {
            String reportHtml = result.optString(0, "");
            Spanned spanned = Html.fromHtml(reportHtml);
            reportText.setText(spanned);
            reportText.setVisibility(View.VISIBLE);
            reportArrow.setImageResource(R.drawable.ic_arrow_up);
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The separator is appended so a
     * sibling directory does not pass: "/data/files2/a" does not start with "/data/files/". A
     * resolution failure counts as outside.
     */
    private static boolean isInsideFilesDir(File file) {
        try {
            String base = new File(String.valueOf(MainApp.filesDir)).getCanonicalPath();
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
        LinearLayout contactus = rootView.findViewById(R.id.llContactus);
        contactArrow = rootView.findViewById(R.id.ivContactArrow);
        wxPanel = rootView.findViewById(R.id.llWX);
        wxCodeImage = rootView.findViewById(R.id.ivWXCode);
        wxCodeText = rootView.findViewById(R.id.tvWXCode);

        LinearLayout service = rootView.findViewById(R.id.llService);
        serviceArrow = rootView.findViewById(R.id.ivServiceArrow);
        serviceCodeText = rootView.findViewById(R.id.tvService);

        LinearLayout report = rootView.findViewById(R.id.llReport);
        reportArrow = rootView.findViewById(R.id.ivReportArrow);
        reportText = rootView.findViewById(R.id.tvReport);

        TextView tvContact = rootView.findViewById(R.id.tvCustomerService);

        reportText.setMovementMethod(ScrollingMovementMethod.getInstance());
        reportText.setVisibility(View.GONE);
        wxPanel.setVisibility(View.GONE);
        // The tag must be an Integer before the first click, because the click handler casts it.
        serviceCodeText.setTag(0);

        if (MainApp.settings.useEmail) {
            tvContact.setText(getString(R.string.contact_email));
            contactArrow.setVisibility(View.GONE);
        } else {
            tvContact.setText("微信客服");
            contactArrow.setVisibility(View.VISIBLE);
            contactus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p) {
                    // A visible panel is hidden here. A hidden one is only requested, and it
                    // becomes visible in onResponse.
                    if (wxPanel.getVisibility() == View.VISIBLE) {
                        wxPanel.setVisibility(View.GONE);
                        contactArrow.setImageResource(R.drawable.ic_arrow_down);
                    } else {
                        HashMap< String, String > httpPostParams = StringHelper.createParams("servtype", "1");
                        new HttpPostTask("https://api.example/v3/Ufiles/getqcode", 98, httpPostParams, activity)
                                .executeOnExecutor(executor);
                    }
                }
            });
        }
        service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((Integer) serviceCodeText.getTag() == 0) {
                    String mobileInfo = FileUtils.deviceInfo();
                    // 100000 plus a value from 0 to 899998 gives 100000 to 999998, which is always
                    // six digits.
                    int servCode = new Random().nextInt(899999) + 100000;
                    HashMap< String, String > httpPostParams = StringHelper.createParams("marketid", "A");
                    httpPostParams.put("bookid", String.valueOf(MainApp.settings.bookId));
                    httpPostParams.put("versdk", String.valueOf(Build.VERSION.SDK_INT));
                    httpPostParams.put("mobileinfo", mobileInfo);
                    httpPostParams.put("deviceid", MainApp.channel);
                    httpPostParams.put("servcode", String.valueOf(servCode));
                    // This must match the build number in AboutFragment's version text.
                    httpPostParams.put("innerversion", "10002800");
                    new HttpPostTask("https://api.example/v3/Serve/servicecode", 86, httpPostParams, activity)
                            .executeOnExecutor(executor);
                } else {
                    // Hiding masks the code and resets the tag, so the next tap requests a new
                    // one.
                    serviceCodeText.setText("******");
                    serviceCodeText.setTag(0);
                    serviceArrow.setImageResource(R.drawable.ic_arrow_down);
                }
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p) {
                if (reportText.getVisibility() == View.VISIBLE) {
                    reportText.setVisibility(View.GONE);
                    reportArrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    HashMap< String, String > httpPostParams = new HashMap<>();
                    httpPostParams.put("filename", getString(R.string.report_file));
                    new HttpPostTask("https://api.example/v3/Ufiles/gethtml", 103, httpPostParams, activity)
                            .executeOnExecutor(executor);
                }
            }
        });
        ImageView ivBack = rootView.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is dismissed before navigating away.
                activity.dismissPanel();
                activity.navController.navigate(R.id.navigation_product);
            }
        });
    }
}
