/*
 * Coordinates the mail compose screen. The constructor resolves the view models, picks the sending
 * account, seeds the draft and builds monitors against a forwarding binding holder. bindViews
 * later creates the real ComposeViewHolder, wires the viewers, and hooks drag-and-drop and paste
 * handling to the body editor. attachLifecycle supplies the FragmentAgent used for back navigation
 * and clears it when the view is destroyed. Sending and leaving both queue steps run by
 * SendMailTask, whose completion callbacks close the screen. collectComposeData copies the
 * on-screen state back into ComposeViewModel before the view goes away.
 */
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
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;

import viewmodel.AppViewModel;

import com.android.email.databinding.CcBccViewBinding;
import com.android.email.databinding.ComposeActionBarLayoutBinding;
import com.android.email.databinding.ComposeAttachmentBinding;
import com.android.email.databinding.ComposeBinding;
import com.android.email.databinding.ComposeQuoteBinding;

import com.android.email.R;
import com.email.sdk.api.Attachment;
import com.email.sdk.api.Account2;
import com.email.sdk.customUtil.sdk.Uri2;
import com.velberia.mail.providers.Event;
import com.email.sdk.utils.ContactHelper;
import com.email.sdk.utils.ContactChoiceBinding;
import com.velberia.email.EmailApplication;
import com.velberia.mail.compose.AttachmentsView;
import com.velberia.mail.compose.CcBccView;
import com.velberia.mail.compose.ComposeEventView;
import com.velberia.mail.compose.ComposeEncrypter;
import com.velberia.mail.utils.ReceiveContentUtils;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;
import com.norvavio.multiwindow.compose.bean.BodyInfo;
import com.norvavio.multiwindow.compose.send.SendMailTask;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.ui.BaseFragment;

import drag.FileDropListener;

import bus.EventBus;

import com.norvavio.multiwindow.compose.view.AddAttachmentSelector;
import com.norvavio.multiwindow.compose.view.ActionbarViewer;
import com.norvavio.multiwindow.compose.view.ContactViewer;
import com.norvavio.multiwindow.compose.view.MailEditorSelector;
import com.norvavio.multiwindow.compose.view.ComposeBodyViewer;
import com.norvavio.multiwindow.compose.view.EventViewer;
import com.norvavio.multiwindow.compose.view.ComposeViewInsets;

import com.norvavio.multiwindow.utils.KeyboardUtil;

import com.norvavio.mail.appcompat.app.Fragment;

import androidx.core.text.HtmlCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import com.velberia.log.utils.LogUtils;

import com.norvavio.multiwindow.compose.recipient.RecipientViewer;
import com.norvavio.multiwindow.compose.recipient.ComposeRecipient;
import com.norvavio.multiwindow.compose.recipient.RecipientMonitor;

import com.norvavio.multiwindow.compose.monitor.ComposeBodyMonitor;
import com.norvavio.multiwindow.compose.monitor.ComposeMonitor;
import com.norvavio.multiwindow.compose.monitor.ComposeShareMonitor;
import com.norvavio.multiwindow.compose.monitor.AttachmentsViewMonitor;
import com.norvavio.multiwindow.compose.monitor.EventViewMonitor;
import com.norvavio.multiwindow.compose.monitor.ActionbarViewMonitor;

import com.norvavio.multiwindow.compose.send.AttendeeValidateStep;
import com.norvavio.multiwindow.compose.send.SendMessageStep;
import com.norvavio.multiwindow.compose.send.RecipientValidateStep;
import com.norvavio.multiwindow.compose.send.EncryptStep;
import com.norvavio.multiwindow.compose.send.SendConfirmStep;
import com.norvavio.multiwindow.compose.send.SaveMessageStep;
import com.norvavio.multiwindow.compose.send.FeedBackStep;
import com.norvavio.multiwindow.compose.send.ValidateBlank;

import util.ToastUtils;

import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;
import com.norvavio.multiwindow.compose.viewmode.ShareComposeViewModel;
import com.android.email.providers.Account;
import com.android.email.providers.MailAppProvider;

/**
 * 写邮件主控制器
 */
public class ComposeController {
    /**
     * Clip item count that marks a paste as a single item.
     */
    private static int singleItemCount = 1;
    /**
     * Created in setupChains around the ComposeAction callbacks and attached to the views in
     * bindViews.
     */
    private ActionbarViewer actionChain;
    /**
     * Set by attachLifecycle and cleared on the view's ON_DESTROY. It is used by popBackStack and
     * to hide the keyboard, and it is handed to several viewers in bindViews.
     */
    private FragmentAgent fragmentAgent;

    /**
     * Null until bindViews. The holder built in setupChains reads this field on every call, so
     * monitors created earlier reach the views once bindViews has set it.
     */
    private ComposeViewHolder bindingHolder;
    /**
     * Taken from the fragment in bindViews. The drag dialog and the send and save steps navigate
     * with it.
     */
    private NavController navController;

    private RecipientMonitor recipientsHandler;
    private MailEditorSelector bodyHandler;
    /**
     * Receives activity results in onActivityResult and stays null until bindViews.
     */
    private ContactViewer resultHandler;
    private ComposeWatcher draftHandler;

    /**
     * One instance shared by ComposeMonitor, ComposeShareMonitor, EncryptStep and the view setup
     * in bindViews.
     */
    private ComposeEncrypter composeState;

    private ComposeViewModel composeViewModel;
    /**
     * Activity-scoped, so it is the same instance ComposeDialogFragment posts send status to.
     */
    private ShareComposeViewModel activityViewModel;


    public ComposeController(BaseFragment fragment, ComposeMessageInfo info, String composeFromActionText) {
        composeViewModel = fragment.getFragmentViewModel(ComposeViewModel.class);
        Uri2 accountUri = info.getAccountUri();
        // A non-empty action text overrides the view model's signature; an empty or null text
        // leaves it untouched.
        if (!TextUtils.isEmpty(composeFromActionText)) {
            composeViewModel.signature = composeFromActionText;

        }
        activityViewModel = fragment.getActivityViewModel(ShareComposeViewModel.class);
        AppViewModel appViewModel = fragment.getActivityViewModel(AppViewModel.class);
        // With no current account yet, initDraft is deferred to a forever observer. The observer
        // runs once on the first non-null account and then removes itself. Otherwise the draft is
        // initialised straight away.
        if (appViewModel.getCurrentAccount().getValue() == null) {
            Observer<Account2> observer = new Observer<Account2>() {
                @Override
                public void onChanged(Account2 account) {
                    onAccountChanged(account);
                }

                public void onAccountChanged(Account2 account) {
                    if (account != null) {
                        initDraft(accountUri, appViewModel, info);
                        // Removing the observer here stops a later account change from seeding the
                        // draft a second time.
                        appViewModel.getCurrentAccount().removeObserver(this);
                    }
                }
            };
            appViewModel.getCurrentAccount().observeForever(observer);
        } else {
            initDraft(accountUri, appViewModel, info);
        }
        // Created before setupChains, because the monitors and the encrypt step built there
        // capture this instance.
        composeState = new ComposeEncrypter();
        setupChains(fragment);
    }

    private void popBackStackAfterSend() {
        popBackStack();
    }

    private void popBackStackAfterDiscard() {
        popBackStack();
    }

    /**
     * Called through the EventBus when the drag dialog closes. The event's confirmed flag selects
     * chooseAttachments when true and chooseInline when false.
     */
    private void addDraggedAttachments(ComposeDragDialogFragment.DragAddEvent event) {
        addAttachments(event.getAttachments(), null, event.isConfirmed());
    }

    /**
     * Opens the drag confirmation dialog with the URIs under the key attachmentUris. The cast
     * requires the list to be an ArrayList.
     */
    private void showDragDialog(List attachmentUriList) {
        NavController controller = navController;
        Bundle args = new Bundle();
        //当传入的列表是Parcelable的子类型的时候需要使用putParcelableArrayList。否则会出现cast转换异常
        args.putParcelableArrayList("attachmentUris", (ArrayList) attachmentUriList);
        int dest = R.id.compose_drag_dialog;
        controller.navigate(dest, args);
    }

    /**
     * Reset the state of the focus for the edit text, setting it back to the
     * last known cursor position
     *
     * @param editText The edit text widget to refocus
     */
    private void refocusEditText(EditText editText) {
        int lastCursorPosition = editText.getSelectionStart();
        // Turning focusability off and then on again (setFocusableInTouchMode(true) also makes the
        // view focusable) resets focus state before requestFocus. The saved cursor offset is then
        // restored.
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

                composeViewModel.chooseAttachments(attachmentUriList);
            } else {
                composeViewModel.chooseInline(attachmentUriList);
            }
        } catch (AttachmentFailureException exception) {
            LogUtils.e(LogUtils.TAG, exception, "Error adding attachment");
            if (exception.getType() == AttachmentFailureException.NO_EXIST) {
                ToastUtils.showToast(EmailApplication.getInstance().getString(R.string.att_file_not_exists, exception.getFilePath()), Toast.LENGTH_SHORT);
            }
        }
    }

    private void popBackStack() {
        fragmentAgent.popBackStack();
    }

    /**
     * The sending account falls back in order: the account matching the message's URI, then the
     * app's current account. If that is a combined account, the first non-combined one replaces
     * it.
     */
    private void initDraft(Uri2 accountUri, AppViewModel appViewModel, ComposeMessageInfo info) {
        Account2 account = null;
        if (accountUri != null) {
            account = appViewModel.getAccount(accountUri);
        }
        if (account == null) {
            account = appViewModel.getCurrentAccount().getValue();
        }
        if (account.isCombined()) {
            account = findDefaultAccount(appViewModel);
        }
        // Only fills values the view model lacks, so a view model that outlived the view keeps its
        // chosen account and message.
        if (composeViewModel.getAccount().getValue() == null) {

            composeViewModel.getAccount().setValue(toAccount(account));
        }
        // The selectable list is rebuilt on every call and keeps only non-combined accounts.
        List accountList = getAccountList(appViewModel);

        composeViewModel.getAccounts().setValue(accountList);
        if (composeViewModel.getComposeMessageInfo().getValue() == null) {
            composeViewModel.composeMessage(info);
        }
    }

    /** The program's account of the SDK account's id, which the compose view model holds. */
    private static Account toAccount(Account2 account) {
        return account == null ? null : MailAppProvider.getInstance().getAccountFromAccountKey(account.getId());
    }

    /**
     * Returns the first non-combined account in list order. It returns null when the list has not
     * loaded or holds only combined accounts.
     */
    private Account2 findDefaultAccount(AppViewModel appViewModel) {
        List<Account2> list = appViewModel.getAccounts().getValue();
        if (list == null) {
            return null;
        }
        for (Account2 acc : list) {
            if (!acc.isCombined()) {
                return acc;
            }
        }
        return null;
    }

    /**
     * Stays empty while the app's account list is null.
     */
    private List getAccountList(AppViewModel appViewModel) {
        List result = new ArrayList();
        List<Account2> list = appViewModel.getAccounts().getValue();
        if (list != null) {
            for (Account2 acc : list) {
                if (!acc.isCombined()) {
                    result.add(toAccount(acc));
                }
            }
        }
        return result;
    }

    /**
     * Splits a pasted clip. URI items become attachments, and other items insert their
     * HTML-derived text at the cursor. Each URI is paired with the cursor shifted by the text
     * length of the non-URI items before it. For example, with the cursor at 10, a 4-character
     * text item followed by a URI records position 14. Returns true only when HTML text was
     * inserted.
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

            // URIs containing the provider copy path are treated like text items instead of
            // attachments.
            if (uri != null && !uri.toString().contains("cn.norvavio.moffice_eng.provider/copy")) {
                uriList.add(uri);
                cursorPositionsList.add(lastCursorPosition + offset);
            } else {
                String html = item.getHtmlText();
                String text = item.getText() == null ? "" : item.getText().toString();
                if (!TextUtils.isEmpty(html)) {
                    // Converts the HTML to plain text and strips the U+FFFC object-replacement
                    // characters that fromHtml leaves for images.
                    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().replaceAll("\ufffc", "");
                    editText.getEditableText().insert(lastCursorPosition, text);
                    containsText = true;
                }
                offset += text.length();
            }
        }

        // A clip of exactly one item, which here can only be a URI, goes to chooseAttachments. A
        // clip of several items sends its URIs to chooseInline.
        if (!uriList.isEmpty()) {
            addAttachments(uriList,
                    cursorPositionsList,
                    count == singleItemCount);
        }
        return containsText;
    }

    /**
     * Needs the bindingHolder built by bindViews; without it the method returns without
     * registering anything.
     */
    private void setupDragAndDrop(BaseFragment fragment) {
        if (bindingHolder == null) {
            return;
        }
        ComposeBinding mainBinding = bindingHolder.getComposeBinding();
        if (mainBinding == null) {
            return;
        }
        //注册附件拖动确定对话框关闭处理
        EventBus.getDefault().observe(fragment.getViewLifecycleOwner(), ComposeDragDialogFragment.DragAddEvent.class).subscribe(this::addDraggedAttachments);
        EditText editText = mainBinding.composeBodyBinding.body.getEditText();
        editText.setOnDragListener(new FileDropListener(true, fragment.getActivity()) {
            @Override
            public boolean onDragDrop(View view , DragEvent event, String text, List uris) {
                // Dropped text is inserted at the cursor and ends handling. URIs are only
                // considered when the drop carried no text.
                if (!TextUtils.isEmpty(text)) {
                    int lastCursorPosition = editText.getSelectionStart();
                    editText.getEditableText().insert(lastCursorPosition, text);
                    return true;
                }
                // The confirmation dialog appears only for five or fewer files that all have
                // supported names. Six files, or any unsupported name, are attached directly as
                // regular attachments.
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
        // setOnReceiveContentListener and ContentInfo exist only from API 31, and the
        // ReceiveContentUtils.enabled switch must also be on.
        if (Build.VERSION.SDK_INT < 31 || !ReceiveContentUtils.enabled) {
            return;
        }
        // Only plain text, URI lists and HTML reach the listener; other MIME types keep the
        // platform's default handling.
        String[] mimeTypes = { "text/plain", "text/uri-list", "text/html" };
        editText.setOnReceiveContentListener(mimeTypes, new OnReceiveContentListener() {
            @Override
            public ContentInfo onReceiveContent(View view, ContentInfo payload) {
                ClipData clip = payload.getClip();
                boolean isPlain = handlePastedClip(clip, editText);
                ComposeController.this.refocusEditText(editText);
                // Returning null tells the platform the whole payload was consumed. Otherwise the
                // full payload goes on to default handling.
                return isPlain ? null : payload;
            }
        });

    }

    private boolean isNewDraftMode() {
        // Sending adds FeedBackStep only when the view model's action equals 4.
        return composeViewModel.getAction() == 4;
    }

    public static final Pattern EMAIL_PATTERN =
            Pattern.compile(
                    "[^\\s@]+" + // One or more characters not an @ or whitespace
                            "@" + // An @ sign, followed by one or more subdomains (hostnames/domain names)
                            // without top-level domain (hence the + sign instead of *) followed by one '.'
                            // For example mail.google.
                            "([^\\s@\\.]+\\.)+" +

                            // Lastly the top level domain name, with at least two letters.
                            "[a-zA-Z][a-zA-Z][a-zA-Z]*");


    /**
     * Runs from the constructor, before any view exists. The binding holder it hands out therefore
     * reads the controller's bindingHolder field on each call instead of capturing it, and cannot
     * return bindings until bindViews has set that field.
     */
    public void setupChains(LifecycleStoreOwner fragment) {
        ComposeBindingHolder bindingHolder = new ComposeBindingHolder() {
            @Override
            public ComposeBinding getComposeBinding() {
                return ComposeController.this.bindingHolder.getComposeBinding();
            }

            @Override
            public ComposeQuoteBinding getComposeQuoteBinding() {
                return ComposeController.this.bindingHolder.getComposeQuoteBinding();
            }

            @Override
            public ComposeAttachmentBinding getComposeAttachmentBinding() {
                return ComposeController.this.bindingHolder.getComposeAttachmentBinding();
            }

            @Override
            public CcBccViewBinding getCcBccViewBinding() {
                return ComposeController.this.bindingHolder.getCcBccViewBinding();
            }

            @Override
            public com.android.email.databinding.ComposeEditToolsBinding getComposeEditToolsBinding() {
                return ComposeController.this.bindingHolder.getComposeEditToolsBinding();
            }

            @Override
            public ComposeActionBarLayoutBinding getComposeActionBarLayoutBinding() {
                return ComposeController.this.bindingHolder.getComposeActionBarLayoutBinding();
            }

            @Override
            public Fragment getFragment() {
                // The owner passed in must be the compose Fragment type for this cast to succeed.
                return (Fragment) fragment;
            }
        };
        ComposeAction composeAction = new ComposeAction() {

            private void onSendComplete() {
                onCloseRequested();
            }

            // Queues the send pipeline in this order: the optional feedback step, recipient
            // validation, attendee validation when an event and an account exist, encryption, send
            // confirmation, then the send itself. On completion onSendComplete closes the screen
            // through the same path as the back action.
            @Override
            public void sendMail() {
                Queue result = new ConcurrentLinkedQueue<>();
                if (isNewDraftMode()) {
                    result.add(new FeedBackStep(ComposeController.this.bindingHolder));
                }
                result.add(new RecipientValidateStep(navController, ComposeController.this.bindingHolder.getComposeBinding()));

                Account account = composeViewModel.getAccount().getValue();

                Event event = composeViewModel.getEventLiveDate().getValue();
                // Only if we have the event and if the account is valid.
                if (event != null && account != null) {
                    result.add(new AttendeeValidateStep(navController, account.getEmailAddress(), ComposeController.this.bindingHolder));
                }
                result.add(new EncryptStep(navController, composeState));

                result.add(new SendConfirmStep(navController, ComposeController.this.bindingHolder.getComposeBinding()));

                result.add(new SendMessageStep(activityViewModel));
                new SendMailTask(result, () -> onSendComplete()).execute();

            }

            @Override
            public void updateSubject(String subject) {
                composeViewModel.saveDraft(true);
            }

            @Override
            public void chooseAccount(String emailAddress) {
                composeViewModel.chooseAccount(emailAddress);
            }

            // Hides the soft keyboard only while a FragmentAgent is attached, then runs the same
            // save-or-leave logic as the back button.
            @Override
            public void onCloseRequested() {
                if (fragmentAgent != null) {
                    KeyboardUtil.hideSoftInput(fragmentAgent.getActivity());
                }
                onBackPressed();
            }
        };

        actionChain = new ActionbarViewer(composeAction);
        AttachmentsViewMonitor pathFileSystemResolver = new AttachmentsViewMonitor();
        pathFileSystemResolver.monitor(fragment, bindingHolder);

        // Kept in a field because saveRecipients asks it to save its state.
        draftHandler = new ComposeWatcher();
        draftHandler.monitor(fragment, bindingHolder);

        // Kept because collectComposeData calls its onDestroyView.
        recipientsHandler = new RecipientMonitor();
        recipientsHandler.monitor(fragment, bindingHolder);

        ComposeBodyMonitor layoutHandler = new ComposeBodyMonitor();
        layoutHandler.monitor(fragment, bindingHolder);

        EventViewMonitor contactToolbarBinding = new EventViewMonitor();
        contactToolbarBinding.monitor(fragment, bindingHolder);

        // ComposeMonitor and ComposeShareMonitor also receive the shared composeState; the other
        // monitors get only the fragment and the forwarding holder.
        ComposeMonitor formatHandler = new ComposeMonitor(composeState);
        formatHandler.monitor(fragment, bindingHolder);

        ComposeShareMonitor eventHandler = new ComposeShareMonitor(composeState);
        eventHandler.monitor(fragment, bindingHolder);
    }

    /**
     * Does nothing before bindViews. Otherwise it saves the draftHandler state first, then parses
     * the To, Cc and Bcc fields with ContactHelper into one ComposeRecipient for the view model.
     */
    public void saveRecipients() {
        if (bindingHolder == null) {
            return;
        }
        if (draftHandler != null) {
            draftHandler.saveState();
        }
        ComposeRecipient recipientInfo = new ComposeRecipient();
        EditText toEdit = bindingHolder.getComposeBinding().toBinding.to;
        EditText ccEdit = bindingHolder.getCcBccViewBinding().cc;
        EditText bccEdit = bindingHolder.getCcBccViewBinding().bcc;
        ContactHelper contactHelper = ContactHelper.INSTANCE;
        recipientInfo.setTo(contactHelper.parseEmailAddresses(toEdit.getText().toString(), false));
        recipientInfo.setBcc(contactHelper.parseEmailAddresses(bccEdit.getText().toString(), false));
        recipientInfo.setCc(contactHelper.parseEmailAddresses(ccEdit.getText().toString(), false));
        composeViewModel.changeRecipient(recipientInfo);
    }

    /**
     * Reads bindingHolder without a null check, so it may only run after bindViews. Attachments
     * are converted to provider attachments. The quote and the event are stored only when their
     * views are visible. The body HTML, subject, cursor start and Bcc visibility are always
     * stored. Afterwards the recipient and body handlers release their views and the shared send
     * status is reset to DEFAULT.
     */
    public void collectComposeData() {
        CopyOnWriteArrayList<Attachment> attachments = this.bindingHolder.getComposeAttachmentBinding().attachments.getAttachments();
        List<com.android.email.providers.Attachment> shownAttachments = new ArrayList<>();
        for (Attachment attachment : attachments) {
            shownAttachments.add(ComposeShareMonitor.toProviderAttachment(attachment));
        }
        composeViewModel.updateAttachments(shownAttachments);

        BodyInfo bodyInfo = new BodyInfo();
        ComposeQuoteBinding quoteBinding = bindingHolder.getComposeQuoteBinding();
        if (quoteBinding.quotedTextView.getVisibility() == View.VISIBLE) {

            bodyInfo.setQuote(quoteBinding.quotedTextView.getQuotedText());
            bodyInfo.hideQuote(quoteBinding.quotedTextView.isQuoteHidden());
        }

        String bodyText = bindingHolder.getComposeBinding().composeBodyBinding.body.getHtml();

        bodyInfo.setBody(bodyText);
        bodyInfo.setSubject(bindingHolder.getComposeBinding().subjectBinding.subject.getText().toString());

        bodyInfo.setSelectionStart(bindingHolder.getComposeBinding().composeBodyBinding.body.getSelectionStart());
        composeViewModel.updateBody(bodyInfo);
        CcBccView ccBccView = bindingHolder.getComposeBinding().ccBccBinding.ccBccWrapper;
        composeViewModel.updateBcc(ccBccView.isBccVisible());
        ComposeEventView eventView = bindingHolder.getComposeBinding().eventViewBinding.eventLayout;
        if (eventView.getVisibility() == View.VISIBLE) {
            composeViewModel.updateEvent(eventView.getEvent());
        }
        recipientsHandler.onDestroyView();
        activityViewModel.setComposeSendStatus(ShareComposeViewModel.DEFAULT);
        if (bodyHandler != null) {
            bodyHandler.onDestroyView();
        }
    }

    public void dispatchHandlerIndex(int requestCode) {
        if (recipientsHandler != null) {
            miuix.internal.util.ViewUtils.k(bindingHolder.getComposeBinding().compose, requestCode);
        }
    }

    /**
     * Ignored until bindViews has created the ContactViewer. Otherwise the result, including the
     * extra bundle, is passed to its onFragmentRestoreResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent resultData, Bundle bundle) {
        if (resultHandler == null) {
            return;
        }
        resultHandler.onFragmentRestoreResult(requestCode, resultCode, resultData, bundle);

    }

    /**
     * Must follow the constructor, because it uses actionChain and composeState built in
     * setupChains. Viewers that take fragmentAgent receive whatever attachLifecycle last set,
     * which is null if that has not run yet.
     */
    public void bindViews(BaseFragment fragment, ComposeBinding mainBinding, ComposeActionBarLayoutBinding composeRootBinding) {
        navController = fragment.getActivityNavController();
        // Setting this field makes the bindings visible through the forwarding holder that every
        // monitor already holds.
        bindingHolder = new ComposeViewHolder(mainBinding,composeRootBinding);

        actionChain.onViewCreated(bindingHolder, fragment);
        new ActionbarViewMonitor(actionChain).monitor(
                fragment.getViewLifecycleOwner()
                , bindingHolder
                , composeViewModel);

        EventViewer contextHandler = new EventViewer(composeViewModel, fragment.getContext());
        contextHandler.onViewCreated(mainBinding);

        resultHandler = new ContactViewer(composeViewModel);
        resultHandler.onViewCreated(bindingHolder, fragmentAgent);

        AddAttachmentSelector accountHandler = new AddAttachmentSelector(composeViewModel);
        accountHandler.onViewCreated(bindingHolder, fragmentAgent);

        bodyHandler = new MailEditorSelector(composeViewModel);
        bodyHandler.onViewCreated(bindingHolder, fragmentAgent);

        RecipientViewer accountPickerHandler = new RecipientViewer();
        Account account = composeViewModel.getAccount().getValue();
        accountPickerHandler.onViewCreated(bindingHolder, composeViewModel.showBcc(), account);

        // The shared composeState receives the view holder only now, while the monitors were
        // handed it at construction.
        composeState.onViewCreated(bindingHolder, fragment.getContext(), composeViewModel);

        ComposeBodyViewer composeStateHandler = new ComposeBodyViewer();
        composeStateHandler.onViewCreated(bindingHolder, composeViewModel);

        new ComposeViewInsets(fragment).onViewCreated(bindingHolder, composeViewModel);
        // Runs last, because it needs bindingHolder to be set.
        setupDragAndDrop(fragment);
    }


    /**
     * The observer clears fragmentAgent on the view's ON_DESTROY and unregisters itself, so any
     * back navigation after that point has no agent.
     */
    public void attachLifecycle(LifecycleOwner viewLifecycleOwner, FragmentAgent fragment) {
        viewLifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    ComposeController.this.fragmentAgent = null;
                }
            }
        });
        fragmentAgent = fragment;
    }

    /**
     * There are three exits. When the view model says the draft should be saved, blank validation
     * and then saving run before the pop. Otherwise, if the view model holds an event that differs
     * from the one in the editor, only the save step runs. In every other case, including a null
     * view-model event, it pops at once.
     */
    public void onBackPressed() {
        if (composeViewModel.shouldSave()) {
            Queue result = new ConcurrentLinkedQueue<>();
            ValidateBlank saveDraftTask = new ValidateBlank(bindingHolder, composeViewModel);

            // This step navigates with navController, so it relies on bindViews having run.
            SaveMessageStep exitTask = new SaveMessageStep(activityViewModel, navController);
            result.add(saveDraftTask);
            result.add(exitTask);
            new SendMailTask(result, () -> popBackStackAfterSend()).execute();

        } else {
            Event initialEvent = composeViewModel.getEventLiveDate().getValue();
            Event currentEvent = bindingHolder.getComposeBinding().eventViewBinding.eventLayout.getEvent();

            if (initialEvent != null && !initialEvent.equals(currentEvent)) {

                Queue result = new ConcurrentLinkedQueue<>();

                SaveMessageStep exitTask = new SaveMessageStep(activityViewModel, navController);
                result.add(exitTask);
                new SendMailTask(result, () -> popBackStackAfterDiscard()).execute();

            } else {
                popBackStack();
            }
        }

    }

}
