/*
 * Displays a per-unit exercise summary with a count for each exercise type, and keeps its start
 * and check buttons disabled until the exercise list and its media are ready. On view creation it
 * either reuses the unit's cached exercise list and tallies it, or shows a loading popup and sends
 * a signed request with function id 133. When the manager's dualPage flag is set or no list is
 * cached, it takes the request path. onJsonResult handles that response: it rebuilds the unit's
 * list as DownloadTask records, tallies the types, and starts background downloads for images and
 * audio not yet in the book's img and audio folders. downloadResource counts each download it
 * starts, and that count becomes the progress bar's maximum. finishLoading dismisses the popup,
 * enables the buttons and marks the data available.
 */
package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;
import app.dispatch.EventDispatcher;
import app.listeners.AppUtils;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo.UnitInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/**
 * State is split between the unit's exercise list, which outlives this fragment and is reused on
 * later visits, and per-view fields such as the media name lists, download counters and popup,
 * which onViewCreated rebuilds each time.
 */
public class exerBook extends BaseMainFragment {
    public Button m_start_btn;
    public Button m_finish_btn;
    /**
     * Read once when the fragment object is constructed, so a later change to
     * MainApp.adManager.lastUnit does not retarget this fragment; its m_exerlist is the cache the
     * non-reload path tallies.
     */
    public final UnitInfo m_unit = MainApp.adManager.lastUnit;
    public ProgressBar m_progress;
    /**
     * Headline line holding the total; the numbered fields below each show one exercise type, with
     * field 9 also covering types 11 and 13, and no field exists for types 10, 12 or above 16.
     */
    public TextView m_exer_count;
    public TextView m_exer_count_1;
    public TextView m_exer_count_2;
    public TextView m_exer_count_3;
    public TextView m_exer_count_4;
    public TextView m_exer_count_5;
    public TextView m_exer_count_6;
    public TextView m_exer_count_7;
    public TextView m_exer_count_8;
    public TextView m_exer_count_9;
    public TextView m_exer_count_14;
    public TextView m_exer_count_15;
    public TextView m_exer_count_16;
    /**
     * Number of media downloads started for the current response, used as the progress bar
     * maximum; onJsonResult resets it, and only downloadResource raises it, and only when the
     * target passes the folder check.
     */
    public int m_exer_count_total;

    /**
     * Absolute folders for this book's images and audio, built from the app files directory,
     * "/book", the book id and a trailing folder name, so a bare file name can be appended to form
     * a target path.
     */
    public String m_base_img_path;
    public String m_base_audio_path;
    /**
     * Names already on disk or already queued for download; a name is added the moment its
     * download starts, so a repeated name within one response is fetched only once.
     */
    public ArrayList m_img_list;
    public ArrayList m_audio_list;
    /**
     * Count of finished downloads, compared against m_exer_count_total; onJsonResult resets it to
     * 0 before parsing.
     */
    public int m_file_done;
    /**
     * Set true only by finishLoading and set false on the reload path; with an empty cached list
     * it keeps its earlier value.
     */
    public boolean m_data_available;

    /**
     * Sets the inherited imagePath before inflating; attachToRoot is false, as the fragment
     * framework attaches the returned view itself.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        imagePath = "ExerBook";
        return inflater.inflate(R.layout.fragment_exerbook, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // The loading popup is anchored to the activity's decor view, not to this fragment's view,
        // so it is dismissed here to keep it from staying on screen; clearing the field stops
        // finishLoading from dismissing it again.
        PopupWindow popup = popupWindow;
        if (popup != null){
            popup.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Binds the views, lists media already on disk, and then takes either the reload path or the
     * cached path before wiring the click listeners; onJsonResult completes the reload path later.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.updateTitleBar(MainApp.adManager.fontName, "错题本");
        m_start_btn = (Button)rootView.findViewById(R.id.btStart);
        m_finish_btn = (Button)rootView.findViewById(R.id.btCheck);
        TextView text_15 = (TextView) rootView.findViewById(R.id.tvTitle);
        text_15.setText("错题本");

        m_exer_count = (TextView) rootView.findViewById(R.id.tvExerCount);
        m_exer_count_1 = (TextView) rootView.findViewById(R.id.tvType1Count);
        m_exer_count_2 = (TextView) rootView.findViewById(R.id.tvType2Count);
        m_exer_count_3 = (TextView) rootView.findViewById(R.id.tvType3Count);
        m_exer_count_4 = (TextView) rootView.findViewById(R.id.tvType4Count);
        m_exer_count_5 = (TextView) rootView.findViewById(R.id.tvType5Count);
        m_exer_count_6 = (TextView) rootView.findViewById(R.id.tvType6Count);
        m_exer_count_7 = (TextView) rootView.findViewById(R.id.tvType7Count);
        m_exer_count_8 = (TextView) rootView.findViewById(R.id.tvType8Count);
        m_exer_count_9 = (TextView) rootView.findViewById(R.id.tvType9Count);
        m_exer_count_14 = (TextView) rootView.findViewById(R.id.tvType14Count);
        m_exer_count_15 = (TextView) rootView.findViewById(R.id.tvType15Count);
        m_exer_count_16 = (TextView) rootView.findViewById(R.id.tvType16Count);

        m_base_img_path = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/img/");
        m_base_audio_path = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/");
        // Existing file names are collected before any request, so onJsonResult can skip media
        // already stored in either folder.
        m_img_list = MiscUtils.listFileNames(m_base_img_path);
        m_audio_list = MiscUtils.listFileNames(m_base_audio_path);

        // The cache is bypassed when dualPage is set or the unit has never loaded a list; the flag
        // is cleared right away, so the next visit reuses the list this request fills.
        if (MainApp.adManager.dualPage || m_unit.m_exerlist == null) {
            // Reload the list from the server and fetch missing media files
            MainApp.adManager.dualPage = false;
            // Both buttons stay disabled until finishLoading runs, so the user cannot start or
            // check before the list and its media arrive.
            m_start_btn.setEnabled(false);
            m_finish_btn.setEnabled(false);
            popupWindow = new PopupWindow();
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, which sizes the popup to the loading
            // layout; the popup takes no focus and no touches, so it serves only as a progress
            // display.
            popupWindow.setHeight(-2);
            popupWindow.setWidth(-2);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(false);
            View loading = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            m_progress = (ProgressBar) loading.findViewById(R.id.pbLoading);
            m_progress.setProgress(0);
            popupWindow.setContentView(loading);
            popupWindow.showAtLocation(this.requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // A fresh empty list replaces any cached one before the request goes out, so
            // onJsonResult appends to an empty list and each entry's totalBytes matches its index.
            m_unit.m_exerlist = new ArrayList<>();
            m_data_available = false;
            ErrorBookRequest request = new ErrorBookRequest(activity);
            // onJsonResult handles api_type 133, the same id sent here as funcid.
            String funcId = String.valueOf(133);
            HashMap postData = new HashMap<>();
            postData.put("funcid", funcId);
            request.signRequest(postData);
            request.mode = 1;
            request.url = "https://service.example/v3/exerdata/getexerbook";
            request.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
        } else {
            // Cached path: the unit's existing list is tallied without contacting the server and
            // without starting downloads.
            ArrayList<DownloadTask> exerList = m_unit.m_exerlist;
            int exer_list_size = exerList.size();
            if (exer_list_size > 0) {
                int type_9_count = 0;
                int type_6_count = 0;
                int type_5_count = 0;
                int type_4_count = 0;
                int type_3_count = 0;
                int type_2_count = 0;
                int type_1_count = 0;
                int type_7_count = 0;
                int type_8_count = 0;
                int type_14_count = 0;
                int type_15_count = 0;
                int type_16_count = 0;
                for (int i = 0; i < exer_list_size; ++i) {
                    // The exercise type is read from the retries field, where onJsonResult stores
                    // it; an entry whose type matches no case still counts toward the headline
                    // total but not toward any type line.
                    int exer_type = exerList.get(i).retries;
                    switch (exer_type) {
                        case 1: {
                            type_1_count += 1;
                            break;
                        }
                        case 2: {
                            type_2_count += 1;
                            break;
                        }
                        case 3: {
                            type_3_count += 1;
                            break;
                        }
                        case 4: {
                            type_4_count += 1;
                            break;
                        }
                        case 5: {
                            type_5_count += 1;
                            break;
                        }
                        case 6: {
                            type_6_count += 1;
                            break;
                        }
                        case 7: {
                            type_7_count += 1;
                            break;
                        }
                        case 8: {
                            type_8_count += 1;
                            break;
                        }
                        // Types 9, 11 and 13 share one counter and one on-screen line.
                        case 9:
                        case 11:
                        case 13: {
                            type_9_count += 1;
                            break;
                        }
                        case 14: {
                            type_14_count += 1;
                            break;
                        }
                        case 15: {
                            type_15_count += 1;
                            break;
                        }
                        case 16: {
                            type_16_count += 1;
                            break;
                        }
                    }
                }

                // The headline uses the full list size, so it can exceed the sum of the type lines
                // when an entry's type is 0 or another value that matches no case.
                m_exer_count.setText(String.format(Locale.CHINESE, "您的错题本共%d题。其中：", exer_list_size));
                // A type line is made visible only when its count is positive and is never hidden
                // here, so a zero count leaves the line in whatever state the layout gives it.
                if (type_1_count > 0) {
                    String str_type_1 = AppUtils.concatIntString("    选择题", type_1_count, "题；");
                    m_exer_count_1.setText(str_type_1);
                    m_exer_count_1.setVisibility(View.VISIBLE);
                }
                if (type_2_count > 0) {
                    String str_type_2 = AppUtils.concatIntString("    选图题", type_2_count, "题；");
                    m_exer_count_2.setText(str_type_2);
                    m_exer_count_2.setVisibility(View.VISIBLE);
                }
                if (type_3_count > 0) {
                    String str_type_3 = AppUtils.concatIntString("    排序题", type_3_count, "题；");
                    m_exer_count_3.setText(str_type_3);
                    m_exer_count_3.setVisibility(View.VISIBLE);
                }
                if (type_4_count > 0) {
                    String str_type_4 = AppUtils.concatIntString("    听力选择题", type_4_count, "题；");
                    m_exer_count_4.setText(str_type_4);
                    m_exer_count_4.setVisibility(View.VISIBLE);
                }
                if (type_5_count > 0) {
                    String str_type_5 = AppUtils.concatIntString("    匹配题", type_5_count, "题；");
                    m_exer_count_5.setText(str_type_5);
                    m_exer_count_5.setVisibility(View.VISIBLE);
                }
                if (type_6_count > 0) {
                    String str_type_6 = AppUtils.concatIntString("    图片匹配题", type_6_count, "题；");
                    m_exer_count_6.setText(str_type_6);
                    m_exer_count_6.setVisibility(View.VISIBLE);
                }
                if (type_7_count > 0) {
                    String str_type_7 = AppUtils.concatIntString("    填空题", type_7_count, "题；");
                    m_exer_count_7.setText(str_type_7);
                    m_exer_count_7.setVisibility(View.VISIBLE);
                }
                if (type_8_count > 0) {
                    String str_type_8 = AppUtils.concatIntString("    语音测评题", type_8_count, "题；");
                    m_exer_count_8.setText(str_type_8);
                    m_exer_count_8.setVisibility(View.VISIBLE);
                }
                if (type_9_count > 0) {
                    String str_type_9 = AppUtils.concatIntString("    提示填空题", type_9_count, "题；");
                    m_exer_count_9.setText(str_type_9);
                    m_exer_count_9.setVisibility(View.VISIBLE);
                }
                if (type_14_count > 0) {
                    String str_type_14 = AppUtils.concatIntString("    单词填空题", type_14_count, "题；");
                    m_exer_count_14.setText(str_type_14);
                    m_exer_count_14.setVisibility(View.VISIBLE);
                }
                if (type_15_count > 0) {
                    String str_type_15 = AppUtils.concatIntString("    阅读理解题", type_15_count, "题；");
                    m_exer_count_15.setText(str_type_15);
                    m_exer_count_15.setVisibility(View.VISIBLE);
                }
                if (type_16_count > 0) {
                    String str_type_16 = AppUtils.concatIntString("    完形填空题", type_16_count, "题；");
                    m_exer_count_16.setText(str_type_16);
                    m_exer_count_16.setVisibility(View.VISIBLE);
                }
                // A non-empty cache needs no download, so loading finishes at once: the buttons
                // are enabled, and any popup that is set is dismissed.
                this.finishLoading();
            } else {
                // With an empty cached list finishLoading is not called, so m_data_available keeps
                // its earlier value and no button is enabled here.
                m_exer_count.setText("您的错题本中还没有记录。");
            }
        }

        // Listeners are attached on every path, including while the buttons are still disabled
        // during loading.
        rootView.findViewById(R.id.ivBack).setOnClickListener(new HomeNavClickListener(this));
        m_start_btn.setOnClickListener(new ExerBookStartClickListener(this));
        m_finish_btn.setOnClickListener(new ExerBookFinishClickListener(this));


        return;
    }

    /**
     * Only api_type 133 is handled; any other type returns without effect. data_array is read as
     * one JSON array per exercise, with fields taken by position.
     */
    @Override
    public final void onJsonResult(int api_type, String result, JSONArray data_array, String extra_string) {
        switch (api_type) {
            case 133: {
                int exer_type = 0;
                int exer_id = 0;
                String text_2 = "";
                String text_3 = "";
                String text_4 = "";
                String audio_file = "";
                String img_file = "";
                String text_7 = "";
                String text_8 = "";
                String text_9 = "";
                String text_10 = "";

                // Defaults apply when a row lacks the field: score -1, points 0, status "-1".
                int score = -1;
                int points = 0;
                int exer_count = 0;
                int exer_count_9 = 0;
                int exer_count_14 = 0;
                int exer_count_15 = 0;
                int exer_count_16 = 0;
                int exer_count_4 = 0;
                int exer_count_3 = 0;
                int exer_count_2 = 0;
                int exer_count_1 = 0;
                int exer_count_5 = 0;
                int exer_count_6 = 0;
                int exer_count_7 = 0;
                int exer_count_8 = 0;
                String status = "-1";
                DownloadTask exer_state;
                JSONArray child;
                // Download counters and progress are reset before parsing, so counts from an
                // earlier response do not carry into this one.
                m_exer_count_total = 0;
                m_file_done = 0;
                m_progress.setProgress(0);
                if (data_array != null) {
                    int array_length = data_array.length();
                    for (int i = 0; i < array_length; ++i) {
                        child = data_array.optJSONArray(i);
                        // Row layout by index: 0 id, 1 type, 2 to 4 texts, 5 and 6 file names, 7
                        // the download source for single-file types, 8 to 10 texts, 11 score, 12
                        // points, 13 status.
                        exer_id = child.optInt(0, 0);
                        exer_type = child.optInt(1, 0);
                        // Accepts every type up to 9, including 0 and negative values, plus 11,
                        // 13, 14, 15 and 16; rows with 10, 12 or any type above 16 are dropped and
                        // get no ordinal. Example: types [1, 10, 2] yield two entries, labeled
                        // with ordinals 1 and 2.
                        if (exer_type <= 9 || exer_type == 11 || exer_type == 13 || exer_type == 14 ||  exer_type == 15 || exer_type == 16) {
                            text_2 = child.optString(2, "");
                            text_3 = child.optString(3, "");
                            text_4 = child.optString(4, "");
                            audio_file = child.optString(5, "");
                            img_file = child.optString(6, "");
                            text_7 = child.optString(7, "");
                            text_8 = child.optString(8, "");
                            text_9 = child.optString(9, "");
                            text_10 = child.optString(10, "");

                            score = child.optInt(11, -1);
                            points = child.optInt(12, 0);
                            status = child.optString(13, "-1");

                            exer_count += 1;
                            // Row values are packed into reused DownloadTask fields: progress
                            // holds the id, retries the type, referer index 5, audioName index 6,
                            // md5 the ordinal label from the count of accepted rows, startTime the
                            // score, subIndex the points and contentType the status. Indices 4 and
                            // 7 are not stored and only drive the downloads below.
                            exer_state = new DownloadTask();
                            exer_state.progress = exer_id;
                            exer_state.retries = exer_type;
                            exer_state.fileName = text_2;
                            exer_state.savePath = text_3;
                            exer_state.referer = audio_file;
                            exer_state.audioName = img_file;
                            exer_state.md5 = AppUtils.concatIntString("第", exer_count, "题");
                            exer_state.cookie = text_8;
                            exer_state.mimeType = text_9;
                            exer_state.etag = text_10;
                            exer_state.startTime = score;
                            exer_state.subIndex = points;
                            exer_state.contentType = status;
                            switch (exer_type) {
                                case 1: {
                                    exer_count_1 += 1;
                                    break;
                                }
                                case 2: {
                                    exer_count_2 += 1;
                                    break;
                                }
                                case 3: {
                                    exer_count_3 += 1;
                                    break;
                                }
                                case 4: {
                                    exer_count_4 += 1;
                                    break;
                                }
                                case 5: {
                                    exer_count_5 += 1;
                                    break;
                                }
                                case 6: {
                                    exer_count_6 += 1;
                                    break;
                                }
                                case 7: {
                                    exer_count_7 += 1;
                                    break;
                                }
                                case 8: {
                                    exer_count_8 += 1;
                                    break;
                                }
                                case 9:
                                case 11:
                                case 13: {
                                    exer_count_9 += 1;
                                    break;
                                }
                                case 14: {
                                    exer_count_14 += 1;
                                    break;
                                }
                                case 15: {
                                    exer_count_15 += 1;
                                    break;
                                }
                                case 16: {
                                    exer_count_16 += 1;
                                    break;
                                }
                            }

                            UnitInfo unit = this.m_unit;
                            // totalBytes is set to the list size before the add, so it records the
                            // entry's zero-based position in m_exerlist.
                            exer_state.totalBytes = unit.m_exerlist.size();
                            unit.m_exerlist.add(exer_state);

                            String[] keys_array;
                            String[] images_array;
                            // Downloads depend on the type, and each started download adds its
                            // target name to the matching name list. Types 5, 9, 13, 14 and 16,
                            // and type 0 or below, start no download.
                            switch (exer_type) {
                                case 2: {
                                    // Index 3 holds CRLF-separated target names and index 4 the
                                    // matching sources, paired by position; a source of two
                                    // characters or fewer is skipped. Example: with two names and
                                    // sources of length 1 and 20, only the second name is
                                    // downloaded.
                                    if (text_3.trim().length() > 0 && text_4.trim().length() > 0) {
                                        keys_array = text_3.split("\r\n");
                                        images_array = text_4.split("\r\n");
                                        for (int j = 0; j < images_array.length; ++j) {
                                            if (images_array[j].length() > 2 && !m_img_list.contains(keys_array[j])) {
                                                downloadResource(images_array[j], m_base_img_path + keys_array[j]);
                                                m_img_list.add(keys_array[j]);
                                            }
                                        }
                                    }
                                    // Type 2 also fetches one audio file: the source comes from
                                    // index 7, and it is saved in the audio folder under the name
                                    // from index 6.
                                    if (text_7.length() > 2 && !m_audio_list.contains(img_file)) {
                                        downloadResource(text_7, m_base_audio_path + img_file);
                                        m_audio_list.add(img_file);
                                    }
                                    break;
                                }
                                // These types fetch only the index 7 source, saved in the audio
                                // folder under the index 6 name.
                                case 4:
                                case 11:
                                case 3:
                                case 7:
                                case 8: {
                                    if (text_7.length() > 2 && !m_audio_list.contains(img_file)) {
                                        downloadResource(text_7, m_base_audio_path + img_file);
                                        m_audio_list.add(img_file);
                                    }
                                    break;
                                }
                                // Types 1 and 15 fetch the same index 7 source but save it in the
                                // image folder.
                                case 1:
                                case 15: {
                                    if (text_7.length() > 2 && !m_img_list.contains(img_file)) {
                                        downloadResource(text_7, m_base_img_path + img_file);
                                        m_img_list.add(img_file);
                                    }
                                    break;
                                }
                                // Type 6 runs the same paired image loop as type 2 but fetches no
                                // audio.
                                case 6: {
                                    if (text_3 != null && text_3.trim().length() > 0 && text_4 != null && text_4.trim().length() > 0) {
                                        keys_array = text_3.split("\r\n");
                                        images_array = text_4.split("\r\n");
                                        for (int j = 0; j < images_array.length; ++j) {
                                            if (images_array[j].length() > 2 && !m_img_list.contains(keys_array[j])) {
                                                downloadResource(images_array[j], m_base_img_path + keys_array[j]);
                                                m_img_list.add(keys_array[j]);
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // The maximum is set only after every download for this response has been started,
                // so it equals the number of downloads started.
                m_progress.setMax(m_exer_count_total);
                // The headline counts accepted rows only, matching the number of entries added to
                // m_exerlist.
                if (exer_count > 0) {
                    m_exer_count.setText(String.format(Locale.CHINESE,  "您的错题本共%d题。其中：", exer_count));
                } else {
                    m_exer_count.setText("您的错题本中还没有记录。");
                }
                if (exer_count_1 > 0) {
                    String str_type_1 = AppUtils.concatIntString("    选择题", exer_count_1, "题；");
                    m_exer_count_1.setText(str_type_1);
                    m_exer_count_1.setVisibility(View.VISIBLE);
                }
                if (exer_count_2 > 0) {
                    String str_type_2 = AppUtils.concatIntString("    选图题", exer_count_2, "题；");
                    m_exer_count_2.setText(str_type_2);
                    m_exer_count_2.setVisibility(View.VISIBLE);
                }
                if (exer_count_3 > 0) {
                    String str_type_3 = AppUtils.concatIntString("    排序题", exer_count_3, "题；");
                    m_exer_count_3.setText(str_type_3);
                    m_exer_count_3.setVisibility(View.VISIBLE);
                }
                if (exer_count_4 > 0) {
                    String str_type_4 = AppUtils.concatIntString("    听力选择题", exer_count_4, "题；");
                    m_exer_count_4.setText(str_type_4);
                    m_exer_count_4.setVisibility(View.VISIBLE);
                }
                if (exer_count_5 > 0) {
                    String str_type_5 = AppUtils.concatIntString("    匹配题", exer_count_5, "题；");
                    m_exer_count_5.setText(str_type_5);
                    m_exer_count_5.setVisibility(View.VISIBLE);
                }
                if (exer_count_6 > 0) {
                    String str_type_6 = AppUtils.concatIntString("    图片匹配题", exer_count_6, "题；");
                    m_exer_count_6.setText(str_type_6);
                    m_exer_count_6.setVisibility(View.VISIBLE);
                }
                if (exer_count_7 > 0) {
                    String str_type_7 = AppUtils.concatIntString("    填空题", exer_count_7, "题；");
                    m_exer_count_7.setText(str_type_7);
                    m_exer_count_7.setVisibility(View.VISIBLE);
                }
                if (exer_count_8 > 0) {
                    String str_type_8 = AppUtils.concatIntString("    语音测评题", exer_count_8, "题；");
                    m_exer_count_8.setText(str_type_8);
                    m_exer_count_8.setVisibility(View.VISIBLE);
                }
                if (exer_count_9 > 0) {
                    String str_type_9 = AppUtils.concatIntString("    提示填空题", exer_count_9, "题；");
                    m_exer_count_9.setText(str_type_9);
                    m_exer_count_9.setVisibility(View.VISIBLE);
                }
                if (exer_count_14 > 0) {
                    String str_type_14 = AppUtils.concatIntString("    单词填空题", exer_count_14, "题；");
                    m_exer_count_14.setText(str_type_14);
                    m_exer_count_14.setVisibility(View.VISIBLE);
                }
                if (exer_count_15 > 0) {
                    String str_type_15 = AppUtils.concatIntString("    阅读理解题", exer_count_15, "题；");
                    m_exer_count_15.setText(str_type_15);
                    m_exer_count_15.setVisibility(View.VISIBLE);
                }
                if (exer_count_16 > 0) {
                    String str_type_16 = AppUtils.concatIntString("    完形填空题", exer_count_16, "题；");
                    m_exer_count_16.setText(str_type_16);
                    m_exer_count_16.setVisibility(View.VISIBLE);
                }
                // When no download was started the total is 0, and loading finishes now; otherwise
                // this call leaves the popup up and the buttons disabled while m_file_done is
                // below the total.
                if (m_file_done >= m_exer_count_total) {
                    this.finishLoading();
                }
                return;
            }
        }

        return;
    }

    // Counts the file and downloads it from url to path in the background
    // when path lies inside the image or audio folder of the book
    public final void downloadResource(String url, String path) {
        // A target outside both book folders is neither counted nor fetched, so a rejected file
        // never raises the total that m_file_done is compared with.
        if (!isUnder(m_base_img_path, path) && !isUnder(m_base_audio_path, path)) {
            return;
        }
        // The count is raised before the task starts, so any completion the task reports is
        // measured against a total that already includes it.
        ++m_exer_count_total;
        // Each task reports through an EventDispatcher bound to this fragment and receives the
        // source and the target path as its two arguments.
        tasks.DownloadTask task = new tasks.DownloadTask(1, new EventDispatcher(24, this));
        task.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[]{url, path});
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links, and appends a
     * separator to the base, so a sibling such as /data/img2/x does not match a base of /data/img.
     * The base folder itself fails too, because /data/img does not start with /data/img/. A null
     * argument or an IOException gives false.
     */
    private static boolean isUnder(String base, String path) {
        if (base == null || path == null) {
            return false;
        }
        try {
            String root = new File(base).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(root);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Can run when no popup is shown: the null check skips the dismissal, while the buttons are
     * enabled and m_data_available is set either way.
     */
    public final void finishLoading() {
        m_data_available = true;
        PopupWindow popup = popupWindow;
        if (popup != null) {
            popup.dismiss();
            popupWindow = null;
        }
        m_start_btn.setEnabled(true);
        m_finish_btn.setEnabled(true);
    }
}
