// Stand-in for the Samsung framework's hover pop-up window of a view (android.widget.HoverPopupWindow, which its
// framework hands out through View.getHoverPopupWindow; served by no registry): while a pointer hovers over the owner
// view, its content view shows in a pop-up beside it.
package com.samsung.android.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class HoverPopupWindow {
    private final View mOwner;
    private final PopupWindow mPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    public HoverPopupWindow(View owner) {
        mOwner = owner;
        owner.setOnHoverListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER && mPopup.getContentView() != null) {
                mPopup.showAsDropDown(mOwner);
            } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                mPopup.dismiss();
            }
            return false;
        });
    }

    /** The line that joins the pop-up to the hovered view: the platform pop-up draws none. */
    public void setFHGuideLineEnabled(boolean enabled) {
    }

    /** Whether the pop-up animates as it shows and hides. */
    public void setFHAnimationEnabled(boolean enabled) {
        mPopup.setAnimationStyle(enabled ? -1 : 0);
    }

    /** The view the pop-up shows. */
    public void setContent(View content) {
        mPopup.setContentView(content);
    }

    /** The view stops showing a pop-up. */
    public void dismiss() {
        mPopup.dismiss();
        mOwner.setOnHoverListener(null);
    }
}
