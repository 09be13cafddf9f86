/*
 * Runs a word-matching board inside a fragment. resetGame clears the board, shows a waiting popup
 * and requests word pairs with function id 123. onJsonResult turns each English–Chinese pair into
 * two cards, shuffles them and lays them out four per row. Each cell and its card point to each
 * other through the view tag and card.layout, and bindCell redraws a cell from its card's
 * contentView state. updateStats and finishGame read either DeviceUtil's shared counters, when
 * DeviceUtil.minValue is -100 (level mode), or this fragment's own counters.
 */
package com.cysaren.cz.columns.games;

import app.game.ui.DialogViewHolder;
import app.game.ui.LinkGameCallback;
import app.game.ui.LinkGameClickListener;
import app.listeners.AppUtils;
import app.permission.DeviceUtil;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Space;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.diandu.ColumnTouchListener;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BackgroundResources;
import com.cysaren.app.utilitis.BaseActivity;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.TimedAnimationDrawable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import syneNia.DialogHelper;


public class gameLink extends BaseMainFragment {

    public DialogViewHolder selectedCard;
    public LinearLayout itemContainer;
    public LinearLayout linkLayout;
    public TextView timesText;
    public TextView rateText;
    /**
     * Only cancelled and cleared here, in resetGame, finishGame and onDestroyView, so an old
     * countdown can't keep firing after a reset.
     */
    public CountDownTimer timer;
    /**
     * Elapsed game time in milliseconds; zero makes updateStats show a placeholder and finishGame
     * report 0.
     */
    public long elapsedMillis;
    /**
     * Attempts and correct matches give the accuracy outside level mode; pairCount grows by one
     * per response row.
     */
    public int totalCount, correctCount, pairCount;
    /**
     * Cards reuse DialogViewHolder as game state: title holds the English word, message the
     * Chinese one, dialog picks which side the tile shows, and contentView holds its visual state.
     */
    public ArrayList<DialogViewHolder> cards;
    /**
     * Loaded once in onViewCreated and shared by every card's bomb animation in bindCell.
     */
    public ArrayList<Drawable> bombFrames;

    @Override
    public final android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
            android.os.Bundle savedInstanceState) {
        imagePath = "GameLink";
        return inflater.inflate(R.layout.fragment_gamelink, container, false);
    }

    @Override
    public final void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar("单词游戏", "单词连连看");

        rootView.findViewById(R.id.ivBack).setOnClickListener(new LinkGameClickListener(this));
        itemContainer = rootView.findViewById(R.id.llLinkItem);
        timesText = rootView.findViewById(R.id.tvTimes);
        rateText = rootView.findViewById(R.id.tvRate);
        linkLayout = rootView.findViewById(R.id.llGameLink);

        bombFrames = new ArrayList<>();
        bombFrames.add(this.getResources().getDrawable(R.drawable.animate_bomb_1));
        bombFrames.add(this.getResources().getDrawable(R.drawable.animate_bomb_2));
        bombFrames.add(this.getResources().getDrawable(R.drawable.animate_bomb_3));
        bombFrames.add(this.getResources().getDrawable(R.drawable.animate_bomb_4));
        bombFrames.add(this.getResources().getDrawable(R.drawable.animate_bomb_5));
        bombFrames.add(this.getResources().getDrawable(R.drawable.animate_bomb_6));

        // Starts the first round; resetGame also creates the cards list that onJsonResult appends
        // to.
        resetGame();
    }

    @Override
    public final void onJsonResult(int funcId, String status, org.json.JSONArray data, String page) {
        // Only the function id that resetGame requests is handled. Each row is an array with the
        // English word first and the Chinese one second, and missing entries become empty strings.
        if (funcId == 123) {
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    org.json.JSONArray item = data.optJSONArray(i);
                    String english = item.optString(0, "");
                    String chinese = item.optString(1, "");

                    // Each pair yields two cards carrying both words: dialog true shows the
                    // English side, false the Chinese side, and both start in state 0.
                    DialogViewHolder engCard = new DialogViewHolder();
                    engCard.title = english;
                    engCard.message = chinese;
                    engCard.contentView = 0;
                    engCard.dialog = true;
                    cards.add(engCard);

                    DialogViewHolder cnCard = new DialogViewHolder();
                    cnCard.title = english;
                    cnCard.message = chinese;
                    cnCard.contentView = 0;
                    cnCard.dialog = false;
                    cards.add(cnCard);

                    pairCount++;
                }
            }

            // Shuffling mixes the two halves of each pair across the board. If no rows were added,
            // cards stays empty, no row is built, and only the popup is dismissed.
            Collections.shuffle(cards);
            android.view.ViewGroup currentRow = null;
            ColumnTouchListener touchListener = new ColumnTouchListener(17, this);
            int margin = this.getResources().getDimensionPixelSize(R.dimen.App_size_dp2);

            for (int ci = 0; ci < cards.size(); ci++) {
                DialogViewHolder card = cards.get(ci);

                // Every fourth card starts a new horizontal row, so 10 cards give rows of 4, 4 and
                // 2.
                if (ci % 4 == 0) {
                    currentRow = new LinearLayout(this.activity);
                    ((LinearLayout) currentRow).setOrientation(android.widget.LinearLayout.HORIZONTAL);
                    currentRow.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
                    this.itemContainer.addView(currentRow);
                }

                LinearLayout cell = new LinearLayout(this.activity);
                cell.setOrientation(android.widget.LinearLayout.HORIZONTAL);
                // Width 0 with weight 1 gives every cell in a row an equal share; gravity 17 is
                // Gravity.CENTER.
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                cellParams.setMargins(margin, margin, margin, margin);
                cellParams.gravity = 17;
                cell.setGravity(17);
                cell.setPadding(margin, margin, margin, margin);
                cell.setLayoutParams(cellParams);

                TextView tv = new TextView(this.activity);
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                        this.getResources().getDimensionPixelSize(R.dimen.App_size_dp80),
                        this.getResources().getDimensionPixelSize(R.dimen.App_size_dp80));
                tvParams.gravity = 17;
                tv.setGravity(17);
                tv.setBackgroundResource(R.drawable.shape_gameitem_default);
                tv.setTextColor(android.graphics.Color.WHITE);
                tv.setTypeface(android.graphics.Typeface.defaultFromStyle(android.graphics.Typeface.BOLD));
                tv.setLayoutParams(tvParams);

                cell.addView(tv);
                ((LinearLayout) currentRow).addView(cell);
                // Tag and card.layout link cell and card both ways. The tag must be set before
                // bindCell, which reads it.
                cell.setTag(card);
                card.layout = cell;
                // One touch listener instance is shared by all cells.
                cell.setOnTouchListener(touchListener);
                bindCell(cell);
            }

            // Pads the last row with weighted spacers so its cells keep the width of cells in full
            // rows: for 10 cards the last row has 2 cells and gets 2 spacers, and a full last row
            // gets none.
            if (currentRow != null) {
                int emptyCount = 4 - ((LinearLayout) currentRow).getChildCount();
                for (int ei = 0; ei < emptyCount; ei++) {
                    View spacer = new Space(this.activity);
                    ViewGroup.MarginLayoutParams spacerParams = new LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    spacerParams.setMargins(margin, margin, margin, margin);
                    spacer.setLayoutParams(spacerParams);
                    ((LinearLayout) currentRow).addView(spacer);
                }
            }

            // Removes the waiting popup that resetGame showed.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    /**
     * Level mode divides DeviceUtil.cacheSize by tempLevel and labels the level as numberB + 1.
     * The other mode divides correctCount by totalCount and uses a time label. A zero divisor
     * shows a placeholder instead of dividing.
     */
    public final void updateStats() {
        String rateStr;
        if (DeviceUtil.minValue == -100) {
            if (DeviceUtil.tempLevel == 0) {
                rateStr = "正确率  --";
            } else {
                DecimalFormat df = new DecimalFormat("0.00%");
                rateStr = "正确率  " + df.format(DeviceUtil.cacheSize * 1.0 / DeviceUtil.tempLevel);
            }
        } else {
            if (totalCount == 0) {
                rateStr = "正确率  --";
            } else {
                DecimalFormat df = new DecimalFormat("0.00%");
                // The 0.00% pattern multiplies by 100, so 7 correct of 8 shows 87.50%.
                rateStr = "正确率  " + df.format(correctCount * 1.0 / totalCount);
            }
        }
        rateText.setText(rateStr);

        String header = DeviceUtil.minValue == -100 ? "第" + (DeviceUtil.numberB + 1) + "关  剩下" : "用时";

        String timeStr;
        if (elapsedMillis == 0) {
            timeStr = AppUtils.concat2(header, "  --");
        } else {
            // Splits the time into whole minutes and the milliseconds left over: 83456 ms gives 1
            // and 23456, shown as 1:23.456. The 00 pattern pads 5200 ms to 0:05.200.
            long minutes = elapsedMillis / 60000;
            long remainder = elapsedMillis % 60000;
            DecimalFormat df = new DecimalFormat("00.000");
            String secondsFmt = df.format(remainder * 1.0 / 1000.0);
            timeStr = header + "  " + minutes + ":" + secondsFmt;
        }
        timesText.setText(timeStr);
    }

    /**
     * Renders one cell from the card in its tag, so the tag must be set and child 0 must be the
     * TextView built in onJsonResult. A contentView value that matches no case below leaves the
     * background as it is.
     */
    public final void bindCell(android.view.View cellView) {
        DialogViewHolder card = (DialogViewHolder) cellView.getTag();
        ViewGroup cell = (LinearLayout) cellView;
        TextView tv = (TextView) cell.getChildAt(0);

        if (card.dialog) {
            tv.setText(card.title);
        } else {
            tv.setText(card.message);
        }

        switch (card.contentView) {
            case 0: // default
                tv.setBackgroundResource(R.drawable.shape_gameitem_default);
                break;

            case 1: // pressed
                tv.setBackgroundResource(R.drawable.shape_gameitem_press);
                break;

            case 2: // selected
                tv.setBackgroundResource(R.drawable.shape_gameitem_select);
                break;

            case 4: // wrong
                tv.setBackgroundResource(R.drawable.shape_gameitem_wrong);
                // The callback flag keeps repeated binds in this state from queuing more than one
                // WrongCardReset, which runs 500 ms later with the card and cell.
                if (!card.callback) {
                    card.callback = true;
                    new android.os.Handler().postDelayed(new WrongCardReset(this, card, (LinearLayout) cell), 500);
                }
                break;

            case 3:
                tv.setText("");
                // The animation is built only once per card, so rebinding during the explosion
                // doesn't restart it.
                if (card.follower == null) {
                    card.follower = new TimedAnimationDrawable(new DialogHelper(this, card, cell, 7));
                    int frameDuration = 80;
                    for (Drawable frame : this.bombFrames) {
                        card.follower.addFrame(frame, frameDuration);
                    }
                    // Total animation length; falls back to summing the frame durations
                    TimedAnimationDrawable animation = card.follower;
                    // Six frames at 80 ms each give 480 ms.
                    int total = this.bombFrames.size() * frameDuration;
                    if (total > 0) {
                        animation.delayMillis = total;
                    } else {
                        animation.delayMillis = 0;
                        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                            animation.delayMillis = animation.getDuration(i) + animation.delayMillis;
                        }
                    }
                    tv.setBackground(card.follower);
                    card.follower.start();
                }
                break;

            // Emptied slot: clearing the tag and card.layout breaks the two-way link, leaving the
            // cell with no card.
            case 5:
                tv.setText("");
                tv.setBackground(null);
                tv.setBackgroundResource(R.drawable.shape_gameitem_disapear);
                cellView.setTag(null);
                card.layout = null;
                break;
        }
    }

    /**
     * Can run mid-round. It first dismisses any popup and cancels any timer, then empties the
     * board before showing the waiting popup and sending a new request.
     */
    public final void resetGame() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        System.gc();

        itemContainer.removeAllViews();
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        View popupView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        popupWindow.setContentView(popupView);
        // Gravity 17 centres the waiting popup over the window until onJsonResult dismisses it.
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), 17, 0, 0);

        timer = null;
        selectedCard = null;
        // A fresh list must exist before the response arrives, because onJsonResult appends to
        // cards.
        cards = new ArrayList<>();

        ErrorBookRequest requestTask = new ErrorBookRequest(activity);
        // Function id 123 is the one onJsonResult responds to; index carries DeviceUtil.numberB,
        // which updateStats shows, plus one, as the level.
        String funcId = String.valueOf(123);
        String unitId = DeviceUtil.defaultZero;
        String index = String.valueOf(DeviceUtil.numberB);
        HashMap map = AppUtils.singletonMap("funcid", funcId);
        AppUtils.putIntAndPair(MainApp.adManager.bookId, map, "bookid", "unitid", unitId);
        map.put("index", index);
        requestTask.signRequest(map);
        requestTask.mode = 1;
        requestTask.url = "https://app.example/v3/game/gamelink";
        requestTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);

        // nextInt(29) yields 0 to 28, so only the first 29 backgrounds can be picked.
        linkLayout.setBackgroundResource(BackgroundResources.backgrounds[new Random().nextInt(29)]);

        // Counters are zeroed before updateStats, so outside level mode both labels show
        // placeholders for the new round.
        elapsedMillis = 0;
        totalCount = 0;
        correctCount = 0;
        pairCount = 0;
        updateStats();
    }

    /**
     * Static and takes the fragment explicitly. showFailed picks the failure sound and, in level
     * mode, a failure result.
     */
    public static void finishGame(gameLink link, boolean showFailed) {
        String dialogMessage;
        String dialogTitle;
        String summary;
        int isSuccess = 0;

        if (showFailed) {
            BaseActivity activity = link.activity;
            MediaPlayer failPlayer = activity.failPlayer;
            // Rewinds so the whole clip plays again; skipped when there is no player or audio is
            // off.
            if (failPlayer != null && MainApp.settings.openAudio) {
                failPlayer.seekTo(0);
                activity.failPlayer.start();
            }
        } else {
            link.activity.playSuccessSound();
        }

        if (link.timer != null) {
            link.timer.cancel();
            link.timer = null;
        }

        if (DeviceUtil.minValue == -100) {
            // Accuracy is sent as a rounded integer in hundredths of a percent, so 7 of 8 gives
            // 8750. In level mode the other value is the level number, numberB + 1.
            dialogMessage = DeviceUtil.tempLevel == 0 ? "0" : String.valueOf(Math.round(DeviceUtil.cacheSize * 10000.0 / DeviceUtil.tempLevel));
            dialogTitle = String.valueOf(DeviceUtil.numberB + 1);
        } else {
            dialogMessage = link.totalCount == 0 ? "0" : String.valueOf(Math.round(link.correctCount * 10000.0 / link.totalCount));
            // Time is sent in whole seconds, rounded: 83456 ms gives 83.
            dialogTitle = link.elapsedMillis == 0 ? "0" : String.valueOf(Math.round(link.elapsedMillis / 1000.0));
        }

        ErrorBookRequest requestTask = new ErrorBookRequest(link.activity);
        // Function id 124 submits the result; the two values computed above go in as the third and
        // fourth arguments.
        requestTask.submitGameResult(String.valueOf(124), DeviceUtil.defaultZero, dialogTitle, dialogMessage, String.valueOf(MainApp.adManager.gameMode));

        if (DeviceUtil.minValue == -100) {
            // Level mode reports -1 on failure and 1 on success. The other mode reports 1 only
            // while minValue is below the last index of listB, so at the last entry it stays 0.
            isSuccess = showFailed ? -1 : 1;
            summary = "您一共连过了" + (DeviceUtil.numberB + 1) + "关!";
        } else {
            if (DeviceUtil.minValue < DeviceUtil.listB.size() - 1) {
                isSuccess = 1;
            }
            summary = link.timesText.getText().toString();
        }

        // The dialog shows the text the two stat labels currently hold, with LinkGameCallback
        // passed in for its response.
        new DialogHelper(link.activity, summary, link.rateText.getText().toString(), isSuccess, new LinkGameCallback(link)).showDialog();
    }

    @Override
    public final void onDestroyView() {
        // Dismissing the popup and cancelling the timer keeps neither running once the fragment's
        // views are gone.
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        System.gc();
    }
}
