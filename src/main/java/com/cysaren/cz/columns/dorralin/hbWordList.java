/*
 * Lists picture-book words in a ListView and wires the back, study and play buttons to their
 * listeners. When the words list is null or empty, onViewCreated requests code 135 data of type
 * "wd"; onJsonResult maps each row to a ShelfItem and binds an ItemAdapter in mode 2 with a
 * ColumnItemClickListener. Words already held on the instance are rebound directly, without a new
 * request, when the view is created again.
 */
package com.cysaren.cz.columns.dorralin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.ItemAdapter;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;

import app.dorralin.audio.WordListItemClick;
import app.dorralin.audio.GameLinkClick;
import app.dorralin.audio.WordListNavListener;

import java.util.ArrayList;

import org.json.JSONArray;

import app.data.ShelfItem;
import app.permission.DeviceUtil;

public class hbWordList extends BaseMainFragment {
    /**
     * ShelfItem rows from the last successful response; reused when the view is recreated.
     */
    public ArrayList words;
    public ListView wordListView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.imagePath = "HBWordlist";
        return inflater.inflate(R.layout.fragment_hbword_list, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity.updateTitleBar(DeviceUtil.textC, "绘本单词");
        this.wordListView = (ListView) this.rootView.findViewById(R.id.lvWordlist);
        TextView tvTitle = (TextView) this.rootView.findViewById(R.id.tvTitle);
        Button btPlay = (Button) this.rootView.findViewById(R.id.btPlay);
        Button btStudy = (Button) this.rootView.findViewById(R.id.btStudy);
        tvTitle.setText("单词趣背");
        this.rootView.findViewById(R.id.ivBack).setOnClickListener(new WordListNavListener(this));
        btStudy.setOnClickListener(new WordListItemClick(this));
        btPlay.setOnClickListener(new GameLinkClick(this));

        // An empty list counts as missing, so a response with no rows leads to another request
        // each time the view is created.
        if (this.words == null || this.words.size() == 0) {
            new ErrorBookRequest(this.activity).fetchHbWords(String.valueOf(135), String.valueOf(DeviceUtil.productCode), "wd");
        } else {
            ItemAdapter adapter = new ItemAdapter(this.activity, this.words, 2);
            this.wordListView.setAdapter(adapter);
            this.wordListView.setOnItemClickListener(new ColumnItemClickListener(8, this));
        }
    }

    @Override
    public final void onJsonResult(int code, String errorMsg, JSONArray jsonDatas, String param) {
        // Only code 135 is handled; null data shows a different toast from an empty result.
        if (code == 135) {
            if (jsonDatas != null) {
                this.words = new ArrayList();

                for (int i = 0; i < jsonDatas.length(); i++) {
                    JSONArray row = jsonDatas.optJSONArray(i);
                    int rowState = row.optInt(0, 0);
                    int rowPage = row.optInt(1, 0);
                    int order = row.optInt(2, 0);
                    // Columns differ from the picture-book page rows: text is read from 4, 5, 6,
                    // 7, 8, 11 and 12.
                    String actionCode = row.optString(4, "");
                    String cardCode = row.optString(5, "");
                    String audioRef = row.optString(6, "");
                    String bookId = row.optString(7, "");
                    String wordList = row.optString(8, "");
                    String imgRef = row.optString(11, "");
                    String extraRef = row.optString(12, "");
                    // Drops "#" and italic tags and turns "<br>" into two spaces, so
                    // "a#b<br><i>c</i>" becomes "ab  c".
                    String cleanDisplay = cardCode.replace("#", "").replace("<br>", "  ")
                            .replace("<i>", "").replace("</i>", "");

                    // Fields are filled by position, not by meaning: progress takes column 2,
                    // title 4, category the cleaned column 5, bookId 6, author 7, status 8,
                    // coverUrl 11 and addedAt 12.
                    ShelfItem item = new ShelfItem();
                    item.progress = order;
                    item.title = actionCode;
                    item.category = cleanDisplay;
                    item.bookId = audioRef;
                    item.status = wordList;
                    item.author = bookId;
                    item.addedAt = extraRef;
                    item.coverUrl = imgRef;
                    this.words.add(item);
                }

                // Binds the adapter and click listener just as the cached path in onViewCreated
                // does.
                if (this.words.size() > 0) {
                    ItemAdapter adapter = new ItemAdapter(this.activity, this.words, 2);
                    this.wordListView.setAdapter(adapter);
                    this.wordListView.setOnItemClickListener(new ColumnItemClickListener(8, this));
                } else {
                    Toast.makeText(this.activity, "内容整理中...", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this.activity, "未获取到单词！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
