package com.amazon.pim.util;

/**
 * Stand-in for the Amazon PIM platform's list of the mail account types that the device's account
 * service manages: here the account types of this program's mail services (services.xml: POP3 and
 * IMAP, Exchange).
 */
public class AccountManagerTypes {

    public static final String[] LIST = {"com.android.email", "com.android.exchange"};
}
