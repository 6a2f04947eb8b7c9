/*
 * Shows one of three guide pop-ups anchored to a view, chosen by a type string. The shorter
 * overloads pass null for whichever listener they omit to the full method. That method inflates
 * the matching layout, builds a non-focusable popup and sets a content tap to dismiss it and then
 * forward the tap.
 */
package com.velberia.mail.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.android.email.R;

public class CustomPopWindowUtils {

    public static CustomPopWindow showUserGuide(Context context, View anchor, String type) {

        return showUserGuide(context, anchor, type, null, null);
    }

    public static CustomPopWindow showUserGuide(Context context, View anchor, String type, PopupWindow.OnDismissListener onDismissListener) {

        return showUserGuide(context, anchor, type, onDismissListener, null);
    }

    public static CustomPopWindow showUserGuide(Context context, View anchor, String type, View.OnClickListener clickListener) {

        return showUserGuide(context, anchor, type, null, clickListener);
    }

    // 授权指引
    public static CustomPopWindow showUserGuide(Context context, View anchor, String type, PopupWindow.OnDismissListener onDismissListener, View.OnClickListener clickListener) {
        // Stays null, and is returned as null, when type, context or anchor is null or the type
        // matches none of the three constants.
        CustomPopWindow popupWindow = null;
        final View contentView;
        if (type != null && context != null && anchor != null) {
            if (type.equals(CustomPopWindow.SMTP_IMAP)) {
                // The first two types differ only in layout; both block outside touches and sit
                // centered above the anchor.
                contentView = LayoutInflater.from(context).inflate(R.layout.qq_auth_open_imap_smtp, null);
                popupWindow = new CustomPopWindow.PopupWindowBuilder(context)
                        .setView(contentView)
                        .setFocusable(false)
                        .setOutsideTouchable(false)
                        .setOnDissmissListener(onDismissListener)
                        .create();
                DisplayMetrics dm = new DisplayMetrics();

                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

                final int tooltipWidth = contentView.getMeasuredWidth();

                contentView.setOnClickListener(dismissOnClick(popupWindow, clickListener));

                // The x offset centers the popup on the anchor: anchor 200 wide and tooltip 120
                // gives 40. The y offset lifts it by anchor height plus popup height, e.g. 48 +
                // 100 gives -148, so it sits above the anchor.
                popupWindow.showAsDropDown(anchor, (anchor.getMeasuredWidth() / 2) - (tooltipWidth / 2), -(anchor.getMeasuredHeight() + contentView.getMeasuredHeight()), false);
            } else if (type.equals(CustomPopWindow.SEND_MSG)) {
                contentView = LayoutInflater.from(context).inflate(R.layout.qq_auth_send_msg, null);
                popupWindow = new CustomPopWindow.PopupWindowBuilder(context)
                        .setView(contentView)
                        .setFocusable(false)
                        .setOutsideTouchable(false)
                        .setOnDissmissListener(onDismissListener)
                        .create();
                DisplayMetrics dm = new DisplayMetrics();

                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

                final int tooltipWidth = contentView.getMeasuredWidth();

                contentView.setOnClickListener(dismissOnClick(popupWindow, clickListener));

                popupWindow.showAsDropDown(anchor, (anchor.getMeasuredWidth() / 2) - (tooltipWidth / 2), -(anchor.getMeasuredHeight() + contentView.getMeasuredHeight()), false);
            } else if (type.equals(CustomPopWindow.AFTER_SEND_MSG)) {
                contentView = LayoutInflater.from(context).inflate(R.layout.qq_auth_after_send_msg, null);
                // This guide alone allows outside touches.
                popupWindow = new CustomPopWindow.PopupWindowBuilder(context)
                        .setView(contentView)
                        .setFocusable(false)
                        .setOutsideTouchable(true)
                        .setOnDissmissListener(onDismissListener)
                        .create();
                DisplayMetrics dm = new DisplayMetrics();

                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

                final int tooltipWidth = contentView.getMeasuredWidth();

                contentView.setOnClickListener(dismissOnClick(popupWindow, clickListener));

                // Placed from screen width, not anchor size: on a 1080-pixel-wide display x is 540
                // plus the tooltip width and y is -(int) 442.8 = -442.
                popupWindow.showAsDropDown(anchor, dm.widthPixels / 2 + tooltipWidth, -((int) (dm.widthPixels*0.41)), false);
            }
        }


        return popupWindow;
    }

    /**
     * Dismisses the guide on a tap, then passes the tap on to clickListener when one is given.
     */
    private static View.OnClickListener dismissOnClick(final CustomPopWindow window,
            final View.OnClickListener clickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null) {
                    window.dissmiss();
                }
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        };
    }
}
