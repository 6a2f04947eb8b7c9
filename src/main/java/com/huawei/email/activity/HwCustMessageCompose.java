/*
 * Default extension hooks for the compose screen in which every method does nothing or returns a
 * neutral value, so a caller can invoke them unconditionally. Void hooks have empty bodies,
 * boolean checks return false, and the string and message transforms return their first argument
 * unchanged, ignoring the rest. Both constructors ignore their input and keep no state.
 */
package com.huawei.email.activity;

import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.email.activity.MessageCompose;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.huawei.mail.chips.EmailChipsContainer;
import com.huawei.mail.chips.EmailRecipientAdapter;
import com.huawei.mail.compose.EditableWebView;

import java.util.ArrayList;

public class HwCustMessageCompose {
    /**
     * Message code 101, declared for use by callers; nothing in this class reads it.
     */
    public static final int MSG_PROGRESSBAR_DISMISS = 101;

    public HwCustMessageCompose(MessageCompose messageComposeActivity) {

    }

    public HwCustMessageCompose() {
    }

    public void onResumeExtend() {

    }

    public void inflateViewExtend() {
    }

    public void setMessageControls(ArrayList<String> actions, EditText focusedView, EditText messageContentView, String selction) {
    }

    public void setMessageInfo(EmailContent.Message message) {
    }

    public void resumeDraftMessageInfomation(EmailContent.Message message) {
    }

    /**
     * Returning false reports that no custom address handling took place.
     */
    public boolean custAddrView(String addrsString, String accountEmailAddress, EmailChipsContainer view, Address[] recipientAddress) {
        return false;
    }

    public void updateMessageExtend(EmailContent.Message message, boolean save) {
    }

    public void parseIntent(Intent intent) {
    }

    public void postMsg(int bcContactIsExpanded) {
    }

    public void initProgressViews(EmailChipsContainer toSliderPane, EmailChipsContainer ccSliderPane, EmailChipsContainer bccSliderPane) {

    }

    public void setAdapterSearchObserver(EmailRecipientAdapter mToRecipientAdapter, EmailRecipientAdapter mCcRecipientAdapter,
                                         EmailRecipientAdapter mBccRecipientAdapter) {
    }

    /**
     * False means no EML reply or forward data was applied.
     */
    public boolean setEmlReplyFwdData(CharSequence editText) {
        return false;
    }

    public void updateMessageComposeTitle() {
    }

    public boolean isActionOnEml() {
        return false;
    }

    public void setEmlHistoryView(EditText mQuotedTextEdit, View historyView, EditableWebView mQuotedText,
                                  CheckBox mQuotedTextShow) {
    }

    /**
     * Hands back sourceMessage as given, ignoring the original message.
     */
    public EmailContent.Message getSourceForEml(EmailContent.Message sourceMessage, EmailContent.Message orginalMessage) {
        return sourceMessage;
    }

    public void setEmlMessagebody(EmailContent.Message orginalMessage) {
    }

    public void updateCcFieldForEMLMessage(EmailChipsContainer mCcContainerView) {
    }

    /**
     * Passes actionString through; the address is not used.
     */
    public String modifyActionString(String actionString, String address) {
        return actionString;
    }

    public String replaceBracket(String string) {
        return string;
    }

    public void configChangedForPaddingOrColor() {

    }

    public void initMessageComposeView() {

    }

    public void customiseContextMenuForRichtext(
            Context ContextMenuThemeWrapper, EditText mMessageContentView) {

    }

    /**
     * Returns an empty string rather than null, so callers get no rich-format text.
     */
    public String setTextForRichFormat(EditText mMessageContentView) {
        return "";
    }

    public void clearComposeSpans(EditText mMessageContentView) {

    }

    public void setDraftMessageForRichText(EmailContent.Message message, EditText mMessageContentView) {

    }

    public void onActionModeStartedExtend(Context mContext,
                                          ActionMode mode, EditableWebView mQuotedText) {

    }

    public void addKeyListener(EditText editText) {

    }
}
