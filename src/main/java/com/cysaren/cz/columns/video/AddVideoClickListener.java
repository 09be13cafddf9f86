/*
 * Sends a request with function id 106 to add one video, tagged with the host's current unit id,
 * when the view is clicked.
 */
package com.cysaren.cz.columns.video;

import android.view.View;

import com.cysaren.app.utilitis.ErrorBookRequest;
import app.listeners.AppUtils;

import java.util.HashMap;

public final class AddVideoClickListener implements View.OnClickListener {
	public final videoMain host;
	public final int videoId;

	public AddVideoClickListener(videoMain activity, int videoId) {
		this.host = activity;
		this.videoId = videoId;
	}

	@Override
	public void onClick(View v) {
		// A zero or negative id sends nothing, so the click does nothing.
		if (videoId > 0) {
			ErrorBookRequest tagTask = new ErrorBookRequest(host.activity);
			HashMap<String, String> map = AppUtils.mapOfPairs(
					"funcid", String.valueOf(106),
					"videoid", String.valueOf(videoId));
			map.put("unitid", String.valueOf(host.unitInfo._id));
			tagTask.signRequest(map);
			tagTask.mode = 1;
			tagTask.url = "https://api.example/v3/userdata/addvideo";
			// The request runs on the shared cached executor, so the click returns before any
			// reply arrives.
			tagTask.executeOnExecutor(ErrorBookRequest.cachedExecutor);
		}
	}
}
