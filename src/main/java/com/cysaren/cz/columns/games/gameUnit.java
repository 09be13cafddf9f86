/*
 * Loads the word game's per-level results from the server and shows them in a grid, with a summary
 * strip above it. onViewCreated shows a waiting popup, sends a signed request whose funcid is 122,
 * and sets up the grid. onJsonResult then handles the reply with that same id: it fills
 * resultList, refreshes the adapter, fills and reveals the summary strip, and closes the popup.
 * The popup field is shared, so whichever of onJsonResult or onDestroyView runs first dismisses
 * and clears it, and the other skips it.
 */
package com.cysaren.cz.columns.games;

import app.listeners.AppUtils;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.game.ui.GameUnitStartListener;
import app.data.PageInfo;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.MultiTypeAdapter;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.app.utilitis.AutoRowHeightGridView;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class gameUnit extends BaseMainFragment {
    public MultiTypeAdapter adapter;
    /**
     * One PageInfo per level row, in server order; it is created in onViewCreated, so a reply must
     * not be handled before that.
     */
    public ArrayList resultList;
    public LayoutInflater inflater;
    public LinearLayout continueLayout;
    public TextView continueCountView, continueRateView;

    @Override
    public final void onJsonResult(int id, String url, JSONArray jarray, String errorString) {
        if (id == 122) {
            // Both stay 0 when no summary row arrives, so the strip then reads 0 levels and 0%.
            int totalRate = 0, totalTime = 0;
            if (jarray != null) {
                for (int i = 0; i < jarray.length(); ++i) {
                    JSONArray item = jarray.optJSONArray(i);
                    //第二列为0的行是汇总数据，其余每行是一关
                    int ul = item.optInt(0, -1), uh = item.optInt(1, 0);
                    String us = item.optString(2, "");
                    int ut = item.optInt(3, 0), uu = item.optInt(4, 0);
                    // A zero second column marks the summary row: its fourth column is the overall
                    // rate and its fifth column is the level count shown in the strip.
                    if (uh == 0) {
                        totalRate = ut;
                        totalTime = uu;
                    }
                    else {
                        PageInfo info = new PageInfo();
                        info.id = us;
                        // ut is a rate scaled by 100, and integer division turns it into a whole
                        // percent; for example, 8750 becomes "87%", while 0 shows "--".
                        if (ut == 0)
                            info.bookId = "--";
                        else
                            info.bookId = ut / 100 + "%";
                        // uu is split into minutes and seconds without zero padding; for example,
                        // 125 becomes 2'5", while 0 shows "--".
                        if (uu == 0)
                            info.title = "--";
                        else
                            info.title = (uu / 60) + "'" + (uu % 60) + "\"";
                        info.width = ul;
                        info.height = uh;
                        // The size taken before add gives each entry its 0-based position in
                        // resultList.
                        info.number = resultList.size();
                        resultList.add(info);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            //显示闯关结果
            continueLayout.setVisibility(View.VISIBLE);
            continueCountView.setText("已连过" + totalTime + "关");
            continueRateView.setText("总正确率" + ((totalRate / 100) + "%"));
            FrameLayout flContinueTitle = rootView.findViewById(R.id.flContinueTitle);
            // The lock overlay on the strip title appears only when neither night mode nor the
            // ad-blocked flag is set.
            if (MainApp.adManager.nightMode || MainApp.isAdBlocked)
                flContinueTitle.setForeground(null);
            else
                flContinueTitle.setForeground(getResources().getDrawable(R.drawable.ic_locked));
            continueLayout.setOnClickListener(new GameUnitStartListener(this));
            // The reply closes the waiting popup opened in onViewCreated; clearing the field stops
            // onDestroyView from dismissing it again.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Sets the inherited imagePath field for this screen.
        imagePath = "GameUnit";
        return inflater.inflate(R.layout.fragment_gameunit, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(MainApp.adManager.fontName, "单词游戏");
        continueLayout = rootView.findViewById(R.id.llContinue);
        continueCountView = rootView.findViewById(R.id.tvContinueCount);
        continueRateView = rootView.findViewById(R.id.tvContinueRate);
        // The strip stays hidden, but keeps its space, until onJsonResult fills it.
        continueLayout.setVisibility(View.INVISIBLE);
        // This focusable waiting popup is centred on the activity's window until the reply or view
        // destruction closes it.
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        View view2 = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        popupWindow.setContentView(view2);
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        resultList = new ArrayList();
        ErrorBookRequest request = new ErrorBookRequest(activity);
        String gameType = String.valueOf(MainApp.adManager.gameMode);
        // The funcid value 122 is the id that onJsonResult checks; the book id and game mode are
        // added to the map before it is signed.
        HashMap map = AppUtils.mapOfPairs("funcid", String.valueOf(122), "marketid", "E");
        AppUtils.putIntAndPair(MainApp.adManager.bookId, map, "bookid", "gametype", gameType);
        request.signRequest(map);
        request.mode = 1;
        request.url = "https://app.service.example/v3/game/gameunit";
        request.executeOnExecutor(ErrorBookRequest.cachedExecutor);
        AutoRowHeightGridView gridView = rootView.findViewById(R.id.gvGameUnit);
        adapter = new MultiTypeAdapter(this, 2);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ColumnItemClickListener(18, this));
        // Integer division gives the column count; for example, 1080 divided by a 78dp cell of 234
        // px gives 4 columns.
        gridView.setNumColumns(MainApp.reserved / MiscUtils.dpToPx(activity, 78.0F));
    }
}
