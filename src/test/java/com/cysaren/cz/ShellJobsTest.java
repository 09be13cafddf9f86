package com.cysaren.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The shell's jobs (home, select book, buy, sign-in, drawer, back and exit) run from the
 * start as a user does, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellJobsTest {
    AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Picks a drawer item as a user does and returns what the screen then shows. */
    static String drawer(MainActivity home, int itemId) {
        home.navigationView.getMenu().performIdentifierAction(itemId, 0);
        AppRun.until(() -> true);
        return AppRun.show("drawer " + home.getResources().getResourceEntryName(itemId), home.getWindow().getDecorView());
    }

    /** The device gets a browser (Robolectric's package manager has none). */
    static void giveBrowser(MainActivity home) {
        android.content.ComponentName browserApp = new android.content.ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(browserApp);
        android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(browserApp, filter);
    }

    static String page(MainActivity home) {
        return home.fragment.imagePath;
    }

    static void tap(MainActivity home, int position) {
        GridView grid = home.findViewById(R.id.gvFunctions);
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppRun.until(() -> true);
    }

    /**
     * Job 1: the sample book has every column, so the grid shows all twelve items in
     * HomeFragment's order; the banners come from the server's ad rows and open their page in the
     * browser (when the device has one); the toolbar buttons open
     * their screens; studying a phonetic symbol leaves its "studied" mark on the grid item.
     */
    @Test
    public void homeGridFollowsTheBookAndATapOpensItsColumn() {
        MainActivity home = AppRun.startToHome();
        HomeFragment homeFragment = (HomeFragment) home.fragment;
        List<String> titles = new ArrayList<>();
        for (com.cysaren.cz.columns.BookInfo item : homeFragment.items) {
            titles.add(item.title);
            assertEquals("您还没开始学习。", item.url);
        }
        assertEquals(java.util.Arrays.asList("课本点读", "单词学习", "听写助手", "爱背单词", "单词精讲", "课文详解",
                "同步练习", "国际音标", "口语指导", "听力练习", "学霸笔记", "视频学习"), titles);
        assertEquals(2, homeFragment.bannerViews.size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rladvs).getVisibility());
        homeFragment.bannerViews.get(0).performClick();
        assertEquals("您的系统没有可用浏览器。", ShadowToast.getTextOfLatestToast());
        giveBrowser(home);
        homeFragment.bannerViews.get(0).performClick();
        assertEquals("https://www.example.com/", shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llToolbar).getVisibility());

        int[] tools = {R.id.llWordBook, R.id.llGames, R.id.llExerBook, R.id.llDictionary, R.id.llTranslate};
        String[] pages = {"WordBook", "GameHome", "ExerBook", "Dictionary", "Translate"};
        for (int i = 0; i < tools.length; i++) {
            home.navController.navigate(R.id.id_home);
            AppRun.until(() -> true);
            home.findViewById(tools[i]).performClick();
            AppRun.until(() -> true);
            assertEquals(pages[i], page(home));
        }

        home.navController.navigate(R.id.id_home);
        AppRun.until(() -> true);
        tap(home, 7);
        assertEquals("PhoneticHome", page(home));
        assertEquals(7, home.retryCount);
        TextView symbol = home.findViewById(R.id.tv_50435);
        symbol.performClick();
        AppRun.until(() -> "PhoneticMain".equals(page(home)));
        home.onSupportNavigateUp();
        AppRun.until(() -> "PhoneticHome".equals(page(home)));
        home.onSupportNavigateUp();
        AppRun.until(() -> "HOME".equals(page(home)));
        assertEquals("您学习了音标“" + symbol.getText() + "”", ((HomeFragment) home.fragment).items.get(7).url);
        GridView grid = home.findViewById(R.id.gvFunctions);
        assertTrue(AppRun.texts(grid.getAdapter().getView(7, null, grid)).contains("您学习了音标"));
    }

    /** The app starting again from Advert (started by the given screen) to the book's home. */
    static MainActivity restart(android.app.Activity from) {
        AppRun.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Advert reload = AppRun.follow(from, Advert.class);
        AppRun.until(() -> shadowOf(reload).peekNextStartedActivity() != null);
        MainActivity again = AppRun.follow(reload, MainActivity.class);
        AppRun.until(() -> ((GridView) again.findViewById(R.id.gvFunctions)).getCount() == 12);
        return again;
    }

    /** Opens the buy screen from the drawer and waits for the book's details. */
    static void openBuy(MainActivity home) {
        drawer(home, R.id.menu_activateuse);
        AppRun.until(() -> "￥19.90".equals(((TextView) home.findViewById(R.id.tvNewprice)).getText().toString()));
    }

    /**
     * Job 3: the buy screen shows the book, its prices and contents; WeChat pay makes an order but
     * the SDK finds no WeChat app; Alipay makes an order, the stand-in answers cancelled and the
     * result page says so; QR pay makes two orders, draws both codes and asks "not paid";
     * afterwards a paid unit is still locked and its lock opens the buy dialog; the order history
     * lists the four unpaid orders, and an order's row switches the app to its book.
     */
    @Test
    public void buyingMakesUnpaidOrdersAndPaidUnitsStayLocked() {
        MainActivity first = AppRun.startToHome();
        openBuy(first);
        String screen = AppRun.texts(first.findViewById(R.id.svBuy));
        assertTrue(screen, screen.contains("英语 三年级上册\n示例课本\n原价：30.00\n￥19.90\n"));
        assertTrue(screen, screen.contains("Unit 3 Look at me! 看看我（购买后开通）"));

        first.findViewById(R.id.btWXBuy).performClick();
        AppRun.until(() -> run.server.data.submitted("order").size() == 1 && MainApp.settings.orderId != null);
        assertEquals("未检测到微信，请先下载安装微信。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(first).peekNextStartedActivity());

        first.findViewById(R.id.btAliBuy).performClick();
        AppRun.until(() -> shadowOf(first).peekNextStartedActivity() != null);
        android.app.Activity result = AppRun.follow(first, com.cysaren.cz.aliapi.Alipayresult.class);
        assertTrue(AppRun.texts(result.getWindow().getDecorView()).startsWith("支付失败"));
        // a second later the result page closes every screen and the app starts again on the book
        MainActivity home = restart(result);
        openBuy(home);

        home.findViewById(R.id.btCodePay).performClick();
        com.cysaren.cz.qcode.Qcodepay qr = AppRun.follow(home, com.cysaren.cz.qcode.Qcodepay.class);
        AppRun.until(() -> ((TextView) qr.findViewById(R.id.tvWXCode)).getText().toString().equals("微信扫码付款")
                && ((TextView) qr.findViewById(R.id.tvALICode)).getText().toString().equals("支付宝扫码付款"));
        assertNotNull(((android.widget.ImageView) qr.findViewById(R.id.ivWXCode)).getDrawable());
        qr.findViewById(R.id.btWXComplete).performClick();
        qr.findViewById(R.id.btAliComplete).performClick();
        AppRun.until(() -> ((TextView) qr.findViewById(R.id.btWXComplete)).getText().toString().startsWith("支付未成功")
                && ((TextView) qr.findViewById(R.id.btAliComplete)).getText().toString().startsWith("支付未成功"));


        assertTrue(!MainApp.adManager.nightMode);
        home.navController.navigate(R.id.id_home);
        AppRun.until(() -> true);
        tap(home, 1);
        GridView units = home.findViewById(R.id.gvUnitlist);
        AppRun.until(() -> units.getCount() == 4);
        Dialog before = AppRun.latestDialog();
        units.performItemClick(units.getChildAt(2), 2, 2);
        AppRun.until(() -> AppRun.latestDialog() != before);
        Dialog buy = AppRun.latestDialog();
        assertEquals("购买", ((TextView) buy.findViewById(R.id.btSelect)).getText().toString());
        buy.findViewById(R.id.btSelect).performClick();
        AppRun.until(() -> true);
        assertEquals("GoBuy", page(home));

        com.google.android.material.tabs.TabLayout tabs = home.findViewById(R.id.tbLayout);
        tabs.getTabAt(1).select();
        AppRun.until(() -> ((android.widget.ListView) home.findViewById(R.id.lvOrderlist)).getAdapter() != null);
        String orders = AppRun.texts(home.findViewById(R.id.lvOrderlist));
        assertEquals(orders, 4, orders.split("（未支付）", -1).length - 1);
        assertTrue(orders, orders.contains("微信支付") && orders.contains("支付宝支付") && orders.contains("微信扫码") && orders.contains("支付宝扫码"));
        // an order's row offers to switch to its book: the app reloads on it
        android.widget.ListView list = home.findViewById(R.id.lvOrderlist);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.until(() -> true);
        assertTrue(AppRun.texts(AppRun.latestDialog().getWindow().getDecorView()).contains("确定切换到课本"));
        AppRun.latestDialog().findViewById(R.id.btOK).performClick();
        restart(home);
        assertEquals(1, MainApp.adManager.bookId);
    }

    /**
     * Job 2: select book shows the book types as tabs and, under each, its types as buttons and
     * the books of the chosen type; choosing the sample book asks to confirm, then the app
     * reloads on it (Advert, bookinfo2) and the home grid follows.
     */
    @Test
    public void selectBookListsTypesAndBooksAndReloadsOnTheChosenOne() {
        MainActivity home = AppRun.startToHome();
        drawer(home, R.id.menu_selectbook);
        com.google.android.material.tabs.TabLayout tabs = home.findViewById(R.id.tlTitle);
        GridView books = home.findViewById(R.id.gvBooks);
        AppRun.until(() -> tabs.getTabCount() == 2 && books.getCount() == 1);
        assertEquals("小学英语", tabs.getTabAt(0).getText().toString());
        assertEquals("初中英语", tabs.getTabAt(1).getText().toString());
        assertEquals("示例版\n三年级起点\n", AppRun.texts(home.findViewById(R.id.llBase)));
        tabs.getTabAt(1).select();
        AppRun.until(() -> books.getCount() == 0);
        assertEquals("示例版\n", AppRun.texts(home.findViewById(R.id.llBase)));
        tabs.getTabAt(0).select();
        AppRun.until(() -> books.getCount() == 1);
        AppRun.until(() -> books.getChildCount() == 1);
        assertTrue(AppRun.texts(books).contains("三年级上册（示例）"));
        books.performItemClick(books.getChildAt(0), 0, 0);
        AppRun.until(() -> true);
        AppRun.latestDialog().findViewById(R.id.btOK).performClick();
        MainActivity again = restart(home);
        assertEquals(1, MainApp.adManager.bookId);
        assertEquals("英语 三年级上册", ((TextView) again.findViewById(R.id.tvBarTitle)).getText().toString());
    }

    /**
     * Job 5: the drawer's screens. Settings: the sound switches and the reading interval are
     * kept, the update check offers a download and hands the signed download link to the
     * browser, or downloads the package here and hands it to the installer, "find my user" shows
     * what the server knows of this user. Contact us: the WeChat service's QR code, a service code the server keeps, the usage notes. Product
     * info: the book, the licence page, sharing with WeChat. App market: the server's app list,
     * 本地 downloads and installs an app, 浏览器 opens its page.
     */
    @Test
    public void drawerScreensShowAndDoWhatTheyOffer() throws Exception {
        MainActivity home = AppRun.startToHome();
        android.content.SharedPreferences prefs = home.getSharedPreferences("WSQSBXGNYYFiles", 0);

        drawer(home, R.id.menu_sysinfo);
        assertEquals("SysInfo", page(home));
        home.findViewById(R.id.llSoundSetting).performClick();
        AppRun.until(() -> "SoundSetting".equals(page(home)));
        android.widget.Switch sound = home.findViewById(R.id.swSound);
        boolean was = sound.isChecked();
        sound.performClick();
        assertEquals(!was, prefs.getBoolean("OpenAudio", was));
        ((android.widget.SeekBar) home.findViewById(R.id.sbInterval)).setProgress(3);
        assertEquals("读音间隔：3秒", ((TextView) home.findViewById(R.id.tvInterval)).getText().toString());
        assertEquals(3, prefs.getInt("AutoNextInterval", 0));
        home.onSupportNavigateUp();
        AppRun.until(() -> "SysInfo".equals(page(home)));
        home.findViewById(R.id.llUpdate).performClick();
        AppRun.until(() -> true);
        android.app.AlertDialog update = (android.app.AlertDialog) AppRun.latestDialog();
        giveBrowser(home);
        update.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.until(() -> true);
        android.content.Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().contains("/v3/Ufiles/downloadmax?") && browser.getDataString().contains("signal="));

        Dialog shown = AppRun.latestDialog();
        home.findViewById(R.id.llFindBackUser).performClick();
        AppRun.until(() -> AppRun.latestDialog() != shown);
        String findBack = AppRun.texts(AppRun.latestDialog().getWindow().getDecorView());
        assertTrue(findBack, findBack.contains("找回用户") && findBack.contains("您的用户号：E" + MainApp.settings.userId));
        AppRun.latestDialog().dismiss();
        // last on this page: the download's progress poll reads the cursor in a way Robolectric's lacks
        home.findViewById(R.id.llUpdate).performClick();
        AppRun.until(() -> true);
        shadowOf(home.getApplication()).grantPermissions("android.permission.DOWNLOAD_WITHOUT_NOTIFICATION");
        ((android.app.AlertDialog) AppRun.latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.downloadService(home);
        installs(home, "app100032.apk");

        String contact = drawer(home, R.id.menu_contactus);
        assertTrue(contact, contact.contains("微信客服"));
        TextView wxCode = home.findViewById(R.id.tvWXCode);
        AppRun.until(() -> "扫码添加客服，工作日 9:00—18:00 在线".contentEquals(wxCode.getText()));
        home.findViewById(R.id.llService).performClick();
        TextView code = home.findViewById(R.id.tvService);
        AppRun.until(() -> code.getText().toString().matches("\\d{6}"));
        assertEquals(code.getText().toString(), run.server.data.submitted("servicecode").get(0).get("servcode").getAsString());
        home.findViewById(R.id.llReport).performClick();
        TextView report = home.findViewById(R.id.tvReport);
        AppRun.until(() -> report.getVisibility() == View.VISIBLE);
        assertTrue(report.getText().toString(), report.getText().toString().contains("客服邮箱：service@api.example"));

        String product = drawer(home, R.id.menu_productinfo);
        assertTrue(product, product.contains("当前课本：英语 三年级上册 示例课本"));
        Dialog before = AppRun.latestDialog();
        home.findViewById(R.id.llLicense).performClick();
        AppRun.until(() -> AppRun.latestDialog() != before);
        String licence = AppRun.texts(AppRun.latestDialog().getWindow().getDecorView());
        assertTrue(licence, licence.contains("许可协议") && licence.contains("售价 ￥19.90"));
        AppRun.latestDialog().dismiss();
        // the share request goes to WeChat under a new state
        home.findViewById(R.id.llRecommend).performClick();
        assertTrue(MainApp.settings.email, MainApp.settings.email.startsWith("Share"));

        drawer(home, R.id.menu_market);
        android.widget.ListView apps = home.findViewById(R.id.lvApps);
        AppRun.until(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 2);
        String market = AppRun.texts(apps.getAdapter().getView(0, null, apps)) + AppRun.texts(apps.getAdapter().getView(1, null, apps));
        assertTrue(market, market.contains("English Study 英语同步学习") && market.contains("拼读练习（示例）"));
        View phonics = apps.getAdapter().getView(1, null, apps);
        phonics.findViewById(R.id.btLocal).performClick();
        AppRun.downloadService(home);
        installs(home, "phonics091.apk");
        phonics.findViewById(R.id.btBrowser).performClick();
        String page = shadowOf(home).getNextStartedActivity().getDataString();
        assertTrue(page, page.contains("/v3/Ufiles/wxlink?appid=com.example.phonics"));
    }

    /** The next activity started is the installer, given the downloaded package of this name. */
    static void installs(MainActivity home, String name) {
        android.content.Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString(), install.getDataString().endsWith("/" + name));
    }

    static void back(MainActivity home) {
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        AppRun.until(() -> true);
    }

    /**
     * Job 6: back from each drawer screen returns home (the screens MainActivity's map does not
     * name go up the way they came; select book pops); the sound settings go back to settings;
     * on home the first back does nothing, the second warns, the third asks to exit (the exit
     * itself ends the process, so it is not confirmed here). The toolbar item of an unbought book
     * reads "购买" and opens the buy dialog.
     */
    @Test
    public void backGoesWhereTheMapSaysAndHomeAsksToExit() {
        MainActivity home = AppRun.startToHome();
        int[] items = {R.id.menu_sysinfo, R.id.menu_contactus, R.id.menu_productinfo, R.id.menu_market,
                R.id.menu_activateuse, R.id.menu_selectbook};
        for (int item : items) {
            drawer(home, item);
            assertTrue(!"HOME".equals(page(home)));
            // a screen loading its data shows a popup that holds the back key until it is done
            AppRun.until(() -> home.fragment.popupWindow == null || !home.fragment.popupWindow.isShowing());
            back(home);
            assertEquals("HOME", page(home));
        }
        drawer(home, R.id.menu_sysinfo);
        home.findViewById(R.id.llSoundSetting).performClick();
        AppRun.until(() -> "SoundSetting".equals(page(home)));
        back(home);
        assertEquals("SysInfo", page(home));
        back(home);
        assertEquals("HOME", page(home));

        Dialog before = AppRun.latestDialog();
        back(home);
        assertTrue(AppRun.latestDialog() == before);
        back(home);
        assertEquals("再按一次返回键将退出程序。", ShadowToast.getTextOfLatestToast());
        back(home);
        Dialog exit = AppRun.latestDialog();
        assertTrue(exit != before && exit.isShowing());
        assertTrue(AppRun.texts(exit.getWindow().getDecorView()).contains("确定要退出吗？"));
        exit.dismiss();

        assertEquals("购买", home.backMenuItem.getTitle().toString());
        androidx.appcompat.widget.Toolbar toolbar = home.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_menu_back, 0);
        AppRun.until(() -> AppRun.latestDialog() != exit);
        assertEquals("购买", ((TextView) AppRun.latestDialog().findViewById(R.id.btSelect)).getText().toString());
    }

    /** The start up to the sign-in dialog. */
    static SplashActivity toSignIn() {
        SplashActivity splash = org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.until(() -> AppRun.latestDialog() != null);
        Dialog policy = AppRun.latestDialog();
        policy.findViewById(R.id.btAgree).performClick();
        AppRun.until(() -> AppRun.latestDialog() != policy && AppRun.latestDialog() != null);
        return splash;
    }

    /**
     * Job 4, on the sign-in dialog: without the agreement ticked nothing starts; Alipay sign-in
     * opens its page, the stand-in answers "cancelled", and the sign-in dialog comes back; the QR
     * sign-in asks the server for its nonce and opens the QR dialog. (WeChat sign-in runs in
     * every test's start.)
     */
    @Test
    public void signInNeedsTheAgreementAndACancelledAlipayOneComesBack() {
        SplashActivity splash = toSignIn();
        Dialog login = AppRun.latestDialog();
        login.findViewById(R.id.btLogin).performClick();
        assertEquals("请先阅读《隐私政策》和《许可协议》，并勾选“同意”。", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());

        ((android.widget.CheckBox) login.findViewById(R.id.cbAgree)).setChecked(true);
        ((android.widget.RadioGroup) login.findViewById(R.id.rgLogintype)).check(R.id.rbALI);
        login.findViewById(R.id.btLogin).performClick();
        android.content.Intent ali = shadowOf(splash).getNextStartedActivityForResult().intent;
        com.cysaren.cz.aliapi.Alifind alifind = org.robolectric.Robolectric.buildActivity(com.cysaren.cz.aliapi.Alifind.class, ali).setup().get();
        alifind.findViewById(R.id.btFind).performClick();
        AppRun.until(() -> alifind.isFinishing());
        assertEquals("支付宝授权未完成。", ShadowToast.getTextOfLatestToast());
        shadowOf(splash).receiveResult(ali, shadowOf(alifind).getResultCode(), shadowOf(alifind).getResultIntent());
        AppRun.until(() -> AppRun.latestDialog() != login);
        assertEquals("未正常扫码授权，请重试。", ShadowToast.getTextOfLatestToast());
        Dialog again = AppRun.latestDialog();
        assertNotNull(again.findViewById(R.id.btLogin));

        ((android.widget.CheckBox) again.findViewById(R.id.cbAgree)).setChecked(true);
        ((android.widget.RadioGroup) again.findViewById(R.id.rgLogintype)).check(R.id.rbWX);
        again.findViewById(R.id.tvCodeLogin).performClick();
        AppRun.until(() -> AppRun.latestDialog() != again);
        Dialog qr = AppRun.latestDialog();
        assertEquals(1, run.server.data.submitted("qrsignin").size());
        assertTrue(AppRun.texts(qr.getWindow().getDecorView()).startsWith("正在生成二维码..."));
        // WeChat's QR server cannot be reached from here: the SDK makes no code; closing counts as not signed in
        qr.findViewById(R.id.btClose).performClick();
        AppRun.until(() -> AppRun.latestDialog() != qr);
        assertEquals("未正常扫码授权，请重试。", ShadowToast.getTextOfLatestToast());
        assertNotNull(AppRun.latestDialog().findViewById(R.id.btLogin));
    }

    /**
     * Job 4, choosing among accounts: WeChat's answer to a QR sign-in (played here, as the SDK
     * would hand it over) lists the accounts of that WeChat user; choosing one binds this device
     * to it (saveuserinfo), keeps its index and restarts the app on it. When another device then
     * signs in to the same account, the device check on resume says so.
     */
    @Test
    public void choosingAnAccountBindsThisDeviceAndAnotherDeviceIsNoticed() {
        MainActivity home = AppRun.startToHome();
        Dialog before = AppRun.latestDialog();
        new app.listeners.MainMenuListener(home).onResult(com.tencent.mm.opensdk.diffdev.OAuthErrCode.WechatAuth_Err_OK, "wxcode-sample-01");
        AppRun.until(() -> AppRun.latestDialog() != before);
        Dialog users = AppRun.latestDialog();
        android.widget.ListView rows = users.findViewById(R.id.lvPayBook);
        assertEquals(3, rows.getAdapter().getCount());
        AppRun.until(() -> rows.getChildCount() > 1);
        assertTrue(AppRun.texts(rows).contains("示例账号（家里的平板），未购买"));
        String first = AppRun.texts(rows.getChildAt(1));
        assertTrue(first, first.contains("英语 三年级上册 示例课本"));
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        users.findViewById(R.id.btLogin).performClick();
        AppRun.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(902, MainApp.settings.userId);
        assertEquals(1, home.getSharedPreferences("WSQSBXGNYYFiles", 0).getInt("UserIndex", 0));
        assertEquals("902", run.server.data.submitted("saveuserinfo").get(0).get("userid").getAsString());

        // another device signs in to account 902
        com.google.gson.JsonObject claim = new com.google.gson.JsonObject();
        claim.addProperty("userid", "902");
        claim.addProperty("userindex", 2);
        claim.addProperty("deviceid", "device-sample-b");
        run.server.data.submit("saveuserinfo", claim);
        Advert reload = AppRun.follow(home, Advert.class);
        AppRun.until(() -> shadowOf(reload).peekNextStartedActivity() != null);
        AppRun.follow(reload, MainActivity.class);
        AppRun.until(() -> AppRun.texts(AppRun.latestDialog().getWindow().getDecorView()).contains("可能您已从其他设备登录"));
    }
    /**
     * HomeFragment's rule: an item shows only when the book has its column (dictation also for
     * dictation units alone; the last four on any non-zero count), each reading its "studied"
     * mark under its position among the items shown; the toolbar's games and word book need word
     * units, the wrong-answer book exercises; with no book a tap asks to choose one.
     */
    @Test
    public void gridAndToolbarFollowTheBooksColumns() {
        MainActivity home = AppRun.startToHome();
        home.getSharedPreferences("WSQSBXGNYYFiles", 0).edit().putString("ItemStudied0", "您听写了 Unit 1的单词。").commit();
        MainApp.adManager.pageCount = 0;
        MainApp.adManager.chapterIndex = 0;
        MainApp.adManager.speed = 2;
        MainApp.adManager.columns = 0;
        MainApp.adManager.totalPages = 0;
        MainApp.adManager.paragraphSpacing = 0;
        MainApp.adManager.theme = 0;
        MainApp.adManager.selectEnd = 0;
        MainApp.adManager.volume = -1;
        MainApp.adManager.brightness = 0;
        MainApp.adManager.selectStart = 0;
        MainApp.adManager.lastReadPos = 3;
        home.navController.navigate(R.id.id_home);
        AppRun.until(() -> true);
        List<String> items = new ArrayList<>();
        for (com.cysaren.cz.columns.BookInfo item : ((HomeFragment) home.fragment).items) {
            items.add(item.title + "：" + item.url);
        }
        assertEquals(java.util.Arrays.asList("听写助手：您听写了 Unit 1的单词。", "听力练习：您还没开始学习。", "视频学习：您还没开始学习。"), items);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llToolbar).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llGames).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llWordBook).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llExerBook).getVisibility());
        tap(home, 2);
        assertEquals("SongUnit", page(home));

        MainApp.adManager.bookId = 0;
        home.navController.navigate(R.id.id_home);
        AppRun.until(() -> true);
        assertEquals(View.GONE, home.findViewById(R.id.llToolbar).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btGoSelectBook).getVisibility());
        Dialog before = AppRun.latestDialog();
        tap(home, 0);
        Dialog choose = AppRun.latestDialog();
        assertTrue(choose != before);
        assertEquals("HOME", page(home));
        assertEquals("请选择年级和课本", ((TextView) choose.findViewById(R.id.tvTitle)).getText().toString());
        choose.findViewById(R.id.btSelect).performClick();
        AppRun.until(() -> true);
        assertEquals("SelectBook", page(home));
    }

    /**
     * The buy screen's error paths: an order at a price the server no longer asks is refused
     * with its message and nothing is stored; a book the server does not sell answers [0], which
     * shows the buy dialog and returns home.
     */
    @Test
    public void aBookNotForSaleAndARefusedOrder() {
        MainActivity home = AppRun.startToHome();
        openBuy(home);
        com.google.gson.JsonObject book = run.server.data.find("books", "id", 1);
        book.addProperty("salePrice", 2990);
        home.findViewById(R.id.btAliBuy).performClick();
        AppRun.until(() -> "售价已经变化，请重新打开购买页面。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, run.server.data.submitted("order").size());
        assertNull(MainApp.settings.orderId);
        assertNull(shadowOf(home).peekNextStartedActivity());

        book.addProperty("salePrice", 0);
        Dialog before = AppRun.latestDialog();
        home.navigationView.getMenu().performIdentifierAction(R.id.menu_activateuse, 0);
        AppRun.until(() -> "HOME".equals(page(home)) && AppRun.latestDialog() != before);
        assertEquals("购买", ((TextView) AppRun.latestDialog().findViewById(R.id.btSelect)).getText().toString());
    }

    /**
     * A bought book (the stand-in made to answer "bought" in this test only: slot 33 of
     * bookinfo2): the toolbar item reads "退出" on home and asks to exit, paid units open, the buy
     * screen says it is bought and refuses a second order, and there the item reads "首页".
     */
    @Test
    public void aBoughtBookOpensItsPaidUnitsAndIsNotSoldTwice() {
        server.StandInServer.Endpoint real = run.server.endpoints.get("bookdata/bookinfo2");
        run.server.endpoints.put("bookdata/bookinfo2", request -> {
            server.StandInServer.Reply reply = real.answer(request);
            try {
                java.lang.reflect.Field data = server.StandInServer.Reply.class.getDeclaredField("data");
                data.setAccessible(true);
                ((com.google.gson.JsonArray) data.get(reply)).set(33, new com.google.gson.JsonPrimitive(1));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return reply;
        });
        MainActivity home = AppRun.startToHome();
        assertTrue(MainApp.adManager.nightMode);
        assertEquals("退出", home.backMenuItem.getTitle().toString());
        Dialog before = AppRun.latestDialog();
        ((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_menu_back, 0);
        AppRun.until(() -> AppRun.latestDialog() != before);
        assertTrue(AppRun.texts(AppRun.latestDialog().getWindow().getDecorView()).contains("确定要退出吗？"));
        AppRun.latestDialog().dismiss();

        tap(home, 1);
        GridView units = home.findViewById(R.id.gvUnitlist);
        AppRun.until(() -> units.getCount() == 4);
        Dialog shown = AppRun.latestDialog();
        units.performItemClick(units.getChildAt(2), 2, 2);
        AppRun.until(() -> true);
        assertTrue(AppRun.latestDialog() == shown);
        assertEquals(103, MainApp.adManager.lastUnit._id);
        assertEquals("WordList", page(home));

        drawer(home, R.id.menu_activateuse);
        TextView old = home.findViewById(R.id.tvOldprice);
        // the bought notice shows at once; the book's detail reply then hides the new price
        AppRun.until(() -> home.findViewById(R.id.tvNewprice).getVisibility() == View.INVISIBLE);
        assertEquals("本书您已购买", old.getText().toString());
        home.findViewById(R.id.btWXBuy).performClick();
        assertEquals("本用户已经购买此书，请勿重复购买。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, run.server.data.submitted("order").size());
        assertEquals("首页", home.backMenuItem.getTitle().toString());
        ((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_menu_back, 0);
        AppRun.until(() -> true);
        assertEquals("HOME", page(home));
    }
}
