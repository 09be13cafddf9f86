/*
 * Home screen fragment that, once its view exists, sets up toolbar shortcuts, an auto-scrolling
 * banner pager built from image files on disk, and a grid of study features whose entries depend
 * on flags in MainApp.adManager. When no unit list is cached, it asks ErrorBookRequest for all
 * units. onJsonResult handles message type 100, the same code passed to that request, by parsing
 * the array into adManager.unitList and rebuilding the grid. buildStudyItems refills the items
 * list that functionAdapter reads, so onViewCreated must first create both. The banner scroll task
 * is posted on a Handler and removed in onDestroyView.
 */
package com.cysaren.cz.columns;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.AutoRowHeightGridView;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.PagerIndicator;

import java.io.File;

import adapter.ItemClickDispatcher;
import app.data.BookmarkRecord;
import java.util.ArrayList;

import org.json.JSONArray;

public class HomeFragment extends BaseMainFragment {
    // Background drawables for the function items.
    public static final int[] ITEM_BACKGROUNDS = {R.drawable.img_bg_item01, R.drawable.img_bg_item02,
            R.drawable.img_bg_item03, R.drawable.img_bg_item04, R.drawable.img_bg_item05, R.drawable.img_bg_item06,
            R.drawable.img_bg_item07, R.drawable.img_bg_item08, R.drawable.img_bg_item09, R.drawable.img_bg_item10,
            R.drawable.img_bg_item11};
    /**
     * Toolbar row; it is shown only when a book is selected (bookId > 0).
     */
    public LinearLayout toolbarLayout;
    public LinearLayout wordBookLayout, dictionaryLayout, translateLayout, exerBookLayout, gamesLayout;
    public RelativeLayout bannerLayout;
    /**
     * Rebuilt in place by buildStudyItems; in each entry, level holds a navigation destination id
     * and url holds the saved last-studied text for that grid position.
     */
    public ArrayList<BookInfo> items;
    /**
     * One ImageView per history record that passes the filter in onViewCreated.
     */
    public ArrayList<View> bannerViews;
    public ViewPager bannerPager;
    public MultiTypeAdapter functionAdapter;
    public LayoutInflater layoutInflater;
    /**
     * Created only when at least one banner exists, so it stays null otherwise.
     */
    public Handler handler;
    public PagerIndicator bannerIndicator;
    public BannerScrollTask bannerRunnable;

    @Override
    public final void onJsonResult(int messageType, String resultType, JSONArray data, String message) {
        // Only type 100 is handled; other types, and a null array, leave unitList unchanged.
        switch (messageType) {
            case 100:
                if (data != null) {
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic element type so Gson builds UnitInfo objects
                    // rather than maps; any previous list is replaced.
                    MainApp.adManager.unitList = gson.fromJson(data.toString(), new TypeToken<ArrayList<com.cysaren.cz.userdata.BookInfo.UnitInfo>>(){}.getType());
                    buildStudyItems();
                }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        imagePath = "HOME";
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Dropping the pending scroll task keeps it from running against a destroyed view.
            handler.removeCallbacks(bannerRunnable);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity activity = this.activity;
        activity.updateTitleBar(MainApp.adManager.fontName, MainApp.adManager.bookKey);
        // View lookups and grid setup happen only when the base class has set rootView.
        if (rootView != null) {
            toolbarLayout = rootView.findViewById(R.id.llToolbar);
            exerBookLayout = rootView.findViewById(R.id.llExerBook);
            gamesLayout = rootView.findViewById(R.id.llGames);
            wordBookLayout = rootView.findViewById(R.id.llWordBook);
            dictionaryLayout = rootView.findViewById(R.id.llDictionary);
            translateLayout = rootView.findViewById(R.id.llTranslate);
            bannerLayout = rootView.findViewById(R.id.rladvs);
            AutoRowHeightGridView gridFunction = rootView.findViewById(R.id.gvFunctions);
            // Must exist before buildStudyItems, which clears and refills this same list.
            items = new ArrayList<>();
            functionAdapter = new MultiTypeAdapter(this, 0);
            gridFunction.setAdapter(functionAdapter);
            gridFunction.setOnItemClickListener(new ItemClickDispatcher(this, 4));
        }
        ErrorBookRequest bookRequest;
        // Units are requested only when none are cached, so returning to this screen reuses the
        // loaded list.
        if (MainApp.adManager.unitList == null || MainApp.adManager.unitList.size() <= 0) {
            bookRequest = new ErrorBookRequest(activity);
            bookRequest.fetchAllUnits(String.valueOf(100));
        }
        bannerViews = new ArrayList<>();
        ArrayList<BookmarkRecord> advs = MainApp.settings.history;
        if (advs != null) {
            for (BookmarkRecord record : advs) {
                // Only records with createdAt above 100 become banners; label is the file name
                // under filesDirPath/advs, e.g. label "a.png" gives filesDirPath + "/advs/a.png",
                // and a missing file is skipped.
                if (record.createdAt > 100) {
                    String path = MainApp.filesDirPath + "/advs/" + record.label;
                    File imageFile = new File(path);
                    if (imageFile.exists()) {
                        ImageView banner = new ImageView(activity);
                        // -1 is MATCH_PARENT in both directions, and FIT_XY stretches the image to
                        // fill the page.
                        banner.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                        banner.setScaleType(ImageView.ScaleType.FIT_XY);
                        banner.setImageURI(Uri.fromFile(imageFile));
                        banner.setOnClickListener(new BannerClickListener(this, record));
                        bannerViews.add(banner);
                    }
                }
            }
        }
        // The banner count sets the indicator's dot count and is handed to the scroll task; with
        // zero banners the whole area is hidden and no handler is created.
        int size = bannerViews.size();
        if (size > 0) {
            bannerPager = rootView.findViewById(R.id.vpBanner);
            bannerPager.setAdapter(new SourcePagerAdapter(this, 1));
            bannerPager.addOnPageChangeListener(new PageChangeHandler(1, this));
            bannerPager.setCurrentItem(0);
            bannerIndicator = view.findViewById(R.id.piBanner);
            bannerIndicator.count = size;
            bannerIndicator.dotSpacing = 30;
            // Redraws the indicator so the new count and spacing take effect.
            bannerIndicator.invalidate();
            handler = new Handler();
            // The first auto-scroll fires 5000 ms later; the task is kept in bannerRunnable so
            // onDestroyView can remove it.
            handler.postDelayed(bannerRunnable = new BannerScrollTask(this, size),
                    5000L);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        // Runs after items and functionAdapter are set up above, because it refills that list and
        // notifies that adapter.
        buildStudyItems();
        // Shortcuts are gated by the same adManager flags as the grid: paragraphSpacing for the
        // exercise book, chapterIndex for games and the word book; dictionary and translate are
        // always clickable once a book is selected.
        if (MainApp.adManager.bookId > 0) {
            if (MainApp.adManager.paragraphSpacing > 0) {
                exerBookLayout.setOnClickListener(new ExerciseBookClickListener(this));
            } else {
                exerBookLayout.setVisibility(View.GONE);
            }
            if (MainApp.adManager.chapterIndex > 0) {
                gamesLayout.setVisibility(View.VISIBLE);
                gamesLayout.setOnClickListener(new GamesClickListener(this));
            } else {
                gamesLayout.setVisibility(View.GONE);
            }
            if (MainApp.adManager.chapterIndex > 0) {
                wordBookLayout.setVisibility(View.VISIBLE);
                wordBookLayout.setOnClickListener(new WordBookClickListener(this));
            } else {
                wordBookLayout.setVisibility(View.GONE);
            }
            dictionaryLayout.setOnClickListener(new DictionaryClickListener(this));
            translateLayout.setOnClickListener(new TranslateClickListener(this));
            toolbarLayout.setVisibility(View.VISIBLE);
        } else {
            toolbarLayout.setVisibility(View.GONE);
        }
    }

    public final void buildStudyItems() {
        // Offered only when no book is chosen (bookId == 0) and a user is signed in (userId > 0).
        final Button selectButton = (Button) rootView.findViewById(R.id.btGoSelectBook);
        if (MainApp.adManager.bookId == 0
                && MainApp.settings.userId > 0) {
            selectButton.setVisibility(View.VISIBLE);
            selectButton.setOnClickListener(new SelectBookClickListener(this));
        } else {
            selectButton.setVisibility(View.GONE);
        }
        // Clearing in place keeps the list instance the adapter reads; trimToSize releases the
        // spare capacity.
        items.clear();
        items.trimToSize();
        Context context = activity.getApplicationContext();
        // Last-studied text is stored per grid position under keys "ItemStudied" followed by the
        // index.
        SharedPreferences preferences = context.getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE);
        if (MainApp.adManager.pageCount > 0) {
            BookInfo item = new BookInfo();
            item.title = "课本点读"; item.subtitle = "课本图片点读，点哪读哪";
            // The key index is items.size() before the add, i.e. the entry's grid position, so it
            // shifts with which earlier entries are enabled: if pageCount is 0 and chapterIndex >
            // 0, this next entry reads "ItemStudied0". A missing key yields the default text.
            item.url = preferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            // The destination id is stored in level for the grid's click handling.
            item.level = R.id.id_diandu;
            items.add(item);
        }
        if (MainApp.adManager.chapterIndex > 0) {
            BookInfo item = new BookInfo();
            item.title = "单词学习"; item.subtitle = "读音释义例句，趣背单词";
            item.url = preferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            item.level = R.id.id_wordunit;
            items.add(item);
        }
        // Dictation is offered when either chapterIndex or speed is positive.
        if (MainApp.adManager.chapterIndex > 0
                || MainApp.adManager.speed > 0) {
            BookInfo item = new BookInfo();
            item.title = "听写助手"; item.subtitle = "自动诵读录音，纸质练习";
            item.url = preferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            item.level = R.id.id_dictationunit;
            items.add(item);
        }
        // Set whatever the flags are, part-way through the list.
        MainApp.isInitialized = true;
        if (MainApp.adManager.chapterIndex > 0) {
            BookInfo item = new BookInfo();
            item.title = "爱背单词"; item.subtitle = "疯狂背单词，熟悉为止";
            item.url = preferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            item.level = R.id.id_abdcunit;
            items.add(item);
        }
        if (MainApp.adManager.columns > 0) {
            BookInfo item = new BookInfo();
            item.title = "单词精讲"; item.subtitle = "重点单词详解，深度解析";
            item.url = preferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            item.level = R.id.id_wordvideounit;
            items.add(item);
        }
        if (MainApp.adManager.totalPages > 0) {
            BookInfo item = new BookInfo();
            item.title = "课文详解"; item.subtitle = "课文读音跟读，口语测评";
            item.url = preferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            item.level = R.id.id_textbookunit;
            items.add(item);
        }
        if (MainApp.adManager.paragraphSpacing > 0) {
            BookInfo item = new BookInfo();
            item.title = "同步练习"; item.subtitle = "单元同步习题，海量题库";
            item.url = preferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            item.level = R.id.id_exerciseunit;
            items.add(item);
        }
        if (MainApp.adManager.theme > 0) {
            BookInfo item = new BookInfo();
            item.title = "国际音标"; item.subtitle = "标准音标，掌握发音基础";
            item.url = preferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            item.level = R.id.id_phonetichome;
            items.add(item);
        }
        // This and the following checks test != 0 rather than > 0, so negative values also enable
        // their entry.
        if (MainApp.adManager.selectEnd != 0) {
            BookInfo item = new BookInfo();
            item.title = "口语指导"; item.subtitle = "精选口语课程，典型场景";
            item.url = preferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            item.level = R.id.id_spokenunit;
            items.add(item);
        }
        if (MainApp.adManager.volume != 0) {
            BookInfo item = new BookInfo();
            item.title = "听力练习"; item.subtitle = "听力专项训练，考试真题";
            item.url = preferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            item.level = R.id.id_listeningunit;
            items.add(item);
        }
        if (MainApp.adManager.brightness != 0) {
            BookInfo item = new BookInfo();
            item.title = "学霸笔记"; item.subtitle = "详细重点难点，学霸记录";
            item.url = preferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            item.level = R.id.id_notesunit;
            items.add(item);
        }
        // Video entry appears when either selectStart or lastReadPos is nonzero.
        if (MainApp.adManager.selectStart != 0
                || MainApp.adManager.lastReadPos != 0) {
            BookInfo item = new BookInfo();
            item.title = "视频学习"; item.subtitle = "课文歌曲视频，边看边学";
            item.url = preferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            item.level = R.id.id_songunit;
            items.add(item);
        }
        if (items.size() > 0) {
            functionAdapter.notifyDataSetChanged();
        }
    }

}
