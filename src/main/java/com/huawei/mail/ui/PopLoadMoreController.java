/*
 * Drives a load-more bar for a message's attachment. It loads the message's attachment list
 * through a LoaderManager, keeps the first attachment, and turns that attachment's state into the
 * bar's title, spinner and clickability. Calls must come in order: setLoaderManager, then bindView
 * and initialize, which creates the loader and the action handler. After that, onLoadFinished
 * reports state, and a tap on the bar starts the download. destroy removes the loader and drops
 * the references. The loader id is the hash of the attachment list URI, which initialize and
 * destroy both derive the same way.
 */
package com.huawei.mail.ui;

import androidx.loader.app.LoaderManager;
import android.content.Context;
import androidx.loader.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.velberia.mail.browse.AttachmentActionHandler;
import com.android.email.browse.AttachmentLoader;
import com.android.email.browse.ConversationMessage;
import com.android.email.providers.Attachment;

public class PopLoadMoreController extends AbstractLoadMoreController implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "PopLoadMoreController";

    private ConversationMessage mMessage;

    private AttachmentActionHandler mActionHandler;

    private Attachment mAttachment;

    private Context mContext;

    public PopLoadMoreController(Context context, ConversationMessage message) {
        super();
        mMessage = message;
        mContext = context;
    }

    /*
     * Maps the attachment state to the load more state code.
     */
    @Override
    public int convertStateCode(int loadState) {

        // Example: attachment state 0 gives 2 (manual-load title, clickable), 1 gives 3 (failed
        // title), 2 and 5 give 1 (loading look), 3 gives 0 (both update methods skip it), and any
        // other value gives -1, which those methods treat like 2.
        switch (loadState) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
            case 5:
                return 1;
            case 3:
                return 0;
            default:
                return -1;
        }
    }

    @Override
    protected void updateViewTitle(int state) {
        if (mMessageLoadMoreView == null) {
            LogUtils.w(TAG, "updateViewTitle->mMessageLoadMoreView is null, may be destroy already");
            return;
        }

        // Default title, used for code 2 and for any code not matched below, such as -1.
        int resId = com.android.mail.R.string.message_manual_load_title;

        if (0 == state) {
            LogUtils.d(TAG, "updateViewTitle->message is already loaded, should do nothing");
            return;
        } else if (1 == state) {
            resId = com.android.mail.R.string.message_load_title;
        } else if (3 == state) {
            resId = com.android.mail.R.string.message_manual_load_failed_title;
        }

        mMessageLoadMoreView.setTitleText(resId);
    }

    @Override
    protected void updateViewAction(int state) {
        if (this.mMessageLoadMoreView == null) {
            LogUtils.w(TAG, "updateViewAction->mMessageLoadMoreView is null, may be destroy already");
            return;
        }

        if (0 == state) {
            LogUtils.d(TAG, "updateViewAction->this branch should do nothing");
            return;
        }

        mMessageLoadMoreView.setViewVisibility(View.VISIBLE);

        // Code 1 is the loading look: not clickable, spinner shown, icon hidden; every other
        // non-zero code gets the opposite.
        boolean isLoading = 1 == state;

        mMessageLoadMoreView.setLoadButtonClickable(isLoading ? false : true);
        mMessageLoadMoreView.setProgressVisibility(isLoading ? View.VISIBLE : View.GONE);
        mMessageLoadMoreView.setIconVisibility(isLoading ? View.GONE : View.VISIBLE);

        LogUtils.d(TAG, "updateViewAction->state is = " + state);
    }

    private int getAttachmentLoaderId() {
        int loaderId = 0;

        // Id 0 means no loader. A message without attachments or without a list URI yields 0, and
        // so would a URI whose hash is 0; in that case no loader is started or destroyed.
        if (mMessage != null && mMessage.hasAttachments && mMessage.attachmentListUri != null) {
            loaderId = mMessage.attachmentListUri.hashCode();
        }
        return loaderId;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new AttachmentLoader(mContext, mMessage.attachmentListUri);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        AttachmentLoader.AttachmentCursor attachmentsCursor = (AttachmentLoader.AttachmentCursor) data;
        if (attachmentsCursor == null || attachmentsCursor.isClosed()) {
            // No usable cursor, fall back to the message's own attachment list.
            LogUtils.d(TAG, "onLoadFinished->get attachment info in the message's attachmentsJSON!");
            mAttachment = mMessage.getAttachments().get(0);
        } else {
            // An empty cursor returns early, leaving mAttachment and the bar as they were.
            if (attachmentsCursor.getCount() == 0) {
                LogUtils.w(TAG, "onLoadFinished-> data is empty");
                return;
            }

            attachmentsCursor.moveToFirst();
            mAttachment = attachmentsCursor.getCurrentAttachment();
        }

        if (mAttachment == null) {
            LogUtils.e(TAG, "onLoadFinished->attachment is null");
            return;
        }

        // The handler is created in initialize; giving it this attachment means a later tap on the
        // bar downloads this one.
        mActionHandler.setAttachment(mAttachment);

        this.updateLoadMoreState(mAttachment.state);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void destoryLoaderIfNeeded(int loaderId) {
        if (loaderId == 0) {
            return;
        }

        // Only a loader that the manager still holds under this id is destroyed.
        Loader<Object> oldLoader = mLoaderManager.getLoader(loaderId);
        if (oldLoader != null) {
            mLoaderManager.destroyLoader(loaderId);
        }
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG, "destroy");

        // Without a bound view nothing is released, so the loader and the references stay;
        // bindView must have run for destroy to do its work.
        if (mMessageLoadMoreView == null) {
            LogUtils.d(TAG, "destroy->mMessageLoadMoreView is null,return !!");
            return;
        }

        // This runs before mLoaderManager and mMessage are cleared, because the id lookup and the
        // destroy call both need them.
        destoryLoaderIfNeeded(getAttachmentLoaderId());

        mMessageLoadMoreView.unregistLoadMoreCallback();

        mMessageLoadMoreView.setVisibility(View.GONE);

        mLoaderManager = null;

        mMessage = null;

        mContext = null;
    }

    @Override
    public void bindView(MessageLoadMoreView loadMoreView) {
        if (loadMoreView == null) {
            LogUtils.d(TAG, "bindView->mMessageLoadMoreView is null,return !!");
            return;
        }

        this.mMessageLoadMoreView = loadMoreView;

        mMessageLoadMoreView.registLoadMoreCallback(this);
    }

    @Override
    public void initialize() {
        int loaderId = getAttachmentLoaderId();
        // Destroying any loader already held under this id first makes initLoader create a new
        // AttachmentLoader instead of reusing the old one and its earlier result.
        destoryLoaderIfNeeded(loaderId);
        // Init the loader if we need to download the attachment since we might
        // need to query it's status in the cursor.
        if (loaderId != 0) {
            LogUtils.d(TAG,
                    "initialize-->binding load more controller, calling initLoader for message %d", loaderId);
            // Requires setLoaderManager to have been called; results come back through
            // onLoadFinished.
            mLoaderManager.initLoader(loaderId, Bundle.EMPTY, this);
        }

        mActionHandler = new AttachmentActionHandler(mContext, null);
    }

    @Override
    public void startLoadMoreAction() {
        // Downloads the single attachment chosen in onLoadFinished to the cache (destination 0).
        mActionHandler.startDownloadingAttachment(0);
    }

    @Override
    public void setLoaderManager(LoaderManager loaderManager) {
        this.mLoaderManager = loaderManager;
    }

}
