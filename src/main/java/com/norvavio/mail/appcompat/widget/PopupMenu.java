/*
 * Exposes the miuix PopupMenu under this package with its context-and-anchor constructor.
 */
package com.norvavio.mail.appcompat.widget;

import android.content.Context;
import android.view.View;

public class PopupMenu extends miuix.appcompat.widget.PopupMenu {

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
