/*
 * Groups three results of one account login into one object with getters: the SetupData, the
 * MessagingException and the LoginServiceErrProm.Result. The constructor stores each argument as
 * given, so any of them may be null.
 */
package com.norvavio.multiwindow.ui.login.controller;

import com.velberia.email.activity.setup.LoginServiceErrProm;
import com.velberia.email.activity.setup.SetupData;
import com.velberia.emailcommon.mail.MessagingException;

public class AccountLoginResultBean {
    SetupData setup;
    MessagingException result;
    LoginServiceErrProm.Result bean;
    public AccountLoginResultBean (SetupData setup, MessagingException result, LoginServiceErrProm.Result bean){
        this.setup = setup;
        this.result = result;
        this.bean = bean;
    }

    public SetupData getSetup() {
        return setup;
    }

    public MessagingException getResult() {
        return result;
    }

    public LoginServiceErrProm.Result getBean() {
        return bean;
    }
}
