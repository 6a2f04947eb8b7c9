/*
 * Sets up the body editor with a length filter and its tool bar. The click listener given to
 * MailEditorManager goes through a read-storage permission check to a picker for several inline
 * images. inlineCount tracks the image spans in the body: onImageInserted raises it and
 * onImageRemoving lowers it, and doAttach uses it to cap inline images at five. Picked URIs go to
 * viewModel.chooseInline, and spans entering or leaving the text report their source URI to
 * addInline or deleteInlineAttachment. Both launchers are registered in onViewCreated, which must
 * run before any tool bar click; onDestroyView releases the editor.
 */
package com.norvavio.multiwindow.compose.view;

import android.net.Uri;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.android.email.R;
import com.android.email.databinding.ComposeBinding;
import com.android.email.databinding.ComposeEditToolsBinding;
import com.velberia.email.EmailApplication;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.compose.mailEditor.LimitMaxLengthInputFilter;
import com.velberia.mail.compose.mailEditor.MailEditorManager;
import com.norvavio.multiwindow.adapter.ActivityResultCallbackWrapper;
import com.norvavio.multiwindow.compose.AttachmentFailureException;
import com.norvavio.multiwindow.compose.ComposeViewHolder;
import com.norvavio.multiwindow.compose.FragmentAgent;
import com.norvavio.multiwindow.compose.contract.ComposeResultContracts;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sets up the mail body editor and its tool bar, and keeps inline images in sync with the view model.
 */
public class MailEditorSelector {
    private ComposeViewModel viewModel;
    private MailEditorManager mEditManager;
    private MailEditor bodyView;

    /**
     * Number of image spans currently counted in the body. Each inserted span adds one and each
     * removed span takes one away.
     */
    private AtomicInteger inlineCount = new AtomicInteger(0);
    /**
     * Launches the inline image picker; its input is the number of images still allowed.
     */
    private ActivityResultLauncher cLauncher;
    /**
     * Asks for the read-storage permissions when they are missing; its callback continues to the
     * picker.
     */
    private ActivityResultLauncher pLauncher;

    public MailEditorSelector(ComposeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void onViewCreated(ComposeViewHolder holder, FragmentAgent agent) {
        ComposeBinding composeBinding = holder.getComposeBinding();
        ComposeEditToolsBinding composeEditToolsBinding = holder.getComposeEditToolsBinding();
        bodyView = composeBinding.composeBodyBinding.body;
        bodyView.setInputFilterForEditText(new LimitMaxLengthInputFilter(EmailApplication.getInstance()));
        mEditManager = new MailEditorManager(bodyView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at once only when every read-storage permission is already
                // granted; otherwise pLauncher's callback decides.
                String[] permissions = PermissionUtil.getReadStoragePermissions();
                if (PermissionUtil.grantedAllPermissions(EmailApplication.getInstance(), permissions)) {
                    doAttach();
                } else {
                    pLauncher.launch(PermissionUtil.getPermissionWithDes(permissions, EmailApplication.getInstance()));
                }
            }
        });
        mEditManager.init(composeEditToolsBinding.composeEditToolsRoot);
        cLauncher = agent.registerForActivityResult(new ComposeResultContracts.ChooseMultipleInline(), uris -> {
            try {
                // An empty selection leaves the view model untouched.
                if (uris.size() > 0) {
                    viewModel.chooseInline(uris);
                }
            } catch (AttachmentFailureException e) {
                // Only the NO_EXIST failure produces a toast, and its text lists all the picked
                // URIs rather than just the missing one; other failure types pass silently.
                String failureMsg = null;
                if (e.getType() == AttachmentFailureException.NO_EXIST) {
                    failureMsg = EmailApplication.getInstance().getString(R.string.att_file_not_exists, uris.toString());
                }
                if (failureMsg != null) {
                    Utility.showToast(failureMsg);
                }
            }
        });
        pLauncher = agent.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallbackWrapper() {
                    @Override
                    public void onResult(Map<String, Boolean> result) {
                        // Only the read permission in the result map decides whether the picker
                        // opens.
                        if (PermissionUtil.isGrantReadPermission(result)) {
                            doAttach();
                        } else {
                            Utility.showToast(R.string.att_download_failed_permission_denied, Toast.LENGTH_SHORT);
                        }
                    }
                });
        bodyView.setOnTextInnerImageChangedListener(new MailEditor.OnTextInnerImageRemoveListener() {
            @Override
            public void onImageRemoving(Editable editable, int start, int count) {
                // Every image span in the removed range lowers the count, even one without a
                // source; only spans that have a source are removed from the view model.
                ImageSpan[] spans = editable.getSpans(start, start + count, ImageSpan.class);
                for (ImageSpan span : spans) {
                    inlineCount.decrementAndGet();
                    String src = span.getSource();
                    if (src != null) {
                        Uri contentUri = Uri.parse(src);
                        viewModel.deleteInlineAttachment(contentUri);
                    }
                }
            }

            @Override
            public void onHtmlChanged(String html) {
            }

            @Override
            public void onImageInserted(Editable editable, int start, int count) {
                // A zero-length insertion holds no spans to count.
                if (count <= 0) {
                    return;
                }
                ImageSpan[] spans = editable.getSpans(start, start + count, ImageSpan.class);
                for (ImageSpan span : spans) {
                    try {
                        // The count rises before the source is parsed, so a span whose source
                        // fails to parse still counts toward the limit.
                        inlineCount.incrementAndGet();
                        Uri filePath = Uri.parse(span.getSource());
                        viewModel.addInline(filePath);
                    } catch (Exception e) {
                        // spans whose source cannot be parsed are skipped
                    }
                }
            }
        });
    }

    private void doAttach() {
        // Example: with 5 images in the body a toast is shown; with 2 images the picker opens
        // allowing 3 more.
        if (inlineCount.get() >= 5) {
            Utility.showToast(R.string.compose_picturesexceedlimits);
        } else {
            cLauncher.launch(5 - inlineCount.get());
        }
    }

    public void onDestroyView() {
        // Guarded because onViewCreated may never have run.
        if (bodyView != null){
            bodyView.release();
        }
    }

}
