package com.cysaren.cz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cysaren.cz.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import com.cysaren.cz.application.MainApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Runs the app as a user does, under Robolectric, against the stand-in server: starts the server,
 * points the app at it (preference ServerBase), and offers the steps of a run (wait for the
 * server's answers, click, follow the started activity, read the screen).
 */
public final class AppRun {
    public final StandInServer server;
    /** Prints every thread's stack and ends the run when one test hangs for 240 s. */
    private final Thread watchdog;

    public AppRun() throws IOException {
        watchdog = new Thread(() -> {
            try {
                Thread.sleep(240000);
            } catch (InterruptedException e) {
                return;
            }
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                System.out.println("THREAD " + e.getKey().getName());
                for (StackTraceElement el : e.getValue()) System.out.println("   " + el);
            }
            System.exit(3);
        });
        watchdog.setDaemon(true);
        watchdog.start();
        server = new StandInServer(0).start();
        // the native graphics runtime looks up its JNI classes on first use: do that on this
        // thread, as the app's background decodes cannot
        BitmapFactory.decodeFile(new File("stubs/server/data/media/cover1.png").getAbsolutePath());
        // the device's media player: every sound or video the app opens plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RuntimeEnvironment.getApplication().getSharedPreferences(MainApp.PUBLIC_SP_NAME, 0).edit()
                .putString("ServerBase", server.base()).commit();
    }

    public void stop() {
        watchdog.interrupt();
        server.stop();
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds or 40 s pass (a slow machine). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Launches the activity the given one started last (following the app's own intent). */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        return controller.get();
    }

    /**
     * The start as a user does it: splash, privacy agreement, sign-in (WeChat's answer handed to
     * WXEntryActivity), advert, home; then select book chooses the sample book and the app
     * reloads on it. Returns the home screen of the sample book.
     */
    public static MainActivity startToHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        until(() -> latestDialog() != null);
        Dialog policy = latestDialog();
        show("privacy", policy.getWindow().getDecorView());
        policy.findViewById(R.id.btAgree).performClick();

        until(() -> latestDialog() != policy && latestDialog() != null);
        Dialog login = latestDialog();
        show("sign-in", login.getWindow().getDecorView());
        ((CheckBox) login.findViewById(R.id.cbAgree)).setChecked(true);
        ((RadioGroup) login.findViewById(R.id.rgLogintype)).check(R.id.rbWX);
        login.findViewById(R.id.btLogin).performClick();
        until(() -> true);

        // WeChat's part: its answer to the sign-in the app asked for, handed to WXEntryActivity
        Intent wxIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
        shadowOf(splash).getNextStartedActivity();
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, wxIntent).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.state = MainApp.settings.email;
        resp.code = "wxcode-sample-01";
        wx.onResp(resp);
        shadowOf(splash).receiveResult(wxIntent, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());

        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Advert advert = follow(splash, Advert.class);
        until(() -> shadowOf(advert).peekNextStartedActivity() != null);
        MainActivity main = follow(advert, MainActivity.class);
        until(() -> true);
        show("home, no book yet", main.getWindow().getDecorView());
        Dialog choose = latestDialog();
        show("choose a book", choose.getWindow().getDecorView());
        choose.dismiss();

        main.findViewById(R.id.btGoSelectBook).performClick();
        until(() -> main.findViewById(R.id.gvBooks) != null
                && ((GridView) main.findViewById(R.id.gvBooks)).getCount() > 0);
        show("select book", main.getWindow().getDecorView());
        GridView books = main.findViewById(R.id.gvBooks);
        books.performItemClick(books.getChildAt(0), 0, 0);
        until(() -> true);
        Dialog confirm = latestDialog();
        show("confirm", confirm.getWindow().getDecorView());
        confirm.findViewById(R.id.btOK).performClick();

        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Advert reload = follow(main, Advert.class);
        until(() -> shadowOf(reload).peekNextStartedActivity() != null);
        MainActivity home = follow(reload, MainActivity.class);
        until(() -> ((GridView) home.findViewById(R.id.gvFunctions)).getCount() > 0);
        show("home of the sample book", home.getWindow().getDecorView());
        return home;
    }

    /**
     * The device's download service (Robolectric's only queues): fetches each waiting download into
     * its destination, marks it done and sends the system's completion broadcast.
     */
    public static void downloadService(Activity activity) throws IOException {
        android.app.DownloadManager dm = (android.app.DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        until(() -> true);
        java.util.List<Long> ids = new java.util.ArrayList<>();
        try (android.database.Cursor all = dm.query(new android.app.DownloadManager.Query())) {
            while (all.moveToNext()) ids.add(all.getLong(all.getColumnIndex(android.app.DownloadManager.COLUMN_ID)));
        }
        for (long id : ids) {
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
            if (request.getStatus() == android.app.DownloadManager.STATUS_SUCCESSFUL) continue;
            File file = new File(request.getDestination().getPath());
            file.getParentFile().mkdirs();
            try (java.io.InputStream in = new java.net.URL(request.getUri().toString()).openStream()) {
                java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            request.setTotalSize(file.length());
            request.setBytesSoFar(file.length());
            request.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
            activity.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        until(() -> true);
    }

    /** Prints what a screen shows (the run's output) and returns it. */
    public static String show(String name, View view) {
        String texts = texts(view);
        System.out.println("=== " + name + " ===\n" + texts);
        return texts;
    }

    /** The texts a user sees in a view tree, one per line, in layout order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** Draws the view tree into a PNG file. */
    public static void png(View view, File file) throws IOException {
        int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
