/*
 * Shows the current unit's textbook pages in a ViewPager, one ImageView per page, with each page's
 * regions outlined as rounded rectangles on a mutable copy of its image. onViewCreated reads the
 * unit from MainApp.adManager.lastUnit, loads stored playback settings, builds the page views and
 * wires the arrows, menu and mode buttons to listener classes that share this fragment's public
 * fields. setPlayMode recolors the mode buttons, and drawHighlights repaints the current page with
 * range fills. Both depend on pager, pageViews and the buttons, which exist only between
 * onViewCreated and onDestroyView. markPageDone flags the current page as done once and reports
 * it.
 */
package com.cysaren.cz.columns.diandu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.SourcePagerAdapter;
import app.data.TaskEntry;
import app.dispatch2.DispatchTask;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class trackFragment extends BaseMainFragment {
    public ViewPager pager;
    /**
     * Holds ImageViews in the same order as lastUnit.m_pagelist, so one pager position indexes
     * both lists. It is null after onDestroyView.
     */
    public ArrayList pageViews;
    public TextView titleView;
    /**
     * Directory of the page images, built in onViewCreated from MainApp.filesDirPath, "/book", the
     * book id and "/pages". Each page file is bookDir + "/" + entry.message.
     */
    public String bookDir;

    /**
     * Playback settings loaded from shared preferences in onViewCreated and handed to the settings
     * dialog by MenuClickListener.
     */
    public int speed;
    public int showTextMode;
    public boolean originalSound;
    public int currentPage;

    /**
     * Region indices read by drawHighlights. Modes 1 and 2 fill region rangeStart. Mode 3 fills
     * every region between the two, inclusive and in either order.
     */
    public int rangeStart;
    public int rangeEnd;
    /**
     * The current mode as stored by setPlayMode (0, 1, 4 or 10). onViewCreated starts it at 0.
     */
    public int playMode;

    public Button repeatButton;
    public Button successiveButton;
    public Button myReadButton;
    public GestureDetector gestureDetector;

    /**
     * Marks the page at the pager's current position as done, changes the title icon to match and
     * sends the progress request.
     */
    public static void markPageDone(trackFragment fragment) {
        int pos = fragment.pager.getCurrentItem();
        TaskEntry entry = MainApp.adManager.lastUnit.m_pagelist.get(pos);
        String path = fragment.bookDir + "/" + entry.message;
        File file = new File(path);
        // Only a page whose image file exists, is non-empty and still has priority 0 is marked.
        // Setting priority to 1 makes later calls for the same entry do nothing, so the request
        // goes out at most once per entry object.
        if (file.exists() && file.isFile() && file.length() > 0 && entry.priority == 0) {
            entry.priority = 1;
            // Uses the same done icon, 16dp square with 4dp padding, that onViewCreated shows for
            // pages with nonzero priority.
            Drawable drawable = fragment.activity.getDrawable(R.drawable.ic_done_d);
            if (drawable != null) {
                drawable.setBounds(0, 0, fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp16), fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
            }
            fragment.titleView.setCompoundDrawables(drawable, null, null, null);
            fragment.titleView.setCompoundDrawablePadding(fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp4));


            // upload progress
            ErrorBookRequest api = new ErrorBookRequest(fragment.activity);
            String funcid = String.valueOf(155);
            // The request carries funcid 155, the book id and the entry's attempts value as
            // pageid. It is signed before mode and url are set, then started on
            // ErrorBookRequest.cachedExecutor.
            String pageid = String.valueOf(entry.attempts);
            HashMap params = AppUtils.singletonMap("funcid", funcid);
            AppUtils.putIntAndPair(MainApp.adManager.bookId, params, "bookid", "pageid", pageid);
            api.signRequest(params);
            api.mode = 1;
            api.url = "https://app.example/v3/userdata/ddpagedone";
            api.executeOnExecutor(ErrorBookRequest.cachedExecutor);
        }
    }

    /**
     * The button for the chosen mode turns blue and the other two yellow; mode 0 leaves all three
     * yellow. Modes 0 and 10 also redraw the current page with outlines only, which clears any
     * range fill. Modes 1 and 4 keep the current drawing. Any other value changes nothing,
     * including playMode.
     */
    public static void setPlayMode(trackFragment fragment, int mode) {
        if (mode == 0) {
            fragment.playMode = 0;
            fragment.myReadButton.setBackgroundResource(R.drawable.ic_button_yellow);
            fragment.repeatButton.setBackgroundResource(R.drawable.ic_button_yellow);
            fragment.successiveButton.setBackgroundResource(R.drawable.ic_button_yellow);
            fragment.drawHighlights(0);
        } else if (mode == 1) {
            fragment.playMode = 1;
            fragment.myReadButton.setBackgroundResource(R.drawable.ic_button_yellow);
            fragment.repeatButton.setBackgroundResource(R.drawable.ic_button_blue);
            fragment.successiveButton.setBackgroundResource(R.drawable.ic_button_yellow);
        } else if (mode == 4) {
            fragment.playMode = 4;
            fragment.myReadButton.setBackgroundResource(R.drawable.ic_button_yellow);
            fragment.repeatButton.setBackgroundResource(R.drawable.ic_button_yellow);
            fragment.successiveButton.setBackgroundResource(R.drawable.ic_button_blue);
        } else if (mode == 10) {
            fragment.drawHighlights(0);
            fragment.playMode = 10;
            fragment.myReadButton.setBackgroundResource(R.drawable.ic_button_blue);
            fragment.repeatButton.setBackgroundResource(R.drawable.ic_button_yellow);
            fragment.successiveButton.setBackgroundResource(R.drawable.ic_button_yellow);
        }
    }


    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        imagePath = "PageTrack";
        return inflater.inflate(R.layout.fragment_tracks, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Detaches each page drawable's callback and recycles any Bitmap kept as a view tag,
        // unless it is already recycled. It then drops the image references so page bitmaps are
        // not held after the view is gone.
        if (pageViews != null) {
            for (Object data : pageViews) {
                ImageView imageView = (ImageView) data;
                if (imageView.getDrawable() != null) {
                    imageView.getDrawable().setCallback(null);
                }
                if (imageView.getTag() instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) imageView.getTag();
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                imageView.setImageDrawable(null);
                imageView.setImageBitmap(null);
            }
            pageViews.clear();
            pageViews = null;
        }
        System.gc();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each guard returns to the page list destination before any field is set when the unit is
        // missing, its selected position is past the end of m_pagelist, or the entry there is
        // null.
        if (MainApp.adManager.lastUnit == null) {
            activity.navController.navigate(R.id.id_diandupages);
            return;
        }
        if (MainApp.adManager.lastUnit.dianduPosition >= MainApp.adManager.lastUnit.m_pagelist.size()) {
            activity.navController.navigate(R.id.id_diandupages);
            return;
        }

        TaskEntry entry = MainApp.adManager.lastUnit.m_pagelist.get(MainApp.adManager.lastUnit.dianduPosition);
        if (entry == null) {
            activity.navController.navigate(R.id.id_diandupages);
            return;
        }

        bookDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/pages");
        activity.updateTitleBar("课本点读", "第" + entry.status + "页");
        currentPage = 0;
        pager = rootView.findViewById(R.id.vpTracks);
        ImageView ivPre = rootView.findViewById(R.id.ivPre);
        ImageView ivNext = rootView.findViewById(R.id.ivNext);
        rootView.findViewById(R.id.ivBack).setOnClickListener(new DianduEntryClickListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new MenuClickListener(this));

        // Defaults when nothing is stored are speed 10, text mode 0 and original sound off.
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE);
        speed = sharedPreferences.getInt("DDSpeed", 10);
        showTextMode = sharedPreferences.getInt("DDShowTextMode", 0);
        originalSound = sharedPreferences.getBoolean("DDOriginalSound", false);

        playMode = 0;
        // One touch listener and one gesture detector serve every page view.
        View.OnTouchListener touchListener = new ColumnTouchListener(0, this);
        gestureDetector = new GestureDetector(activity, new PageGestureListener(0, this));

        // A view is added for every entry, even one whose file is missing or empty or which has no
        // regions. That keeps pageViews indices aligned with m_pagelist for drawHighlights and
        // markPageDone.
        pageViews = new ArrayList<ImageView>();
        for (int i = 0; i < MainApp.adManager.lastUnit.m_pagelist.size(); i++) {
            TaskEntry pageInfo = MainApp.adManager.lastUnit.m_pagelist.get(i);

            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (pageInfo != null) {
                String path = bookDir + "/" + pageInfo.message;
                File file = new File(path);
                if (file.exists() && file.isFile() && file.length() > 0) {
                    Object[] bookRegions = pageInfo.args;
                    if (bookRegions != null) {
                        String file1 = bookDir + "/" + pageInfo.message;
                        Bitmap bitmap = BitmapFactory.decodeFile(file1);
                        if (bitmap != null) {
                            // BitmapFactory's result is copied as a mutable ARGB_8888 bitmap so a
                            // Canvas can draw onto it.
                            bitmap = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true);

                            Canvas canvas = new Canvas(bitmap); // 初始化画布
                            Paint paint = new Paint(); // 建立画笔
                            int width = bitmap.getWidth(), height = bitmap.getHeight();
                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(3);
                            paint.setColor(getResources().getColor(R.color.colorPrimary));
                            for (Object o : bookRegions) {
                                // Each region holds fractional bounds in slots 3 to 6 (left,
                                // right, top, bottom), and the pixel values are written back into
                                // slots 9 to 12. For example, width 800 and b[3] 0.25 give l 200.
                                // A region whose values are not Double, or which has fewer than 13
                                // slots, throws and is skipped while the rest are still drawn.
                                Object[] b = (Object[]) o;
                                try {
                                    int l = (int) (width * (Double) b[3]);
                                    int r = (int) (width * (Double) b[4]);
                                    int t = (int) (height * (Double) b[5]);
                                    int b1 = (int) (height * (Double) b[6]);
                                    b[9] = l;
                                    b[10] = r;
                                    b[11] = t;
                                    b[12] = b1;
                                    RectF rectF = new RectF(l, t, r, b1);
                                    canvas.drawRoundRect(rectF, 12, 12, paint);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            }
            imageView.setOnTouchListener(touchListener);
            pageViews.add(imageView);
        }
        // The adapter is set first; otherwise setCurrentItem would have no pages to move to.
        SourcePagerAdapter adapter = new SourcePagerAdapter(this, 2);
        pager.setAdapter(adapter);
        pager.setCurrentItem(MainApp.adManager.lastUnit.dianduPosition);
        titleView = rootView.findViewById(R.id.tvTitle);
        String path = bookDir + "/" + entry.message;
        File file = new File(path);
        // The done icon, unit name and posted task are applied only when the current page's file
        // exists and is non-empty. Priority 0 shows ic_done_u and any other value shows ic_done_d.
        if (file.exists() && file.isFile() && file.length() > 0) {
            int state = entry.priority;
            titleView = rootView.findViewById(R.id.tvTitle);
            Drawable drawable;
            if (state == 0) {
                drawable = activity.getDrawable(R.drawable.ic_done_u);
            } else {
                drawable = activity.getDrawable(R.drawable.ic_done_d);
            }
            if (drawable != null) {
                drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp16), getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
            }
            titleView.setCompoundDrawables(drawable, null, null, null);
            titleView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4));

            titleView.setText(MainApp.adManager.lastUnit.unitname);
            titleView.post(new DispatchTask(6, this));
        }
        // The arrows hide at the ends: previous at position 0 and next at the last index.
        // PageChangeListener receives both arrows so it can update them as pages change.
        ivPre.setVisibility(MainApp.adManager.lastUnit.dianduPosition == 0 ? View.GONE : View.VISIBLE);
        ivNext.setVisibility(MainApp.adManager.lastUnit.dianduPosition == pageViews.size() - 1 ? View.GONE : View.VISIBLE);
        ivPre.setOnClickListener(new PrevPageClickListener(this, ivPre));
        ivNext.setOnClickListener(new NextPageClickListener(this, ivNext));
        pager.addOnPageChangeListener(new PageChangeListener(this, ivPre, ivNext));
        // The mode buttons are looked up only here, so setPlayMode cannot run before onViewCreated
        // reaches this point.
        repeatButton = rootView.findViewById(R.id.btRepeat);
        successiveButton = rootView.findViewById(R.id.btSuccessive);
        myReadButton = rootView.findViewById(R.id.btMyread);
        repeatButton.setText("重复播放");
        successiveButton.setText("连续播放");
        myReadButton.setText("我来读");
        successiveButton.setOnClickListener(new PlayPageClickListener(this));
        repeatButton.setOnClickListener(new SelectRangeClickListener(this));
        myReadButton.setOnClickListener(new RecordClickListener(this));
    }

    /**
     * Rebuilds the current page from its file instead of the displayed bitmap, so earlier fills
     * disappear and only this call's highlights remain. Mode 0, or any value other than 1 to 3,
     * draws outlines only.
     */
    public final void drawHighlights(int mode) {
        int pos = pager.getCurrentItem();
        TaskEntry entry = MainApp.adManager.lastUnit.m_pagelist.get(pos);
        ImageView imageView = (ImageView) pageViews.get(pos);
        String path = bookDir + "/" + entry.message;
        File file = new File(path);
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(bookDir + "/" + entry.message);
        if (bitmap == null) {
            return;
        }
        Object[] bookRegions = entry.args;
        if (bookRegions != null) {
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            // Width and height are read before the copy, which has the same size.
            bitmap = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap); // 初始化画布
            Paint paint = new Paint(); // 建立画笔
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(getResources().getColor(R.color.colorPrimary));
            paint.setTextSize((float) getResources().getDimensionPixelSize(R.dimen.font_size_small));
            for (int k = 0; k < bookRegions.length; k++) {
                Object[] b = (Object[]) bookRegions[k];
                try {
                    int l = (int) (width * (Double) b[3]);
                    int r = (int) (width * (Double) b[4]);
                    int t = (int) (height * (Double) b[5]);
                    int b1 = (int) (height * (Double) b[6]);
                    b[9] = l;
                    b[10] = r;
                    b[11] = t;
                    b[12] = b1;
                    RectF rectF = new RectF(l, t, r, b1);
                    canvas.drawRoundRect(rectF, 12, 12, paint);
                    // Fills use MULTIPLY so the page text stays visible under the tint. For
                    // example, with rangeStart 5 and rangeEnd 2, mode 3 fills regions 2 to 5,
                    // while modes 1 and 2 fill only region 5.
                    if (mode == 1 || mode == 2) {
                        if (k == rangeStart) {
                            Paint paint1 = new Paint();
                            paint1.setAntiAlias(true);
                            paint1.setStyle(Paint.Style.FILL);
                            paint1.setColor(getResources().getColor(R.color.colorPrimary));
                            paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                            canvas.drawRoundRect(rectF, 12, 12, paint1);
                        }
                    } else if (mode == 3) {
                        if ((k >= rangeStart && k <= rangeEnd) || (k >= rangeEnd && k <= rangeStart)) {
                            Paint paint1 = new Paint();
                            paint1.setAntiAlias(true);
                            paint1.setStyle(Paint.Style.FILL);
                            paint1.setColor(getResources().getColor(R.color.colorPrimary));
                            paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                            canvas.drawRoundRect(rectF, 12, 12, paint1);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When the entry has no regions, this is skipped and the view keeps its previous
            // image.
            imageView.setImageBitmap(bitmap);
        }
    }
}
