/*
 * Builds the phonetics learning screen from the shared list DeviceUtil.listE, where entry 0
 * describes the lesson and entries 1 to 3 feed the word rows. onViewCreated looks up the views,
 * hands each clickable view a listener object that holds this fragment, fills the rows and bullet
 * lines, and picks between a hint layout and a video frame. Listeners reach the fragment's public
 * fields and can call the static playAudio. playAudio resolves a clip to a cached file or a proxy
 * URL the same way the video does.
 */
package com.cysaren.cz.columns.phonetic;

import adapter.CompletionDispatcher;
import adapter.PreparedHandler;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ganhuo.SoundErrorListener;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;

import app.data.ReadingProgress;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.permission.DeviceUtil;

import app.phonetic.listeners.PlayFirstUnitListener;
import app.phonetic.listeners.PlaySecondUnitListener;
import app.phonetic.listeners.PlayThirdUnitListener;
import app.phonetic.listeners.PlayFourthUnitListener;
import app.phonetic.listeners.OpenReadPageListener;
import app.phonetic.listeners.PlayFifthUnitListener;
import app.phonetic.listeners.PlaySixthUnitListener;
import app.phonetic.listeners.PlaySeventhUnitListener;
import app.phonetic.listeners.PhoneticMainPlayFirstClick;
import app.phonetic.listeners.PhoneticMainPlaySecondClick;
import app.phonetic.listeners.PhoneticMainCompletionListener;
import app.phonetic.listeners.PhoneticPreparedListener;
import app.phonetic.listeners.ShowPlayerPanelListener;

/**
 * Fragment that shows entry 0 of DeviceUtil.listE as bullet lines and an optional video,
 * and entries 1 to 3 as up to three rows. It owns one MediaPlayer that playAudio reuses for every
 * clip and that onDestroyView releases.
 */
public class PhoneticMain extends BaseMainFragment {
    /**
     * Created by playAudio on first use and reset on each later call; null before the first clip
     * and again after onDestroyView.
     */
    public MediaPlayer mediaPlayer;
    public MediaController mediaController;
    /**
     * Filled in onViewCreated; empImage1 to 3 and playImage also get click listeners there.
     */
    public ImageView enImage1, enImage2, enImage3, empImage1, empImage2, empImage3, playImage;
    /**
     * Holds the same list object as DeviceUtil.listE, not a copy, so changes made through either
     * name are seen by both.
     */
    public ArrayList<ReadingProgress> dataList;
    public VideoView videoView;
    public ScrollView scrollView;
    public RelativeLayout hintLayout;
    public FrameLayout videoFrame;
    public ProgressBar loadingBar;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        imagePath="PhoneticMain";
        // attachToRoot is false, so the view is not added to viewGroup here; the fragment
        // framework attaches the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_phoneticmain, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The player is stopped only while it is playing and then released. Nulling the field
        // makes a later playAudio create a new player instead of using a released one.
        if ((mediaPlayer != null)) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar("国际音标","跟我学");
        TextView en_tv1 = rootView.findViewById(R.id.en_tv1);
        TextView en_tv2 = rootView.findViewById(R.id.en_tv2);
        TextView en_tv3 = rootView.findViewById(R.id.en_tv3);

        View en_l1 = rootView.findViewById(R.id.en_l1);
        View en_l2 = rootView.findViewById(R.id.en_l2);
        View en_l3 = rootView.findViewById(R.id.en_l3);

        enImage1 = rootView.findViewById(R.id.en_iv1);
        enImage2 = rootView.findViewById(R.id.en_iv2);
        enImage3 = rootView.findViewById(R.id.en_iv3);

        empImage1 = rootView.findViewById(R.id.emp_iv1);
        empImage2 = rootView.findViewById(R.id.emp_iv2);
        empImage3 = rootView.findViewById(R.id.emp_iv3);

        TextView emp_tv1 = rootView.findViewById(R.id.emp_tv1);
        TextView emp_tv2 = rootView.findViewById(R.id.emp_tv2);
        TextView emp_tv3 = rootView.findViewById(R.id.emp_tv3);

        View emp_l2 = rootView.findViewById(R.id.emp_l2);
        View emp_l3 = rootView.findViewById(R.id.emp_l3);

        videoView = rootView.findViewById(R.id.video_view);
        scrollView = rootView.findViewById(R.id.scrollView);
        LinearLayout jq_ll = rootView.findViewById(R.id.jq_ll);

        final Button continue_bt = rootView.findViewById(R.id.continue_bt);
        playImage = rootView.findViewById(R.id.play_iv);
        hintLayout = rootView.findViewById(R.id.hy_rl);
        videoFrame = rootView.findViewById(R.id.flVideo); // 获取视频框架布局
        loadingBar = rootView.findViewById(R.id.pbLoading); // 获取ProgressBar

        // Listeners are attached before the data is checked, so they are in place even when the
        // list turns out empty and the screen navigates away.
        en_l1.setOnClickListener(new PhoneticMainPlayFirstClick(this));
        en_l2.setOnClickListener(new PhoneticMainPlaySecondClick(this));

        en_l3.setOnClickListener(new PlayFirstUnitListener(this));
        empImage1.setOnClickListener(new PlayFourthUnitListener(this));
        empImage2.setOnClickListener(new PlaySecondUnitListener(this));
        empImage3.setOnClickListener(new PlayThirdUnitListener(this));

        emp_tv1.setOnClickListener(new PlaySeventhUnitListener(this));
        emp_tv2.setOnClickListener(new PlaySixthUnitListener(this));
        emp_tv3.setOnClickListener(new PlayFifthUnitListener(this));

        continue_bt.setOnClickListener(new OpenReadPageListener(this));
        playImage.setOnClickListener(new ShowPlayerPanelListener(this));


        // The rows are filled only for 2, 3 or 4 entries. A list of 1 entry, or of more than 4,
        // skips the row setup and keeps the layout defaults, but still builds the bullets and the
        // video.
        dataList = DeviceUtil.listE;
        if ((dataList != null)&&(dataList.size() > 0)) {
            // Example: size 2 puts entry 1 in the first row and hides the second and third rows.
            // Size 3 fills two rows and hides only the third.
            if (dataList.size() == 2) {
                en_tv1.setText(dataList.get(1).bookKey);
                en_l2.setVisibility(View.GONE);
                en_l3.setVisibility(View.GONE);

                // syncState is parsed as HTML, so any tags in it format the text instead of
                // showing literally.
                emp_tv1.setText(Html.fromHtml(dataList.get(1).syncState));

            } else if (dataList.size() == 3) {
                en_tv1.setText(dataList.get(1).bookKey);
                en_tv2.setText(dataList.get(2).bookKey);

                emp_tv1.setText(Html.fromHtml(dataList.get(1).syncState));
                emp_tv2.setText(Html.fromHtml(dataList.get(2).syncState));

                // The second and third detail rows are set visible only in the 3- and 4-entry
                // cases. With 2 entries they stay as the layout defines them.
                emp_l2.setVisibility(View.VISIBLE);
                en_l3.setVisibility(View.GONE);

            } else if (dataList.size() == 4) {
                en_tv1.setText(dataList.get(1).bookKey);
                en_tv2.setText(dataList.get(2).bookKey);
                en_tv3.setText(dataList.get(3).bookKey);

                emp_tv1.setText(Html.fromHtml(dataList.get(1).syncState));
                emp_tv2.setText(Html.fromHtml(dataList.get(2).syncState));
                emp_tv3.setText(Html.fromHtml(dataList.get(3).syncState));

                emp_l2.setVisibility(View.VISIBLE);
                emp_l3.setVisibility(View.VISIBLE);
            }

            // bookTitle must be non-null. It becomes one bullet line per CR LF separated part.
            String matchText = dataList.get(0).bookTitle;

            // 分割字符串，使用"\r\n"作为分隔符
            String[] parts = matchText.split("\r\n");
            // Example: "a\r\nb" gives two TextViews showing "•a" and "•b". split drops trailing
            // empty strings, so a final CR LF adds no blank line.
            for (String part : parts) {
                TextView textView = new TextView(activity);
                textView.setTextColor(0xFF444444);
                LinearLayout.LayoutParams layoutParams = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 2dp margin on every side is converted to pixels for the current screen
                // density.
                layoutParams.setMargins(MiscUtils.dpToPx(activity,2.0F), MiscUtils.dpToPx(activity,2.0F), MiscUtils.dpToPx(activity,2.0F), MiscUtils.dpToPx(activity,2.0F));
                textView.setLayoutParams(layoutParams);
                textView.setText(Html.fromHtml("\u2022" + part));
                jq_ll.addView(textView);
            }

            // A video is set up only when entry 0 names a file in path. Otherwise the video views
            // keep their layout state and no listeners are attached to them.
            if (!TextUtils.isEmpty(dataList.get(0).path)) {
                mediaController = new MediaController(activity);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                // Example: videoCacheDir "/c/", bookId 7 and path "v.mp4" give "/c/7_v.mp4". No
                // separator is inserted between the parts.
                String videoPath = MainApp.videoCacheDir+MainApp.adManager.bookId+"_"+dataList.get(0).path;
                File videoFile = new File(videoPath);
                // The cached file is used only if it exists and is non-empty; a zero-length file
                // counts as missing. The clip is then streamed through the proxy, and filename is
                // appended with "&", so url is expected to already carry a query string.
                if (videoFile.exists()&&(videoFile.length()>0)) {
                    videoView.setVideoPath(videoPath);
                } else {
                    String streamingUrl = MainApp.getProxy().getProxyUrl(dataList.get(0).url + "&filename=" + dataList.get(0).path);
                    videoView.setVideoPath(streamingUrl);
                }
                // If bookKey contains none of the five substrings, the hint layout replaces the
                // video frame and no prepared listener is set. If it contains any of them, the
                // frame and loading bar are shown and PreparedHandler is attached. The completion
                // listener gets 1 or 0 to tell the two cases apart.
                if (!dataList.get(0).bookKey.contains("e\u026a")&&!dataList.get(0).bookKey.contains("au")&&
                        !dataList.get(0).bookKey.contains("u\u0259")&&!dataList.get(0).bookKey.contains("tr")
                        &&!dataList.get(0).bookKey.contains("ts")) {
                    hintLayout.setVisibility(View.VISIBLE);
                    videoFrame.setVisibility(View.GONE);
                    videoView.setOnCompletionListener(new PhoneticMainCompletionListener(this,1));
                }else{
                    hintLayout.setVisibility(View.GONE);
                    videoFrame.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                    videoView.setOnPreparedListener(new PreparedHandler(27,this));
                    videoView.setOnCompletionListener(new PhoneticMainCompletionListener(this,0));
                }
            }
        }else{
            // A missing or empty list shows a short toast and navigates back to the phonetic home
            // destination.
            Toast.makeText(activity,"数据初始化失败",Toast.LENGTH_SHORT).show();
            activity.navController.navigate(R.id.id_phonetichome);
        }
    }

    /**
     * path is the cache file name and url the remote source, resolved like the video in
     * onViewCreated. imageView is passed unchanged to the prepared and completion listeners. Every
     * call goes through f's single player.
     */
    public static void playAudio(PhoneticMain f,String path, String url,ImageView imageView) {
        String audioPath = MainApp.videoCacheDir+MainApp.adManager.bookId+"_"+path;
        File videoFile = new File(audioPath);
        // The empty branch keeps the local path when a non-empty cached file exists.
        if (videoFile.exists()&&(videoFile.length()>0)) {
        } else {
            //连接缓存
            audioPath = MainApp.getProxy().getProxyUrl(url + "&filename=" + path);
        }

        // reset returns an existing player to its idle state so setDataSource is accepted again. A
        // new player is created only on first use or after onDestroyView.
        if ((f.mediaPlayer == null)) {
            f.mediaPlayer = new MediaPlayer();
        } else {
            f.mediaPlayer.reset();
        }

        // If setDataSource throws, prepareAsync is skipped and no listeners are set. The exception
        // is only logged, leaving the player reset.
        try {
            // 播放新的音频
            f.mediaPlayer.setDataSource(audioPath);
            f.mediaPlayer.prepareAsync(); // 准备播放
            // 设置准备监听器
            f.mediaPlayer.setOnPreparedListener(new PhoneticPreparedListener(f,imageView,1));
            // 设置完成监听器
            f.mediaPlayer.setOnCompletionListener(new CompletionDispatcher(f,imageView,9));
            // 设置错误监听器
            f.mediaPlayer.setOnErrorListener(new SoundErrorListener(7));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
