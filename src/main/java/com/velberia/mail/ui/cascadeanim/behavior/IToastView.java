/*
 * Marker for a toast bar that header and list lay out around.
 */
package com.velberia.mail.ui.cascadeanim.behavior;

import android.view.View;

public interface IToastView {

    View getView();
}
