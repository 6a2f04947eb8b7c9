package com.norvavio.multiwindow.ui.login.busevent;

import com.norvavio.multiwindow.ui.login.viewmodel.LoginActualSingleConfigViewModel;

//弹窗页进度变化的回调
public class OnSignlConfigCheckingDialogProgressEvent {
    /**
     * Login state of the single-config check that the dialog reports. It is stored exactly as
     * given, including null.
     */
    LoginActualSingleConfigViewModel.LoginState progress;

    public OnSignlConfigCheckingDialogProgressEvent(LoginActualSingleConfigViewModel.LoginState statue){
        this.progress = statue;
    }

    public LoginActualSingleConfigViewModel.LoginState getProgress() {
        return progress;
    }
}
