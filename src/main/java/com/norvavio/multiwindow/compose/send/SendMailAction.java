/*
 * Sends the composed message by passing the base class's message values through the provider
 * method "send_message". All other behavior is inherited unchanged.
 */
package com.norvavio.multiwindow.compose.send;

import android.content.Context;

import com.velberia.mail.compose.ComposeEncrypter;
import com.android.email.providers.Account;
import com.android.email.providers.Message;

public class SendMailAction extends ComposeAction{

    public SendMailAction(Account account, Context context, Message message, ComposeEncrypter encrypter) {
        super(account, context, message, encrypter);
    }

    public String getMethod() {
        return "send_message";
    }
}
