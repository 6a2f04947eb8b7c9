/*
 * A miuix ProgressDialog that enables immersive mode through MiDialogUtils in both constructors
 * and turns every dismiss call into a dismiss without animation.
 */
package com.norvavio.mail.appcompat.app;

import android.content.Context;

import com.norvavio.multiwindow.utils.MiDialogUtils;

import miuix.appcompat.app.ProgressDialog;

public class WpsProgressDialog extends ProgressDialog {

    public WpsProgressDialog(Context context) {
        super(context);

        MiDialogUtils.setDialogEnableImmersive(this);
    }

    public WpsProgressDialog(Context context, int theme) {
        super(context, theme);

        MiDialogUtils.setDialogEnableImmersive(this);
    }

    @Override
    public void dismiss() {
        super.dismissWithoutAnimation();
    }
}
