/*
 * Parses an .eml file on a background executor and publishes a map holding the message, its
 * rendered body when small enough, the page width and the night-mode flag. Null is published on
 * failure. A message already in the map is reused, so a later run only rebuilds the body, for
 * example with a new page width. It also lazily caches an attachment LiveData for the first id
 * requested.
 */
package com.norvavio.multiwindow.detailcontent.viewmodel;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.email.sdk.mail.providers.Message;
import com.email.sdk.core.MailDataSource;
import com.email.sdk.customUtil.io.AttachmentUri;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mail.utils.AsyncExecutors;
import com.norvavio.multiwindow.arch.livedatawrapper.WpsLiveDataCompat;
import com.email.sdk.core.callback.WpsQueryHelper;

import com.velberia.emailcommon.TempDirectory;

import com.velberia.log.utils.LogTag;
import logging.Logger2;

import util.ToastUtils;

import java.io.File;
import java.util.HashMap;

public class EmlViewModel extends AndroidViewModel {

    private static final String LOG_TAG = LogTag.getTag();

    private Uri mEmlFileUri;

    /**
     * Keys are "message", "body", "arg_screen_width" and "darkMode". A null value means loading
     * failed.
     */
    public MutableLiveData  hashMapMutableLiveData = new MutableLiveData();

    private LiveData mAttachmentLiveData;

    /**
     * Volatile because the UI thread sets it and the executor thread reads it. The default is 360
     * until setPageWidth is called.
     */
    private volatile int mPageWidth = 360;

    private Runnable loadEmlMessageRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the last applied value; a post still waiting for the main thread is not seen
            // here.
            HashMap<String, Object> value = (HashMap<String, Object>) hashMapMutableLiveData.getValue();

            Message message = null;
            try {
                // The file is parsed only when no message is held yet. A null parse result
                // publishes null and stops.
                if (value == null || !value.containsKey("message")) {

                    AttachmentUri fileUri = new AttachmentUri(mEmlFileUri);
                    message = MailDataSource.instance.loadEmlMessage(fileUri);

                    if (message != null){
                        value = new HashMap<>();
                        value.put("message", message);
                    } else {
                        hashMapMutableLiveData.postValue(null);
                        return;
                    }
                } else {
                    // Copies the map so the one already published is not changed while observers
                    // read it.
                    value = new HashMap<>(value);
                    message = (Message) value.get("message");
                }

                // The body is rendered only below 2,100,000 in getSize's units; larger messages
                // get no "body" key.
                if (message != null && message.getSize() < 2100000) {
                    value.put("body", ToastUtils.buildMessageBody(message,
                            false, mPageWidth));
                }
                value.put("arg_screen_width", mPageWidth);
                value.put("darkMode", ActionBarUtils.isNightMode());
            } catch (Exception e) {
                Logger2.e(LOG_TAG, e, "Could not read eml file");
                hashMapMutableLiveData.postValue(null);
                return;
            } finally {
                // Runs on every path, including the early returns, and deletes the temp files
                // whose names start with "body".
                File[] files = TempDirectory.getTempDirectory().listFiles();
                for (File file : files) {
                    if (file.getName().startsWith("body")) {
                        file.delete();
                    }
                }
            }
            hashMapMutableLiveData.postValue(value);

        }
    };

    public EmlViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Built only on the first call; later calls return it whatever messageId they pass.
     */
    public LiveData getAttachmentLiveData(long messageId) {
        if (mAttachmentLiveData == null) {
            mAttachmentLiveData = new WpsLiveDataCompat<>(WpsQueryHelper.INSTANCE.getAttachmentLiveDataFromId(messageId));
        }
        return mAttachmentLiveData;
    }

    public int getPageWidth() {
        return mPageWidth;
    }

    /**
     * The URI is stored in a field that the shared runnable reads when it runs, so two quick calls
     * both load the latest URI.
     */
    public void loadEmlMessageInBackground(Uri uri) {
        mEmlFileUri = uri;
        AsyncExecutors.getExecutor().execute(loadEmlMessageRunnable);
    }

    public void setPageWidth(int pageWidth) {
        mPageWidth = pageWidth;
    }
}
