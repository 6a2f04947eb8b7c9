/*
 * Applies one bottom margin to a set of views held through weak references, so this holder does
 * not keep them alive. Views that are already collected, or whose layout params lack margins, are
 * skipped.
 */
package com.android.emailcommon.utility;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BottomMarginView {
    private List<WeakReference<View>> views;

    public BottomMarginView(View... views) {
        this.views = new ArrayList<>();
        for (View view : views) {
            this.views.add(new WeakReference<>(view));
        }
    }

    public static void setViewBottomMargin(View view, int bottomMargin) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only margin layout params carry a bottom margin, so other views are left unchanged.
        if (lp != null && (lp instanceof ViewGroup.MarginLayoutParams)) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) lp;
            marginParams.bottomMargin = bottomMargin;
            // Setting the params again makes the view pick up the new margin on its next layout.
            view.setLayoutParams(marginParams);
        }
    }

    @Keep
    public void setBottomMargin(int bottom) {
        if (this.views != null && !this.views.isEmpty()) {
            for (WeakReference<View> viewWeakReference : this.views) {
                if (!(viewWeakReference == null || viewWeakReference.get() == null)) {
                    setViewBottomMargin(viewWeakReference.get(), bottom);
                }
            }
        }
    }
}
