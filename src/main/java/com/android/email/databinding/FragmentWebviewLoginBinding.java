/*
 * Binds the web-view login layout, whose root LinearLayout is the only view it exposes. bind looks
 * up no children, so it never fails on a missing ID. It fails only on a null root or on a root
 * that is not a LinearLayout.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import java.util.Objects;

public final class FragmentWebviewLoginBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Refers to the same LinearLayout as rootView; no lookup is made for it.
     */
    public final LinearLayout webviewLayout;

    private FragmentWebviewLoginBinding(LinearLayout rootView, LinearLayout webviewLayout) {
        this.rootView = rootView;
        this.webviewLayout = webviewLayout;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentWebviewLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentWebviewLoginBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        // The parent, if one is given, only shapes the layout params. Attaching happens next, so
        // bind always receives the new root.
        View root = inflater.inflate(R.layout.fragment_webview_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentWebviewLoginBinding bind(View rootView) {
        // Without this check, a null root would pass both casts below and give a binding whose
        // views are all null.
        Objects.requireNonNull(rootView, "rootView");
        return new FragmentWebviewLoginBinding((LinearLayout) rootView,
            (LinearLayout) rootView);
    }
}
