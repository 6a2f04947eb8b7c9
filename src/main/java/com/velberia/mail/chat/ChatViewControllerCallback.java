package com.velberia.mail.chat;

import com.norvavio.mail.appcompat.app.Fragment;

/**
 * Implements by the {ChatViewFragment}, to apply callback function for controller {ChatViewController}.
 */
public interface ChatViewControllerCallback {
    /**
     * Returns the fragment that hosts the controller; ChatViewFragment returns itself.
     */
    Fragment getFragment();
}
