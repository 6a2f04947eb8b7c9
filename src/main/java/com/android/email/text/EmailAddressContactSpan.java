package com.android.email.text;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.android.email.contact.ContactEditActivity;
import com.android.email.providers.Account;

/**
 * A recipient in a message header. A tap opens that address's contact details in the account.
 */
public class EmailAddressContactSpan extends ClickableSpan {
    private final Account account;
    private final String emailAddress;
    private final String name;

    public EmailAddressContactSpan(Account account, String emailAddress, String name) {
        this.account = account;
        this.emailAddress = emailAddress;
        this.name = name;
    }

    @Override
    public void onClick(View widget) {
        ContactEditActivity.openContactDetails(widget.getContext(), account, emailAddress, name);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The recipient keeps the colour and style the header gave it.
    }
}
