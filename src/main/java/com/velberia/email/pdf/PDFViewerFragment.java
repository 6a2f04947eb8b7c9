/*
 * Shows a PDF attachment as a swipeable series of rendered page images, and lets the user place
 * signatures, save the signed copy, reply, compose or hand the file to another app. Arguments are
 * copied once into a shared PDFViewerViewModel. Then either the attachment's file path is resolved
 * at once, or a signed-PDF record is loaded first. After that, loadPdf observes page-image
 * LiveData, and PdfImageObserver feeds the paths to PDFViewerAdapter or asks the view model to
 * render. viewMode picks the action-bar items that onPrepareOptionsMenu shows, and signatureSaved,
 * hasPendingSave and savedLocally decide whether back shows a discard dialog and whether reply or
 * edit must wait for a save to finish.
 */
package com.velberia.email.pdf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.mail.attachment.AttachmentBean;
import com.velberia.email.mail.attachment.AttachmentManagerUtilities;
import com.velberia.email.mail.attachment.utils.UIAttachmentUtils;
import com.velberia.email.permissons.PermissionCallback;
import com.velberia.email.provider.AttachmentDragProvider;
import com.velberia.mail.ui.SignatureDragView;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mail.utils.Utils;
import com.norvavio.mail.appcompat.app.WpsProgressBar;
import com.norvavio.multiwindow.arch.OnFragmentResult;
import com.norvavio.mail.rom.db.pdf.PdfEntity;
import com.norvavio.multiwindow.compose.ComposeDirectionsBuilder;
import com.norvavio.multiwindow.main.HomeActivity;
import com.norvavio.multiwindow.ui.BaseFragment;

import java.io.File;
import java.util.List;

import logging.Logger2;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.WpsAlertDialog;

import com.norvavio.multiwindow.utils.NavigationUtils;

import permission.PermissionUtils;
import com.velberia.email.permissons.PermissionUtil;

import support.FragmentSupportUtils;

import util.ToastUtils;

public class PDFViewerFragment extends BaseFragment implements PermissionCallback {
    /**
     * View modes drive menu visibility in onPrepareOptionsMenu, and updateViewMode moves between
     * them; only VIEW_MODE_SIGN_SAVE also disables paging.
     */
    private static final int VIEW_MODE_NORMAL = 1;
    private static final int VIEW_MODE_WITH_REPLY = 2;
    private static final int VIEW_MODE_WITH_REPLY_ALL = 3;
    private static final int VIEW_MODE_SIGN_SAVE = 4;
    private PDFViewerViewModel viewModel;
    View rootView;
    ViewPager2 viewPager;
    TextView pageNumberText;
    WpsProgressBar loadingBar;
    private PDFViewerAdapter imageAdapter;
    /**
     * Starts equal to VIEW_MODE_NORMAL; initData replaces it with the mode derived from the
     * arguments.
     */
    private int viewMode = 1;
    private boolean isExpanded = false;
    /**
     * Read once in initData; it decides whether the start icon toggles expansion or behaves as
     * back.
     */
    private boolean supportsExpand;
    ImageView actionBarStartIcon;
    /**
     * -1 means the page count has not been read yet; loadPdf caches PDFManager.getPageCount here
     * once, and a cached 0 closes the viewer with a damaged-file toast.
     */
    private int pdfStatus = -1;
    /**
     * Enabled from construction, so every system back press goes through onBackPressed, which may
     * clear signatures or show the discard dialog instead of leaving.
     */
    private final OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            PDFViewerFragment.this.onBackPressed();
        }
    };
    /**
     * Filled in initData with the default account from UIAttachmentUtils; passed as the account to
     * compose directions and preferred by getAccountKey over the attachment's own key.
     */
    private Account2 cacheDir;
    /**
     * True while signatures are placed on pages but not yet written; set in onSignatureResult,
     * cleared by back in sign mode and by every save result.
     */
    private boolean signatureSaved = false;
    /**
     * True after a save result reports failure, meaning a signed result exists that has not been
     * stored as a local copy.
     */
    private boolean hasPendingSave = false;
    // 是否已保存到本地
    private boolean savedLocally = false;
    private boolean pendingEdit = false;
    /**
     * Kept in a field so the one-shot observer in observeAttachment can remove itself from it.
     */
    private LiveData attachmentLiveData;
    /**
     * Current page-image LiveData; loadPdf replaces it on each load and detaches the previous
     * observer first, so only one load feeds the adapter.
     */
    private LiveData pageLiveData;
    private PdfImageObserver imageObserver;

    @Override
    public int getActionBarBackgroundDrawableResID() {
        return R.drawable.action_bar_bg_surface;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected void releaseView() {
    }

    @Override
    protected boolean isFragmentSupportExpand() {
        // Expansion is offered only when isPadOrJ18 holds and FragmentSupportUtils also accepts
        // this fragment.
        return isPadOrJ18() && FragmentSupportUtils.isSupported(this);
    }

    @Override
    public void onPermissionCallback(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request started in onSaveSignatureClicked is handled; a grant resumes
        // the interrupted save, a denial only shows a toast and leaves the placed signatures on
        // the pages.
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE) {
            if (PermissionUtils.hasPermission(getContext(), permissions)) {
                startSaveSignature();
            } else {
                ToastUtils.showToastRes(R.string.att_download_failed_permission_denied);
            }
        }
    }

    @Override
    protected void onBackPressed() {
        // In sign-save mode with at least one drag view (position above -1), back removes every
        // placed signature and returns to the argument-derived mode instead of leaving.
        if (viewMode == VIEW_MODE_SIGN_SAVE && imageAdapter != null && imageAdapter.getDrawViewPosition() > -1) {
            imageAdapter.clearAllSignature();
            signatureSaved = false;
            updateViewMode(false);
            return;
        }
        // Only an unsaved signed result (hasPendingSave without savedLocally) with no signatures
        // being placed triggers the discard dialog; every other case leaves normally.
        if (!signatureSaved && hasPendingSave && !savedLocally && !pendingEdit) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.Theme_PDFViewerFragment);
        // The view model and its save and invalid-image observers are set up here, before any view
        // exists, so they are bound to the fragment lifecycle rather than to one view instance.
        initViewModel();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        MenuInflater inflater = requireActivity().getMenuInflater();
        inflater.inflate(R.menu.pdf_viewer_actionbar_menu, menu);
        MenuItem menu_signature = menu.findItem(R.id.bottom_btn_signature);
        // The signature item is made visible in every mode; onPrepareOptionsMenu never changes it.
        menu_signature.setVisible(true);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released only when the fragment itself is destroyed, because
        // onInflateView2 reuses rootView and the adapter when the view is recreated.
        if (imageAdapter != null) {
            imageAdapter.onDestroy();
            imageAdapter.setOnDeleteListener(null);
            imageAdapter = null;
        }
    }

    @Override
    protected void onFragmentExpandStateChanged(boolean expanded) {
        this.isExpanded = expanded;
        updateExpandIcon();
    }

    @Override
    public void onFragmentRestoreResult(int requestCode, int resultCode, Intent intent, Bundle bundle) {
        super.onFragmentRestoreResult(requestCode, resultCode, intent, bundle);
        // A signature-manager result delivered after restoration is handled the same way as the
        // live callback registered in openSignatureManager.
        if (requestCode == R.id.pdfSignatureManagerFragment) {
            onSignatureResult(resultCode, intent);
        }
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so bindViews and initData run only for the first
        // inflation; later calls return the same view with its pager and adapter intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
            bindViews();
            initData();
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // pdf_more_wps stores a local copy and pdf_more_other opens the file in another app
        // through sharePdf; items not matched return false so other handlers may take them.
        if (id == R.id.pdf_more_wps) {
            saveLocalCopy();
            return true;
        } else if (id == R.id.pdf_more_other) {
            sharePdf();
            return true;
        } else if (id == R.id.bottom_btn_reply) {
            onReplyClicked(false);
            return true;
        } else if (id == R.id.bottom_btn_reply_all) {
            onReplyClicked(true);
            return true;
        } else if (id == R.id.bottom_btn_edit) {
            onEditClicked();
            return true;
        } else if (id == R.id.bottom_btn_signature) {
            openSignatureManager();
            return true;
        } else if (id == R.id.bottom_btn_save_signature) {
            onSaveSignatureClicked();
            return true;
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem menu_reply = menu.findItem(R.id.bottom_btn_reply);
        MenuItem menu_reply_all = menu.findItem(R.id.bottom_btn_reply_all);
        MenuItem menu_edit = menu.findItem(R.id.bottom_btn_edit);
        MenuItem menu_save_signature = menu.findItem(R.id.bottom_btn_save_signature);
        // Reply-all appears only when the arguments enabled it, and sign-save mode hides reply and
        // edit so placed signatures must be saved or cleared before those actions.
        switch (viewMode) {
            case VIEW_MODE_NORMAL:
                menu_reply.setVisible(false);
                menu_reply_all.setVisible(false);
                menu_edit.setVisible(true);
                menu_save_signature.setVisible(false);
                break;
            case VIEW_MODE_WITH_REPLY:
                menu_reply.setVisible(true);
                menu_reply_all.setVisible(false);
                menu_edit.setVisible(true);
                menu_save_signature.setVisible(false);
                break;
            case VIEW_MODE_WITH_REPLY_ALL:
                menu_reply.setVisible(true);
                menu_reply_all.setVisible(true);
                menu_edit.setVisible(true);
                menu_save_signature.setVisible(false);
                break;
            case VIEW_MODE_SIGN_SAVE:
                menu_reply.setVisible(false);
                menu_reply_all.setVisible(false);
                menu_edit.setVisible(false);
                menu_save_signature.setVisible(true);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks on each resume that the rendered file still exists; the boolean result is not
        // used here.
        viewModel.checkRenderFileExists();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupActionBar();
    }

    private void bindViews() {
        pageNumberText = rootView.findViewById(R.id.page_num_and_count);
        viewPager = rootView.findViewById(R.id.viewPager);
        loadingBar = rootView.findViewById(R.id.viewer_loading);
        viewPager.setPageTransformer(new MarginPageTransformer(getResources().getDimensionPixelOffset(R.dimen.ui_10_dp)));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // ViewPager2 positions are 0-based while mCurrentPage is 1-based: selecting the
                // third page (position 2) stores 3 and shows "3/N".
                viewModel.mCurrentPage = position + 1;
                updatePageNumber();
            }
        });
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            ActionBarUtils.styleActionBar(actionBar);
            actionBar.setDisplayOptions(8);
            actionBar.setTitle(viewModel.uiAttachment.mFileName);
            setStartIcon(R.drawable.ic_action_back, getString(R.string.back));
            // Must follow setStartIcon so getStartView returns that icon; updateExpandIcon then
            // swaps the back drawable when expansion is supported.
            actionBarStartIcon = (ImageView) mActionBarView.getStartView();
            updateExpandIcon();
        }
        // Registered with the view lifecycle owner, so the callback is removed with the view and
        // added again when the view is recreated.
        requireActivity().getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), backPressCallback);
    }

    private void initData() {
        // 处理传递过来的参数
        Bundle args = getArguments();
        // Arguments are read only while the view model has no attachment, so a retained view model
        // keeps its state; the "intentAttachment" parcelable must be present because its id is
        // used to load the attachment.
        if (args != null && viewModel.uiAttachment == null) {
            viewModel.uiAttachment = EmailContent.Attachment.restoreAttachmentWithId(getContext(),
                    ((com.android.email.providers.Attachment) args.getParcelable("intentAttachment")).id);
            viewModel.fromEmailDetail = args.getBoolean("intentIsFromEmailDetail", false);
            viewModel.mIsOpenSignPdf = args.getBoolean("intentIsOpenSignPdf", false);
            viewModel.replyAllEnabled = args.getBoolean("reply_all_btn_enable", false);
        }
        supportsExpand = isFragmentSupportExpand();
        // Observing the attachment lets onAttachmentChanged leave the viewer when the attachment
        // disappears.
        viewModel.getAttachmentLiveData(viewModel.uiAttachment.getId()).observe(this, this::onAttachmentChanged);
        // Same choice as updateViewMode(false): reply buttons only when opened from an email
        // detail, reply-all only when also enabled.
        if (viewModel.fromEmailDetail) {
            if (viewModel.replyAllEnabled) {
                viewMode = VIEW_MODE_WITH_REPLY_ALL;
            } else {
                viewMode = VIEW_MODE_WITH_REPLY;
            }
        } else {
            viewMode = VIEW_MODE_NORMAL;
        }
        // Created once; the delete listener lets sign-save mode end when the last signature is
        // removed.
        if (imageAdapter == null) {
            imageAdapter = new PDFViewerAdapter();
            imageAdapter.setOnDeleteListener(this::onSignatureDragged);
        }
        viewPager.setAdapter(imageAdapter);
        cacheDir = UIAttachmentUtils.INSTANCE.getDefaultAccount();
        loadingBar.setIndeterminate(true);
        // A signed PDF is loaded from its record first, which supplies mRenderPdfUrl; otherwise
        // the content URI is resolved to a file path now and rendering starts with the attachment
        // id.
        if (viewModel.mIsOpenSignPdf) {
            observeAttachment();
        } else {
            viewModel.mRenderPdfUrl = AttachmentManagerUtilities.resolveFilePath(getContext(), viewModel.uiAttachment.getContentUri());
            loadPdf(true, viewModel.uiAttachment.getId());
        }
    }

    private void updatePageNumber() {
        // Shows current page over the adapter item count, e.g. "2/5"; the count is the number of
        // image paths received so far and can be below the page count while rendering.
        String pageInfo = viewModel.mCurrentPage + "/" + imageAdapter.getItemCount();
        pageNumberText.setText(pageInfo);
    }

    private void updateExpandIcon() {
        if (actionBarStartIcon != null) {
            // No expand support gives the back icon; otherwise expanded shows the shrink icon and
            // collapsed the expand icon, and the content description follows the same choice.
            actionBarStartIcon.setImageResource(supportsExpand
                    ? (isExpanded ? R.drawable.fragment_shrink_icon : R.drawable.fragment_expand_icon)
                    : R.drawable.ic_action_back);
            actionBarStartIcon.setContentDescription(getString(supportsExpand
                    ? (isExpanded ? R.string.shrink : R.string.quick_reply_expend)
                    : R.string.back));
        }
    }

    private void updateViewMode(boolean result) {
        // true enters sign-save mode and false restores the argument-derived mode; invalidating
        // the menu reruns onPrepareOptionsMenu, and swiping is disabled only while in sign-save
        // mode.
        if (result) {
            viewMode = VIEW_MODE_SIGN_SAVE;
        } else if (viewModel.fromEmailDetail) {
            if (viewModel.replyAllEnabled) {
                viewMode = VIEW_MODE_WITH_REPLY_ALL;
            } else {
                viewMode = VIEW_MODE_WITH_REPLY;
            }
        } else {
            viewMode = VIEW_MODE_NORMAL;
        }
        requireActivity().invalidateOptionsMenu();
        viewPager.setUserInputEnabled(!result);
    }

    private long getAccountKey() {
        // Prefers the default account's id and falls back to the attachment's account key when no
        // default account was found.
        return cacheDir != null ? cacheDir.getId() : viewModel.uiAttachment.mAccountKey;
    }

    private void initViewModel() {
        viewModel = getFragmentViewModel(PDFViewerViewModel.class);
        viewModel.getSaveSignatureLiveData().observe(this, this::onEditStateChanged);
        viewModel.getHandleInvalidPdfImageLiveData().observe(this, this::onSignStateChanged);
    }

    private void onSignatureResult(int requestCode, Intent intent) {
        // Accepts only an OK result carrying a signature file that exists; it is placed on the
        // current page (mCurrentPage - 1 converts back to 0-based) and sign-save mode begins.
        if (requestCode == Activity.RESULT_OK && intent != null) {
            String url = intent.getStringExtra("intentSignatureUrl");
            if (new File(url).exists()) {
                imageAdapter.addDragView(getThemedContext(), viewModel.mCurrentPage - 1, url);
                updateViewMode(true);
                signatureSaved = true;
            }
        }
    }

    private void openSignatureManager() {
        Bundle bundle = new Bundle();
        // Passes the signature paths already placed so the manager sees them; the result callback
        // is registered right after navigating.
        bundle.putLong("intentAccountKey", getAccountKey());
        bundle.putStringArrayList("intentSelectedUrl", imageAdapter.getSignPathList());
        navigateRight(R.id.pdfSignatureManagerFragment, bundle);
        registerFragmentResult(R.id.pdfSignatureManagerFragment, new OnFragmentResult() {
            @Override
            protected void onResult(int requestCode, Intent data) {
                onSignatureResult(requestCode, data);
            }
        });
    }

    private void onSaveSignatureClicked() {
        // Any still-denied permission suspends the save: this fragment becomes the activity's
        // callback and onPermissionCallback resumes it on grant. The host must be a HomeActivity
        // for the cast.
        List<String> permissions = PermissionUtils.getDeniedPermissions(requireActivity());
        HomeActivity activity = (HomeActivity) requireActivity();
        if (permissions.size() > 0) {
            activity.setPermissionCallback(this);
            ActivityCompat.requestPermissions(activity, PermissionUtils.checkPermissions(
                    permissions.toArray(new String[0]), activity), PermissionUtil.PERMISSION_REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE);
            return;
        }
        startSaveSignature();
    }

    private void onReplyClicked(boolean replyAll) {
        // When an unsaved signed result exists, the save starts first and the reply is recorded in
        // the view model; onEditStateChanged performs it once the save result arrives.
        if (!handlePendingSave()) {
            navigateToSignEditor(replyAll);
        } else {
            viewModel.pendingReply = true;
            viewModel.pendingReplyAll = replyAll;
        }
    }

    private void navigateToSignEditor(boolean replyAll) {
        NavController navController = getActivityNavController();
        ComposeDirectionsBuilder args;
        if (replyAll) {
            args = ComposeDirectionsBuilder.replayAll();
        } else {
            args = ComposeDirectionsBuilder.replay();
        }
        // A signed PDF is attached by its rendered file URI, a plain attachment by its id; both
        // carry the message key and the cacheDir account.
        if (viewModel.mIsOpenSignPdf) {
            args.setMessage(viewModel.uiAttachment.mMessageKey)
                    .setAccount(cacheDir)
                    .setAttachment(Uri.parse(viewModel.mRenderPdfUrl));
        } else {
            args.setMessage(viewModel.uiAttachment.mMessageKey)
                    .setAccount(cacheDir)
                    .setAttachment(viewModel.uiAttachment.getId());
        }
        navController.navigate(args.buildMailDirections());
    }

    private void onEditClicked() {
        if (!handlePendingSave()) {
            openEditor();
            viewModel.pendingEditAction = false;
        } else {
            viewModel.pendingEditAction = true;
        }
    }

    private boolean handlePendingSave() {
        // Returns true only when it started a save, which tells callers to defer their action
        // until onEditStateChanged.
        if (!savedLocally && hasPendingSave) {
            saveLocalCopy();
            return true;
        }
        return false;
    }

    private void openEditor() {
        NavController navController = getActivityNavController();
        ComposeDirectionsBuilder args = ComposeDirectionsBuilder.compose();
        if (viewModel.mIsOpenSignPdf) {
            args.setAttachment(Uri.parse(viewModel.mRenderPdfUrl))
                    .setAccount(cacheDir);
        } else {
            args.setAttachment(viewModel.uiAttachment.getId())
                    .setAccount(cacheDir);
        }
        navController.navigate(args.buildMailDirections());
    }

    private void sharePdf() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Grants read access to the receiving app and serves the file through an
        // AttachmentDragProvider URI; a non-empty package from findWpsPackage pins the intent, an
        // empty one leaves the chooser open to any matching viewer.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = Uri.parse(viewModel.mRenderPdfUrl);
        uri = AttachmentDragProvider.toDragProviderUri(uri);
        Utils.setIntentDataAndTypeAndNormalize(intent, uri, viewModel.uiAttachment.mMimeType);
        String packageName = AttachmentManagerUtilities.findWpsPackage(getContext(), false);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.sharing)));
    }

    private void startSaveSignature() {
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setIndeterminate(true);
        // Signature count is the highest drag view position plus one, e.g. position 1 means 2
        // signatures; the spinner stays visible until onEditStateChanged hides it.
        imageAdapter.signatureAllReady(true);
        int exitSignatureCount = imageAdapter.getDrawViewPosition() + 1;
        viewModel.saveSignature(getAccountKey(), exitSignatureCount, imageAdapter.getSignPathList(), imageAdapter.getAllActuallyImageRect());
    }

    private void onSignatureDragged(SignatureDragView view) {
        // Removing the last placed signature ends sign-save mode so reply and edit reappear.
        if (imageAdapter.getSignPathList().isEmpty()) {
            updateViewMode(false);
        }
    }

    private void onAttachmentChanged(AttachmentBean bean) {
        // A null bean means the attachment no longer exists; the right-hand stack is popped up to
        // and including nav_right and the attachment detail screen is shown.
        if (bean == null) {
            NavOptions options = NavigationUtils.getNavOptions(true)
                    .setPopUpTo(R.id.nav_right, true)
                    .build();
            getRightNavController().navigate(R.id.attachmentDetailFragment, null, options);
        }
    }

    private void onEditStateChanged(boolean editSuccess) {
        // The flag is consumed before reloading so a later save result does not reload again; the
        // reload uses the signed PDF entity's uid.
        if (viewModel.mIsNeedLoadSignPdfImage) {
            viewModel.mIsNeedLoadSignPdfImage = false;
            // 重新加载PDF
            loadPdf(false, viewModel.mPdfEntity.uid);
        }
        // 重置状态
        signatureSaved = false;
        // A failed save leaves a pending signed result and a successful one marks the copy as
        // saved; either way placed signatures are cleared and the argument-derived mode returns.
        if (!editSuccess) {
            hasPendingSave = true;
            savedLocally = false;
        } else {
            hasPendingSave = false;
            savedLocally = true;
        }
        imageAdapter.clearAllSignature();
        loadingBar.setVisibility(View.GONE);
        updateViewMode(false);
        // 处理延迟的回复操作
        if (viewModel.pendingReply) {
            navigateToSignEditor(viewModel.pendingReplyAll);
            viewModel.pendingReply = false;
        }
        // 处理延迟的编辑操作
        if (viewModel.pendingEditAction) {
            openEditor();
            viewModel.pendingEditAction = false;
        }
    }

    private void onSignStateChanged(Boolean signFilePath) {
        // true means the view model found invalid page images and wants a fresh load; signed PDFs
        // reload by entity uid, plain attachments by attachment id.
        if (signFilePath) {
            boolean isSignOpen = viewModel.mIsOpenSignPdf;
            loadPdf(!isSignOpen, isSignOpen ? viewModel.mPdfEntity.uid : viewModel.uiAttachment.getId());
        }
    }

    private void loadPdf(boolean isSignOpen, long accountKey) {
        // 如果之前在渲染中，要取消这次渲染
        String pdfPath = UIAttachmentUtils.INSTANCE.stripFileScheme(viewModel.mRenderPdfUrl);
        if (viewModel.needRerender && PDFManager.isRendering(pdfPath)) {
            PDFManager.markCancelled(pdfPath);
        }
        // The page count is read once per fragment instance and reused by later loads; 0 pages
        // shows the damaged-file toast and finishes the viewer.
        if (pdfStatus == -1) {
            this.pdfStatus = PDFManager.getPageCount(pdfPath);
        }
        if (this.pdfStatus == 0) {
            ToastUtils.showToastRes(R.string.pdf_viewer_file_damage_toast);
            finish();
            return;
        }
        // The old observer is detached before a new LiveData is requested, and the cached page
        // count goes to the new observer as the expected total.
        if (imageObserver != null) {
            pageLiveData.removeObserver(imageObserver);
        }
        pageLiveData = viewModel.loadImageUrls(isSignOpen, accountKey);
        imageObserver = new PdfImageObserver(isSignOpen, accountKey, this.pdfStatus);
        pageLiveData.observe(this, imageObserver);
    }

    private void observeAttachment() {
        // The signed-PDF record is looked up by the attachment id.
        this.attachmentLiveData = viewModel.loadSignPdfByAttachmentKey(viewModel.uiAttachment.getId());
        // 只需要首次结果，收到后即移除监听
        attachmentLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleAttachment((PdfEntity) o);
            }

            private void handleAttachment(PdfEntity entity) {
                onAttachmentLoaded(entity);
                attachmentLiveData.removeObserver(this);
            }
        });
    }

    private void onAttachmentLoaded(PdfEntity entity) {
        // The entity's pdfUrl becomes the render source before the existence check; if that file
        // is gone the viewer pops back instead of rendering.
        viewModel.mPdfEntity = entity;
        viewModel.mRenderPdfUrl = entity.pdfUrl;
        if (viewModel.checkRenderFileExists()) {
            loadPdf(false, entity.uid);
        } else {
            popBackStack();
        }
    }

    private void saveLocalCopy() {
        // The toast appends the folder to the pdf_save_local text; signed PDFs report the pdfSign
        // folder, and a plain save of an unsigned attachment reports Download/email.
        String path = "Download/email/pdfSign";
        if (signatureSaved || hasPendingSave || savedLocally) {
            // Already saved with nothing placed shows the toast without saving again; placed
            // signatures only prompt to save them first; an unsaved signed result is stored
            // through saveToLocal.
            if (!signatureSaved && savedLocally) {
                ToastUtils.showToast(getContext().getString(R.string.pdf_save_local) + path, Toast.LENGTH_SHORT);
                return;
            }
            if (signatureSaved) {
                ToastUtils.showToast(getContext().getString(R.string.please_save_sign_first), Toast.LENGTH_SHORT);
            } else if (hasPendingSave) {
                viewModel.saveToLocal();
                ToastUtils.showToast(getContext().getString(R.string.pdf_save_local) + path, Toast.LENGTH_SHORT);
            }
        } else {
            viewModel.saveToLocal();
            String savePath = viewModel.mIsOpenSignPdf ? path : "Download/email";
            ToastUtils.showToast(getContext().getString(R.string.pdf_save_local) + savePath, Toast.LENGTH_SHORT);
        }
    }

    private void showDiscardDialog() {
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getContext())
                .setCancelable(false);
        // The negative button keeps the signed result by storing a local copy before leaving,
        // while the positive button discards it through the view model; both then pop back.
        builder.setTitle(getResources().getText(R.string.cancel_edit))
                .setMessage(getResources().getText(R.string.drop_sign_operation))
                .setNegativeButton(R.string.cancel_action, (dialog, which) -> onCancelEditConfirmed(dialog, which))
                .setPositiveButton(R.string.confirm, (dialog, which) -> onDiscardSignConfirmed(dialog, which));
        builder.create().show();
    }

    private void onCancelEditConfirmed(DialogInterface dialog, int which) {
        // 当点击取消修改时,保存到本地
        saveLocalCopy();
        dialog.dismiss();
        popBackStack();
    }

    private void onDiscardSignConfirmed(DialogInterface dialog, int which) {
        viewModel.discardSignature();
        dialog.dismiss();
        popBackStack();
    }

    /**
     * Stops listening to an incomplete image set and lets the view model handle the invalid
     * images; onSignStateChanged observes that outcome and starts a new load when it reports true.
     */
    private void removeImageObserver() {
        pageLiveData.removeObserver(imageObserver);
        viewModel.handleInvalidPdfImages();
    }

    @Override
    public void startIconClick(View v) {
        // With expansion support the start icon toggles expanded state; otherwise it runs the same
        // back logic as the system back button.
        if (supportsExpand) {
            expandFragment(!isExpanded);
        } else {
            onBackPressed();
        }
    }

    /**
     * Receives lists of rendered page image paths for one load, keeping what it needs to request a
     * render when no images exist yet; pageCount is the expected total read in loadPdf.
     */
    private class PdfImageObserver implements Observer {

        private final boolean isSignOpen;
        private final long accountKey;
        private final int pageCount;

        public PdfImageObserver(boolean isSignOpen, long accountKey, int mPageCount) {
            this.isSignOpen = isSignOpen;
            this.accountKey = accountKey;
            this.pageCount = mPageCount;
        }

        @Override
        public void onChanged(@Nullable Object o) {
            onImagePathsChanged((List<String>) o);
        }

        private void onImagePathsChanged(List<String> imagePaths) {
            imageAdapter.setImagePathList(imagePaths);
            Logger2.log("PDFManager", "onChanged imagePaths size:%d", imagePaths.size());
            // An empty list starts an async render of mRenderPdfUrl, whose images arrive through
            // this same LiveData; a short list during a rerender is treated as invalid; otherwise
            // images are shown and the observer detaches once all pages exist, e.g. 5 of 5.
            if (imagePaths.size() > 0) {
                if (viewModel.needRerender && imagePaths.size() != this.pageCount) {
                    removeImageObserver();
                } else {
                    if (imagePaths.size() == this.pageCount) {
                        pageLiveData.removeObserver(imageObserver);
                    }
                    // Restores the stored page after the adapter was refilled, e.g. mCurrentPage 3
                    // with the pager on item 0 moves it to item 2.
                    if (viewModel.mCurrentPage != viewPager.getCurrentItem() + 1) {
                        viewPager.setCurrentItem(viewModel.mCurrentPage - 1);
                    }
                    updatePageNumber();
                    pageNumberText.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                }
            } else {
                viewModel.renderPdfAsync(this.isSignOpen, this.accountKey, viewModel.mRenderPdfUrl);
            }
            // Cleared after any delivery, so only the first list after a rerender request is
            // checked against the page count.
            viewModel.needRerender = false;
        }
    }
}
