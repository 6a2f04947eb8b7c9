/*
 * Binds the cant_load_more_help_activity_layout layout, a FrameLayout root holding a
 * WpsProgressBar and a WebView. inflate builds the tree and passes its root to bind. bind finds
 * both children by id and returns a binding only when both are present.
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

/**
 * Binding class of View : cant_load_more_help_activity_layout
 */
public final class CantLoadMoreHelpActivityLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final WpsProgressBar progressBar;
    @NonNull
    public final WebView webView;

    private CantLoadMoreHelpActivityLayoutBinding(@NonNull FrameLayout rootView,
            @NonNull WpsProgressBar progressBar, @NonNull WebView webView) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CantLoadMoreHelpActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CantLoadMoreHelpActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is this layout's FrameLayout rather than
        // parent, which bind needs for its cast.
        View root = inflater.inflate(R.layout.cant_load_more_help_activity_layout, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CantLoadMoreHelpActivityLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The progress bar is checked before the web view, so if both are absent the exception
            // names progressBar.
            id = R.id.progressBar;
            WpsProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = rootView.findViewById(id);
            if (webView == null) {
                break missingId;
            }

            // Reached only after both lookups succeed; a root that is not a FrameLayout throws
            // ClassCastException here.
            return new CantLoadMoreHelpActivityLayoutBinding((FrameLayout) rootView, progressBar,
                    webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
