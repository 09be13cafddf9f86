/*
 * Shows the word list of the unit held in MainApp.adManager.lastUnit and opens a study page when a
 * word is picked. When the view is created it reuses a list the unit already holds; otherwise it
 * shows a loading popup and sends request 110 for the unit's words. onJsonResult turns each
 * returned row into a ReadingProgress, stores the list on the unit and binds it to the ListView.
 * While parsing it queues downloads of missing images and audio into per-book folders, counting
 * them in pendingDownloads. imageFiles and audioFiles are shared by every download step so that
 * each file name is fetched at most once.
 */
package com.cysaren.cz.columns.word;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;

import adapter.CompletionDispatcher2;
import adapter.ItemListAdapter;
import adapter.PreparedHandler;
import app.data.ReadingProgress;
import app.listeners.AppUtils;
import tasks.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public class WordList extends BaseMainFragment {
    public TextView titleView;
    public ListView wordListView;
    public ItemListAdapter wordAdapter;
    public String imagePath4;
    public String audioPath;
    /**
     * Names already present in the image folder when the view was created, plus every image name
     * queued since; checked before each image download to skip repeats.
     */
    public ArrayList imageFiles;
    /**
     * Same role as imageFiles but for the audio folder.
     */
    public ArrayList audioFiles;
    public ProgressBar progressBar;
    /**
     * Number of downloads started for the current response; incremented in downloadFile and used
     * as the progress bar maximum.
     */
    public int pendingDownloads;
    /**
     * Reset to zero with pendingDownloads for each response; the popup is closed when it reaches
     * pendingDownloads.
     */
    public int loadedCount;
    public PlayClickListener dataLoader;
    public MediaPlayer player;
    public LayoutInflater layoutInflater;
    public ImageView imageView;

    /**
     * Playback is stopped before leaving, and the chosen row index is stored on the unit so the
     * study page can find the word. MainApp.settings.timeout picks the destination: 1 goes to
     * id_wordread, 2 to id_wordwrite, and any other value, including the 0 set in onViewCreated,
     * goes to id_wordmain.
     */
    public static void openStudyPage(WordList wordList, int i) {
        wordList.activity.stopPlayback();
        MainApp.adManager.lastUnit.StudyingIndex = i;
        if (MainApp.settings.timeout == 1) {
            wordList.activity.navController.navigate(R.id.id_wordread);
        } else if (MainApp.settings.timeout == 2) {
            wordList.activity.navController.navigate(R.id.id_wordwrite);
        } else {
            wordList.activity.navController.navigate(R.id.id_wordmain);
        }
    }

    @Override
    public final void onJsonResult(int requestCode, String requestUrl, JSONArray resultArray, String rawResponse) {
        // 110 is the request code passed to fetchWordList in onViewCreated; responses with other
        // codes are ignored.
        if (requestCode == 110) {
            pendingDownloads = 0;
            loadedCount = 0;
            progressBar.setProgress(0);
            // Any earlier list is emptied and dropped so that a repeated response replaces the
            // words rather than adding to them.
            if (MainApp.adManager.lastUnit.m_wordlist != null) {
                MainApp.adManager.lastUnit.m_wordlist.clear();
                MainApp.adManager.lastUnit.m_wordlist.trimToSize();
                MainApp.adManager.lastUnit.m_wordlist = null;
            }
            MainApp.adManager.lastUnit.m_wordlist = new ArrayList();

            // Each word adds 2 and each of its pages adds 1, so two words with 3 and 0 pages give
            // 2+3+2+0 = 7; the total is stored on the unit as m_questionCount.
            int questionCount = 0;

            if (resultArray != null) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONArray wordInfo = resultArray.optJSONArray(i);
                    questionCount += 2;

                    String book = "";
                    String label = "";
                    String page = "";
                    String comment = "";
                    String type = "";
                    String target = "";
                    String code = "";
                    String desc = "";
                    String status = "";
                    String method = "";
                    String title = "";
                    String weight = "";
                    String remark = "";
                    String level = "";
                    String quantity = "";
                    String code2 = "";
                    String rank = "";
                    String image = "";
                    String unit = "";
                    String file = "";
                    String lexicon = "";
                    String source = "";
                    String color = "";
                    String mode = "";
                    String score = "";
                    String net = "";
                    int code4 = 0;
                    int kind = 0;
                    int index = 0;
                    int key1 = 0;
                    int key2 = 0;
                    int key3 = 0;
                    int key4 = 0;
                    int key5 = 0;
                    int key6 = 0;
                    int key7 = 0;
                    int key8 = 0;

                    ReadingProgress readingProgress = new ReadingProgress();
                    // Each row is a positional JSONArray; a missing index gives "" or 0 through
                    // the opt defaults, so short rows still produce an entry.
                    index = wordInfo.optInt(0, 0);
                    book = wordInfo.optString(1, "");
                    label = wordInfo.optString(2, "");
                    page = wordInfo.optString(3, "");
                    target = wordInfo.optString(4, "");
                    comment = wordInfo.optString(5, "");
                    quantity = wordInfo.optString(6, "");
                    unit = wordInfo.optString(7, "");
                    rank = wordInfo.optString(8, "");
                    type = wordInfo.optString(9, "");
                    image = wordInfo.optString(10, "");
                    weight = wordInfo.optString(11, "");
                    code = wordInfo.optString(14, "");
                    status = wordInfo.optString(15, "");
                    desc = wordInfo.optString(16, "");
                    level = wordInfo.optString(17, "");
                    title = wordInfo.optString(18, "");
                    file = wordInfo.optString(19, "");
                    code2 = wordInfo.optString(20, "");
                    source = wordInfo.optString(21, "");
                    lexicon = wordInfo.optString(22, "");
                    method = wordInfo.optString(23, "");
                    score = wordInfo.optString(24, "");
                    net = wordInfo.optString(25, "");
                    remark = wordInfo.optString(26, "");
                    color = wordInfo.optString(27, "");
                    mode = wordInfo.optString(28, "");
                    kind = wordInfo.optInt(29, 0);
                    code4 = wordInfo.optInt(30, 0);
                    wordInfo.optInt(31, 0);
                    key1 = wordInfo.optInt(33, 0);
                    key2 = wordInfo.optInt(34, 0);
                    key3 = wordInfo.optInt(35, 0);
                    key4 = wordInfo.optInt(36, 0);
                    key5 = wordInfo.optInt(37, 0);
                    key6 = wordInfo.optInt(38, 0);
                    key7 = wordInfo.optInt(39, 0);
                    key8 = wordInfo.optInt(40, 0);
                    wordInfo.optInt(41, 0);

                    // Index 42 holds the word's pages, each itself a positional array read in the
                    // loop below.
                    JSONArray pageInfo = wordInfo.optJSONArray(42);
                    wordInfo.optString(43, "");

                    ArrayList pageList = new ArrayList();
                    for (int j = 0; j < pageInfo.length(); j++) {
                        questionCount++;
                        JSONArray pageDetail = pageInfo.optJSONArray(j);
                        int pageStatus = pageDetail.optInt(1, 0);
                        String Rowid = pageDetail.optString(2, "");
                        String pageBook = pageDetail.optString(3, "");
                        String FileName = pageDetail.optString(4, "");
                        String pageCode = pageDetail.optString(5, "");
                        String subMethod = pageDetail.optString(6, "");
                        String pageStatusText = pageDetail.optString(7, "");
                        String mediaUrl = pageDetail.optString(8, "");
                        String Accepted = pageDetail.optString(9, "");
                        String Extra = pageDetail.optString(10, "");
                            // Status 2 pages carry CRLF-separated image names in index 4 with
                            // matching URLs in index 5, plus an audio URL in index 8 saved under
                            // the name in index 7. Status 1 pages save the index 8 URL as an image
                            // under that same name.
                            if (pageStatus == 2) {
                                if (FileName != null && FileName.trim().length() > 0) {
                                    if (pageCode != null && pageCode.trim().length() > 0) {
                                        String[] imageNames = FileName.split("\r\n");
                                        String[] imageUrls = pageCode.split("\r\n");
                                        // Names and URLs are paired by position; the loop runs
                                        // over the URL list, so URL k is saved under name k.
                                        for (int k = 0; k < imageUrls.length; k++) {
                                            // URLs of two characters or fewer are treated as
                                            // absent and skipped. The contains check stops a file
                                            // already on disk or already queued from being fetched
                                            // twice.
                                            if (imageUrls[k].length() > 2 && !imageFiles.contains(imageNames[k])) {
                                                downloadFile(imageUrls[k], imagePath4 + imageNames[k]);
                                                imageFiles.add(imageNames[k]);
                                            }
                                        }
                                    }
                                }

                                if (mediaUrl.length() > 2 && !audioFiles.contains(pageStatusText)) {
                                    downloadFile(mediaUrl, audioPath + pageStatusText);
                                    audioFiles.add(pageStatusText);
                                }
                            } else if (pageStatus == 1) {
                                if (mediaUrl.length() > 2 && !imageFiles.contains(pageStatusText)) {
                                    downloadFile(mediaUrl, imagePath4 + pageStatusText);
                                    imageFiles.add(pageStatusText);
                                }
                            }
                        // Every page is kept whatever its status or download outcome, so
                        // pageList.size() equals the number of page arrays in index 42.
                        app.data.DownloadTask wordPage = new app.data.DownloadTask();
                        wordPage.retries = pageStatus;
                        wordPage.audioName = pageStatusText;
                        wordPage.error = FileName;
                        wordPage.fileName = pageBook;
                        wordPage.etag = Rowid;
                        wordPage.answer = Accepted;
                        wordPage.contentType = subMethod;
                        wordPage.referer = Extra;
                        pageList.add(wordPage);
                    }


                    readingProgress.pages = pageList;
                    String pageTitle = label;
                    // Line breaks and "^" both become <br>, then one pass collapses doubles. For
                    // example "a^^b" becomes "a<br><br>b" and then "a<br>b". Because the replace
                    // does not overlap, "a^^^b" ends as "a<br><br>b".
                    pageTitle = pageTitle.replace("\r\n", "<br>");
                    pageTitle = pageTitle.replace("^", "<br>");
                    pageTitle = pageTitle.replace("<br><br>", "<br>");
                    readingProgress.lastPage = index;
                    readingProgress.bookKey = book;
                    readingProgress.bookTitle = pageTitle;
                    readingProgress.syncState = page;
                    readingProgress.deviceId = code;
                    readingProgress.analysis = status;
                    readingProgress.updatedAt = level;
                    readingProgress.version = title;
                    readingProgress.checksum = file;
                    readingProgress.extra = source;
                    readingProgress.lastSync = desc;
                    readingProgress.note = lexicon;
                    readingProgress.audioNames = method;
                    readingProgress.lastOffset = key1;
                    readingProgress.totalRead = key2;
                    readingProgress.readMinutes = key3;
                    readingProgress.streak = key4;
                    // The position fields depend on the page count. No pages sets all four to -1,
                    // one page keeps key5 and key6 and sets anchor and highlight to -1, and two or
                    // more keep all four keys.
                    if (pageList.size() == 0) {
                        readingProgress.startPos = -1;
                        readingProgress.endPos = -1;
                        readingProgress.anchor = -1;
                        readingProgress.highlight = -1;
                    } else if (pageList.size() == 1) {
                        readingProgress.startPos = key5;
                        readingProgress.endPos = key6;
                        readingProgress.anchor = -1;
                        readingProgress.highlight = -1;
                    } else {
                        readingProgress.startPos = key5;
                        readingProgress.endPos = key6;
                        readingProgress.anchor = key7;
                        readingProgress.highlight = key8;
                    }
                    readingProgress.owner = net;
                    readingProgress.zone = remark;
                    readingProgress.lang = color;
                    readingProgress.theme = mode;
                    readingProgress.rank = kind;
                    readingProgress.state = code4;
                    readingProgress.color = "";
                    readingProgress.mode = "";
                    readingProgress.weight = "";
                    readingProgress.desc = "";
                    readingProgress.source = target;
                    readingProgress.format = quantity;
                    readingProgress.path = rank;
                    readingProgress.url = type;
                    readingProgress.hash = image;
                    readingProgress.fileName = weight;

                    // The URL in index 5 is saved as audio named by index 4, and the URL in index
                    // 7 as audio named by index 6. Both use the same length and duplicate rules as
                    // the page downloads.
                    if (comment.length() > 2 && !audioFiles.contains(target)) {
                        downloadFile(comment, audioPath + target);
                        audioFiles.add(target);
                    }

                    if (unit.length() > 2 && !audioFiles.contains(quantity)) {
                        downloadFile(unit, audioPath + quantity);
                        audioFiles.add(quantity);
                    }


                    // Audio files given as "##"-separated names with matching URLs
                    if (file != null && file.trim().length() > 0) {
                        if (code2 != null && code2.trim().length() > 0) {
                            String[] checksumParts = file.split("##");
                            String[] checksumUrls = code2.split("##");
                            // The loop runs over the URL list and takes the name at the same
                            // position, so each URL pairs with the "##"-separated name in the same
                            // slot.
                            for (int j = 0; j < checksumUrls.length; j++) {
                                if (checksumUrls[j].length() > 2 && !audioFiles.contains(checksumParts[j])) {
                                    downloadFile(checksumUrls[j], audioPath + checksumParts[j]);
                                    audioFiles.add(checksumParts[j]);
                                }
                            }
                        }
                    }

                    // Audio files given as "##"-separated names with matching URLs
                    if (method != null && method.trim().length() > 0) {
                        if (score != null && score.trim().length() > 0) {
                            String[] noteParts = method.split("##");
                            String[] noteUrls = score.split("##");
                            for (int j = 0; j < noteUrls.length; j++) {
                                if (noteUrls[j].length() > 2 && !audioFiles.contains(noteParts[j])) {
                                    downloadFile(noteUrls[j], audioPath + noteParts[j]);
                                    audioFiles.add(noteParts[j]);
                                }
                            }
                        }
                    }
                    MainApp.adManager.lastUnit.m_wordlist.add(readingProgress);
                }
            }
            // The maximum is set only after every download for the response has been queued.
            progressBar.setMax(pendingDownloads);

            // An empty result leaves the adapter unbound and shows a placeholder text in the title
            // instead.
            if (MainApp.adManager.lastUnit.m_wordlist.size() > 0) {
                wordAdapter = new ItemListAdapter(this, MainApp.adManager.lastUnit.m_wordlist, 4);
                wordListView.setAdapter(wordAdapter);
                wordListView.setOnItemClickListener(new ColumnItemClickListener(3, this));
            } else {
                titleView.setText("数据整理中...");
            }

            MainApp.adManager.lastUnit.m_questionCount = questionCount;
            // If no download was started, 0 >= 0 and the popup closes at once. Otherwise it stays
            // open until loadedCount catches up with pendingDownloads.
            if (loadedCount >= pendingDownloads && popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflater is kept in a field, and the inherited imagePath field is set to "WordList"
        // before the layout is inflated.
        this.layoutInflater = layoutInflater;
        this.imagePath = "WordList";
        return this.layoutInflater.inflate(R.layout.fragment_wordlist, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The popup is dismissed here as well, since a view destroyed mid-load would otherwise
        // leave it on screen.
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
        // The player is stopped only if it is playing, then released and nulled so that no later
        // callback uses a released player.
        if (this.player != null) {
            if (this.player.isPlaying()) {
                this.player.stop();
            }
            this.player.release();
            this.player = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Without a selected unit there is nothing to list, so the user is sent to unit selection
        // before any field is set up.
        if (MainApp.adManager.lastUnit == null) {
            this.activity.navController.navigate(R.id.id_wordunit);
            return;
        }
        this.activity.updateTitleBar("单词学习", MainApp.adManager.lastUnit.unitname);
        // Resetting to 0 makes openStudyPage choose id_wordmain unless a later step changes the
        // value.
        MainApp.settings.timeout = 0;
        // Folders are built as the app files directory plus "/book", the book id, and "/img/" or
        // "/audio/". downloadFile accepts only destinations that resolve inside one of these two
        // folders.
        this.imagePath4 = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/img/");
        this.audioPath = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/");
        // Seeding the name lists from the folders makes files downloaded in earlier sessions count
        // as present, so onJsonResult skips them.
        this.imageFiles = MiscUtils.listFileNames(this.imagePath4);
        this.audioFiles = MiscUtils.listFileNames(this.audioPath);
        this.dataLoader = new PlayClickListener(this);
        // The player gets its prepared and completion listeners before any playback, and
        // onDestroyView releases it.
        this.player = new MediaPlayer();

        this.player.setOnPreparedListener(new PreparedHandler(17, this));
        this.player.setOnCompletionListener(new CompletionDispatcher2(21, this));
        this.wordListView = (ListView) this.rootView.findViewById(R.id.lvWords);
        this.titleView = (TextView) this.rootView.findViewById(R.id.tvTitle);
        this.titleView.setText(MainApp.adManager.lastUnit.unitname);
        this.rootView.findViewById(R.id.ivBack).setOnClickListener(new WordListBackClickListener(this));
        this.rootView.findViewById(R.id.ivMenu).setOnClickListener(new StartPracticeClickListener(this));
        Button pageButton = (Button) this.rootView.findViewById(R.id.btStudy);
        Button vocabButton = (Button) this.rootView.findViewById(R.id.btFollow);
        Button testButton = (Button) this.rootView.findViewById(R.id.btDictation);
        Button dictButton = (Button) this.rootView.findViewById(R.id.btRead);
        // The study button starts highlighted. All four mode listeners receive every button, so
        // each can restyle the whole group.
        pageButton.setBackgroundResource(R.drawable.ic_button_primary);
        pageButton.setOnClickListener(new WordListModeZeroListener(this, pageButton, vocabButton, testButton, dictButton));
        vocabButton.setOnClickListener(new WordListModeOneListener(this, pageButton, vocabButton, testButton, dictButton));
        testButton.setOnClickListener(new WordListModeTwoListener(this, pageButton, vocabButton, testButton, dictButton));
        dictButton.setOnClickListener(new ModeClickListener(this, pageButton, vocabButton, testButton, dictButton));
        // A unit that already holds a non-empty list is shown directly and no request is sent. In
        // that case popupWindow and progressBar stay unset.
        if (MainApp.adManager.lastUnit.m_wordlist != null) {
            if (MainApp.adManager.lastUnit.m_wordlist.size() != 0) {
                this.wordAdapter = new ItemListAdapter(this, MainApp.adManager.lastUnit.m_wordlist, 4);
                this.wordListView.setAdapter(this.wordAdapter);
                this.wordListView.setOnItemClickListener(new ColumnItemClickListener(3, this));
                return;
            }
        }
        this.popupWindow = new PopupWindow();
        // -2 is WRAP_CONTENT. The popup takes no focus or touches, so it only displays progress
        // over the activity.
        this.popupWindow.setHeight(-2);
        this.popupWindow.setWidth(-2);
        this.popupWindow.setFocusable(false);
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setTouchable(false);
        View inflate = View.inflate(getActivity(), R.layout.popwindow_loading, null);
        this.progressBar = (ProgressBar) inflate.findViewById(R.id.pbLoading);
        this.progressBar.setProgress(0);
        this.popupWindow.setContentView(inflate);
        // 17 is Gravity.CENTER, so the popup is centered on the window's decor view.
        this.popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), 17, 0, 0);
        // The request code "110" must match the check in onJsonResult, and the unit's _id selects
        // its words.
        new ErrorBookRequest(this.activity).fetchWordList(
            String.valueOf(110),
            String.valueOf(MainApp.adManager.lastUnit._id),
            "1");
    }

    /**
     * Downloads whose destination resolves outside both book folders are dropped without counting.
     * Accepted ones increment pendingDownloads before the task starts, so the count is never
     * behind the number of running tasks.
     */
    public final void downloadFile(String str, String str2) {
        if (!isInsideFolder(this.imagePath4, str2) && !isInsideFolder(this.audioPath, str2)) {
            return;
        }
        this.pendingDownloads += 1;
        // The task runs on ErrorBookRequest.cachedExecutor, so several downloads can proceed at
        // the same time. Its results go to a TaggedCallbackHandler tagged 19 for this fragment.
        new DownloadTask(1, new TaggedCallbackHandler(19, this)).executeOnExecutor(ErrorBookRequest.cachedExecutor, str, str2);
    }

    /**
     * A null folder or path, or an I/O failure while resolving either one, counts as outside.
     */
    private static boolean isInsideFolder(String baseDir, String path) {
        if (baseDir == null || path == null) {
            return false;
        }
        try {
            // Canonical paths resolve "..", and the trailing separator stops prefix matches on
            // sibling folders. For example, a base of /x/img/ does not match /x/img2/a.png, and
            // /x/img/../a.png resolves to /x/a.png, which is rejected.
            String base = new File(baseDir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
