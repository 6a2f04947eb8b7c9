/*
 * Binds the web-login action bar: a RelativeLayout holding a home ImageView, a title TextView and
 * a WpsProgressBar, all required. Two of the three IDs are the platform's own android.R.id.home
 * and android.R.id.title, so the layout must use those exact framework IDs. Only the progress bar
 * uses an app-defined ID.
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
import com.norvavio.mail.appcompat.app.WpsProgressBar;

public final class GmailWebLoginActionbarBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final ImageView home;

    public final TextView title;

    public final WpsProgressBar webProgress;

    private GmailWebLoginActionbarBinding(RelativeLayout rootView, ImageView home, TextView title,
        WpsProgressBar webProgress) {
        this.rootView = rootView;
        this.home = home;
        this.title = title;
        this.webProgress = webProgress;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static GmailWebLoginActionbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * If attachToParent is true, parent must be non-null, or addView throws NullPointerException.
     * The one-argument overload passes null together with false, which avoids that case.
     */
    public static GmailWebLoginActionbarBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        View root = inflater.inflate(R.layout.gmail_web_login_actionbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static GmailWebLoginActionbarBinding bind(View rootView) {
        int id;
        missingId:
        {
            // The lookup order is home, then title, then progress. The first one that is absent is
            // the one named in the exception.
            id = android.R.id.home;
            ImageView home = rootView.findViewById(id);
            if (home == null) {
                break missingId;
            }

            id = android.R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.web_progress;
            WpsProgressBar webProgress = rootView.findViewById(id);
            if (webProgress == null) {
                break missingId;
            }

            // This cast runs only after all three views were found. A root of another type fails
            // here with ClassCastException.
            return new GmailWebLoginActionbarBinding((RelativeLayout) rootView, home, title,
                webProgress);
        }
        // For the framework IDs, getResourceName gives names such as android:id/home, so the
        // message shows which namespace the missing view was expected in.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
