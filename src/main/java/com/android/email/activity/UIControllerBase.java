package com.android.email.activity;

import com.android.emailcommon.mail.Address;

/**
 * The base of the other builds' controllers of the main mail screen ({@code UIControllerSkyPane} extends it). Its
 * {@link RightPanelView} is what the panel beside a message shows (the message's attachments, the sender, the
 * day of a meeting).
 */
public abstract class UIControllerBase implements com.android.email.UIControllerCallback {

    /** The controller of the screen's action bar, once the screen has made one. */
    protected ActionBarController mActionBarController;

    public ActionBarController getActionBarController() {
        return mActionBarController;
    }

    /** A view of the right panel, asked whether it already shows what a message needs before it is replaced. */
    public interface RightPanelView {
        /** What the panel is asked to show. */
        enum Type {
            MessageDetails
        }

        /** True if the panel shows the same content for this message already. */
        boolean isDuplicated(Type type, long messageId, Address[] addresses, String meetingInfo);

        /** Loads the panel's content. */
        void load();
    }
}
