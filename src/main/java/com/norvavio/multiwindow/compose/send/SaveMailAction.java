/*
 * Saves the composed message by sending the base class's message values through the provider
 * method "save_message". All other behavior is inherited unchanged.
 */
package com.norvavio.multiwindow.compose.send;

import android.content.Context;

import com.velberia.mail.compose.ComposeEncrypter;
import com.android.email.providers.Account;
import com.android.email.providers.Message;

public class SaveMailAction extends ComposeAction{

    public SaveMailAction(Account account, Context context, Message message, ComposeEncrypter encrypter) {
        super(account, context, message, encrypter);
    }

    @Override
    public String getMethod() {
        return "save_message";
    }
}
