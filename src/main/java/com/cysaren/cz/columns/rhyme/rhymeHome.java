package com.cysaren.cz.columns.rhyme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ItemAdapter;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;

import java.util.ArrayList;

import app.data.ChapterRecord;

import org.json.JSONArray;

/**
 * The rhyme units (童谣), from the rhyme book's small units (funcid 120, bookdata/smallunit). A tap
 * on an open unit opens its rhyme list (ColumnItemClickListener kind 15).
 */
public class rhymeHome extends BaseMainFragment {
    /** The book that holds the rhymes; rhymeMain keeps its recordings under the same book. */
    public static final int RHYME_BOOK = 137;
    public ListView listView;
    public ArrayList<ChapterRecord> items;

    @Override
    public final void onJsonResult(int retcode, String message, JSONArray data, String param) {
        if (retcode != 120 || data == null) {
            return;
        }
        items = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            // Fields are positional: 0 index, 1 url, 2 title, 3 name, 4 VIP requirement.
            JSONArray row = data.optJSONArray(i);
            ChapterRecord chapter = new ChapterRecord();
            chapter.index = row.optInt(0, 0);
            chapter.url = row.optString(1, "");
            chapter.title = row.optString(2, "");
            int vipReq = row.optInt(4, 0);
            if (MainApp.isAdBlocked) {
                chapter.order = 102;
            } else if (MainApp.adManager.nightMode) {
                chapter.order = 101;
            } else {
                chapter.order = 2 - vipReq;
            }
            items.add(chapter);
        }
        showItems();
    }

    public final void showItems() {
        if (items != null && items.size() > 0) {
            listView.setAdapter(new ItemAdapter(getActivity(), items));
            listView.setOnItemClickListener(new ColumnItemClickListener(15, this));
        } else {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "RhymeHome";
        return inflater.inflate(R.layout.fragment_dictationunit, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(MainApp.adManager.bookTitle, "童谣");
        listView = rootView.findViewById(R.id.lvUnitlist);
        // Units parsed earlier are shown at once; the request is made only when nothing is kept.
        if (items != null && items.size() > 0) {
            showItems();
        } else {
            new ErrorBookRequest(activity).fetchSmallUnits(String.valueOf(120), String.valueOf(RHYME_BOOK));
        }
    }
}
