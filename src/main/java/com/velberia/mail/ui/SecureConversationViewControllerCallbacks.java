/*
 * Callbacks that an implementer supplies: a Handler, an address Map, a base URI string, setup of a
 * ConversationViewHeader, and a view-only flag.
 */
package com.velberia.mail.ui;

import android.os.Handler;

import com.android.email.browse.ConversationViewHeader;

import java.util.Map;

public interface SecureConversationViewControllerCallbacks {
    public Handler getHandler();

    public Map getAddressCache();

    public String getBaseUri();

    public void setupConversationHeaderView(ConversationViewHeader header);

    public boolean isViewOnlyMode();
}
