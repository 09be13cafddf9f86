package com.cysaren.app.utilitis;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.cysaren.cz.SplashActivity;

public final class RateAppClickListener implements View.OnClickListener {

    public final androidx.transition.DialogShowerTask holder;

    public RateAppClickListener(androidx.transition.DialogShowerTask holder) {

        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        SplashActivity activity = (SplashActivity) this.holder.owner;
        String packageName = activity.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // NEW_TASK lets the store app open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
