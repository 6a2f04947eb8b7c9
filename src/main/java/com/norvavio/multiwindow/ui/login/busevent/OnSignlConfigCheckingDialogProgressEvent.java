/*
 * Carries one LoginState reported by the server-config check to whoever handles this event,
 * holding it unchanged for later reads.
 */
package com.norvavio.multiwindow.ui.login.busevent;

import com.email.sdk.mail.setup.AccountServerConfigCheckTask.LoginState;

//弹窗页进度变化的回调
public class OnSignlConfigCheckingDialogProgressEvent {
    LoginState progress;

    public OnSignlConfigCheckingDialogProgressEvent(LoginState statue){
        this.progress = statue;
    }

    public LoginState getProgress() {
        return progress;
    }
}
