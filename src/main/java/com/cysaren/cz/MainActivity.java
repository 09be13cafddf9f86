/*
 * Hosts the app's single navigation screen: onCreate builds the toolbar, side drawer and
 * navigation controller, fills the drawer header and menu from MainApp settings, and starts a
 * signed background request. onDataLoaded handles reply codes 52, 95 and 96 itself and passes
 * every other code to the current fragment. The inherited field fragment is read as shared state:
 * its imagePath string picks the up-navigation target and the back-menu title, and its popupWindow
 * blocks touches and up-navigation while it is shown. updateBackMenuTitle needs both
 * onCreateOptionsMenu to have run and fragment to be set.
 */
package com.cysaren.cz;

import app.listeners.BeforeMainDialog;
import app.listeners.MainActivityCallback;
import app.listeners.MainMenuListener;
import app.listeners.AudioClickListener3;
import app.listeners.HomeClickListener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.BaseActivity;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.TipDialog;

import app.dialog.PayItems;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

import callbacks.DialogDismissCallback;

public class MainActivity extends BaseActivity {
    /** Stops the sound effects still playing; pages call it before they are left. */
    public final void stopPlayback() {
        // The throwaway array lets one loop skip the null players. Pausing and seeking to 0
        // rewinds each sound, so the next start plays from its beginning.
        for (android.media.MediaPlayer player : new android.media.MediaPlayer[]{clickPlayer, wrongPlayer, rightPlayer, successPlayer, failPlayer}) {
            if (player != null && player.isPlaying()) {
                player.pause();
                player.seekTo(0);
            }
        }
    }
    /** A short buzz: the dictation letter pad's answer for a letter that does not fit. */
    public final void vibrate() {
        android.os.Vibrator vibrator = (android.os.Vibrator) getSystemService(android.content.Context.VIBRATOR_SERVICE);
        // The null check skips the buzz when no vibrator service is returned. The argument is in
        // milliseconds, so the buzz lasts 100 ms.
        if (vibrator != null) vibrator.vibrate(100);
    }

    /**
     * licenseCode, serialNumber, activationCode and registerCode are filled from indices 1 to 4 of
     * the code-52 reply in onDataLoaded, and stay null until that reply arrives.
     */
    public String licenseCode;
    public TextView barTitleView;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public String activationCode;
    /**
     * Reset to false at each onCreate. Set true only when the code-52 reply gives a licenseCode
     * and an activationCode that are both longer than three characters.
     */
    public boolean dataLoaded;
    public TextView subBarTitleView;
    public TextView userIdView;
    /**
     * Null until onCreateOptionsMenu runs, which is why updateBackMenuTitle checks it.
     */
    public MenuItem backMenuItem;
    public int state;
    public String registerCode;
    /**
     * Shared by the action-bar setup in onCreate and the default branch of onSupportNavigateUp.
     */
    public AppBarConfiguration appBarConfiguration;
    public String serialNumber;
    /** Position of the home-grid item last opened; screens keep their study state under "ItemStudied"+retryCount. */
    public int retryCount;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited flag releaseOnDestroy is false, onCreate stops right after the base
        // class, so no views, listeners or request are set up and the view fields stay null.
        if (!releaseOnDestroy) return;
        dataLoaded = false;
        // 设置画面
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 侧拉菜单
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // Both ids are top-level destinations, so the toolbar shows the drawer icon rather than an
        // up arrow on them; setOpenableLayout ties that icon to drawerLayout.
        appBarConfiguration = new AppBarConfiguration.Builder(R.id.id_home, R.id.nav_host_fragment).setOpenableLayout(drawerLayout).build();

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);
        // Installed after setupWithNavController, this replaces the listener that call put on the
        // drawer menu, so drawer clicks go to MainMenuListener instead of straight to
        // navController.
        navigationView.setNavigationItemSelectedListener(new MainMenuListener(this));

        drawerLayout.addDrawerListener(new MainActivityCallback(this));
        // 标题栏菜单
        toolbar.setOnMenuItemClickListener(new MainMenuListener(this));
        // The toolbar's first child view at this moment is the one that gets the
        // HomeClickListener.
        toolbar.getChildAt(0).setOnClickListener(new HomeClickListener(this));
        // The logo is decoded and scaled to the dp48 dimension in pixels on both sides, with
        // filtering turned off by the false argument.
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo_bar), // size is setting to 48 for all resolution
                getResources().getDimensionPixelSize(R.dimen.App_size_dp48),
                getResources().getDimensionPixelSize(R.dimen.App_size_dp48), false);
        toolbar.setLogo(new BitmapDrawable(getResources(), bitmap));

        // 菜单文字
        View headerView = navigationView.getHeaderView(0);
        userIdView = headerView.findViewById(R.id.tvUserID);
        userIdView.setTextColor(Color.WHITE);
        userIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // With userId 2 and bookId 15 this reads "ID：E2-B15".
        userIdView.setText(String.format(Locale.CHINESE, "ID：E%d-B%d", MainApp.settings.userId, MainApp.adManager.bookId));
        Menu menu = navigationView.getMenu();
        // Menu entries are found by position, so reordering the menu resource changes which item
        // gets each title and visibility rule below.
        MenuItem item = menu.getItem(0);
        item.setTitle("使用设置");
        MenuItem subItem = item.getSubMenu().getItem(0);
        subItem.setTitle("激活使用");
        // The activation entry is hidden only when ads are blocked and nightMode is off.
        if (MainApp.isAdBlocked && !MainApp.adManager.nightMode) {
            subItem.setVisible(false);
        }
        subItem = item.getSubMenu().getItem(1);
        subItem.setTitle("选择课本");
        // A bookId of -1 hides the book-choice entry.
        if (MainApp.adManager.bookId == -1) {
            subItem.setVisible(false);
        }
        subItem = item.getSubMenu().getItem(2);
        subItem.setTitle("系统设置");
        item = menu.getItem(1);
        item.setTitle("应用信息");
        subItem = item.getSubMenu().getItem(0);
        subItem.setTitle("联系我们");
        subItem = item.getSubMenu().getItem(1);
        subItem.setTitle("产品信息");
        subItem = item.getSubMenu().getItem(2);
        subItem.setTitle("应用市场");
        // LogTimes is read from the settings cache as a string and parsed, so a non-numeric value
        // throws NumberFormatException. The market entry is hidden when settings.retryCount is
        // below it, for example LogTimes "3" with retryCount 1, or under the same ad condition as
        // the activation entry.
        String times = (String) MainApp.settings.cache.get("LogTimes");
        if ((times != null && MainApp.settings.retryCount < Integer.parseInt(times)) || (MainApp.isAdBlocked && !MainApp.adManager.nightMode)) {
            subItem.setVisible(false);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            // 自定义标题栏
            barTitleView = findViewById(R.id.tvBarTitle);
            subBarTitleView = findViewById(R.id.tvSubBarTitle);
            // The font name becomes the title and the book key the subtitle. Because
            // updateTitleBar ignores null arguments, a null leaves the layout's own text.
            updateTitleBar(MainApp.adManager.fontName, MainApp.adManager.bookKey);
            LinearLayout groupLayout = findViewById(R.id.llTitleBar);
            groupLayout.setOnClickListener(new AudioClickListener3(this));
        } else {
            // Without an action bar the custom title views are never looked up, so barTitleView
            // and subBarTitleView stay null.
            Toast.makeText(this, "获取ActionBar失败", Toast.LENGTH_SHORT).show();
        }
        // The dialog shows when nightMode is off or when bookId is 0.
        if (!MainApp.adManager.nightMode || MainApp.adManager.bookId == 0) new BeforeMainDialog(this).show();

        // 请求 funcid 52 的数据，结果在 onDataLoaded 中处理
        ErrorBookRequest request = new ErrorBookRequest(this);
        // signRequest gets params with funcid 52 already in it. mode and url are set before the
        // task runs on ErrorBookRequest's cached executor.
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", String.valueOf(52));
        request.signRequest(params);
        request.mode = 1;
        request.url = "https://api.example/v3/Serve/gethwkey";
        request.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept in a field so updateBackMenuTitle can retitle the item after the menu exists.
        backMenuItem = menu.findItem(R.id.action_menu_back);
        updateBackMenuTitle();
        return true;
    }

    /**
     * With ads blocked or nightMode on, the item reads as exit on the page whose imagePath is HOME
     * and as home page everywhere else; otherwise it reads as buy. Before onCreateOptionsMenu has
     * stored the item, the method does nothing.
     */
    public final void updateBackMenuTitle() {
        if (backMenuItem != null) {
            if (MainApp.isAdBlocked || MainApp.adManager.nightMode) {
                // fragment must be set before this runs; its imagePath is the page key.
                if (this.fragment.imagePath.equals("HOME")) {
                    backMenuItem.setTitle("退出");
                } else {
                    backMenuItem.setTitle("首页");
                }
            } else {
                backMenuItem.setTitle("购买");
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // While the current fragment's popup is open, up returns true without navigating or
        // playing the click, so the press is consumed.
        if (this.fragment.popupWindow != null && this.fragment.popupWindow.isShowing()) {
            return true;
        }
        playClickSound();

        // Instead of popping the back stack, up navigates forward to a fixed parent chosen by the
        // page key. For example, imagePath WordRead goes to the word list, or to the word book
        // when lastUnit._id is -100.
        switch (this.fragment.imagePath) {
            case "HBWordWrite":
                navController.navigate(R.id.id_huibenwordread);
                return true;
            case "HBGameLink":
                navController.navigate(R.id.id_huibenwordlist);
                return true;
            case "PDHome":
            case "FindVideo":
            case "GameHome":
            case "LetterUnit":
            case "VideoUnit":
            case "NotesUnit":
            case "SpokenUnit":
            case "PatternUnit":
            case "WordBook":
            case "WordUnit":
            case "ListeningUnit":
            case "FavoriteList":
            case "PhoneticHome":
            case "LetterInduction":
            case "AbdcUnit":
            case "SongUnit":
            case "TextbookUnit":
            case "WordvideoUnit":
            case "RhymeHome":
            case "ClassUnit":
            case "DianduUnit":
            case "ExerBook":
            case "ExerUnit":
            case "DictationUnit":
            case "HBHome":
                // All these unit and hub pages return to the home destination.
                navController.navigate(R.id.id_home);
                return true;
            case "PDMain":
                navController.navigate(R.id.id_pinduhome);
                return true;
            case "PatternFollow":
                navController.navigate(R.id.id_patternmain);
                return true;
            case "GameLink":
            case "GameCross":
                navController.navigate(R.id.id_gameunit);
                return true;
            case "GameUnit":
                navController.navigate(R.id.id_gamehome);
                return true;
            case "PageTrack":
                navController.navigate(R.id.id_diandupages);
                return true;
            case "WordWrite":
            case "WordMain":
            case "WordRead":
            case "WordExercise1":
            case "WordExercise2":
                // A lastUnit _id of -100 routes back to the word book; any other id routes to the
                // word list.
                if (MainApp.adManager.lastUnit._id == -100) navController.navigate(R.id.id_wordbook);
                else navController.navigate(R.id.id_wordlist);
                return true;
            case "DTWordOnline":
            case "DTTextOnline":
            case "DTTextPaper":
            case "DTWordPaper":
                navController.navigate(R.id.id_dictationunit);
                return true;
            case "WordFinish":
                navController.navigate(R.id.id_wordlist);
                return true;
            case "LetterMain":
                navController.navigate(R.id.id_letterwords);
                return true;
            case "VideoList":
                navController.navigate(R.id.id_videounit);
                return true;
            case "VideoMain":
                // An _id of -300 goes to the find-video page, -200 goes to the favorites list, and
                // any other id goes to the video list.
                if (MainApp.adManager.lastUnit._id == -300) navController.navigate(R.id.id_findvideo);
                else if (MainApp.adManager.lastUnit._id == -200) navController.navigate(R.id.id_favoritelist);
                else navController.navigate(R.id.id_videolist);
                return true;
            case "PhoneticSayfast":
                navController.navigate(R.id.id_phoneticexercise);
                return true;
            case "ListeningFinish":
            case "ListeningMain":
                navController.navigate(R.id.id_listeningstart);
                return true;
            case "NotesList":
                navController.navigate(R.id.id_notesunit);
                return true;
            case "NotesMain":
                // When lastUnit holds exactly one note, the list page is skipped and up goes to
                // the notes unit. A null lastUnit, a null list or any other size goes to the notes
                // list.
                if (MainApp.adManager.lastUnit != null && MainApp.adManager.lastUnit.m_noteslist != null && MainApp.adManager.lastUnit.m_noteslist.size() == 1)
                    navController.navigate(R.id.id_notesunit);
                else navController.navigate(R.id.id_noteslist);
                return true;
            case "exerFinish":
            case "ExerType1":
            case "ExerType2":
            case "ExerType3":
            case "ExerType4":
            case "ExerType5":
            case "ExerType6":
            case "ExerType7":
            case "ExerType8":
            case "ExerType9":
            case "ExerType11":
            case "ExerType14":
            case "ExerType15":
            case "ExerType16":
                // An _id of -400 sends the exercise pages back to the exercise book; other ids go
                // to the exercise start page.
                if (MainApp.adManager.lastUnit._id == -400) navController.navigate(R.id.id_exerbook);
                else navController.navigate(R.id.id_exerstart);
                return true;
            case "PhoneticFollow":
                navController.navigate(R.id.id_phoneticread);
                return true;
            case "SpokenList":
                navController.navigate(R.id.id_spokenunit);
                return true;
            case "SpokenMain":
                navController.navigate(R.id.id_spokenlist);
                return true;
            case "ListeningStart":
                navController.navigate(R.id.id_listeningunit);
                return true;
            case "PhoneticExercise":
                navController.navigate(R.id.id_phoneticfollow);
                return true;
            case "HBWordMain":
                navController.navigate(R.id.id_huibenwordlist);
                return true;
            case "HBWordRead":
                navController.navigate(R.id.id_huibenwordmain);
                return true;
            case "HBWordlist":
                navController.navigate(R.id.id_huibenmain);
                return true;
            case "PatternList":
                navController.navigate(R.id.id_patternunit);
                return true;
            case "PatternMain":
                navController.navigate(R.id.id_patternlist);
                return true;
            case "WordList":
                navController.navigate(R.id.id_wordunit);
                return true;
            case "SelectBook":
                // SelectBook is the only key that pops the back stack, which returns to whichever
                // page opened it.
                navController.popBackStack();
                return true;
            case "PhoneticYulan":
                navController.navigate(R.id.id_phonetichome);
                return true;
            case "PhoneticMain":
                navController.navigate(R.id.id_phonetichome);
                return true;
            case "PhoneticRead":
                navController.navigate(R.id.id_phoneticmain);
                return true;
            case "DianDuPage":
                navController.navigate(R.id.id_diandu);
                return true;
            case "ExerStart":
                navController.navigate(R.id.id_exerciseunit);
                return true;
            case "AbdcMain":
                navController.navigate(R.id.id_abdcunit);
                return true;
            case "SongList":
                navController.navigate(R.id.id_songunit);
                return true;
            case "SongMain":
                navController.navigate(R.id.id_songlist);
                return true;
            case "TextbookMain":
                navController.navigate(R.id.id_textbookunit);
                return true;
            case "WordvideoList":
                navController.navigate(R.id.id_wordvideounit);
                return true;
            case "RhymeList":
                navController.navigate(R.id.id_rhymehome);
                return true;
            case "RhymeMain":
                navController.navigate(R.id.id_rhymelist);
                return true;
            case "ClassList":
                navController.navigate(R.id.id_classunit);
                return true;
            case "ClassMain":
                navController.navigate(R.id.id_classlist);
                return true;
            case "LetterWords":
                navController.navigate(R.id.id_letterunit);
                return true;
            case "HBMain":
                navController.navigate(R.id.id_huibenhome);
                return true;
            default:
                // Keys not listed fall back to standard up behaviour through appBarConfiguration,
                // and then to the base class.
                return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false swallows every touch, even ones outside the popup, while the fragment's
        // popup is showing. The null checks let touches through before a fragment is set.
        if (fragment != null && fragment.popupWindow != null && fragment.popupWindow.isShowing()) return false;

        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onDataLoaded(int uriIndex, String result, JSONArray records, String dataTag) {
        // Reply codes 52, 95 and 96 are consumed here and never reach the fragment.
        if (uriIndex == 52) {
            if (records == null) return;
            // Index 0 is skipped. optString with an empty default gives "" for a missing index, so
            // these fields are not null after this point.
            licenseCode = records.optString(1, "");
            serialNumber = records.optString(2, "");
            activationCode = records.optString(3, "");
            registerCode = records.optString(4, "");

            // Both codes must be longer than three characters. For example, licenseCode "ABCD"
            // with activationCode "XYZ" returns here and leaves dataLoaded false.
            if (licenseCode == null || licenseCode.length() <= 3 || activationCode == null || activationCode.length() <= 3) return;
            dataLoaded = true;
            return;
        } else if (uriIndex == 95) {
            // A reply without records is dropped; optString gives an empty string for
            // missing indices 0 to 2.
            if (records == null) return;
            String name = records.optString(0);
            String image = records.optString(1);
            String token = records.optString(2);

            // A new MainMenuListener is passed to the dialog as its callback.
            new PayItems.QrLoginDialog(this, name, image, token, new MainMenuListener(this)).show();
            return;
        } else if (uriIndex == 96) {
            // records is handed to the dialog as it is, with no null check.
            new PayItems.SelectUserDialog(this, records).show();
            return;
        }

        // Every other code goes to the current fragment; if no fragment is set, the reply is
        // dropped.
        if (this.fragment != null) this.fragment.onJsonResult(uriIndex, result, records, dataTag);
    }

    // 关闭 App
    public final void showExitConfirm() {
        String text = "您将退出" + getString(R.string.app_name) + "。";
        // The dialog text joins the app name, read from string resources, into the exit message.
        TipDialog dialog = new TipDialog(this, text, "确定要退出吗？", 9, new DialogDismissCallback(1));
        dialog.show();
    }

    /**
     * Each argument is applied only when it is non-null, so either line can be updated alone. Both
     * views must already have been found in onCreate.
     */
    public final void updateTitleBar(String title, String subTitle) {
        if (title != null) {
            barTitleView.setText(title);
        }
        if (subTitle != null) {
            subBarTitleView.setText(subTitle);
        }
    }
}
