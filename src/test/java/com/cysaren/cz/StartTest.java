package com.cysaren.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.StandInServer;

/**
 * The start, run as a user does (also the README's start command: it prints each screen and
 * writes target/start.png): splash, privacy agreement, the server's config, sign-in (WeChat's
 * part played by handing its answer to WXEntryActivity), the advert page, home, choosing the
 * sample book, and home again with the book's columns.
 */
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
    public void startsToTheSampleBooksHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.until(() -> AppRun.latestDialog() != null);
        Dialog policy = AppRun.latestDialog();
        AppRun.show("privacy", policy.getWindow().getDecorView());
        policy.findViewById(R.id.btAgree).performClick();

        AppRun.until(() -> AppRun.latestDialog() != policy && AppRun.latestDialog() != null);
        Dialog login = AppRun.latestDialog();
        AppRun.show("sign-in", login.getWindow().getDecorView());
        ((CheckBox) login.findViewById(R.id.cbAgree)).setChecked(true);
        ((RadioGroup) login.findViewById(R.id.rgLogintype)).check(R.id.rbWX);
        login.findViewById(R.id.btLogin).performClick();
        AppRun.until(() -> true);

        // WeChat's part: its answer to the sign-in the app asked for, handed to WXEntryActivity
        Intent wxIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
        shadowOf(splash).getNextStartedActivity();
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, wxIntent).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.state = MainApp.settings.email;
        resp.code = "wxcode-sample-01";
        wx.onResp(resp);
        assertTrue(wx.isFinishing());
        shadowOf(splash).receiveResult(wxIntent, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());

        AppRun.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Advert advert = AppRun.follow(splash, Advert.class);
        AppRun.until(() -> shadowOf(advert).peekNextStartedActivity() != null);
        MainActivity main = AppRun.follow(advert, MainActivity.class);
        AppRun.until(() -> true);
        AppRun.show("home, no book yet", main.getWindow().getDecorView());
        Dialog choose = AppRun.latestDialog();
        AppRun.show("choose a book", choose.getWindow().getDecorView());
        choose.dismiss();

        main.findViewById(R.id.btGoSelectBook).performClick();
        AppRun.until(() -> main.findViewById(R.id.gvBooks) != null
                && ((GridView) main.findViewById(R.id.gvBooks)).getCount() > 0);
        AppRun.show("select book", main.getWindow().getDecorView());
        GridView books = main.findViewById(R.id.gvBooks);
        books.performItemClick(books.getChildAt(0), 0, 0);
        AppRun.until(() -> true);
        Dialog confirm = AppRun.latestDialog();
        AppRun.show("confirm", confirm.getWindow().getDecorView());
        confirm.findViewById(R.id.btOK).performClick();

        AppRun.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Advert reload = AppRun.follow(main, Advert.class);
        AppRun.until(() -> shadowOf(reload).peekNextStartedActivity() != null);
        MainActivity home = AppRun.follow(reload, MainActivity.class);
        AppRun.until(() -> ((GridView) home.findViewById(R.id.gvFunctions)).getCount() > 0);
        String screen = AppRun.show("home of the sample book", home.getWindow().getDecorView());
        AppRun.png(home.getWindow().getDecorView(), new File("target/start.png"));

        assertEquals(1, MainApp.adManager.bookId);
        assertTrue(screen, screen.startsWith("英语 三年级上册\n示例课本\n"));
        assertTrue(screen, screen.contains("单词学习") && screen.contains("课本点读"));
    }

    @Test
    public void aServerErrorIsShownAndTheStartStops() {
        run.server.endpoints.put("Serve/userlogin3", request -> StandInServer.Reply.error("服务器维护中，请稍后再试。"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.until(() -> AppRun.latestDialog() != null);
        AppRun.latestDialog().findViewById(R.id.btAgree).performClick();
        AppRun.until(() -> "服务器维护中，请稍后再试。".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals(0, MainApp.settings.userId);
    }
}
