/*
 * Shows the attachment list of one conversation message in a RecyclerView and manages the download
 * of its inline images. bind stores the message, swaps loaders when the attachment-list URI
 * changes, renders from the data at hand and starts an AttachmentLoader. AttachLoaderCallbacks
 * store each new cursor and rerender only on a first valid cursor or a change in non-inline bytes.
 * renderAttachments sends regular attachments to an AttachmentAdapter; inline ones are downloaded
 * at once, offered through a pictures link, or left alone. Height changes are pushed to the
 * AttachmentItem.
 */
package com.android.email.browse;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.providers.Message;
import com.android.email.ui.AbstractConversationViewFragment;
import com.android.email.utils.AttachmentUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.MeasureUtils;
import com.android.email.utils.NetworkUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.helper.AttachmentHelper;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Layout for attachment list on a message.
 */
public class ConversationAttachmentView extends LinearLayout
        implements AttachmentAdapter.AttachmentAdapterOperationListener {

    /**
     * Storage for the attachment preview bitmaps for one message.
     */
    public static final class AttachmentPreview implements Parcelable {
        /**
         * The attachment's identifier URI as a string. It is the only key stored alongside the
         * bitmap.
         */
        String uriString;
        Bitmap bitmap;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uriString);
            dest.writeParcelable(bitmap, 0);
        }

        public static final Creator<AttachmentPreview> CREATOR =
                new Creator<ConversationAttachmentView.AttachmentPreview>() {
                    @Override
                    public AttachmentPreview createFromParcel(Parcel source) {
                        return new AttachmentPreview(source);
                    }

                    @Override
                    public AttachmentPreview[] newArray(int size) {
                        return new AttachmentPreview[size];
                    }
                };

        /**
         * Reads the fields in the order writeToParcel wrote them: the URI string first, then the
         * bitmap.
         */
        private AttachmentPreview(Parcel source) {
            uriString = source.readString();
            bitmap = source.readParcelable(null);
        }

        public AttachmentPreview(Attachment attachment, Bitmap bitmap) {
            uriString = attachment.getIdentifierUri().toString();
            this.bitmap = bitmap;
        }

    }

    /**
     * Both dimensions are resolved once, when the class loads, and are used only by
     * updateBottomMargin.
     */
    private static final int ITEM_PADDING =
            ResourcesUtils.getDimensionPixelSize(R.dimen.conv_mode_item_padding);

    private static final int ATTACHMENT_BOTTOM_MARGIN =
            ResourcesUtils.getDimensionPixelSize(R.dimen.conv_attachment_bottom_margin);

    private BidiFormatter mBidiFormatter;
    /**
     * Holds the result of the last shouldShowInlineImages call. It is cleared once a tap on the
     * pictures link sends downloads while online.
     */
    private boolean mShowInlineImages;
    /**
     * Regular attachments only. The list is handed to the adapter when the adapter is created and
     * again in updateAdapter, and renderAttachments clears and refills it.
     */
    private List<Attachment> mAttachments;
    /**
     * Inline attachments are never listed. Their states only decide the pictures link and the
     * download requests.
     */
    private List<Attachment> mInlineAttachments;

    private boolean mEmlAttachment;
    private TextView mShowPicturesText;
    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLayoutManager;
    private AttachmentAdapter mAdapter;
    public interface AttachmentViewCallbacks {
        /**
         * Called when the view is rendered with a possibly new set of attachments.
         */
        void onAttachmentsUpdated(Message message);

        void onAttachmentDownloadRequested(long id, boolean isUserAction);
    }

    class AttachLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * The id is ignored. The loader reads the current message's attachmentListUri, so bind
         * must have set mMessage first.
         */
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            final Context context = getContext();
            return new AttachmentLoader(context, getMessage(ConversationAttachmentView.this).attachmentListUri);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The old cursor's byte counts are read before the cursor is replaced, so they can be
            // compared with the new one. Without a valid old cursor, both counts are 0.
            final boolean hasValidCursorBefore = hasValidCursor(ConversationAttachmentView.this);
            final int oldState = hasValidCursorBefore ?
                    getAttachmentCursor(ConversationAttachmentView.this).getNonInlineBytes() : 0;
            // Also track the state of the inline attachments
            final int oldInlineState = hasValidCursorBefore ?
                    getAttachmentCursor(ConversationAttachmentView.this).getInlineBytes(): 0;

            LogUtils.info("ConversationAttachmentView",
                    "onLoadFinished, oldState:%d, oldInlineState:%d", oldState, oldInlineState);

            setAttachmentCursor(ConversationAttachmentView.this, (AttachmentLoader.AttachmentCursor) cursor);

            // A null or closed new cursor leaves the current rendering as it is.
            if (!hasValidCursor(ConversationAttachmentView.this)) {
                return;
            }

            // See if there was an attachment change.
            final int newState = getAttachmentCursor(
                    ConversationAttachmentView.this).getNonInlineBytes();

            final boolean inlineChange = (oldInlineState ==
                    getAttachmentCursor(ConversationAttachmentView.this).getInlineBytes())
                    ? false : true;

            final boolean normalAttchChange = (oldState == newState) ? false : true;

            LogUtils.info("ConversationAttachmentView",
                    "onLoadFinished, inlineChange:%b, attChange:%b", inlineChange,
                    normalAttchChange);
            // Inline byte changes are only logged. Example: old 1200 and new 1200 non-inline bytes
            // skip the render; old 1200 and new 5000 rerender and remeasure.
            if ((!hasValidCursorBefore || normalAttchChange)) {
                renderAttachmentsOf(ConversationAttachmentView.this);
                updateOverlayHeight();
            } else {
                LogUtils.info("ConversationAttachmentView",
                        "no need to renderAttachment for normal attachment unChanged!");
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // With no cursor, the next render falls back to the message's own attachment list.
            setAttachmentCursor(ConversationAttachmentView.this, null);
        }
    }

    /**
     * This is the cursor over attachments from the message.
     */
    private AttachmentLoader.AttachmentCursor mAttachmentsCursor;

    private boolean mExpanded;
    private boolean mExpand2Max;


    private WeakReference<AbstractConversationViewFragment> mFragment;

    private Integer mAttachmentLoaderId;

    private AttachmentViewCallbacks mCallbacks;

    private static final String LOG_TAG = "ConversationAttachmentView";

    private LoaderManager mLoaderManager;


    private ConversationViewAdapter.AttachmentItem mAttachmentItem;
    private LoaderManager.LoaderCallbacks<Cursor> mAttachLoaderCallbacks =
            new AttachLoaderCallbacks();
    /**
     * -1 means a height has not been captured yet. onListRefreshed captures both heights the first
     * time it runs with mExpand2Max set.
     */
    private int mCollapsedHeight = -1;
    private int mExpandedHeight = -1;
    private Dialog mAttachmentDialog;

    /**
     * Returns a fresh handler with no overridden callbacks, so the result of the queued update is
     * not observed here.
     */
    private AsyncQueryHandler getQueryHandler() {

        AsyncQueryHandler handler =
                new AsyncQueryHandler(ResourcesUtils.INSTANCE.getContentResolver()) {

                };

        return handler;
    }

    public ConversationAttachmentView(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    public ConversationAttachmentView(Context c, AttributeSet attrs, int defStyle) {
        this(c, attrs, defStyle, 0);
    }

    public ConversationAttachmentView(Context context, AttributeSet attrs, int defStyle, int res) {
        super(context, attrs, defStyle, res);
        initViews();
    }

    /**
     * Runs when the pictures link is tapped. Offline, it replaces any earlier network-unavailable
     * dialog, but only when the context is an Activity, and sends nothing. Online, it disarms and
     * hides the link, remeasures, and requests every inline attachment not yet STATE_SAVED.
     */
    private void downloadAttachments() {
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            if (getContext() instanceof Activity) {
                AttachmentHelper.cancelLastDialog(mAttachmentDialog);
                mAttachmentDialog = AttachmentHelper.showNetworkUnavailableDialog(
                        (Activity) getContext());
            }
            return;
        }
        if (mShowPicturesText != null) mShowPicturesText.setTag(null);
        hidePicturesText();
        updateOverlayHeight();
        final AttachmentCommandHandler commandHandler =
                new AttachmentCommandHandler(getContext());

        for (Attachment attachment : mInlineAttachments) {
            if (attachment.state == Attachment.STATE_SAVED) {
                LogUtils.info(LOG_TAG,
                        "inline attachment %d with status %d not download",
                        attachment.id, attachment.state);

                continue;
            }

            sendDownloadCommand(commandHandler, attachment);
        }

        // false also queues an async attachment update on the message.
        updateMessageAttachments(false);
    }

    private Account getAccount() {
        return mMessage == null ? null : ConversationMessage.getAccount(mMessage);
    }

    /**
     * The loader id is the hash of the attachment-list URI. It is null when the message has no
     * attachments and is not an EML attachment, or when it has no list URI.
     */
    private Integer getAttachmentLoaderId() {
        if (mMessage != null && (mMessage.hasAttachments || mMessage.isEmlAttachment())
                && mMessage.attachmentListUri != null) {
            return mMessage.attachmentListUri.hashCode();
        }
        return null;
    }

    private BidiFormatter getBidiFormatter() {
        if (mBidiFormatter == null) {
            mBidiFormatter = BidiFormatter.getInstance();
        }
        return mBidiFormatter;
    }

    public void initViews() {
        mAttachments = new ArrayList<Attachment>();
        mInlineAttachments = new ArrayList<Attachment>();
        mLayoutManager = new LinearLayoutManager(getContext());
    }

    /**
     * The adapter listens for progress only while this view is attached to a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdapter != null) {
            LogUtils.debug(LOG_TAG, "ConversationViewFragment onAttachedToWindow");
            mAdapter.registerProgressListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAdapter != null) {
            LogUtils.debug(LOG_TAG, "ConversationViewFragment onAttachedToWindow");
            mAdapter.unregisterProgressListener();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = (RecyclerView) findViewById(R.id.rlv_attachment);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);

        mShowPicturesText = (TextView) findViewById(R.id.show_pictures_text);
        if (mShowPicturesText != null) {
            mShowPicturesText.setOnClickListener(v -> onPicturesTextClick(v));
        }
    }

    /**
     * Tag 1 arms the link; handlePicturesClick ignores clicks while the tag is null.
     */
    private void showPicturesLink() {
        if (mShowPicturesText != null) {
            mShowPicturesText.setVisibility(View.VISIBLE);
            mShowPicturesText.setTag(1);
        }
    }

    private void handlePicturesClick(View v) {
        final Integer showFlag = (Integer) v.getTag();
        if (showFlag == null) {
            return;
        }

        downloadAttachments();
        // Offline, the link stays armed so the images can be asked for again.
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            return;
        }
        // After downloads were sent online, the link is disarmed and hidden until a later render
        // shows it again.
        mShowInlineImages = false;
        v.setTag(null);
        v.setVisibility(GONE);

    }

    private void hidePicturesText() {
        if (mShowPicturesText != null) mShowPicturesText.setVisibility(GONE);
    }

    /**
     * Must be called before bind when a loader is needed, because bind uses the loader manager.
     * The callbacks feed updateMessageAttachments, and the fragment goes to the adapter through a
     * weak reference.
     */
    public void setupCallbacks(LoaderManager loaderManager,
                               ConversationAccountController accountController, AttachmentViewCallbacks callbacks,
                               AbstractConversationViewFragment fragment, boolean emlAttachment) {
        mLoaderManager = loaderManager;
        mCallbacks = callbacks;
        mFragment = new WeakReference<>(fragment);
        mEmlAttachment = emlAttachment;
    }

    /**
     * Kept for adapters created later and passed to the current adapter at once.
     */
    public void setEmlAttachment(boolean emlAttachment) {
        mEmlAttachment = emlAttachment;
        if (mAdapter != null) {
            mAdapter.setEmlAttachment(emlAttachment);
        }
    }

    /**
     * Kept for later adapters, and applied to the current adapter with a full refresh.
     */
    public void setExpand(boolean b) {
        mExpanded = b;
        if (mAdapter != null) {
            mAdapter.setExpanded(mExpanded);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setExpand2Max(boolean b) {
        mExpand2Max = b;
    }

    /**
     * Does nothing until the list has at least one child, so heights set before the first layout
     * are dropped.
     */
    public void setRecyclerViewExpandOrShrinkHeight(int height) {
        if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
            LayoutParams lp = (LayoutParams) mRecyclerView.getLayoutParams();
            lp.height = height;
            mRecyclerView.setLayoutParams(lp);
        }
    }

    private boolean isCursorValid() {
        return mAttachmentsCursor != null &&
                mAttachmentsCursor.getWrappedCursor() != null &&
                !mAttachmentsCursor.isClosed();
    }


    private void onPicturesTextClick(View v) {
        handlePicturesClick(v);
    }

    /**
     * An attachment with an empty name and a size of zero or less counts as a placeholder.
     * Placeholders are dropped only when rendering from the message's own list.
     */
    private static boolean isPlaceholder(Attachment attachment) {
        return TextUtils.isEmpty(attachment.getName()) &&
                attachment.size <= 0;
    }

    /**
     * Returns early without callbacks. forceUpdate true only notifies the callbacks; false also
     * asks the message to update its attachments through a new AsyncQueryHandler.
     */
    private void updateMessageAttachments(boolean forceUpdate) {
        if (mCallbacks == null) {
            return;
        }
        // Always call back to update the current message attachments.
        mCallbacks.onAttachmentsUpdated(mMessage);


        if (!forceUpdate) {
            mMessage.updateAttachmentsAsync(getQueryHandler(), 0, null);
        }

    }

    /**
     * Without a parent, it logs an error with a stack trace and returns the current height.
     */
    private int measureHeight() {
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            LogUtils.errorThrowable(
                    LOG_TAG, new Error(), "Unable to measure height of detached header");
            return getHeight();
        }
        return MeasureUtils.measureChildHeight(this, parent);
    }

    /**
     * With no regular attachments, the adapter is unregistered and detached, so the next render
     * builds a new one. Otherwise the existing adapter gets the list: two or fewer items force it
     * collapsed, and three or more keep the current state.
     */
    private void updateAdapter() {
        if (mAttachments == null || mAttachments.isEmpty()) {
            if (mAdapter != null) {
                LogUtils.debug(LOG_TAG, "ConversationViewFragment notifyDataSetChanged");
                mAdapter.unregisterProgressListener();
            }
            mAdapter = null;
            mRecyclerView.setAdapter(mAdapter);
        } else {
            if (mAdapter != null) {
                mAdapter.setAttachments(mAttachments);
                if (mAttachments.size() <= 2) {
                    mAdapter.setExpanded(false);
                }
                mAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * These package-level accessors let AttachLoaderCallbacks read and drive this view.
     */
    static AttachmentLoader.AttachmentCursor getAttachmentCursor(ConversationAttachmentView view) {
        return view.mAttachmentsCursor;
    }

    static boolean hasValidCursor(ConversationAttachmentView view) {
        return view.isCursorValid();
    }

    private ConversationMessage mMessage;

    static ConversationMessage getMessage(ConversationAttachmentView view) {
        return view.mMessage;
    }

    static void renderAttachmentsOf(ConversationAttachmentView view) {
        view.renderAttachments();
    }


    /**
     * Takes rows from the loader cursor when it is valid, otherwise the message's attachments
     * without placeholders. An empty result only notifies the callbacks and leaves the earlier
     * lists and adapter as they were. Otherwise it rewrites the message's attachmentsJson, splits
     * inline from regular attachments, decides the pictures link and creates or refreshes the
     * adapter.
     */
    private void renderAttachments() {
        List<Attachment> attachmentList = Lists.newArrayList();

        if (mAttachmentsCursor != null &&
                mAttachmentsCursor.getWrappedCursor() != null &&
                !mAttachmentsCursor.isClosed()) {
            // moveToPosition returns false past the last row, which ends the loop; each row
            // becomes one Attachment.
            for (int pos = 0; mAttachmentsCursor.moveToPosition(pos); pos++) {
                final Attachment att = new Attachment(mAttachmentsCursor);
                attachmentList.add(att);
            }
            LogUtils.info(LOG_TAG, "renderAttachments:  mAttachmentsCursor not null");
        } else {
            Collection<Attachment> messageAttachments = mMessage.getAttachments();
            // Placeholders are removed from the collection that getAttachments returned before it
            // is copied.
            messageAttachments.removeIf(attachment -> isPlaceholder(attachment));
            attachmentList.addAll(messageAttachments);
            LogUtils.info(LOG_TAG, "renderAttachments:  mAttachmentsCursor null");
        }

        if (attachmentList == null || attachmentList.isEmpty()) {
            updateMessageAttachments(true);
            return;
        }

        mMessage.attachmentsJson = Attachment.serializeList(attachmentList);
        // Get the updated list of attachments
        mAttachments.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mInlineAttachments.clear();

        // Only regular attachments count. For example, two regular attachments with one not
        // downloaded give false, which is passed to setCanDownloadAll.
        boolean markAllDownloadedSuccess = true;
        for (Attachment attachment : attachmentList) {
            if (attachment.isInlineAttachment()) {
                mInlineAttachments.add(attachment);
            } else {
                mAttachments.add(attachment);
                if (!attachment.isDownloaded()) {
                    markAllDownloadedSuccess = false;
                }
            }
        }

        LogUtils.info(LOG_TAG,
                "renderAttachments,message id = %d,attachment number = %d," +
                        "and inline attachment number =%d,",
                mMessage.id, mAttachments.size(), mInlineAttachments.size());

        mShowInlineImages = shouldShowInlineImages();

        // On a cellular network the user must tap the link. On any other network the link is
        // hidden and the callbacks are notified at once.
        if (mShowInlineImages && NetworkUtils.isCellularNetwork()) {
            showPicturesLink();
        } else {
            updateMessageAttachments(true);
            hidePicturesText();
        }

        LogUtils.info(LOG_TAG,
                "for message id %d, show inlineImage %b , and markAllDownloadedSuccess %b",
                mMessage.id, mShowInlineImages, markAllDownloadedSuccess);
        updateBottomMargin();

        if (mAdapter != null) {
            updateAdapter();
        } else {
            // On the first render, the adapter is created with this view as its operation listener
            // and registered for progress. Later renders go through updateAdapter.
            mAdapter = new AttachmentAdapter(getContext(), mAttachments, getBidiFormatter(), this,
                    mMessage, mFragment);
            mAdapter.setExpanded(mExpanded);
            mAdapter.setEmlAttachment(mEmlAttachment);
            mAdapter.setHasStableIds(true);
            mAdapter.registerProgressListener();
            mRecyclerView.setAdapter(mAdapter);
        }
        if (mAdapter != null) {
            mAdapter.setCanDownloadAll(markAllDownloadedSuccess);
        }
    }

    /**
     * The item is updated only when the measured height differs from the one it already holds.
     */
    public void updateOverlayHeight() {
        final int newHeight = measureHeight();
        if (mAttachmentItem != null && mAttachmentItem.getHeight() != newHeight) {
            mAttachmentItem.setHeight(newHeight);
        } else {
            LogUtils.debug(LOG_TAG, "no need to update height");
        }
    }

    /**
     * Only EML attachments change the margin. Two or fewer attachments use the item padding, and
     * more use the attachment bottom margin.
     */
    private void updateBottomMargin() {
        if (!mEmlAttachment) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
        if (mAttachments.size() <= 2) {
            lp.bottomMargin = ITEM_PADDING;
        } else {
            lp.bottomMargin = ATTACHMENT_BOTTOM_MARGIN;
        }
    }

    /**
     * Determines whether to show the link for downloading the inline images of this message.
     */
    private boolean shouldShowInlineImages() {
        // With no inline attachments, the callbacks are notified and no link is shown.
        if (mInlineAttachments.isEmpty()) {
            updateMessageAttachments(true);
            return false;
        }
        // The first check needs every inline attachment in state 3. Adding 2 widens the set, so
        // the second check passes when each attachment is in state 2 or 3; 2 is the state that
        // sendDownloadCommand writes.
        HashSet<Integer> qualities = new HashSet<>();
        qualities.add(3);
        boolean areAllImagesDownload = AttachmentUtils.allInStates(mInlineAttachments, qualities);

        qualities.add(2);
        boolean isImageDownloading = AttachmentUtils.allInStates(mInlineAttachments, qualities);

        // With no account, auto download counts as enabled.
        boolean isAutoDownload = true;
        final Account account = getAccount();
        if (account != null) {
            isAutoDownload = AttachmentUtils.isAutoDownloadEnabled(getContext(), account.getAccountKey());
        }
        boolean isOkToShow = mMessage.alwaysShowImages;

        // Policy 1 with images not all in state 3 starts the downloads now, on Wi-Fi or with auto
        // download enabled, and shows no link.
        if (mMessage.inlineImagePolicy == 1
                && !areAllImagesDownload
                && (NetworkUtils.isWifiNetwork() || isAutoDownload)
                && mFragment != null) {
            downloadInlineImages();
            LogUtils.info(LOG_TAG,
                    "for message id %d, auto download its inlineImage!", mMessage.id);
            return false;
        }

        // Example: with auto download on and one image not in state 3, the link is shown. With it
        // off, the link is shown unless every image is in state 2 or 3; if the message always
        // shows images, it is shown regardless.
        if (isAutoDownload) {
            return !areAllImagesDownload;
        }

        return !isImageDownloading || isOkToShow;
    }

    /**
     * Same request loop as downloadAttachments, but it returns silently when offline and leaves
     * the pictures link untouched.
     */
    private void downloadInlineImages() {
        if (!NetworkUtils.isNetworkConnected(EmailApplication.getInstance2())) {
            return;
        }
        if (mInlineAttachments == null || mInlineAttachments.isEmpty()) {
            return;
        }
        final AttachmentCommandHandler commandHandler =
                new AttachmentCommandHandler(getContext());

        for (Attachment attachment : mInlineAttachments) {
            if (attachment.state == Attachment.STATE_SAVED) {
                continue;
            }
            sendDownloadCommand(commandHandler, attachment);
            LogUtils.info(LOG_TAG, "auto download inlineImage %d!", attachment.id);
        }
        updateMessageAttachments(false);
    }

    private void sendDownloadCommand(
            AttachmentCommandHandler commandHandler, Attachment attachment) {
        // Five values, including state 2, are written to the attachment's URI through the handler.
        ContentValues values = new ContentValues(5 /* capacity */);
        values.put("state", 2);
        values.put("destination", 0);
        values.put("rendition", 1);
        values.put("additionalPriority", 0);
        values.put("delayDownload", false);

        commandHandler.updateAttachment(attachment.uri, values);
    }

    public AttachmentActionHandler getAttachmentActionHandler() {
        if (mAdapter != null) {
            return mAdapter.getActionHandler();
        }
        return null;
    }


    /**
     * The adapter's expand change is passed on as a download request, with the expand flag used as
     * isUserAction.
     */
    @Override
    public void onExpandStateChanged(long itemId, boolean bExpand) {
        if (mCallbacks != null) {
            mCallbacks.onAttachmentDownloadRequested(itemId, bExpand);
        }
    }

    /**
     * The first refresh with mExpand2Max records the list's current height as collapsed and the
     * measured view height as expanded. Later refreshes apply one of the two according to the
     * adapter's expanded state. The item height is set on every refresh.
     */
    @Override
    public void onListRefreshed() {
        final int newHeight = measureHeight();
        if (mExpand2Max) {
            if (mCollapsedHeight < 0) {
                mCollapsedHeight = mRecyclerView.getHeight();
                mExpandedHeight = newHeight;
            }
            if (mAdapter != null) {
                if (mAdapter.isExpanded()) {
                    setRecyclerViewExpandOrShrinkHeight(mExpandedHeight);
                } else {
                    setRecyclerViewExpandOrShrinkHeight(mCollapsedHeight);
                }
            }
        }

        if (mAttachmentItem != null) {
            mAttachmentItem.setHeight(newHeight);
        }

    }

    /**
     * A null message clears mMessage and returns before anything else changes. When a non-null
     * loader id changes, the old loader is destroyed and the list emptied before rendering. It
     * renders at once and starts the loader only when isLoaded is false and an id exists.
     */
    public void bind(ConversationViewAdapter.AttachmentItem item, ConversationMessage message,
                     boolean isLoaded) {
        mMessage = message;
        if (message == null) {
            return;
        }
        mAttachmentItem = item;
        final Integer newLoaderId = getAttachmentLoaderId();
        if (mAttachmentLoaderId != null && !Objects.equal(mAttachmentLoaderId, newLoaderId)) {
            if (mAttachmentLoaderId != null) {
                mLoaderManager.destroyLoader(mAttachmentLoaderId);
            }
            mAttachments.clear();
            updateAdapter();
        }
        mAttachmentLoaderId = newLoaderId;
        renderAttachments();
        if (!isLoaded && mAttachmentLoaderId != null) {
            LogUtils.info(LOG_TAG,
                    "binding attachmentItem view, calling initLoader for message %d",
                    mAttachmentLoaderId);
            mLoaderManager.initLoader(mAttachmentLoaderId, Bundle.EMPTY, mAttachLoaderCallbacks);
        }
    }

    static void setAttachmentCursor(ConversationAttachmentView view,
                                    AttachmentLoader.AttachmentCursor attachmentCursor) {
        view.mAttachmentsCursor = attachmentCursor;
    }
}
