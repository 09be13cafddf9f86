/*
 * Posts a translated-result message to the shared message list and refreshes the chat adapter,
 * serving both as a plain callback and as a step listener. execute2 always records status 3 with
 * the stored file path and also swaps the logo to a randomly chosen animated head icon. onStepDone
 * instead checks whether that file exists and records status 3 with the path, or status 0 without
 * it.
 */
package app.translate.listeners;

import app.permission.DeviceUtil;
import com.cysaren.cz.columns.translate.TranslateFragment;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.BitmapListener;
import com.cysaren.app.utilitis.VoidCallback;

import java.io.File;
import java.util.Random;

public final class TranslateStatusPoster implements VoidCallback, BitmapListener {

    public final TranslateFragment fragment;
    public final String sourceText;
    public final String filePath;

    public TranslateStatusPoster(TranslateFragment fragment, String sourceText, String filePath) {
        this.fragment = fragment;
        this.sourceText = sourceText;
        this.filePath = filePath;
    }

    @Override
    public void execute2(){
        ChatMessage msg = new ChatMessage();
        msg.type = 1;
        msg.status = 3;
        msg.text = this.sourceText;
        msg.filePath = this.filePath;
        DeviceUtil.listD.add(msg);
        this.fragment.chatAdapter.notifyDataSetChanged();
        // nextInt(7) returns 0 to 6, so ANIMATE_ICON_IDS_HEAD needs at least seven entries.
        int index = new Random().nextInt(7);
        this.fragment.logoView.setMovieResource(MiscUtils.ANIMATE_ICON_IDS_HEAD[index]);
    }

    @Override
    public void onStepDone(String path) {
        ChatMessage msg = new ChatMessage();
        msg.type = 1;
        msg.text = this.sourceText;
        File file = new File(this.filePath);
        if (file.exists()) {
            msg.status = 3;
            msg.filePath = this.filePath;
        } else {
            // When the file is missing, filePath keeps its empty default.
            msg.status = 0;
        }

        DeviceUtil.listD.add(msg);
        this.fragment.chatAdapter.notifyDataSetChanged();
    }

    public void onProgress(Integer... values) {
    }
}
