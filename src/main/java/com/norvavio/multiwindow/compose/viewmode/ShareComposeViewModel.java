/*
 * Keeps the compose page's status code in a SavedStateHandle under one key, so it survives process
 * recreation and can be observed as LiveData. The constants are the codes callers store.
 */
package com.norvavio.multiwindow.compose.viewmode;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;

//存储撰写页面的发送状态。
public class ShareComposeViewModel extends AndroidViewModel {
    public final static int DEFAULT = -1;
    public final static int SEND = 1;
    public final static int SAVE = 2;
    public final static int BACK = 3;
    public final static int ADD_REF_ATTACHMENT = 4;
    public final static int NEW_RECIPIENT = 5;
    public final static int SEND_NO_ENCRYPT = 6;

    private final String STATUS_KEY = "status_key";

    /**
     * Only the two-argument constructor sets this, and both status methods need it to be non-null.
     */
    private SavedStateHandle savedStateHandle;

    public ShareComposeViewModel(@NonNull Application application) {
        super(application);
    }

    public ShareComposeViewModel(@NonNull Application application, SavedStateHandle savedStateHandle) {
        this(application);
        this.savedStateHandle = savedStateHandle;
    }

    public LiveData<Integer> getComposeSendStatus() {
        // The LiveData holds no value until a status is set, so observers receive nothing before
        // then; DEFAULT is never applied here.
        return savedStateHandle.getLiveData(STATUS_KEY);
    }

    public void setComposeSendStatus(int status) {
        // setValue must be called on the main thread; writing through the handle's LiveData also
        // stores the value in the saved state.
        savedStateHandle.getLiveData(STATUS_KEY).setValue(status);
    }
}
