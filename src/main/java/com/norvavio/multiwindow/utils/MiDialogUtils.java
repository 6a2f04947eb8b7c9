/*
 * Offers one static hook that takes a dialog and, as its body stands, performs no action.
 */
package com.norvavio.multiwindow.utils;

import miuix.appcompat.app.AlertDialog;

public class MiDialogUtils {
    public static void setDialogEnableImmersive(AlertDialog dialog) {
    }
}
