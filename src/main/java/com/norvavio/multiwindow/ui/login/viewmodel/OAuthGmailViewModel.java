/*
 * Runs a Gmail proxy configuration check on the inherited thread pool and reports its completion
 * through a new LiveData for each call.
 */
package com.norvavio.multiwindow.ui.login.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.velberia.email.statistics.GmailProxySwitch;
import com.norvavio.multiwindow.arch.SingleEventLiveData;
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle;

public class OAuthGmailViewModel extends BaseViewModelWithBundle {

    public OAuthGmailViewModel(@NonNull Application application, @NonNull SavedStateHandle handle) {
        super(application, handle);
    }

    /**
     * Returns at once, before the check runs; the posted plain Object carries no data and only
     * marks completion, and postValue is used because it is set from a pool thread.
     */
    public MutableLiveData<Object> doCheckGmailProxyConfigure(){
        MutableLiveData<Object> dataObj = new SingleEventLiveData<>();
        getThreadPool().execute(() -> {
            new GmailProxySwitch().doCheckGmailProxyConfigure(getContext(), true);
            dataObj.postValue(new Object());
        });

        return dataObj;
    }

}
