package com.cysaren.cz.columns.games;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.diandu.ColumnTouchListener;
import com.cysaren.app.utilitis.BaseActivity;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;

import app.dorralin.audio.DelayedRunnable;
import app.game.ui.CrossGameClickListener;
import app.game.ui.CrossResetClickListener;
import app.game.ui.CrossResultClickListener;
import app.game.ui.GridCellTag;
import app.listeners.AppUtils;
import app.permission.DeviceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;

import syneNia.DialogHelper;

/**
 * The cross game (单词填字): up to six words of the unit are laid out as a crossword; some of their
 * letters are blanked, and the user drags the letter tiles below onto the blanks (the dragging is
 * ColumnTouchListener kind 16). Each drop is checked at once; when every blank is filled the round
 * ends. In the endless mode (DeviceUtil.minValue == -100) every round is timed, rounds go on while
 * all blanks are right, and the counts carry over in DeviceUtil.cacheSize / tempLevel.
 *
 * <p>Slot tags: state 0 a given letter, 1 empty, 2 filled, 3 right, 4 wrong; label is the letter
 * expected. A tile's tag.view is its drag view, whose tag.view points back to the tile.
 */
public class gameCross extends BaseMainFragment {
    /** Largest grid side; words that do not fit are left out of the round. */
    public static final int GRID_SIZE = 10;
    /** Most words in one round (the tips dialog shows six lines). */
    public static final int MAX_WORDS = 6;

    public FrameLayout gameView;
    public LinearLayout slotBoard;
    public LinearLayout board;
    public TextView timesText;
    public TextView rateText;
    public ArrayList<TextView> tileViews = new ArrayList<>();
    public ArrayList<TextView> slotViews = new ArrayList<>();
    public TextView selectedView;
    public float startX;
    public float startY;
    public int containerWidth;
    public int containerHeight;
    public CountDownTimer timer;
    /** Time used (normal mode) or time left (endless mode), in milliseconds. */
    public long elapsedMillis;
    public int correctCount;
    public int attemptCount;
    public int totalPairs;
    /** Right answers of the earlier endless rounds. */
    public int baseCorrect;
    public ArrayList<String[]> words = new ArrayList<>();
    public String label1 = "", label2 = "", label3 = "", label4 = "", label5 = "", label6 = "";
    public String detail1 = "", detail2 = "", detail3 = "", detail4 = "", detail5 = "", detail6 = "";

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "GameCross";
        return inflater.inflate(R.layout.fragment_gamecross, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar("单词游戏", "单词填字");
        rootView.findViewById(R.id.ivBack).setOnClickListener(new CrossGameClickListener(this));
        rootView.findViewById(R.id.btReset).setOnClickListener(new CrossResetClickListener(this));
        rootView.findViewById(R.id.btTips).setOnClickListener(new CrossResultClickListener(this));
        gameView = (FrameLayout) rootView.findViewById(R.id.flGame);
        slotBoard = (LinearLayout) rootView.findViewById(R.id.llSlots);
        board = (LinearLayout) rootView.findViewById(R.id.llTiles);
        timesText = (TextView) rootView.findViewById(R.id.tvTimes);
        rateText = (TextView) rootView.findViewById(R.id.tvRate);
        gameView.setOnTouchListener(new ColumnTouchListener(16, this));
        resetGame();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Clears the board and asks for the words of this unit (or endless round). */
    public final void resetGame() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(View.inflate(getActivity(), R.layout.popwindow_waiting, null));
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        clearBoard();
        selectedView = null;
        elapsedMillis = 0;
        correctCount = 0;
        attemptCount = 0;
        totalPairs = 0;
        baseCorrect = DeviceUtil.minValue == -100 ? DeviceUtil.cacheSize : 0;
        updateStats();

        ErrorBookRequest request = new ErrorBookRequest(activity);
        HashMap map = AppUtils.singletonMap("funcid", String.valueOf(125));
        AppUtils.putIntAndPair(MainApp.adManager.bookId, map, "bookid", "unitid", DeviceUtil.defaultZero);
        map.put("index", String.valueOf(DeviceUtil.numberB));
        request.signRequest(map);
        request.mode = 1;
        request.url = "https://app.example/v3/game/gamecross";
        request.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
    }

    private void clearBoard() {
        slotBoard.removeAllViews();
        board.removeAllViews();
        // The drag views are the frame's children after its two boards.
        for (int i = gameView.getChildCount() - 1; i >= 0; i--) {
            View child = gameView.getChildAt(i);
            if (child != slotBoard && child != board) {
                gameView.removeViewAt(i);
            }
        }
        tileViews.clear();
        slotViews.clear();
        words.clear();
    }

    @Override
    public final void onJsonResult(int funcId, String tag, JSONArray data, String message) {
        if (funcId != 125) {
            return;
        }
        ArrayList<String[]> candidates = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONArray row = data.optJSONArray(i);
                if (row == null) {
                    continue;
                }
                // Only plain words of 2 to GRID_SIZE letters can go into the grid.
                String english = row.optString(0, "").trim().toLowerCase();
                if (english.length() >= 2 && english.length() <= GRID_SIZE && english.matches("[a-z]+")) {
                    candidates.add(new String[]{english, row.optString(1, "")});
                }
            }
        }
        buildPuzzle(candidates);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // The board size is read once the frame is laid out.
        gameView.post(new DelayedRunnable(12, this));
    }

    /**
     * Places the words on a GRID_SIZE square: the first across, each next one crossing a letter
     * of a placed word, across or down, without touching other words. Then about half of each
     * word's letters become blanks (at least one per word); crossing letters stay given.
     */
    public final void buildPuzzle(ArrayList<String[]> candidates) {
        char[][] grid = new char[GRID_SIZE][GRID_SIZE];
        boolean[][] crossing = new boolean[GRID_SIZE][GRID_SIZE];
        ArrayList<int[]> placements = new ArrayList<>();
        Collections.shuffle(candidates);
        for (String[] word : candidates) {
            if (words.size() >= MAX_WORDS) {
                break;
            }
            // The first word goes across the middle row.
            int[] place = words.isEmpty() ? new int[]{GRID_SIZE / 2, (GRID_SIZE - word[0].length()) / 2, 0} : findPlace(grid, word[0]);
            if (place == null) {
                continue;
            }
            int row = place[0];
            int col = place[1];
            int down = place[2];
            for (int k = 0; k < word[0].length(); k++) {
                int r = down == 1 ? row + k : row;
                int c = down == 1 ? col : col + k;
                if (grid[r][c] != 0) {
                    crossing[r][c] = true;
                }
                grid[r][c] = word[0].charAt(k);
            }
            placements.add(new int[]{row, col, down});
            words.add(word);
        }
        setLabels();

        // Blanks: about half the letters of each word, never a crossing letter.
        boolean[][] blank = new boolean[GRID_SIZE][GRID_SIZE];
        Random random = new Random();
        for (int w = 0; w < words.size(); w++) {
            String text = words.get(w)[0];
            int[] place = placements.get(w);
            ArrayList<Integer> open = new ArrayList<>();
            for (int k = 0; k < text.length(); k++) {
                int r = place[2] == 1 ? place[0] + k : place[0];
                int c = place[2] == 1 ? place[1] : place[1] + k;
                if (!crossing[r][c]) {
                    open.add(k);
                }
            }
            Collections.shuffle(open, random);
            int count = Math.max(1, text.length() / 2);
            for (int n = 0; n < count && n < open.size(); n++) {
                int k = open.get(n);
                int r = place[2] == 1 ? place[0] + k : place[0];
                int c = place[2] == 1 ? place[1] : place[1] + k;
                blank[r][c] = true;
            }
        }

        // Only the rows and columns in use are shown.
        int top = GRID_SIZE, bottom = -1, left = GRID_SIZE, right = -1;
        for (int r = 0; r < GRID_SIZE; r++) {
            for (int c = 0; c < GRID_SIZE; c++) {
                if (grid[r][c] != 0) {
                    top = Math.min(top, r);
                    bottom = Math.max(bottom, r);
                    left = Math.min(left, c);
                    right = Math.max(right, c);
                }
            }
        }
        if (bottom < 0) {
            return;
        }
        int columns = right - left + 1;
        int margin = getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
        int cellSize = Math.min(getResources().getDimensionPixelSize(R.dimen.App_size_dp36),
                (MainApp.reserved - getResources().getDimensionPixelSize(R.dimen.App_size_dp16)) / Math.max(columns, 8) - margin * 2);

        // Slots: slotBoard > grid column > row > cell, the nesting ColumnTouchListener measures.
        LinearLayout slotGrid = new LinearLayout(activity);
        slotGrid.setOrientation(LinearLayout.VERTICAL);
        slotBoard.addView(slotGrid);
        ArrayList<String> letters = new ArrayList<>();
        for (int r = top; r <= bottom; r++) {
            LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            slotGrid.addView(rowLayout);
            for (int c = left; c <= right; c++) {
                TextView cell = newCell(cellSize, margin);
                if (grid[r][c] == 0) {
                    cell.setVisibility(View.INVISIBLE);
                } else {
                    GridCellTag cellTag = new GridCellTag();
                    cellTag.label = String.valueOf(grid[r][c]);
                    if (blank[r][c]) {
                        cellTag.state = 1;
                        cell.setBackgroundResource(R.drawable.shape_gameitem_select);
                        letters.add(cellTag.label);
                        totalPairs++;
                    } else {
                        cellTag.state = 0;
                        cell.setText(cellTag.label);
                    }
                    cell.setTag(cellTag);
                    slotViews.add(cell);
                }
                rowLayout.addView(cell);
            }
        }

        // Tiles: the blanked letters, shuffled, eight to a row, each with its hidden drag view.
        Collections.shuffle(letters, random);
        LinearLayout tileGrid = new LinearLayout(activity);
        tileGrid.setOrientation(LinearLayout.VERTICAL);
        board.addView(tileGrid);
        LinearLayout tileRow = null;
        for (int i = 0; i < letters.size(); i++) {
            if (i % 8 == 0) {
                tileRow = new LinearLayout(activity);
                tileRow.setOrientation(LinearLayout.HORIZONTAL);
                tileGrid.addView(tileRow);
            }
            TextView tile = newCell(cellSize, margin);
            tile.setText(letters.get(i));
            TextView dragView = newCell(cellSize, margin);
            dragView.setText(letters.get(i));
            dragView.setBackgroundResource(R.drawable.shape_gameitem_press);
            dragView.setVisibility(View.INVISIBLE);
            GridCellTag tileTag = new GridCellTag();
            tileTag.label = letters.get(i);
            tileTag.state = 1;
            tileTag.view = dragView;
            tile.setTag(tileTag);
            GridCellTag dragTag = new GridCellTag();
            dragTag.label = letters.get(i);
            dragTag.view = tile;
            dragView.setTag(dragTag);
            tileRow.addView(tile);
            gameView.addView(dragView, new FrameLayout.LayoutParams(cellSize, cellSize));
            tileViews.add(tile);
        }
        updateStats();
    }

    /** Finds where word crosses a placed letter: {row, col, down}, or null. */
    private static int[] findPlace(char[][] grid, String word) {
        for (int r = 0; r < GRID_SIZE; r++) {
            for (int c = 0; c < GRID_SIZE; c++) {
                if (grid[r][c] == 0) {
                    continue;
                }
                for (int k = 0; k < word.length(); k++) {
                    if (word.charAt(k) != grid[r][c]) {
                        continue;
                    }
                    for (int down = 0; down <= 1; down++) {
                        int row = down == 1 ? r - k : r;
                        int col = down == 1 ? c : c - k;
                        if (fits(grid, word, row, col, down == 1)) {
                            return new int[]{row, col, down};
                        }
                    }
                }
            }
        }
        return null;
    }

    /** True when word fits at row/col, matching letters it crosses and touching no other word. */
    private static boolean fits(char[][] grid, String word, int row, int col, boolean down) {
        int dr = down ? 1 : 0;
        int dc = down ? 0 : 1;
        int endR = row + dr * (word.length() - 1);
        int endC = col + dc * (word.length() - 1);
        if (row < 0 || col < 0 || endR >= GRID_SIZE || endC >= GRID_SIZE) {
            return false;
        }
        // The cells just before and after the word must be empty.
        if (inGrid(row - dr, col - dc) && grid[row - dr][col - dc] != 0) {
            return false;
        }
        if (inGrid(endR + dr, endC + dc) && grid[endR + dr][endC + dc] != 0) {
            return false;
        }
        int crossings = 0;
        for (int k = 0; k < word.length(); k++) {
            int r = row + dr * k;
            int c = col + dc * k;
            if (grid[r][c] != 0) {
                // A crossed letter may not belong to a word running the same way.
                if (grid[r][c] != word.charAt(k) || (inGrid(r - dr, c - dc) && grid[r - dr][c - dc] != 0) || (inGrid(r + dr, c + dc) && grid[r + dr][c + dc] != 0)) {
                    return false;
                }
                crossings++;
            } else {
                // A new letter may not sit beside another word's letter.
                if ((inGrid(r + dc, c + dr) && grid[r + dc][c + dr] != 0) || (inGrid(r - dc, c - dr) && grid[r - dc][c - dr] != 0)) {
                    return false;
                }
            }
        }
        return crossings > 0 && crossings < word.length();
    }

    private static boolean inGrid(int r, int c) {
        return r >= 0 && c >= 0 && r < GRID_SIZE && c < GRID_SIZE;
    }

    private TextView newCell(int cellSize, int margin) {
        TextView cell = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize, cellSize);
        params.setMargins(margin, margin, margin, margin);
        cell.setLayoutParams(params);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.WHITE);
        cell.setTextSize(18.0f);
        cell.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        cell.setBackgroundResource(R.drawable.shape_gameitem_default);
        return cell;
    }

    /** The tips: each word of the round with its meaning. */
    private void setLabels() {
        String[] labels = new String[MAX_WORDS];
        String[] details = new String[MAX_WORDS];
        for (int i = 0; i < MAX_WORDS; i++) {
            labels[i] = i < words.size() ? words.get(i)[0] : "";
            details[i] = i < words.size() ? words.get(i)[1] : "";
        }
        label1 = labels[0]; label2 = labels[1]; label3 = labels[2];
        label4 = labels[3]; label5 = labels[4]; label6 = labels[5];
        detail1 = details[0]; detail2 = details[1]; detail3 = details[2];
        detail4 = details[3]; detail5 = details[4]; detail6 = details[5];
    }

    /** Shows the right rate and the time (time used, or in endless mode the round and time left). */
    public final void updateStats() {
        String rate;
        if (DeviceUtil.minValue == -100) {
            rate = DeviceUtil.tempLevel == 0 ? "正确率  --" : "正确率  " + new DecimalFormat("0.00%").format(DeviceUtil.cacheSize * 1.0 / DeviceUtil.tempLevel);
        } else {
            rate = attemptCount == 0 ? "正确率  --" : "正确率  " + new DecimalFormat("0.00%").format(correctCount * 1.0 / attemptCount);
        }
        rateText.setText(rate);
        String header = DeviceUtil.minValue == -100 ? "第" + (DeviceUtil.numberB + 1) + "关  剩下" : "用时";
        if (elapsedMillis == 0) {
            timesText.setText(header + "  --");
        } else {
            long minutes = elapsedMillis / 60000;
            String seconds = new DecimalFormat("00.000").format((elapsedMillis % 60000) / 1000.0);
            timesText.setText(header + "  " + minutes + ":" + seconds);
        }
    }

    /** Every blank is filled: the round (or the game) ends; hasWrong when a blank is wrong. */
    public final void finishRound(boolean hasWrong) {
        finishGame(hasWrong);
    }

    /** Ends the game: sound, result sent (gamelinkfinish with this game's type), finish dialog. */
    public final void finishGame(boolean failed) {
        if (failed) {
            BaseActivity baseActivity = activity;
            MediaPlayer failPlayer = baseActivity.failPlayer;
            if (failPlayer != null && MainApp.settings.openAudio) {
                failPlayer.seekTo(0);
                failPlayer.start();
            }
        } else {
            activity.playSuccessSound();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        String rate;
        String times;
        if (DeviceUtil.minValue == -100) {
            rate = DeviceUtil.tempLevel == 0 ? "0" : String.valueOf(Math.round(DeviceUtil.cacheSize * 10000.0 / DeviceUtil.tempLevel));
            times = String.valueOf(DeviceUtil.numberB + 1);
        } else {
            rate = attemptCount == 0 ? "0" : String.valueOf(Math.round(correctCount * 10000.0 / attemptCount));
            times = elapsedMillis == 0 ? "0" : String.valueOf(Math.round(elapsedMillis / 1000.0));
        }
        new ErrorBookRequest(activity).submitGameResult(String.valueOf(124), DeviceUtil.defaultZero, times, rate, String.valueOf(MainApp.adManager.gameMode));
        int isSuccess = 0;
        String summary;
        if (DeviceUtil.minValue == -100) {
            isSuccess = failed ? -1 : 1;
            summary = failed ? "您一共闯过了" + DeviceUtil.numberB + "关!" : "第" + (DeviceUtil.numberB + 1) + "关完成!";
        } else {
            if (DeviceUtil.listB != null && DeviceUtil.minValue < DeviceUtil.listB.size() - 1) {
                isSuccess = 1;
            }
            summary = timesText.getText().toString();
        }
        new DialogHelper(activity, summary, rateText.getText().toString(), isSuccess, new CrossGameCallback(this)).showDialog();
    }
}
