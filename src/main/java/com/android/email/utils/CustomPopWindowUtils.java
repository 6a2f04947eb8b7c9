/*
 * Builds and shows one of three fixed-layout popups anchored to a view, then returns it;
 * getPopWindow is the public entry and passes no dismiss or click listener. getPopWindowInstance
 * inflates a layout picked by the type string and configures a CustomPopWindow.Controller so the
 * popup takes neither outside touches nor focus. It builds the popup, attaches a listener that
 * dismisses it when its content is tapped, and shows it at an offset computed from measured sizes
 * or screen size. It returns null when the context, anchor or type is null. Any type other than
 * the two named constants gets the third layout.
 */
package com.android.email.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.email.R;

public class CustomPopWindowUtils {
    private static final String TAG = "CustomPopWindowUtils";

    /**
     * Dismisses the popup it was built with on any tap; a null popup makes the tap a no-op.
     */
    private static class ClickListener implements View.OnClickListener {
        private final CustomPopWindow mPopWindow;

        public ClickListener(CustomPopWindow popWindow) {
            mPopWindow = popWindow;
        }

        @Override
        public void onClick(View v) {
            if (mPopWindow != null) {
                mPopWindow.dismiss();
            }
        }
    }

    /**
     * Each branch repeats the same steps: inflate, configure the controller, build, wire the
     * dismiss-on-tap listener, then show. The listener can only be created after build(), because
     * it needs the built popup.
     */
    private static CustomPopWindow getPopWindowInstance(Context context, View anchorView,
            String type, PopupWindow.OnDismissListener onDismissListener,
            View.OnClickListener clickListener) {
        LogUtils.debug(TAG, "get pop window for %s.", type);

        // A null check comes before any inflation, so an invalid call creates no views and shows
        // nothing.
        if (type == null || context == null || anchorView == null) {
            return null;
        }
        CustomPopWindow popWindow;
        if (type.equals(CustomPopWindow.TYPE_OPEN_IMAP_SMTP)) {
            final View contentView = LayoutInflater.from(context).inflate(R.layout.qq_auth_open_imap_smtp, null);
            CustomPopWindow.Controller controller = new CustomPopWindow.Controller(context);
            controller.setContentView(contentView);
            controller.setOutsideTouchable(false);
            controller.setFocusable(false);
            controller.setOnDismissListener(onDismissListener);
            popWindow = controller.build();
            // The content view's measured width is read after build(); it feeds the horizontal
            // offset below.
            int left = contentView.getMeasuredWidth();
            contentView.setOnClickListener(new ClickListener(popWindow));
            // The x offset is half the anchor width minus half the content width, e.g. anchor 200
            // and content 120 give 100 - 60 = 40; the y offset is the negated sum of both measured
            // heights.
            popWindow.showAt(anchorView, anchorView.getMeasuredWidth() / 2 - left / 2,
                    -(anchorView.getMeasuredHeight() + contentView.getMeasuredHeight()),
                    false);
        } else if (type.equals(CustomPopWindow.TYPE_SEND_MSG)) {
            final View contentView = LayoutInflater.from(context).inflate(R.layout.qq_auth_send_msg, null);
            CustomPopWindow.Controller controller = new CustomPopWindow.Controller(context);
            controller.setContentView(contentView);
            controller.setOutsideTouchable(false);
            controller.setFocusable(false);
            controller.setOnDismissListener(onDismissListener);
            popWindow = controller.build();
            int left = contentView.getMeasuredWidth();
            contentView.setOnClickListener(new ClickListener(popWindow));
            popWindow.showAt(anchorView, anchorView.getMeasuredWidth() / 2 - left / 2,
                    -(anchorView.getMeasuredHeight() + contentView.getMeasuredHeight()), false);
        } else {
            // Fallback branch for every other type string; its offsets come from the screen size
            // rather than from the anchor's size.
            final View contentView = LayoutInflater.from(context).inflate(R.layout.qq_auth_after_send_msg, null);
            boolean isTablet = ScreenUtils.isTabletUiEnabled();
            LogUtils.debug(TAG, "getPopWindowInstance isTablet: %b", isTablet);

            boolean supportSendSms = ActExtends.isSmsSupported(context);
            boolean isTabletDevice = isTablet;
            // The send icon is swapped for the alternate drawable when SMS sending is unsupported
            // or the tablet UI is on.
            if (!supportSendSms || isTabletDevice) {
                LogUtils.debug(TAG, "getPopWindowInstance not support send sms");
                ((ImageView) contentView.findViewById(R.id.qq_auth_message_send)).setImageResource(R.drawable.qqauth_message_send2);
            }
            CustomPopWindow.Controller controller = new CustomPopWindow.Controller(context);
            controller.setContentView(contentView);
            controller.setOutsideTouchable(false);
            controller.setFocusable(false);
            controller.setOnDismissListener(onDismissListener);
            popWindow = controller.build();
            int width = ScreenUtils.getScreenWidth();
            int height = ScreenUtils.getScreenHeight();
            int left = contentView.getMeasuredWidth();
            contentView.setOnClickListener(new ClickListener(popWindow));
            // Landscape uses x = width / 6, otherwise x = width / 2 plus the content width; y is
            // minus 22% of screen height, e.g. height 2400 gives -(int) 528.0 = -528.
            popWindow.showAt(anchorView, ScreenUtils.isLandscape(context) ? width / 6 : width / 2 + left, -(int) (height * 0.22), false);
        }
        return popWindow;
    }

    /**
     * Passes null for both listeners, so no dismiss callback is registered.
     */
    public static CustomPopWindow getPopWindow(Context context, View anchorView, String type) {
        return getPopWindowInstance(context, anchorView, type, null, null);
    }
}
