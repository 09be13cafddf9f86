/*
 * Shows a user's word book 20 words at a time and keeps the fetched words in the shared list
 * MainApp.adManager.lastUnit.m_wordlist, alongside the current page (StudyingPage) and the
 * server's total count (wordcount). onViewCreated sets up the book's audio and image paths, the
 * media player and the mode buttons, then calls loadWords. loadWords either serves a page from the
 * cached list or shows a loading popup and sends a signed page request. onJsonResult parses the
 * reply, appends the rows to the shared list, queues audio downloads into the book's audio
 * directory and hands the page to showWords. showWords binds the list and the previous and next
 * page links. The keepScreenOn flag on adManager forces loadWords to drop the cache and restart at
 * page 1; onJsonResult clears it.
 */
package com.cysaren.cz.columns.danci;

import adapter.CompletionDispatcher2;
import adapter.ItemClickDispatcher;
import adapter.ItemListAdapter;
import adapter.PreparedHandler;

import app.data.ReadingProgress;
import app.dispatch.EventDispatcher;
import app.listeners.AppUtils;


import tasks.DownloadTask;

import android.app.ActionBar;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Page size is fixed at 20 throughout: in the page math, the cache slicing, the request and the
 * detail index.
 */
public class WordBook extends BaseMainFragment {
    public ListView lvWords;
    public TextView tvTitle, tvPrefPage, tvNextPage;
    public ImageView coverImage;
    public MediaPlayer mediaPlayer;

    public ProgressBar pbLoading;
    public LayoutInflater inflater;
    public AudioHelper audioHelper;
    public String mediaPath, audioPath;
    public ItemListAdapter adapter;
    /**
     * Starts as the result of MiscUtils.listFileNames over the audio directory and grows with each
     * name queued by downloadFile, so a given name is queued at most once while this view exists.
     */
    public ArrayList downloadedFiles;
    /**
     * fileCount is reset on each response and incremented once per queued download; it becomes the
     * progress bar maximum, and loadedfiles is compared against it to decide whether the popup can
     * close.
     */
    public int fileCount, loadedfiles;

    /**
     * Rounds count / 20 up to whole pages, so 0 gives 0, 40 gives 2 and 45 gives 3.
     */
    public static int pageCountForWordlist(int count) {
        if (count == 0) {
            return 0;
        } else if (count % 20 == 0) {
            return count / 20;
        } else {
            return count / 20 + 1;
        }
    }

    /**
     * Playback is stopped before navigating. The index is global across pages: page 3, row 4 gives
     * (3 - 1) * 20 + 4 = 44.
     */
    public static void openWordDetail(WordBook fragment, int position) {
        fragment.activity.stopPlayback();

        MainApp.adManager.lastUnit.StudyingIndex = (MainApp.adManager.lastUnit.StudyingPage - 1) * 20 + position;
        fragment.activity.navController.navigate(R.id.id_wordmain);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // The loading popup is attached to the activity's decor view, not this fragment's view, so
        // it is dismissed here to keep it from staying on screen after the view is gone.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        // The player is created again in onViewCreated, so it is released with the view.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onJsonResult(int resultCode, String resultDescription, JSONArray result, String requestType) {
        // Only code 103 is handled, the same funcid that loadWords sends; any other result code is
        // ignored.
        if (resultCode == 103) {
            fileCount = 0;
            loadedfiles = 0;
            pbLoading.setProgress(0);
            int i;
            ArrayList lstWords = new ArrayList();

            if (result != null) {
                int pageIndex, pageSize, TotalRecordCount, Pagecount;
                // The reply is positional: page index, page size (default 20), total record count,
                // a page count, then the row array at index 4.
                pageIndex = result.optInt(0, 0);
                pageSize = result.optInt(1, 20);
                TotalRecordCount = result.optInt(2, 0);
                Pagecount = result.optInt(3, 0);

                // The total is stored before the row checks, so showWords computes the page count
                // from the server total even when no rows are added.
                MainApp.adManager.lastUnit.wordcount = TotalRecordCount;
                JSONArray wordlist = result.optJSONArray(4);
                if (wordlist != null) {
                    if (MainApp.adManager.lastUnit.wordcount > 0) {
                        if (Pagecount > 0) {
                            // Rows are kept only if the reply is for the page currently shown.
                            // Otherwise lstWords stays empty and showWords shows the empty-book
                            // message.
                            if (MainApp.adManager.lastUnit.StudyingPage == pageIndex) {
                                // For page 2, pageSize 20 and a reported count of 3, rows are
                                // appended only while the cached list holds fewer than 23 words.
                                if (MainApp.adManager.lastUnit.m_wordlist.size() < (MainApp.adManager.lastUnit.StudyingPage - 1) * pageSize + Pagecount) {

                                    // Each row is itself an array of positional fields. Indices 1,
                                    // 13, 14 and 33 to 35 are not read, and the URL columns (6, 8,
                                    // 21, 25) stay local because they only drive downloads.
                                    for (i = 0; i < wordlist.length(); i++) {
                                        JSONArray vo = wordlist.optJSONArray(i);
                                        ReadingProgress word = new ReadingProgress();
                                        word.lastPage = vo.optInt(0, 0);
                                        word.bookKey = vo.optString(2, "");
                                        // Line breaks and '^' become <br>, and one pass collapses
                                        // doubled breaks, so "a\r\n^b" turns into "a<br><br>b" and
                                        // then "a<br>b".
                                        word.bookTitle = vo.optString(3, "").replace("\r\n", "<br>").replace("^", "<br>").replace("<br><br>", "<br>");
                                        word.syncState = vo.optString(4, "");
                                        word.source = vo.optString(5, "");
                                        String sourceUrl = vo.optString(6, "");
                                        word.format = vo.optString(7, "");
                                        String formatUrl = vo.optString(8, "");
                                        word.path = vo.optString(9, "");
                                        word.url = vo.optString(10, "");
                                        word.hash = vo.optString(11, "");
                                        word.fileName = vo.optString(12, "");
                                        word.tag = vo.optString(15, "");
                                        word.deviceId = vo.optString(16, "");
                                        word.lastSync = vo.optString(17, "");
                                        word.note = vo.optString(18, "");
                                        word.updatedAt = vo.optString(19, "");
                                        word.version = vo.optString(20, "");
                                        String versionUrls = vo.optString(21, "");
                                        word.extra = vo.optString(22, "");
                                        word.checksum = vo.optString(23, "");
                                        word.owner = vo.optString(24, "");
                                        String ownerUrls = vo.optString(25, "");
                                        word.lang = vo.optString(26, "");
                                        word.theme = vo.optString(27, "");
                                        word.zone = vo.optString(28, "");
                                        word.label = vo.optString(29, "");
                                        word.rank = vo.optInt(30, 0);
                                        word.state = vo.optInt(31, 0);
                                        vo.optString(32, "");
                                        word.color = vo.optString(36, "");
                                        word.mode = vo.optString(37, "");
                                        word.weight = vo.optString(38, "");
                                        word.desc = vo.optString(39, "");
                                        word.summary = vo.optString(40, "");

                                        // queue audio downloads for files not fetched yet
                                        if (sourceUrl.length() > 2) {
                                            if (!downloadedFiles.contains(word.source) && isInsideAudioPath(word.source)) {
                                                downloadFile(sourceUrl, audioPath + word.source);
                                                downloadedFiles.add(word.source);
                                            }
                                        }

                                        if (formatUrl.length() > 2) {
                                            if (!downloadedFiles.contains(word.format) && isInsideAudioPath(word.format)) {
                                                downloadFile(formatUrl, audioPath + word.format);
                                                downloadedFiles.add(word.format);
                                            }
                                        }

                                        // Both columns hold "##"-separated lists that are paired
                                        // by index. Each entry of the second list longer than two
                                        // characters is the download URL, and the same-index entry
                                        // of word.version is the file name under audioPath.
                                        if (word.version != null && word.version.trim().length() > 0) {
                                            if (versionUrls != null && versionUrls.trim().length() > 0) {
                                                String[] urls = word.version.split("##");
                                                String[] names = versionUrls.split("##");
                                                for (int oo = 0; oo < names.length; oo++) {
                                                    if (names[oo].length() > 2) {
                                                        if (!downloadedFiles.contains(urls[oo]) && isInsideAudioPath(urls[oo])) {
                                                            downloadFile(names[oo], audioPath + urls[oo]);
                                                            downloadedFiles.add(urls[oo]);
                                                        }
                                                    }
                                                }

                                            }

                                        }

                                        // The same index-paired "##" scheme as the version
                                        // columns, here using owner for the file names and
                                        // ownerUrls for the download URLs.
                                        if (word.owner != null && word.owner.trim().length() > 0) {
                                            if (ownerUrls != null && ownerUrls.trim().length() > 0) {
                                                String[] urls = word.owner.split("##");
                                                String[] names = ownerUrls.split("##");
                                                for (int o = 0; o < names.length; o++) {
                                                    if (names[o].length() > 2) {
                                                        if (!downloadedFiles.contains(urls[o]) && isInsideAudioPath(urls[o])) {
                                                            downloadFile(names[o], audioPath + urls[o]);
                                                            downloadedFiles.add(urls[o]);
                                                        }
                                                    }
                                                }

                                            }

                                        }

                                        word.pages = new ArrayList();

                                        // Each word goes into the shared cache, so later visits to
                                        // this page are served by loadWords without a request, and
                                        // into lstWords for the current display.
                                        MainApp.adManager.lastUnit.m_wordlist.add(word);
                                        lstWords.add(word);
                                    }
                                }
                            }
                        }
                    }

                }
            }

            // Clearing the forced-reload flag means the next loadWords call uses the cache instead
            // of resetting it.
            MainApp.adManager.keepScreenOn = false;

            showWords(lstWords);

            // The maximum is set only after all rows are parsed, because downloadFile raises
            // fileCount while the rows are read.
            pbLoading.setMax(fileCount);
            // The popup closes here only when no download is still outstanding at this point;
            // otherwise it is left showing.
            if (loadedfiles >= fileCount) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        }
    }

    public final void loadWords() {
        // a forced reload or a missing list starts over at the first page
        if (MainApp.adManager.keepScreenOn || MainApp.adManager.lastUnit.m_wordlist == null) {
            if (MainApp.adManager.lastUnit.m_wordlist != null) {
                MainApp.adManager.lastUnit.m_wordlist.clear();
                MainApp.adManager.lastUnit.m_wordlist.trimToSize();
                MainApp.adManager.lastUnit.m_wordlist = null;
            }

            MainApp.adManager.lastUnit.m_wordlist = new ArrayList();
            MainApp.adManager.lastUnit.StudyingPage = 1;
        } else if (MainApp.adManager.lastUnit.StudyingPage <= pageCountForWordlist(MainApp.adManager.lastUnit.m_wordlist.size())) {
            // the requested page is already cached
            if (MainApp.adManager.lastUnit.m_wordlist.size() == 0) {
                tvTitle.setText("您尚未添加单词到单词本。");
                tvPrefPage.setVisibility(View.INVISIBLE);
                tvNextPage.setVisibility(View.INVISIBLE);
                return;
            }

            ArrayList lstWords = new ArrayList();

            for (int i = (MainApp.adManager.lastUnit.StudyingPage - 1) * 20; i < Math.min(MainApp.adManager.lastUnit.StudyingPage * 20, MainApp.adManager.lastUnit.m_wordlist.size()); i++) {
                lstWords.add(MainApp.adManager.lastUnit.m_wordlist.get(i));
            }

            showWords(lstWords);
            return;
        }

        // The popup cannot take focus or touches, so it only shows progress. pbLoading is rebound
        // to this popup's bar, which onJsonResult updates afterward.
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ActionBar.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(false);
        View view = View.inflate(getActivity(), R.layout.popwindow_loading, null);
        pbLoading = view.findViewById(R.id.pbLoading);
        pbLoading.setProgress(0);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        ErrorBookRequest task = new ErrorBookRequest(this.activity);
        // The request asks for page StudyingPage with 20 rows under funcid 103. signRequest runs
        // once the map holds all three entries.
        HashMap params = AppUtils.mapOfPairs("funcid", String.valueOf(103), "pageindex", String.valueOf(MainApp.adManager.lastUnit.StudyingPage));
        params.put("pagesize", String.valueOf(20));
        task.signRequest(params);

        task.mode = 1;
        task.url = "https://app.service.example/v3/wordbook/getwordbook";
        // The request runs on the shared cached executor, and its reply arrives through
        // onJsonResult.
        task.executeOnExecutor(ErrorBookRequest.cachedExecutor);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Sets the base fragment's imagePath field to "WordBook" before the layout is inflated.
        this.imagePath="WordBook";
        return inflater.inflate(R.layout.fragment_wordbook, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.activity.updateTitleBar(MainApp.adManager.fontName, "单词本");

        // MainApp.settings.timeout is set to 0 each time this view is created.
        MainApp.settings.timeout = 0;

        // Both paths sit under the app files directory and are built from the current book id, one
        // for audio and one for images. The audio directory's file list seeds downloadedFiles.
        downloadedFiles = MiscUtils.listFileNames(audioPath = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/"));
        mediaPath = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/img/");
        File btmfl = new File(mediaPath);
        if (!btmfl.exists()) {
            // If the image directory cannot be created, setup stops here: no player, listeners or
            // word loading happen for this view.
            if (!btmfl.mkdirs()) return;
        }

        audioHelper = new AudioHelper(this);

        mediaPlayer = new MediaPlayer();
        // Both player callbacks are dispatched back to this fragment with code 1.
        mediaPlayer.setOnPreparedListener(new PreparedHandler(1, this));
        mediaPlayer.setOnCompletionListener(new CompletionDispatcher2(1, this));

        lvWords = this.rootView.findViewById(R.id.lvWords);
        tvTitle = this.rootView.findViewById(R.id.tvTitle);
        tvPrefPage = this.rootView.findViewById(R.id.tvPrepage);
        tvNextPage = this.rootView.findViewById(R.id.tvNxtpage);
        tvTitle.setText("单词本");

        View bt = this.rootView.findViewById(R.id.btStudy);
        // The three mode buttons share one listener class and differ only in the mode argument: 0
        // for study, 1 for follow and 2 for dictation.
        bt.setOnClickListener(new WordBookModeClickListener(this, 0));
        bt = this.rootView.findViewById(R.id.btFollow);
        bt.setOnClickListener(new WordBookModeClickListener(this, 1));
        bt = this.rootView.findViewById(R.id.btDictation);
        bt.setOnClickListener(new WordBookModeClickListener(this, 2));

        // loadWords runs last because it writes to tvTitle and the page links, and onJsonResult
        // relies on audioPath and downloadedFiles being set.
        loadWords();
    }

    public final void showWords(ArrayList lstWords) {
        if (lstWords.size() > 0) {
            // A new adapter is created on every call, and row taps go to the dispatcher with code
            // 3.
            adapter = new ItemListAdapter(this, lstWords, 1);
            lvWords.setAdapter(adapter);

            lvWords.setOnItemClickListener(new ItemClickDispatcher(this,3));

            // The page count comes from the server total, not from the cache size. With wordcount
            // 45 there are 3 pages: page 3 hides "next" and shows "previous", and page 1 does the
            // reverse.
            int pagecount = pageCountForWordlist(MainApp.adManager.lastUnit.wordcount);
            tvTitle.setText(String.format(Locale.getDefault(), "单词本（%d/%d页）", MainApp.adManager.lastUnit.StudyingPage, pagecount));
            if (MainApp.adManager.lastUnit.StudyingPage < pagecount) {
                tvNextPage.setVisibility(View.VISIBLE);
                // The page listeners take +1 or -1 as the step from the current page.
                tvNextPage.setOnClickListener(new WordBookPageClickListener(this, 1));
            } else {
                tvNextPage.setVisibility(View.INVISIBLE);
            }
            if (MainApp.adManager.lastUnit.StudyingPage > 1) {
                tvPrefPage.setVisibility(View.VISIBLE);
                tvPrefPage.setOnClickListener(new WordBookPageClickListener(this, -1));
            } else {
                tvPrefPage.setVisibility(View.INVISIBLE);
            }
        } else {
            tvTitle.setText("您尚未添加单词到单词本。");
            tvPrefPage.setVisibility(View.INVISIBLE);
            tvNextPage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resolves both paths to canonical form and accepts the name only if the target lies strictly
     * below the audio directory. For example, "a.mp3" resolves to the audio directory's path plus
     * a separator and "a.mp3", which passes; a name that climbs out with ".." fails. An
     * IOException also gives false, so that file is skipped.
     */
    private boolean isInsideAudioPath(String name) {
        try {
            File base = new File(audioPath).getCanonicalFile();
            File target = new File(audioPath + name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public final void downloadFile(String url, String path) {
        // The counter is raised before the task starts, so the progress maximum set in
        // onJsonResult covers every queued file. The task reports back through an EventDispatcher
        // with code 6.
        fileCount++;
        DownloadTask task = new DownloadTask(1,new EventDispatcher(6,this));
        task.executeOnExecutor(ErrorBookRequest.cachedExecutor, url, path);
    }

}
