/*
 * Lists the units of the natural phonics course. On the first view creation items is still null,
 * so onViewCreated asks the server for units. onJsonResult then parses a response tagged 120 into
 * ChapterRecord objects, drops the last row and fills the ListView. When the view is recreated on
 * the same fragment, the stored items are shown again without a new request. Item clicks in both
 * paths go to the shared column listener with code 11.
 */
package com.cysaren.cz.columns.pindu;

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

public class PDHome extends BaseMainFragment {

    public ListView listView;
    /**
     * Holds the parsed units between view recreations; stays null until the first successful
     * response.
     */
    public ArrayList<ChapterRecord> items;

    @Override
    public final void onJsonResult(int retcode, String message, JSONArray data, String param) {
        // Only a response tagged 120 with non-null data is handled; 120 is the code passed as the
        // first argument to fetchSmallUnits.
        if (retcode == 120 && data != null) {
            // A new list replaces any earlier one, so a repeated response does not append
            // duplicates.
            items = new ArrayList<>();
            ChapterRecord chapter;

            for (int i=0; i < data.length(); i++)
            {
                JSONArray item = data.optJSONArray(i);

                // Cells are read by position: 0 index, 1 url, 2 title, 3 name, 4 VIP requirement.
                // Missing cells fall back to 0 or an empty string.
                int num = item.optInt(0, 0);
                String url = item.optString(1, "");
                String title = item.optString(2, "");
                String name = item.optString(3, "");
                int vipReq = item.optInt(4, 0);

                chapter = new ChapterRecord();
                chapter.index = num;
                chapter.url = url;
                chapter.title = title;
                chapter.name = name;

                // The ad-blocked check wins over night mode: order is 102 when ads are blocked,
                // otherwise 101 in night mode, otherwise 2 - vipReq. So vipReq 0 gives 2 and
                // vipReq 1 gives 1.
                if (MainApp.isAdBlocked) {
                    chapter.order = 102;
                } else if (MainApp.adManager.nightMode) {
                    chapter.order = 101;
                } else {
                    chapter.order = 2 - vipReq;
                }

                items.add(chapter);
            }

            // The last parsed row is always dropped, so only a response of two or more rows shows
            // a list. For example, three rows show two units, while one row shows the toast.
            if (items.size() > 1) {
                items.remove(items.size() - 1);
                ItemAdapter adapter = new ItemAdapter(getActivity(), items);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new ColumnItemClickListener(11, this));
            } else {
                Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "PDHome";
        return inflater.inflate(R.layout.fragment_pinduhome, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first title part is the ad manager's fontName and the second is the course name.
        activity.updateTitleBar(MainApp.adManager.fontName, "自然拼读");

        listView = rootView.findViewById(R.id.lvPindu);
        // Stored items already had their last row removed, so they are shown as they are without
        // another request.
        if (items != null && items.size() > 0) {
            if (items != null && items.size() > 0) {
                ItemAdapter adapter = new ItemAdapter(getActivity(), items);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new ColumnItemClickListener(11, this));
            } else {
                Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
            }
        } else {
            // Both codes are passed as strings; the first matches the retcode that onJsonResult
            // accepts.
            new ErrorBookRequest(activity).fetchSmallUnits(String.valueOf(120), String.valueOf(511));
        }
    }
}
