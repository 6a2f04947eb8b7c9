/*
 * Loads one conversation's message body and passes it to SecureConversationViewController, which
 * renders it in a WebView. When the view is created, the fragment takes a pixel width, either
 * cached or measured after layout, converts it to dp and stores it in the view model. It starts
 * loading only when its conversation id equals mFirstLoadId. Loaded results come back through
 * hashMapMutableLiveData as a map. A result is dropped when its recorded width or dark mode no
 * longer matches, and a pending width change starts a reload instead. Body sync success and
 * failure arrive on separate LiveData and switch the controller's loading and syncing state.
 */
package com.norvavio.multiwindow.detailcontent;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.email.sdk.api.Account2;
import com.email.sdk.api.Attachment;
import com.email.sdk.api.Contact2;
import com.email.sdk.api.Conversation;
import com.email.sdk.api.Folder2;
import com.email.sdk.mail.providers.Message;
import com.email.sdk.provider.Mailbox;
import com.velberia.email.mail.attachment.AttachmentManagerUtilities;
import com.velberia.email.mail.attachment.utils.UIAttachmentUtils;
import com.android.email.browse.ConversationViewHeader;
import com.velberia.mail.ui.SecureConversationViewController;
import com.velberia.mail.ui.SecureConversationViewControllerCallbacks;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mail.utils.MailTracker;
import com.norvavio.mail.serialize.SerializeHelperKt;

import java.util.HashMap;
import java.util.Map;

import support.FragmentSupportUtils;
import prefs.AccountPrefs;
import common.FolderTitleFormatter;
import util.ToastUtils;
import logging.Logger2;

/**
 * Shows one conversation's message body in a WebView through SecureConversationViewController. The page
 * width is tracked in dp and every loaded result is checked against the current width and dark
 * mode before it is rendered.
 */
public class SecureConversationViewFragment extends AbstractConversationViewFragment implements SecureConversationViewControllerCallbacks, AttachmentManagerUtilities.PushWpsOfficeCallback {

    private SecureConversationViewController mViewController;
    /**
     * Set when the page width changed before any message was loaded. The next result whose width
     * differs from pageWidth then starts a width reload instead of being rendered.
     */
    private boolean mPendingReloadMessage = false;
    /**
     * Page width in dp, found by dividing a pixel width by display density. 0 means not measured
     * yet, and loadMessage returns early while it is 0.
     */
    int pageWidth = 0;
    /**
     * Last expand state seen by onFragmentExpandStateChanged. It also picks which cached expand
     * width is read and saved.
     */
    private boolean mFragmentExpand = false;
    /**
     * S/MIME flag of the last handled message. It starts at 0, so the first message with a nonzero
     * flag goes through the S/MIME check.
     */
    private int mSmimeFlag;

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    @Override
    protected boolean isFragmentSupportExpand() {
        return isPadOrJ18() && FragmentSupportUtils.canExpand(this);
    }

    /**
     * Measured width in dp, truncated toward zero. Returns 0 for a null view or one not yet
     * measured.
     */
    private int getViewWidthDp(View view) {
        if (view == null) return 0;
        return (int) (view.getMeasuredWidth() / getApplicationContext().getResources().getDisplayMetrics().density);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is created before the account check, so onDestroy still finds a
        // controller when the fragment pops itself.
        mViewController = new SecureConversationViewController(this);
        if (mConversationViewModel.isMessageHeadClickEnable()) {
            mMessageHeadClickEnable = true;
        }
        // Without an account the fragment removes itself and never gives the controller an
        // account.
        if (mAccount == null) {
            popBackStack();
            return;
        }
        mViewController.setAccountForView(mAccount);
        mViewController.setMessageHeadClickEnable(mMessageHeadClickEnable);
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mViewController.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewController.onViewCreated();
        // A cached width of 0 or less means none was saved. The view is then measured after layout
        // via post, and that pixel width is cached for later use.
        int viewWidth = ToastUtils.getViewWidth(getApplicationContext());
        if (viewWidth <= 0) {
            view.post(() -> {
                // The posted task can run after the fragment has left its activity, and then it
                // does nothing.
                if (thisActivity == null || isDetached()) return;
                int measuredWidth = view.getMeasuredWidth();
                loadData(measuredWidth);
                ToastUtils.saveViewWidth(getApplicationContext(), measuredWidth);
            });
        } else {
            loadData(viewWidth);
        }
        // The observers are tied to the view lifecycle, so they stop delivering once the view is
        // destroyed.
        initViewModel();
    }

    /**
     * A null message leaves the body marked as unloaded, so a later loadMessage can try again. The
     * failure is reported with status code 47.
     */
    private void handleConversationMessage(Message message) {
        if (message == null) {
            mUnloadedMessage = true;
            UIMessageBodySync.Companion.reportBodyLoadStatus(mAccount, 47, "cursor is null");
            return;
        }
        // The current conversation is attached before the view model processes the message with
        // the account and folder.
        message.setConversation(getConversation());
        mConversationViewModel.handleConversationMessageForRunning(mAccount, message, getFolder());
    }

    private void loadData(int width) {
        setPageWidth(width);
        // Only the fragment whose conversation matches mFirstLoadId loads here. Others load from
        // onResume when no result exists yet.
        if (isFirstLoadFragmentInViewPager()) {
            loadMessage();
        }
    }

    private void setPageWidth(int width) {
        // The int cast truncates: 1000 px at density 2.75 gives 363.
        pageWidth = (int) (width / getApplicationContext().getResources().getDisplayMetrics().density);
        mConversationViewModel.setPageWidth(pageWidth);
    }

    private boolean isFirstLoadFragmentInViewPager() {
        return getConversation() != null && mFirstLoadId == getConversation().getId();
    }

    private void initViewModel() {
        mConversationViewModel.hashMapMutableLiveData.observe(getViewLifecycleOwner(), this::onLargeMessageCursorLoadFinished);
        mConversationViewModel.mBodySyncFinish.observe(getViewLifecycleOwner(), this::onBodySyncFinished);
        mConversationViewModel.mBodySyncFailed.observe(getViewLifecycleOwner(), this::onBodySyncFailed);
    }

    /**
     * The downloaded argument is not read. The spinner is stopped and the controller's syncing
     * state is set to true.
     */
    private void onBodySyncFailed(boolean downloaded) {
        mViewController.stopLoading();
        mViewController.setBodySyncing(true);
    }

    /**
     * Only a new download marks the body loaded, but syncing ends in both cases.
     */
    private void onBodySyncFinished(boolean newDownload) {
        if (newDownload) {
            mViewController.markBodyLoaded(true);
        }
        mViewController.setBodySyncing(false);
    }

    /**
     * The order matters. A pending width reload is handled first, then any result built for
     * another width or dark mode is dropped, so HTML laid out for old settings is not rendered.
     * Example: a result with arg_screen_width 360 while pageWidth is 400 is ignored.
     */
    private void onLargeMessageCursorLoadFinished(HashMap<String, Object> resultMap) {
        if (isReLoadMessage(resultMap)) return;
        if (isConfigChanged(resultMap)) return;
        // Marked unloaded again, so loadMessage may restart a load while the WebView is not ready
        // or a render is pending.
        mUnloadedMessage = true;
        Message message = (Message) resultMap.get("message");
        setConversationMessage(message);
        String body = (String) resultMap.get("body");
        Boolean forceRender = (Boolean) resultMap.get("forceRender");
        // A missing forceRender entry counts as false.
        boolean force = forceRender != null && forceRender;
        // The S/MIME check runs only when the flag differs from the last one seen. With S/MIME
        // enabled, a signed but unencrypted message starts a separate body download instead of
        // rendering now.
        if (mSmimeFlag != message.getSmimeFlag()) {
            mSmimeFlag = message.getSmimeFlag();
            if (AccountPrefs.getInstance(getContext()).isSmimeEnabled() && message.isSmimeSigned() && !message.isSmimeEncrypted()) {
                startSmimeMessageBodyDownload();
            } else {
                mViewController.renderMessage(message, body, false, force);
                mViewController.refreshView();
            }
        } else {
            mViewController.renderMessage(message, body, false, force);
            mViewController.refreshView();
        }
    }

    /**
     * Returns true, and clears the pending flag, only when a reload was pending and the result's
     * width differs from pageWidth. If the widths match, the pending flag stays set.
     */
    private boolean isReLoadMessage(HashMap<String, Object> resultMap) {
        int width = (int) resultMap.get("arg_screen_width");
        if (mPendingReloadMessage && width != pageWidth) {
            reloadMessagePageWidthChanged();
            mPendingReloadMessage = false;
            return true;
        }
        return false;
    }

    /**
     * Returns true when the result was built under a different night-mode value or page width. The
     * darkMode entry holds the night-mode value at load time, not whether it changed.
     */
    private boolean isConfigChanged(HashMap<String, Object> resultMap) {
        boolean darkModeHasChanged = (boolean) resultMap.get("darkMode");
        int oldPageWidth = (int) resultMap.get("arg_screen_width");
        return darkModeHasChanged != ActionBarUtils.isNightMode() || oldPageWidth != pageWidth;
    }

    /**
     * Uses the cached expand width for the current expand state. If none is cached, it measures
     * after layout, reloads only when the dp width differs from pageWidth, and then caches the
     * measured pixels.
     */
    private void reloadMessagePageWidthChanged() {
        final View view = getView();
        if (view != null) {
            // The expand state is captured so the posted task saves the width under the state
            // current when the request was made.
            boolean fragmentExpand = mFragmentExpand;
            int expandWidth = ToastUtils.getExpandWidth(getApplicationContext(), fragmentExpand);
            if (expandWidth <= 0) {
                view.post(() -> {
                    View view1 = getView();
                    if (view1 == null || thisActivity == null || isDetached()) return;
                    int width = view1.getMeasuredWidth();
                    if (getViewWidthDp(view1) != pageWidth) {
                        loadDataPageWidthChanged(width);
                    }
                    ToastUtils.saveExpandWidth(getApplicationContext(), width, fragmentExpand);
                });
            } else {
                loadDataPageWidthChanged(expandWidth);
            }
        }
    }

    /**
     * The new width is set first. If a message is loaded, the view model reloads it for that
     * width. Otherwise the pending flag defers the reload until the next result arrives.
     */
    private void loadDataPageWidthChanged(int width) {
        Message message = getConversationMessage();
        setPageWidth(width);
        if (message != null) {
            mConversationViewModel.handlePageWidthChangedForRunning(message);
        } else {
            mPendingReloadMessage = true;
        }
    }

    /**
     * The arguments are copied so the caller's Bundle is left unchanged. The conversation is
     * wrapped for parceling under the key "conversation".
     */
    public static SecureConversationViewFragment newInstance(Bundle args, Conversation conversation) {
        SecureConversationViewFragment fragment = new SecureConversationViewFragment();
        Bundle newArgs = new Bundle(args);
        newArgs.putParcelable("conversation", SerializeHelperKt.wrapConversation(conversation));
        fragment.setArguments(newArgs);
        return fragment;
    }

    @Override
    public void onPause() {
        // The head-click setting is stored in the view model so that onCreate can read it back.
        mConversationViewModel.setMessageHeadClickEnable(mMessageHeadClickEnable);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mViewController.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onContentInsetChanged(Rect contentInset) {
        super.onContentInsetChanged(contentInset);
        mViewController.onContentInsetChanged(contentInset);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mViewController == null) return false;
        return mViewController.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewController.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The callback is cleared before the view is torn down. Controller resources are released
        // after super.onDestroyView, and the view model's conversation message is reset.
        mConversationViewModel.mMessageBodySyncCallback = null;
        mViewController.onDestroyView();
        super.onDestroyView();
        mViewController.releaseResources();
        mConversationViewModel.resetConversationMessage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mViewController.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        mViewController.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads again only when there is no result yet or the last result no longer fits the width
        // or dark mode. loadMessage's own checks can still skip the load.
        HashMap<String, Object> hashMap = mConversationViewModel.hashMapMutableLiveData.getValue();
        if (hashMap == null || isConfigChanged(hashMap)) {
            loadMessage();
        }
        MailTracker.track(mConversation.getSubject(), "Open Email end");
        MailTracker.track("open_email_from_conversation" + mConversation.getId(), "open Email form chat end");
    }

    @Override
    protected void onFragmentExpandStateChanged(boolean fragmentExpand) {
        super.onFragmentExpandStateChanged(fragmentExpand);
        // Reloads only when the expand state actually changes.
        if (mFragmentExpand != fragmentExpand) {
            mFragmentExpand = fragmentExpand;
            reloadMessagePageWidthChanged();
        }
    }

    /**
     * Runs only while a conversation exists, the body is unloaded, and the WebView is not ready or
     * a render is pending. It returns early if pageWidth is 0 or the mailbox cannot be restored.
     * Before loading, it saves the mailbox name to prefs: the display name for Microsoft EAS
     * accounts, the server id otherwise.
     */
    private void loadMessage() {
        if (mConversation != null && mUnloadedMessage && (!mViewController.isWebViewReady() || mViewController.isPendingRender())) {
            if (pageWidth == 0) return;
            Mailbox mailbox = Mailbox.Companion.restoreMailboxWithId(mConversation.getMailboxId());
            if (mailbox == null) {
                return;
            }
            if (com.email.sdk.provider.Account2.isMicrosoftType(mAccount.getAccountType()) && "eas".equals(mAccount.getProtocol())) {
                AccountPrefs.getInstance(getApplicationContext()).setMailboxName(mailbox.getDisplayName());
            } else {
                AccountPrefs.getInstance(getApplicationContext()).setMailboxName(mailbox.getServerId());
            }
            AccountPrefs.getInstance(getApplicationContext()).setLastMessageKey(mConversation.getMessageId());
            showLoadingProgress();
            startMessageLoader();
            // Type 1 requests the body directly. Other types go through
            // startMessageBodyDownloadTask, which first checks the message id and the account URI.
            if (1 == mConversation.getType()) {
                startBodyRequest();
            } else {
                startMessageBodyDownloadTask();
            }
        }
    }

    public void showLoadingProgress() {
        // The spinner is shown here only for type 1. Other types show it in the download task once
        // their checks pass.
        if (mConversation != null && mConversation.getType() == 1) {
            mViewController.showLoading();
        }
    }

    public void startMessageBodyDownloadTask() {
        if (mConversation == null) {
            return;
        }
        if (isFragmentNotAvailable()) return;
        // An empty message id shows the empty-body view instead of loading.
        if (TextUtils.isEmpty(mConversation.getMessageId())) {
            mViewController.showEmptyBody(true);
            return;
        }
        if (1 == mConversation.getType()) {
            startBodyRequest();
        } else {
            if (mConversation.getAccountUri() == null) return;
            // The last path segment of the account URI must be non-empty and all digits. Otherwise
            // no request is made.
            String myAddress = mConversation.getAccountUri().getLastPathSegment();
            if (TextUtils.isEmpty(myAddress) || !TextUtils.isDigitsOnly(myAddress)) return;
            mViewController.showLoading();
            startBodyRequest();
        }
    }

    private void startSmimeMessageBodyDownload() {
        if (mConversation == null) {
            return;
        }
        if (isFragmentNotAvailable()) return;
        if (TextUtils.isEmpty(mConversation.getMessageId())) {
            mViewController.showEmptyBody(true);
            return;
        }
        if (mConversation.getAccountUri() == null) return;
        String myAddress = mConversation.getAccountUri().getLastPathSegment();
        if (TextUtils.isEmpty(myAddress) || !TextUtils.isDigitsOnly(myAddress)) return;
        mViewController.showLoading();
        // Clearing the unloaded flag stops loadMessage from starting another load while this one
        // runs.
        mUnloadedMessage = false;
        mConversationViewModel.startSmimeMessageBodyDownload(mConversation.getMessageId(), myAddress, mConversation.getMailboxId());
    }

    private boolean isFragmentNotAvailable() {
        return isDetached() || isHidden() || isRemoving() || getActivity() == null;
    }

    private void startBodyRequest() {
        if (mConversation == null) {
            Logger2.warn(Logger2.TAG, "Invalid conversation!");
            return;
        }
        if (mAccount == null) {
            Logger2.warn(Logger2.TAG, "Invalid account!");
            return;
        }
        // Cleared before the request, so loadMessage does not start a second one.
        mUnloadedMessage = false;
        mConversationViewModel.startBodyRequest(mConversation.getMessageId(),
                mConversation.getMailboxId(),
                mConversation.getId(),
                mAccount.getId());

    }

    public void startMessageLoader() {
        mViewController.resetState();
        // The controller state is reset first. A null URI reports status 47 and skips observing.
        if (mConversation.getUri() == null) {
            UIMessageBodySync.Companion.reportBodyLoadStatus(mAccount, 47, "uri is null");
            return;
        }
        LiveData<Message> liveData = mConversationViewModel.getConversationMessage(mConversation.getUri());
        // An observer is added only when the returned LiveData has none, so each update is not
        // handled twice by this fragment.
        if (!liveData.hasObservers()) {
            liveData.observe(getViewLifecycleOwner(), this::handleConversationMessage);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mViewController != null) {
            mViewController.setUserVisible(isVisibleToUser);
        }
        // Becoming visible re-applies the last loaded result through the same width and dark-mode
        // checks.
        if (isVisibleToUser) {
            HashMap<String, Object> hashMap = mConversationViewModel.hashMapMutableLiveData.getValue();
            if (hashMap != null) {
                onLargeMessageCursorLoadFinished(hashMap);
            }
        }
    }

    @Override
    public void setupConversationHeaderView(ConversationViewHeader header) {
        // The subject is set only when a conversation exists.
        if (mConversation != null) {
            header.setSubject(FolderTitleFormatter.INSTANCE.formatAddress(mConversation.getSubject(), true));
        }
    }

    @Override
    public Map<String, Contact2> getAddressCache() {
        return mAddressCache;
    }

    @Override
    public String getBaseUri() {
        return mBaseUri;
    }

    @Override
    protected void accountChanged(Account2 newAccount) {
        super.accountChanged(newAccount);
        // The view model handles the account change for the current message before the controller
        // receives the new account.
        mConversationViewModel.handleAccountChangedForRunning(getConversationMessage());
        mViewController.setAccount(newAccount);
    }

    @Override
    public boolean isViewOnlyMode() {
        return false;
    }

    public SecureConversationViewController getmViewController() {
        return mViewController;
    }

    public Folder2 getFolder() {
        return mFolder;
    }

    @Override
    public void openAttachmentAfterPushWPS(Context context, Attachment attachment, String flag, String mimeType, boolean hasExternalCache) {
        // The flag, MIME type and cache arguments are ignored, and the attachment is opened
        // directly.
        UIAttachmentUtils.INSTANCE.viewAttachment(context, attachment);
    }
}
