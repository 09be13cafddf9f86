/*
 * Starts the record flow for one row: it refuses while any other row is recording or playing, then
 * selects this row and asks for the microphone permission, handing the adapter to the callback.
 */
package app.dorralin.audio;

import android.view.View;

/**
 * 录制按钮点击监听器
 */
public final class RecordClickListener implements View.OnClickListener {
    public final DorralinAudioAdapter adapter;
    public final int position;

    public RecordClickListener(DorralinAudioAdapter ad, int pos) {
        this.adapter = ad;
        this.position = pos;
    }

    @Override
    public void onClick(View v) {
        // 检查是否有其他项正在录音或播放
        for (int i = 0; i < this.adapter.items.size(); i++) {
            // The tapped row itself is skipped, so a tap on a row that is already recording still
            // gets through.
            if (i != this.position) {
                if (this.adapter.items.get(i).vibrate || this.adapter.items.get(i).autoPlay) {
                    return;
                }
            }
        }
        this.adapter.selectedIndex = this.position;
        // 请求录音权限
        this.adapter.main.activity.requestPermissionsWithRationale(9,new CheckClickListener(1,this.adapter), "android.permission.RECORD_AUDIO");
    }
}
