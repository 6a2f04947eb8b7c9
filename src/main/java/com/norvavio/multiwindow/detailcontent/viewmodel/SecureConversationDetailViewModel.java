/*
 * Stores the position shown by a secure conversation detail screen, where -1 means none has been
 * set yet.
 */
package com.norvavio.multiwindow.detailcontent.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.velberia.mail.querylib.viewmodel.BaseViewModel;

public class SecureConversationDetailViewModel extends BaseViewModel {

    private int mCurrentPosition = -1;

    public SecureConversationDetailViewModel(@NonNull Application application) {
        super(application);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }
}
