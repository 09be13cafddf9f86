/*
 * Sends the text typed on the translation screen. The translation direction comes from the
 * fragment's input language or, in auto mode, from whether the text contains Chinese characters.
 * When the activity's data is loaded it sends a PhoneticRequest, otherwise it calls translateText.
 * It then adds the user's message to the shared chat list and clears the input.
 */
package app.translate.listeners;

import android.view.View;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.translate.TranslateFragment;

import java.util.regex.Pattern;

import app.permission.DeviceUtil;
import app.sheet.state.DispatchTask;
import app.phonetic.PhoneticRequest;

public final class SendTranslateClick implements View.OnClickListener {
    public final TranslateFragment f;
    public SendTranslateClick(TranslateFragment f) {
        this.f = f;
    }
    @Override
    public void onClick(View view) {
        String msg = f.editInput.getText().toString();
        if (!msg.isEmpty()) {
            String text = msg;
            // Line breaks become spaces for the request, while the unchanged text is kept for
            // display and language detection; input made only of whitespace and line breaks is
            // dropped.
            msg=msg.replaceAll("(\r\n|\r|\n|\n\r)", " ");
            boolean needTranslate = (msg.trim().length() > 0);
            if (needTranslate) {
                f.activity.playClickSound();
                String pattern = "[\u4e00-\u9fa5]";
                // 使用正则表达式进行匹配
                boolean isNotChinese;
                if (f.inputLanguage == 2) {
                    isNotChinese = true;
                } else if (f.inputLanguage == 1) {
                    isNotChinese = false;
                } else {
                    // In auto mode any character from U+4E00 to U+9FA5 means Chinese, so "hello
                    // 你好" is translated from Chinese to English.
                    isNotChinese = !Pattern.compile(pattern).matcher(text).find();
                }
                MainActivity activity = f.activity;
                if (isNotChinese)
                    if (activity.dataLoaded)
                        new PhoneticRequest(activity.activationCode, activity.registerCode, 1, msg, new DispatchTask(f,msg,msg));
                    else
                        TranslateFragment.translateText(f, "en", "zh", msg);
                else if (activity.dataLoaded)
                    new PhoneticRequest(activity.activationCode, activity.registerCode, 0, msg, new DispatchTask(f,msg,""));
                else
                    TranslateFragment.translateText(f, "zh", "en", msg);
                // Type 0 and status 0 mark the sent message, and status 0 also lets the long-press
                // handler copy it.
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.type = 0;
                chatMessage.status = 0;
                chatMessage.text = text;
                DeviceUtil.listD.add(chatMessage);
                f.editInput.setText("");
                f.chatAdapter.notifyDataSetChanged();
                MainApp.application.showAdIfNeeded(f.activity,5);
            }
        }
    }
}
