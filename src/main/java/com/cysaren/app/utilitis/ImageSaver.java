package com.cysaren.app.utilitis;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.PageChangeHandler;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Full-screen viewer of the translated pictures: a pager of the images with a "n/total" counter,
 * a save button (SaveImageClickListener) and a close button (DismissClickListener). The caller
 * fills images and viewList, sets the pager's adapter and shows dialog.
 */
public final class ImageSaver {
    public final Context context;
    public final Dialog dialog;
    public final View contentView;
    public final ViewPager viewPager;
    public final TextView counterText;
    public LinkedList<Bitmap> images;
    public ArrayList<View> viewList;
    public int currentPos;

    public ImageSaver(Context context) {
        this.context = context;
        this.dialog = new Dialog(context, R.style.DialogTools);
        this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_imagesaver, null);
        this.viewPager = (ViewPager) contentView.findViewById(R.id.vpImages);
        this.counterText = (TextView) contentView.findViewById(R.id.tvImgCount);
        contentView.findViewById(R.id.btImgSave).setOnClickListener(new SaveImageClickListener(this));
        contentView.findViewById(R.id.btImgClose).setOnClickListener(new DismissClickListener(this));
        viewPager.addOnPageChangeListener(new PageChangeHandler(2, this));
        dialog.setContentView(contentView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.setCancelable(true);
        images = new LinkedList<>();
        viewList = new ArrayList<>();
        currentPos = 0;
    }
}
