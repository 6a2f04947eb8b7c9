/*
 * Base for saved-state view models, giving subclasses a lock object, a Handler on the main thread,
 * the shared common thread pool and an empty onCreate hook they may override.
 */
package com.norvavio.multiwindow.main.viewmode;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;

import com.velberia.mail.utils.ThreadPoolUtil;
import com.norvavio.multiwindow.ui.login.viewmodel.BaseViewModelWithSavedState;

import java.util.concurrent.ThreadPoolExecutor;

public class BaseViewModelWithBundle extends BaseViewModelWithSavedState {

    protected Object obj = new Object();
    /**
     * Bound to the main looper, so posted work runs on the main thread whichever thread creates
     * the model.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    public BaseViewModelWithBundle(@NonNull Application application, SavedStateHandle handle) {
        super(application, handle);
    }

    protected ThreadPoolExecutor getThreadPool() {
        return ThreadPoolUtil.getCommonThreadPool();
    }

    public void onCreate() {

    }

}
