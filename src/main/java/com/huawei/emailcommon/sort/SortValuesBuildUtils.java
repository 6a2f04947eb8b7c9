/*
 * Derives list-display and sorting fields for an email message, stores them on the message, and
 * can also copy them into ContentValues. The subject goes through a SubjectFilter. The filtered
 * subject and the chosen display name are both turned into sort keys by HanziToPinyin. Drafts,
 * sent and outbox mailboxes show recipients, and all other mailbox types show the sender. The
 * public makeDisplayName overloads are separate helpers: each returns the friendly form of a
 * single address and does not touch a message.
 */
package com.huawei.emailcommon.sort;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.huawei.emailcommon.utility.HanziToPinyin;
import com.huawei.emailcommon.utility.SubjectFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SortValuesBuildUtils {
    /**
     * Fills the message fields first, then copies the five computed fields into values. A null
     * values returns before any computation, so the message is left unchanged.
     */
    public static void buildSortValues(final EmailContent.Message message, final int mailboxType,
            final ContentValues values, final SubjectFilter subjectFilter) {
        if (values == null) {
            return;
        }
        buildSortValues(message, mailboxType, subjectFilter);
        values.put("displayName", message.mDisplayName);
        values.put("subtitleSubject", message.mSubTilteSubject);
        values.put("subtitleDisplayName", message.mSubTilteDisplayName);
        values.put("subjectSortKey", message.mSubjectSortKey);
        values.put("displayNameSortKey", message.mDisplayNameSortKey);
    }

    public static void buildSortValues(final EmailContent.Message message, final int mailboxType,
            final SubjectFilter subjectFilter) {
        if (message == null || subjectFilter == null) {
            return;
        }

        buildSubject(message, subjectFilter);
        // For these mailbox types, the short name joins up to 20 addresses from To, Cc and Bcc.
        // When none parse, sent and outbox fall back to the sender, while drafts keep the empty
        // result.
        if ((Mailbox.TYPE_DRAFTS == mailboxType) || (Mailbox.TYPE_SENT == mailboxType) || (Mailbox.TYPE_OUTBOX == mailboxType)) {
            message.mDisplayName = buildShortDisplayName(message.mTo, message.mCc, message.mBcc);
            if (TextUtils.isEmpty(message.mDisplayName)) {
                if (Mailbox.TYPE_DRAFTS != mailboxType) {
                    message.mDisplayName = buildShortDisplayName(message.mFrom, null, null);
                }
            }

            // Must run after mDisplayName is settled, because buildSortDisplayName uses it as its
            // fallback.
            buildSortDisplayName(message, mailboxType);
        } else {
            message.mDisplayName = buildShortDisplayName(message.mFrom, null, null);
            buildNormalDisplayName(message);
        }
    }

    private static void buildSubject(final EmailContent.Message message, final SubjectFilter subjectFilter) {
        // An empty or null subject leaves mSubTilteSubject and mSubjectSortKey holding whatever
        // values the message already had.
        String subject = message.mSubject;
        if (!TextUtils.isEmpty(subject)) {
            // The visible subtitle and the sort key are both derived from the same filtered text.
            subject = subjectFilter.doFilter(subject);
            message.mSubTilteSubject = subject;
            subject = HanziToPinyin.getInstance().getString(subject);
            message.mSubjectSortKey = subject;
        }
    }

    /**
     * Uses only the first recipient (To, then Cc, then Bcc), not the joined list held in
     * mDisplayName. With no recipient, sent and outbox reuse mDisplayName, and drafts get an empty
     * subtitle name.
     */
    private static void buildSortDisplayName(EmailContent.Message message, int mailboxType) {
        // in outbox_sending mailbox, the display name need show who received
        String display = makeSortDisplayName(message.mTo, message.mCc, message.mBcc);
        if (TextUtils.isEmpty(display)) {
            if (Mailbox.TYPE_DRAFTS != mailboxType) {
                display = message.mDisplayName;
            }
        }

        message.mSubTilteDisplayName = display;
        display = HanziToPinyin.getInstance().getString(display);
        message.mDisplayNameSortKey = display;
    }

    private static void buildNormalDisplayName(EmailContent.Message message) {
        // in normal mailbox, the display name need show who send
        final String display = makeSortDisplayName(message.mFrom, null, null);
        message.mSubTilteDisplayName = display;
        message.mDisplayNameSortKey = HanziToPinyin.getInstance().getString(display);
    }

    private static String makeSortDisplayName(final String to, final String cc,
            final String bcc) {
        String addrs[] = new String[] {
                to == null ? "" : to,
                cc == null ? "" : cc,
                bcc == null ? "" : bcc
        };

        Address first = null;
        // Stops at the first field that yields any address. For example, an empty To and a Cc
        // holding two addresses give the first of those two.
        for (String addr : addrs) {
            Address[] addresses = Address.fromHeader(addr);
            if (first == null && addresses.length > 0) {
                first = addresses[0];
                break;
            }
        }

        if (null == first) {
            LogUtils.d("SortValueBuildUtils", "makeDisplayName->null == first");
            return "";
        }

        return first.toFriendly();
    }

    /**
     * Unlike makeSortDisplayName, collects every address from the non-empty fields in order and
     * hands at most 20 to Address.toFriendly. For example, 25 parsed addresses give a 20-slot
     * array, and the loop breaks once index reaches 20.
     */
    private static String buildShortDisplayName(final String to, final String cc,
            final String bcc) {
        List<Address> addresses = new ArrayList<Address>();
        if (!TextUtils.isEmpty(to)) {
            addresses.addAll(Arrays.asList(Address.fromHeader(to)));
        }
        if (!TextUtils.isEmpty(cc)) {
            addresses.addAll(Arrays.asList(Address.fromHeader(cc)));
        }
        if (!TextUtils.isEmpty(bcc)) {
            addresses.addAll(Arrays.asList(Address.fromHeader(bcc)));
        }
        int size = addresses.size();
        size = (size < 20) ? size : 20;
        Address[] shortaddresses = new Address[size];
        int index = 0;
        for (Address address : addresses) {
            if (index == 20) {
                break;
            }
            shortaddresses[index] = address;
            index++;
        }
        return Address.toFriendly(shortaddresses);
    }

    /**
     * Only sent and drafts use recipients here; outbox, unlike in buildSortValues, takes the
     * sender branch.
     */
    public static String makeDisplayName(int mailboxType, String fromList, String toList,
            String ccList, String bccList) {
        String displayName;
        if ((Mailbox.TYPE_SENT == mailboxType) || (Mailbox.TYPE_DRAFTS == mailboxType)) {
            displayName = makeDisplayName(toList, ccList, bccList);
        } else {
            displayName = makeDisplayName(fromList);
        }

        return displayName;
    }

    /**
     * Counts addresses across all three fields but returns only the first one found, taking To
     * before Cc before Bcc. Returns "" when nothing parses.
     */
    public static String makeDisplayName(final String to, final String cc, final String bcc) {
        String addrs[] = new String[] {
                to == null ? "" : to,
                cc == null ? "" : cc,
                bcc == null ? "" : bcc
        };

        int length = 0;
        Address first = null;
        for (String addr : addrs) {
            final Address[] addresses = Address.fromHeader(addr);
            length += addresses.length;
            if (first == null && addresses.length > 0) {
                first = addresses[0];
            }
        }

        if (0 == length) {
            return "";
        } else if (null == first) {
            return "";
        }

        return first.toFriendly();
    }

    /**
     * Returns "" for an empty header or when parsing yields no address.
     */
    public static String makeDisplayName(final String from) {
        if (TextUtils.isEmpty(from)) {
            return "";
        }

        Address first = null;
        final Address[] addresses = Address.fromHeader(from);
        if (addresses.length > 0) {
            first = addresses[0];
        }

        if (null == first) {
            return "";
        }

        return first.toFriendly();
    }
}
