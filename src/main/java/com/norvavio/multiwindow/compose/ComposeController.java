package com.norvavio.multiwindow.compose;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContentInfo;
import android.view.DragEvent;
import android.view.OnReceiveContentListener;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;

import viewmodel.AppViewModel;

import binding.ComposeRootBinding;
import binding.EditorBinding;
import binding.MainBinding;
import binding.QuoteBinding;
import binding.ToolbarBinding;

import com.android.email.R;
import com.email.sdk.api.Attachment;
import com.email.sdk.api.Account2;
import com.email.sdk.customUtil.sdk.Uri2;
import com.email.sdk.mail.providers.ProviderEvent;
import com.email.sdk.utils.ContactHelper;
import com.email.sdk.utils.ContactChoiceBinding;
import com.velberia.email.EmailApplication;
import com.velberia.mail.compose.AttachmentsView;
import com.velberia.mail.compose.CcBccView;
import com.velberia.mail.compose.ComposeEventView;
import com.velberia.mail.compose.ComposeState;
import com.velberia.mail.utils.ReceiveContentUtils;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;
import com.norvavio.multiwindow.compose.bean.BodyInfo;
import com.norvavio.multiwindow.compose.send.SendMailTask;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.ui.BaseFragment;

import drag.DragContentListener;

import bus.EventBus;

import handlers.AccountHandler;
import com.norvavio.multiwindow.action.chain.ActionChain;
import handlers.BlockingRunner;
import handlers.BodyHandler;
import handlers.ComposeStateHandler;
import handlers.ContextHandler;
import handlers.DetailsHandler;

import helper.KeyboardHelper;

import host.FragmentHost;

import html.HtmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import logging.LogUtils;

import recipient.AccountPickerHandler;
import recipient.RecipientInfo;
import recipient.RecipientsHandler;

import setup.DraftHandler;
import setup.EventHandler;
import setup.FormatHandler;
import setup.LayoutHandler;
import setup.PathFileSystemResolver;
import setup.ViewBinder;

import tasks.AccountSelectionTask;
import tasks.ActivityResultTask;
import tasks.CharsetValidator;
import tasks.ContactSyncTask;
import tasks.EditorSetupTask;
import tasks.ExitTask;
import tasks.ResetBindingsTask;
import tasks.SaveDraftTask;

import util.ToastUtils;

import viewmodel.BodyPartHeader;
import viewmodel.ComposeActivityViewModel;

/**
 * 写邮件主控制器
 */
public class ComposeController {
    /**
     * A paste of exactly one clip item appends all of its attachments; larger pastes insert at
     * recorded cursor positions.
     */
    private static int singleItemCount = 1;
    private ActionChain actionChain;
    private FragmentAgent fragmentAgent;

    private ComposeBindings bindingHolder;
    private NavController navController;

    private RecipientsHandler recipientsHandler;
    private BodyHandler bodyHandler;
    private BlockingRunner resultHandler;
    private DraftHandler draftHandler;

    private ComposeState composeState;

    private BodyPartHeader composeViewModel;
    private ComposeActivityViewModel activityViewModel;


    public ComposeController(BaseFragment fragment, ComposeMessageInfo info, String composeFromActionText) {
        composeViewModel = fragment.getFragmentViewModel(BodyPartHeader.class);
        Uri2 accountUri = info.getAccountUri();
        if (!TextUtils.isEmpty(composeFromActionText)) {
            composeViewModel.composeFromAction = composeFromActionText;

        }
        activityViewModel = fragment.getActivityViewModel(ComposeActivityViewModel.class);
        AppViewModel appViewModel = fragment.getActivityViewModel(AppViewModel.class);
        // If this reads as null, draft setup waits in an observer that runs initDraft once, on the
        // first non-null account; null emissions are ignored.
        if (appViewModel.getCurrentAccount().getValue() == null) {
            Observer<Account2> observer = new Observer<Account2>() {
                @Override
                public void onChanged(Account2 account) {
                    onAccountChanged(account);
                }

                public void onAccountChanged(Account2 account) {
                    if (account != null) {
                        initDraft(accountUri, appViewModel, info);
                        appViewModel.getCurrentAccount().removeObserver(this);
                    }
                }
            };
            appViewModel.getCurrentAccount().observeForever(observer);
        } else {
            initDraft(accountUri, appViewModel, info);
        }
        // Must exist before setupChains, which hands it to FormatHandler and EventHandler, and
        // before bindViews.
        composeState = new ComposeState();
        setupChains(fragment);
    }

    private void popBackStackAfterSend() {
        popBackStack();
    }

    private void popBackStackAfterDiscard() {
        popBackStack();
    }

    private void addDraggedAttachments(ComposeDragDialogFragment.DragAddEvent event) {
        addAttachments(event.getAttachments(), null, event.isConfirmed());
    }

    /**
     * The list must be an ArrayList; it is cast for putParcelableArrayList.
     */
    private void showDragDialog(List attachmentUriList) {
        NavController controller = navController;
        Bundle args = new Bundle();
        //当传入的列表是Parcelable的子类型的时候需要使用putParcelableArrayList。否则会出现cast转换异常
        args.putParcelableArrayList("attachmentUris", (ArrayList) attachmentUriList);
        int dest = R.id.compose_drag_dialog;
        controller.p(dest, args);
    }

    /**
     * Reset the state of the focus for the edit text, setting it back to the
     * last known cursor position
     *
     * @param editText The edit text widget to refocus
     */
    private void refocusEditText(EditText editText) {
        // The cursor is read first so that it can be restored after focus is reset.
        int lastCursorPosition = editText.getSelectionStart();
        // setFocusableInTouchMode(true) makes the view focusable again, so focus is cleared and
        // regained before requestFocus.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setSelection(lastCursorPosition);
    }

    /**
     * Adds a list of attachments if possible.
     */
    private void addAttachments(List attachmentUriList, List cursorPos, boolean all) {
        try {
            if (all) {

                composeViewModel.addAllAttachments(attachmentUriList);
            } else {
                composeViewModel.insertAttachments(attachmentUriList, cursorPos);
            }
        } catch (AttachmentFailureException exception) {
            LogUtils.e(LogUtils.TAG, exception, "Error adding attachment");
            if (exception.getType() == AttachmentFailureException.NO_EXIST) {
                ToastUtils.showToast(EmailApplication.getInstance().getString(R.string.att_file_not_exists, exception.getFilePath()));
            }
        }
    }

    private void popBackStack() {
        fragmentAgent.popBackStack();
    }

    /**
     * Account choice order: the URI's account, then the current account, then the first
     * non-virtual account if the chosen one is virtual.
     */
    private void initDraft(Uri2 accountUri, AppViewModel appViewModel, ComposeMessageInfo info) {
        Account2 account = null;
        if (accountUri != null) {
            account = appViewModel.getAccount(accountUri);
        }
        if (account == null) {
            account = appViewModel.getCurrentAccount().getValue();
        }
        if (account.isVirtualAccount()) {
            account = findDefaultAccount(appViewModel);
        }
        // Only fills an empty value, so an account already held by the view model is kept.
        if (composeViewModel.getAccount().e() == null) {

            composeViewModel.getAccount().p(account);
        }
        List accountList = getAccountList(appViewModel);

        composeViewModel.getAccountList().p(accountList);
        // Message info is loaded once; later calls keep the existing content.
        if (composeViewModel.getMessageInfo().e() == null) {
            composeViewModel.initFromMessageInfo(info);
        }
    }

    /**
     * Returns the first non-virtual account in list order, or null when the list is missing or
     * every account is virtual.
     */
    private Account2 findDefaultAccount(AppViewModel appViewModel) {
        List<Account2> list = appViewModel.getAccounts().getValue();
        if (list == null) {
            return null;
        }
        for (Account2 acc : list) {
            if (!acc.isVirtualAccount()) {
                return acc;
            }
        }
        return null;
    }

    /**
     * Returns the non-virtual accounts in list order; an empty list when none are present.
     */
    private List getAccountList(AppViewModel appViewModel) {
        List result = new ArrayList();
        List<Account2> list = appViewModel.getAccounts().getValue();
        if (list != null) {
            for (Account2 acc : list) {
                if (!acc.isVirtualAccount()) {
                    result.add(acc);
                }
            }
        }
        return result;
    }

    /**
     * Returns true only when at least one HTML item was inserted as text. Each URI is recorded at
     * the cursor plus the length of the text items before it. Example: cursor 10, first item
     * converts to "abc", second is a URI, which is recorded at 13.
     */
    private boolean handlePastedClip(ClipData clip, EditText editText) {
        int count = clip.getItemCount();
        List uriList = new ArrayList();
        List cursorPositionsList = new ArrayList();
        int lastCursorPosition = editText.getSelectionStart();

        boolean containsText = false;
        int offset = 0;
        for (int i = 0; i < count; i++) {
            ClipData.Item item = clip.getItemAt(i);
            Uri uri = item.getUri();

            // URIs from the copy-provider path shown are handled as text items, not attachments.
            if (uri != null && !uri.toString().contains("cn.norvavio.moffice_eng.provider/copy")) {
                uriList.add(uri);
                cursorPositionsList.add(lastCursorPosition + offset);
            } else {
                String html = item.getHtmlText();
                String text = item.getText().toString();
                if (!TextUtils.isEmpty(html)) {
                    // Removes U+FFFC object replacement characters left by the HTML conversion.
                    text = HtmlUtils.fromHtml(text).toString().replaceAll("\ufffc", "");
                    editText.getEditableText().insert(lastCursorPosition, text);
                    containsText = true;
                }
                offset += text.length();
            }
        }

        if (!uriList.isEmpty()) {
            // A single-item clip appends its attachment; multi-item clips insert at the recorded
            // positions.
            addAttachments(uriList,
                    cursorPositionsList,
                    count == singleItemCount);
        }
        return containsText;
    }

    /**
     * Does nothing until bindViews has created the bindings, so it must run after them.
     */
    private void setupDragAndDrop(BaseFragment fragment) {
        if (bindingHolder == null) {
            return;
        }
        MainBinding mainBinding = bindingHolder.getMainBinding();
        if (mainBinding == null) {
            return;
        }
        //注册附件拖动确定对话框关闭处理
        EventBus.getDefault().observe(fragment.getViewLifecycleOwner(), ComposeDragDialogFragment.DragAddEvent.class).subscribe(this::addDraggedAttachments);
        EditText editText = mainBinding.bodyLayout.bodyEditor.getEditText();
        editText.setOnDragListener(new DragContentListener(true) {
            @Override
            public boolean onDropContent(View view , DragEvent event, String text, List uris) {
                // Dropped text takes precedence; it is inserted at the cursor and any URIs are
                // ignored.
                if (!TextUtils.isEmpty(text)) {
                    int lastCursorPosition = editText.getSelectionStart();
                    editText.getEditableText().insert(lastCursorPosition, text);
                    return true;
                }
                // The confirmation dialog appears only for at most five files, all with supported
                // names. Six or more files, or any unsupported name, are added directly without
                // asking.
                boolean fileTypeCanAdd = uris.size() <= 5;
                if (fileTypeCanAdd) {
                    for (Uri uri : (List<Uri>) uris) {
                        String name = AttachmentsView.getFileNameFromUri(uri);
                        if (!ContactChoiceBinding.INSTANCE.isSupportedFileName(name)) {
                            fileTypeCanAdd = false;
                            break;
                        }
                    }
                }
                if (!fileTypeCanAdd) {
                    addAttachments(uris, null, true);
                } else {
                    showDragDialog(uris);
                }
                return true;
            }
        });
        setupContentReceiver(editText);
    }

    private void setupContentReceiver(EditText editText) {
        // OnReceiveContentListener needs API 31; the feature flag can also turn it off.
        if (Build.VERSION.SDK_INT < 31 || !ReceiveContentUtils.enabled) {
            return;
        }
        String[] mimeTypes = { "text/plain", "text/uri-list", "text/html" };
        editText.setOnReceiveContentListener(mimeTypes, new OnReceiveContentListener() {
            @Override
            public ContentInfo onReceiveContent(View view, ContentInfo payload) {
                ClipData clip = payload.getClip();
                boolean isPlain = handlePastedClip(clip, editText);
                ComposeController.this.refocusEditText(editText);
                // Returning null consumes the whole payload; otherwise all of it goes on to
                // default handling.
                return isPlain ? null : payload;
            }
        });

    }

    private boolean isNewDraftMode() {
        // Mode value 4 makes sendMail queue ResetBindingsTask first.
        return composeViewModel.getComposeMode() == 4;
    }

    public static final Pattern EMAIL_PATTERN =
            Pattern.compile(
                    "[^\\s@]+" + // One or more characters not an @ or whitespace
                            "@" + // An @ sign, followed by one or more subdomains (hostnames/domain names)
                            // without top-level domain (hence the + sign instead of *) followed by one '.'
                            // For example mail.google.
                            "([^\\s@\\.]+\\.)+" +

                            // Lastly the top level domain name, with at least two letters.
                            "[a-zA-z][a-zA-Z][a-zA-Z]*");


    /**
     * The holder delegates to this.bindingHolder, which stays null until bindViews. Handlers bound
     * here must not call its getters before then. The fragment must implement FragmentHost, or
     * getFragment throws.
     */
    public void setupChains(LifecycleStoreOwner fragment) {
        ComposeBindingHolder bindingHolder = new ComposeBindingHolder() {
            @Override
            public MainBinding getMainBinding() {
                return ComposeController.this.bindingHolder.getMainBinding();
            }

            @Override
            public QuoteBinding getQuoteBinding() {
                return ComposeController.this.bindingHolder.getQuoteBinding();
            }

            @Override
            public EditorBinding getEditorBinding() {
                return ComposeController.this.bindingHolder.getEditorBinding();
            }

            @Override
            public ToolbarBinding getToolbarBinding() {
                return ComposeController.this.bindingHolder.getToolbarBinding();
            }

            @Override
            public FragmentHost getFragment() {
                return (FragmentHost) fragment;
            }
        };
        ComposeAction composeAction = new ComposeAction() {

            private void onSendComplete() {
                // Closing goes through onBackPressed, which saves the draft first if it has
                // changed.
                onCloseRequested();
            }

            @Override
            public void sendMail() {
                // Tasks run from one queue in this order: optional reset, charset check, account
                // selection only when both the initial event and the account exist, contact sync,
                // editor setup, activity result.
                Queue result = new ConcurrentLinkedQueue<>();
                if (isNewDraftMode()) {
                    result.add(new ResetBindingsTask(ComposeController.this.bindingHolder));
                }
                result.add(new CharsetValidator(navController, ComposeController.this.bindingHolder.getMainBinding()));

                Account2 account = composeViewModel.getAccount().e();

                ProviderEvent event = composeViewModel.getInitialEvent().e();
                // Only if we have the event and if the account is valid.
                if (event != null && account != null) {
                    result.add(new AccountSelectionTask(navController, account.getEmailAddress(), ComposeController.this.bindingHolder));
                }
                result.add(new ContactSyncTask(navController, composeState));

                result.add(new EditorSetupTask(navController, ComposeController.this.bindingHolder.getMainBinding()));

                result.add(new ActivityResultTask(activityViewModel));
                new SendMailTask(result, () -> onSendComplete()).execute();

            }

            @Override
            public void updateSubject(String subject) {
                composeViewModel.updateSubject(subject);
            }

            @Override
            public void onCloseRequested() {
                // fragmentAgent is null after the view is destroyed; the keyboard is then left as
                // it is.
                if (fragmentAgent != null) {
                    KeyboardHelper.hideKeyboard(fragmentAgent.getActivity());
                }
                onBackPressed();
            }
        };

        // Bound to the views later in bindViews, so the constructor's call here must come first.
        actionChain = new ActionChain(composeAction);
        PathFileSystemResolver pathFileSystemResolver = new PathFileSystemResolver();
        pathFileSystemResolver.bind(fragment, bindingHolder);

        draftHandler = new DraftHandler();
        draftHandler.bind(fragment, bindingHolder);

        recipientsHandler = new RecipientsHandler();
        recipientsHandler.bind(fragment, bindingHolder);

        LayoutHandler layoutHandler = new LayoutHandler();
        layoutHandler.bind(fragment, bindingHolder);

        ContactToolbarBinding contactToolbarBinding = new ContactToolbarBinding();
        contactToolbarBinding.bind(fragment, bindingHolder);

        FormatHandler formatHandler = new FormatHandler(composeState);
        formatHandler.bind(fragment, bindingHolder);

        EventHandler eventHandler = new EventHandler(composeState);
        eventHandler.bind(fragment, bindingHolder);
    }

    public void saveRecipients() {
        // Before bindViews this is a no-op, and the draft state is not saved either.
        if (bindingHolder == null) {
            return;
        }
        if (draftHandler != null) {
            draftHandler.saveState();
        }
        RecipientInfo recipientInfo = new RecipientInfo();
        EditText toEdit = bindingHolder.getToolbarBinding().toEdit;
        EditText ccEdit = bindingHolder.getToolbarBinding().ccEdit;
        EditText bccEdit = bindingHolder.getMainBinding().bccLayout.bccEdit;
        ContactHelper contactHelper = ContactHelper.INSTANCE;
        recipientInfo.setTo(contactHelper.parseAddresses(toEdit.getText().toString(), false));
        recipientInfo.setBcc(contactHelper.parseAddresses(bccEdit.getText().toString(), false));
        recipientInfo.setCc(contactHelper.parseAddresses(ccEdit.getText().toString(), false));
        composeViewModel.setRecipientInfo(recipientInfo);
    }

    /**
     * Requires bindViews to have run; bindingHolder is dereferenced here without a null check.
     */
    public void collectComposeData() {
        CopyOnWriteArrayList<Attachment> attachments = this.bindingHolder.getEditorBinding().attachmentsView.getAttachments();
        composeViewModel.setAttachments(attachments);

        BodyInfo bodyInfo = new BodyInfo();
        QuoteBinding quoteBinding = bindingHolder.getQuoteBinding();
        // The quote is captured only while it is visible; otherwise BodyInfo keeps its defaults.
        if (quoteBinding.quotedTextView.getVisibility() == View.VISIBLE) {

            bodyInfo.setQuote(quoteBinding.quotedTextView.getQuotedText());
            bodyInfo.hideQuote(quoteBinding.quotedTextView.isQuoteHidden());
        }

        String bodyText = bindingHolder.getMainBinding().bodyLayout.bodyEditor.getHtml();

        bodyInfo.setBody(bodyText);
        bodyInfo.setSubject(bindingHolder.getMainBinding().subjectLayout.subjectEdit.getText().toString());

        bodyInfo.setSelectionStart(bindingHolder.getMainBinding().bodyLayout.bodyEditor.getSelectionStart());
        composeViewModel.setBodyInfo(bodyInfo);
        CcBccView ccBccView = bindingHolder.getMainBinding().ccBccLayout.ccBccView;
        composeViewModel.setCcBccVisible(ccBccView.isCcBccVisible());
        ComposeEventView eventView = bindingHolder.getMainBinding().eventLayout.eventView;
        // The event is stored only while its view is visible.
        if (eventView.getVisibility() == View.VISIBLE) {
            composeViewModel.setEvent(eventView.getEvent());
        }
        recipientsHandler.saveState();
        // -1 is the resting dialog result that ComposeDialogFragment writes after every choice.
        activityViewModel.setDialogResult(-1);
        if (bodyHandler != null) {
            bodyHandler.saveState();
        }
    }

    public void dispatchHandlerIndex(int requestCode) {
        if (recipientsHandler != null) {
            recipientsHandler.handleRequest(requestCode);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent resultData, Bundle arg0) {
        // Results that arrive before bindViews are dropped.
        if (resultHandler == null) {
            return;
        }
        resultHandler.onActivityResult(requestCode, resultCode, resultData, arg0);

    }

    /**
     * attachLifecycle should run first; the handlers below receive fragmentAgent and would
     * otherwise get null.
     */
    public void bindViews(BaseFragment fragment, MainBinding mainBinding, ComposeRootBinding composeRootBinding) {
        navController = fragment.getActivityNavController();
        bindingHolder = new ComposeBindings(mainBinding,composeRootBinding);

        actionChain.bind(bindingHolder, fragment);
        new ViewBinder(actionChain).bind(
                fragment.getViewLifecycleOwner()
                , bindingHolder
                , composeViewModel);

        ContextHandler contextHandler = new ContextHandler(composeViewModel, fragment.getContext());
        contextHandler.bind(mainBinding);

        resultHandler = new BlockingRunner(composeViewModel);
        resultHandler.bind(bindingHolder, fragmentAgent);

        AccountHandler accountHandler = new AccountHandler(composeViewModel);
        accountHandler.bind(bindingHolder, fragmentAgent);

        bodyHandler = new BodyHandler(composeViewModel);
        bodyHandler.bind(bindingHolder, fragmentAgent);

        AccountPickerHandler accountPickerHandler = new AccountPickerHandler();
        Account2 account = composeViewModel.getAccount().e();
        accountPickerHandler.bind(bindingHolder, composeViewModel.getComposeData(), account);

        composeState.bind(bindingHolder, fragment.getContext(), composeViewModel);

        ComposeStateHandler composeStateHandler = new ComposeStateHandler();
        composeStateHandler.bind(bindingHolder, composeViewModel);

        new DetailsHandler().bind(bindingHolder, composeViewModel);
        // Runs last because it needs bindingHolder set above.
        setupDragAndDrop(fragment);
    }


    public void attachLifecycle(LifecycleOwner viewLifecycleOwner, FragmentAgent fragment) {
        // On view ON_DESTROY the observer is removed and fragmentAgent is cleared, so the
        // destroyed view's agent is not kept.
        viewLifecycleOwner.getLifecycle().a(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().c(this);
                    ComposeController.this.fragmentAgent = null;
                }
            }
        });
        fragmentAgent = fragment;
    }

    /**
     * Three paths. A changed draft is saved, then exit runs, then pop. A non-null initial event
     * that differs from the current one runs exit, then pop. Otherwise the screen pops directly. A
     * null initial event never takes the exit-only path.
     */
    public void onBackPressed() {
        if (composeViewModel.isDraftChanged()) {
            Queue result = new ConcurrentLinkedQueue<>();
            SaveDraftTask saveDraftTask = new SaveDraftTask(bindingHolder, composeViewModel);

            ExitTask exitTask = new ExitTask(activityViewModel, navController);
            result.add(saveDraftTask);
            result.add(exitTask);
            new SendMailTask(result, () -> popBackStackAfterSend()).execute();

        } else {
            ProviderEvent initialEvent = composeViewModel.getInitialEvent().e();
            ProviderEvent currentEvent = bindingHolder.getMainBinding().eventLayout.eventView.getEvent();

            if (initialEvent != null && !initialEvent.equals(currentEvent)) {

                Queue result = new ConcurrentLinkedQueue<>();

                ExitTask exitTask = new ExitTask(activityViewModel, navController);
                result.add(exitTask);
                new SendMailTask(result, () -> popBackStackAfterDiscard()).execute();

            } else {
                popBackStack();
            }
        }

    }

}
