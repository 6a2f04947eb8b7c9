/*
 * Binds the load-fail panel layout: a RelativeLayout root that holds three TextViews and one
 * ImageView, all required. bind checks the four children in a fixed order and throws on the first
 * one that is missing. The root itself is also exposed as webviewLoadFailLayout. Callers get the
 * panel either by inflating it through an inflate overload or by binding a tree that already
 * contains it.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class InfoMessageLoadFailLayoutBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final TextView clickToReloadText;

    public final ImageView loadFailHintImage;

    public final TextView networkTryAgainText;

    public final TextView networkUnavailableText;

    /**
     * This is the same instance as rootView, assigned by a cast in bind rather than found by a
     * lookup.
     */
    public final RelativeLayout webviewLoadFailLayout;

    private InfoMessageLoadFailLayoutBinding(RelativeLayout rootView, TextView clickToReloadText,
        ImageView loadFailHintImage, TextView networkTryAgainText,
        TextView networkUnavailableText, RelativeLayout webviewLoadFailLayout) {
        this.rootView = rootView;
        this.clickToReloadText = clickToReloadText;
        this.loadFailHintImage = loadFailHintImage;
        this.networkTryAgainText = networkTryAgainText;
        this.networkUnavailableText = networkUnavailableText;
        this.webviewLoadFailLayout = webviewLoadFailLayout;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static InfoMessageLoadFailLayoutBinding inflate(LayoutInflater inflater) {
        // Passes a null parent, so the panel has no container layout params and is not attached.
        return inflate(inflater, null, false);
    }

    public static InfoMessageLoadFailLayoutBinding inflate(LayoutInflater inflater,
        ViewGroup parent, boolean attachToParent) {
        // The parent, if one is given, only shapes the layout params here. Adding to it happens in
        // the next step, so that bind always receives the new root.
        View root = inflater.inflate(R.layout.info_message_load_fail_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static InfoMessageLoadFailLayoutBinding bind(View rootView) {
        int id;
        // The checks run in this order: reload text, hint image, try-again text, unavailable text.
        // For example, if both the hint image and the unavailable text are absent, id holds
        // load_fail_hint_image when the block is left, so that is the name reported.
        missingId:
        {
            id = R.id.click_to_reload_text;
            TextView clickToReloadText = rootView.findViewById(id);
            if (clickToReloadText == null) {
                break missingId;
            }

            id = R.id.load_fail_hint_image;
            ImageView loadFailHintImage = rootView.findViewById(id);
            if (loadFailHintImage == null) {
                break missingId;
            }

            id = R.id.network_try_again_text;
            TextView networkTryAgainText = rootView.findViewById(id);
            if (networkTryAgainText == null) {
                break missingId;
            }

            id = R.id.network_unavailable_text;
            TextView networkUnavailableText = rootView.findViewById(id);
            if (networkUnavailableText == null) {
                break missingId;
            }

            // A root of another type fails here with ClassCastException, after all four children
            // were already found.
            RelativeLayout webviewLoadFailLayout = (RelativeLayout) rootView;

            return new InfoMessageLoadFailLayoutBinding((RelativeLayout) rootView,
                clickToReloadText, loadFailHintImage, networkTryAgainText, networkUnavailableText,
                webviewLoadFailLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
