/*
 * Shows one attachment's details in the right navigation pane and drives its download and opening.
 * The id comes from the arguments in onCreate. onViewCreated then observes the view model's live
 * data, and each emitted AttachmentBean goes to bindAttachment. Based on the temp state,
 * bindAttachment starts a download, opens the file, shows progress or offers a retry. Dialog
 * callbacks and button clicks lead to startDownloadWithProgress or openWithOtherApp. Flags kept in
 * the view model (cancelled, failed, opened as PDF or eml) carry state across emissions.
 */
package com.velberia.email.mail.attachment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.NavOptions;

import com.velberia.mail.utils.AttachmentDownloadHelper;
import common.ThumbnailLoader;

import com.android.email.R;
import com.email.sdk.api.Attachment;
import com.email.sdk.api.AttachmentBean;
import com.email.sdk.mail.attachment.utils.AttachmentUtils;
import com.email.sdk.provider.EmailContent;
import com.android.email.utils.MimeType;
import com.android.email.preferences.AccountPreferences;
import com.email.sdk.core.MailDataSource;
import com.velberia.email.mail.attachment.utils.UIAttachmentUtils;
import com.velberia.email.retrofit.NetworkUtils;
import com.norvavio.multiwindow.detailcontent.viewmodel.AttachmentDetailViewModel;
import com.norvavio.multiwindow.ui.BaseFragment;

import logging.Logger2;

import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.appcompat.app.WpsAlertDialog;


import com.norvavio.multiwindow.utils.NavigationUtils;

import common.AttachmentTypeChecker;
import util.ToastUtils;

public class AttachmentDetailFragment extends BaseFragment
        implements View.OnClickListener {

    /**
     * View references filled by bindViews during onInflateView2.
     */
    TextView selectFileText;
    LinearLayout contentLayout;
    TextView senderView;
    ImageView formatImage;
    TextView nameView;
    TextView receiveTimeView;
    TextView sizeView;
    ProgressBar progressBar;
    LinearLayout progressLayout;
    Button otherOpenAppButton;

    /**
     * Set once bindDetails has filled the text views; onDestroyView clears it so a recreated view
     * is filled again.
     */
    private boolean detailsShown;
    /**
     * Loaded in onViewCreated from the default account's attachment security preference; when
     * true, installable types get a security confirmation before download or open.
     */
    private boolean needsInstallCheck = false;
    /**
     * -1 means no id. A bundle without the key also leaves it at -1.
     */
    private long attachmentId = -1;
    /**
     * Reloaded by id in openAttachment and loadAttachment; openWithOtherApp uses whichever load
     * came last.
     */
    private EmailContent.Attachment2 attachment;
    private AttachmentBean attachmentBean;
    /**
     * The single confirm dialog; showConfirmDialog reuses it while the attachment is not saved,
     * and dismissDialog drops it.
     */
    private WpsAlertDialog dialog;
    /**
     * Only created when attachmentId is set, so every path that touches it assumes a valid id.
     */
    private AttachmentDetailViewModel viewModel;

    private void initData() {
        // Runs from onCreate, before inflation, so bindViews can already test attachmentId.
        Bundle arguments = getArguments();
        if (arguments != null) {
            attachmentId = arguments.getLong("attachmentId", -1);
        }
    }


    /**
     * A null emission switches the pane back to the select-file text and hides the action button.
     */
    private void bindAttachment(AttachmentBean attachment) {
        if (attachment == null) {
            contentLayout.setVisibility(View.GONE);
            selectFileText.setVisibility(View.VISIBLE);
            otherOpenAppButton.setVisibility(View.INVISIBLE);
            return;
        }
        this.attachmentBean = attachment;
        refreshDetails(attachment);
        // Each emission clears the failed flag first, so it stays set only if this emission or a
        // later prompt sets it again.
        viewModel.setIsDownLoadFailed(false);
        if (attachment.getTempState() == com.android.email.providers.Attachment.STATE_NOT_SAVED) {
            startDownload();
        } else if (attachment.getTempState() == com.android.email.providers.Attachment.STATE_SAVED) {
            openAttachment(attachment);
        } else if (attachment.getTempState() == com.android.email.providers.Attachment.STATE_DOWNLOADING) {
            otherOpenAppButton.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            // Percent as downloaded*10/total*10, e.g. 300 of 1200 bytes gives 3000/1200 = 2.5,
            // then 25; being double arithmetic, a total of zero does not throw.
            double mprogress = ((double) attachment.getDownloadedSize()) * 10 / attachment.getTotalSize() * 10;
            progressBar.setProgress((int) mprogress);
        } else if (attachment.getTempState() == com.android.email.providers.Attachment.STATE_FAILED) {
            showDownloadPrompt();
        } else {
            // Any other state just hides the progress row and the button.
            progressLayout.setVisibility(View.INVISIBLE);
            otherOpenAppButton.setVisibility(View.INVISIBLE);

        }
    }


    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Marks the download as both failed and cancelled, so the next button click takes the
     * re-download branch in onClick, and relabels the button as a download prompt.
     */
    private void showDownloadPrompt() {
        viewModel.setIsDownLoadFailed(true);
        viewModel.setCancelDownload(true);
        progressLayout.setVisibility(View.INVISIBLE);
        otherOpenAppButton.setText(R.string.downlaod_confirm_download);
        otherOpenAppButton.setVisibility(View.VISIBLE);
    }

    private void startDownload() {
        // A cancelled download is not restarted automatically; the prompt is shown instead.
        // Without network the no-network dialog appears. Otherwise a confirm dialog runs
        // startDownloadWithProgress on yes and shows the prompt on no, and showConfirmDialog calls
        // yes at once when no install alert applies.
        if (viewModel.isCancelDownload()) {
            showDownloadPrompt();
        } else {
            if (!NetworkUtils.isNetworkAvailable()) {
                showNoNetworkDialog();
            } else {
                DialogInterface.OnClickListener mConfirmListener = (dialog, which) -> onDownloadConfirmed(dialog, which);
                DialogInterface.OnClickListener mCancelListener = (dialog, which) -> onDownloadCancelled(dialog, which);
                showConfirmDialog(mConfirmListener,
                        mCancelListener, needsInstallCheck
                                && AttachmentTypeChecker.isInstallable(
                                attachmentBean.getMimeType(), attachmentBean.getAttachmentName()));
            }
        }
    }

    private void openAttachment(AttachmentBean attachmentBean) {
        // Once a PDF or eml has been opened, a later SAVED emission pops the right back stack
        // instead of opening it again.
        if (viewModel.isIsOpenPDFOrEml()) {
            NavControllerWrapper rightNavController = getRightNavController();
            if (rightNavController != null) {
                rightNavController.popBackStack();
            }
            return;
        }
        UIAttachmentUtils uiUtils = UIAttachmentUtils.INSTANCE;
        int thumbId = uiUtils.getAttachmentIconRes(
                attachmentBean.getMimeType(), attachmentBean.getAttachmentName());
        ThumbnailLoader.load(attachmentBean.getContentUri(),
                attachmentBean.getMimeType(), formatImage, thumbId);
        viewModel.setCancelDownload(false);
        progressLayout.setVisibility(View.INVISIBLE);
        // The provider record is loaded here because the PDF dialog and openWithOtherApp take it
        // rather than the bean.
        attachment = EmailContent.Attachment2.Companion.restoreWithId(attachmentId);
        if (MimeType.isPdfMimeType(attachmentBean.getMimeType())) {
            // Set before navigating so the next SAVED emission takes the early pop branch above.
            viewModel.setIsOpenPDFOrEml(true);
            uiUtils.showDialogConfirmPdfFile(getRightNavController(),
                    requireActivity(), attachment,
                    false, true);
            return;
        } else if (MimeType.isEmailMimeType(attachmentBean.getMimeType())) {
            viewModel.setIsOpenPDFOrEml(true);
            // Pops up to and including nav_right and launches single top, so the eml viewer
            // replaces this pane instead of stacking on it.
            NavOptions navOptions = NavigationUtils.getNavOptions()
                    .setPopUpTo(R.id.nav_right, true)
                    .setLaunchSingleTop(true).build();
            Bundle bundle = new Bundle();
            String emlUri = attachmentBean.getContentUri();
            // Without a content uri there is nothing to show, so navigation is skipped.
            if (TextUtils.isEmpty(emlUri)) {
                return;
            }
            bundle.putParcelable("eml_file_uri", Uri.parse(emlUri));
            bundle.putLong("intentAttachmentId", attachmentId);
            bundle.putBoolean("intentIsHiddenBack", true);
            getRightNavController().navigate(R.id.emlMessageViewFragment, bundle, navOptions);
        } else {
            // Other types stay here with the button relabelled; onClick then routes to
            // openWithOtherApp, because the cancel flag was just cleared and bindAttachment
            // cleared the failed flag.
            otherOpenAppButton.setText(R.string.attachment_open_on_other_app);
            otherOpenAppButton.setVisibility(View.VISIBLE);
        }
    }


    private void bindViews(View view) {
        selectFileText = view.findViewById(R.id.selectFileText);
        contentLayout = view.findViewById(R.id.contentLayout);
        senderView = view.findViewById(R.id.attachment_mgr_sender);
        formatImage = view.findViewById(R.id.attachment_mgr_format_image);
        nameView = view.findViewById(R.id.attachment_mgr_name);
        receiveTimeView = view.findViewById(R.id.attachment_mgr_recv_time);
        sizeView = view.findViewById(R.id.attachment_mgr_size);

        progressBar = view.findViewById(R.id.progressBar);
        progressLayout = view.findViewById(R.id.progressLayout);

        otherOpenAppButton = view.findViewById(R.id.otherOpenAppButton);
        ImageView cancelImage = view.findViewById(R.id.cancelImage);
        // Without an id only the select-file text shows and no click listeners are attached;
        // onViewCreated also returns early then, so no view model exists.
        if (attachmentId == -1) {
            contentLayout.setVisibility(View.GONE);
            selectFileText.setVisibility(View.VISIBLE);
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        selectFileText.setVisibility(View.GONE);
        otherOpenAppButton.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
    }


    private void onDownloadConfirmed(DialogInterface dialog, int which) {
        startDownloadWithProgress();
    }


    private void onDownloadCancelled(DialogInterface dialog, int which) {
        showDownloadPrompt();
    }

    private void onOpenConfirmed(DialogInterface dialog, int which) {
        startDownloadWithProgress();
    }

    private void openWithOtherApp(DialogInterface dialog, int which) {
        try {
            UIAttachmentUtils.INSTANCE.openAttachment(requireActivity(), attachment);
        } catch (Exception e) {
            AttachmentDownloadHelper.showNoAppDialog(getChildFragmentManager());
        }
    }


    private void refreshDetails(AttachmentBean attachmentBean) {
        // Details are bound once per view; later emissions rebind them only when the install check
        // applies to this attachment type.
        boolean isViewsInit = !detailsShown;
        if (isViewsInit || needsInstallCheck
                && AttachmentTypeChecker.isInstallable(attachmentBean.getMimeType(), attachmentBean.getAttachmentName())) {
            bindDetails(attachmentBean);
        }
    }


    private void bindDetails(AttachmentBean attachmentBean) {
        nameView.setText(attachmentBean.getAttachmentName());
        senderView.setText(attachmentBean.getSenderString());
        sizeView.setText(UIAttachmentUtils.INSTANCE.formatFileSize(getContext(), attachmentBean.getTotalSize()));
        String recTimeStr = attachmentBean.getRecTimeStr();
        if (recTimeStr != null) {
            // recTimeStr holds epoch milliseconds as text, and a non-numeric value throws
            // NumberFormatException; the relative phrase is split on spaces and rejoined by
            // joinStrings.
            CharSequence sequence = DateUtils.getRelativeTimeSpanString
                    (getContext(), Long.parseLong(recTimeStr));
            String s = AttachmentUtils.INSTANCE.joinStrings
                    (sequence.toString().split(" "));
            receiveTimeView.setText(s);
        }
        UIAttachmentUtils uiUtils = UIAttachmentUtils.INSTANCE;
        int thumbId = uiUtils.getAttachmentIconRes(
                attachmentBean.getMimeType(), attachmentBean.getAttachmentName());
        ThumbnailLoader.load(attachmentBean.getContentUri(),
                attachmentBean.getMimeType(), formatImage, thumbId);
        detailsShown = true;
    }

    private void showConfirmDialog(DialogInterface.OnClickListener yesHandler,
                                   DialogInterface.OnClickListener noHandler, boolean alertUserAboutInstall) {
        // An existing dialog is shown again with its original handlers, whatever is passed now,
        // unless the attachment is already saved, in which case a new one is built.
        if (dialog != null && attachmentBean.getTempState() != com.android.email.providers.Attachment.STATE_SAVED) {
            dialog.show();
            return;
        }
        // With no install alert, the yes handler runs at once with a null dialog and which 0, so
        // handlers must not rely on the dialog argument.
        if (!alertUserAboutInstall && yesHandler != null) {
            yesHandler.onClick(null, 0);
            return;
        }
        String title = getString(R.string.attachments_security_alert_install_title);
        String message = getString(R.string.attachments_security_alert_install_message);
        String yesButtonCaption = getString(R.string.attachments_security_install);
        // Not-saved and failed attachments get the download wording, the formatted size message
        // with the install warning appended; other states keep the install alert wording.
        if (attachmentBean.getTempState() == com.android.email.providers.Attachment.STATE_NOT_SAVED
                || attachmentBean.getTempState() == com.android.email.providers.Attachment.STATE_FAILED) {
            title = getString(R.string.download_confirm_title);
            message = String.format(getResources().getString(R.string.download_confirm_message),
                    UIAttachmentUtils.INSTANCE.formatFileSize(getActivity(), attachmentBean.getTotalSize()))
                    + getString(R.string.attachments_security_alert_install_message);
            yesButtonCaption = getString(R.string.downlaod_confirm_download);
        }
        dialog = new WpsAlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, noHandler)
                .setPositiveButton(yesButtonCaption, yesHandler)
                .create();
        // Touching outside does not dismiss, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    private void showNoNetworkDialog() {
        AttachmentDialogFragment.showNetworkDialog(getChildFragmentManager());
        // The button also becomes a download prompt, so the user can retry once a network is
        // available.
        showDownloadPrompt();
    }


    private void startDownloadWithProgress() {
        // The cancel flag is set here too; openAttachment clears it once the file arrives as
        // saved. dismissDialog nulls the field, so the next confirmation builds a fresh dialog.
        viewModel.setCancelDownload(true);
        progressLayout.setVisibility(View.VISIBLE);
        otherOpenAppButton.setVisibility(View.INVISIBLE);
        loadAttachment(true);
        dismissDialog();
    }

    @Override
    protected boolean isMainNav() {
        return true;
    }


    public void loadAttachment(boolean download) {
        // Reloaded by id on every call; if the record is gone, only a warning is logged and a
        // toast shown.
        attachment = EmailContent.Attachment2.Companion.restoreWithId(attachmentId);
        if (attachment == null) {
            Logger2.warn("AttachmentDetailFragment",
                    "Attachment id: " + attachmentId + "is deleted!");
            ToastUtils.showToastRes(R.string.attachment_not_exists);
            return;
        }
        Attachment uiAttachment = AttachmentUtils.INSTANCE.toUiAttachment(attachment);
        // With download true: no network shows the prompt; mobile data shows the prompt plus the
        // helper's download dialog; any other connection downloads straight away. With false, the
        // running download is cancelled by the attachment's id.
        if (download) {
            if (!NetworkUtils.isNetworkAvailable()) {
                showDownloadPrompt();
                return;
            }
            if (NetworkUtils.isMobileAvailable()) {
                showDownloadPrompt();
                AttachmentDownloadHelper.showDownloadDialog(uiAttachment, getChildFragmentManager(), 0, getContext());
            } else {
                UIAttachmentUtils.INSTANCE.downloadAttachment(getContext(), uiAttachment);
            }
        } else {
            MailDataSource.INSTANCE.cancelDownload(uiAttachment.getId());
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // cancelImage stops the download and shows the prompt. otherOpenAppButton re-downloads
        // when the cancel or failed flag is set, after a network check and a possible
        // confirmation. Otherwise it opens the saved file in another app, also through
        // showConfirmDialog so the install alert can come first.
        int viewId = v.getId();
        boolean shouldAlertUserAboutInstall;
        if (viewId == R.id.cancelImage) {
            showDownloadPrompt();
            loadAttachment(false);
        } else if (viewId == R.id.otherOpenAppButton) {
            shouldAlertUserAboutInstall =
                    needsInstallCheck && AttachmentTypeChecker.isInstallable
                            (attachmentBean.getMimeType(), attachmentBean.getAttachmentName());
            if (viewModel.isCancelDownload() || viewModel.isIsDownLoadFailed()) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    showNoNetworkDialog();
                    return;
                } else {
                    DialogInterface.OnClickListener mConfirmListener =
                            (dialog, which) -> onOpenConfirmed(dialog, which);

                    showConfirmDialog(mConfirmListener,
                            null, shouldAlertUserAboutInstall);
                    return;
                }
            } else {
                DialogInterface.OnClickListener mConfirmListener =
                        (dialog, which) -> openWithOtherApp(dialog, which);
                showConfirmDialog(mConfirmListener, null, shouldAlertUserAboutInstall);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.Theme_NoActionBarFragment);
        initData();
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still open is dismissed when the fragment is destroyed; the field itself is
        // left as is.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        detailsShown = false;
    }

    @Override
    public View onInflateView2(LayoutInflater inflater,
                               ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate
                (R.layout.fragment_attachment_detail, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an id neither the view model nor the observer is set up.
        if (attachmentId == -1) {
            return;
        }
        viewModel = getFragmentViewModel(AttachmentDetailViewModel.class);
        // Each emission rebinds the whole pane; the observer is tied to the view lifecycle, so it
        // stops with the view.
        viewModel.getAttachmentLiveData(this.attachmentId).observe(getViewLifecycleOwner(), attachment -> {
            bindAttachment((AttachmentBean) attachment);
        });

        // Read from the default account's preferences, not from the account that owns this
        // attachment.
        needsInstallCheck = AccountPreferences.forAddress(getContext(),
                UIAttachmentUtils.INSTANCE.getDefaultAccount().getEmailAddress()).getAttachmentSecurity();
    }

}
