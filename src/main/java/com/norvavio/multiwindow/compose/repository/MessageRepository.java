/*
 * Holds the state of one compose screen. A ComposeMessageInfo published through loadMessage or
 * compose(info) is lazily mapped into a Message LiveData, and the integer action decides how that
 * Message is built. The action is set by compose(info) or by the mode setters, and it must be set
 * before the info is published, because the switchMap reads the field only when it runs. With a
 * message URI the stored message is loaded through the DAO; without one, a new Message is filled
 * from the info's fields. getFeedbackInfo adds device and account details only in feedback mode.
 */
package com.norvavio.multiwindow.compose.repository;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.android.email.R;
import com.velberia.email.statistics.AppDeviceInfo;
import com.android.email.providers.Account;
import com.android.email.providers.Message;
import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;
import com.norvavio.multiwindow.dao.DaoManager;
import com.norvavio.multiwindow.dao.MessageDao;

import miui.os.Build;

public class MessageRepository {
    /**
     * Mode read by the switchMap and by RecipientRepository: 0 from replay, 1 from replayAll, 2
     * from forward, 3 from loadDraft, 4 from feedback and -1 from compose(); compose(info) copies
     * it from the info.
     */
    private int action;
    private final MessageDao mDaoImpl;
    private Context context;
    private AttachmentRepository attachmentRepository;
    private final MutableLiveData<ComposeMessageInfo> messageInfoLiveData;
    /**
     * Created on the first getMessageLiveData call and null until then, so
     * loadRefMessageAttachments does nothing before that call.
     */
    private MutableLiveData<Message> messageLiveData;
    private Uri uri;

    public MessageRepository(Context context) {
        mDaoImpl = DaoManager.getInstance().getDao(MessageDao.class);
        messageInfoLiveData = new MutableLiveData<>();
        attachmentRepository = new AttachmentRepository(this, context);
        this.context = context;
    }

    public AttachmentRepository getAttachmentRepository() {
        return attachmentRepository;
    }

    public LiveData<Message> getMessageLiveData() {
        if (messageLiveData == null) {
            // Runs each time messageInfoLiveData changes while the result is observed, and each
            // run returns a new one-shot LiveData holding the built Message.
            messageLiveData = (MutableLiveData<Message>) Transformations.switchMap(messageInfoLiveData, conversationMessage -> {
                Uri msgUri = util.ToastUtils.toUri(conversationMessage.getMessageUri());
                //如果有\n 换成<br>
                String text = conversationMessage.getBody();
                // Newlines are turned into HTML line breaks, e.g. "a\nb" becomes "a<br>b"; an
                // empty or null body is left as is.
                if (!TextUtils.isEmpty(text) && text.contains("\n")) {
                    text = text.replaceAll("\n", "<br>");
                }
                if (msgUri != null) {
                    // The stored message keeps its own fields, and only bodyText is replaced with
                    // the info's converted body.
                    Message message = mDaoImpl.getMessage(msgUri);
                    if (message != null) {
                        message.bodyText = text;
                        MutableLiveData<Message> mlData = new MutableLiveData<>();
                        mlData.setValue(message);
                        return mlData;
                    } else {
                        // When no message is found for the URI, returning null leaves the
                        // resulting LiveData without a new value.
                        return null;
                    }
                } else {
                    // Without a URI, a new Message with id -1 is built from the info alone.
                    Message msg = new Message();
                    msg.id = -1L;
                    // In feedback mode the info's body is ignored and a template string is used;
                    // the domestic template is chosen only when the locale is Chinese and the
                    // build is not international.
                    if (action == 4){
                        if (Utils.isLocaleChinese(context) && !Build.IS_INTERNATIONAL_BUILD){
                            msg.bodyText = context.getResources().getString(R.string.feedback_body_domestic);
                        }else {
                            msg.bodyText = context.getResources().getString(R.string.feedback_body);
                        }
                    }else {
                        msg.bodyText = text;
                    }
                    // Each address field and the subject is copied only when non-empty, so empty
                    // strings leave the new Message's defaults in place.
                    String to = conversationMessage.getTo();
                    if (!TextUtils.isEmpty(to)) {
                        msg.to = to;
                    }
                    String cc = conversationMessage.getCc();
                    if (!TextUtils.isEmpty(cc)) {
                        msg.cc = cc;
                    }
                    String bcc = conversationMessage.getBcc();
                    if (!TextUtils.isEmpty(bcc)) {
                        msg.bcc = bcc;
                    }
                    String subject = conversationMessage.getSubject();
                    if (!TextUtils.isEmpty(subject)) {
                        msg.subject = subject;
                    }
                    MutableLiveData<Message> mlData = new MutableLiveData<>();
                    mlData.setValue(msg);
                    return mlData;
                }
            });
        }
        return messageLiveData;
    }

    /**
     * Adds the regular attachments of the current Message, which needs getMessageLiveData to have
     * been called and a value to have been emitted; otherwise it returns silently.
     */
    public void loadRefMessageAttachments() {
        if (messageLiveData == null) {
            return;
        }
        Message message = messageLiveData.getValue();
        if (message == null) {
            return;
        }
        attachmentRepository.addAttachments(message.getRegularAttachments());
    }

    /**
     * Uses postValue, so it may be called from any thread, and the switchMap runs later on the
     * main thread; it does not change action, so a mode setter must be called first.
     */
    public void loadMessage(ComposeMessageInfo conversationMessage) {
        if (conversationMessage == null) {
            return;
        }
        this.uri = util.ToastUtils.toUri(conversationMessage.getMessageUri());
        messageInfoLiveData.postValue(conversationMessage);
    }

    public LiveData<ComposeMessageInfo> getComposeMessageInfo() {
        return messageInfoLiveData;
    }

    /**
     * Copies action from the info before setValue, so the switchMap, which runs at once, sees the
     * matching mode.
     */
    public void compose(ComposeMessageInfo conversationMessage) {
        if (conversationMessage == null) {
            return;
        }
        action = conversationMessage.getAction();
        this.uri = util.ToastUtils.toUri(conversationMessage.getMessageUri());
        messageInfoLiveData.setValue(conversationMessage);
    }

    public void compose() {
        this.action = -1;
    }

    public void loadDraft() {
        this.action = 3;
    }

    public void forward() {
        this.action = 2;
    }

    public void replay() {
        this.action = 0;
    }

    public void replayAll() {
        this.action = 1;
    }

    public void feedback() {
        this.action = 4;
    }

    /**
     * Returns an empty buffer unless action is 4; otherwise it appends a separator and one "name:
     * value" line per device field.
     */
    public StringBuffer getFeedbackInfo(Context context, Account account) {
        StringBuffer sb = new StringBuffer();
        if (action != 4) {
            return sb;
        }
        AppDeviceInfo deviceInfo = AppDeviceInfo.getTheAppDeviceInfo(context);
        sb.append("\n\n").append("-----------------------------------");
        sb.append("\n").append("deviceName").append(": ").append(deviceInfo.getDeviceName());
        sb.append("\n").append("deviceid").append(": ").append(deviceInfo.getDeviceID());
        sb.append("\n").append("sysVersion").append(": ").append(deviceInfo.getSystemApi());
        sb.append("\n").append("versionCode").append(": ").append(deviceInfo.getAppVersionCode());
        sb.append("\n").append("appVersion").append(": ").append(deviceInfo.getAppVersionName());
        // The protocol is read only when the account URI's last path segment is a non-empty run of
        // digits, e.g. "12" passes and "abc" fails; a null account or URI also yields "obtain
        // failed".
        if (account == null || account.uri == null || TextUtils.isEmpty(account.uri.getLastPathSegment()) || !TextUtils.isDigitsOnly(account.uri.getLastPathSegment())) {
            sb.append("\n").append("accountProtocol").append(": ").append("obtain failed");
        } else {
            String protocol = account.getProtocol();
            sb.append("\n").append("accountProtocol").append(": ").append(protocol);
        }
        return sb;
    }

    public int getAction() {
        return action;
    }
}
