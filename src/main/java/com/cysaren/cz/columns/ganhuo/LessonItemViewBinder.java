/*
 * A SimpleAdapter.ViewBinder that styles lesson rows. It puts String data into TextViews and turns
 * an Integer into the row's lock look. The Integer sets the RelativeLayout background and switches
 * the lock icon and free label on or off. viewType is fixed at construction and picks one of the
 * switch branches on every bind call. Returning true tells SimpleAdapter the view is already
 * bound. Returning false hands the view back to SimpleAdapter's own binding, which only handles
 * Checkable, TextView and ImageView views.
 */
package com.cysaren.cz.columns.ganhuo;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

/**
 * 自定义 ViewBinder — 根据锁状态设置背景色和图标
 */
public final class LessonItemViewBinder implements SimpleAdapter.ViewBinder
{

    /**
     * Chooses the binding branch. Types 0, 2, 3, 5 and any unlisted value behave alike. Type 1
     * never shows the lock or free label, and type 4 accepts non-Integer numbers.
     */
    public final int viewType;



    /**
     * The binder holds no other state, so one instance can serve every row of an adapter.
     */
    public LessonItemViewBinder(int i)
{
        viewType = i;
    }

    /**
     * SimpleAdapter calls this once per mapped view with that row's value and its text form. A
     * null bindData fails every instanceof check and returns false.
     */
    @Override
        public final boolean setViewValue(View view, Object bindData, String tag)
        {

            // Every case returns, so no case falls through into the next.
            switch (this.viewType)
            {
                case 0:
                // Plain text binding. The String is set as is, with no formatting.
                if (view instanceof TextView && bindData instanceof String) {
                    TextView textView = (TextView) view;
                    textView.setText((String) bindData);
                } else if (view instanceof RelativeLayout && bindData instanceof Integer) {
                    // The Integer is the row's access value. Only the RelativeLayout row container
                    // receives it, and ivLock and tvFree are looked up inside that container.
                    RelativeLayout relativeLayout = (RelativeLayout) view;
                    // Unboxing is safe here because the instanceof check above excludes null.
                    int n = (Integer) bindData;
                    ImageView imageView = relativeLayout.findViewById(R.id.ivLock);
                    TextView textView = relativeLayout.findViewById(R.id.tvFree);
                    // 0 means locked: dark background, lock shown, free label hidden. Any other
                    // value gives the primary background with the lock hidden.
                    if (n == 0) {
                        relativeLayout.setBackgroundColor(MainApp.application.getResources().getColor(R.color.colorPrimaryDark));
                        imageView.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                    } else {
                        relativeLayout.setBackgroundColor(MainApp.application.getResources().getColor(R.color.colorPrimary));
                        imageView.setVisibility(View.GONE);
                        // Every nonzero value below 100 shows the free label, negatives included.
                        // For example, 5 or -1 shows "free", while 100 or 250 hides both markers.
                        if (n < 100) {
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Any other view and data pairing is left to SimpleAdapter's default binding.
                    return false;
                } return true;
                // Text is bound as usual, but an Integer only hides both the lock icon and the
                // free label. The background keeps whatever the layout or an earlier bind set.
                case 1:
                if (view instanceof TextView && bindData instanceof String) {
                    TextView textView2 = (TextView) view;
                    textView2.setText((String) bindData);
                } else if (view instanceof RelativeLayout && bindData instanceof Integer) {
                    RelativeLayout relativeLayout2 = (RelativeLayout) view;
                    ImageView imageView2 = relativeLayout2.findViewById(R.id.ivLock);
                    TextView textView = relativeLayout2.findViewById(R.id.tvFree);

                    // Recycled rows can still have these views visible from an earlier bind, so
                    // both are hidden explicitly.
                    imageView2.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                } else {
                    // Other pairings fall back to SimpleAdapter's default binding.
                    return false;
                }
                    return true;
                // Same rule as type 0: 0 locks the row, 1 to 99 (and negatives) show "free", and
                // 100 or more shows neither.
                case 2:
                if (view instanceof TextView && bindData instanceof String) {
                    TextView textView = (TextView) view;
                    textView.setText((String) bindData);
                } else if (view instanceof RelativeLayout && bindData instanceof Integer) {
                    RelativeLayout relativeLayout = (RelativeLayout) view;
                    int n = (Integer) bindData;
                    ImageView imageView = relativeLayout.findViewById(R.id.ivLock);
                    TextView textView = relativeLayout.findViewById(R.id.tvFree);
                    if (n == 0) {
                        relativeLayout.setBackgroundColor(MainApp.application.getResources().getColor(R.color.colorPrimaryDark));
                        imageView.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                    } else {
                        relativeLayout.setBackgroundColor(MainApp.application.getResources().getColor(R.color.colorPrimary));
                        imageView.setVisibility(View.GONE);
                        if (n < 100) {
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    return false;
                } return true;
                // Again identical to type 0. Only the local variable names differ.
                case 3:
                if (view instanceof TextView && bindData instanceof String) {
                    TextView textView2 = (TextView) view;
                    textView2.setText((String) bindData);
                } else if (view instanceof RelativeLayout && bindData instanceof Integer) {
                    RelativeLayout relativeLayout2 = (RelativeLayout) view;
                    int n = (Integer) bindData;
                    ImageView imageView2 = relativeLayout2.findViewById(R.id.ivLock);
                    TextView textView = relativeLayout2.findViewById(R.id.tvFree);
                    if (n == 0) {
                        relativeLayout2.setBackgroundColor(MainApp.application.getResources().getColor(R.color.colorPrimaryDark));
                        imageView2.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                    } else {
                        relativeLayout2.setBackgroundColor(MainApp.application.getResources().getColor(R.color.colorPrimary));
                        imageView2.setVisibility(View.GONE);
                        if (n < 100) {
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    return false;
                } return true;
                // Handles only the RelativeLayout. Every other view, TextViews included, returns
                // false, so SimpleAdapter sets their text itself.
                case 4:
                // Other views fall back to SimpleAdapter's default binding.
                if (!(view instanceof RelativeLayout)) {
                    return false;
                } else {
                    RelativeLayout relativeLayout2 = (RelativeLayout) view;
                    int n2;
                    // The access value is coerced from several types, so the row styling never
                    // depends on how the data was stored.
                    if (bindData instanceof Integer) {
                        n2 = (Integer) bindData;
                    } else if (bindData instanceof String) {
                        String s = (String) bindData;
                        try {
                            n2 = Integer.parseInt(s);
                        } catch (NumberFormatException e) {
                            // Unparsable text such as "abc" counts as 0 and shows the row as
                            // locked.
                            n2 = 0;
                        }
                    } else if (bindData instanceof Double) {
                        // Doubles are truncated toward zero: 99.9 becomes 99 and shows "free", and
                        // 0.5 becomes 0 and shows the lock.
                        n2 = ((Double) bindData).intValue();
                    }
                    else {
                        // Null and all other types also count as 0, that is locked.
                        n2 = 0;
                    }

                    ImageView imageView5 = relativeLayout2.findViewById(R.id.ivLock);
                    TextView textView5 = relativeLayout2.findViewById(R.id.tvFree);
                    // Same thresholds as the other branches, applied to the coerced value.
                    if (n2 == 0) {
                        relativeLayout2.setBackgroundColor(MainApp.application.getResources().getColor(R.color.colorPrimaryDark));
                        imageView5.setVisibility(View.VISIBLE);
                        textView5.setVisibility(View.GONE);
                    } else {
                        relativeLayout2.setBackgroundColor(MainApp.application.getResources().getColor(R.color.colorPrimary));
                        imageView5.setVisibility(View.GONE);
                        // 1 to 99 (and negatives) show the free label; 100 and above hide it.
                        if (n2 < 100) {
                            textView5.setVisibility(View.VISIBLE);
                        } else {
                            textView5.setVisibility(View.GONE);
                        }
                    }
                    return true;
                 }
                // Same behaviour as type 0.
                case 5:
                if (view instanceof TextView && bindData instanceof String) {
                    TextView textView = (TextView) view;
                    textView.setText((String) bindData);
                } else if (view instanceof RelativeLayout && bindData instanceof Integer) {
                    RelativeLayout relativeLayout = (RelativeLayout) view;
                    int n = (Integer) bindData;
                    ImageView imageView = relativeLayout.findViewById(R.id.ivLock);
                    TextView textView = relativeLayout.findViewById(R.id.tvFree);
                    if (n == 0) {
                        relativeLayout.setBackgroundColor(MainApp.application.getResources().getColor(R.color.colorPrimaryDark));
                        imageView.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                    } else {
                        relativeLayout.setBackgroundColor(MainApp.application.getResources().getColor(R.color.colorPrimary));
                        imageView.setVisibility(View.GONE);
                        if (n < 100) {
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    return false;
                } return true;
                // Any viewType not listed, including negatives, gets the type 0 behaviour.
                default:
                if (view instanceof TextView && bindData instanceof String) {
                    TextView textView = (TextView) view;
                    textView.setText((String) bindData);
                } else if (view instanceof RelativeLayout && bindData instanceof Integer) {
                    RelativeLayout relativeLayout = (RelativeLayout) view;
                    int n = (Integer) bindData;
                    ImageView imageView = relativeLayout.findViewById(R.id.ivLock);
                    TextView textView = relativeLayout.findViewById(R.id.tvFree);
                    if (n == 0) {
                        relativeLayout.setBackgroundColor(MainApp.application.getResources().getColor(R.color.colorPrimaryDark));
                        imageView.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                    } else {
                        relativeLayout.setBackgroundColor(MainApp.application.getResources().getColor(R.color.colorPrimary));
                        imageView.setVisibility(View.GONE);
                        if (n < 100) {
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    return false;
                } return true;
            }
        }
}
