/*
 * Implemented by attachment views so they can redraw and switch their loading state.
 */
package com.velberia.mail.browse;

public interface AttachmentViewInterface {
    void refreshView();

    void setLoading(boolean loading);
}
