/*
 * Screen that starts payment account authorization and handles the server's reply. onCreate wires
 * the authorize button to AuthRequestClickListener and builds a back link and a logo footer.
 * Server replies arrive in onResponse, which this class implements for ResponseListener. On
 * success, code 43 hands a URL from the payload to a TaskRunnable on a background thread. Code 93
 * opens a user-selection dialog on the registered MainActivity and closes this screen.
 */
package com.cysaren.cz.aliapi;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ResponseData;
import com.cysaren.app.utilitis.ResponseListener;

import app.dialog.PayItems.SelectUserDialog;
import app.dictation.TaskRunnable;
import com.cysaren.cz.wxapi.StartClickListener;

import org.json.JSONArray;
import org.json.JSONException;


/**
 * 支付宝授权界面
 *
 */
public class Alifind extends AppCompatActivity implements ResponseListener
{
    /**
     * Constructed with the main looper rather than the caller's looper.
     */
    public final AuthResultHandler handler = new AuthResultHandler(this,Looper.getMainLooper());
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_alifind);
        Button btFind = findViewById(R.id.btFind);
        btFind.setText("支付宝帐号授权");
        btFind.setOnClickListener(new AuthRequestClickListener(Alifind.this));
        TextView tvPrivate = findViewById(R.id.tvPrivatePolicy);
        tvPrivate.getPaint().setAntiAlias(true);//抗锯齿
        SpannableString spn = new SpannableString("不同意跳转到支付宝授权（点此返回）");
        // Offsets 12 to 16, end exclusive, cover the four characters 点此返回 inside the parentheses
        // and leave the closing parenthesis plain; the italic style and the StartClickListener
        // span share this range.
        spn.setSpan(new  StyleSpan(android.graphics.Typeface.ITALIC), 12,16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spn.setSpan(new StartClickListener(Alifind.this),12,16,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivate.setText(spn);//设置文本
        // Without a link movement method the TextView does not pass taps to clickable spans, so
        // the back link would not respond; the transparent highlight keeps the tapped range from
        // flashing a background.
        tvPrivate.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivate.setHighlightColor(getResources().getColor(android.R.color.transparent));
        TextView textView = findViewById(R.id.tvBottom);
        textView.setText(getString(R.string.app_name));
        Drawable drawable = getResources().getDrawable(R.drawable.logo_bar);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first;
        // here the logo is 36 by 36 pixels at the left.
        drawable.setBounds(0,0,36,36);
        textView.setCompoundDrawables(drawable,null,null,null);
    }

    @Override
    public final void onResponse(ResponseData responseData) {
        if(TextUtils.isEmpty(responseData.body))
        {
            Toast.makeText(this,"服务器数据为空。",Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray jsonArray;
        try
        {
            jsonArray = new JSONArray(responseData.body);
        }
        catch (JSONException e)
        {
            Toast.makeText(this,"解析数据错误。",Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }
        // Element 0 is the status and 0 means success; a missing or non-numeric entry reads as -1
        // and takes the not-found path.
        int result = jsonArray.optInt(0,-1);
        if(result!=0)
        {
            Toast.makeText(this,"未找到您的付费信息，请确认您选择的课本是否正确。",Toast.LENGTH_LONG).show();
            return;
        }
        // Element 2 selects the action and element 4 carries its data; any code other than 43 or
        // 93 is ignored without a message.
        int tranCode = jsonArray.optInt(2,0);
        if(tranCode==43)
        {
            String goUrl = jsonArray.optJSONArray(4).optString(0,"");
            TaskRunnable alipayRunnable = new TaskRunnable(this,goUrl,19);
            Thread alipayTask = new Thread(alipayRunnable);
            alipayTask.start();
        } else if(tranCode==93)
        {
            MainActivity mainActivity = (MainActivity) MainApp.activityStack.get("com.cysaren.cz.MainActivity");
            if(mainActivity!=null)
            {
                SelectUserDialog selectUser = new SelectUserDialog(mainActivity,jsonArray.optJSONArray(4));
                selectUser.show();
            }
            // This runs even when no MainActivity is registered, so the screen always closes on
            // code 93.
            finish();
        }
    }

    @Override
    public final void onReset()
    {

    }
}
