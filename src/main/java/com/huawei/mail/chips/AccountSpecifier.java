package com.huawei.mail.chips;

/**
 * The type the VIP address dialogs keep their address field's adapter as ({@link EmailRecipientAdapter}); they call
 * nothing on it through this type.
 */
public interface AccountSpecifier {
}
