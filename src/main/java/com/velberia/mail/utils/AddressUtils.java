package com.velberia.mail.utils;

import com.android.email.providers.Account;
import com.android.email.providers.ReplyFromAccount;
import com.android.emailcommon.mail.Address;

import java.util.List;

public class AddressUtils {

    /**
     * Appends each of addresses that is not the account's own (nor one of its reply-from identities) and whose bare
     * address the list does not hold yet.
     */
    public static void addAddresses(Account account, List<String> list, String[] addresses) {
        if (addresses == null) {
            return;
        }
        for (String address : addresses) {
            if (ReplyFromAccount.matchesAccountOrCustomFrom(account, address, account.getReplyFromAccounts())
                    || contains(list, address)) {
                continue;
            }
            list.add(address);
        }
    }

    /** Whether list holds address, by bare address and ignoring case. */
    public static boolean contains(List<String> list, String address) {
        Address[] wanted = Address.parse(address);
        if (wanted.length == 0) {
            return false;
        }
        for (String item : list) {
            for (Address a : Address.parse(item)) {
                if (a.getAddress().equalsIgnoreCase(wanted[0].getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }
}
