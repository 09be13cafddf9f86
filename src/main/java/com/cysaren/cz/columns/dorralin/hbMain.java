/*
 * Shows picture-book pages in a ViewPager, one inflated page view per data row, with a
 * "code/count" title above the pager. When no pages are cached on the instance, onViewCreated
 * makes sure an image and a record directory exist for the current book and product, then requests
 * code 135 data of type "hb". onJsonResult turns each row into a CategoryNode holding
 * SettingsRecord entries, keeping pageItems and pageViews index-aligned, and binds the pager. When
 * the fields are already filled, onViewCreated rebinds from them and restores the page index from
 * DeviceUtil.maxIndex, which onDestroyView writes back.
 */
package com.cysaren.cz.columns.dorralin;

import app.listeners.AppUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.PageChangeHandler;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.PreviewPagerAdapter;
import com.cysaren.app.utilitis.BaseMainFragment;

import app.dorralin.audio.DorralinAudioAdapter;
import app.dorralin.audio.MainHomeNavListener;
import app.dorralin.audio.MainWordListClick;
import app.dispatch2.DispatchTask;
import app.data.CategoryNode;
import app.data.SettingsRecord;
import app.permission.DeviceUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class hbMain extends BaseMainFragment {

    public TextView tvTitle;
    public ViewPager vpCards;

    /**
     * Image directory path built in onViewCreated; set only on the fetch path.
     */
    public String imgDir;
    /**
     * Index of the page the pager is restored to; saved to DeviceUtil.maxIndex when the view is
     * destroyed.
     */
    public int pageIndex;
    /**
     * Record directory path, built beside imgDir under the same book and product folder.
     */
    public String dirName;
    /**
     * CategoryNode per page; element i belongs to the view at index i of pageViews.
     */
    public ArrayList pageItems;
    public ArrayList pageViews;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.imagePath = "HBMain";
        return inflater.inflate(R.layout.fragment_hbmain, container, false);
    }

    @Override
    public final void onDestroyView() {
        // Runs the base teardown first, then stores the index so the next onViewCreated can
        // restore the same page.
        super.onDestroyView();
        DeviceUtil.maxIndex = this.pageIndex;
        // Bounds check, because the lists may be null or shorter than the saved index.
        if (this.pageIndex >= 0 && this.pageItems != null && this.pageIndex < this.pageItems.size()) {
            CategoryNode category = (CategoryNode) this.pageItems.get(this.pageIndex);
            if (category != null) {
                // Marks the current page's category as expanded and releases its audio players, if
                // an adapter is attached.
                category.expanded = true;
                DorralinAudioAdapter audioAdapter = category.parentRef;
                if (audioAdapter != null) {
                    audioAdapter.releasePlayers();
                }
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity.updateTitleBar("绘本故事", DeviceUtil.textC);
        this.tvTitle = (TextView) this.rootView.findViewById(R.id.tvTitle);
        this.vpCards = (ViewPager) this.rootView.findViewById(R.id.vpHBMain);
        this.rootView.findViewById(R.id.ivBack).setOnClickListener(new MainHomeNavListener(this));
        this.rootView.findViewById(R.id.llMenu).setOnClickListener(new MainWordListClick(this));
        // Both lists survive on the instance, so reuse them instead of fetching again; an empty
        // cached list leaves the pager unbound.
        if (this.pageItems != null && this.pageViews != null) {
            if (this.pageItems.size() > 0) {
                this.tvTitle.setText(((CategoryNode) this.pageItems.get(0)).code + "/" + this.pageItems.size());
                PreviewPagerAdapter adapter = new PreviewPagerAdapter(this, this.pageViews);
                this.vpCards.setAdapter(adapter);
                PageChangeHandler pageHandler = new PageChangeHandler(3, this);
                this.vpCards.addOnPageChangeListener(pageHandler);
                // Negative saved indexes are clamped to 0, so a saved -1 restores page 0.
                pageHandler.onPageSelected(this.pageIndex = Math.max(DeviceUtil.maxIndex, 0));
                this.vpCards.post(new DispatchTask(29, this));
            }
        } else {
            // Builds the files directory, "/book", the ad manager's book id, "/", then the product
            // code and "/img/" through AppUtils.appendIntAndString.
            this.imgDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book")
                    .append(MainApp.adManager.bookId).append("/"), DeviceUtil.productCode, "/img/");
            File imgFile = new File(this.imgDir);
            // Data is only requested when both directories exist or can be created; if either
            // mkdirs fails, nothing is fetched and the pager stays empty.
            if (imgFile.exists() || imgFile.mkdirs()) {
                this.dirName = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book")
                        .append(MainApp.adManager.bookId).append("/"), DeviceUtil.productCode, "/hbrecord/");
                File recordDir = new File(this.dirName);
                if (recordDir.exists() || recordDir.mkdirs()) {
                    new ErrorBookRequest(this.activity).fetchHbWords(String.valueOf(135), String.valueOf(DeviceUtil.productCode), "hb");
                }
            }
        }
    }

    @Override
    public final void onJsonResult(int code, String errorMsg, JSONArray jsonDatas, String param) {
        // Any other result code, or null data, is ignored and leaves the screen as it is.
        if (code == 135 && jsonDatas != null) {
            // Fresh lists replace any earlier result, so a repeated response does not append
            // duplicate pages.
            this.pageItems = new ArrayList();
            this.pageViews = new ArrayList();

            for (int i = 0; i < jsonDatas.length(); i++) {
                JSONArray row = jsonDatas.optJSONArray(i);
                int rowState = row.optInt(0, 0);
                int rowPage = row.optInt(1, 0);
                int order = row.optInt(2, 0);
                String actionCode = row.optString(3, "");
                String cardCode = row.optString(4, "");
                String audioRef = row.optString(5, "");
                // Column 4 becomes the page code used in the title, 8 the category name, 12 its
                // icon; 9 holds the words, and 10 and 13 hold parts matched to words by index.
                String bookId = row.optString(8, "");
                String wordList = row.optString(9, "");
                String translations = row.optString(10, "");
                String phrases = row.optString(12, "");
                String commands = row.optString(13, "");

                CategoryNode category = new CategoryNode();
                category.expanded = false;
                category.code = cardCode;
                category.name = bookId;
                category.icon = phrases;
                ArrayList entries = new ArrayList();
                // Lines are split only on "\r\n"; an empty column 9 still yields one line, so that
                // page gets one record with an empty word.
                String[] wordLines = wordList.split("\r\n");
                String[] grammarParts = translations.split("##");
                String[] cloudParts = commands.split("##");

                for (int j = 0; j < wordLines.length; j++) {
                    String word = wordLines[j];
                    // A part is used only if it exists at the same index and is longer than 3
                    // characters, so "abc" or a missing part becomes "".
                    String reading = j < grammarParts.length && grammarParts[j].length() > 3
                            ? grammarParts[j] : "";
                    String alternate = j < cloudParts.length && cloudParts[j].length() > 3
                            ? cloudParts[j] : "";
                    // A line may carry a second part after "##"
                    int bracketIndex = word.indexOf("##");
                    String meaning;
                    // "cat##a pet" gives word "cat" and meaning "a pet"; a line without "##" keeps
                    // the whole text as the word.
                    if (bracketIndex >= 0) {
                        meaning = word.substring(bracketIndex + 2);
                        word = word.substring(0, bracketIndex);
                    } else {
                        meaning = "";
                    }

                    SettingsRecord record = new SettingsRecord();
                    record.font = word;
                    record.sound = meaning;
                    record.region = reading;
                    record.language = alternate;
                    record.timeoutSec = 0;
                    record.pinned = false;
                    record.vibrate = false;
                    record.darkMode = false;
                    record.autoPlay = false;
                    entries.add(record);
                }

                category.children = entries;
                this.pageItems.add(category);
                View fragView = this.getLayoutInflater().inflate(R.layout.item_hbpage, (ViewGroup) null);
                // The category is set as the view's tag, linking each page view to the item at the
                // same index in pageItems.
                fragView.setTag(category);
                this.pageViews.add(fragView);
            }

            // Title is the first page's code over the page count, so code "1" with 12 pages shows
            // "1/12".
            if (this.pageItems.size() > 0) {
                this.tvTitle.setText(((CategoryNode) this.pageItems.get(0)).code + "/" + this.pageItems.size());
                PreviewPagerAdapter adapter = new PreviewPagerAdapter(this, this.pageViews);
                this.vpCards.setAdapter(adapter);
                PageChangeHandler pageHandler = new PageChangeHandler(3, this);
                this.vpCards.addOnPageChangeListener(pageHandler);
                // Selects page 0 explicitly, then starts playback only if an audio adapter is
                // attached to that page's category.
                pageHandler.onPageSelected(0);
                CategoryNode category = (CategoryNode) this.pageItems.get(0);
                if (category != null && category.parentRef != null) {
                    category.parentRef.playCurrent();
                }
            } else {
                // No rows means no pages, so a short toast is shown instead of binding the pager.
                Toast.makeText(this.activity, "内容整理中...", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
