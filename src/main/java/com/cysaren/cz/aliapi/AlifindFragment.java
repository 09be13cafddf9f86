package com.cysaren.cz.aliapi;

import lib.util.common.params.ParamMapBuilder;
import lib.app.core.alipay.AuthResult;
import lib.app.core.ui.BaseFragment;
import lib.app.core.action.ResultAction;
import lib.app.core.net.AsyncPostTask;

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
import com.cysaren.cz.MainApp;
import com.cysaren.cz.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class AlifindFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        title = "AliFind";
        layoutResId = R.layout.fragment_alifind;
        return inflater.inflate(R.layout.fragment_alifind, container, false);
    }

    @Override
    public void onResult(int taskCode, String result, JSONArray resultJson, String taskId, byte[] baData) {
        if (taskCode == 43) {
            AuthHandler handler=new AuthHandler();
            String orderInfo = resultJson.optString(0,"");

            Runnable authRunnable = new Runnable() {
                @Override
                public void run() {
                    AuthTask authTask = new AuthTask(activity);
                    Map<String, String> result = authTask.authV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };

            Thread authThread = new Thread(authRunnable);
            authThread.start();

        } else if (taskCode == 44) {
            String errStr="";
            int user_id=resultJson.optInt(0,0);
            if(user_id==-1){
                errStr="您找回用户的次数已经太多，请与客服联系。";
            }else if(user_id>0){
                String userArr = resultJson.optString(1,"0");
                if(!TextUtils.isEmpty(userArr)) {
                    for(String str: userArr.split(";")){
                        int pos= str.indexOf(':');
                        if(pos>0) str=str.substring(0,pos);
                        MainApp.userData.userIds.add(Integer.parseInt(str));
                    }
                }
                MainApp.userData.setUserId(activity, user_id);
                errStr="帐号已找回，建议您退出App，再重新打开以更新系统信息（请勿注销或卸载App）。";
            }else{
                errStr="未找到对应的用户，请与客服联系。";
            }
            Toast.makeText(activity,errStr,Toast.LENGTH_LONG).show();
            activity.navController.navigate(R.id.navigation_home);
        }else if(taskCode==89){
            ResultAction ra= new ResultAction(activity, resultJson);
            ra.execute();
            activity.navController.navigate(R.id.navigation_home);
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
                        Map<String, String> params = new HashMap<>();
                        AsyncPostTask polt = new AsyncPostTask("https://api.example/ALIpay/findaliauth", 43, params,activity);
                        polt.executeOnExecutor(BaseFragment.executor);
                    }
                }
        );

        TextView tv = rootView.findViewById(R.id.tvBottom);
        tv.setText("烤鱿鱼英语");
        Drawable topDrawable = getResources().getDrawable(R.drawable.ic_app_boy);
        topDrawable.setBounds(0, 0, 36, 36);
        tv.setCompoundDrawables(topDrawable,null, null,null);
    }

    @SuppressLint("HandlerLeak")
    public class AuthHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String userId;
            Map<String, String> rsp;
            AuthResult authResult;
            switch (msg.what) {
                case 2:
                    // 支付宝返回此次授权结果
                    rsp = (Map<String, String>) msg.obj;
                    authResult= new AuthResult(rsp, true);
                    String resultStatus = authResult.resultStatus;
                    String resultCode = authResult.resultCode;

                    // resultStatus 为“9000”且 result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000")
                        && TextUtils.equals(resultCode, "200")) {
                        // 从授权结果串中取出 user_id
                        String authCode = authResult.result;
                        Uri resultUri= Uri.parse("https://api.example?"+authCode);
                        userId = resultUri.getQueryParameter("user_id");
                        if(MainApp.userData.authMode.contains("FindUser")) {
                            Map<String, String> params = ParamMapBuilder.of("aliuserid", userId);
                            params.put("deviceid", MainApp.deviceId);
                            params.put("bookid", String.valueOf(MainApp.userData.bookId));
                            AsyncPostTask polt = new AsyncPostTask("https://api.example/ALIpay/findaliuser", 44, params, activity);
                            polt.executeOnExecutor(Executors.newCachedThreadPool());
                        }else if(MainApp.userData.authMode.contains("FakeLogin")){
                            Toast.makeText(activity,"授权登录成功。",Toast.LENGTH_SHORT).show();
                            activity.navController.navigate(R.id.navigation_home);
                        }else if(MainApp.userData.authMode.contains("ReLogin")){
                            Map<String, String> params = ParamMapBuilder.of("aliuserid", userId);
                            AsyncPostTask polt = new AsyncPostTask("https://api.example/ALIpay/findpay", 89, params,activity);
                            polt.executeOnExecutor(Executors.newCachedThreadPool());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


}
