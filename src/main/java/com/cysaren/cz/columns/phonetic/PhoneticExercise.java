/*
 * Builds a multiple-choice exercise screen from the first section in the shared DeviceUtil.listE.
 * onViewCreated binds the views, attaches the continue and play listeners, keeps only that
 * section's pages whose retries equals 4, and shows the first of them. showItem turns one
 * DownloadTask into FlagRecord rows for a UnitAdapter, marks the row chosen by referer, shows the
 * play button only when mimeType is non-empty, and on the last item sets the continue label from
 * whether any retries-3 page exists. The listeners are given this fragment, so they can read and
 * change its public fields.
 */
package com.cysaren.cz.columns.phonetic;

import adapter.UnitAdapter;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.util.ArrayList;

import app.permission.DeviceUtil;

import app.data.DownloadTask;
import app.data.FlagRecord;
import app.data.ReadingProgress;

import app.phonetic.listeners.NextExerciseListener;
import app.phonetic.listeners.PhoneticExercisePlayClick;

public class PhoneticExercise extends BaseMainFragment {
    /**
     * Set only by showItem when the last item is shown: true when the section has at least one
     * page with retries 3.
     */
    public boolean hasTypeThree;
    /**
     * Index into exerciseItems of the item on screen, written by showItem.
     */
    public int currentIndex = 0;
    public Button continueButton;
    public ListView optionList;
    public TextView questionText;
    public ImageView playImage;
    public MediaPlayer mediaPlayer;
    public ArrayList sectionList;
    public ArrayList exerciseItems;
    public UnitAdapter optionAdapter;
    public DownloadTask currentItem;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        imagePath = "PhoneticExercise";
        return inflater.inflate(R.layout.fragment_phoneticexercise, container, false);
    }
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The player is only released here; stop is called first only while it is still playing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        activity.updateTitleBar("国际音标", "练一练");
        continueButton = (Button) rootView.findViewById(R.id.continue_bt);
        optionList = (ListView)rootView.findViewById(R.id.lvSelectItems);
        questionText = (TextView)rootView.findViewById(R.id.tvQuestion);
        playImage = (ImageView)rootView.findViewById(R.id.play_iv);
        continueButton.setOnClickListener(new NextExerciseListener(this));
        playImage.setOnClickListener(new PhoneticExercisePlayClick(this));
        sectionList = DeviceUtil.listE;
        // On a null or empty shared list, a toast is shown and the user is sent to the follow
        // screen, leaving exerciseItems null.
        if ((sectionList == null) || (sectionList.size() <= 0)) {
            Toast.makeText(activity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            activity.navController.navigate(R.id.id_phoneticfollow);
            return;
        }
        //数据初始化
        exerciseItems = new ArrayList();
        // Only the first section is read. Null or empty pages leave exerciseItems empty.
        if ((((ReadingProgress)sectionList.get(0)).pages != null) && (((ReadingProgress)sectionList.get(0)).pages.size() > 0)) {
            for (int i = 0; i < ((ReadingProgress)sectionList.get(0)).pages.size(); i++) {
                if (((DownloadTask)((ReadingProgress)sectionList.get(0)).pages.get(i)).retries == 4) {
                    exerciseItems.add(((DownloadTask)((ReadingProgress)sectionList.get(0)).pages.get(i)));
                }
            }
        }
        // Guards showItem, whose get(0) would throw IndexOutOfBoundsException on an empty list.
        if (exerciseItems.size() > 0) {
            showItem(0);
        }
    }
    public final void showItem(int index) {
        currentIndex = index;
        currentItem = (DownloadTask)exerciseItems.get(index);
        ArrayList list = new ArrayList();
        questionText.setText(currentItem.fileName);
        // error holds the option keys, one per CRLF line. contentType holds the matching values,
        // split on CRLF if present and on "&nbsp;" otherwise.
        String[] keys = currentItem.error.split("\r\n");
        String[] values;
        if (currentItem.contentType.contains("\r\n")) {
            values = currentItem.contentType.split("\r\n");
        } else {
            values = currentItem.contentType.split("&nbsp;");
        }
        // One row per key. If values is shorter, the extra rows keep no value; keys "a\r\nb\r\nc"
        // with values "x&nbsp;y" give a=x, b=y and c without a value.
        for (int i = 0; i < keys.length; i++) {
            FlagRecord record = new FlagRecord();
            record.visible = false;
            record.enabled = false;
            record.key = keys[i];
            if(i < values.length) {
                record.value = values[i];
            }
            // referer is read as a zero-based row index, so "1" marks row b as visible; a
            // non-numeric referer makes parseInt throw NumberFormatException.
            if (i == Integer.parseInt(currentItem.referer)) {
                record.visible = true;
            }
            record.enabled = false;
            list.add(record);
        }
        //有音频时显示播放按钮
        if (!TextUtils.isEmpty(currentItem.mimeType)) {
            playImage.setVisibility(View.VISIBLE);
        } else {
            playImage.setVisibility(View.GONE);
        }
        //是否有下一步
        if (currentIndex == (exerciseItems.size() - 1)) {
            hasTypeThree = false;
            if ((((ReadingProgress)sectionList.get(0)).pages != null) && (((ReadingProgress)sectionList.get(0)).pages.size() > 0)) {
                for (int j = 0; j < ((ReadingProgress)sectionList.get(0)).pages.size(); j++) {
                    if (((DownloadTask)((ReadingProgress)sectionList.get(0)).pages.get(j)).retries == 3) {
                        hasTypeThree = true;
                        break;
                    }
                }
            }
            if (!hasTypeThree) {
                continueButton.setText("回到主页");
            }
        }
        // A new adapter is built on every call, replacing the previous item's rows; the click
        // listener gets code 20 and this fragment.
        optionAdapter = new UnitAdapter(this,activity, list);
        optionList.setAdapter(optionAdapter);
        optionList.setOnItemClickListener(new ColumnItemClickListener(20, this));
    }
}
