/*
 * Lets the user pick a textbook from a grid grouped under category tabs, then makes the chosen
 * book current and restarts the app on it. A funcid 3 request fills the static bookCategories
 * list, and buildTabs turns each category into a tab. Selecting a tab lays out its book names
 * three to a row and clicks one of them by code. Each name click sends a funcid 16 request, and
 * onJsonResult keeps only the reply whose key matches currentTag, fills books and refreshes the
 * grid. Tapping a grid cell opens a confirm dialog, and confirming saves the book id and starts
 * Advert.
 */
package com.cysaren.cz.columns;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Intent;

import app.data.ReaderState;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.BitmapCallback;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.ImageLoadTask;
import com.cysaren.app.utilitis.ProgressCallback;
import com.cysaren.app.utilitis.TipDialog;
import com.cysaren.cz.Advert;

import com.google.android.material.tabs.TabLayout;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class SelectbookFragment extends BaseMainFragment {
    public static final int       DEFAULT_INDEX = 0 ;
    /**
     * Rows of the last accepted funcid 16 reply, in reply order; BookAdapter and
     * BookItemClickListener index straight into this list.
     */
    public              ArrayList<BookInfo> books;
    public              BookAdapter       bookAdapter;
    public              LayoutInflater    inflater;
    /**
     * Pixel height given to each title view: three times the line height of a 14-unit font scaled
     * by MainApp.scaleDensity, set in onViewCreated.
     */
    public              int               itemHeight;
    public              LinearLayout      bookRows;
    /**
     * Key of the newest book-list request; replies carrying any other key are dropped in
     * onJsonResult.
     */
    public              String            currentTag;
    public              TabLayout         tabLayout;
    // The book categories, kept for later visits of this page.
    public static       ArrayList<BookCategory> bookCategories;

    /**
     * One row of a funcid 16 reply, read from array columns 0 to 7; string fields default to empty
     * and price to -1 when a column is missing.
     */
    public static class BookInfo {
        public int    bookId  = 0;
        public String code    = "";
        public String subject = "";
        public String edition = "";
        public String imagePath = "";
        public String imageUrl  = "";
        public String title     = "";
        public int    price     = -1;
    }
    /**
     * A run of consecutive reply rows that share one category name, with the book names in the
     * order they arrived.
     */
    public static class BookCategory {
        public String       title     ;
        public List<String> bookNames  = new ArrayList<>();
        /**
         * Position of this category in bookCategories; onTabSelected uses it to look the category
         * up again in the current list.
         */
        public int          startIndex ;

        public BookCategory(String title) {
            this.title = title ;
        }
    }

    /**
     * Remembers the tapped book so that the dialog's confirm callback can read it after the dialog
     * closes.
     */
    public class BookItemClickListener implements AdapterView.OnItemClickListener {
        public BookInfo selectedBook;
        @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            selectedBook = books.get(i);
            // Request code 8 goes to the dialog, and ConfirmListener checks for that same number
            // in onProgress.
            new TipDialog(activity, new StringBuilder("您选择的是：").append(selectedBook.code).append("，").append(selectedBook.subject).append(selectedBook.edition).toString(),
                    "确认课本", 8,
                    new BookItemClickListener.ConfirmListener()).show();
        }

        public class ConfirmListener implements ProgressCallback {
            @Override public void onProgress(int resultCode, int requestCode) {
                if (requestCode == 8) {
                    // Only result code 1 acts; any other result leaves the current book unchanged.
                    if (resultCode == 1) {
                        // The chosen book becomes the current one and the app starts again at
                        // Advert, which loads it.
                        ReaderState.saveCurBook(activity, selectedBook.bookId);
                        // Open activities are finished before Advert starts, so the restart opens
                        // on a fresh stack; the intent is built on the application context because
                        // this fragment's activity is being closed.
                        MainApp.finishAllActivities();
                        Intent intent = new Intent(MainApp.application, Advert.class);
                        intent.putExtra("hasadv", 0);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Binds books to the grid, one cell per entry, reusing cells through a ViewHolder kept in the
     * view tag.
     */
    public class BookAdapter extends BaseAdapter {
        public int getCount() {
            return books.size();
        }

        public Object getItem(int position) {
            // Returns null; clicks read books by position instead of calling getItem.
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_bookinfo, parent, false);
                holder = new ViewHolder();
                holder.cover     = convertView.findViewById(R.id.ivBook   );
                holder.titleView = convertView.findViewById(R.id.tvBook   );
                holder.priceView = convertView.findViewById(R.id.tvPrice  );
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BookInfo book = books.get(position);
            // Covers live under filesDirPath/app, joined with the imagePath string from the reply.
            String fn = MainApp.filesDirPath + "/app/" + book.imagePath;
            File coverPic = new File(fn);
            holder.cover.setTag(fn);
            // A canonical-path check rejects an imagePath such as "../x" that would point outside
            // the app folder, and that cell gets no image.
            if (!isInsideFolder(new File(MainApp.filesDirPath + "/app"), coverPic)) {
                holder.cover.setImageDrawable(null);
            } else if (!coverPic.exists() || !coverPic.isFile() || coverPic.length() <= 0) {
                final ViewHolder h = holder;
                final String key = fn;
                h.cover.setImageDrawable(null);
                new ImageLoadTask(new BitmapCallback() {
                    @Override public void onBitmap(Bitmap bitmap) {
                        // The tag is compared because the cell may have been reused for another
                        // book before the download ended, and a stale bitmap must not land on it.
                        if (key.equals(h.cover.getTag())) h.cover.setImageBitmap(bitmap);
                    }
                }).executeOnExecutor(ErrorBookRequest.cachedExecutor, book.imageUrl, fn);
            } else {
                holder.cover.setImageURI(Uri.fromFile(coverPic));
            }
            // The title sits below the cover at the fixed itemHeight, so every cell keeps room for
            // three text lines.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.ivBook);
            holder.titleView    .setLayoutParams(layoutParams) ;
            holder.titleView    .setText(book.title) ;
            // Price is held in hundredths: 1250 is shown as "￥12.50元"; zero or the default -1
            // hides the label.
            if (book.price > 0) {
                holder.priceView.setVisibility(View.VISIBLE);
                holder.priceView.setText(String.format(Locale.CHINESE, "￥%.2f元", book.price/100.));
            } else {
                holder.priceView.setVisibility(View.GONE   );
                holder.priceView.setText("");
            }
            return convertView;
        }

        private boolean isInsideFolder(File base, File file) {
            try {
                // The trailing separator stops a sibling such as "app2/x" from matching the prefix
                // of "app"; any IOException counts as outside.
                String basePath = base.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(basePath);
            } catch (IOException e) {
                return false;
            }
        }

        public class ViewHolder {
            public ImageView cover     ;
            public TextView  titleView ;
            public TextView  priceView ;
        }
    }

    /**
     * Handles taps on book-name labels and is also called directly by onTabSelected to load the
     * default book.
     */
    public class BookNameClickListener implements View.OnClickListener {
        @Override public void onClick(View view) {
            // Every label in every row goes back to the plain style first, so only the tapped one
            // stays highlighted; Space fillers are skipped by the instanceof check.
            for (int index = 0; index < bookRows.getChildCount(); index++) {
                LinearLayout row = (LinearLayout) bookRows.getChildAt(index) ;
                for (int i = 0; i < row.getChildCount(); i++) {
                    if (row.getChildAt(i) instanceof TextView) {
                        TextView child = (TextView) row.getChildAt(i) ;
                        child.setBackgroundColor(Color.WHITE) ;
                        child.setTextColor(getResources().getColor(R.color.colorAndroidText)) ;
                    }
                }
            }
            ((TextView)view).setTextColor(Color.WHITE) ;
            view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            // The tag holds the full name, prefixes included, so the request sends the name as the
            // server gave it rather than the shortened label.
            String bookName = (String) view.getTag();
            HashMap<String, String> params = AppUtils.mapOfPairs("funcid", String.valueOf(16), "marketid", "A");
            params.put("bookname", bookName);
            ErrorBookRequest task = new ErrorBookRequest(activity);
            task.signRequest(params);
            task.mode = 1;
            task.url = "https://app.bookstore.example/v3/bookdata/getddbooklist";
            // The key is stored before the task runs so that onJsonResult can match the reply
            // against it.
            currentTag = task.nonce ;
            task.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
        }
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater ;
        imagePath     = "SelectBook" ;
        return inflater.inflate(R.layout.fragment_selectbook, container, false) ;
    }

    //---------------------------------------------------------------------------------------------

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState) ;
        bookRows  = rootView.findViewById(R.id.llBase) ;
        tabLayout = rootView.findViewById(R.id.tlTitle) ;
        GridView booklist = rootView.findViewById(R.id.gvBooks) ;
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                BookCategory category = (BookCategory) tab.getTag() ;
                if (category != null) {
                    // The category is fetched again through startIndex, so the tab shows the entry
                    // in the current bookCategories list, and an index past the end is ignored.
                    int index = category.startIndex ;
                    if (bookCategories != null && index <= bookCategories.size() - 1) {
                        category = bookCategories.get(index) ;
                        bookRows.removeAllViews() ;
                        int size  = category.bookNames.size() ;
                        LinearLayout row = null ;
                        BookNameClickListener clickListener = new BookNameClickListener() ;
                        TextView        first = null ;
                        TextView        hit   = null ;
                        for (int i = 0; i < size; i++) {
                            String bookName = category.bookNames.get(i) ;
                            // Only the displayed label loses the three listed prefixes; the tag
                            // below keeps the untouched name.
                            String showName = bookName.replace("初中英语", "").replace("小学英语", "").replace("高中英语", "") ;
                            // A new horizontal row starts at every third name, so names 0–2 share
                            // row one, names 3–5 share row two, and so on.
                            if (i % 3 == 0) {
                                row = new LinearLayout(activity) ;
                                row.setOrientation(LinearLayout.HORIZONTAL) ;
                                row.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)) ;
                                bookRows.addView(row) ;
                            }
                            // Zero width with weight 1 splits each row into equal thirds whatever
                            // the text length.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    0,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    1
                            ) ;
                            lp.setMargins(
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4)
                            ) ;
                            TextView tv = new TextView(activity) ;
                            tv.setBackgroundColor(Color.WHITE) ;
                            tv.setGravity(Gravity.CENTER) ;
                            tv.setLayoutParams(lp);
                            tv.setPadding(
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4)
                            ) ;
                            tv.setText(showName) ;
                            tv.setTextColor(getResources().getColor(R.color.colorAndroidText)) ;
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12) ;
                            tv.setTag(bookName) ;
                            tv.setOnClickListener(clickListener) ;
                            row.addView(tv) ;
                            if (first == null) first = tv ;
                            // In a category whose title lacks "新概念" the first label wins;
                            // otherwise the first label containing "新概念青少版" is chosen, falling
                            // back to the first label if none matches.
                            if (hit == null && (!category.title.contains("新概念") || showName.contains("新概念青少版"))) hit = tv ;
                        }
                        // The last row is padded to three cells: 7 names give rem 1 and two
                        // Spaces, so the seventh label stays one third wide instead of filling the
                        // row. An empty category adds no row, and rem is 0.
                        int rem = size % 3 ;
                        if (rem > 0) {
                            for (int i = 0; i < 3 - rem; i++) {
                                Space space = new Space(activity) ;
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        0,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        1
                                );
                                lp.setMargins(
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4)
                                ) ;
                                space.setLayoutParams(lp);
                                row.addView(space) ;
                            }
                        }
                        TextView target = hit != null ? hit : first ;
                        // Clicking by code highlights the chosen label and sends its book-list
                        // request at once; with no names nothing is sent.
                        if (target != null) clickListener.onClick(target) ;
                    }
                }
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override public void onTabReselected(TabLayout.Tab tab) {
            }
        }) ;

        {
            // Covers are written under this folder; if it is missing and cannot be made, the
            // remaining setup below is skipped.
            String fn = MainApp.filesDirPath + "/app";
            File appFolder = new File(fn);
            if (!appFolder.exists() && !appFolder.mkdirs()) {
                return;
            }
        }

        // The added 0.5 rounds the scaled size. If ascent were -13 and descent 3.5, ceil(16.5)
        // gives 17 and itemHeight becomes 51 pixels.
        Paint paint = new Paint();
        paint.setTextSize(14 * MainApp.scaleDensity + 0.5f);
        Paint.FontMetrics fm = paint.getFontMetrics();
        itemHeight = (int)Math.ceil(fm.descent + Math.abs(fm.ascent));
        itemHeight *= 3 ;

        // Categories cached from an earlier visit are reused without a request; otherwise the
        // funcid 3 reply reaches onJsonResult, which builds the tabs.
        if (bookCategories != null && bookCategories.size() != 0) {
            buildTabs() ;
        } else {
            HashMap<String, String> params = AppUtils.mapOfPairs("funcid", String.valueOf(3), "marketid", "A") ;
            ErrorBookRequest task = new ErrorBookRequest(activity) ;
            task.signRequest(params) ;
            task.mode = 1 ;
            task.url = "https://app.bookstore.example/v3/bookdata/getddbooktype" ;
            task.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]) ;
        }
        books = new ArrayList<>() ;
        bookAdapter = new BookAdapter() ;
        booklist.setAdapter(bookAdapter);
        booklist.setOnItemClickListener(new BookItemClickListener()) ;
    }

    /**
     * Adds one tab per category, tagged with the category for onTabSelected. Existing tabs are not
     * removed.
     */
    public final void buildTabs() {
        if (bookCategories == null) return;
        TabLayout.Tab first = null, tab ;
        for (BookCategory category : bookCategories) {
            tab = tabLayout.newTab();
            tab.setText(category.title);
            tab.setTag(category);
            tabLayout.addTab(tab);
            // The loop keeps overwriting first, so the last category whose title contains "新概念" is
            // the one selected.
            if (category.title.contains("新概念")) {
                first = tab;
            }
        }
        if (first != null) first.select() ;
    }

    /**
     * Dispatches on total, whose values 3 and 16 match the funcid of the two requests this class
     * sends; other values are ignored.
     */
    @Override public void onJsonResult(int total, String reqKey, JSONArray boolArr, String strList) {
        if (total == 3) {
            // The static list is cleared in place rather than replaced, so tabs that still hold
            // categories from it keep pointing at the same list.
            if (bookCategories != null) bookCategories.clear() ;
            else                                 bookCategories = new ArrayList<>() ;
            if (boolArr != null) {
                String      last     = "" ;
                String      bookName    ;
                String      category    ;
                int         i           ;
                JSONArray   row         ;
                BookCategory categoryTitle = null ;
                // Rows are grouped only while the category repeats: [A,x],[A,y],[B,z],[A,w] gives
                // A{x,y}, B{z} and a second A{w}.
                for (i = 0; i < boolArr.length(); i++) {
                    row         = boolArr.optJSONArray(i) ;
                    category    = row.optString(0, "") ;
                    bookName    = row.optString(1, "") ;
                    // Rows with an empty category are skipped, so categoryTitle is always set
                    // before a name is added to it.
                    if (category.length() > 0) {
                        if (!category.equals(last)) {
                            last = category ;
                            categoryTitle = new BookCategory(category) ;
                            categoryTitle.startIndex = bookCategories.size() ;
                            bookCategories.add(categoryTitle) ;
                        }
                        categoryTitle.bookNames.add(bookName) ;
                    }
                }
            }
            buildTabs();
            return ;
        }
        if (total == 16) {
            // A reply for an earlier tap that arrives after a newer tap is dropped, so the grid
            // always reflects the last selected name.
            if (!currentTag.equals(reqKey)) return;
            books.clear();
            // Trimming after the clear frees the capacity of a long earlier list.
            books.trimToSize();
            if (boolArr != null) {
                BookInfo book ;
                JSONArray row ;
                for (int i = 0; i < boolArr.length(); i++) {
                    book  = new BookInfo() ;
                    row   = boolArr.optJSONArray(i) ;
                    // Column order: 0 code, 1 id, 2 subject, 3 edition, 4 cover path, 5 cover URL,
                    // 6 title, 7 price.
                    book.code      = row.optString(0, "") ;
                    book.bookId    = row.optInt   (1, 0 ) ;
                    book.subject   = row.optString(2, "") ;
                    book.edition   = row.optString(3, "") ;
                    book.imagePath = row.optString(4, "") ;
                    book.imageUrl  = row.optString(5, "") ;
                    book.title     = row.optString(6, "") ;
                    book.price     = row.optInt   (7, -1) ;
                    books.add(book) ;
                }
            }
            bookAdapter.notifyDataSetChanged();
        }
    }
}
