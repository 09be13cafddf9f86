/*
 * One callback object serves several listener roles, and each role reads the same two fields
 * differently. A long click moves a bottom sheet to the stored state. A scoring result fills a
 * letter page's score and comment views. A dictionary response parses up to five example sentences
 * into a text section, plays the first one, and inserts the section into the shared page style. A
 * version check compares a package's version code against the stored number.
 */
package adapter;

import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.Dictionary;
import com.cysaren.cz.columns.TextSection;
import com.cysaren.cz.columns.letter.LetterMain;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.OnResultCallback;
import com.cysaren.app.utilitis.ResultCallback;
import com.cysaren.app.utilitis.TypedHolder;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cysaren.app.utilitis.MiscUtils;

/**
 * Target's type depends on the method used: BottomSheetBehavior for onLongClick, LetterMain for
 * the four-argument onResult, Dictionary for onResult(TypedHolder), PackageInfo for
 * isUpdateRequired. Other pairings throw ClassCastException.
 */
public final class DialogCallbackHolder implements OnResultCallback, ResultCallback, View.OnLongClickListener {
    
    /**
     * Meaning depends on the role: a bottom sheet state, the page number a score belongs to, the
     * section index examples attach after, or a minimum version code.
     */
    public final int which;
    
    public final Object target;
    
    public DialogCallbackHolder(int which, Object target) {
        this.target = target;
        this.which = which;
    }
    
    /**
     * Returning true consumes the long click, so no further click handling follows it.
     */
    @Override
    public boolean onLongClick(View view) {
        ((BottomSheetBehavior) target).setState(which);
        return true;
    }
    
    @Override
    public void onResult(int kind, String result, int clue, String comment) {
        LetterMain an = (LetterMain) target;
        // Drops the score if the activity is closing, the page is stopped, or the user has moved
        // to another page since the request was made.
        if (an.activity.isFinishing() || an.stopped || this.which != an.currentWord.lastPage) {
            return;
        }
        
        String newText = "得分：".concat(result);
        an.scoreText.setText(newText);
        an.commentText.setText(comment);
        an.isLoading = true;
        if (an.isVideoReady) {
            // lastIndex is the recording length in seconds, set when the word's record mode was
            // entered.
            newText = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", an.lastIndex);
            TextView tv = an.recordText;
            tv.setText(newText);
            an.recordImage.setImageResource(R.drawable.ic_record);
            BaseMainFragment.setImageLevelIfCached(an.playRecordImage);
        }
    }
    
    @Override
    public void onResult(TypedHolder obj) {
        Dictionary an = (Dictionary) target;
        if (an.stopped) {
            return;
        }
        
        // Each response is counted, even one that later returns early, so the count tracks answers
        // received, not sections added.
        ++an.responseCount;
        if (MainApp.adManager.pageStyle == null) {
            return;
        }
        
        // The holder's path field carries the JSON text here.
        String jsonText = obj == null ? null : obj.path;
        if (TextUtils.isEmpty(jsonText)) {
            Toast.makeText(an.activity, "没有例句。", Toast.LENGTH_LONG).show();
            return;
        }
        
        JSONArray wrapperArray;
        try {
            wrapperArray = new JSONArray(jsonText);
        } catch (JSONException e) {
            Toast.makeText(an.activity, "解析数据错误。", Toast.LENGTH_LONG).show();
            return;
        }
        
        // Expects an array whose first object has an "examples" array of objects with source and
        // target prefix, term and suffix strings.
        JSONObject wrapperObj = wrapperArray.optJSONObject(0);
        if (wrapperObj == null) {
            return;
        }
        JSONArray arr = wrapperObj.optJSONArray("examples");
        if (arr == null) {
            return;
        }
        
        int len = arr.length();
        if (len <= 0) {
            return;
        }
        
        TextSection sec = new TextSection("【例句】", true);
        sec.index = which;
        
        // At most five examples; the first one is also played.
        int end = Math.min(len, 5);
        for (byte w = 0; w < end; ++w) {
            JSONObject n = arr.optJSONObject(w);
            String f1 = n.optString("sourcePrefix");
            String f2 = n.optString("sourceTerm");
            String f3 = n.optString("sourceSuffix");
            String f4 = n.optString("targetPrefix");
            String f5 = n.optString("targetTerm");
            String f6 = n.optString("targetSuffix");
            // A random eight-character name gives each played example its own mp3 file in
            // audioDir.
            String audioName = MiscUtils.generateRandomString(8) + ".mp3";
            // The term is wrapped in u tags so it shows underlined between its prefix and suffix.
            String a1 = f1 + "<u>" + f2 + "</u>" + f3;
            String a2 = f4 + "<u>" + f5 + "</u>" + f6;
            
            sec.addLine(a1);
            
            // With showTarget false, the audio marker follows the source sentence and the source
            // text is played; otherwise both follow the target sentence below.
            if (w == 0) {
                if (!an.showTarget) {
                    sec.addLine("##" + audioName);
                    
                    String audioPath = AppUtils.appendTwo(new StringBuilder(), an.audioDir, audioName);
                    String exampleText = f1 + f2 + f3;
                    Dictionary.playExample(an, an.sentenceView, an.playIcon, audioPath, exampleText);
                }
            }
            
            sec.addLine(a2);
            
            if (w == 0 && an.showTarget) {
                sec.addLine("##" + audioName);
                
                String audioPath = AppUtils.appendTwo(new StringBuilder(), an.audioDir, audioName);
                String exampleText = f4 + f5 + f6;
                Dictionary.playExample(an, an.sentenceView, an.playIcon, audioPath, exampleText);
            }
        }
        
        // Looks for the existing section whose index equals which.
        ArrayList<TextSection> sections = MainApp.adManager.pageStyle.items;
        int index = 0;
        
        int end2 = sections.size();
        while (index < end2) {
            if (this.which == sections.get(index).index) {
                break;
            }
            index++;
        }
        
        // With four sections and a match at 1, sec goes in at 2. A match at the last slot, or no
        // match (index 4), appends it at the end.
        if (index < --end2) {
            MainApp.adManager.pageStyle.items.add(index + 1, sec);
        } else {
            MainApp.adManager.pageStyle.items.add(sec);
        }
        
        // The sections are shown only once the expected number of responses has arrived.
        if (an.responseCount >= an.maxResponses) {
            an.showSections(MainApp.adManager.pageStyle);
        }
    }
    
    /**
     * True when the installed versionCode is below the required one, e.g. 41 < 42.
     */
    public boolean isUpdateRequired() {
        return ((PackageInfo) target).versionCode < which;
    }
    
    /**
     * Stores the array itself as target; none of the methods above cast target to Object[].
     */
    public DialogCallbackHolder(int which, Object[] args) {
        this.which = which;
        this.target = (Object) args;
    }
}
