/*
 * Decides whether the message header should open its invite panel, and turns web addresses and
 * phone numbers in a subject TextView into tappable links. The ro.config.calendar_cancel property
 * is read once per instance. setMessageDetailsExtend calls openShowInvite only when that property
 * is "true" and the message flags carry bit value 32. linkifySubject makes two Linkify passes over
 * the same TextView. The first links web URLs, skipping matches that sit inside an e-mail address.
 * The second links phone numbers, keeping only matches with a plausible digit count that do not
 * contain a date.
 */
package com.android.mail.browse;

import android.content.Context;
import android.text.util.Linkify;
import android.util.Patterns;
import android.widget.TextView;

import com.android.email.HwCustUtilityImpl;
import com.android.email.providers.Message;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.mail.ui.HyperLinker;

import java.util.regex.Matcher;
import com.android.email.browse.MessageHeaderView;

public class HwCustMessageHeaderViewImpl extends HwCustMessageHeaderView {
    private static final int CANCEL_MEETING = 1;
    /**
     * Read when the instance is built, so a later change to the property only takes effect in a
     * new instance.
     */
    private boolean SUPPORT_DELETE_CANCELED_MEETING = "true".equals(HwUtility.operateSystemPropertiesString("ro.config.calendar_cancel", "false", "get"));

    public HwCustMessageHeaderViewImpl(Context context) {
        super(context);
    }

    public void setMessageDetailsExtend(Message message, MessageHeaderView messageHeaderView) {
        if (isShouldShowInvite(message)) {
            messageHeaderView.openShowInvite();
        }
    }

    private boolean isShouldShowInvite(Message message) {
        if (this.SUPPORT_DELETE_CANCELED_MEETING) {
            return isFlaggedCalendarCancel(message);
        }
        return false;
    }

    private boolean isFlaggedCalendarCancel(Message message) {
        // The mask ignores every other bit: flags 33 gives true, and flags 16 gives false.
        if ((message.messageFlags & 32) == 32) {
            return true;
        }
        return false;
    }

    public void linkifySubject(TextView snippet) {
        // Does nothing unless the HwCustUtilityImpl flag is set and a view is given.
        if (!HwCustUtilityImpl.IS_ATT_OR_CRICKET || snippet == null) {
            return;
        }
        // Text with characters that HwUtils rejects is left with no links at all.
        if (HwUtils.containsUnsupportedCharacters(snippet.getText().toString())) {
            return;
        }
        String[] schemes = new String[]{"http://", "rtsp://"};
        Linkify.addLinks(snippet, HyperLinker.WEB_URL, "https://", schemes, new Linkify.MatchFilter() {
            public boolean acceptMatch(CharSequence s, int start, int end) {
                // A match starting at index 0 or 1 is always accepted, because the two-character
                // look-back would start before the text.
                if (start - 2 < 0) {
                    return true;
                }
                // Skip URLs that are really part of an e-mail address
                return !s.toString().substring(start - 2, end).matches(Patterns.EMAIL_ADDRESS.toString());
            }
        }, null);
        Linkify.addLinks(snippet, HyperLinker.WEB_PHONE, "tel:", new Linkify.MatchFilter() {
            public boolean acceptMatch(CharSequence s, int start, int end) {
                // Whitespace, dots and hyphens are removed before counting. For example,
                // "555-123-4567" becomes 10 characters and is accepted, while "12-34" becomes 4
                // and is rejected.
                String tempStri = s.toString().substring(start, end).replaceAll("\\s+", "").replace(".", "").replace("-", "");
                if (tempStri.length() > 20 || tempStri.length() < 7) {
                    return false;
                }
                // A number-like match that contains a date-pattern hit is not linked, so dates do
                // not become dialable.
                Matcher m = HyperLinker.DATE_PATTERN.matcher(s.subSequence(start, end));
                if (m.find()) {
                    return false;
                }
                return true;
            }
        }, null);
    }
}
