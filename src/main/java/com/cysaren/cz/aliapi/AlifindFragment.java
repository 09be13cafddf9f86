/*
 * Runs an Alipay authorization flow that finds or re-links the user's account from their Alipay
 * user id. Tapping the button sends a signed request with funcid 43, and the first element of the
 * reply is handed to the Alipay AuthTask on a worker thread. The result is posted back to
 * AuthHandler. On success, the handler picks a follow-up based on what the settings email
 * contains: a funcid 44 lookup, a plain success toast, or a funcid 89 query. The replies to 44 and
 * 89 come back through onJsonResult, which stores the found id or opens a selection dialog, and
 * then returns to the home screen.
 */
package com.cysaren.cz.aliapi;

import app.dialog.PayItems;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alipay.sdk.app.AuthTask;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class AlifindFragment extends BaseMainFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        imagePath = "AliFind";
        return inflater.inflate(R.layout.fragment_alifind, container, false);
    }

    @Override
    public void onJsonResult(int taskCode, String result, JSONArray resultJson, String taskId) {
        // A reply without data changes nothing.
        if (resultJson == null) return;
        // The taskCode values 43, 44 and 89 are the same numbers sent as funcid by the requests
        // built in this class.
        if (taskCode == 43) {
            // A no-argument Handler binds to the looper of the thread that creates it, so
            // handleMessage runs on this thread rather than on the worker started below.
            AuthHandler handler=new AuthHandler();
            // A missing first element falls back to an empty string, which is still passed to
            // authV2.
            String orderInfo = resultJson.optString(0,"");

            Runnable authRunnable = new Runnable() {
                @Override
                public void run() {
                    // authV2 blocks until the user finishes in Alipay, so it runs on its own
                    // thread; the true flag asks the SDK to show its loading indicator.
                    AuthTask authTask = new AuthTask(activity);
                    Map<String, String> result = authTask.authV2(orderInfo, true);
                    Message msg = new Message();
                    // AuthHandler acts only on what == 2.
                    msg.what = 2;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };

            Thread authThread = new Thread(authRunnable);
            authThread.start();

        } else if (taskCode == 44) {
            String errStr="";
            // A missing or non-numeric element reads as 0, which lands in the not-found branch.
            // For example, -1 reports too many recovery attempts, and 12345 is saved as the user
            // id.
            int user_id=resultJson.optInt(0,0);
            if(user_id==-1){
                errStr="您找回用户的次数已经太多，请与客服联系。";
            }else if(user_id>0){
                // Element 1 lists the account's other ids ("id:…;id:…"); the newer version keeps
                // no list of them, so only the found id is stored.
                MainApp.settings.setUserId(activity, user_id);
                errStr="帐号已找回，建议您退出App，再重新打开以更新系统信息（请勿注销或卸载App）。";
            }else{
                errStr="未找到对应的用户，请与客服联系。";
            }
            Toast.makeText(activity,errStr,Toast.LENGTH_LONG).show();
            // Navigation to home happens after the toast whatever the outcome.
            activity.navController.navigate(R.id.id_home);
        }else if(taskCode==89){
            // The account's paid records: the user picks the one to sign in with.
            new PayItems.SelectUserDialog(activity, resultJson).show();
            activity.navController.navigate(R.id.id_home);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button btFind = rootView.findViewById(R.id.btFind);
        btFind.setText("支付宝帐号授权");
        btFind.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request is signed before mode and url are set, then run on the
                        // shared cached executor with no arguments; its reply arrives as taskCode
                        // 43.
                        HashMap<String, String> params = AppUtils.singletonMap("funcid", String.valueOf(43));
                        ErrorBookRequest polt = new ErrorBookRequest(activity);
                        polt.signRequest(params);
                        polt.mode = 1;
                        polt.url = "https://api.example/ALIpay/findaliauth";
                        polt.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
                    }
                }
        );

        TextView tv = rootView.findViewById(R.id.tvBottom);
        tv.setText(getString(R.string.app_name));
        Drawable topDrawable = getResources().getDrawable(R.drawable.ic_app_boy);
        // setCompoundDrawables uses the drawable's own bounds, so without this 36×36 pixel box the
        // icon would not show; it is placed in the left slot.
        topDrawable.setBounds(0, 0, 36, 36);
        tv.setCompoundDrawables(topDrawable,null, null,null);
    }

    /**
     * The inner handler keeps a reference to the fragment, which is the lint warning being
     * suppressed.
     */
    @SuppressLint("HandlerLeak")
    public class AuthHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String userId;
            Map<String, String> rsp;
            switch (msg.what) {
                case 2:
                    // 支付宝返回此次授权结果
                    rsp = (Map<String, String>) msg.obj;
                    String resultStatus = rsp == null ? null : rsp.get("resultStatus");
                    String authCode = rsp == null ? null : rsp.get("result");
                    // Prefixing a dummy URL lets Uri split the key=value&key=value result string
                    // into query parameters. For example, "result_code=200&user_id=X" yields
                    // result_code "200".
                    String resultCode = TextUtils.isEmpty(authCode) ? null : Uri.parse("https://api.example?" + authCode).getQueryParameter("result_code");

                    // resultStatus 为“9000”且 result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000")
                        && TextUtils.equals(resultCode, "200")) {
                        // 从授权结果串中取出 user_id
                        Uri resultUri= Uri.parse("https://api.example?"+authCode);
                        userId = resultUri.getQueryParameter("user_id");
                        // The settings email is used as a mode flag and is checked in order
                        // FindUser, FakeLogin, ReLogin, so the first match wins. If none matches,
                        // a successful authorization produces no visible effect.
                        if(MainApp.settings.email.contains("FindUser")) {
                            // The lookup also carries the device id and the ad manager's book id;
                            // its reply is handled as taskCode 44.
                            HashMap<String, String> params = AppUtils.mapOfPairs("funcid", String.valueOf(44), "aliuserid", userId);
                            params.put("deviceid", MainApp.getAppDeviceId());
                            params.put("bookid", String.valueOf(MainApp.adManager.bookId));
                            ErrorBookRequest polt = new ErrorBookRequest(activity);
                            polt.signRequest(params);
                            polt.mode = 1;
                            polt.url = "https://api.example/ALIpay/findaliuser";
                            polt.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
                        }else if(MainApp.settings.email.contains("FakeLogin")){
                            Toast.makeText(activity,"授权登录成功。",Toast.LENGTH_SHORT).show();
                            activity.navController.navigate(R.id.id_home);
                        }else if(MainApp.settings.email.contains("ReLogin")){
                            // Only the Alipay user id is sent here; the reply comes back as
                            // taskCode 89 and opens the selection dialog.
                            HashMap<String, String> params = AppUtils.mapOfPairs("funcid", String.valueOf(89), "aliuserid", userId);
                            ErrorBookRequest polt = new ErrorBookRequest(activity);
                            polt.signRequest(params);
                            polt.mode = 1;
                            polt.url = "https://api.example/ALIpay/findpay";
                            polt.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
                        }
                    }
                    // Any other status, such as a cancelled or failed authorization, ends here
                    // without a message.
                    break;
                default:
                    break;
            }
        }
    }


}
