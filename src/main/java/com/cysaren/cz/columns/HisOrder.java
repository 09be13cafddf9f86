/*
 * Shows the user's past purchases in a list and starts WeChat or Alipay payments from server
 * replies. When the view is created, a waiting popup appears and a signed request with funcid 7 is
 * sent. Its reply reaches onJsonResult as opcode 7, which builds OrderItem rows for OrderAdapter
 * and then dismisses the popup. Opcodes 6 and 8 carry a WeChat prepay object that is sent as a
 * PayReq. Opcodes 10 and 11 carry an Alipay order string that is paid on a background thread, with
 * the outcome handed to PayHandler, which opens Alipayresult; both payment paths first store the
 * returned order id in MainApp.settings.orderId.
 */
package com.cysaren.cz.columns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Intent;

import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.BitmapCallback;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.ImageLoadTask;
import com.cysaren.cz.aliapi.Alipayresult;

import com.alipay.sdk.app.PayTask;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class HisOrder extends BaseMainFragment {

    /**
     * Looked up in onViewCreated; the opcode 7 branch sets its adapter, so that branch relies on
     * this lookup having already run.
     */
    public ListView orderList;

    /**
     * One row built from an opcode 7 entry: title holds the title and subtitle joined by a space,
     * and payType holds a display label rather than the numeric code.
     */
    static public class OrderItem {
        public String  title;
        public String  faceFile;
        public String  tradeNo;
        public String  payDate;
        public String  validDate;
        public String  payType;
        public int     bookId;
        public String  faceUrl;
    }

    /**
     * Keeps the list reference it is given, so getCount reflects that list's current size.
     */
    static public class OrderAdapter extends BaseAdapter {

        public ArrayList<OrderItem>    items;
        public LayoutInflater          inflater;

        public OrderAdapter(Context context, ArrayList<OrderItem> dat) {
            this.items = dat;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and looks up the row views only for a new row, caching them in a ViewHolder
            // stored as the row's tag so recycled rows skip findViewById.
            ViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.item_orderlist, parent, false);
                holder = new ViewHolder();
                holder.image = convertView.findViewById(R.id.imgBook);
                holder.bookName = convertView.findViewById(R.id.tvBookname);
                holder.payDate = convertView.findViewById(R.id.tvPaydate);
                holder.validDate = convertView.findViewById(R.id.tvValiddate);
                holder.tradeNo = convertView.findViewById(R.id.tvTradeno);
                holder.userType = convertView.findViewById(R.id.tvUsertype);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OrderItem item = items.get(position);
            // Cover path is filesDirPath/book<bookId>/face/<faceFile>; for bookId 12 and faceFile
            // a.jpg it ends in /book12/face/a.jpg.
            String faceDir = MainApp.filesDirPath + "/book" + item.bookId + "/face/";
            final String buf = faceDir + item.faceFile;
            File f = new File(buf);
            // The tag records which cover this row currently wants, so a download that finishes
            // after the row is recycled for another order is ignored in onBitmap.
            holder.image.setTag(buf);
            // Download the cover when no cached copy exists
            if (!isInsideDir(new File(faceDir), f)) {
                // When faceFile resolves outside the face directory, for example through "../",
                // the row shows no image and nothing is read or downloaded.
                holder.image.setImageDrawable(null);
            } else if (!f.exists() || !f.isFile() || f.length() <= 0) {
                // A missing, empty or non-regular cache file clears the image and downloads
                // faceUrl into buf on the shared executor; the bitmap is applied only if the tag
                // still equals buf.
                final ViewHolder h = holder;
                h.image.setImageDrawable(null);
                new ImageLoadTask(new BitmapCallback() {
                    @Override
                    public void onBitmap(Bitmap bmp) {
                        if (buf.equals(h.image.getTag())) {
                            h.image.setImageBitmap(bmp);
                        }
                    }
                }).executeOnExecutor(ErrorBookRequest.cachedExecutor, item.faceUrl, buf);
            } else {
                // A valid cached file is decoded again each time the row is bound.
                holder.image.setImageBitmap(BitmapFactory.decodeFile(buf));
            }
            holder.bookName.setText(item.title);
            holder.payDate.setText("付款时间：" + item.payDate);
            holder.validDate.setText("有效期：" + item.validDate);
            holder.tradeNo.setText("单号：" + item.tradeNo);
            holder.userType.setText("支付方式：" + item.payType);

            return convertView;
        }

        /**
         * Compares canonical paths and appends a separator, so a sibling such as book1/face2 does
         * not count as inside book1/face; any IOException during canonicalisation yields false and
         * leaves the row blank.
         */
        private static boolean isInsideDir(File dir, File f) {
            try {
                String dirPath = dir.getCanonicalPath() + File.separator;
                return f.getCanonicalPath().startsWith(dirPath);
            } catch (IOException e) {
                return false;
            }
        }

        public static class ViewHolder {
            public ImageView   image;
            public TextView    bookName;
            public TextView    payDate;
            public TextView    validDate;
            public TextView    tradeNo;
            public TextView    userType;
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onJsonResult(int opcode, String info, JSONArray dat, String path) {
        // WeChat reply: dat[0] must be 0 and dat[1] "success", dat[2] is the order id and dat[3]
        // the prepay object; any other shape returns silently.
        if (opcode == 6 || opcode == 8) {
            int r = dat.optInt(0, -1);
            String s = dat.optString(1, "");
            if (r != 0 || !s.equals("success")) {
                return;
            }
            MainApp.settings.orderId = dat.optString(2, "");
            JSONObject jj = dat.optJSONObject(3);
            if (jj == null) {
                return;
            }
            // A missing return_code or result_code defaults to SUCCESS, so only an explicit
            // non-SUCCESS value shows a toast.
            String returnCode = jj.optString("return_code", "SUCCESS");
            if (!returnCode.equals("SUCCESS")) {
                Toast.makeText(activity, jj.optString("return_msg", "微信支付调用返回错误。"), Toast.LENGTH_LONG).show();
                return;
            }
            String resultCode = jj.optString("result_code", "SUCCESS");
            if (!resultCode.equals("SUCCESS")) {
                Toast.makeText(activity, jj.optString("err_code_des", "微信支付失败。"), Toast.LENGTH_LONG).show();
                return;
            }

            String appId = jj.optString("appid");
            String nonceStr = jj.optString("noncestr");
            String pkg = jj.optString("package");
            String partnerId = jj.optString("partnerid");
            String prepayId = jj.optString("prepayid");
            String timestamp = jj.optString("timestamp");
            String sign = jj.optString("sign");

            // The API is created and registered with the appid from the reply. If WeChat is not
            // installed, the method returns without showing any message.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
            api.registerApp(appId);

            if (!api.isWXAppInstalled()) {
                return;
            }

            // Every PayReq field, including sign, is copied verbatim from the server reply;
            // nothing is computed on the device.
            PayReq req = new PayReq();
            req.appId = appId;
            req.nonceStr = nonceStr;
            req.packageValue = pkg;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.timeStamp = timestamp;
            req.sign = sign;
            api.sendReq(req);
        } else if (opcode == 7) {
            try {
                ArrayList<OrderItem> ma = new ArrayList<>();
                if (dat != null) {
                    for (int i = 0; i < dat.length(); i++) {
                        // Each entry must be an array with fields by index: 0 title, 1 subtitle, 2
                        // cover file, 3 trade number, 4 pay date, 5 valid date, 8 pay type, 9 book
                        // id, 10 cover URL. A non-array entry throws, which drops the whole list.
                        JSONArray ddd = dat.getJSONArray(i);
                        String title = ddd.optString(0, "");
                        String subTitle = ddd.optString(1, "");
                        String faceFile = ddd.optString(2, "");
                        String tradeNo = ddd.optString(3, "");
                        String payDate = ddd.optString(4, "");
                        String validDate = ddd.optString(5, "");
                        int status = ddd.optInt(6, -1);
                        int type = ddd.optInt(7, 0);
                        int payType = ddd.optInt(8, 0);
                        int bookId = ddd.optInt(9, 0);
                        String faceUrl = ddd.optString(10, "");

                        // The face directory is created here so the adapter can later write covers
                        // into it; an order whose directory cannot be created is skipped.
                        String cache = MainApp.filesDirPath + "/book" + bookId + "/face/";
                        File booklocalPath = new File(cache);
                        if (!booklocalPath.exists()) {
                            if (!booklocalPath.mkdirs()) {
                                continue;
                            }
                        }

                        OrderItem oi = new OrderItem();
                        oi.title = title + " " + subTitle;
                        oi.faceFile = faceFile;
                        oi.tradeNo = tradeNo;
                        oi.payDate = payDate;
                        oi.validDate = validDate;
                        // Label mapping: 0 WeChat pay, 1 Alipay, 2 WeChat scan, 3 Alipay scan, 99
                        // created manually by customer service, 101 verification code, and
                        // anything else unknown.
                        oi.payType = payType == 0 ? "微信支付" : payType == 1 ? "支付宝支付" : payType == 2 ? "微信扫码" : payType == 3 ? "支付宝扫码" : payType == 99 ? "客服手动生成" : payType == 101 ? "验证码" : "未知";
                        oi.bookId = bookId;
                        oi.faceUrl = faceUrl;
                        ma.add(oi);
                    }
                }
                // With no rows, a toast reports that there are no orders and the list keeps
                // whatever adapter it had.
                if (ma.size() > 0) {
                    BaseAdapter adapter = new OrderAdapter(getActivity(), ma);
                    orderList.setAdapter(adapter);
                } else {
                    Toast.makeText(activity, "您没有任何历史订单。", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after parsing whether it succeeded, found nothing or threw, so the waiting
            // popup never stays up after a reply.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } else if (opcode == 10 || opcode == 11) {
            // Alipay reply: dat[0] is the order id and dat[1] the order string passed unchanged to
            // payV2.
            MainApp.settings.orderId = dat.optString(0, "");
            // Built with the no-argument Handler constructor, so messages are delivered on the
            // looper of the thread that runs onJsonResult.
            PayHandler handler = new PayHandler();
            final String payInfo = dat.optString(1, "");
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // payV2 blocks until the payment flow ends, so it runs on its own thread and
                    // only posts the result map back.
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(payInfo, true);
                    Message msg = new Message();
                    // 1 is the only what value PayHandler acts on.
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    /**
     * Reads resultStatus from the Alipay result map and forwards it as RESULT, with FROM set to 1,
     * to Alipayresult; a null map or a missing key sends a null RESULT.
     */
    @SuppressLint("HandlerLeak")
    public class PayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Map<String, String> result = (Map<String, String>) msg.obj;
                String payResult = null;
                if (result != null) {
                    for (String key : (Set<String>) result.keySet()) {
                        if (TextUtils.equals(key, "resultStatus")) {
                            payResult = result.get(key);
                        } else if (TextUtils.equals(key, "result")) {
                            String status = result.get(key);
                        } else if (TextUtils.equals(key, "memo")) {
                            String memo = result.get(key);
                        }
                    }
                }
                Intent args = new Intent(activity, Alipayresult.class);
                args.putExtra("RESULT", payResult);
                args.putExtra("FROM", 1);
                startActivity(args);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "HisOrder";
        View v = inflater.inflate(R.layout.fragment_hisorder, container, false);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Dismisses the popup in case the order reply never arrived, so it does not outlive the
        // view.
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        // A focusable popup centred over the decor view stays up until the opcode 7 reply or
        // onDestroyView dismisses it.
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        View v2 = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        popupWindow.setContentView(v2);
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        HashMap<String,String> ps = AppUtils.singletonMap("funcid", String.valueOf(7));
        // Requests the order history with no other parameters. The reply arrives in onJsonResult
        // as opcode 7.
        ErrorBookRequest task = new ErrorBookRequest(activity);
        // Parameters are signed before mode and url are set, then the task runs on the shared
        // executor with no arguments.
        task.signRequest(ps);
        task.mode = 1;
        task.url = "https://api.example/v3/userdata/getpays";
        task.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);

        // The request is already under way when the base class is called, and orderList is looked
        // up from rootView only after that call returns.
        super.onViewCreated(v, savedInstanceState);
        orderList = rootView.findViewById(R.id.lvOrderlist);
    }
}
