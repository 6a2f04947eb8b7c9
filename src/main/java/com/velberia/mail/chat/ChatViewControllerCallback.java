package com.velberia.mail.chat;

import fragment.CompatFragment;

/**
 * Implements by the {ChatViewFragment}, to apply callback function for controller {ChatViewController}.
 */
public interface ChatViewControllerCallback {
    /**
     * Returns the fragment that hosts the controller; ChatViewFragment returns itself.
     */
    CompatFragment getFragment();
}
