/*
 * Binds the large-body web view layout, a FrameLayout holding a progress indicator and a WebView,
 * to a typed holder. inflate passes the inflated tree to bind, which requires both children and
 * otherwise throws, naming the missing one.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

public final class FragmentLargeBodyWebviewBinding implements ViewBinding {
    @NonNull
    public final WpsProgressBar syncImg;
    @NonNull
    public final WebView webView;
    private final FrameLayout rootView;

    private FragmentLargeBodyWebviewBinding(FrameLayout rootView, WpsProgressBar syncImg, WebView webView) {
        this.rootView = rootView;
        this.syncImg = syncImg;
        this.webView = webView;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLargeBodyWebviewBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentLargeBodyWebviewBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean viewFlag) {
        // The parent supplies layout parameters without attaching; attaching happens through
        // addView only when viewFlag is true.
        View rootView = layoutInflater.inflate(R.layout.fragment_large_body_webview, viewGroup, false);
        if (viewFlag) {
            viewGroup.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static FragmentLargeBodyWebviewBinding bind(@NonNull View rootView) {
        // id is updated before each lookup, so a missing sync_img reports sync_img, and a missing
        // webView (with sync_img present) reports webView.
        int id = R.id.sync_img;
        WpsProgressBar WpsProgressBar = rootView.findViewById(R.id.sync_img);
        if (WpsProgressBar != null) {
            id = R.id.webView;
            WebView webView = rootView.findViewById(R.id.webView);
            if (webView != null) {
                // The root must be a FrameLayout; otherwise the cast throws ClassCastException.
                return new FragmentLargeBodyWebviewBinding((FrameLayout) rootView, WpsProgressBar, webView);
            }
        }
        String id2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(id2));
    }
}
