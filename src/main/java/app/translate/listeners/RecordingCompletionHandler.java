/*
 * After a recording ends, this handler converts the raw PCM capture to WAV, adds it to the shared
 * message list as a voice entry and refreshes the chat on the UI thread. It then starts
 * translation. If the activity's data is loaded, it runs a DialogShowerTask built from the
 * activity's license code and serial number on a cached executor through a SpeechTranslateTask,
 * and a PrivacyPolicyDialog receives the output file. Otherwise it hands the work to
 * TranslateFragment.translateAudio. The path field is used as a base name that gets joined to
 * tempDir.
 */
package app.translate.listeners;

import androidx.transition.DialogShowerTask;

import app.permission.DeviceUtil;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.cysaren.cz.columns.translate.TranslateFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.DialogShower;
import com.cysaren.app.utilitis.PrivacyPolicyDialog;
import com.cysaren.app.utilitis.SpeechTranslateTask;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;

public final class RecordingCompletionHandler implements DialogShower {

    public final TranslatePermissionCallback owner;
    public final String path;
    public final int index;

    public RecordingCompletionHandler(TranslatePermissionCallback owner, String msg, int index) {
        this.owner = owner;
        this.path = msg;
        this.index = index;
    }

    @Override
    public final void showDialog(){
        TranslateFragment fragment = this.owner.fragment;
        StringBuilder builder = new StringBuilder().append(fragment.tempDir);
        // The PCM source name is built from the builder, which starts with tempDir, plus the base
        // name and "_out.pcm". The WAV goes to tempDir + base + ".wav".
        String appendTwo = AppUtils.appendTwo(builder, this.path, "_out.pcm");
        String path = fragment.tempDir + this.path + ".wav";
        MiscUtils.convertPcmToWav(appendTwo, path);
        // The duration runs from the fragment's lastSaveTime to now, in milliseconds, and is cast
        // to int when it is stored.
        long elapsedTime = System.currentTimeMillis() - fragment.lastSaveTime;
        // If the WAV was not produced, no message is added and no translation starts.
        if (!AppUtils.fileExists(path)) {
            return;
        }
        ChatMessage msg = new ChatMessage();
        msg.type = 0;
        msg.status = 1;
        msg.duration = (int) elapsedTime;
        msg.filePath = path;
        DeviceUtil.listD.add(msg);
        // Kind 1 tells UiUpdateRunnable to treat owner as a TranslatePermissionCallback and notify
        // its fragment's chat adapter.
        fragment.activity.runOnUiThread(new UiUpdateRunnable(1, this.owner));
        if (this.owner.fragment.activity.dataLoaded) {
            String audioPath = fragment.tempDir + this.path + ".wav";
            // The translated audio goes to a new file with a random 8-character prefix, so it is
            // named apart from the recording.
            String targetFile = fragment.tempDir + MiscUtils.generateRandomString(8) + "_out.wav";
            ChatMessage updatedMsg = new ChatMessage();
            DialogShowerTask recognizer = new DialogShowerTask(
                    this.owner.fragment.activity.licenseCode,
                    this.owner.fragment.activity.serialNumber,
                    this.index, audioPath, targetFile,
                    new PrivacyPolicyDialog(this.owner.fragment, updatedMsg, targetFile, this.index, this.path)
            );
            // recognizer.key must hold a TranslationRecognizer, or the cast throws.
            SpeechTranslateTask speechTranslateTask = new SpeechTranslateTask(
                    new TaggedCallbackHandler(25, recognizer),
                    (TranslationRecognizer) recognizer.key
            );
            speechTranslateTask.executeOnExecutor(ErrorBookRequest.cachedExecutor,
                    new String[0]
            );
            return;
        }
        // When data is not loaded, translation is delegated to the fragment with the same index
        // and base name.
        TranslateFragment.translateAudio(fragment, this.index, this.path);
    }
}
