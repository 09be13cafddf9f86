/*
 * Shows a list of pages taken from the shared DeviceUtil.listE progress data, plus a button back
 * to the home screen. onCreateView sets imagePath and inflates the layout. onViewCreated builds
 * the list from the first ReadingProgress entry, keeping only DownloadTask pages whose retries
 * value is 3. If that shared data is missing or empty, it shows a toast and navigates to the
 * phonetic exercise screen instead. onDestroyView releases any MediaPlayer held in player.
 */
package com.cysaren.cz.columns.phonetic;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.ItemAdapter;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.util.ArrayList;

import app.permission.DeviceUtil;
import app.data.ReadingProgress;

import app.phonetic.listeners.PhoneticSayfastHomeClick;

import app.data.DownloadTask;

public class PhoneticSayfast extends BaseMainFragment {

    public ImageView iconImage;
    /**
     * Owned by this fragment; onDestroyView releases it and sets it back to null.
     */
    public MediaPlayer player;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // imagePath is a BaseMainFragment field, set to this screen's key before the layout is
        // inflated.
        imagePath = "PhoneticSayfast";
        return inflater.inflate(R.layout.fragment_phoneticsayfast, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // The player is stopped only if it is playing, because release() frees it either way.
        // Nulling it afterwards means a later call skips this block and no reference to the
        // released player is kept.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button continueButton;

        activity.updateTitleBar("国际音标", "看谁说的快");

        continueButton = (Button) rootView.findViewById(R.id.continue_bt);
        ListView listView = rootView.findViewById(R.id.listview);

        // Without shared progress data the list cannot be built, so the else branch leaves this
        // screen.
        if (DeviceUtil.listE != null && DeviceUtil.listE.size() > 0) {
            ArrayList<DownloadTask> pages = new ArrayList<>();
            // Only the first ReadingProgress entry is read. A null or empty pages list still gives
            // the adapter an empty list, so the screen shows no rows rather than failing.
            if (((ReadingProgress) DeviceUtil.listE.get(0)).pages != null && ((ReadingProgress) DeviceUtil.listE.get(0)).pages.size() > 0) {
                for (int i=0; i<((ReadingProgress) DeviceUtil.listE.get(0)).pages.size(); i++)  {
                    // Filter: a page is listed only when retries equals 3. For example, pages with
                    // retries 0, 3, 2 and 3 give a two-row list holding the second and fourth
                    // pages.
                    if (((DownloadTask) ((ReadingProgress) DeviceUtil.listE.get(0)).pages.get(i)).retries == 3) {
                        pages.add((DownloadTask) ((ReadingProgress) DeviceUtil.listE.get(0)).pages.get(i));
                    }
                }
            }
            ItemAdapter adapter = new ItemAdapter(5);
            // The items and inflater fields are assigned directly on the adapter, and both are set
            // before setAdapter attaches it to the ListView.
            adapter.items = pages;
            adapter.inflater = LayoutInflater.from(activity);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ColumnItemClickListener(22, this));
        } else {
            Toast.makeText(activity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            // Navigation does not return from this method, so the home button below is still
            // labelled and wired in both branches.
            activity.navController.navigate(R.id.id_phoneticexercise);
        }

        continueButton.setText("回到主页");
        continueButton.setOnClickListener(new PhoneticSayfastHomeClick(this));
    }
}
