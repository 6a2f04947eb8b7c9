/*
 * Holds state for an attachment detail screen: a lazily created LiveData for one attachment, and
 * three flags the screen reads back. The flags mark whether the attachment was opened as a PDF or
 * EML, whether its download failed, and whether the download was cancelled.
 */
package com.norvavio.multiwindow.detailcontent.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.norvavio.multiwindow.arch.livedatawrapper.WpsLiveDataCompat;
import com.email.sdk.core.callback.WpsQueryHelper;

import com.email.sdk.core.MailDataSource;

public class AttachmentDetailViewModel extends BaseViewModel {

    private LiveData mAttachmentLiveData;

    private boolean mIsOpenPDFOrEml;

    private boolean mIsDownLoadFailed;

    private boolean mCancelDownload;

    public AttachmentDetailViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The LiveData is built only on the first call. Later calls return that same instance even if
     * attachmentId differs, so each instance of this view model tracks the first id it was asked
     * for.
     */
    public LiveData getAttachmentLiveData(long attachmentId) {
        if (mAttachmentLiveData == null) {
            mAttachmentLiveData = new WpsLiveDataCompat<>(WpsQueryHelper.INSTANCE.getAttachmentLiveDataFromId(attachmentId));
        }
        return mAttachmentLiveData;
    }

    public boolean isCancelDownload() {
        return mCancelDownload;
    }


    public boolean isIsDownLoadFailed() {
        return mIsDownLoadFailed;
    }

    public void setCancelDownload(boolean cancelDownload) {
        mCancelDownload = cancelDownload;
    }


    public void setIsDownLoadFailed(boolean mIsDownLoadFailed) {
        this.mIsDownLoadFailed = mIsDownLoadFailed;
    }

    public void setIsOpenPDFOrEml(boolean mIsOpenPDFOrEml) {
        this.mIsOpenPDFOrEml = mIsOpenPDFOrEml;
    }

    public boolean isIsOpenPDFOrEml() {
        return mIsOpenPDFOrEml;
    }
}
