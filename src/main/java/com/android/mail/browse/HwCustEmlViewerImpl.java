/*
 * Adds reply, reply-all and forward to the message file viewer when
 * HwCustMessageComposeImpl.SUPPORT_EML_SETTINGS is on. setMenuOption inflates the entries.
 * processItemSelection turns a chosen entry into an ACTION_SEND intent for the compose screen,
 * built by setSubjectAndBody from the open message and then given a prefixed subject and a marker
 * extra naming the action.
 */
package com.android.mail.browse;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import com.android.mail.R;
import com.android.email.browse.ConversationMessage;
import com.android.email.providers.Account;
import com.huawei.email.activity.HwCustMessageComposeImpl;
import com.huawei.emailcommon.utility.HwUtils;

public class HwCustEmlViewerImpl extends HwCustEmlViewer {

    private static String EMPTY_STRING = "";

    @Override
    public void setMenuOption(Menu menu, EmlViewerActivity aEmlActivity) {
        if (HwCustMessageComposeImpl.SUPPORT_EML_SETTINGS) {
            MenuInflater inflater = aEmlActivity.getMenuInflater();
            inflater.inflate(R.menu.mailbox_eml_viewer, menu);
        }
    }

    @Override
    public void processItemSelection(int itemId, Account uiAccount,
            ConversationMessage currentMessage, Context activity)
    {
        // Past this check uiAccount must be non-null, since its uri is read at once.
        if (!HwCustMessageComposeImpl.SUPPORT_EML_SETTINGS
                || currentMessage == null) {
            return;
        }

        Intent intent = null;
        long accountId = HwUtils.getIdFromUiAccount(uiAccount.uri);
        // The cases differ only in the prefix resource and the boolean marker extra; an id
        // matching no case starts nothing.
        switch (itemId) {
            case R.id.reply:
                intent = setSubjectAndBody(currentMessage, accountId);
                // The resource string is used as a plain prefix, not formatted; an empty or null
                // subject leaves just the prefix.
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        activity.getResources().getString(
                                R.string.message_compose_reply_header_fmt)
                                + (TextUtils
                                        .isEmpty(currentMessage.subject) ? EMPTY_STRING
                                        : currentMessage.subject));
                intent.putExtra("eml_reply", true);
                activity.startActivity(intent);
                break;
            case R.id.reply_all:
                intent = setSubjectAndBody(currentMessage, accountId);
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        activity.getResources().getString(
                                R.string.message_compose_reply_header_fmt)
                                + (TextUtils
                                        .isEmpty(currentMessage.subject) ? EMPTY_STRING
                                        : currentMessage.subject));
                intent.putExtra("eml_reply_all", true);
                activity.startActivity(intent);
                break;
            case R.id.forward:
                intent = setSubjectAndBody(currentMessage, accountId);
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        activity.getResources().getString(
                                R.string.message_compose_forward_header_fmt)
                                + (TextUtils
                                        .isEmpty(currentMessage.subject) ? EMPTY_STRING
                                        : currentMessage.subject));
                intent.putExtra("eml_forward", true);
                activity.startActivity(intent);
                break;
        }
    }

    /**
     * Targets the compose activity by explicit class and package. The HTML body wins when
     * non-empty: empty bodyHtml with bodyText "hi" sends "hi" with eml_is_html false. The raw
     * subject goes in eml_actual_subject, while the caller sets the prefixed EXTRA_SUBJECT.
     */
    private Intent setSubjectAndBody(ConversationMessage currentMessage,
            long accountId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName("com.android.email",
                "com.android.email.activity.MessageCompose");
        intent.setPackage("com.android.email");
        String text = currentMessage.bodyText;
        boolean isHtml = false;
        if (!TextUtils.isEmpty(currentMessage.bodyHtml)) {
            text = currentMessage.bodyHtml;
            isHtml = true;
        }
        intent.putExtra("eml_is_html", isHtml);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("eml_actual_subject", currentMessage.subject);
        intent.putExtra("eml_to", currentMessage.getToAddresses());
        intent.putExtra("eml_cc", currentMessage.getCcAddresses());
        intent.putExtra("eml_from", currentMessage.getFrom());
        intent.putExtra("eml_time", currentMessage.dateMillis);
        intent.putExtra(Intent.EXTRA_STREAM, currentMessage.attachmentListUri);
        intent.putExtra("account_id", accountId);
        return intent;
    }

}
