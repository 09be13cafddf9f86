/*
 * Builds the welcome and policy dialog shown from the splash screen, and also serves as a plain
 * holder for a pending translation request. The first constructor inflates the tips layout and
 * fills the welcome, policy and info texts. It makes two phrases of the policy sentence bold and
 * clickable, and wires the agree, reject and dismiss listeners, each of which receives this
 * object. The second constructor only stores its arguments, which SpeechTranslateTask later reads
 * back by casting the untyped fields.
 */
package com.cysaren.app.utilitis;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.SplashActivity;
import com.cysaren.cz.columns.readrecord.AudioClickListener3;
import com.cysaren.cz.columns.translate.TranslateFragment;

import app.listeners.SplashActivityCallbacks;
import app.translate.listeners.ChatMessage;

public final class PrivacyPolicyDialog {

    /**
     * The fields are typed Object so that both constructors can store unrelated types. Readers
     * must cast each field to what the chosen constructor stored.
     */
    public final Object activity;
    public final Object dialog;
    public final Object owner;
    public final Object view;
    /**
     * Stays 0 until AgreeClickListener sets it to 1. In the request form it holds the mode that is
     * later passed to translateAudio.
     */
    public int state;

    public PrivacyPolicyDialog(SplashActivity activity, String str, SplashActivityCallbacks callbacks) {
        this.activity = activity;
        owner = callbacks;
        state = 0;
        dialog = new Dialog(activity, R.style.DialogTools);
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_tips, null);
        ((TextView) ((View) this.view).findViewById(R.id.tvWelcome))
                .setText("欢迎使用" + activity.getString(R.string.app_name) + "。");
        TextView policyView = ((View) view).findViewById(R.id.tvPolicy);
        policyView.getPaint().setAntiAlias(true);
        SpannableString spannable = new SpannableString("您可以阅读完整版用户协议和隐私政策。");
        // Ranges 8–12 and 13–17 are the two four-character phrases on either side of 和 at index
        // 12. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Editing the sentence means moving these
        // offsets.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 8, 12, 33);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 13, 17, 33);
        // The same ranges get AddWrongListener spans tagged 1 and 2. LinkMovementMethod, set
        // below, is what routes taps in the text to clickable spans.
        spannable.setSpan(new AddWrongListener(this, 1), 8, 12, 33);
        spannable.setSpan(new AddWrongListener(this, 2), 13, 17, 33);
        policyView.setText(spannable);
        policyView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tapped phrase from showing a colored selection box.
        policyView.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
        ((TextView) ((View) this.view).findViewById(R.id.tvKids)).setVisibility(View.GONE);
        Button agreeButton = (Button) ((View) view).findViewById(R.id.btAgree);
        Button rejectButton = (Button) ((View) view).findViewById(R.id.btReject);
        agreeButton.setOnClickListener(new AgreeClickListener(this));
        // Reject is handled by AudioClickListener2, and dismissal by AudioClickListener3 created
        // with 7. Both keep this object.
        rejectButton.setOnClickListener(new AudioClickListener2(this));
        ((TextView) ((View) view).findViewById(R.id.tvInfo)).setText(str);
        ((Dialog) dialog).setOnDismissListener(new AudioClickListener3(7, this));
    }

    // Same fields reused to hold a pending speech translation request
    public PrivacyPolicyDialog(TranslateFragment fragment, ChatMessage message, String localePath, int mode, String translatedText) {
        // owner is the fragment, dialog the chat message, view the locale path, state the mode and
        // activity the translated text. SpeechTranslateTask reads them back with matching casts.
        owner = fragment;
        dialog = message;
        view = localePath;
        state = mode;
        activity = translatedText;
    }
}
