/*
 * Starts an exercise session for the page's unit on click. It makes the page's exerItems the
 * unit's m_exerlist and sends them in a signed ErrorBookRequest on
 * ErrorBookRequest.cachedExecutor. When the list is non-empty, it resets the unit's progress
 * fields and navigates through exerStart.navigateByType.
 */
package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.view.View;

import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class ExerStartClickListener implements View.OnClickListener {
    public final exerStart page;

    public ExerStartClickListener(final exerStart page) {
        this.page = page;
    }
    
    @Override
    public void onClick(final View view) {
        exerStart owner = page;
        owner.activity.playClickSound();

        ArrayList<DownloadTask> exerItems = owner.exerItems;
        BookInfo.UnitInfo unitInfo = owner.unitInfo;
        // The unit now shares the page's list object rather than a copy.
        unitInfo.m_exerlist = exerItems;

        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("unitid",String.valueOf(unitInfo._id));
        final int itemCount = exerItems.size();
        postDataParams.put("size", String.valueOf(itemCount));
        for (int index = 0; index < itemCount; ++index) {
            DownloadTask item = exerItems.get(index);
            // Keys are numbered from 0: three items give size "3" and keys item0 to item2, each
            // holding that item's progress.
            postDataParams.put("item" + index, String.valueOf(item.progress));
        }

        ErrorBookRequest task2 = new ErrorBookRequest(owner.activity);
        postDataParams.put("funcid",String.valueOf(129));
        // funcid is put in before signRequest is called, so the map it gets is complete.
        task2.signRequest(postDataParams);
        task2.mode = 1;
        task2.url = "https://app.example/v3/exerdata/exerinit";
        task2.executeOnExecutor(ErrorBookRequest.cachedExecutor);

        // An empty list still sends the request but leaves the index, state and start time
        // unchanged and does not navigate.
        if(unitInfo.m_exerlist.size() > 0) {
            unitInfo.StudyingIndex = 0;
            unitInfo.m_Exerstate = 0;
            unitInfo.m_ExerStarttime = new Date();
            exerStart.navigateByType(owner);
        }
    }
}
