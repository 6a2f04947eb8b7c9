/*
 * Shows the attachments of a message being composed as a list of ComposeAttachmentView rows, keeps
 * the backing Attachment list, and opens or removes an attachment when its row is tapped.
 * addAttachment stores each attachment and starts a background copy into a cache through
 * doCacheAttachment. For attachments without flag bit 0x800 it also adds a row and notifies the
 * listener, and removeAttachment undoes this. After every row change, updateMoreAttachmentsView
 * shows the first two rows plus a toggle that reveals the rest; the click handler set in
 * onFinishInflate flips the expanded flag behind that toggle. openAttachment sends email-type
 * attachments to an in-app fragment and others to an ACTION_VIEW intent, and shows a download or
 * error dialog when no content is at hand.
 */
package com.velberia.mail.compose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.email.R;
import com.email.sdk.api.Attachment;
import com.email.sdk.customUtil.io.AttachmentUri;
import com.email.sdk.customUtil.sdk.Uri2;
import com.email.sdk.provider.EmailContent;
import com.email.sdk.utility.AttachmentUtilities;
import com.android.email.utils.MimeType;
import com.email.sdk.utils.TextUtils2;
import com.velberia.email.mail.attachment.AttachmentManagerUtilities;
import com.velberia.email.mail.attachment.utils.UIAttachmentUtils;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.mail.ui.AttachmentTileGrid;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mail.utils.AsyncExecutors;
import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.main.HomeActivity;

import util.ToastUtils;
import com.velberia.mail.utils.AttachmentDownloadHelper;
import com.velberia.log.utils.LogTag;
import logging.Logger2;
import statistics.StatisticsTracker;
import com.norvavio.multiwindow.utils.NavigationUtils;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import miuix.appcompat.app.WpsAlertDialog;

/**
 * View that displays the list of attachments.
 */
public class AttachmentsView extends LinearLayout implements AttachmentManagerUtilities.PushWpsOfficeCallback  {
    private static final String TAG = LogTag.getLogTag();

    /**
     * Holds every added attachment, including those flagged 0x800 that get no row. The
     * copy-on-write list lets the counting and size loops iterate while rows are added or removed
     * without a concurrent-modification failure.
     */
    private final CopyOnWriteArrayList<Attachment> attachments = new CopyOnWriteArrayList<>();

    // The grid of attachment tiles
    private AttachmentTileGrid tileGrid;
    // The list holding the attachment views
    private LinearLayout attachmentBar;
    // The layout holding the more attachments view.
    private RelativeLayout moreAttachmentsLayout;
    // The TextView for the more attachments view.
    private TextView moreAttachmentsText;
    /**
     * Optional, and may be null. It is told only about rows that are actually added or removed;
     * flagged attachments and clearAttachments never reach it.
     */
    private AttachmentAddedOrDeletedListener changesListener;
    // This variable controls whether or not we show a limited number of attachments or not.
    private boolean expanded;

    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Kept so openAttachment can reach the host activity for navigation, dialogs and
     * startActivity.
     */
    private Context context;

    /**
     * Used by layout inflation; the child views are looked up later in onFinishInflate, so no add,
     * remove or clear may run before inflation finishes.
     */
    public AttachmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Follows one of three paths: email mime types navigate to emlMessageViewFragment, a non-empty
     * contentUri counts as local and fills the view intent directly, and anything else is looked
     * up by id in the provider. pushtoWps is true for a row tap and false when re-entered from
     * openAttachmentAfterPushWPS, so the tryOpenWithWps hand-off is tried at most once per open.
     */
    private void openAttachment(Attachment attachment, boolean pushtoWps) {
        FragmentActivity parentActivity;

        // A wrapper that is not the activity itself loses one layer; the base context must then
        // be the HomeActivity.
        if(!(context instanceof Activity) && context instanceof ContextThemeWrapper){
            parentActivity = (HomeActivity) ((ContextThemeWrapper) context).getBaseContext();
        } else {
            parentActivity = (HomeActivity) context;
        }

        // The host activity must contain nav_host_fragment, or this lookup throws before any
        // branch runs.
        NavController parentController = Navigation.findNavController(parentActivity, R.id.nav_host_fragment);
        Uri resolveAttachmentUri = ToastUtils.toUri(attachment.getContentUri());

        //attachment is eml file
        if (MimeType.isEmailMimeType(attachment.getContentType())) {
            Bundle bundle = new Bundle();


            bundle.putParcelable("eml_file_uri",
                Utils.getFileProviderUriFromAbsolutePath(resolveAttachmentUri, context));
            parentController.navigate(R.id.emlMessageViewFragment,
                bundle, NavigationUtils.getNavOptions().build());
            return;
        }
        // The intent is built before the branches, so each branch only has to fill in its data and
        // type.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        EmailContent.Attachment2 emailAttachment;

        // The provider lookup by id happens only for a non-empty uri; the result stays null
        // otherwise and is read only on the non-local path.
        if (attachment.getUri() == null || TextUtils2.INSTANCE.isEmpty(attachment.getUri().toString())) {
            emailAttachment = null;
        } else {
            emailAttachment = EmailContent.Attachment2.Companion.restoreWithId(attachment.getId());
        }
        final String attachmentMimeType = attachment.getContentType();
        boolean isLocal = false;
        if (attachment.getContentUri() != null
                && !TextUtils2.INSTANCE.isEmpty(attachment.getContentUri().toString())) {
            isLocal = true;
        }
        if (isLocal) {
            final Uri fileUri = Utils.getFileProviderUriFromAbsolutePath(resolveAttachmentUri, context);

            ActionBarUtils.applyDataAndType(intent, fileUri, attachmentMimeType);

            // Apk types get data and type but skip both viewer attempts, falling straight through
            // to startActivity.
            if (!MimeType.isApkMimeType(attachmentMimeType)) {
                // When tryOpenWithWps returns true, that hand-off has taken over the open and
                // startActivity is skipped. This view is passed as its callback.
                if (pushtoWps && AttachmentManagerUtilities.tryOpenWithWps(
                    context, intent, attachment, this, null, null)) {
                    return;
                }
                AttachmentManagerUtilities.tryOpenWithMiuiVideoViewer(context, intent, attachmentMimeType, fileUri);
            }

        } else {
            // With no local content and no provider row there is nothing to open, so the method
            // logs and stops.
            if (emailAttachment == null) {
                Logger2.warn(TAG, "Couldn't find Activity for intent");
                return;
            }
            // We don't have anything stored locally. See if we might find one in the
            // provider...
            final String emailUri =  emailAttachment.getContentUri();
            // The provider has no content uri yet, so a download dialog is shown instead of
            // opening anything.
            if(emailUri == null) {
                AttachmentDownloadHelper.showDownloadDialog(attachment,
                    parentActivity.getSupportFragmentManager(), 1, getContext());
                return;
            }
            else if(emailAttachment.getUiState()==com.android.email.providers.Attachment.STATE_FAILED){
                WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(context);
                builder.setTitle(attachment.getIDownloadFailureReason()
                    == 35
                    ? R.string.request_entity_large : R.string.file_not_found);


                builder.show();
                return;
            }
            // Storing the provider uri on the attachment lets tryOpenWithWps read it, and makes a
            // later tap take the local path.
            attachment.setContentUri(Uri2.Companion.parse(emailUri));
            if (pushtoWps) {
                if (AttachmentManagerUtilities.tryOpenWithWps(context, intent, attachment, this, null, null)) {
                    return;
                }
            }
            Uri attachmentUriFromEmailUri = Uri.parse(emailUri);
            final Uri fileUri = Utils.getFileProviderUriFromAbsolutePath(attachmentUriFromEmailUri, context);

            ActionBarUtils.applyDataAndType(intent, fileUri, attachmentMimeType);
            AttachmentManagerUtilities.tryOpenWithMiuiVideoViewer(context, intent, attachmentMimeType, fileUri);
        }

        // Make sure we don't crash when we don't find an activity.
        try {
            // Any exception here, such as no activity handling the intent, ends in the no-app
            // dialog instead of a crash.
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.error(TAG, e, "Couldn't find Activity for intent");
            AttachmentDownloadHelper.showNoAppDialog(parentActivity.getSupportFragmentManager());
        }

    }

    /**
     * Moves the file copy off the UI thread; the attachment object is then changed on the executor
     * thread.
     */
    private void doCacheAttachmentAsync(final Attachment attachment) {
        AsyncExecutors.getExecutor().execute(() -> cacheAttachment(attachment));
    }
    public static void doCacheAttachment(Context context, Attachment attachment) {
        Logger2.debug("ATTACHMENT_LOG","start doCacheAttachment:"+Attachment.toJson(java.util.Collections.singletonList(attachment)));
        if (attachment.getContentUri() != null && TextUtils.isEmpty(attachment.getCacheUri())) {
            String filePath = null;
            try {
                filePath = UIAttachmentUtils.INSTANCE.cacheAttachment(context, attachment);
            }catch (Exception e){
                Logger2.printError(e.getMessage());
            }
            if(filePath == null){
                return;
            }
            attachment.setCacheUri(filePath);
            attachment.setContentUri(new AttachmentUri(Uri.parse("file://"+attachment.getCacheUri())));
            attachment.setThumbnailUri(new AttachmentUri(Uri.parse("file://"+attachment.getCacheUri())));
            Logger2.debug("ATTACHMENT_LOG","end doCacheAttachment:"+Attachment.toJson(java.util.Collections.singletonList(attachment)));
        }
    }

    private void cacheAttachment(Attachment attachment)  {
        try {
            // Keeps the checked catch below valid.
            if (false) {
                throw (AttachmentFailureException) null;
            }
            doCacheAttachment(context, attachment);
        } catch (AttachmentFailureException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the file name that AttachmentUri derives from the uri and returns what resolveMimeType
     * gives for it, with no fallback type.
     */
    public static String getFileNameFromUri(Uri uri){
        String fileName = new AttachmentUri(uri).getFileName();
        return AttachmentUtilities.INSTANCE.resolveMimeType(fileName, null);
    }

    /**
     * Counts rows, not the attachments list, so flagged attachments never count. With 5 rows,
     * collapsed shows the more_atts plural for 3 and hides rows 3 to 5, while expanded passes
     * Integer.MAX_VALUE so every index is below the limit. With 2 or fewer rows the toggle is GONE
     * and a limit of 2 hides nothing.
     */
    private void updateMoreAttachmentsView() {
        final int maxVisibleAttachmentCount = 2;
        int numAttachments = attachmentBar.getChildCount();
        int visibleAttachments;
        String moreAttachmentsTitle;
        if (numAttachments > maxVisibleAttachmentCount) {
            moreAttachmentsLayout.setVisibility(View.VISIBLE);

            int moreAttachments = numAttachments - maxVisibleAttachmentCount;
            if (expanded) {
                visibleAttachments = Integer.MAX_VALUE; // show all
                moreAttachmentsTitle = Utils.formatPlural(getContext(), R.plurals.hide_atts_remaining, moreAttachments);
            } else {
                visibleAttachments = maxVisibleAttachmentCount; // show some
                moreAttachmentsTitle = Utils.formatPlural(getContext(), R.plurals.more_atts_remaining, moreAttachments);
            }

            moreAttachmentsText.setText(moreAttachmentsTitle);
        } else {
            moreAttachmentsLayout.setVisibility(View.GONE);
            visibleAttachments = maxVisibleAttachmentCount; // show some
        }
        setVisibleAttachmentCount(visibleAttachments);
    }

    /**
     * Add a new attachment to this view.
     * @param attachment the attachment to add
     */
    public void addAttachment(final Attachment attachment) {
        // The list add and the cache task run before the flag check, so flagged attachments are
        // still stored, cached and counted by getTotalAttachmentsSize.
        attachments.add(attachment);
        doCacheAttachmentAsync(attachment);

        // Hidden attachments are not shown
        if ((attachment.getFlags() & 0x800) != 0) {
            return;
        }

        // The first visible add makes the view show again after clearAttachments has set it GONE.
        if (!isShown()) {
            this.setVisibility(View.VISIBLE);
        }

        showAttachmentBar();

        final ComposeAttachmentView attachmentView =
                    new ComposeAttachmentView(getContext(), attachment);

        // Captures this row and its attachment together, so a delete tap removes exactly this
        // pair.
        attachmentView.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAttachment(attachmentView, attachment);
            }
        });

        attachmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAttachment(attachment, true);
            }
        });

        // Add to the end of the list.
        attachmentBar.addView(attachmentView,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (changesListener != null) {
            changesListener.onAttachmentAdded();
        }

        // Must follow addView, because it counts the rows that are currently present.
        updateMoreAttachmentsView();
    }

    /**
     * Returns the live list, not a copy; changes made through it bypass the rows and the listener.
     */
    public CopyOnWriteArrayList<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Counts attachments without flag bit 0x800, which are the ones that were given a row.
     */
    public int getOutlineAttachmentsCount() {
        int count = 0;
        for (Attachment a : attachments) {
            if ((a.getFlags() & 0x800) == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sums getSize over the list, skipping every attachment whose contentId is non-null.
     */
    public long getTotalAttachmentsSize() {
        long total = 0;
        for (Attachment a : attachments) {
            if(a.getContentId() != null){
                continue;
            }
            total += a.getSize();
        }
        return total;
    }

    /**
     * The listener is not called here, and expanded keeps its value for the next attachments.
     */
    public void clearAttachments() {
        attachments.clear();
        tileGrid.removeAllViews();
        attachmentBar.removeAllViews();
        setVisibility(View.GONE);
    }

    /**
     * The list entry is removed first; flagged attachments have no row, so the method stops there.
     * For a visible one, the row must still be attached, since its parent is read and cast.
     */
    protected void removeAttachment(View view, Attachment attachment) {
        attachments.remove(attachment);

        if ((attachment.getFlags() & 0x800) != 0) {
            return;
        }

        final ViewGroup parent = (ViewGroup)view.getParent();
        parent.removeView(view);
        if (changesListener != null) {
            changesListener.onAttachmentRemoved();
        }
        // The statistics event is sent only for rows the user could see and delete.
        StatisticsTracker.getInstance().track(new PageClickEvent("write", "dlattachment"));

        updateMoreAttachmentsView();
    }

    public void showAttachmentBar() {
        tileGrid.setVisibility(View.VISIBLE);
        attachmentBar.setVisibility(View.VISIBLE);
    }

    /**
     * Set the attachments invisible after given limit count and show more
     * attachments button
     */
    public void setVisibleAttachmentCount(int count) {
        // Rows whose index is below count become VISIBLE and the rest GONE; any count at or above
        // the row count shows them all.
        int attachmentCount = attachmentBar.getChildCount();
        for (int i = 0; i < attachmentCount; i++) {
            attachmentBar.setVisibility(View.VISIBLE);
            if (i < count) {
                attachmentBar.getChildAt(i).setVisibility(View.VISIBLE);
            } else {
                attachmentBar.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All four ids must exist in the inflated layout, or later calls fail on a null view.
        tileGrid = (AttachmentTileGrid) findViewById(R.id.attachment_tile_grid);
        attachmentBar = (LinearLayout) findViewById(R.id.attachment_bar_list);
        moreAttachmentsLayout = (RelativeLayout) findViewById(R.id.att_compose_more_atts_layout);
        moreAttachmentsText = (TextView) findViewById(R.id.att_compose_more_atts);

        moreAttachmentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ImageView upDown = (ImageView) moreAttachmentsLayout.
                        findViewById(R.id.more_atts_compose_updown_arrow);
                // The tag holds the id of the arrow drawable last shown. A null tag, as on the
                // first tap, takes the else branch and expands, so the first tap reveals every
                // row.
                Object tag = upDown.getTag();
                if (tag != null && (Integer)tag != R.drawable.more_atts_down) {
                    upDown.setTag(R.drawable.more_atts_down);
                    upDown.setImageResource(R.drawable.more_atts_down);
                    expanded = false;
                } else {
                    upDown.setTag(R.drawable.more_atts_up);
                    upDown.setImageResource(R.drawable.more_atts_up);
                    expanded = true;
                }
                updateMoreAttachmentsView();
            }
        });
    }

    /**
     * Called back from the tryOpenWithWps path; it re-opens with pushtoWps false so the hand-off
     * is not tried again, and it ignores the other arguments.
     */
    @Override
    public void openAttachmentAfterPushWPS(Context context, Attachment attachment, String fileName, String mimeType, boolean disablePush) {
        openAttachment(attachment,false);
    }

    /**
     * Carries a string resource id for the user-facing message, which is
     * generic_attachment_problem unless a constructor is given one.
     */
    public static class AttachmentFailureException extends Exception {
        private final int errorRes;

        private static final long serialVersionUID = 1L;

        public AttachmentFailureException(String message) {
            super(message);
            errorRes = R.string.generic_attachment_problem;
        }

        public AttachmentFailureException(String message, int res) {
            super(message);
            errorRes = res;
        }

        public AttachmentFailureException(String message, Throwable cause) {
            super(message, cause);
            errorRes = R.string.generic_attachment_problem;
        }

        public int getErrorRes() {
            return errorRes;
        }
    }

    public void setAttachmentChangesListener(AttachmentAddedOrDeletedListener listener) {
        changesListener = listener;
    }

    public interface AttachmentAddedOrDeletedListener {
        public void onAttachmentAdded();
        public void onAttachmentRemoved();
    }

}
