/*
 * Callback whose single method receives the clicked Folder2.
 */
package com.velberia.mail.ui;

import com.email.sdk.api.Folder2;

public interface WidgetFolderClickListener {
    void onFolderClick(Folder2 folder);
}
