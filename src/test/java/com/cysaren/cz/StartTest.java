package com.cysaren.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.cysaren.cz.application.MainApp;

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
        MainActivity home = AppRun.startToHome();
        String screen = AppRun.texts(home.getWindow().getDecorView());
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
