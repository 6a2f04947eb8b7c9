/*
 * Reports whether a held dialog exists and is currently on screen.
 */
package com.android.email.utils.helper;

import androidx.appcompat.app.AlertDialog;

public class RestrictedDialogHelp {

    private AlertDialog dialog;


    /**
     * 判断弹窗是否正在展示
     */
    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public interface onButtonClickListener {
    }

}
