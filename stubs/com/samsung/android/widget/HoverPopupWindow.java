// Stand-in for the Samsung framework's hover pop-up window of a view (android.widget.HoverPopupWindow, which its
// framework hands out through View.getHoverPopupWindow; served by no registry): while a pointer hovers over the owner
// view, its content view shows in a pop-up beside it.
package com.samsung.android.widget;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.WeakHashMap;

public class HoverPopupWindow {
    private final View mOwner;
    private final PopupWindow mPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    private static final WeakHashMap<View, HoverPopupWindow> sViewPopups = new WeakHashMap<>();
    private int mGravity = Gravity.NO_GRAVITY;
    private int mOffsetX;
    private int mOffsetY;

    /**
     * Samsung's View.setHoverPopupType for a platform view: 0 shows nothing on hover (its pop-up is dropped), another
     * type lets the view have one.
     */
    public static void setHoverPopupType(View view, int type) {
        if (type == 0) {
            HoverPopupWindow popup = sViewPopups.remove(view);
            if (popup != null) {
                popup.dismiss();
            }
        } else if (!sViewPopups.containsKey(view)) {
            sViewPopups.put(view, null);
        }
    }

    /** Samsung's View.getHoverPopupWindow for a platform view: its pop-up; null while its type is 0. */
    public static HoverPopupWindow getHoverPopupWindow(View view, int which) {
        if (!sViewPopups.containsKey(view)) {
            return null;
        }
        HoverPopupWindow popup = sViewPopups.get(view);
        if (popup == null) {
            popup = new HoverPopupWindow(view);
            sViewPopups.put(view, popup);
        }
        return popup;
    }

    public HoverPopupWindow(View owner) {
        mOwner = owner;
        owner.setOnHoverListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER && mPopup.getContentView() != null) {
                mPopup.showAsDropDown(mOwner, mOffsetX, mOffsetY, mGravity);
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

    /** Where the pop-up stands beside the view (the horizontal part of the gravity is the platform's). */
    public void setPopupGravity(int gravity) {
        mGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    /** The pop-up's offset from its place beside the view. */
    public void setPopupPosOffset(int x, int y) {
        mOffsetX = x;
        mOffsetY = y;
    }

    /** Shows the pop-up now, when it has content. */
    public void show(int type) {
        if (mPopup.getContentView() != null && mOwner.getWindowToken() != null && !mPopup.isShowing()) {
            mPopup.showAsDropDown(mOwner, mOffsetX, mOffsetY, mGravity);
        }
    }

    /** How long the pointer rests before the pop-up shows: the platform pop-up shows at once. */
    public void setHoverDetectTime(int millis) {
    }

    /** As setFHGuideLineEnabled: the platform pop-up draws no guide line. */
    public void setGuideLineEnabled(boolean enabled) {
    }

    /** The framework's picker colour of the pop-up's bottom edge: the platform pop-up has no such edge. */
    public void setInfoPickerColorToAndMoreBottomImg(boolean more) {
    }

    /** Whether the framework's picker follows the pointer: the platform pop-up stays where it was shown. */
    public void setInfoPickerMoveEabled(boolean enabled) {
    }

    /** The framework picker's offset along the pop-up: the platform pop-up has no picker. */
    public void setPickerXOffset(int offset) {
    }
}
