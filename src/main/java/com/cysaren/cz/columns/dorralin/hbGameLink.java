/*
 * Runs a word-matching game board. resetBoard takes words from DeviceUtil.listA and deals two
 * cells per word, one showing the word's title and one its category. It lays the cells out four to
 * a row, attaches one shared touch listener, and draws each cell through renderItem. renderItem
 * finds a cell's WordItemState through the view tag and picks its text and background from the
 * state's finished and position values. updateStats turns the counters and elapsedMillis into the
 * two labels, and onDestroyView and resetBoard both cancel any running countDownTimer.
 */
package com.cysaren.cz.columns.dorralin;

import adapter.BackgroundTask;
import adapter.TaskHolder;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.cz.columns.diandu.ColumnTouchListener;
import com.cysaren.app.utilitis.TimedAnimationDrawable;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.BackgroundResources;

import app.dorralin.audio.WordItemState;
import app.dorralin.audio.GameLinkWordListClick;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.permission.DeviceUtil;

import app.data.ShelfItem;

public class hbGameLink extends BaseMainFragment {

    public LinearLayout gameLayout;
    public LinearLayout linkItemContainer;
    /**
     * Cleared on every reset so that a pick from the previous board never carries into a new one.
     */
    public WordItemState selectedItem;
    public TextView timeText;
    public TextView rateText;
    public long elapsedMillis;
    public int totalCount;
    /**
     * Counts the pairs dealt on the current board, one per source word used, so it equals the
     * number of cells divided by two.
     */
    public int matchedPairs;
    public int correctCount;
    public ExerciseTimer countDownTimer;

    /**
     * Six explosion frames, loaded once per view and shared by every cell's bomb animation in
     * renderItem.
     */
    public ArrayList bombFrames;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        imagePath = "HBGameLink";
        return inflater.inflate(R.layout.fragment_gamelink, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(DeviceUtil.textC, "绘本单词游戏");

        gameLayout = (LinearLayout) rootView.findViewById(R.id.llGameLink);
        linkItemContainer = (LinearLayout) rootView.findViewById(R.id.llLinkItem);
        timeText = (TextView) rootView.findViewById(R.id.tvTimes);
        rateText = (TextView) rootView.findViewById(R.id.tvRate);

        // 动画帧准备
        bombFrames = new ArrayList();
        // The frames are loaded before resetBoard runs, because renderItem reads bombFrames when
        // it draws a cell.
        bombFrames.add(getResources().getDrawable(R.drawable.animate_bomb_1));
        bombFrames.add(getResources().getDrawable(R.drawable.animate_bomb_2));
        bombFrames.add(getResources().getDrawable(R.drawable.animate_bomb_3));
        bombFrames.add(getResources().getDrawable(R.drawable.animate_bomb_4));
        bombFrames.add(getResources().getDrawable(R.drawable.animate_bomb_5));
        bombFrames.add(getResources().getDrawable(R.drawable.animate_bomb_6));


        // 返回
        rootView.findViewById(R.id.ivBack).setOnClickListener(new GameLinkWordListClick(this));

        // resetBoard must come after the findViewById calls, since it uses linkItemContainer,
        // gameLayout and both labels.
        resetBoard();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Stops the timer so it does not keep running after the view is gone, and clears the field
        // so a later cancel is skipped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        System.gc();
    }

    // 显示成绩
    public final void updateStats() {
        String rateStr = "正确率";
        // The zero check avoids dividing by zero before any attempt; otherwise 3 correct out of 4
        // shows as "75.00%".
        if (totalCount == 0)
            rateStr += "  --";
        else {
            DecimalFormat df = new DecimalFormat("0.00%");
            rateStr += "  " + df.format(correctCount * 1.0 / totalCount);
        }
        rateText.setText(rateStr);

        String timeStr = "用时";
        if (elapsedMillis == 0)
            timeStr += "  --";
        else{
            // 分:秒.毫秒
            String min = (elapsedMillis / 60000) + "";
            // Minutes come from whole 60000 ms blocks and the remainder is shown as seconds with
            // milliseconds, so 75500 ms becomes "1:15.500".
            String second = new DecimalFormat("00.000").format(elapsedMillis % 60000 * 1.0 / 1000);
            timeStr += "  " + min + ":" + second;
        }
        timeText.setText(timeStr);
    }

    // 重置游戏面板
    public final void resetBoard() {
        // 取消前面的倒计时
        if (countDownTimer != null) {
            // Any timer from the previous board is stopped before the new board is built.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        System.gc();

        // 初始化
        ArrayList itemList;
        linkItemContainer.removeAllViews();
        selectedItem = null;
        itemList = new ArrayList();
        // 随机背景
        int bgIndex = new Random().nextInt(29);
        gameLayout.setBackgroundResource(BackgroundResources.backgrounds[bgIndex]);

        // The counters are zeroed before updateStats, so both labels start at "--".
        elapsedMillis = 0;
        totalCount = 0;
        correctCount = 0;
        matchedPairs = 0;
        updateStats();

        // 最多12个单词
        ArrayList srcList = DeviceUtil.listA;
        // The pair count is tiered by list size: for example, 18 words exceed 16, so 8 pairs are
        // dealt, giving 16 cells in 4 rows.
        int maxColumns = 12;
        if (srcList.size() > 24)
            maxColumns = 12;
        else if (srcList.size() > 20)
            maxColumns = 10;
        else if (srcList.size() > 16)
            maxColumns = 8;
        else
            maxColumns = 6;

        // The shuffle reorders the shared DeviceUtil.listA in place, so each reset of a list
        // longer than maxColumns can deal different words.
        Collections.shuffle(srcList);
        // The loop stops at whichever is smaller, the list size or maxColumns, so a short list
        // deals every word it has.
        for (int index = 0; index < srcList.size() && index < maxColumns; ++index) {
            ShelfItem vo = (ShelfItem) srcList.get(index);

            // Both cells of a word carry the same name and title and start at position 0. Only
            // finished differs, and renderItem uses it to show the title on one cell and the
            // category on the other.
            WordItemState item1 = new WordItemState();
            item1.name = vo.title;
            item1.title = vo.category;
            item1.position = 0;
            item1.finished = true;
            itemList.add(item1);

            WordItemState item2 = new WordItemState();
            item2.name = vo.title;
            item2.title = vo.category;
            item2.position = 0;
            item2.finished = false;
            itemList.add(item2);
            matchedPairs++;
        }
        // 内边距
        ColumnTouchListener listener = new ColumnTouchListener(13, this);
        int padding = getResources().getDimensionPixelSize(R.dimen.App_size_dp2);

        LinearLayout itemRow = null;
        for (int loop = 0; loop < itemList.size(); loop++) {
            final WordItemState vo = (WordItemState) itemList.get(loop);

            // 行,4个一行
            if (loop % 4 == 0) {
                // 新建一个行布局
                itemRow = new LinearLayout(activity);
                itemRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemRow.setLayoutParams(lineParams);

                // 加入容器
                linkItemContainer.addView(itemRow);
            }

            // 列
            LinearLayout itemColumn = new LinearLayout(activity);
            itemColumn.setOrientation(LinearLayout.HORIZONTAL);
            // Zero width with weight 1 gives each of the four cells an equal share of the row
            // width.
            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            columnParams.setMargins(padding, padding, padding, padding);
            columnParams.gravity = Gravity.CENTER;
            itemColumn.setGravity(Gravity.CENTER);
            itemColumn.setPadding(padding, padding, padding, padding);
            itemColumn.setLayoutParams(columnParams);

            // 功能按钮
            TextView textView = new TextView(activity);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.App_size_dp80), getResources().getDimensionPixelSize(R.dimen.App_size_dp80));
            textParams.gravity = Gravity.CENTER;
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.shape_gameitem_default);
            textView.setTextColor(0xFFFFFFFF);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setLayoutParams(textParams);

            itemColumn.addView(textView);

            // 加入行布局
            itemRow.addView(itemColumn);
            // The tag and vo.layout link the cell and its state in both directions, and renderItem
            // reads the state through the tag.
            itemColumn.setTag(vo);
            vo.layout = itemColumn;

            // 触摸
            itemColumn.setOnTouchListener(listener);

            // 初始化
            renderItem(itemColumn);
        }

        // 补满4个
        if (itemRow != null) {
            // The last row is padded with Space views of the same weight so its cells keep the
            // width of a full row. For example, 3 words give 6 cells, so the second row gets 2
            // fillers; a multiple of 4 gives addCount 0.
            int addCount = 4 - itemRow.getChildCount();
            for (int index = 0; index < addCount; index++) {
                // 加个空布局
                Space view = new Space(activity);
                LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                paramsView.setMargins(padding, padding, padding, padding);
                view.setLayoutParams(paramsView);
                itemRow.addView(view);
            }
        }

    }

    // 按状态刷新单元格
    public final void renderItem(View view) {
        // The state comes from the tag set in resetBoard, which links this cell to its
        // WordItemState.
        WordItemState vo = (WordItemState) view.getTag();
        LinearLayout root = (LinearLayout) view;
        TextView textView = (TextView) root.getChildAt(0);

        // 显示单词的一面
        if (vo.finished)
            textView.setText(vo.name);
        else
            textView.setText(vo.title);

        // 样式
        if (vo.position == 0)
            textView.setBackgroundResource(R.drawable.shape_gameitem_default);
        else if (vo.position == 1)
            textView.setBackgroundResource(R.drawable.shape_gameitem_press);
        else if (vo.position == 2)
            textView.setBackgroundResource(R.drawable.shape_gameitem_select);
        else if (vo.position == 3) {
            // 动画
            textView.setText("");

            // 动画帧准备
            if (vo.player == null) {
                // 帧动画
                TimedAnimationDrawable player = new TimedAnimationDrawable(new TaskHolder(this, vo, root, 27));

                // 加入
                for (Object draw : bombFrames) {
                    player.addFrame((Drawable) draw, 80);
                }

                // 循环时间计算,单位毫秒
                int duration = bombFrames.size() * 80;
                if (duration > 0) {
                    player.delayMillis = duration;
                } else {
                    player.delayMillis = 0;
                    for (int i = 0; i < player.getNumberOfFrames(); i++) {
                        player.delayMillis += player.getDuration(i);
                    }
                }

                // 背景
                textView.setBackground(player);

                vo.player = player;
                player.start();
            }
        } else if (vo.position == 4) {
            // 错误
            textView.setBackgroundResource(R.drawable.shape_gameitem_wrong);

            // 隐藏
            if (!vo.skipped) {
                vo.skipped = true;
                // 延时消失
                Handler handler = new Handler();
                handler.postDelayed(new BackgroundTask(this, vo, root, 4), 500);
            }
        } else if (vo.position == 5) {
            // 消失
            textView.setText("");
            textView.setBackground(null);
            textView.setBackgroundResource(R.drawable.shape_gameitem_disapear);

            // 解除绑定
            root.setTag(null);
            vo.layout = null;
        }

    }
}
