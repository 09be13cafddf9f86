/*
 * Fragment for picking a textbook, showing category tabs above a grid of books. onViewCreated sets
 * the title and makes sure an app directory under filesDirPath exists. It then starts an
 * asynchronous request with funcid 61 and marketid E, wires the grid to a MultiTypeAdapter and
 * BookGridClickListener, and picks three or four columns from the screen. onJsonResult handles two
 * reply codes: 61 rebuilds tabGroups and the tabs, and 62 rebuilds books for currentBookId and
 * refreshes the grid. Tab selection goes to a TabSelectListener built with this fragment.
 */
package com.cysaren.cz.columns;

import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;
import app.listeners.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

public class selectBook extends BaseMainFragment {
    /**
     * Set to 3 in the three-column phone case and to 2 otherwise; it stays 0 if setup stops early.
     */
    public int deviceClass;
    /**
     * Derived cell size in pixels, computed at the end of onViewCreated.
     */
    public int itemWidth;

    public String appDir;
    public LayoutInflater inflater;
    public LinearLayout baseLayout;
    public TabLayout tabLayout;
    /**
     * ResultEntry groups in reply order, each holding a title and its list of ids; each group
     * becomes one tab.
     */
    public ArrayList tabGroups;
    public MultiTypeAdapter bookAdapter;
    /**
     * BookItem rows shown through bookAdapter, replaced wholesale by each accepted 62 reply.
     */
    public ArrayList books;
    /**
     * Only a 62 reply whose string argument equals this value is applied, so replies for another
     * selection are ignored.
     */
    public String currentBookId;
    public int columnCount;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.imagePath = "SelectBook";
        return inflater.inflate(R.layout.fragment_selectbook, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity.updateTitleBar(MainApp.adManager.fontName, "选择课本");
        baseLayout = rootView.findViewById(R.id.llBase);

        tabLayout = rootView.findViewById(R.id.tlTitle);
        GridView gridView = rootView.findViewById(R.id.gvBooks);
        tabLayout.addOnTabSelectedListener(new TabSelectListener(3, this));
        Paint paint = new Paint();
        paint.setTextSize(14.0f * this.activity.getResources().getDisplayMetrics().scaledDensity + 0.5f);
        paint.getFontMetrics();

        appDir = AppUtils.concat2(MainApp.filesDirPath, "/app/");

        File file = new File(this.appDir);
        // If the app directory is missing and cannot be created, the method returns here: no
        // request is sent, the grid gets no adapter, and the column count stays unset.
        if (!file.exists()) {
            if (!file.mkdirs()) return;
        }

        tabGroups = new ArrayList();
        ErrorBookRequest apiRequest = new ErrorBookRequest(this.activity);
        String func = String.valueOf(61);
        HashMap args = new HashMap<>();
        args.put("funcid", func);
        args.put("marketid", "E");

        apiRequest.signRequest(args);
        apiRequest.mode = 1;
        apiRequest.url = "https://app.bookstore.example/v3/bookdata/getbooktype";
        // Runs on the cached executor, so the reply is not read here.
        apiRequest.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);

        books = new ArrayList();
        bookAdapter = new MultiTypeAdapter(this, 1);
        gridView.setAdapter(bookAdapter);
        gridView.setOnItemClickListener(new BookGridClickListener(this));

        // Phones with a screen under 7 inches get three columns, larger devices and TVs four
        Context context = MainApp.application;
        // screenLayout & 0xf is the size class, and below 3 means small or normal. TV (mode 4),
        // watch (mode 6) and a smallestScreenWidthDp of 600 or more skip the inch check and keep
        // four columns.
        int screenSize = context.getResources().getConfiguration().screenLayout & 0xf;
        columnCount = 4;
        if (screenSize < 3) {
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService("uimode");
            if (uiModeManager.getCurrentModeType() != 4 && uiModeManager.getCurrentModeType() != 6
                    && context.getResources().getConfiguration().smallestScreenWidthDp < 600) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // Physical size in inches is pixels over dots per inch. A 1080x2340 screen at
                // about 400 dpi measures 2.7 by 5.85 inches, a diagonal of about 6.4, so it gets
                // three columns.
                float width = displayMetrics.widthPixels / displayMetrics.xdpi;
                float height = displayMetrics.heightPixels / displayMetrics.ydpi;
                if (!(Math.sqrt(height * height + width * width) >= 7.0)) {
                    deviceClass = 3;
                    columnCount = 3;
                } else {
                    deviceClass = 2;
                }
            } else {
                deviceClass = 2;
            }
        } else {
            deviceClass = 2;
        }

        // Takes MainApp.reserved less 16 dp, splits it by columns, subtracts 4 dp per cell and
        // scales by 1.414. With reserved 1080, 16 dp as 48 px, 4 dp as 12 px and three columns:
        // (1032 / 3 - 12) * 1.414 = 469.
        itemWidth = (int)((((MainApp.reserved - MiscUtils.dpToPx(MainApp.application, 16.0f)) / columnCount - MiscUtils.dpToPx(MainApp.application, 4.0f)) * 1.414));
        gridView.setNumColumns(columnCount);
    }

    @Override
    public final void onJsonResult(int marketId, String str, JSONArray arr, String error) {
        // Rows are [title, id] arrays. Consecutive rows with the same non-empty title share one
        // group, empty titles are skipped, and a title that returns after another starts a new
        // group, so A/x, A/y, B/z, A/w give A{x,y}, B{z}, A{w}.
        if (marketId == 61) {
            this.tabGroups.clear();
            if (arr != null) {
                int maxIndex = arr.length();
                ResultEntry group = null;
                String info = "";
                for (int i = 0; i < maxIndex; ++i) {
                    JSONArray item = arr.optJSONArray(i);
                    String title = item.optString(0, "");
                    String initial = item.optString(1, "");
                    if (title.length() > 0) {
                        if (!title.equals(info)) {
                            group = new ResultEntry();
                            group.items = new ArrayList();
                            group.title = title;
                            this.tabGroups.add(group);
                        }
                        group.items.add(initial);
                        info = title;
                    }
                }
            }
            if (this.tabGroups != null) {
                Iterator iterator = this.tabGroups.iterator();
                TabLayout.Tab newTab = null;
                while (iterator.hasNext()) {
                    ResultEntry group = (ResultEntry)iterator.next();
                    TabLayout.Tab tab = this.tabLayout.newTab();
                    tab.setText(group.title);
                    tab.setTag(group);
                    // The first tab added to an empty layout is selected, and the group rides
                    // along as the tab's tag.
                    this.tabLayout.addTab(tab, this.tabLayout.getTabCount() == 0);
                    // The last tab whose title contains "新概念" is remembered and gets select() once
                    // all tabs are added.
                    if (group.title.contains("新概念")) {
                        newTab = tab;
                    }
                }
                if (newTab != null) {
                    newTab.select();
                }
            }

            return;
        } else {
            // An accepted reply with a null array still clears the list.
            if (marketId == 62 && this.currentBookId.equals(str)) {
                this.books.clear();
                this.books.trimToSize();
                if (arr != null) {
                    int length = arr.length();
                    for (int i = 0; i < length; ++i) {
                        BookItem book = new BookItem();
                        book.bookId = 0;
                        book.name = "";
                        book.author = "";
                        book.cover = "";
                        book.description = "";
                        book.updateTime = "";
                        book.status = -1;
                        // Columns are id, name, author, cover, description, update time and
                        // status; missing ones become 0, empty strings and -1.
                        JSONArray item = arr.optJSONArray(i);
                        book.bookId = item.optInt(0, 0);
                        book.name = item.optString(1, "");
                        book.author = item.optString(2, "");
                        book.cover = item.optString(3, "");
                        book.description = item.optString(4, "");
                        book.updateTime = item.optString(5, "");
                        book.status = item.optInt(6, -1);
                        this.books.add(book);
                    }
                }

                // Refreshes the grid in every accepted case, including an emptied list.
                this.bookAdapter.notifyDataSetChanged();
            }
        }
    }
}
