package com.android.email.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TableLayout;

import com.android.email.AttachmentInfo;
import com.android.email.R;
import com.android.email.events.ConfigurationChangedEvent;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.google.common.eventbus.Subscribe;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper class that supports rendering {@link com.android.emailcommon.provider.EmailContent.Attachment} objects in an Activity.
 */
public abstract class AbstractAttachmentViewHelper implements View.OnClickListener, View.OnLongClickListener {

    /** use simple table view to render {@link com.android.emailcommon.provider.EmailContent.Attachment} objects */
    public static final int STYLE_TABLE = 0;

    /**
     * use grid view to render {@link com.android.emailcommon.provider.EmailContent.Attachment} objects, selected
     * by a resource variable in the app
     */
    public static final int STYLE_GRID = 1;

    /* hooks back into the hosting view */
    protected final AttachmentViewContainer mContainer;

    protected final AttachmentController mAttachmentController;
    protected AttachmentController.LoadAttachmentCallback mLoadAttachmentCallback;
    protected AttachmentController.OpenAttachmentCallback mOpenAttachmentCallback;
    protected TableLayout mTableView;
    protected int mAttachmentCount;

    /** The Activity that we're attached to. Cleared in {@link #destroy()}. */
    protected Activity mActivity;

    /** generator for unique subclass IDs */
    private static final AtomicInteger sSequence = new AtomicInteger();

    protected final EmailAsyncTask.Tracker mTaskTracker = new EmailAsyncTask.Tracker();

    /** stable, unique ID for a subclass */
    private final String mId;

    /** lets the parent keep its view from intercepting our touch events */
    protected TouchInterceptInterface mTouchIntercept;

    /**
     * @param touchIntercept provide a way for our parent class to block the parent view from intercepting
     *          our touch events
     */
    public AbstractAttachmentViewHelper(Activity activity, AttachmentViewContainer container,
            TouchInterceptInterface touchIntercept) {
        // The counter starts at 1 in each process, so IDs run ".1", ".2" and so on. The prefix is
        // always the base class name, so the counter alone keeps subclass instances apart.
        mId = AbstractAttachmentViewHelper.class.getName() + "." + sSequence.incrementAndGet();
        mTouchIntercept = touchIntercept;
        mActivity = activity;
        mContainer = container;
        mAttachmentController = new AttachmentController(mActivity);
        // These abstract calls run before the subclass constructor body, so implementations must
        // not rely on subclass fields being set yet.
        mLoadAttachmentCallback = getLoadAttachmentCallback();
        mOpenAttachmentCallback = getOpenAttachmentCallback();
    }

    public int getAttachmentCount() {
        return mAttachmentCount;
    }

    /**
     * Cancels background processing.
     */
    public void cancelTaskTrackers() {
        mTaskTracker.cancellAllInterrupt();
    }

    /**
     * Registers callbacks.
     */
    public void register() {
        // Only the load callback is registered. The open callback is passed with each open, save
        // or load call instead. destroy() undoes exactly this registration.
        mAttachmentController.registerCallback(mLoadAttachmentCallback);
    }

    /**
     * Event-bus entry point. Subclasses override handleConfigurationChanged rather than this
     * method.
     */
    @Subscribe
    protected void onConfigurationChanged(final ConfigurationChangedEvent event) {
        handleConfigurationChanged(event);
    }

    /**
     * sub-classes may optionally override this method to perform some configuration
     * change logic
     */
    protected void handleConfigurationChanged(final ConfigurationChangedEvent event) {}

    /**
     * Cleans up callbacks, tasks and references.
     */
    public void destroy() {
        // Unregister before the field is nulled below; otherwise the controller would be handed
        // null and keep the old callback.
        mAttachmentController.unregisterCallback(mLoadAttachmentCallback);
        mTaskTracker.cancellAllInterrupt();

        // Dropping these references stops a destroyed helper from holding the Activity. Calls made
        // after destroy() pass a null open callback.
        mActivity = null;
        mLoadAttachmentCallback = null;
        mOpenAttachmentCallback = null;
        mTouchIntercept = null;
    }

    /**
     * Attempts to open an attachment that's already been downloaded
     *
     * @param attachmentInfo the attachment to be opened
     */
    public void openAttachment(AttachmentInfo attachmentInfo) {
        mAttachmentController.openAttachment(attachmentInfo, mOpenAttachmentCallback);
    }

    /**
     * Attempts to save an attachment that's already been downloaded
     *
     * @param attachmentInfo the attachment to be saved
     */
    public void saveAttachment(AttachmentInfo attachmentInfo) {
        mAttachmentController.saveAttachment(attachmentInfo, mOpenAttachmentCallback);
    }

    /**
     * Attempts to load an attachment
     *
     * @param attachmentInfo the attachment to be loaded
     */
    public void loadAttachment(AttachmentInfo attachmentInfo) {
        mAttachmentController.loadAttachment(attachmentInfo, mOpenAttachmentCallback);
    }

    /**
     * Create a Holder for rendering attachments in the UI.
     *
     * @param activity Your activity
     * @param container the container hosting the attachments
     * @param touchIntercept provide a way for our parent class to block the parent view from intercepting
     *        our touch events
     */
    public static final AbstractAttachmentViewHelper create(Activity activity,
            AttachmentViewContainer container, TouchInterceptInterface touchIntercept) {
        // Any value other than STYLE_GRID (1), including STYLE_TABLE (0), falls through to the
        // table helper.
        int style = activity.getResources().getInteger(R.integer.attachment_view_type);
        if (style == STYLE_GRID) {
            return new AttachmentViewGridHelper(activity, container, touchIntercept);
        } else {
            return new AttachmentViewTableHelper(activity, container, touchIntercept);
        }
    }

    /**
     * @return a stable identifier for this instance
     */
    public String getId() {
        return mId;
    }

    /**
     * Make this view out of a queue of {@link com.android.emailcommon.provider.EmailContent.Attachment} objects.
     *
     * @param tableView The view to populate
     * @param attachments The currently loaded attachments
     * @param isEditable If true, provide UI for editing the attachments
     * @return true if at least one attachment view is created to be displayed
     */
    public abstract boolean render(TableLayout tableView, EmailContent.Attachment[] attachments, boolean isEditable);

    public abstract void updateAttachmentTab();

    /**
     * Find an attachment with the given ID in the file set.
     *
     * @param attachmentId
     * @return the Attachment or null if the ID is not in the file set
     */
    public abstract AttachmentInfo findAttachmentInfo(long attachmentId);

    /**
     * Called once, from the constructor; the result is kept until destroy().
     */
    protected abstract AttachmentController.LoadAttachmentCallback getLoadAttachmentCallback();

    /**
     * Called once, from the constructor; the result is kept until destroy().
     */
    protected abstract AttachmentController.OpenAttachmentCallback getOpenAttachmentCallback();

    /**
     * Callbacks into the hosting view
     */
    public interface AttachmentViewContainer {
        /**
         * @param messageId the message ID that wants to show attachments
         * @return true if attachments for messageId are currently shown
         */
        boolean isCurrentMessage(long messageId);

        /**
         * Determine if the UI is still showing a message.
         * @return true if there's a message being shown
         */
        boolean isMessageOpen();

        /**
         * Callback in case of failed to load a message
         */
        void onLoadMessageError(String errorMessage);

        /**
         * Reloads the message body.
         */
        void reloadBody();

        void showAttachmentDialog(final AttachmentInfo attachmentInfo);
    }

    /**
     * Callbacks into the parent view
     */
    public interface TouchInterceptInterface {
        /**
         * Keeps the parent from intercepting touch events of the given child.
         */
        void excludeChildrenFromInterceptions(View child);
    }
}
