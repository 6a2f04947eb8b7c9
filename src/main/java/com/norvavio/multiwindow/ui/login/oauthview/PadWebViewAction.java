package com.norvavio.multiwindow.ui.login.oauthview;

import com.velberia.email.activity.setup.WebViewAction;

/**
 * Declares no members of its own; it only gives WebViewAction a separate type.
 */
public interface PadWebViewAction extends WebViewAction {
}
