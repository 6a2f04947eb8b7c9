/*
 * Single callback raised when a change-password step is cancelled.
 */
package com.norvavio.multiwindow.ui.login.changepwd;

public interface OnChangePwdCancelListener {
    void onCancel();
}
