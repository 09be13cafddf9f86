/*
 * Base fragment for screens hosted by MainActivity. It registers itself as the activity's current
 * fragment when created and again once its view exists, and it tracks whether it is stopped.
 * Subclasses override onJsonResult as a result hook; the empty default ignores results.
 */
package com.cysaren.app.utilitis;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cysaren.cz.MainActivity;

import java.io.File;

import org.json.JSONArray;

public class BaseMainFragment extends androidx.fragment.app.Fragment {
    public MainActivity activity;
    public String imagePath;
    public PopupWindow popupWindow;
    public boolean stopped;
    public View rootView;

    /**
     * Marks an enabled ImageView as cached by switching its drawable to level 1. This happens when
     * the view's tag holds a path of at least 3 characters that names an existing non-empty file.
     * The tag must be a String or null, or the cast throws.
     */
    public static void setImageLevelIfCached(ImageView imageView) {
        if (imageView != null && imageView.isEnabled()) {
            String str = (String) imageView.getTag();
            if (str != null && str.length() >= 3) {
                File file = new File(str);
                if (file.exists() && file.isFile() && file.length() > 0) {
                    imageView.setImageLevel(1);
                }
            }
        }
    }

    public void onJsonResult(int i, String str, JSONArray jSONArray, String str2) {
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Throws ClassCastException if the host is any other kind of activity.
        this.activity = (MainActivity) getActivity();
        if (this.activity != null) {
            this.activity.fragment = this;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).isResumed = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A zero delay still defers the task to a later turn of this thread's looper, after
        // onResume has returned.
        new Handler().postDelayed(new app.dispatch2.DispatchTask(26, this), 0);
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.stopped = false;
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.stopped = true;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        this.rootView = getView();
        if (this.activity != null) {
            this.activity.fragment = this;
            // Each newly created view resets the activity's back-press counter and refreshes its
            // back menu title.
            this.activity.backPressCount = 0;
            this.activity.updateBackMenuTitle();
        }
    }
}
