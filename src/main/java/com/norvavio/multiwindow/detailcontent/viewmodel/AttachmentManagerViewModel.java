/*
 * Backs an attachment list screen by querying an account's attachments with an optional search
 * key. It also holds the current sort command, the search filter key as LiveData, and a flag for
 * opening the default detail fragment. Preview timestamps are queued in memory and later written
 * to storage on a named background thread. Deletions run on the shared executor and end with a
 * toast.
 */
package com.norvavio.multiwindow.detailcontent.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.velberia.email.mail.attachment.PreviewTime;

import com.android.email.R;
import com.email.sdk.core.MailDataSource;
import com.email.sdk.utility.AttachmentUtilities;
import com.velberia.mail.browse.AttachmentActionHandler;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.velberia.mail.utils.AsyncExecutors;
import com.norvavio.multiwindow.arch.livedatawrapper.LiveDataWrapper;

import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AttachmentManagerViewModel extends BaseViewModel {

    /**
     * Guarded by this object's lock, since addAttachmentPreviewTime and the private flush are both
     * synchronized. Entries added during a flush wait until the list is cleared instead of being
     * dropped by the clear.
     */
    private final ArrayList<PreviewTime> mPreviewTimeQueue = new ArrayList<>();

    private final MutableLiveData mSearchFilterLiveData = new MutableLiveData();

    /**
     * 附件查询cp最大值
     */
    private static final int ATTACHMENT_PROJECTION_QUERY_CURSOR_WINDOW_LIMIT = 500;

    /**
     * Starts at 0 until setCurrentSortCmd is called; this class only stores the value and gives it
     * no meaning.
     */
    private int mCurrentSortCmd = 0;

    private boolean mIsOpenDefaultDetailFragment;

    /**
     * Writes each queued attachment id and time pair through AttachmentUtilities, then empties the
     * queue. The lock is held for the whole loop so nothing is added between the last write and
     * the clear.
     */
    private synchronized void updateAllPreviewTime() {
        for (PreviewTime previewTime : mPreviewTimeQueue) {
            AttachmentUtilities.INSTANCE.updatePreviewTime(previewTime.mAttachmentId,
                    previewTime.mPreviewTime);
        }
        mPreviewTimeQueue.clear();
    }

    /**
     * Starts a new thread named threadName on every call and returns before the writes finish.
     */
    public void updateAllPreviewTime(String threadName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateAllPreviewTime();
            }
        }, threadName).start();
    }

    public AttachmentManagerViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The time is taken when queued, not when flushed. A preview at time T is stored as T even if
     * the flush runs minutes later.
     */
    public synchronized void addAttachmentPreviewTime(long attachmentId) {
        mPreviewTimeQueue.add(new PreviewTime(attachmentId, System.currentTimeMillis()));
    }

    /**
     * @param attachmentActionHandler 本地删除附件handle
     * @param selectIds 要删除的附件ids
     */
    public void deleteAttachments(AttachmentActionHandler attachmentActionHandler, List<Long> selectIds) {
        // A null or empty id list does nothing, so no toast appears. Otherwise the toast is shown
        // on the executor thread after removeAttachments returns.
        if (selectIds != null && !selectIds.isEmpty()) {
            AsyncExecutors.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    attachmentActionHandler.removeAttachments(selectIds);
                    ToastUtils.showToastRes(R.string.file_deleted_success);
                }
            });
        }
    }

    public int getCurrentSortCmd() {
        return mCurrentSortCmd;
    }


    /**
     * Returns null until a key has been posted. Because updateSearchFilterKey uses postValue, a
     * new key shows here only after the main thread applies it.
     */
    public String getSearchFilterKey() {
        return (String) mSearchFilterLiveData.getValue();
    }

    public MutableLiveData getSearchFilterKeyLiveData() {
        return mSearchFilterLiveData;
    }

    public boolean isIsOpenDefaultDetailFragment() {
        return mIsOpenDefaultDetailFragment;
    }

    /**
     * Single quotes are doubled before the key is passed on, so O'Brien becomes O''Brien, the SQL
     * string-literal escape. The 500 limit constant is passed along with the key.
     */
    public LiveDataWrapper queryAttachmentList(long accountId, String searchKey, boolean isDefault) {
        // 查询包含单引号的字符串
        if (searchKey != null && searchKey.contains("\'")) {
            searchKey = searchKey.replaceAll("\'", "\'\'");
        }
        return new LiveDataWrapper(MailDataSource.INSTANCE.queryAttachments(accountId, searchKey, isDefault,
                ATTACHMENT_PROJECTION_QUERY_CURSOR_WINDOW_LIMIT));
    }

    public void setCurrentSortCmd(int currentSortCmd) {
        mCurrentSortCmd = currentSortCmd;
    }

    public void setIsOpenDefaultDetailFragment(boolean mIsOpenDefaultDetailFragment) {
        this.mIsOpenDefaultDetailFragment = mIsOpenDefaultDetailFragment;
    }

    /**
     * postValue lets any thread call this, but observers see only the last of several quick posts.
     */
    public void updateSearchFilterKey(String key) {
        mSearchFilterLiveData.postValue(key);
    }
}
