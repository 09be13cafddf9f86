package com.cysaren.cz;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void startsToHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.until(() -> AppRun.latestDialog() != null);
        Dialog policy = AppRun.latestDialog();
        System.out.println("SCREEN policy:\n" + AppRun.texts(policy.getWindow().getDecorView()));
        policy.findViewById(R.id.btAgree).performClick();
        AppRun.until(() -> AppRun.latestDialog() != policy && AppRun.latestDialog() != null);
        Dialog login = AppRun.latestDialog();
        System.out.println("SCREEN login:\n" + AppRun.texts(login.getWindow().getDecorView()));
        ((android.widget.CheckBox) login.findViewById(R.id.cbAgree)).setChecked(true);
        ((android.widget.RadioGroup) login.findViewById(R.id.rgLogintype)).check(R.id.rbWX);
        login.findViewById(R.id.btLogin).performClick();
        AppRun.until(() -> true);
        // WeChat's part: the SDK's answer to the sign-in the app asked for, handed to WXEntryActivity
        android.content.Intent wxIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
        shadowOf(splash).getNextStartedActivity();
        com.cysaren.cz.wxapi.WXEntryActivity wx = Robolectric.buildActivity(com.cysaren.cz.wxapi.WXEntryActivity.class, wxIntent).setup().get();
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        resp.errCode = 0;
        resp.state = com.cysaren.cz.application.MainApp.settings.email;
        resp.code = "wxcode-sample-01";
        wx.onResp(resp);
        org.junit.Assert.assertTrue(wx.isFinishing());
        shadowOf(splash).receiveResult(wxIntent, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());
        AppRun.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Advert advert = AppRun.follow(splash, Advert.class);
        System.out.println("SCREEN advert:\n" + AppRun.texts(advert.getWindow().getDecorView()));
        AppRun.until(() -> shadowOf(advert).peekNextStartedActivity() != null);
        MainActivity main = AppRun.follow(advert, MainActivity.class);
        AppRun.until(() -> true);
        System.out.println("SCREEN main:\n" + AppRun.texts(main.getWindow().getDecorView()));
        AppRun.png(main.getWindow().getDecorView(), new java.io.File("target/start.png"));
    }
}
