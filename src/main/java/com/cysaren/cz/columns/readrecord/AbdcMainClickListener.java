/*
 * Handles taps on the word-study screen owned by AbdcMain, telling buttons apart by comparing the
 * view with the fields of main. The read and spell buttons each open a new non-cancelable dialog
 * that is MainApp.reserved wide. The three level buttons move the current word between the
 * per-unit level counters in MainApp.adManager.selectedUnits, store the new level on the word,
 * upload it, and then move main on to another word. A word set to level 5 leaves main.words, and
 * when the list becomes empty the screen navigates to the unit list and shows a completion
 * animation.
 */
package com.cysaren.cz.columns.readrecord;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.GifView;

import java.util.HashMap;

import app.listeners.AppUtils;

public final class AbdcMainClickListener implements View.OnClickListener {

    public final AbdcMain main; //所属的class

    public AbdcMainClickListener(AbdcMain main) { this.main = main; }

    @Override
    public void onClick(View view) {


        if (view == main.readButton) {
            AbdcRecordDialog recordDialog = new AbdcRecordDialog(main.activity, main.currentWord);
            if (recordDialog.dialog != null) {
                if (recordDialog.dialog.getWindow() != null) {
                    recordDialog.dialog.getWindow().setContentView(recordDialog.dialogView);
                    recordDialog.dialog.getWindow().setLayout(MainApp.reserved, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Non-cancelable, so the back key cannot close the dialog; only its own
                    // controls can.
                    recordDialog.dialog.setCancelable(false);
                    recordDialog.dialog.show();
                } // Null Pointer Protection
            } // 对话框的Null Pointer Protection

        } else if (view == main.spellButton) { // 弹出Holder
            AbdcHolder holder = new AbdcHolder(main.activity, main.currentWord);
            if (holder.dialog != null) {
                if (holder.dialog.getWindow() != null) {
                    holder.dialog.getWindow().setContentView(holder.view);
                    holder.dialog.getWindow().setLayout(MainApp.reserved, ViewGroup.LayoutParams.WRAP_CONTENT);
                    holder.dialog.setCancelable(false);
                    holder.dialog.show();
                } // Null Pointer Protection
            } // Null Pointer Protection

        // 设置当前单词的等级
        } else if (view == main.level1Button
                || view == main.level2Button
                || view == main.level3Button) {

            // Playback is stopped before the word changes so audio for this word does not keep
            // playing over the next one.
            main.activity.stopPlayback();

            // Each level button must carry an Integer tag of 1, 3 or 5, and the cast fails if the
            // tag is missing or not an Integer.
            int level = (Integer) view.getTag(); // Level存储到了View.Tag里
            // 找到当前单词所属的单元
            for (int i = 0; i < MainApp.adManager.selectedUnits.size(); i++) {

                BookInfo.UnitInfo info = MainApp.adManager.selectedUnits.get(i);
                // Only the first unit whose _id equals the word's items field is adjusted. If no
                // unit matches, no counter changes, but the word is still updated and uploaded.
                if ((main.currentWord.items == info._id)) {
                    // Statuses 1, 3 and 5 map to level1word, level2word and level3word, and status
                    // 0 has no counter, so a new word only gains a count. Example: a status-1 word
                    // set to level 3 takes level1word from 4 to 3 and level2word from 2 to 3.
                    if (main.currentWord.status == 1) { // 根据Word本身状态修改Units中的Level计数
                        info.level1word--;
                    } else if (main.currentWord.status == 3) {
                        info.level2word--;
                    } else if (main.currentWord.status == 5) {
                        info.level3word--;
                    } // 当前单词计数-1

                    if (level == 1) {
                        info.level1word++;
                    } else if (level == 3) {
                        info.level2word++;
                    } else if (level == 5) {
                        info.level3word++;
                    } // 新Level计数+1

                    break;
                }
            } // for循环选中的Units

            // 设置单词本身的状态
            main.currentWord.status = level;

            ErrorBookRequest task = new ErrorBookRequest(main.activity);
            String idFunc = String.valueOf(116); /* Id for Set Word Level */
            String idUnit = String.valueOf(main.currentWord.items);
            String idWord = String.valueOf(main.currentWord.quantity);
            String wordLevel = String.valueOf(main.currentWord.status);
            HashMap<String, String> dataMap = AppUtils.mapOfPairs("funcid", idFunc, "unitid", idUnit);
            dataMap.put("wordid", idWord);
            dataMap.put("wordlevel", wordLevel);
            // Signing happens after all four pairs are in the map (function 116, unit id from
            // items, word id from quantity, new level), so the signature covers all of them; the
            // task then runs on the shared cached executor.
            task.signRequest(dataMap);
            task.mode = 1;
            task.url = "https://app.vocab.example/v3/abdc/setwordlevel"; //上传云端
            task.executeOnExecutor(ErrorBookRequest.cachedExecutor);  //使用CachedExecutor

            // Level5表示该单词已很熟悉,从列表中移除并将currentIndex--
            if (level == 5) {
                // Decrementing currentIndex after the removal makes the currentIndex + 1 step
                // below land on the word that slid into the removed slot. Example: with 4 words at
                // index 2, the list drops to 3 words and the index to 1, so showWord(2) shows the
                // former fourth word. At index 3 the index becomes 2, which is not below 2, so
                // showWord(0) wraps; at index 0 it becomes -1 and showWord(0) follows.
                main.words.remove(main.currentIndex);
                main.currentIndex--;
            }

            if (main.words.size() == 0) { // 如果都背完了
                main.activity.navController.navigate(R.id.id_abdcunit);

                // 弹出过关动画
                PopupWindow window = new PopupWindow();

                // 弹窗的Dimensions
                int height = (int) (Math.min(MainApp.reserved, MainApp.sessionCount) * 0.7);
                // Width equals height, so the popup is a square with a side of 70% of the smaller
                // of MainApp.reserved and MainApp.sessionCount, truncated; 1080 and 1920 give 756.
                int width = height;
                window.setHeight(height);
                window.setWidth(width);

                window.setBackgroundDrawable(new ColorDrawable(main.getResources().getColor(R.color.colorWhite)));
                // Being focusable, together with the background drawable, lets the back key or a
                // tap outside dismiss the popup.
                window.setFocusable(true);

                // 设置PopupWindow的View
                @SuppressLint("inflateParams")
                View view1 = View.inflate(main.activity, R.layout.popwindow_gifimg, null);
                // 找到Gif VIew
                GifView gifImage = view1.findViewById(R.id.ivGifimg);
                gifImage.setMovieResource(R.drawable.animate_pass);
                // 找到TextView
                TextView success = view1.findViewById(R.id.tvText);
                success.setText("恭喜背完所有单词！");

                window.setContentView(view1);
                window.showAtLocation(main.activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            } else {

                // Steps forward one word and wraps from the last word back to the first.
                if (main.currentIndex < main.words.size() - 1) {

                    main.showWord(main.currentIndex + 1); // 显示下一个单词

                } else {
                    main.showWord(0); // 回到第一个单词
                }
            }

        }
    } // onClick()
}
