/*
 * Builds a Message from the compose screen's views and saves or sends it whenever the shared
 * send-status LiveData changes. monitor stores the holder and owner and observes that status, and
 * each code leads to doSave, doSend, backup, adding the reference message's attachments, or the
 * add-attachments prompt. doSave and doSend both build the message through getSaveOrSendMessage,
 * which calls createMessage to read subject, recipients, body HTML, quoted text, attachments,
 * event and encryption flag from the bindings. Each then submits an action and leaves the screen
 * through backup once its own response arrives. monitor must run first, since every other method
 * uses the fields it sets.
 */
package com.norvavio.multiwindow.compose.monitor;

import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.inputmethod.BaseInputConnection;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.navigation.NavAction;
import androidx.navigation.NavController;

import com.android.email.R;
import com.android.email.databinding.CcBccViewBinding;
import com.android.email.databinding.ComposeAttachmentBinding;
import com.android.email.databinding.ComposeBinding;
import com.android.email.databinding.ComposeQuoteBinding;
import com.google.common.collect.Lists;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.email.widget.text.SpannedHtmlParser;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.compose.ComposeEncrypter;
import com.velberia.mail.compose.ComposeEventView;
import com.velberia.mail.compose.QuotedTextView;
import com.android.email.providers.Account;
import com.velberia.mail.providers.Address;
import com.android.email.providers.Attachment;
import com.android.email.providers.Message;
import com.velberia.mail.utils.ComposeMailUtils;
import com.norvavio.multiwindow.compose.ComposeBindingHolder;
import com.norvavio.multiwindow.compose.ComposeFragmentDirections;
import com.norvavio.multiwindow.compose.send.SaveMailAction;
import com.norvavio.multiwindow.compose.send.SendMailAction;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;
import com.norvavio.multiwindow.compose.viewmode.ShareComposeViewModel;
import com.norvavio.multiwindow.main.action.ActionResponse;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class ComposeShareMonitor implements ViewModeMonitor {
    private static final String TAG = "ComposeShareMonitor";

    /**
     * Shared with the send and save actions. Its flag is copied into each built message, and
     * status 6 closes it before sending.
     */
    private ComposeEncrypter encrypter;

    public ComposeShareMonitor(ComposeEncrypter encrypter) {
        this.encrypter = encrypter;
    }

    private ComposeBindingHolder viewHolder;
    private ComposeViewModel composeViewModel;
    private LifecycleStoreOwner owner;
    /**
     * Set once the prompt has been tried, whether or not the dialog was actually shown, so
     * onRecipientAdd prompts at most once per monitor instance.
     */
    private boolean mHasPromptAddAttachment = false;



    @Override
    public void monitor(LifecycleStoreOwner owner, ComposeBindingHolder viewHolder) {
        this.viewHolder = viewHolder;
        this.owner = owner;
        composeViewModel = ViewModelUtils.getViewModel(owner, ComposeViewModel.class, false);
        ShareComposeViewModel shareComposeViewModel = ViewModelUtils.getViewModel(owner, ShareComposeViewModel.class, true);
        shareComposeViewModel.getComposeSendStatus().observe(owner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                LogUtils.d(TAG, "onChanged "+integer);
                // Code 2 saves, 1 sends, 3 leaves the screen, 4 copies the reference message's
                // attachments, 5 saves a draft and may prompt, and 6 sends with encryption off.
                // Any other value is ignored.
                if (2 == integer) {
                    doSave();
                } else if (1 == integer) {
                    doSend();
                } else if (3 == integer) {
                    backup();
                } else if (4 == integer) {
                    addRefAttachments();
                }else if (5 == integer) { //调起收件人页面返回后的事件通知
                    composeViewModel.saveDraft(true);
                    onRecipientAdd();
                } else if (6 == integer) {
                    // Encryption is closed before doSend so the message it builds reads the
                    // encrypter's flag after the change.
                    encrypter.closeEncrypt();
                    doSend();
                }
            }
        });
    }

    private void addRefAttachments() {
            composeViewModel.addRefMessageAttachments();
    }

    private void onRecipientAdd() {
        // Returns early if the prompt was already tried, if the action is not 1, or if the
        // reference message has no attachments.
        if (mHasPromptAddAttachment) {
            return;
        }
        if (1 != composeViewModel.getAction()) {
            return;
        }

        Message message = composeViewModel.getMessage().getValue();
        if (!message.hasAttachments) {
            return;
        }

        ComposeFragmentDirections.ComposeToDialog composeToDialog = ComposeFragmentDirections.composeToDialog()
                .setTitleId(R.string.add_pre_message_attachments)
                .setPositiveId(R.string.add_pre_message_attachments_yes)
                .setNegativeId(R.string.add_pre_message_attachments_no)
                .setType(4);
        NavController controller = owner.getActivityNavController();
        NavAction navAction = controller.getCurrentDestination().getAction(composeToDialog.getActionId());
        // Navigates only when the current destination defines the dialog action, so a destination
        // without that route is left alone.
        if (navAction != null) {
            controller.navigate(composeToDialog);
        }
        mHasPromptAddAttachment = true;
    }

    private void backup() {
        NavController controller = owner.getActivityNavController();
        // popBackStack removes the compose fragment and everything above it. If nothing could be
        // popped, the activity is finished instead.
        if (!controller.popBackStack(R.id.compose_fragment, true)){
            owner.requireActivity().finish();
        }
    }

    private Message getSaveOrSendMessage(Account account) {
        Message saveOrSendMessage = createMessage(account);
        int action = composeViewModel.getAction();
        // Only actions with a case in getDraftType get a draft type. Any other action, including
        // 3, gets -1.
        saveOrSendMessage.draftType = getDraftType(action);

        Message refMessage = composeViewModel.getMessage().getValue();
        if (refMessage != null) {
            // Keeps a link to the reference message only when it has a real id. The new message
            // built by createMessage uses -1 and a null refMessageUri.
            if (refMessage.id != -1)
                saveOrSendMessage.refMessageUri = refMessage.uri;
            // For action 3 the reference message's id, serverId and uri are reused, so the save or
            // send targets that existing message instead of a new one.
            if (action == 3) {
                saveOrSendMessage.id = refMessage.id;
                saveOrSendMessage.serverId = refMessage.serverId;
                saveOrSendMessage.uri = refMessage.uri;
            }
        }
        return saveOrSendMessage;
    }

    private void doSend() {
        Account value = composeViewModel.getAccount().getValue();
        if (value == null) {
            LogUtils.d(TAG, "ignore send because no account");
            return;
        }
        Message message = getSaveOrSendMessage(value);
        SendMailAction sendMailAction = new SendMailAction(value,
                composeViewModel.getApplication(), message, encrypter
        );

        LiveData<ActionResponse> liveData = composeViewModel.submitAction(sendMailAction);
        liveData.observe(owner, new Observer<ActionResponse>() {
            @Override
            public void onChanged(ActionResponse response) {
                // The response is compared by identity, so only the reply to this send request
                // leaves the screen. The observer removes itself so this runs once.
                if (response.request == sendMailAction) {
                    LogUtils.d(TAG, "send end");
                    liveData.removeObserver(this);
                    backup();
                }
            }
        });
    }

    private void doSave() {
        Account value = composeViewModel.getAccount().getValue();
        if (value == null) {
            return;
        }
        Message message = getSaveOrSendMessage(value);
        SaveMailAction saveMailAction = new SaveMailAction(value,
                composeViewModel.getApplication(), message, encrypter);
        LiveData<ActionResponse> liveData = composeViewModel.submitAction(saveMailAction);
        liveData.observe(owner, new Observer<ActionResponse>() {
            @Override
            public void onChanged(ActionResponse response) {
                // Same identity check as in doSend: only this save request's response removes the
                // observer and leaves the screen.
                if (response.request == saveMailAction) {
                    liveData.removeObserver(this);
                    backup();
                }
            }
        });
    }

    private Message createMessage(Account account) {
        ComposeBinding composeBinding = viewHolder.getComposeBinding();
        CcBccViewBinding ccBccBinding = viewHolder.getCcBccViewBinding();
        ComposeQuoteBinding quoteBinding = viewHolder.getComposeQuoteBinding();
        ComposeAttachmentBinding attachmentBinding = viewHolder.getComposeAttachmentBinding();

        final Message msg = new Message();
        msg.id = -1L;
        msg.serverId = null;
        msg.uri = null;
        msg.conversationUri = null;
        msg.subject = composeBinding.subjectBinding.subject.getText().toString();
        msg.snippet = null;

        msg.to = formatSenders(composeBinding.toBinding.to.getText().toString());
        msg.bcc = formatSenders(ccBccBinding.bcc.getText().toString());
        // Trailing commas are trimmed from each field so the recipient list does not end with an
        // empty entry.
        msg.cc = formatSenders(formatSenders(ccBccBinding.cc.getText().toString()));

        msg.from = new Address(account.getSenderName(), account.getEmailAddress()).pack();

        msg.dateMillis = 0;

        // The HTML body is built from the editor's HTML, the feedback info and the wrapped
        // signature. bodyText keeps the editor's plain text.
        String bodyContent = getBodyContent();
        StringBuilder bodyText = new StringBuilder(bodyContent);
        msg.bodyText = composeBinding.composeBodyBinding.body.getText();
        msg.embedsExternalResources = false;
        msg.refMessageUri = null;
        msg.appendRefMessageContent = quoteBinding.quotedTextView.getQuotedTextIfIncluded() != null;

        if (msg.appendRefMessageContent) {
            final CharSequence bodyTextWithQuotedText = quoteBinding.quotedTextView.getQuotedTextIfIncluded();

            int offset = QuotedTextView.getQuotedTextOffset(bodyTextWithQuotedText.toString());
            // Quoted text is appended only when it has a valid offset
            if (offset > 0) {
                // The offset is shifted by the body's length. For example, a 120-character body
                // with an offset of 15 gives quoteStart 135.
                msg.quoteStart = bodyText.length() + offset;
                bodyText.append(bodyTextWithQuotedText);
            }
        }

        msg.bodyHtml = bodyText.toString();

        List<Attachment> fas = new ArrayList<>();
        for (com.email.sdk.api.Attachment shown : attachmentBinding.attachments.getAttachments()) {
            fas.add(toProviderAttachment(shown));
        }
        // The attachment list holds the shown attachments followed by the view model's inline
        // sources.
        fas.addAll(composeViewModel.getInlineSource());
        // hasAttachments counts only outline attachments, although attachmentsJson also lists the
        // inline ones.
        msg.hasAttachments = attachmentBinding.attachments.getOutlineAttachmentsCount() > 0;
        msg.attachmentsJson = Attachment.serializeList(fas);

        msg.attachmentListUri = null;
        msg.messageFlags = 0;
        msg.accountUri = null;
        ComposeEventView eventLayout = composeBinding.eventViewBinding.eventLayout;
        // An event is attached only when the view model holds one, but the event itself is read
        // from the event view.
        if (composeViewModel.getEventLiveDate().getValue() != null) {
            msg.setEvents(Lists.newArrayList(eventLayout.getEvent()));
        }
        msg.flagSmime = encrypter.getFlag();
        return msg;
    }

    /** The message lists its attachments as the program's attachments: the shown SDK attachment's fields. */
    public static Attachment toProviderAttachment(com.email.sdk.api.Attachment shown) {
        Attachment attachment = new Attachment();
        attachment.id = shown.getId();
        attachment.name = shown.getName();
        attachment.size = shown.getSize();
        attachment.contentType = shown.getContentType();
        attachment.state = shown.getState();
        attachment.destination = shown.getDestination();
        attachment.downloadedSize = shown.getDownloadedSize();
        attachment.flags = shown.getFlags();
        attachment.contentId = shown.getContentId();
        attachment.cachedFileUri = shown.getCacheUri();
        // URIs are rebuilt by parsing their string form, and a null URI stays null.
        attachment.uri = shown.getUri() == null ? null : Uri.parse(shown.getUri().toString());
        attachment.contentUri = shown.getContentUri() == null ? null : Uri.parse(shown.getContentUri().toString());
        return attachment;
    }

    private static String formatSenders(String senders) {
        if (!TextUtils.isEmpty(senders)
                && senders.charAt(senders.length() - 1) == ',') {
            // Ends with a comma separator, cut it off
            senders = senders.substring(0, senders.length() - 1);
        }
        return senders;
    }

    private String getBodyContent() {

        MailEditor bodyView = viewHolder.getComposeBinding().composeBodyBinding.body;
        // This changes the editor itself: composing spans are removed and links are added before
        // its HTML is read.
        bodyView.removeComposingSpans();
        bodyView.linkify(Linkify.ALL);

        StringBuffer bodyContent = new StringBuffer();

        StringBuffer mFeedbackInfo = composeViewModel.getFeedbackInfo();

        bodyContent.append(bodyView.getHtml());

        // Feedback info is added as HTML only when it is not empty.
        if (!TextUtils.isEmpty(mFeedbackInfo)) {
            bodyContent.append(Html.toHtml(removeComposingSpans(new SpannableString(mFeedbackInfo))));
        }
        return formatWpsSignature(bodyContent, composeViewModel.signature).toString();
    }

    private SpannableString removeComposingSpans(Spanned spanned) {
        // Works on a copy of the input. It strips IME composing spans and then linkifies only web
        // URLs and email addresses.
        SpannableString sp = new SpannableString(spanned);
        BaseInputConnection.removeComposingSpans(sp);
        Linkify.addLinks(sp, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        return sp;
    }

    public StringBuffer formatWpsSignature(StringBuffer mailText, String nSignature) {
        // With no signature, an empty signature div is appended to the end of the body.
        if(TextUtils.isEmpty(nSignature)){
            return mailText.append("<div class=\"wps_signature\">")
                    .append("</div>");
        }
        SpannableString spannable = ComposeMailUtils.removeComposingSpans(new SpannableString(nSignature));
        final String encodedSignature = StringEscapeUtils.unescapeHtml4(SpannedHtmlParser.toHtml(spannable));

        StringBuilder wpsSignatureBuilder = new StringBuilder("<div class=\"wps_signature\">");
        // The div holds the signature's HTML exactly as it was found in the body.
        wpsSignatureBuilder.append(encodedSignature)
                .append("</div>");

        // Only the first place where the signature's HTML appears is wrapped. If it does not
        // appear, the body is returned unchanged.
        int index = mailText.indexOf(encodedSignature);
        if (index != -1) {
            mailText.replace(index, index + encodedSignature.length(), wpsSignatureBuilder.toString());
        }
        return mailText;
    }

    // Maps the compose action to the draft type
    private int getDraftType(final int action) {
        // Returns -1 for any action without a case. For example, action 0 gives 2 and action 4
        // gives 5.
        int type = -1;
        switch (action) {
            case -1:
                type = 1;
                break;
            case 0:
                type = 2;
                break;
            case 1:
                type = 3;
                break;
            case 2:
                type = 4;
                break;
            case 4:
                type = 5;
                break;
        }
        return type;
    }
}
