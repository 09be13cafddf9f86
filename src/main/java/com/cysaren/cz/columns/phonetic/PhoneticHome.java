/*
 * Fragment for a phonetic home screen that turns JSON results into navigation and attaches one
 * click listener to its buttons and text views. A result of type 138 picks a video address and
 * stores it in DeviceUtil.textB. The address is either a non-empty cached file or a proxy URL. A
 * result of type 137 is unpacked into ReadingProgress and NoteEntry records stored in
 * DeviceUtil.listE, and it queues up to two background downloads into the cache. Both result paths
 * build cache locations through cachePath. Each path navigates only after it has written the
 * shared DeviceUtil field.
 */
package com.cysaren.cz.columns.phonetic;

import tasks.DownloadTask;

import app.listeners.AppUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;

import app.permission.DeviceUtil;

import app.data.NoteEntry;
import app.data.ReadingProgress;


import app.phonetic.listeners.PhoneticHomeClickListener;

/**
 * Views are looked up in onViewCreated, so the public view fields below are null until then.
 */
public class PhoneticHome extends BaseMainFragment {
    public TextView yuanyinButton;
    public TextView consonantButton;
    public TextView introButton;
    public LinearLayout consonantLayout;
    public LinearLayout vowelLayout;

    /**
     * saveSelfRecord parses this with Integer.parseInt, so it must hold a decimal integer when a
     * 137 result arrives; null or non-numeric text throws NumberFormatException.
     */
    public String categoryId;

    @Override
    public final void onJsonResult(int reqType, String rootKey, org.json.JSONArray data, String errorMsg) {
        // The two request types are checked independently; any other reqType is ignored, and a 138
        // result with an empty column 7 changes nothing and does not navigate.
        if(reqType == 138) {
        if (data != null && data.length() > 0) {
            org.json.JSONArray row0 = data.optJSONArray(0);
            // Only the first row is read: column 7 is the name used for the cache file, and column
            // 8 is the value given to the proxy.
            String videoUrl = row0.optString(7, "");
            String filename = row0.optString(8, "");
            if (!TextUtils.isEmpty(videoUrl)) {
                String localPath = cachePath(videoUrl);
                java.io.File localFile = localPath == null ? null : new java.io.File(localPath);
                // A cached file counts only if it exists, is a regular file and has non-zero
                // length, so a zero-byte file left by an unfinished download falls through to the
                // proxy.
                if (localFile != null && localFile.exists() && localFile.isFile() && localFile.length() > 0) {
                    DeviceUtil.textB = localPath;
                } else {
                    // 本地无缓存时通过代理获取地址
                    String proxyVideoUrl = MainApp.getProxy().getProxyUrl(filename + "&filename=" + videoUrl);
                    DeviceUtil.textB = proxyVideoUrl;
                }
                activity.navController.navigate(R.id.id_phoneticyulan);
            }
        }
        }
            if (reqType == 137) {
            saveSelfRecord(data);
            }
    }

    /**
     * Returns the cache path for a name, or null when the canonical file lies outside the
     * canonical prefix or canonicalisation fails. Callers skip the cache when they get null.
     */
    private static String cachePath(String name) {
        String path = AppUtils.appendIntParts(new StringBuilder().append(MainApp.VIDEO_CACHE_DIR),
                MainApp.adManager.bookId, "_", name);
        // The prefix is everything before the trailing name, that is, the cache directory plus the
        // book-specific part built from MainApp.adManager.bookId.
        String prefix = path.substring(0, path.length() - name.length());
        try {
            String base = new java.io.File(prefix).getCanonicalPath();
            String target = new java.io.File(path).getCanonicalPath();
            // The check compares canonical strings, so a name whose ".." segments climb above the
            // prefix resolves outside it and yields null. The plain, uncanonicalised path is what
            // gets returned.
            return target.startsWith(base) ? path : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * Maps the first row of a 137 result into a main ReadingProgress plus paired highlight
     * records. It stores them in DeviceUtil.listE and opens the phonetic main screen. Null
     * or empty data does nothing.
     */
    private void saveSelfRecord(org.json.JSONArray data) {
        if (data != null && data.length() > 0) {
            java.util.ArrayList<ReadingProgress> noteList = new java.util.ArrayList<>();

            ReadingProgress note1 = new ReadingProgress();

            org.json.JSONArray info = data.optJSONArray(0);
            // Columns 10, 13 to 16 and 20 are not read; missing columns become empty strings
            // through optString.
            String rowId = info.optString(0, "");
            String imagePath = info.optString(1, "");
            String fileName = info.optString(2, "");
            String faceName = info.optString(3, "");
            String faceUrl = info.optString(4, "");
            String title = info.optString(5, "");
            String userFile = info.optString(6, "");
            String videoUrl = info.optString(7, "");
            String filename = info.optString(8, "");
            String startTime = info.optString(9, "");
            String dueTime = info.optString(11, "");
            String faceUrl1 = info.optString(12, "");
            String bookmarkMarks = info.optString(17, "");
            String bookmarkTags = info.optString(18, "");
            String bookmarkContents = info.optString(19, "");
            String highlights = info.optString(21, "");
            String excerpts = info.optString(22, "");
            String noteTexts = info.optString(23, "");

            note1.lastPage = Integer.parseInt(categoryId);
            note1.bookKey = rowId;
            note1.bookTitle = imagePath;
            note1.syncState = fileName;
            note1.source = faceName;
            note1.bookId = faceUrl;
            note1.format = title;
            // The column-5 value fills both format and chapterTitle.
            note1.chapterTitle = title;
            note1.userKey = userFile;
            note1.path = videoUrl;
            note1.url = filename;
            note1.cursor = dueTime;
            note1.hash = faceUrl1;
            note1.summary = startTime;

            // The cache name for each download comes from one column and the source from another:
            // faceUrl is saved under faceName, and userFile is saved under the title.
            String facePath = cachePath(faceName);
            if (facePath != null) {
                // The download runs on the shared ErrorBookRequest.cachedExecutor, so this method
                // continues and navigates without waiting for it.
                new DownloadTask(1, new CacheDownloadCallback(16)).executeOnExecutor(ErrorBookRequest.cachedExecutor,
                        faceUrl,
                        facePath);
            }

            String titlePath = cachePath(title);
            if (titlePath != null) {
                new DownloadTask(1, new CacheDownloadCallback(16)).executeOnExecutor(ErrorBookRequest.cachedExecutor,
                        userFile,
                        titlePath);
            }

            // 逐行解析，每行可含以 ## 分隔的两段
            java.util.ArrayList<NoteEntry> ketList = new java.util.ArrayList<>();
            // Both the marks and the tags must be longer than three characters, but the contents
            // column may be empty; bookmarkContents.split then returns one empty element, so only
            // the first bookmark gets text.
            if (bookmarkMarks.length() > 3 && bookmarkTags.length() > 3) {
                String[] marks = bookmarkMarks.split("\r\n");
                // Tags and contents line up with marks by index. String.split drops trailing empty
                // pieces, so these arrays can be shorter than marks, which the bounds checks below
                // allow for.
                String[] tagsArr = bookmarkTags.split("##");
                String[] contentsArr = bookmarkContents.split("##");
                for (int i = 0; i < marks.length; i++) {
                    NoteEntry bookmark = new NoteEntry();
                    bookmark.pinned = false;
                    int splitPos = marks[i].indexOf("##");
                    // A line such as "12##Intro" gives noteId "12" and chapter "Intro". If "##" is
                    // at position 0 or absent, the whole line becomes noteId and chapter stays
                    // unset.
                    if (splitPos > 0) {
                        bookmark.noteId = marks[i].substring(0, splitPos);
                        bookmark.chapter = marks[i].substring(splitPos + 2);
                    } else {
                        bookmark.noteId = marks[i];
                    }
                    if (i < tagsArr.length) {
                        bookmark.bookId = tagsArr[i];
                    }
                    if (i < contentsArr.length) {
                        bookmark.text = contentsArr[i];
                    }
                    ketList.add(bookmark);
                }
            }
            note1.bookmarks = ketList;

            // The list is still empty here, so the main record always gets chapterIndex 0 and sits
            // first in the list.
            int currentMarkPos = noteList.size();
            note1.chapterIndex = currentMarkPos;
            noteList.add(note1);

            // 偶数行新建条目，奇数行补全上一条目
            if (highlights.length() > 3 && excerpts.length() > 3) {
                // Highlights split on CRLF and pair up. Lines ["A","B","C"] give two records:
                // {bookKey A, syncState B} and {bookKey C} with no partner fields.
                String[] lines = highlights.split("\r\n");
                String[] dateArr = excerpts.split("##");
                String[] contentArr = noteTexts.split("##");
                ReadingProgress tempJsbi = null;
                for (int i = 0; i < lines.length; i++) {
                    // The first index is 0, so tempJsbi is always created before an odd line fills
                    // it in.
                    if (i % 2 == 0) {
                        tempJsbi = new ReadingProgress();
                        tempJsbi.bookKey = lines[i];
                        if (i < dateArr.length) {
                            // Even lines take source and bookId from index i of the excerpt and
                            // note arrays; odd lines take chapterTitle and userKey from their own
                            // index, so each record draws on two consecutive indexes.
                            tempJsbi.source = dateArr[i];
                        }
                        if (i < contentArr.length) {
                            tempJsbi.bookId = contentArr[i];
                        }
                        noteList.add(tempJsbi);
                    } else {
                        tempJsbi.syncState = lines[i];
                        if (i < dateArr.length) {
                            tempJsbi.chapterTitle = dateArr[i];
                        }
                        if (i < contentArr.length) {
                            tempJsbi.userKey = contentArr[i];
                        }
                    }
                }
            }
            if (noteList.size() > 0) {
                // The whole list, with the main record first, replaces DeviceUtil.listE before
                // navigating to the phonetic main screen.
                DeviceUtil.listE = noteList;
            activity.navController.navigate(R.id.id_phoneticmain);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the inherited imagePath field before inflating.
        imagePath = "PhoneticHome";
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_phonetichome, container, false);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The super call comes first, and lookups below go through the inherited rootView rather
        // than the view argument.
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(null, "国际音标");

        yuanyinButton = rootView.findViewById(R.id.yuanyin_bt);
        consonantButton = rootView.findViewById(R.id.fuyin_bt);
        introButton = rootView.findViewById(R.id.jieshao_bt);
        consonantLayout = rootView.findViewById(R.id.fuyin_ll);
        vowelLayout = rootView.findViewById(R.id.yuanyin_ll);
        LinearLayout topAdLayout = rootView.findViewById(R.id.ll1);
        LinearLayout bottomAdLayout = rootView.findViewById(R.id.ll2);
        LinearLayout centerAdLayout = rootView.findViewById(R.id.ll3);
        LinearLayout bottomAdLayout1 = rootView.findViewById(R.id.ll4);
        LinearLayout bottomAdLayout2 = rootView.findViewById(R.id.ll5);
        LinearLayout bottomAdLayout3 = rootView.findViewById(R.id.ll6);
        LinearLayout bottomAdLayout4 = rootView.findViewById(R.id.ll7);
        LinearLayout bottomAdLayout5 = rootView.findViewById(R.id.ll8);
        LinearLayout bottomAdLayout6 = rootView.findViewById(R.id.ll9);
        LinearLayout bottomAdLayout7 = rootView.findViewById(R.id.ll10);
        LinearLayout bottomAdLayout8 = rootView.findViewById(R.id.ll11);
        LinearLayout bottomAdLayout9 = rootView.findViewById(R.id.ll12);
        LinearLayout bottomAdLayout10 = rootView.findViewById(R.id.ll13);
        LinearLayout bottomAdLayout11 = rootView.findViewById(R.id.ll14);
        LinearLayout bottomAdLayout12 = rootView.findViewById(R.id.ll15);
        LinearLayout bottomAdLayout13 = rootView.findViewById(R.id.ll16);
        LinearLayout bottomAdLayout14 = rootView.findViewById(R.id.ll17);
        LinearLayout bottomAdLayout15 = rootView.findViewById(R.id.ll18);
        LinearLayout bottomAdLayout16 = rootView.findViewById(R.id.ll19);
        LinearLayout bottomAdLayout17 = rootView.findViewById(R.id.ll20);
        LinearLayout bottomAdLayout18 = rootView.findViewById(R.id.ll21);

        // When night mode or the blocking flag is on, all 21 layouts ll1 to ll21 become GONE and
        // take no space; otherwise they stay as inflated.
        if (MainApp.adManager.nightMode || MainApp.isAdBlocked) {
            topAdLayout.setVisibility(View.GONE);
            bottomAdLayout.setVisibility(View.GONE);
            centerAdLayout.setVisibility(View.GONE);
            bottomAdLayout1.setVisibility(View.GONE);
            bottomAdLayout2.setVisibility(View.GONE);
            bottomAdLayout3.setVisibility(View.GONE);
            bottomAdLayout4.setVisibility(View.GONE);
            bottomAdLayout5.setVisibility(View.GONE);
            bottomAdLayout6.setVisibility(View.GONE);
            bottomAdLayout7.setVisibility(View.GONE);
            bottomAdLayout8.setVisibility(View.GONE);
            bottomAdLayout9.setVisibility(View.GONE);
            bottomAdLayout10.setVisibility(View.GONE);
            bottomAdLayout11.setVisibility(View.GONE);
            bottomAdLayout12.setVisibility(View.GONE);
            bottomAdLayout13.setVisibility(View.GONE);
            bottomAdLayout14.setVisibility(View.GONE);
            bottomAdLayout15.setVisibility(View.GONE);
            bottomAdLayout16.setVisibility(View.GONE);
            bottomAdLayout17.setVisibility(View.GONE);
            bottomAdLayout18.setVisibility(View.GONE);
        }

        // The three buttons and the 27 numbered text views, 30 views in all, share this single
        // listener instance, which is built with this fragment.
        PhoneticHomeClickListener lis = new PhoneticHomeClickListener(this);
        yuanyinButton.setOnClickListener(lis);
        consonantButton.setOnClickListener(lis);
        introButton.setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50435).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50436).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50437).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50438).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50439).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50440).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50441).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50442).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50443).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50444).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50445).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50446).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50447).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50448).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50449).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50450).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50451).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50452).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50453).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50460).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50461).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50462).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50463).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50464).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50465).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50466).setOnClickListener(lis);
        rootView.findViewById(R.id.tv_50467).setOnClickListener(lis);
    }

}
