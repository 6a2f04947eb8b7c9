/*
 * Passes AutoDomainPrompt's domain-suggestion results on to LiveData by posting each result list
 * to the wrapped MutableLiveData.
 */
package com.norvavio.multiwindow.ui.login.controller;

import androidx.lifecycle.MutableLiveData;

import com.velberia.email.activity.setup.AutoDomainPrompt;

import java.util.ArrayList;

    public class AutoDomainPromptCallBack extends AbstractLiveDataCallback<ArrayList<String>> implements AutoDomainPrompt.RequestDomainPromptCallback {
        public AutoDomainPromptCallBack(MutableLiveData<ArrayList<String>> domainDataLiveData) {
            super(domainDataLiveData);
        }

        @Override
        public void onPromptResult(ArrayList result) {
            // postValue may be called from any thread, and observers get the value later on the
            // main thread; several quick posts may merge so that only the last one is seen.
            mutableLiveData.postValue(result);
        }
    }
