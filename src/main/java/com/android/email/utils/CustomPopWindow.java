package com.android.email.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A hint window shown next to a view (the QQ authorisation hints), built by its Controller.
 */
public class CustomPopWindow {
    /** Over the web page: the hint to open IMAP/SMTP. */
    public static final String TYPE_OPEN_IMAP_SMTP = "open_imap_smtp";
    /** The hint to send the message that gets the authorisation code. */
    public static final String TYPE_SEND_MSG = "send_msg";
    public static final String TYPE_WEB_VIEW = TYPE_OPEN_IMAP_SMTP;
    public static final String TYPE_GET_AUTH_CODE = TYPE_SEND_MSG;
    /** After the message is sent. */
    public static final String TYPE_SEND_SMS = "send_sms";

    private final PopupWindow popupWindow;

    private CustomPopWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    /** Shows the window at the offsets from the anchor's bottom-left corner. */
    public void showAt(View anchor, int xOffset, int yOffset, boolean animated) {
        if (!animated) {
            popupWindow.setAnimationStyle(0);
        }
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class Controller {
        private final PopupWindow popupWindow;

        public Controller(Context context) {
            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        public void setContentView(View contentView) {
            popupWindow.setContentView(contentView);
        }

        public void setOutsideTouchable(boolean touchable) {
            popupWindow.setOutsideTouchable(touchable);
        }

        public void setFocusable(boolean focusable) {
            popupWindow.setFocusable(focusable);
        }

        public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
            popupWindow.setOnDismissListener(listener);
        }

        public CustomPopWindow build() {
            return new CustomPopWindow(popupWindow);
        }
    }
}
