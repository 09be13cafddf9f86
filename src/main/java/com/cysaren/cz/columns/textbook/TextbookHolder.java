/*
 * Builds the word dialog from one reply row. The three media rows take the same path: audio,
 * picture and video each use the local copy under the book folder when a file of that name exists,
 * and the URL otherwise. A picture that is not on disk is downloaded by ImageLoadTask into the img
 * folder; it comes back through onBitmap and is shown only if the dialog is still open. The holder
 * owns one MediaPlayer for the word audio. Its completion and the dialog's dismissal go to
 * dispatcher listeners that are given this holder.
 */
package com.cysaren.cz.columns.textbook;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.BitmapCallback;
import com.cysaren.app.utilitis.CustomVideoView;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.ImageLoadTask;

import java.io.File;

import org.json.JSONArray;

/**
 * The word dialog a sentence's word opens (reply 119, bookdata/textword). Its row is
 * [wordid, word, phonetic, meaning (html), audio file, audio URL, picture file, picture URL,
 * video file, video URL, examples (html)]. The audio plays from the book's audio folder when it is
 * there, else from its URL; the picture is loaded into the book's img folder; the video, when the
 * word has one, replaces the picture through the 播放视频 button.
 */
public final class TextbookHolder implements BitmapCallback {
    public final MainActivity activity;
    public final Resources context;
    public final Dialog dialog;
    public final View rootView;
    /** The same view as rootView, given to the dialog window by TextbookMain. */
    public final View contentView;
    /**
     * Created in the constructor and shared with the play icon and completion listeners through
     * this holder.
     */
    public MediaPlayer mediaPlayer;
    /** Id of the play icon whose audio is playing. */
    public int playingViewId;
    public final ImageView pictureView;
    public final CustomVideoView videoView;

    /** Puts a play icon back to its idle level. */
    public static void resetPlayIcon(ImageView icon) {
        // Level 0 is the idle look; a playing icon is at another level of the same drawable.
        icon.setImageLevel(0);
    }

    public TextbookHolder(MainActivity activity, JSONArray row) {
        this.activity = activity;
        this.context = activity.getResources();
        this.rootView = View.inflate(activity, R.layout.dialog_textword, null);
        this.contentView = rootView;
        this.dialog = new Dialog(activity, R.style.DialogTools);
        this.mediaPlayer = new MediaPlayer();

        // Index 0, the word id, is not read here. Any field missing from the row becomes an empty
        // string, so every later length check sees "" rather than null.
        String word = row.optString(1, "");
        String phonetic = row.optString(2, "");
        String meaning = row.optString(3, "");
        String audioName = row.optString(4, "");
        String audioUrl = row.optString(5, "");
        String pictureName = row.optString(6, "");
        String pictureUrl = row.optString(7, "");
        String videoName = row.optString(8, "");
        String videoUrl = row.optString(9, "");
        String examples = row.optString(10, "");
        String bookDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId;

        ((TextView) rootView.findViewById(R.id.tvWorden)).setText(word);
        ((TextView) rootView.findViewById(R.id.tvPhonetic)).setText(phonetic);
        ((TextView) rootView.findViewById(R.id.tvTxtcn)).setText(Html.fromHtml(meaning));
        ((TextView) rootView.findViewById(R.id.tvExample)).setText(Html.fromHtml(examples));

        ImageView audioIcon = rootView.findViewById(R.id.ivAudio1);
        String audioPath = bookDir + "/audio/" + audioName;
        // The audio-folder copy is used only when a name is given and that path is a regular file.
        // Otherwise the icon's tag holds the URL as sent.
        if (audioName.length() > 0 && new File(audioPath).isFile()) {
            audioIcon.setTag(audioPath);
        } else {
            audioIcon.setTag(audioUrl);
        }
        audioIcon.setOnClickListener(new AudioPlayClickListener(this));
        mediaPlayer.setOnCompletionListener(new adapter.CompletionDispatcher2(13, this));

        pictureView = rootView.findViewById(R.id.ivPicture);
        File imgDir = new File(bookDir + "/img/");
        String picturePath = bookDir + "/img/" + pictureName;
        // A picture already on disk is decoded straight away. A URL needs more than two
        // characters, and the img folder must exist or be created, before a download is started.
        if (pictureName.length() > 0 && new File(picturePath).isFile()) {
            pictureView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
        } else if (pictureUrl.length() > 2 && (imgDir.exists() || imgDir.mkdirs())) {
            // Runs on the shared cached executor; the bitmap arrives later through onBitmap.
            new ImageLoadTask(this).executeOnExecutor(ErrorBookRequest.cachedExecutor, pictureUrl, picturePath);
        }

        videoView = rootView.findViewById(R.id.vvWord);
        TextView videoButton = rootView.findViewById(R.id.btVideo);
        // The video view starts hidden even when the word has a video; the button swaps it in for
        // the picture.
        videoView.setVisibility(View.GONE);
        // A video is offered when either a file name or a URL of more than two characters is
        // present.
        if (videoUrl.length() > 2 || videoName.length() > 0) {
            String videoPath = bookDir + "/video/" + videoName;
            videoView.initPlayer();
            // The same rule as the audio: the video-folder file is used when the name is given and
            // the file exists, else the URL.
            videoView.setVideoPath(videoName.length() > 0 && new File(videoPath).isFile() ? videoPath : videoUrl);
            videoView.setOnCompletionListener(new VideoCompletionListener(this, videoButton, pictureView, videoView));
            Drawable img = context.getDrawable(R.drawable.ic_play_video);
            // setCompoundDrawables draws only within bounds that are set, so the icon is sized to
            // 20dp square here.
            img.setBounds(0, 0, context.getDimensionPixelSize(R.dimen.App_size_dp20), context.getDimensionPixelSize(R.dimen.App_size_dp20));
            videoButton.setCompoundDrawables(img, null, null, null);
            videoButton.setText("播放视频");
            videoButton.setOnClickListener(new VideoToggleListener(this, videoButton, pictureView, videoView));
            videoButton.setVisibility(View.VISIBLE);
        } else {
            videoButton.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.btClose).setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(new com.cysaren.cz.columns.readrecord.AudioClickListener3(4, this));
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        // A download that ends after the dialog is closed, or that fails with null, leaves the
        // picture unchanged.
        if (bitmap != null && dialog.isShowing()) {
            pictureView.setImageBitmap(bitmap);
        }
    }
}
