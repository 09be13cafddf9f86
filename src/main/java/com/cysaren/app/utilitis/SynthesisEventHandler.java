/*
 * Receives translation speech-synthesis events and writes each event's non-empty audio to the file
 * path in owner.host. On SynthesizingAudioCompleted it sets the linked ChatMessage's status to 3
 * and its filePath to the path in holder.view. It then posts a UiUpdateRunnable on the translate
 * fragment's activity UI thread. Finally it removes the listener stored in owner.owner from the
 * recognizer's synthesizing event.
 */
package com.cysaren.app.utilitis;

import android.util.Log;

import com.cysaren.cz.columns.translate.TranslateFragment;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;
import com.microsoft.cognitiveservices.speech.translation.TranslationSynthesisEventArgs;
import com.microsoft.cognitiveservices.speech.translation.TranslationSynthesisResult;
import com.microsoft.cognitiveservices.speech.util.EventHandler;

import androidx.transition.DialogShowerTask;

import app.translate.listeners.ChatMessage;
import app.translate.listeners.UiUpdateRunnable;

import java.io.FileOutputStream;
import java.io.IOException;

public final class SynthesisEventHandler implements EventHandler {
    public final DialogShowerTask owner;

    public SynthesisEventHandler(DialogShowerTask owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(Object sender, Object synthesisEvent) {
        TranslationSynthesisEventArgs e = (TranslationSynthesisEventArgs) synthesisEvent;
        TranslationSynthesisResult result = e.getResult();
        byte[] audio = result.getAudio();
        if (audio.length > 0) {
            // The stream opens without append, so each event overwrites the file with that event's
            // audio instead of adding to it.
            try (FileOutputStream output = new FileOutputStream((String) owner.host)) {
                output.write(audio);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        Log.e("MicroTranslator", result.getReason().toString());
        if (result.getReason() == ResultReason.SynthesizingAudioCompleted) {
            PrivacyPolicyDialog holder = (PrivacyPolicyDialog) owner.holder;
            // With no holder, the UI update is skipped but the listener is still removed.
            if (holder != null) {
                ((ChatMessage) holder.dialog).status = 3;
                ((ChatMessage) holder.dialog).filePath  = (String) holder.view;
                ((TranslateFragment) holder.owner).activity.runOnUiThread(new UiUpdateRunnable(0, holder));
            }
            TranslationRecognizer recognizer = (TranslationRecognizer) owner.key;
            recognizer.synthesizing.removeEventListener((SynthesisEventHandler) owner.owner);
        }
    }
}
