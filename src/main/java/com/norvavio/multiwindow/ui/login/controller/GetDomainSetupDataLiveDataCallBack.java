/*
 * Turns AutoGetDomainSetupData's four-argument callback into one GetDomainSetupData value and sets
 * it on a MutableLiveData.
 */
package com.norvavio.multiwindow.ui.login.controller;

import androidx.lifecycle.MutableLiveData;

import com.velberia.email.activity.setup.AutoGetDomainSetupData;
import com.velberia.emailcommon.WpsProvider;

    public class GetDomainSetupDataLiveDataCallBack extends AbstractLiveDataCallback<GetDomainSetupData> implements AutoGetDomainSetupData.GetdomainSetupDataCallBack {
        /**
         * Holds the same object the superclass keeps in mutableLiveData, so both references reach
         * one LiveData.
         */
        MutableLiveData<GetDomainSetupData> domainConfigLiveData;
        public GetDomainSetupDataLiveDataCallBack(MutableLiveData<GetDomainSetupData> domainConfigLiveData) {
            super(domainConfigLiveData);
            this.domainConfigLiveData = domainConfigLiveData;
        }

        @Override
        public void onCallBack(String domain, WpsProvider provider, WpsProvider wpsExchangeProvider,boolean domainInvalidFlag) {
            // setValue, unlike postValue, must run on the main thread, so onCallBack has to be
            // invoked there. The wpsExchangeProvider argument becomes the value's defaultProvider.
            domainConfigLiveData.setValue(new GetDomainSetupData(domain, provider, wpsExchangeProvider,domainInvalidFlag));
        }
    }
