package com.cysaren.cz.columns.listening;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.data.CommentList;
import app.permission.DeviceUtil;
import syneNia.ListeningFinishClickListener;

/**
 * Result page of a listening test: one row per section with its score (rating, 0 to 5) and its
 * rate of right answers (total, in thousandths), and the average of the answered sections. The
 * sections are the shared list DeviceUtil.listF the answer page worked on. Retry goes back to the
 * start page; review opens the sections again (ListeningFinishClickListener).
 */
public class listeningFinish extends BaseMainFragment {
    public ArrayList items;
    public Button retryButton;
    public Button reviewButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "ListeningFinish";
        return inflater.inflate(R.layout.fragment_listeningfinish, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar("听力练习", DeviceUtil.stringD);
        items = DeviceUtil.listF;
        if (items == null) items = new ArrayList();

        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        int answered = 0;
        int scoreSum = 0;
        int rateSum = 0;
        for (int i = 0; i < items.size(); i++) {
            CommentList section = (CommentList) items.get(i);
            HashMap<String, String> row = new HashMap<>();
            row.put("title", String.format(Locale.CHINESE, "第%d题", i + 1));
            // A negative rating means the section was not submitted.
            if (section.rating >= 0) {
                answered++;
                scoreSum += section.rating;
                rateSum += section.total;
                row.put("score", String.format(Locale.CHINESE, "%d分  正确率%.1f%%", section.rating, section.total / 10.0));
            } else {
                row.put("score", "未作答");
            }
            rows.add(row);
        }

        TextView tvResult = rootView.findViewById(R.id.tvResult);
        if (answered > 0) {
            tvResult.setText(String.format(Locale.CHINESE, "共%d题，已作答%d题，平均%.1f分，正确率%.1f%%。",
                    items.size(), answered, scoreSum / (double) answered, rateSum / (answered * 10.0)));
        } else {
            tvResult.setText(String.format(Locale.CHINESE, "共%d题，尚未作答。", items.size()));
        }

        ListView listView = rootView.findViewById(R.id.lvResult);
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.item_listeningresult,
                new String[]{"title", "score"}, new int[]{R.id.tvTitle, R.id.tvScore}));

        ListeningFinishClickListener listener = new ListeningFinishClickListener(this);
        retryButton = rootView.findViewById(R.id.btTryagain);
        reviewButton = rootView.findViewById(R.id.btCheck);
        retryButton.setOnClickListener(listener);
        reviewButton.setOnClickListener(listener);
        reviewButton.setEnabled(items.size() > 0);
    }
}
