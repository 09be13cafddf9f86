/*
 * ViewPager adapter over a list of prebuilt page Views, in one of two modes fixed by the
 * constructor. Mode 0 shows plain pages inside a Dialog and closes that dialog once the list is
 * empty. Mode 1 fills picture book pages for hbMain with a cached or downloaded image and a text
 * list adapter, plus a word list panel on the last page. Pages are returned as their own View
 * objects, which isViewFromObject relies on.
 */
package com.cysaren.app.utilitis;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import adapter.BitmapImageTarget;
import app.data.CategoryNode;
import app.dorralin.audio.DorralinAudioAdapter;
import app.dorralin.audio.NoOpClickListener;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.dorralin.hbMain;

import java.io.File;
import java.util.ArrayList;

public final class PreviewPagerAdapter extends PagerAdapter {
    // 0: pages shown in a dialog, 1: picture book pages of hbMain
    public final int mode;
    /**
     * The Dialog in mode 0 or the hbMain activity in mode 1; it is typed as an interface both can
     * be assigned to, and each mode casts it back.
     */
    public final View.OnCreateContextMenuListener host;
    public final ArrayList pages;

    public PreviewPagerAdapter(ArrayList pages, Dialog dialog) {
        this.mode = 0;
        this.pages = pages;
        this.host = dialog;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE (-2) in mode 0 makes notifyDataSetChanged rebuild every page, so removed
        // views do not linger; mode 1 keeps the default of unchanged positions.
        return this.mode != 0 ? super.getItemPosition(object) : -2;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Object ret;
        View view;
        CategoryNode item;
        hbMain activity;
        ImageView imageView;
        RelativeLayout layout;
        String imagePath;
        File file;
        switch (this.mode) {
            case 0:
                ArrayList arrayList = this.pages;
                container.addView((View) arrayList.get(position));
                ret = arrayList.get(position);
                break;
            default:
                ArrayList arrayList3 = this.pages;
                container.addView((View) arrayList3.get(position));
                view = (View) arrayList3.get(position);
                item = (CategoryNode) view.getTag();
                activity = (hbMain) this.host;
                imageView = (ImageView) view.findViewById(R.id.ivhbPage);
                layout = (RelativeLayout) view.findViewById(R.id.rlWordlist);
                // The last-page check counts activity.pageViews, not this.pages, so the two lists
                // must have the same size.
                if (position == activity.pageViews.size() - 1) {
                    layout.setVisibility(View.VISIBLE);
                    ((Button) view.findViewById(R.id.btWordlist)).setOnClickListener(new NoOpClickListener());
                } else {
                    layout.setVisibility(View.GONE);
                }
                // Example: imgDir "/x/" and name "p1.jpg" give "/x/p1.jpg". A missing or zero-byte
                // file there is fetched from item.icon into that path; otherwise the file is
                // decoded directly.
                imagePath = activity.imgDir + item.name;
                file = new File(imagePath);
                if (!file.exists() || !file.isFile() || file.length() <= 0) {
                    // Download the page image when no cached copy exists.
                    new ImageLoadTask(new BitmapImageTarget(imageView, 6))
                            .executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[]{item.icon, imagePath});
                } else {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                }
                ListView listView = (ListView) view.findViewById(R.id.lvTextlist);
                DorralinAudioAdapter adapter = new DorralinAudioAdapter(activity, activity.activity, item.children, item);
                // The node keeps a reference to its list adapter, so code holding the node can
                // reach the adapter that shows its children.
                item.parentRef = adapter;
                listView.setAdapter(adapter);
                ret = view;
                break;
        }
        return ret;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        switch (this.mode) {
            case 0:
                ArrayList arrayList = this.pages;
                // Once the last page is removed, position 0 is destroyed with an empty list, and
                // the dialog is dismissed instead of a view being removed. Every other case
                // removes the given view.
                if (position == 0 && arrayList.size() == 0) {
                    ((Dialog) this.host).dismiss();
                    return;
                } else if (position == arrayList.size()) {
                    container.removeView((View) object);
                    return;
                } else {
                    container.removeView((View) object);
                    return;
                }
            default:
                // Mode 1 removes the view stored at this position rather than the passed object,
                // so the list must not change between instantiate and destroy.
                container.removeView((View) this.pages.get(position));
                break;
        }
    }

    @Override
    public final int getCount() {
        switch (this.mode) {
            case 0:
            default:
                return this.pages.size();
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    public PreviewPagerAdapter(hbMain activity, ArrayList pages) {
        this.mode = 1;
        this.host = activity;
        this.pages = pages;
    }
}
