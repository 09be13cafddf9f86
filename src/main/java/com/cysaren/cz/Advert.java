/*
 * Startup screen that either shows a logo or plays a local image or video advert with a countdown
 * skip button, then prepares the shared reader state and moves on. initBookState replaces
 * MainApp.adManager with defaults, reads the saved book id from shared preferences and, when it is
 * positive, sends a signed request tagged 55. The reply reaches onDataLoaded, which copies
 * positional array values into that same shared state and downloads the book file into cachePath
 * unless a non-empty copy exists. navigateNext posts an AdvertCountdownTask in mode 1, and the
 * fields handler, timerTask, fastExitFlag and needsBookReload coordinate the countdown with the
 * lifecycle callbacks.
 */
package com.cysaren.cz;

import app.dispatch.EventDispatcher;

import app.listeners.AdvertCountdownTask;
import app.listeners.AdvertLinkClickListener;
import app.listeners.AdvertCloseListener;
import app.listeners.AppUtils;

import adapter.PreparedHandler;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseActivity;
import com.cysaren.app.utilitis.ImageLoadTask;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.data.BookmarkRecord;
import app.data.ReaderState;

public class Advert extends BaseActivity {
    /**
     * Set in onCreate to the files directory plus "/app/"; onDataLoaded resolves book files under
     * it, so onCreate must run before any reply arrives.
     */
    public String cachePath;
    /**
     * When true, navigateNext posts with no delay instead of one second.
     */
    public boolean fastExitFlag;
    /**
     * Runs the advert countdown; initBookState removes the pending task and nulls this field to
     * stop the countdown.
     */
    public Handler handler;
    public boolean isVideoAdv;
    public AdvertCountdownTask timerTask;
    /**
     * Reset to false in onCreate; when true, onResume reruns initBookState instead of resuming the
     * video.
     */
    public boolean needsBookReload;
    public Button skipButton;
    /**
     * First history record whose createdAt is 1 or 2; the value 2 takes the video path in
     * onCreate.
     */
    public BookmarkRecord advItem;
    /**
     * Seconds shown on the skip button, taken from the "AdvTime" setting or 5 when that is missing
     * or empty.
     */
    public int advSeconds;
    public VideoView videoView;
    public ImageView imageView;
    /**
     * Playback position saved in onPause; 0 means onResume neither seeks nor restarts.
     */
    public int videoPosition;
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onDataLoaded(final int requestCode, final String s, final JSONArray jsonArray,String url) {
        if (requestCode == 55) {
            if (jsonArray != null) {
                int chapterIndex = jsonArray.optInt(0, DEFAULT_VALUE);
                int pageCount = jsonArray.optInt(1, DEFAULT_VALUE);
                int selectEnd = jsonArray.optInt(2, DEFAULT_VALUE);
                int totalPages = jsonArray.optInt(3, DEFAULT_VALUE);
                int volume = jsonArray.optInt(4, DEFAULT_VALUE);
                int brightness = jsonArray.optInt(5, DEFAULT_VALUE);
                jsonArray.optInt(6, DEFAULT_VALUE);
                jsonArray.optInt(7, DEFAULT_VALUE);
                jsonArray.optInt(8, DEFAULT_VALUE);
                int selectStart = jsonArray.optInt(9, DEFAULT_VALUE);
                int lastReadPos = jsonArray.optInt(10, DEFAULT_VALUE);
                int paragraphSpacing = jsonArray.optInt(11, DEFAULT_VALUE);
                int speed = jsonArray.optInt(12, DEFAULT_VALUE);
                int theme = jsonArray.optInt(13, DEFAULT_VALUE);
                jsonArray.optInt(14, DEFAULT_VALUE);
                int columns = jsonArray.optInt(15, DEFAULT_VALUE);
                jsonArray.optInt(16, DEFAULT_VALUE);
                jsonArray.optInt(17, DEFAULT_VALUE);
                jsonArray.optInt(18, DEFAULT_VALUE);
                jsonArray.optInt(19, DEFAULT_VALUE);
                int scrollMode = jsonArray.optInt(20, DEFAULT_VALUE);
                int fontSize = jsonArray.optInt(21, DEFAULT_VALUE);
                String fontName = jsonArray.optString(22, "");
                String bookKey = jsonArray.optString(23, "");
                String bookTitle = jsonArray.optString(24, "");
                String bookUrl = jsonArray.optString(25, "");
                // Index 33 becomes a boolean by sign: 1 gives true, while 0 or a missing entry
                // gives false.
                int nightMode = jsonArray.optInt(33, DEFAULT_VALUE);
                // state is the shared object itself, so each assignment below changes
                // MainApp.adManager directly.
                ReaderState state = MainApp.adManager;
                state.chapterIndex = chapterIndex;
                state.pageCount = pageCount;
                state.selectEnd = selectEnd;
                state.totalPages = totalPages;
                state.volume = volume;
                state.brightness = brightness;
                state.getClass();
                MainApp.adManager.getClass();
                state.selectStart = selectStart;
                state.lastReadPos = lastReadPos;
                state.paragraphSpacing = paragraphSpacing;
                state.speed = speed;
                state.theme = theme;
                state.columns = columns;
                state.getClass();
                MainApp.adManager.getClass();
                MainApp.adManager.getClass();
                state.bookTitle = bookTitle;
                state.fontName = fontName;
                state.bookKey = bookKey;
                state.scrollMode = scrollMode;
                state.nightMode = nightMode > 0;
                state.fontSize = fontSize;
                // The path is cachePath with the reply's title appended, for example ".../app/"
                // plus "book.dat"; the title comes from the network and may contain ".." segments.
                String localPath = AppUtils.appendTwo(new StringBuilder(), cachePath, bookTitle);
                File file1 = new File(localPath);
                // A title that resolves outside cachePath is refused with the same message as a
                // missing reply, and navigation continues without a download.
                if(!isInsideFolder(new File(cachePath), file1)){
                    Toast.makeText(this, "未能获取书本信息，请您重新选书或稍后再试。", Toast.LENGTH_LONG).show();
                    navigateNext();
                    return;
                }
                // Download the file first unless a non-empty copy is already cached
                if(!file1.exists() || !file1.isFile() || file1.length() <= 0L){
                    (new ImageLoadTask(new EventDispatcher(7, this))).executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[] {
                            bookUrl, localPath
                    });
                }else{
                    navigateNext();
                }
            } else{
                // A null array is handled like a rejected path: the user is told and navigation
                // continues.
                Toast.makeText(this, "未能获取书本信息，请您重新选书或稍后再试。", Toast.LENGTH_LONG).show();
                navigateNext();
            }
        }
    }

    // Resets the book state to defaults, then loads the saved book's info or moves on
    public final void initBookState(){
        // A fresh object replaces any state onDataLoaded filled earlier, so stale fields from a
        // previous book cannot survive.
        ReaderState bookState = new ReaderState();
        bookState.bookId = 0;
        bookState.fontName = "请点击选择您的课本";
        bookState.bookKey = "您尚未选择课本";
        bookState.chapterIndex = 0;
        bookState.pageCount = 0;
        bookState.selectEnd = 0;
        bookState.totalPages = 0;
        bookState.paragraphSpacing = 0;
        bookState.theme = 0;
        bookState.volume = 0;
        bookState.brightness = 0;
        bookState.columns = 0;
        bookState.speed = 0;
        bookState.selectStart = 0;
        bookState.lastReadPos = 0;
        bookState.fontSize = 3;
        bookState.bookTitle = "";
        bookState.nightMode = false;
        bookState.bookmarks = null;
        bookState.lastUnit = null;
        bookState.margin = -1;
        bookState.keepScreenOn = true;
        bookState.autoScroll = true;
        bookState.dualPage = true;
        bookState.pageStyle = null;
        // Four fixed units with ids -100 to -400 and userType 103 to 106 fill currentUnit,
        // prevUnit, nextUnit and firstUnit. item is reused as a cursor, and each unit is attached
        // before its fields are set, which works because the state field holds the same reference.
        BookInfo.UnitInfo item = new BookInfo.UnitInfo();
        bookState.currentUnit = item;
        item._id = -100;
        item.unitname = "WordBook";
        item.namecn = "单词本";
        item.fullName = "单词本";
        item.userType = 103;
        BookInfo.UnitInfo unit = new BookInfo.UnitInfo();
        item = unit;
        bookState.prevUnit = unit;
        item._id = -200;
        item.unitname = "FavoriteSong";
        item.namecn = "收藏夹";
        item.fullName = "收藏夹";
        item.userType = 104;
        unit = new BookInfo.UnitInfo();
        item = unit;
        bookState.nextUnit = unit;
        item._id = -300;
        item.unitname = "FindSong";
        item.namecn = "查找歌曲";
        item.fullName = "查找歌曲";
        item.userType = 105;
        item.freecount = 1;
        unit = new BookInfo.UnitInfo();
        item = unit;
        bookState.firstUnit = unit;
        item._id = -400;
        item.unitname = "ExercisesBook";
        item.namecn = "错题本";
        item.fullName = "错题本";
        item.userType = 106;
        bookState.fullscreen = false;
        // The defaults are published first, then bookId is overwritten from the "CurBook"
        // preference, which is 0 when nothing was saved.
        MainApp.adManager = bookState;
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", 0);
        MainApp.adManager.bookId = sharedPreferences.getInt("CurBook", 0);
        // The pending countdown is removed before loading, so the advert timer cannot fire while
        // the book request runs.
        if(handler != null){
            handler.removeCallbacks(timerTask);
            handler = null;
        }
        // Only a positive id sends a request; 0 goes straight to navigateNext.
        if(MainApp.adManager.bookId > 0){
            ErrorBookRequest task = new ErrorBookRequest(this);
            // The map starts with funcid 55, the code onDataLoaded answers to; the book id is
            // added and the whole map is signed before sending.
            HashMap<String, String> headers = AppUtils.singletonMap("funcid", String.valueOf(55));
            AppUtils.putIntAndPair(MainApp.adManager.bookId, headers, "bookid", "marketid", "E");
            task.signRequest(headers);
            task.mode = 1;
            task.url="https://app.example/v3/bookdata/bookinfo2";
            String[] params = new String[0];
            // The request takes no arguments here, because the url, mode and headers are already
            // set on the task.
            task.executeOnExecutor(ErrorBookRequest.cachedExecutor, params);
        }else{
            navigateNext();
        }
    }

    @Override
    public final void onCreate(final Bundle b) {
        super.onCreate(b);
        String preference_time_str;
        int preference_time;
        // A missing "hasadv" extra counts as 0, which selects the logo-only path.
        int hasAdv = this.getIntent().getIntExtra("hasadv", 0);
        MiscUtils.setShouldGoAdvert(this, 0);
        this.setContentView(R.layout.activity_advert);
        this.videoView = (VideoView) this.findViewById(R.id.videoView);
        this.imageView = (ImageView) this.findViewById(R.id.image_view);
        Button goAdvButton = (Button) this.findViewById(R.id.btGoAdv);
        this.skipButton = (Button) this.findViewById(R.id.btJump);
        ImageView logoView = (ImageView) this.findViewById(R.id.ivLogo);
        this.cachePath = AppUtils.appendTwo(new StringBuilder(), MainApp.filesDirPath, "/app/");
        File file = new File(this.cachePath);
        // If the cache folder neither exists nor can be created, nothing further runs: no advert,
        // no countdown and no book load.
        if (file.exists() || file.mkdirs()) {
            // Without an advert, only the logo is shown and initBookState starts at once with the
            // normal one-second navigation delay.
            if (hasAdv == 0) {
                goAdvButton.setVisibility(View.GONE);
                this.skipButton.setVisibility(View.GONE);
                this.imageView.setVisibility(View.GONE);
                this.videoView.setVisibility(View.GONE);
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.ic_launcher_playstore);
                this.fastExitFlag = false;
                initBookState();
                return;
            }
            goAdvButton.setVisibility(View.VISIBLE);
            this.skipButton.setVisibility(View.VISIBLE);
            this.imageView.setVisibility(View.VISIBLE);
            this.videoView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
            // A non-numeric "AdvTime" value would make parseInt throw NumberFormatException.
            preference_time_str = (String) MainApp.settings.cache.get("AdvTime");
            if (preference_time_str == null || preference_time_str.length() == 0) {
                preference_time = 5;
            } else {
                preference_time = Integer.parseInt(preference_time_str);
            }
            this.advSeconds = preference_time;
            View.OnClickListener linkListener = new AdvertLinkClickListener(this);
            goAdvButton.setVisibility(View.GONE);
            this.imageView.setOnClickListener(linkListener);
            // Scans the history in order and keeps the first record whose createdAt is 1 or 2;
            // with none, no advert media is shown but the countdown still runs.
            if (MainApp.settings.history != null && MainApp.settings.history.size() > 0) {
                ArrayList boookMarks = MainApp.settings.history;
                for(Object p : boookMarks){
                    BookmarkRecord q = (BookmarkRecord)p;
                    if (q.createdAt == 1 || q.createdAt == 2) {
                        this.advItem = q;
                        break;
                    }
                }
            }
            this.isVideoAdv = false;
            if(this.advItem != null){
                // Advert files live in the "advs" folder under the files directory, named by the
                // record's label.
                String filePathName = MainApp.filesDirPath + "/advs/" + this.advItem.label;
                File localFile = new File(filePathName);
                boolean exists = localFile.exists();
                // For a video record whose file exists, a frame near 1 microsecond, taken with
                // option 2 (OPTION_CLOSEST_SYNC), fills the image view before playback starts.
                if(this.advItem.createdAt == 2){
                    if(exists){
                        this.isVideoAdv = true;
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(filePathName);
                        Bitmap bitmap = retriever.getFrameAtTime(1L, 2);
                        this.imageView.setImageBitmap(bitmap);
                        try {
                            retriever.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        this.videoView.setVideoPath(filePathName);
                        this.videoView.start();
                        this.videoView.setOnPreparedListener(new PreparedHandler(2, this));
                    }
                }else if(exists){
                    this.imageView.setImageURI(Uri.fromFile(localFile));
                }
            }
            // The label starts with the second count, for example "5  跳过广告" when AdvTime is unset.
            this.skipButton.setText((new StringBuilder()).append(this.advSeconds).append("  跳过广告").toString());
            this.skipButton.setOnClickListener(new AdvertCloseListener(this));
            this.needsBookReload = false;
            this.fastExitFlag = false;
            // The first countdown tick runs one second after setup, using AdvertCountdownTask in
            // mode 0.
            this.handler = new Handler();
            this.timerTask = new AdvertCountdownTask(this,0);
            this.handler.postDelayed(this.timerTask, 1000L);
        }
    }

    @Override
    public final void onPause(){
        // Only a video advert records its position; an image advert has nothing to save.
        super.onPause();
        if(this.isVideoAdv){
            this.videoView.pause();
            this.videoPosition = this.videoView.getCurrentPosition();
        }
    }

    @Override
    public final void onResume(){
        super.onResume();
        // A pending reload wins over resuming the video and sets fastExitFlag first, so the later
        // navigateNext posts with zero delay.
        if(this.needsBookReload){
            this.fastExitFlag = true;
            initBookState();
        }else if(this.isVideoAdv){
            if(this.videoPosition != 0){
                this.videoView.seekTo(this.videoPosition);
                this.videoView.start();
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. Adding the separator
     * stops a sibling match: base "/f/app" becomes "/f/app/", so "/f/apps/x" is rejected. An
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public final void navigateNext(){
        int delay;
        if(this.fastExitFlag){
            delay = 0;
        }else{
            delay = 1000;
        }
        // The task goes on a new Handler rather than the handler field, so initBookState's
        // removeCallbacks does not cancel it.
        new Handler().postDelayed(new AdvertCountdownTask(this,1), delay);
    }

}
