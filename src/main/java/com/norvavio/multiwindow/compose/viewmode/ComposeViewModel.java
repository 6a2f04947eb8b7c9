/*
 * Holds the compose screen's state and forwards most calls to one of six repositories. The
 * repositories expose LiveData for the account, message, recipients, body, attachments, inlines
 * and event. Some local flags live only in this view model: sign, encrypt, Bcc visibility and
 * whether the draft should be saved. composeMessage, createEvent and clearEvent update the draft
 * flag. submitAction runs an Action on a pool thread and delivers its result through one shared
 * LiveData.
 */
package com.norvavio.multiwindow.compose.viewmode;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.velberia.mail.providers.Event;
import com.android.email.providers.Message;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;
import com.norvavio.multiwindow.compose.AttachmentFailureException;
import com.norvavio.multiwindow.compose.bean.BccSelfRecipient;
import com.norvavio.multiwindow.compose.bean.BodyInfo;
import com.norvavio.multiwindow.compose.recipient.ComposeRecipient;
import com.norvavio.multiwindow.compose.repository.AccountRepository;
import com.norvavio.multiwindow.compose.repository.AttachmentRepository;
import com.norvavio.multiwindow.compose.repository.ComposeRepository;
import com.norvavio.multiwindow.compose.repository.EventRepository;
import com.norvavio.multiwindow.compose.repository.MessageRepository;
import com.norvavio.multiwindow.compose.repository.RecipientRepository;
import com.norvavio.multiwindow.main.action.Action;
import com.norvavio.multiwindow.main.action.ActionResponse;

import java.util.List;

public class ComposeViewModel extends BaseViewModel {
    private final ComposeRepository composeRepository;
    private final MessageRepository messageRepository;
    private final RecipientRepository recipientRepository;
    private final AccountRepository accountRepository;
    private final AttachmentRepository attachmentRepository;
    private final EventRepository eventRepository;

    /**
     * One LiveData serves every submitAction call. Each result overwrites the previous one, and
     * any observer of it sees responses from all actions.
     */
    private final MutableLiveData<ActionResponse> liveDataResponse;

    //选择的用于发送邮件的signature
    public String signature;
    //判断是否签名
    private boolean sign = true;
    //判断是否加密
    private boolean encrypt = true;
    //预设语言
    public String locale;

    /**
     * Starts false; only updateBcc changes it.
     */
    private boolean showBcc;

    /**
     * Starts false until composeMessage, createEvent, clearEvent or saveDraft sets it.
     */
    private boolean saveDraft;

    public long accountId = -1L;

    public ComposeViewModel(@NonNull Application application) {
        super(application);

        accountRepository = new AccountRepository();
        messageRepository = new MessageRepository(application);
        // recipientRepository takes accountRepository and messageRepository, so both must be built
        // first. attachmentRepository is fetched from messageRepository, so the two share one
        // instance.
        recipientRepository = new RecipientRepository(application, accountRepository, messageRepository);
        composeRepository = new ComposeRepository(messageRepository, application);
        attachmentRepository = messageRepository.getAttachmentRepository();
        eventRepository = new EventRepository(messageRepository);

        liveDataResponse = new MutableLiveData<>();
    }

    /**
     * The raw MutableLiveData is stored unchecked in the typed field, so the caller must pass one
     * that carries ActionResponse values.
     */
    public ComposeViewModel(Application application,
                            AccountRepository accountRepository,
                            MessageRepository messageRepository,
                            ComposeRepository composeRepository,
                            RecipientRepository recipientRepository,
                            AttachmentRepository attachmentRepository,
                            EventRepository eventRepository,
                            MutableLiveData liveDataResponse) {
        super(application);

        this.accountRepository = accountRepository;
        this.messageRepository = messageRepository;
        this.recipientRepository = recipientRepository;
        this.composeRepository = composeRepository;
        this.attachmentRepository = attachmentRepository;
        this.eventRepository = eventRepository;
        this.liveDataResponse = liveDataResponse;
    }

    public void chooseAccount(String account) {
        accountRepository.chooseAccount(account);
    }

    public LiveData<BccSelfRecipient> getBccSelf() {
        return recipientRepository.getSelfRecipient();
    }

    public LiveData<BodyInfo> getBodyInfo() {
        return composeRepository.loadBodyInfo();
    }

    public MutableLiveData<Account> getAccount() {
        // This cast holds only while AccountRepository really returns a MutableLiveData; any other
        // LiveData throws ClassCastException.
        return (MutableLiveData<Account>) accountRepository.getAccount();
    }

    public MutableLiveData<List<Account>> getAccounts() {
        return (MutableLiveData<List<Account>>) accountRepository.getAccounts();
    }

    public LiveData<Message> getMessage() {
        return messageRepository.getMessageLiveData();
    }

    public void addRefMessageAttachments() {
        messageRepository.loadRefMessageAttachments();
    }

    public LiveData<List<Attachment>> getInlineLiveData() {
        return attachmentRepository.getInlinesLiveData();
    }

    public void clearInlineLiveData() {
        attachmentRepository.clearInlineLiveData();
    }

    public LiveData<List<Attachment>> getAttachmentsLiveData() {
        return attachmentRepository.getAttachments();
    }

    public LiveData<ComposeRecipient> getRecipientLiveDate() {
        return recipientRepository.getRecipient();
    }

    public int getAction() {
        return messageRepository.getAction();
    }

    public void updateComposeAction() {
        messageRepository.compose();
    }

    public void chooseAttachment(Uri uri) throws AttachmentFailureException {
        attachmentRepository.addAttachment(uri, getApplication());
    }

    public void chooseAttachments(List<Uri> uris) throws AttachmentFailureException {
        attachmentRepository.addAttachmentUris(uris, getApplication());
    }

    public void updateAttachments(List<Attachment> inlines) {
        attachmentRepository.updateAttachments(inlines);
    }

    public void chooseInline(List<Uri> uris) throws AttachmentFailureException {
        attachmentRepository.insertInlines(uris, getApplication());
    }

    public StringBuffer getFeedbackInfo() {
        // getValue is null until the account LiveData has a value, and that null is passed through
        // unchanged.
        Account account = getAccount().getValue();
        return messageRepository.getFeedbackInfo(getApplication(), account);
    }

    public LiveData<ActionResponse> submitAction(Action action1) {
        ThreadPoolUtil.getCommonThreadPool().execute(()-> {
            // perform runs on a pool thread, so the Action must not touch views. postValue hands
            // the result to the main thread, and if several results arrive before it runs,
            // observers get only the latest.
            ActionResponse response = action1.perform();
            liveDataResponse.postValue(response);
        });
        // Returned at once, usually before the action has finished.
        return liveDataResponse;
    }

    public void composeMessage(ComposeMessageInfo info) {
        // For action 4 the draft flag keeps whatever value it had before.
        if (info.getAction() != 4) {
            boolean hasText = !TextUtils.isEmpty(info.getBody());
            // getAttachmentUri must not return null, or this line throws NullPointerException.
            boolean hasAttachment = info.getAttachmentUri().size() != 0;
            // An empty body with no attachments gives saveDraft(false), which clears a true set
            // earlier by createEvent.
            saveDraft(hasText || hasAttachment);
        }

        // Runs for every action, including 4.
        messageRepository.compose(info);
    }

    public LiveData<Event> getEventLiveDate() {
        return eventRepository.loadEvent();
    }

    public void updateEvent(Event event) {
        eventRepository.updateEvent(event);
    }

    public void createEvent() {
        eventRepository.addEvent();

        saveDraft(true);
    }

    public void clearEvent() {
        eventRepository.clearEvent();

        saveDraft(true);
    }

    public void saveDraft(boolean save) {
        saveDraft = save;
    }

    public boolean shouldSave() {
        return saveDraft;
    }

    /**
     * sign and encrypt both default to true and are kept only here; no repository receives them.
     */
    public void setSign(boolean sign) {
        this.sign = sign;
    }
    public boolean isSign() {
        return sign;
    }
    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }
    public boolean isEncrypt() {
        return encrypt;
    }

    public void changeRecipient(ComposeRecipient recipient) {
        recipientRepository.changeRecipients(recipient);
    }

    public LiveData<ComposeMessageInfo> getComposeMessageInfo() {
        return messageRepository.getComposeMessageInfo();
    }

    public void updateBody(BodyInfo bodyInfo) {
        // Passes the body to the loadBodyInfo overload that takes an argument, unlike the
        // no-argument form used by getBodyInfo.
        composeRepository.loadBodyInfo(bodyInfo);
    }

    public void updateBcc(boolean show) {
        showBcc = show;
    }

    public boolean showBcc() {
        return showBcc;
    }

    public List<Attachment> getInlineSource() {
        return attachmentRepository.getInlineSource();
    }

    public void deleteInlineAttachment(Uri contentUri) {
        attachmentRepository.deleteInline(contentUri);
    }

    public void addInline(Uri contentUri) throws AttachmentFailureException {
        attachmentRepository.addInline(contentUri, getApplication());
    }
}
