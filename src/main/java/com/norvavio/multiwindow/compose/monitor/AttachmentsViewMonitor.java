/*
 * Adds the attachments published by the compose view model to the attachment view, after making
 * sure storage permissions are granted. monitor registers the permission launcher on the fragment,
 * then observes the attachment LiveData. A non-empty list either goes straight to addAttachments
 * or triggers a permission request, whose callback re-reads the LiveData's current value.
 * addAttachments enforces both a per-file limit and a running-total limit of 52428800 bytes (50 ×
 * 1024 × 1024). It converts each accepted item to the SDK attachment type and fills an empty
 * subject with the first item's name.
 */
package com.norvavio.multiwindow.compose.monitor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.android.email.R;
import com.android.email.databinding.ComposeAttachmentBinding;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.compose.AttachmentsView;
import com.android.email.providers.Attachment;
import com.email.sdk.customUtil.sdk.Uri2;
import com.velberia.mail.utils.AttachmentUtils;
import com.norvavio.mail.appcompat.app.Fragment;
import com.norvavio.multiwindow.adapter.ActivityResultCallbackWrapper;
import com.norvavio.multiwindow.compose.ComposeBindingHolder;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import java.util.List;
import java.util.Map;

public class AttachmentsViewMonitor implements ViewModeMonitor {

    /**
     * registerForActivityResult must be called before the fragment is started, so monitor has to
     * run early in the fragment's lifecycle.
     */
    private ActivityResultLauncher permissionLauncher;

    @Override
    public void monitor(LifecycleStoreOwner owner, ComposeBindingHolder bindingHolder) {
        Fragment fragment = bindingHolder.getFragment();
        ComposeViewModel composeViewModel = ViewModelUtils.getViewModel(owner, ComposeViewModel.class, false);
        permissionLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallbackWrapper() {
            @Override
            public void onResult(Map<String, Boolean> result) {
                // The non-short-circuit & evaluates both checks. Read and write storage access
                // must both be granted to continue.
                boolean retResult = PermissionUtil.isGrantReadPermission(result) & Boolean.TRUE.equals(result.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                if (retResult) {
                    // The callback has no list of its own, so it takes the LiveData's current
                    // value, which may have changed since the request was launched.
                    List<Attachment> attachmentList = composeViewModel.getAttachmentsLiveData().getValue();
                    if (attachmentList != null && !attachmentList.isEmpty()) {
                        addAttachments(composeViewModel, attachmentList, bindingHolder.getComposeAttachmentBinding(), bindingHolder);
                    }
                } else {
                    Utility.showToast(R.string.compose_add_attachment_permission_denied, Toast.LENGTH_SHORT);
                }
            }
        });

        composeViewModel.getAttachmentsLiveData().observe(owner, list -> {
            ComposeAttachmentBinding composeAttachmentBinding = bindingHolder.getComposeAttachmentBinding();
            // An empty list clears the view, so publishing an empty list resets the attachments.
            if (list.size() == 0) {
                composeAttachmentBinding.attachments.clearAttachments();
            } else {
                String[] strings = PermissionUtil.getStoragePermissions();
                boolean permission = grantedPermission(strings, owner.requireActivity());
                if (!permission) {
                    // The observed list is not kept; adding resumes only from the permission
                    // callback.
                    permissionLauncher.launch(PermissionUtil.getPermissionWithDes(strings, fragment.getContext()));
                } else {
                    addAttachments(composeViewModel, list, composeAttachmentBinding, bindingHolder);
                }
            }
        });
    }

    private void addAttachments(ComposeViewModel composeViewModel, List<Attachment> list, ComposeAttachmentBinding composeAttachmentBinding, ComposeBindingHolder bindingHolder) {
        boolean anyFileTooLargeDetected = false;

        Context context = composeViewModel.getContext();
        for (Attachment attachment : list) {
            final long maxFileSize = 52428800L;
            // An item with a size below 0 or above 52428800 counts as too large and is never
            // added.
            if (attachment.size > -1 && attachment.size <= maxFileSize) {
                // The total is read again for each item, so items accepted earlier in the same
                // list count against later ones. With 40 MiB already attached, a 15 MiB item gives
                // 55 MiB and is rejected, while a 5 MiB item is added.
                long totalSize = getTotalAttachmentsSize(composeAttachmentBinding.attachments);
                if (totalSize + attachment.size <= maxFileSize) {
                    composeAttachmentBinding.attachments.addAttachment(toSdkAttachment(attachment));
                    continue;
                }
            }
            anyFileTooLargeDetected = true;
        }
        // One toast covers all rejected items. A rejected single-item list stops here and leaves
        // the subject untouched.
        if (anyFileTooLargeDetected) {
            showToast(context, 52428800L);
            if (list.size() == 1) {
                return;
            }
        }
        // Otherwise, an empty subject gets the name of the list's first item, whether or not that
        // item was added.
        if (TextUtils.isEmpty(bindingHolder.getComposeBinding().subjectBinding.subject.getText())) {
            Attachment attachment = list.get(0);
            bindingHolder.getComposeBinding().subjectBinding.subject.setText(attachment.getName());
        }
    }

    private boolean grantedPermission(String[] permissions, Activity activity) {
        return PermissionUtil.grantedAllPermissions(activity, permissions);
    }

    private void showToast(Context context, long maxFileSize) {
        Utility.showErrorToast(context, context.getString(R.string.too_large_to_attach_single, AttachmentUtils.convertToHumanReadableSize(context, maxFileSize)));
    }

    /**
     * Sums only attachments with no content id, so items that carry a content id do not count
     * toward the limit.
     */
    public long getTotalAttachmentsSize(AttachmentsView attachmentsView) {
        List<com.email.sdk.api.Attachment> attachments = attachmentsView.getAttachments();
        long totalSize = 0;

        for (com.email.sdk.api.Attachment attachment : attachments) {
            if (attachment.getContentId() == null) {
                totalSize += attachment.getSize();
            }
        }
        return totalSize;
    }

    /** The compose view shows the SDK's attachment: the picked attachment's fields carried over. */
    private static com.email.sdk.api.Attachment toSdkAttachment(Attachment attachment) {
        com.email.sdk.api.Attachment sdkAttachment = new com.email.sdk.api.Attachment();
        sdkAttachment.setId(attachment.id);
        sdkAttachment.setName(attachment.getName());
        sdkAttachment.setSize(attachment.size);
        sdkAttachment.setContentType(attachment.getContentType());
        sdkAttachment.setState(attachment.state);
        sdkAttachment.setDestination(attachment.destination);
        sdkAttachment.setDownloadedSize(attachment.downloadedSize);
        sdkAttachment.setFlags(attachment.flags);
        sdkAttachment.setContentId(attachment.contentId);
        sdkAttachment.setCacheUri(attachment.cachedFileUri);
        // The two URI fields are carried over through their string form into the SDK URI type, and
        // stay unset when null.
        if (attachment.uri != null) {
            sdkAttachment.setUri(Uri2.Companion.parse(attachment.uri.toString()));
        }
        if (attachment.contentUri != null) {
            sdkAttachment.setContentUri(Uri2.Companion.parse(attachment.contentUri.toString()));
        }
        return sdkAttachment;
    }
}
