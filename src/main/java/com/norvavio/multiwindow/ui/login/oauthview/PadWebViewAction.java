package com.norvavio.multiwindow.ui.login.oauthview;

import com.velberia.email.activity.setup.WebViewAction;
import com.velberia.emailcommon.WpsProvider;

/**
 * Declares no members of its own; it only gives WebViewAction a separate type.
 */
public interface PadWebViewAction extends WebViewAction {

    /**
     * The tablet's pages are set up with the provider, the address and whether an account is being
     * added (the phone's form adds the bill and proxy switches, which the tablet's pages do not have):
     * each page writes one of the two forms, and the other reaches it.
     */
    default void init(String provider, String emailAddress, boolean fromAddAccount) {
        init(provider, emailAddress, fromAddAccount, false, false);
    }

    @Override
    default void init(String provider, String emailAddress, boolean fromAddAccount, boolean isFromBill,
            boolean isWithoutProxy) {
        init(provider, emailAddress, fromAddAccount);
    }

    /** Whether the page added the account itself (only the Gmail page can). */
    @Override
    default boolean isAccountAdded() {
        return false;
    }

    /** The servers the domain configuration service found for the address, as its presets. */
    default void setProvider(String emailAddress, WpsProvider incoming, WpsProvider outgoing) {
    }
}
