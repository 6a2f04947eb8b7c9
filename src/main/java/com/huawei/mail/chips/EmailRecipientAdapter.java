package com.huawei.mail.chips;

import android.content.Context;

/**
 * The drop-down of the VIP address fields: the contacts' addresses that match the typed text, as
 * {@link BaseRecipientAdapter} finds them.
 */
public class EmailRecipientAdapter extends BaseRecipientAdapter implements AccountSpecifier {
    /**
     * @param flag both VIP dialogs pass false; nothing in the tree passes true, so it changes no suggestion
     */
    public EmailRecipientAdapter(Context context, boolean flag) {
        super(context);
    }
}
