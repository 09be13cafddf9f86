/*
 * Shows the license screen. It inflates fragment_license, puts a logo sized to a 28 dp dimension
 * left of the title, and loads the license URL from a string resource into a WebView. The agree
 * button pops the navigation back stack, returning to the previous destination.
 */
package com.cysaren.cz.columns.product;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysaren.app.utilitis.BaseMainFragment;

import com.cysaren.cz.R;
import android.webkit.WebView;

public class LicenseFragment extends BaseMainFragment {

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        imagePath = "License";
        return inflater.inflate(R.layout.fragment_license, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        Drawable imgLogo = activity.getResources().getDrawable(R.drawable.hechi_logo);
        // setCompoundDrawables draws a drawable within its own bounds, so setBounds must run first
        // or the logo has no size.
        int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.App_size_dp28);
        if (imgLogo != null) {
            imgLogo.setBounds(0, 0, iconSize, iconSize);
        }
        tvTitle.setCompoundDrawables(imgLogo, null, null, null);
        WebView webView = rootView.findViewById(R.id.wvLicense);
        // The address comes from a string resource, so it can change without touching this code.
        webView.loadUrl(getString(R.string.license_url));
        Button btAgree = rootView.findViewById(R.id.btAgree);
        btAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreeing only leaves the screen; nothing is recorded here.
                activity.navController.popBackStack();
            }
        });
    }
}
