/*
 * Base for actions that hand a composed message to the account's content provider. perform() first
 * has the encrypter save recipient certificates. It then flattens the Message into ContentValues
 * with toMessageValues(), copies those into a Bundle, and calls the provider at the account URI
 * using the method name a subclass returns from getMethod(). The result of the provider call is
 * not inspected, so perform() returns code 0 and "OK" whenever no exception escapes. Subclasses
 * here differ only in getMethod().
 */
package com.norvavio.multiwindow.compose.send;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.velberia.log.utils.LogUtils;
import com.velberia.mail.compose.ComposeEncrypter;
import com.android.email.providers.Account;
import com.android.email.providers.Message;
import com.android.email.providers.MessageModification;
import com.norvavio.multiwindow.main.action.Action;
import com.norvavio.multiwindow.main.action.ActionResponse;

import java.util.Map;

public abstract class ComposeAction implements Action {

    /**
     * Taken from the context once, in the constructor, so the action keeps the resolver rather
     * than the context.
     */
    private final ContentResolver resolver;
    private ComposeEncrypter encrypt;

    private Account account;

    private Message message;

    /**
     * The encrypter must be non-null, because perform() calls it before anything else.
     */
    public ComposeAction(Account account, Context context, Message message, ComposeEncrypter encrypter) {
        this.resolver = context.getContentResolver();
        this.account = account;
        this.message = message;
        this.encrypt = encrypter;
    }

    @Override
    public ActionResponse perform() {
        // Certificates are saved before the values are built and handed to the provider, so they
        // are stored even though sending happens later in the provider.
        preSend();

        ContentValues values = toMessageValues();

        call(values);

        return new ActionResponse(this, 0, "OK");
    }

    private void preSend() {
        // save certs
        encrypt.saveRecipientCerts();
    }

    public abstract String getMethod();

    private void call(ContentValues values) {
        // Sized to the number of values, since each supported value maps to one bundle entry.
        Bundle bundle = new Bundle(values.size());
        // Copy each field from the ContentValues into the Bundle.
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else {
                // A value of a type not handled above, such as a Double, is logged and not copied
                // into the bundle.
                LogUtils.wtf(LogUtils.TAG, "Unexpected object type: %s", value.getClass().getName());
            }
        }
        // Hand the message to the account's provider using the subclass's method.
        resolver.call(account.uri, getMethod(), account.uri.toString(), bundle);
    }

    /**
     * Protected so subclasses can override it. The ref message id is set only when refMessageUri
     * is non-null. Any non-zero quoteStart turns on appending the referenced content. "_id"
     * is added only when id is not -1.
     */
    protected ContentValues toMessageValues() {
        ContentValues values = new ContentValues();

        MessageModification.putToAddresses(values, message.getTo());
        MessageModification.putCcAddresses(values, message.getCc());
        MessageModification.putBccAddresses(values, message.getBcc());
        MessageModification.putCustomFromAddress(values, message.getFrom());
        MessageModification.putMessageFlags(values, message.messageFlags);
        MessageModification.putSubject(values, message.subject);
        if (message.refMessageUri != null) {
            MessageModification.putRefMessageId(values, message.refMessageUri.toString());
        }
        // The flag is derived only from quoteStart being non-zero, e.g. 0 gives false and 120
        // gives true. The raw position is also stored just below.
        MessageModification.putAppendRefMessageContent(values, message.quoteStart != 0);

        StringBuilder builder = new StringBuilder(message.bodyHtml);

        MessageModification.putQuoteStartPos(values, message.quoteStart);
        MessageModification.putDraftType(values, message.draftType);
        MessageModification.putFlagSmime(values, message.flagSmime);

        // The body HTML goes through the builder unchanged, so the stored body equals
        // message.bodyHtml.
        MessageModification.putBodyHtml(values, builder.toString());
        MessageModification.putAttachments(values, message.getAttachments());
        MessageModification.putEvents(values, message.getEvents());
        if (message.id != -1L) {
            values.put("_id", message.id);
        }

        return values;
    }
}
