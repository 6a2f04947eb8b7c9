/*
 * Builds conversation keys from message subjects. normalizeSubject and computeHash remove a prefix
 * through the locale helper. computeHash forms an "accountId.subject" string, and computeId turns
 * a mailbox id and a hash key into a negative long. An empty subject or a null key falls back to a
 * value from the shared time-seeded generator, so those results differ between calls.
 */
package com.android.emailcommon.utility;

import android.text.TextUtils;

import com.android.email.EmailLocaleHelper;

import java.util.Random;
import java.util.regex.Pattern;

public class ConversationUtils {

    public static final Random sRand = new Random(System.currentTimeMillis());
    private static final Pattern sSubjectPattern =
            Pattern.compile("([\\[\\(] *)?(RE|FWD?) *([-:;)\\]][ :;\\])-]*)|\\]+ *$",
                    Pattern.CASE_INSENSITIVE);

    public static final String normalizeSubject(String subject) {
        // Null or empty subjects are returned unchanged without calling the helper.
        return !TextUtils.isEmpty(subject) ? EmailLocaleHelper.removePrefix(subject) : subject;
    }

    public static final String computeHash(Long accountId, String convSubject) {
        return computeHash(accountId, convSubject, true);
    }

    /**
     * Example: computeHash(3L, "Lunch", false) gives "3.Lunch", and a null accountId gives just
     * "Lunch". An empty subject with id 3 gives "3." followed by random hex digits.
     */
    public static final String computeHash(Long accountId,
                                           String convSubject,
                                           boolean stripPrefix) {
        StringBuilder hashText = new StringBuilder();
        if (accountId != null) {
            hashText.append(accountId).append('.');
        }

        if (TextUtils.isEmpty(convSubject)) {
            hashText.append(Long.toHexString(sRand.nextLong()));
        } else if (!stripPrefix) {
            // just append the subject to have a consistent hash
            hashText.append(convSubject);
        } else {
            // The caller has clearly indicated that it expects us to strip the "Re:"
            // from the beginning of the subject text.
            hashText.append(EmailLocaleHelper.removePrefix(convSubject));
        }
        return hashText.toString();
    }

    public static final long computeId(long mailboxId, String hashKey) {
        // The mailbox id goes into the high 32 bits, the key's hash is added, and the sum is
        // negated. Example: mailboxId 2 and hashCode 5 give -(8589934592 + 5) = -8589934597.
        return -((mailboxId << 32)
                + (hashKey == null ? ConversationUtils.sRand.nextInt() : hashKey.hashCode()));
    }
}
