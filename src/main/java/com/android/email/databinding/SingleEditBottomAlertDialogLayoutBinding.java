/*
 * Wraps a layout whose root is a RelativeLayout and returns that root from getRoot, as ViewBinding
 * requires.
 */
package com.android.email.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SingleEditBottomAlertDialogLayoutBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    /**
     * Private, so only code inside this class can create an instance.
     */
    private SingleEditBottomAlertDialogLayoutBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

}
