/*
 * Shows one image attachment as a thumbnail, its name, its formatted size and a save button, using
 * child views that are looked up once inflation has finished. render stores the attachment, passes
 * it to the action handler, redraws the thumbnail every time, and sets the title and size only
 * when they differ from the previously rendered attachment. Tapping save records the click and
 * checks write-storage permission. The save runs at once when the permission is already granted,
 * or later when the hosting activity calls onPermissionGranted. viewAttachment may first copy the
 * attachment to storage, then builds a viewer intent, or shows a deny dialog when preview is not
 * allowed.
 */
package com.android.mail.browse;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.email.ui.MailActivity;
import com.android.email.providers.Attachment;
import com.android.email.utils.MimeType;
import com.android.mail.utils.PermissionUtils;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.mail.utils.AttachmentHelper;
import com.huawei.mail.utils.AttachmentThumbnail;
import com.huawei.mail.utils.CustomImageView;
import com.android.email.browse.AttachmentActionHandler;

/**
 * A view that shows an image attachment inside a conversation view.
 *
 */
public class MessageImageAttachmentBar extends FrameLayout implements
        AttachmentViewInterface, PermissionUtils.IPermissionGrantedHandler {
    private static final String TAG = "MessageImageAttachmentBar";
    /**
     * Attachment from the latest render call; it stays null until then, so render must run before
     * viewAttachment, onPermissionGranted or the save button are used.
     */
    private Attachment mAttachment;
    private CustomImageView mImagePreview;
    private TextView mTitle;
    private TextView mSubTitle;
    private ImageView mSaveButton;
    /**
     * Formatted size text, recomputed only when the rendered size changes.
     */
    private String mAttachmentSizeText;
    private Context mContext;
    /**
     * Set on the first save tap and never cleared in this class; showSaveButton passes it to the
     * helper, so a previous save tap can change whether the button stays enabled.
     */
    private boolean mSaveClicked;
    /**
     * Built in init with this view as its target; render gives it the current attachment each
     * time.
     */
    private AttachmentActionHandler mActionHandler;

    /**
     * Every constructor ends in init, so the context and action handler exist whichever
     * constructor inflation uses.
     */
    public MessageImageAttachmentBar(Context context) {
        super(context);
        init(context);
    }

    public MessageImageAttachmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageImageAttachmentBar(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MessageImageAttachmentBar(Context context, AttributeSet attrs,
                                     int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mActionHandler = new AttachmentActionHandler(context, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only after inflation, so they are looked up here; calling render
        // before this point would find these fields still null.
        mImagePreview = (CustomImageView) findViewById(R.id.message_image_preview);
        mTitle = (TextView) findViewById(R.id.attachment_name);
        mSubTitle = (TextView) findViewById(R.id.attachment_size);
        mSaveButton = (ImageView) findViewById(R.id.attachment_save_button);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the permission check, so it is already true when the save
                // runs, whether immediately or from the permission callback.
                mSaveClicked = true;
                checkPersmissionAndSaveAttachment();
            }
        });
    }

    /**
     * When click on the save button,need to check permissions.
     */
    public void checkPersmissionAndSaveAttachment() {
        // Now, what we have to do is checking the run-time permission(s)
        String[] permissionSaveToSDcard = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // check permissions
        if (!PermissionUtils.isPermissionListGranted(permissionSaveToSDcard, mContext)) {
            // When permission is missing and the context is not a MailActivity, nothing is
            // requested and nothing is saved.
            if (mContext instanceof MailActivity) {
                //set the callback.
                ((MailActivity) mContext).setPermissionGrantedHandler(this);
                PermissionUtils.checkPermissions((MailActivity) mContext,
                        permissionSaveToSDcard, 201);
            }

        } else {
            // Permission is already held, so the save takes the same path that the grant callback
            // would take.
            onPermissionGranted();
        }
    }

    /**
     * Delegates to the action handler, which render has already given the current attachment.
     */
    public void doAttachmentPerview() {
        mActionHandler.showAttachment();
    }

    @Override
    public void viewAttachment() {
        // Builds the expected external path from the content URI, the name and the extension, so
        // the code can test whether a copy already exists.
        String att_filename = HwUtils.getExternalAttachmentPath(mAttachment.contentUri,
                mAttachment.getName(), HwUtils.getAttExtensionName(mAttachment.getName()));
        // The copy is made only for received, non-APK attachments that are not yet in storage.
        // Compose attachments and APKs skip it.
        if (!AttachmentHelper.isComposeAttachment(mAttachment) && !MimeType.isApkMimeType(mAttachment.getContentType())
                && !HwUtils.isAttExistsInStorage(att_filename)) {
            String type = HwUtils.getAttExtensionName(mAttachment.getName());
            AttachmentHelper.copyAttFromCacheToStorage(getContext(), mAttachment, type);
        }
        // A viewer intent cannot be built without a content URI, so the method logs the problem
        // and stops.
        if (mAttachment.contentUri == null) {
            LogUtils.e(TAG, "viewAttachment with null content uri");
            return;
        }
        final String contentType = mAttachment.getContentType();
        viewAttachmentInternal(contentType);
    }

    /**
     * Left empty, because this bar draws no download progress.
     */
    @Override
    public void updateProgress() {
    }

    /**
     * Left empty, because this bar shows no separate status.
     */
    @Override
    public void onUpdateStatus() {
    }

    private void viewAttachmentInternal(final String contentType) {
        // The preview check runs first, and an attachment that cannot be previewed never reaches
        // URI resolution.
        boolean isPreviewAtt = mAttachment.isAttachmentCanBePreview(getContext());
        /*
         * If the attachment cannot be previewed, show the deny dialog
         * and exit method directly.
         */
        if (!isPreviewAtt) {
            AttachmentDenyDialog denyDialog = new AttachmentDenyDialog(getContext(), mAttachment);
            denyDialog.builder().show();
            return;
        }

        // The helper's URI is the default, and compose attachments may override it below.
        Uri contentUri = AttachmentHelper.getAttachmentUri(getContext(), mAttachment.contentUri,
                mAttachment.getName(), HwUtils.getAttExtensionName(mAttachment.getName()), contentType);
        // For a compose attachment that has a real URI, that URI is preferred, unless it starts
        // with the given cache prefix; in that case the attachment's own contentUri is used.
        if (AttachmentHelper.isComposeAttachment(mAttachment) && (null != mAttachment.mRealContentUri)) {
            if (mAttachment.mRealContentUri.toString().startsWith(
                    "content://com.example.android.notepad.files/my_cache")) {
                contentUri = mAttachment.contentUri;
            } else {
                contentUri = mAttachment.mRealContentUri;
            }
        }
        // No URI means no activity is started, and no dialog or log appears.
        if (null == contentUri) {
            return;
        }
		
        // The URI is converted to a content URI before it is handed to another app's activity.
        contentUri = HwUtils.convertFileUriToContentUri(getContext(), contentUri);
        final Intent intent = AttachmentHelper.createViewAttachmentIntent(contentUri,
                contentType, mAttachment.getName());
        // If no installed app handles the intent, the error is logged rather than thrown, and the
        // view stays as it is.
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, e, "Couldn't find Activity for intent");
        }
    }

    /**
     * Render the view from the information in the attachment.
     */
    public void render(Attachment attachment, AttachmentThumbnail thumbnail) {
        // The previous attachment is kept for comparison; on the first render it is null, so the
        // title and size are always set once.
        final Attachment diffAttachment = mAttachment;
        mAttachment = attachment;
        mActionHandler.setAttachment(mAttachment);
        LogUtils.d(TAG, "got attachment list row: " + " state/dest=%d/%d dled=%d contentUri=%s"
                        + " MIME=%s" + " flags=%d", attachment.state,
                attachment.destination, attachment.downloadedSize,
                attachment.contentUri, attachment.getContentType(),
                attachment.flags);
        // The thumbnail is refreshed on every render, while the title and size below change only
        // when their values change.
        updateAttachmentPreview(attachment, thumbnail);
        updateAttachmentTitle(attachment, diffAttachment);
        updateAttachmentSize(attachment, diffAttachment);
        updateAttachmentButton();
        invalidate();
    }

    private void updateAttachmentPreview(Attachment attachment, AttachmentThumbnail thumbnail) {
        thumbnail.updateThumbnail(mContext, attachment.contentUri, mImagePreview);
    }

    private void updateAttachmentTitle(Attachment attachment,
                                       Attachment diffAttachment) {
        // For example, re-rendering an attachment with the same name leaves the title text as it
        // is.
        if (diffAttachment == null || !TextUtils.equals(attachment.getName(), diffAttachment.getName())) {
            mTitle.setText(attachment.getName());
        }
    }

    private void updateAttachmentSize(Attachment attachment,
                                      Attachment diffAttachment) {
        // The sizes are compared as raw numbers, so any change in size reformats the text through
        // the helper.
        if (diffAttachment == null || attachment.size != diffAttachment.size) {
            mAttachmentSizeText = AttachmentHelper.formatSize(getContext(),
                    attachment.size, false, false);
            mSubTitle.setText(mAttachmentSizeText);
        }
    }

    private void updateAttachmentButton() {
        // The save button's enabled state is updated only for attachments present locally;
        // otherwise it keeps its previous state.
        if (mAttachment.isPresentLocally()) {
            showSaveButton();
        }
    }

    private void showSaveButton() {
        // The enabled state comes from the helper, based on the attachment and whether save was
        // already tapped.
        final boolean isEnableSave = AttachmentHelper.shouldEnableSave(mAttachment,
                mSaveClicked);
        LogUtils.d(TAG, "showSaveButton->isEnableSave: " + isEnableSave);
        mSaveButton.setEnabled(isEnableSave);
    }

    /**
     * This function is used to start the save attachment operation after
     * get the permission granted.
     */
    @Override
    public void onPermissionGranted() {
        // The save goes through the helper with this view's action handler, and then one usage
        // event is reported.
        AttachmentHelper.doAttachmentSave(getContext(), mAttachment, mActionHandler);
        // report data to big data
        EmailBigDataReport.reportData(1070, "{OPERATING:%d}", 1);
    }

    @Override
    public void loadAttachment() {

    }
}
