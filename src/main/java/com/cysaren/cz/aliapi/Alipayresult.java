/*
 * Shows the outcome of a recharge payment and then returns the user. onCreate reads the client
 * result from the RESULT extra: "9000" starts an ExerciseTimer, and any other value shows a
 * failure message and schedules a return after 1 second. Server replies arrive in onResponse,
 * which checks the trade status in the payload. It then either opens a save dialog, schedules a
 * return, or leaves a problem message on the button. scheduleReturn and the problem branch both
 * stamp startTime, and onDestroy cancels any running timer.
 */
package com.cysaren.cz.aliapi;

import adapter.TaskHolder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.app.utilitis.ResponseData;
import com.cysaren.app.utilitis.ResponseListener;

import app.dorralin.audio.DelayedRunnable;
import app.dorralin.audio.CheckClickListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 充值结果界面
 */
public class Alipayresult extends AppCompatActivity implements ResponseListener
{
    /**
     * Value of element 0 in a server reply that marks success; any other value shows element 1 as
     * the message.
     */
    public static final int NO_ERROR_CODE = 0;
    public Button backButton;
    /**
     * Wall-clock millis stamped by scheduleReturn, or set 3000 ms before now when the trade status
     * is not a success.
     */
    public long startTime;
    public ExerciseTimer countDownTimer;
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_alipayresult);
        backButton = findViewById(R.id.ButtonBack);
        backButton.setOnClickListener(new ReturnClickListener(Alipayresult.this));
        // Kept null on the failure path so onDestroy skips cancelling a timer that was never
        // started.
        countDownTimer = null;
        Intent intent = getIntent();
        String alipayResult = intent.getStringExtra("RESULT");
        if(TextUtils.equals(alipayResult,"9000"))
        {
            //成功。
            backButton.setText("正在支付，请稍候......");
            countDownTimer = new ExerciseTimer(this);
            countDownTimer.start();
        } else
        {
            backButton.setText("支付失败，正在返回。如未能返回请点击。");
            scheduleReturn(1000);
        }
    }

    @Override
    public final void onReset()
    {

    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        if(countDownTimer!=null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // A stored flag of 1 makes each resume schedule a return after 500 ms; a missing key reads
        // as 0 and does nothing.
        SharedPreferences sharedPreferences = getSharedPreferences(MainApp.PUBLIC_SP_NAME, MODE_PRIVATE);
        int goAdvert = sharedPreferences.getInt(MainApp.SHOULD_GO_ADV_KEY,0);
        if(goAdvert==1)
        {
            scheduleReturn(500);
        }
    }

    @Override
    public final void onResponse(ResponseData responseData) {
        if(TextUtils.isEmpty(responseData.body))
        {
            Toast.makeText(this,"服务器数据为空。",Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(responseData.body);
        } catch (JSONException e) {
            Toast.makeText(this,"解析数据错误。",Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }
        int result = jsonArray.optInt(0,-1);
        if(result==NO_ERROR_CODE)
        {
            // Only code 12 carries a payment result; its element 4 array is read as status, tier,
            // book name and url.
            int info = jsonArray.optInt(2,0);
            if(info==12)
            {
                JSONArray dataArray = jsonArray.optJSONArray(4);
                String tradeStatus = dataArray.optString(0,"");
                int tier = dataArray.optInt(1,0);
                String bookName = dataArray.optString(2,"");
                String url = dataArray.optString(3,"");
                // Any of the three success strings counts as paid; other statuses, including an
                // empty one when element 0 is missing, take the problem branch.
                if(tradeStatus.equals("TRADE_SUCCESS") || tradeStatus.equals("TRADE_FINISHED") || tradeStatus.equals("SUCCESS"))
                {
                    backButton.setText("支付成功，正在返回。如未能返回请点击。");
                    // The save dialog needs tier 1 plus a non-empty name and url; tier 2, or an
                    // empty url, skips it and returns after 1 second instead.
                    if(tier==1 && !TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(url))
                    {
                        TaskHolder saveURLDialog = new TaskHolder(this,bookName,url,new CheckClickListener(18,this));
                        saveURLDialog.createDialog();
                    } else
                    {
                        scheduleReturn(1000);
                    }
                } else
                {
                    backButton.setText("支付出现问题，请稍后再试，点击返回。");
                    // Back-dated by 3000 ms, unlike the current time that scheduleReturn stores,
                    // and no return is scheduled on this path.
                    startTime = System.currentTimeMillis() - 3000;
                }
            } else
            {
                Toast.makeText(this,"服务器获取数据错误。",Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(this,jsonArray.optString(1,""),Toast.LENGTH_LONG).show();
        }
    }

    public final void scheduleReturn(int wtime)
    {
        // new Handler() binds to the calling thread's looper, so the caller's thread must have
        // one; startTime is stamped only after the post.
        new Handler().postDelayed(new DelayedRunnable(5,this),(long)wtime);
        startTime = System.currentTimeMillis();
    }
}
