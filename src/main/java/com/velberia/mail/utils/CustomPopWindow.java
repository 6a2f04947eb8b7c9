package com.velberia.mail.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The guide bubbles that CustomPopWindowUtils shows over a view (the QQ mail authorisation steps),
 * on the platform's PopupWindow. Written from its callers: the builder sets the content, focus,
 * outside touch and dismiss listener; create() measures the content, so the caller can place the
 * bubble by its size before showing it.
 */
public class CustomPopWindow {

    /** The guide types that CustomPopWindowUtils.showUserGuide tells apart. */
    public static final String SMTP_IMAP = "smtp_imap";
    public static final String SEND_MSG = "send_msg";
    public static final String AFTER_SEND_MSG = "after_send_msg";

    private final PopupWindow mPopupWindow;

    private CustomPopWindow(PopupWindow popupWindow) {
        mPopupWindow = popupWindow;
    }

    /**
     * Shows the bubble below the anchor, moved by the offsets; with clippingEnabled false it may
     * reach past the screen's edges, as a bubble lifted above its anchor does.
     */
    public void showAsDropDown(View anchor, int xOff, int yOff, boolean clippingEnabled) {
        mPopupWindow.setClippingEnabled(clippingEnabled);
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    public void dissmiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public static class PopupWindowBuilder {
        private final Context mContext;
        private View mContentView;
        private boolean mFocusable;
        private boolean mOutsideTouchable;
        private PopupWindow.OnDismissListener mOnDismissListener;

        public PopupWindowBuilder(Context context) {
            mContext = context;
        }

        public PopupWindowBuilder setView(View contentView) {
            mContentView = contentView;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            mOutsideTouchable = outsideTouchable;
            return this;
        }

        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public CustomPopWindow create() {
            PopupWindow popupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, mFocusable);
            popupWindow.setOutsideTouchable(mOutsideTouchable);
            popupWindow.setOnDismissListener(mOnDismissListener);
            mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return new CustomPopWindow(popupWindow);
        }
    }
}
