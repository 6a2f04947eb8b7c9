/*
 * Holds the secure-mail hooks of the compose screen, including the S/MIME fragment and
 * certificate-status callbacks, as a default whose members do nothing. getInstance first asks
 * HwExtensionUtils.createObj for an object for this class and falls back to a plain instance, so
 * callers always receive a non-null object. In this default, every boolean query returns false and
 * every other hook is empty.
 */
package com.huawei.email.activity;

import android.app.Activity;
import android.content.Context;

import com.android.email.activity.MessageCompose;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.huawei.extension.HwExtensionUtils;
import com.huawei.mail.chips.CertStatAsync;
import com.huawei.mail.chips.EmailChipsContainer;
import com.huawei.mail.compose.EditableWebView;

import java.util.ArrayList;

public class HwMessageComposeEx implements MessageComposeSmimeFragment.Callback, CertStatAsync.AsyncCallback {
    public static HwMessageComposeEx getInstance() {
        // Whatever createObj yields for this class is cast to this type; a null result is replaced
        // below.
        HwMessageComposeEx instance = (HwMessageComposeEx) HwExtensionUtils.createObj(
                HwMessageComposeEx.class);
        if (instance == null) {
            instance = new HwMessageComposeEx();
        }
        return instance;
    }

    public void init(Context context, EmailChipsContainer toView, EmailChipsContainer ccView, EmailChipsContainer bccView) {

    }

    public void setAccount(Account account) {

    }

    public void setSmimeFragmentIfNeccessary(MessageCompose activity, Account account) {

    }

    @Override
    public void onLoaded(boolean hasPhoneCert, String certName, long validTo, int error) {

    }

    @Override
    public void encUpdateUI() {

    }


    /**
     * False here means no S/MIME warning dialog was shown.
     */
    public boolean showSmimeWarningDialog(final MessageCompose mMessageCompose) {
        return false;
    }

    public void setGalCallback() {

    }

    public void setSecurityState(EmailContent.Message message) {

    }

    public void setMessageContent(Context context, EmailContent.Message message) {

    }

    public void setAddresses(EmailContent.Message message) {

    }

    public void setMessageSecurity(EmailContent.Message message) {

    }

    public void setIsNeedRemoveReciver(boolean directLoadFromDb) {

    }

    /**
     * Always reports not dirty, so this default never forces a save.
     */
    public boolean isDirty(EmailContent.Message srcMessage) {
        return false;
    }

    public void rmInlineAttachment(EmailContent.Message Msg, ArrayList<EmailContent.Attachment> oldPart,
                                   ArrayList<EmailContent.Attachment> newPart) {

    }

    public void initHtmlContentView(EditableWebView mQuotedText) {

    }

    public void destroyWebView() {

    }

    /**
     * Always false: in this default the sign or encrypt icons never change.
     */
    public boolean isSignOrEncryIconChanged() {
        return false;
    }

    public void markDraftRead(Activity mMessageCompose, EmailContent.Message mMessage) {

    }
}
