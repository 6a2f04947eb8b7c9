/*
 * Marks the compose draft for saving whenever the user changes it. monitor must run first: it
 * stores the holder, fetches the ComposeViewModel and observes its attachment and body LiveData,
 * and on the first emission of each it installs listeners, so that adding or removing an
 * attachment, changing text style, or editing the subject or body all call saveDraft(true).
 * afterTextChanged and saveState use the view model set by monitor, so before monitor runs they
 * find it null.
 */
package com.norvavio.multiwindow.compose;

import android.text.Editable;
import android.text.TextWatcher;

import com.android.email.databinding.ComposeBinding;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.mail.compose.AttachmentsView;
import com.norvavio.multiwindow.compose.monitor.ViewModeMonitor;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.utils.ViewModelUtils;

public class ComposeWatcher implements TextWatcher, ViewModeMonitor {

    private ComposeBindingHolder viewHolder;
    ComposeViewModel viewModel;

    private AttachmentsView.AttachmentAddedOrDeletedListener addedOrDeletedListener;
    private MailEditor.OnTextStyleChangedListener textStyleChangedListener;

    @Override
    public void afterTextChanged(Editable s) {
        viewModel.saveDraft(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /** The form's state is kept: the draft is marked to be saved, as any change of the form marks it. */
    public void saveState() {
        viewModel.saveDraft(true);
    }

    @Override
    public void monitor(LifecycleStoreOwner lifecycleStoreOwner, ComposeBindingHolder holder) {
        viewHolder = holder;
        viewModel = ViewModelUtils.getViewModel(lifecycleStoreOwner,ComposeViewModel.class,false);
        // The null check makes the listener registration happen once, on the first emission; later
        // emissions leave the existing listener in place.
        viewModel.getAttachmentsLiveData().observe(lifecycleStoreOwner, attachmentInfoList -> {
            if (addedOrDeletedListener == null) {
                addedOrDeletedListener = new AttachmentsView.AttachmentAddedOrDeletedListener() {
                    @Override
                    public void onAttachmentRemoved() {
                        viewModel.saveDraft(true);
                    }

                    @Override
                    public void onAttachmentAdded() {
                        viewModel.saveDraft(true);
                    }
                };
                viewHolder.getComposeAttachmentBinding().attachments.setAttachmentChangesListener(addedOrDeletedListener);
            }
        });
        viewModel.getBodyInfo().observe(lifecycleStoreOwner, bodyInfo -> {
            // Same once-only guard: without it each emission would add this watcher to the subject
            // again, calling saveDraft several times per edit.
            if (textStyleChangedListener == null) {
                textStyleChangedListener = () -> viewModel.saveDraft(true);
                ComposeBinding binding = viewHolder.getComposeBinding();
                MailEditor editor = binding.composeBodyBinding.body;
                editor.setOnTextStyleChangedListener(textStyleChangedListener);
                binding.subjectBinding.subject.addTextChangedListener(this);
                editor.addTextWatcher(this);
            }
        });
    }
}
