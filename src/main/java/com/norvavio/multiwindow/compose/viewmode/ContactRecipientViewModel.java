/*
 * Holds one multi-choice recipient selection in a LiveData so screens sharing this view model can
 * pass it between them.
 */
package com.norvavio.multiwindow.compose.viewmode;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.norvavio.multiwindow.contact.choice.MultiChoiceRecipientInfo;

public class ContactRecipientViewModel extends BaseViewModel {
    private MutableLiveData<MultiChoiceRecipientInfo> mMultiChoiceRecipientInfoLiveData;

    public ContactRecipientViewModel(@NonNull Application application) {
        super(application);
        mMultiChoiceRecipientInfoLiveData = new MutableLiveData<>();
    }

    public void setMultiChoiceRecipientInfo(MultiChoiceRecipientInfo info) {
        // postValue applies the value later on the main thread, so calling the getter straight
        // after may still return the old value or null.
        mMultiChoiceRecipientInfoLiveData.postValue(info);
    }

    public MultiChoiceRecipientInfo getMultiChoiceRecipientInfo() {
        return mMultiChoiceRecipientInfoLiveData.getValue();
    }
}
