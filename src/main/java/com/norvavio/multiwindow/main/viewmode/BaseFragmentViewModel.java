/*
 * Carries an action id and a Bundle between fragments. Both setters use postValue, so a getter
 * called right after its setter may still return the previous value until the main thread handles
 * the post.
 */
package com.norvavio.multiwindow.main.viewmode;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.velberia.mail.querylib.viewmodel.BaseViewModel;

public class BaseFragmentViewModel extends BaseViewModel {
    private final MutableLiveData<Integer> mActionIdLiveData = new MutableLiveData<>();
    private final MutableLiveData<Bundle> mBundleLiveData = new MutableLiveData<>();

    public BaseFragmentViewModel(@NonNull Application application) {
        super(application);
    }

    public void setActionId(int actionId) {
        mActionIdLiveData.postValue(actionId);
    }

    public int getActionId() {
        Integer value = mActionIdLiveData.getValue();
        // A missing action id reads as 0, the same value clearActionId posts.
        return value != null ? value : 0;
    }

    public void setBundle(Bundle bundle) {
        mBundleLiveData.postValue(bundle);
    }

    public Bundle getBundle() {
        return mBundleLiveData.getValue();
    }

    public void clearActionId() {
        setActionId(0);
    }
}
