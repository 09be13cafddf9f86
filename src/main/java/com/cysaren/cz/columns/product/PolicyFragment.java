/*
 * Shows the privacy policy screen. The title gets a 28 dp logo, and the policy URL from a string
 * resource loads into a WebView. The agree button pops the back stack to the previous destination,
 * while the reject button exits the whole app through MainApp.exitApp().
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

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.R;
import android.webkit.WebView;

public class PolicyFragment extends BaseMainFragment {

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        imagePath = "Policy";
        return inflater.inflate(R.layout.fragment_policy, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        Drawable imgLogo = activity.getResources().getDrawable(R.drawable.hechi_logo);
        // The bounds are set before setCompoundDrawables because that call uses the drawable's
        // bounds rather than its intrinsic size.
        int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.App_size_dp28);
        if (imgLogo != null) {
            imgLogo.setBounds(0, 0, iconSize, iconSize);
        }
        tvTitle.setCompoundDrawables(imgLogo, null, null, null);
        WebView webView = rootView.findViewById(R.id.wvPolicy);
        // The page address is a string resource rather than a literal.
        webView.loadUrl(getString(R.string.policy_url));
        Button btAgree = rootView.findViewById(R.id.btAgree);
        btAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.navController.popBackStack();
            }
        });
        Button btReject = rootView.findViewById(R.id.btReject);
        btReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejecting ends the app instead of returning, so the previous screen is not shown
                // again.
                MainApp.exitApp();
            }
        });
    }
}
