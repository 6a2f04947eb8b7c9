/*
 * Lists the subdirectories of a chosen folder for a picker screen, and reads or writes that folder
 * as either the log path or the attachment save path. getFiles starts an observer on the path
 * LiveData, and each new path triggers a listing on a shared thread pool.
 */
package com.norvavio.multiwindow.ui.setting.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.velberia.log.utils.DebugSettingsPreference;
import com.velberia.mail.preferences.MailPrefs;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.velberia.mail.utils.ThreadPoolUtil;

import java.io.File;
import java.util.ArrayList;

public class AttachmentPathManagerViewModel extends BaseViewModel {

    private final MutableLiveData<ArrayList<File>> mFiles = new MutableLiveData<>();
    private final MutableLiveData<String> mFilePath = new MutableLiveData<>();

    public AttachmentPathManagerViewModel(Application application) {
        super(application);
    }

    /**
     * Each call registers another observer on the path, so calling it again with a live owner runs
     * one more listing for every later path change.
     */
    public LiveData<ArrayList<File>> getFiles(LifecycleOwner owner, String filePath) {
        setFilePath(filePath);
        mFilePath.observe(owner, path -> ThreadPoolUtil.getCommonThreadPool().execute(() -> {
            ArrayList<File> list = new ArrayList<>();
            if (!TextUtils.isEmpty(path)) {
                // listFiles gives null when the path is not a readable directory, which leaves the
                // list empty.
                File[] files = new File(path).listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            list.add(file);
                        }
                    }
                }
            }
            // postValue is used because this runs off the main thread.
            mFiles.postValue(list);
        }));
        return mFiles;
    }

    public void setFilePath(String filePath) {
        // Empty or unchanged paths are ignored, so setting "/a" twice starts only one listing.
        // setValue requires the main thread.
        if (!TextUtils.isEmpty(filePath) && !filePath.equals(mFilePath.getValue())) {
            mFilePath.setValue(filePath);
        }
    }

    public String getPath(int type) {
        // 102 selects the log file path; any other type the attachment save path
        if (type == 102) {
            return DebugSettingsPreference.getInstance().getLogFilePath(context);
        } else {
            return MailPrefs.get(context).getFileSavePath();
        }
    }

    public void updatePreference(int type, String path) {
        // Uses the same 102 test as getPath, so a path is written to the store it was read from.
        if (type == 102) {
            DebugSettingsPreference.getInstance().setLogFilePath(path);
        } else {
            MailPrefs.get(context).setFileSavePath(path);
        }
    }
}
