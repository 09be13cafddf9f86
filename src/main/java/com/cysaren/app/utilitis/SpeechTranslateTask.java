/*
 * Runs one Speech SDK translation recognition off the main thread, then applies the outcome on the
 * main thread. doInBackground blocks until recognition finishes and keeps the result in a field.
 * onPostExecute reads that field and finds the pending request on the owner's DialogShowerTask. It
 * then either fills the request's chat message and refreshes the chat list, or passes the
 * recording to TranslateFragment.translateAudio. A failed or interrupted wait leaves the result
 * null, so nothing follows.
 */
package com.cysaren.app.utilitis;

import android.os.AsyncTask;

import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.cysaren.cz.columns.translate.TranslateFragment;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognitionResult;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import app.permission.DeviceUtil;
import app.translate.listeners.ChatMessage;

public final class SpeechTranslateTask extends AsyncTask<String, Integer, String> {

    public final TaggedCallbackHandler owner;
    public final TranslationRecognizer recognizer;
    /**
     * Written on the worker thread and read in onPostExecute. AsyncTask makes the write visible to
     * the main thread, so no lock is used.
     */
    public TranslationRecognitionResult result;

    public SpeechTranslateTask(TaggedCallbackHandler owner, TranslationRecognizer recognizer) {
        this.owner = owner;
        this.recognizer = recognizer;
    }

    @Override
    public final String doInBackground(String... s) {

        this.result = null;
        try {
            // get() blocks the worker until recognition ends. An interrupt or execution failure is
            // only printed and leaves result null.
            this.result = this.recognizer.recognizeOnceAsync().get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public final void onPostExecute(String value) {
        TranslationRecognitionResult result = this.result;
        TaggedCallbackHandler owner = this.owner;
        if (result != null) {
            ResultReason reason = result.getReason();
            // The owner's target must be a DialogShowerTask. Its holder is the PrivacyPolicyDialog
            // built by the request constructor, and may be null, in which case the outcome is
            // dropped.
            PrivacyPolicyDialog request = (PrivacyPolicyDialog) ((androidx.transition.DialogShowerTask) owner.target).holder;
            if (reason == ResultReason.TranslatedSpeech) {
                // Take the first non-null translation
                String text = "";
                // With no entries the initial value is kept. If every value is null, text ends as
                // null.
                for (Map.Entry<String, String> entry : result.getTranslations().entrySet()) {
                    text = entry.getValue();
                    if (text != null) {
                        break;
                    }
                }
                if (request != null) {
                    TranslateFragment fragment = (TranslateFragment) request.owner;
                    ChatMessage message = (ChatMessage) request.dialog;
                    message.status = 1;
                    message.text = text;
                    // The message goes into the shared static DeviceUtil.listD.
                    // notifyDataSetChanged needs the main thread, which onPostExecute runs on.
                    DeviceUtil.listD.add(message);
                    fragment.chatAdapter.notifyDataSetChanged();
                }
                return;
            }
            // Reasons other than a translation, no match or cancel are ignored. No match or cancel
            // sends the recording to the server's translation instead.
            if ((reason == ResultReason.NoMatch || reason == ResultReason.Canceled) && request != null) {
                // state and activity hold the mode and text stored by the request constructor.
                TranslateFragment.translateAudio((TranslateFragment) request.owner, request.state,
                        (String) request.activity);
            }
        }
    }

    @Override
    public final void onProgressUpdate(Integer... progress) {
        // Only defers to the base class, since doInBackground never publishes progress.
        super.onProgressUpdate(progress);
    }
}
