package com.android.emailcommon.utility;

import com.android.emailcommon.mail.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * The Samsung block list's matching, written from its module: an entry blocks a sender by its address, its domain or
 * the domain above that (the sub-domain's parent, for a domain of more than two labels), in any case.
 */
public final class BlackListModuleUtility {

    private BlackListModuleUtility() {
    }

    /** The domain without its first label ("mail.example.com" gives "example.com"); null for two labels or fewer. */
    public static String getSubDomain(String domain) {
        if (domain == null || domain.split("\\.").length <= 2) {
            return null;
        }
        return domain.substring(domain.indexOf('.') + 1);
    }

    /** The entries that would block the address: the address, its domain and that domain's parent. */
    public static ArrayList<String> getSenderList(String address) {
        ArrayList<String> senders = new ArrayList<String>();
        senders.add(address);
        String domain = address.substring(address.indexOf('@') + 1);
        if (!domain.equals(address)) {
            senders.add(domain);
        }
        String parent = getSubDomain(domain);
        if (parent != null) {
            senders.add(parent);
        }
        return senders;
    }

    /** Whether an entry of the block list blocks the sender. */
    public static boolean isSenderBlockedByUser(Address sender, List<String> blackList) {
        if (sender == null || sender.getAddress() == null) {
            return false;
        }
        for (String candidate : getSenderList(sender.getAddress())) {
            for (String entry : blackList) {
                if (candidate.equalsIgnoreCase(entry)) {
                    return true;
                }
            }
        }
        return false;
    }
}
