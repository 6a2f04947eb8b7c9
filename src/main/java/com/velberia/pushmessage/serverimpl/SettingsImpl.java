package com.velberia.pushmessage.serverimpl;

import android.content.Context;

import com.velberia.email.activity.setup.AccountSettingCheckTask;
import com.velberia.email.activity.setup.LoginServiceErrProm;
import com.velberia.email.activity.setup.SetupData;
import com.velberia.emailcommon.mail.MessagingException;
import com.velberia.pushmessage.MipushUtils;
import com.velberia.pushserver.serverinter.SettingsInterface;

public class SettingsImpl implements AccountSettingCheckTask.CheckAccountResult,SettingsInterface {

    private Context mContext;

    public SettingsImpl(Context context) {
        mContext = context;
    }

    @Override
    public void changeAccountSet(int type, String s, String s1, int i, boolean b) {

    }

    @Override
    public void changeSettings(String s) {

    }

    @Override
    public void changeExtense(int i, String s, String s1, String s2, int i1, boolean b) {

    }

    @Override
    public void changeCommonSet(int i, int i1, boolean b) {

    }

    @Override
    public void changeHiddenSet(int i, String s, String s1, String s2, int i1, boolean b) {

    }

    @Override
    public void refreshGmailProxy() {

    }

    @Override
    public void setSwitchFromServer(boolean def) {

    }

    @Override
    public void setSwitchFromServer(boolean def, int type) {

    }

    @Override
    public void setMobAdsUseAgg(boolean use) {

    }

    @Override
    public void setMobAdsSwitch(boolean use) {

    }

    @Override
    public void receiveMIPushmailRemind(String json) {
        MipushUtils.handleMiPushForNewMessage(mContext, json);
    }

    @Override
    public void onResult(SetupData setupData, MessagingException e, LoginServiceErrProm.Result result) {

    }
}
