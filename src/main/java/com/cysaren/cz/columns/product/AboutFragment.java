/*
 * Shows the about screen. onCreateView sets the inherited imagePath and inflates fragment_about,
 * then onViewCreated calls super and fills the labels found through the inherited rootView.
 */
package com.cysaren.cz.columns.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysaren.app.utilitis.BaseMainFragment;

import com.cysaren.cz.R;

public class AboutFragment extends BaseMainFragment {

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        imagePath = "About";
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tv;
        tv = rootView.findViewById(R.id.tvCompany);
        tv.setText("");
        tv = rootView.findViewById(R.id.tvCopyright);
        tv.setText("");
        tv = rootView.findViewById(R.id.tvVersion);
        // The version label is a literal in code, not read from the build.
        String strings = "版本：1.0.28(10002800)";
        tv.setText(strings);
        tv = rootView.findViewById(R.id.tvCompanyCopyright);
        tv.setText("");
    }
}
