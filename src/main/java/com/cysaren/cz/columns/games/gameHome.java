/*
 * Fragment for the word-game home screen, with one entry for the link mode and one for the
 * crossword mode. Both entries need game parameters held in the shared ad manager. When these are
 * not yet loaded, onViewCreated sends an ErrorBookRequest with funcid 121, and onJsonResult copies
 * the returned values into the ad manager and sets its loaded flag. Click listeners on the two
 * entries are attached only once the parameters are present, either at once in onViewCreated or
 * after the response arrives.
 */
package com.cysaren.cz.columns.games;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.util.HashMap;

import org.json.JSONArray;

import app.game.ui.HomeLinkModeClickListener;
import app.game.ui.HomeCrossModeClickListener;

public class gameHome
extends BaseMainFragment{

    /**
     * Assigned in onViewCreated and later used by onJsonResult, so the view must exist before a
     * result is handled.
     */
    public LinearLayout linkLayout;
    public LinearLayout crossWordLayout;

    @Override
    public final void onJsonResult(int state, String tag, JSONArray jsonArray, String paraResult) {
        // State 121 matches the funcid sent in onViewCreated; other states, a null array or an
        // empty array leave the parameters unloaded and the entries without listeners.
        if(state == 121 && jsonArray != null && jsonArray.length() > 0){
            // The parameters sit in the first inner array, and any missing slot takes its default.
            // For example, an inner array [50] sets linkTapAction to 50 and the other five to 95,
            // 120, 95, 70 and 98.
            jsonArray = jsonArray.optJSONArray(0);
            MainApp.adManager.linkTapAction = jsonArray.optInt(0, 60);
            MainApp.adManager.linkPointerWeight = jsonArray.optInt(1, 95);
            MainApp.adManager.tapAction = jsonArray.optInt(2, 120);
            MainApp.adManager.mPointerWeight = jsonArray.optInt(3, 95);
            MainApp.adManager.gameParam4 = jsonArray.optInt(4, 70);
            MainApp.adManager.gameParam5 = jsonArray.optInt(5, 98);
            // Later views of this screen see this flag and skip the request.
            MainApp.adManager.gameParamsLoaded = true;
            linkLayout.setOnClickListener(new HomeLinkModeClickListener(this));
            crossWordLayout.setOnClickListener(new HomeCrossModeClickListener(this));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        // Set before the layout is inflated, ahead of onViewCreated.
        this.imagePath = "GameHome";
        return layoutInflater.inflate(R.layout.fragment_gamehome, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        this.activity.updateTitleBar(MainApp.adManager.fontName, "单词游戏");

        linkLayout = this.rootView.findViewById(R.id.llLinkLink);
        crossWordLayout = this.rootView.findViewById(R.id.llCrossWord);

        ImageView linkImageView = this.rootView.findViewById(R.id.ivLinkLink);
        ImageView crossImageView = this.rootView.findViewById(R.id.ivCrossword);

        // The request carries only the signed funcid 121 and runs on the shared cached executor,
        // so this method returns before any result.
        if(!MainApp.adManager.gameParamsLoaded){
            String responseCode = String.valueOf(121);
            Object obj = new ErrorBookRequest(activity);
            HashMap hashMap = new HashMap<>();
            hashMap.put("funcid", responseCode);
            ((ErrorBookRequest)obj).signRequest(hashMap);
            ((ErrorBookRequest)obj).mode = 1;
            ((ErrorBookRequest)obj).url = "https://api.service.example/v3/game/gamepara";
            final String[] params = new String[0];
            ((ErrorBookRequest)obj).executeOnExecutor(ErrorBookRequest.cachedExecutor, params);
        }else{
            // Parameters from an earlier load are reused, so both entries respond to clicks at
            // once.
            linkLayout.setOnClickListener(new HomeLinkModeClickListener(this));
            crossWordLayout.setOnClickListener(new HomeCrossModeClickListener(this));
        }

        // The pictures are set on both paths, whether or not the parameters are loaded.
        linkImageView.setImageResource(R.drawable.pic_link);
        crossImageView.setImageResource(R.drawable.pic_cross);


    }

}
