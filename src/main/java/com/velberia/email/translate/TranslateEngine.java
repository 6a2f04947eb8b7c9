/*
 * Links message web views to translation driven by the clipboard. While the auto-translate switch
 * is on and a MessageWebView is attached, clipboard text is passed to KsoPopWindow to show over
 * that view. The switch is read from MailPrefs when the engine is created and saved by setSwitch.
 * The view's attach, detach and focus callbacks decide whether clipboard text is used.
 */
package com.velberia.email.translate;

import android.content.Context;

import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.mail.browse.MessageWebView;
import com.velberia.mail.preferences.MailPrefs;

public class TranslateEngine implements OnObtainClipTextListener {
    private MessageWebView mCurrentMessageWebView = null;
    private Context mContext;
    /**
     * Cached from MailPrefs; setSwitch updates both together.
     */
    private boolean mIsSwitchOn = false;
    private static TranslateEngine sInstance;
    /**
     * Starts true, so clips are handled before any focus callback arrives.
     */
    private boolean mHasWindowFocus = true;

    private TranslateEngine(Context context) {
        mContext = context.getApplicationContext();
        mIsSwitchOn = MailPrefs.get(context).isAutoTranslateOn();
    }

    public static TranslateEngine getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new TranslateEngine(context);
        }

        return sInstance;
    }

    public boolean isSwitvhOn() {
        return mIsSwitchOn;
    }

    public void setSwitch(boolean isOn) {
        // An unchanged value returns early, with no preference write and no statistics event.
        if (isOn == mIsSwitchOn) {
            return;
        }

        MailPrefs.get(mContext).setAutoTranslateOn(isOn);

        mIsSwitchOn = isOn;

        if (isOn) {
            KingsoftAgent.onEventHappened("WPSMAIL_GS18");
        } else {
            KingsoftAgent.onEventHappened("WPSMAIL_GS17");

            // Turning the switch off while a view is attached removes the clipboard listener.
            // Turning it on does not register the listener, so listening starts at the next
            // onAttachedToWindow.
            if (null != mCurrentMessageWebView) {
                unRegisteClipListener();
            }
        }
    }

    public void onAttachedToWindow(MessageWebView view) {
        if (null != view && mIsSwitchOn) {
            mCurrentMessageWebView = view;

            // register Clipboard listener only when switch on
            registeClipListener();
        }
    }

    public void onDetachedFromWindow(MessageWebView view) {
        if (null != view) {
            // Any non-null view clears the current one, even if a different view was attached.
            mCurrentMessageWebView = null;

            unRegisteClipListener();
            KsoPopWindow.destroy();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        mHasWindowFocus = hasFocus;
    }

    private void registeClipListener() {
        ClipbroadChangedListener.getInstance(mContext).registeListener(this);
    }

    private void unRegisteClipListener() {
        ClipbroadChangedListener.getInstance(mContext).unRegisteListener();
    }

    @Override
    public void onObtainClipText(String clipText) {
        if (!mIsSwitchOn) {
            return;
        }

        // Clips copied while no view is attached, or while the window lacks focus, are dropped.
        if (null != mCurrentMessageWebView && mHasWindowFocus) {
            Context context = mCurrentMessageWebView.getContext();
            if (null != context) {
                KsoPopWindow.getInstance(context).show(mCurrentMessageWebView, clipText);
            }
        }
    }
}
