/*
 * Opens a fill-in question for editing when its text box is tapped and builds a shuffled keyboard
 * of letter tiles below it. The tapped view's tag becomes main.currentQuestion, whose key supplies
 * the characters, and the box edited before gets its normal background back. The tile set holds
 * each distinct answer character, up to three extra digits if the answer contains a digit, and
 * extra lowercase letters. It is then laid out in centred rows in main.letterContainer. All tiles
 * share one ModeTouchListener, which handles the touches.
 */
package syneNia;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.listening.ModeTouchListener;
import com.cysaren.cz.columns.listening.listeningMain;
import app.permission.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;

public final class LetterGridClickListener implements View.OnClickListener {
    public final listeningMain main;

    public LetterGridClickListener(listeningMain main) {
        this.main = main;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onClick(View view) {
        // 再次点击正在编辑的题, 不处理
        if (main.currentQuestion != null && main.currentQuestion.textView == view) return;
        // 考试模式下, 已确认的, 不能再修改.
        if ((DeviceUtil.pendingCount == 0 && main.isReviewed)
                || DeviceUtil.pendingCount == 10) return;
        // 恢复上一次正在编辑的textview背景
        if (main.currentQuestion != null && main.currentQuestion.textView != null) {
            main.currentQuestion.textView.setBackgroundResource(R.drawable.layer_edit);
        }
        // 保留当前编辑
        TextView tv = (TextView) view;
        // The tag must be a ListItemHolder. Its key is trimmed, and an empty key leaves the
        // keyboard area cleared with no tiles.
        main.currentQuestion = (ListItemHolder) tv.getTag();
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundResource(R.drawable.layer_editing);
        // Old tiles are removed first so that each tap shows only the keyboard for the current
        // question.
        main.letterContainer.removeAllViews();

        // 答案中的字符, 加上随机字母和数字
        String answer = main.currentQuestion.key.trim();
        int answerLength = answer.length();
        if (answerLength > 0) {
            ArrayList<String> lstWord = new ArrayList<>();
            // 是否有数字. 是, 才加入随机数字, 不是, 不加入
            boolean isDigit = false;
            // Duplicates are dropped, so an answer "book" contributes b, o and k. The digit flag
            // is checked on every character, including repeated ones.
            for (int i = 0; i < answerLength; i++) {
                String character = answer.substring(i, i + 1);
                // 过滤重复数据
                if (!lstWord.contains(character)) {
                    lstWord.add(character);
                }
                if (Character.isDigit(answer.charAt(i))) {
                    isDigit = true;
                }
            }
            // 是数字, 才加入
            if (isDigit) {
                //加入三个随机的不重复数字
                int idx = 0;
                // rc caps the attempts at 50, so fewer than three digits may be added when random
                // picks keep landing on digits already in the list.
                int rc = 0;
                while (idx < 3 && rc < 50) {
                    rc++;
                    int v = (int) (Math.random() * 10 + 48);//0~9
                    String character = String.valueOf((char) v);
                    //不能重复
                    if (!lstWord.contains(character)) {
                        lstWord.add(character);
                        idx++;
                    }
                }
            }
            //要留出空位, 给随机的字母
            final int targetSize = lstWord.size() + MainApp.adManager.sessionCount;
            // The target asks for sessionCount extra letters. When it would not stay below 26
            // minus sessionCount, all of a to z are added instead, skipping any already present.
            // For example, 20 distinct characters plus 5 gives 25, which is not below 21.
            if (targetSize < 26 - MainApp.adManager.sessionCount) {
                //以下是随机的字母
                int rc = 0;
                // The 50-try cap can leave the list short of targetSize.
                while (lstWord.size() < targetSize && rc < 50) {
                    rc++;
                    int v = (int) (Math.random() * 26 + 97);//a~z
                    String character = String.valueOf((char) v);
                    //不能重复
                    if (!lstWord.contains(character)) {
                        lstWord.add(character);
                    }
                }
            } else {
                //全都加入, 即包含a~z
                for (int idx = 0; idx < 26; idx++) {
                    String character = String.valueOf((char) (97 + idx));
                    //不能重复
                    if (!lstWord.contains(character)) {
                        lstWord.add(character);
                    }
                }
            }

            //打乱
            Collections.shuffle(lstWord);
            //边距=1dp, 显示长度=36dp
            int blockLength = main.getResources().getDimensionPixelSize(R.dimen.App_size_dp36);
            int blockInterval = main.getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
            int blockFullSize = blockInterval * 2 + blockLength;
            //计算在宽度, 每行最多放几个?
            int maxPerLine = (MainApp.reserved - blockInterval * 2) / blockFullSize;
            //行数=字母个数/每行的个数,
            int maxLines = (int) Math.ceil((double) lstWord.size() / maxPerLine);
            //每行平均放几个?
            int average = (int) Math.ceil((double) lstWord.size() / maxLines);
            // A single listener in mode 1 is created once and attached to every tile.
            ModeTouchListener touchListener = new ModeTouchListener(main, 1);
            LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lineLP.gravity = Gravity.CENTER;

            LinearLayout.LayoutParams blockLP = new LinearLayout.LayoutParams(
                    main.getResources().getDimensionPixelSize(R.dimen.App_size_dp36),
                    main.getResources().getDimensionPixelSize(R.dimen.App_size_dp36)
            );
            blockLP.gravity = Gravity.CENTER;
            blockLP.setMargins(
                    main.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                    main.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                    main.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                    main.getResources().getDimensionPixelSize(R.dimen.App_size_dp1)
            );
            LinearLayout line = null;
            for (int idx = 0; idx < lstWord.size(); idx++) {
                // A new row starts every average tiles. Index 0 always starts one, so line is set
                // before the first addView.
                if (idx % average == 0) {
                    line = new LinearLayout(main.activity);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    line.setGravity(Gravity.CENTER);
                    //加入线到容器
                    line.setLayoutParams(lineLP);
                    main.letterContainer.addView(line);
                }
                TextView word = new TextView(main.activity);
                word.setGravity(Gravity.CENTER);
                word.setLayoutParams(blockLP);
                word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                word.setTypeface(Typeface.MONOSPACE);
                word.setText(lstWord.get(idx));
                word.setBackgroundResource(R.drawable.gradual_blue);
                word.setOnTouchListener(touchListener);
                word.setTextColor(Color.BLACK);
                line.addView(word);
            }
            main.letterContainer.invalidate();
        }
    }
}
