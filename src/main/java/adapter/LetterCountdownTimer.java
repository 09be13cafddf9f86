package adapter;

import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.cysaren.cz.columns.letter.LetterMain;

import java.util.Locale;

/**
 * Two modes picked by the constructor. Mode 0 highlights letterText one character per tick. Mode 1
 * shows a seconds countdown in recordText and stops wordTask when time runs out.
 */
public final class LetterCountdownTimer extends CountDownTimer {
    // 高亮字符索引（录音倒计时模式下为总秒数）
    public int highlightIndex;
    // 字母主类引用
    public final LetterMain letterMain;
    public final int mode;


    /**
     * 逐字高亮显示文本
     */
    public LetterCountdownTimer(LetterMain outerClass, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mode=0;
        letterMain = outerClass;
        highlightIndex = 0;
    }


    /**
     * 录音倒计时
     *
     * @param outerClass    字母页面对象
     * @param mSecondsLater 毫秒数
     */
    public LetterCountdownTimer(LetterMain outerClass, long mSecondsLater) {
        super(mSecondsLater, 1000);
        mode=1;
        letterMain = outerClass;
        // In mode 1 this holds the starting whole seconds. For example, 5500 ms gives 5. onTick
        // uses it as the upper bound for the shown value.
        highlightIndex = (int) (mSecondsLater / 1000);
    }


    @Override
    public void onTick(long millisUntilFinished) {
        switch(mode){
            case 0:
                // 获取当前文本
                String text = letterMain.wordText.getText().toString();

                // 创建SpannableString用于高亮处理
                SpannableString spannable = new SpannableString(text);

                // 遍历所有字符，找出需要高亮的位置
                for (int i = 0; i < text.length(); i++) {
                    // Once highlightIndex passes the text length, no character matches and the
                    // text is shown plain.
                    if (i == highlightIndex) {
                        // 设置当前高亮字符（绿色+放大）
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF00FF00);
                        spannable.setSpan(colorSpan, i, i + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f); // 20%放大
                        spannable.setSpan(sizeSpan, i, i + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // 设置到TextView并更新指针位置
                letterMain.wordText.setText(spannable);
                highlightIndex++;
                break;
            case 1:
                // Skip UI updates once the page is finishing or destroyed, or wordTask has already
                // been cleared.
                if (!letterMain.activity.isFinishing() && !letterMain.stopped && letterMain.wordTask != null) {
                    if (letterMain.savedPosition == 1) {
                        int second = (int) (millisUntilFinished / 1000);
                        // Integer division floors, so 4999 ms shows 4. The upper check keeps the
                        // label from exceeding the starting seconds.
                        if (second >= 0 && second <= highlightIndex) {
                            letterMain.recordText.setText(String.format(Locale.CHINESE, "%d秒后结束", second));
                        }
                    }
                }
                break;
        }

    }

    @Override
    public void onFinish() {
        switch (mode){
            case 0:
                if (!letterMain.stopped) {
                    // 恢复为无高亮的文本
                    String finalText = letterMain.wordText.getText().toString();
                    // Setting a plain String clears the last highlight span.
                    letterMain.wordText.setText(finalText);
                }
                break;
            case 1:
                if (!letterMain.activity.isFinishing() && !letterMain.stopped) {
                    if (letterMain.wordTask != null) {
                        // A failing stop() is only logged. wordTask is cleared either way.
                        try {
                            letterMain.wordTask.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        letterMain.wordTask = null;
                    }
                }
                break;
        }
    }
}
