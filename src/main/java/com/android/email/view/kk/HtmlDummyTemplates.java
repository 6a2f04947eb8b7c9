/*
 * Builds the printable HTML for one email message by filling a raw print template with header
 * values and body content. The template is read from resources as UTF-8 by the first instance
 * created and is then shared through a static field. createPrintMessage calls reset to make a
 * fresh Formatter, appends the template once with eleven arguments in a fixed order, and returns
 * the text through emit, which discards the buffers. Address parts are HTML-escaped before
 * insertion, while the subject, attachment strings and body are passed through unchanged.
 */
package com.android.email.view.kk;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.email.R;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.regex.Pattern;

public class HtmlDummyTemplates {

    /**
     * This field is filled once by the first constructor and is read by every instance after that.
     */
    private static String sMessageForPrint;

    /**
     * This equals 1, the length of the one-character string.
     */
    public static final int MESSAGE_PREFIX_LENGTH = "m".length();

    private StringBuilder mBuilder;
    private Formatter mFormatter;
    /**
     * Only this many recipients are listed before the rest are summarised as a count.
     */
    private final int DEF_RECIPIENT_LIMIT = 30;
    private Context mContext;
    private DateFormat mTimeFormat;

    private static boolean sLoadedTemplates;
    private static final Pattern sAbsoluteImgUrlPattern = Pattern.compile(
            "(<\\s*img\\s+(?:[^>]*\\s+)?)src(\\s*=[\\s'\"]*http)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    public HtmlDummyTemplates(Context c) {
        this.mContext = c;
        // The flag is set before reading, so later constructors skip the read; the template is
        // loaded through the first instance's Context.
        if(!sLoadedTemplates) {
            sLoadedTemplates = true;
            sMessageForPrint =  readTemplate(R.raw.print_template);
        }
    }

    public String createPrintMessage(EmailContent.Message message, String subject,
            String numberAttachmentStr, String totalAttachmentsStr, String bodyContent) {
        reset();
        String ccRecipientsTag = "";

        String ccList = getRecipients(message.mCc);
        // getRecipients returns the no-recipients text for an empty or unparseable Cc, so in that
        // case the Cc row is left out and an empty string is passed to the template instead.
        if (!mContext.getString(R.string.no_recipients).equals(ccList)) {
            ccRecipientsTag = String.format("  <tr>\n    <td nowrap class=\"style-recipient-subject\">\n"
                    + "      <font size=\"2\"><b>&nbsp;%s&nbsp;</b></font></td>\n"
                    + "    <td>\n      <font size=\"2\">%s</font></td>\n  </tr>"
                    , mContext.getString(R.string.recipient_label_cc), ccList);
        }

        // The format specifiers in the template consume these arguments in this order, so any
        // change to the order or count must match the template resource.
        append(sMessageForPrint,
                subject,
                getAccountName(message),
                getReceiveTime(message),
                mContext.getString(R.string.sender_label),
                getSender(message),
                mContext.getString(R.string.reading_conversation_reading_header_to),
                getRecipients(message.mTo),
                ccRecipientsTag,
                numberAttachmentStr,
                totalAttachmentsStr,
                bodyContent);
        return emit();
    }

    /**
     * Returns what has been appended and nulls both buffers, so a further append fails until reset
     * is called again.
     */
    public String emit() {
        String content = mFormatter.toString();
        mFormatter = null;
        mBuilder = null;
        return content;
    }

    public void reset() {
        // Starts a 64 KB buffer; a null locale means the Formatter applies no localization.
        mBuilder = new StringBuilder(65536);
        mFormatter = new Formatter(mBuilder, null);
    }

    /**
     * Reads the whole raw resource in chunks of 4096 chars. An IOException, including one raised
     * from close, is rethrown as NotFoundException with the resource id in hex.
     */
    private String readTemplate(int id) throws Resources.NotFoundException {
        StringBuilder sb = new StringBuilder();
        InputStreamReader reader = null;
        try {
            try {
                String content;
                reader = new InputStreamReader(this.mContext.getResources().openRawResource(id), "UTF-8");
                char[] readBuffer  = new char[4096];
                int byteCount = reader.read(readBuffer);
                // read returns -1 at end of stream, which ends the loop.
                while(byteCount > 0) {
                    sb.append(readBuffer, 0, byteCount);
                    byteCount = reader.read(readBuffer);
                }
                content = sb.toString();
                return content;
            } finally {
                if(reader != null) {
                    reader.close();
                }
            }
        } catch (IOException e) {
            throw new Resources.NotFoundException("Unable to open template id="
                    + Integer.toHexString(id) + " exception=" + e.getMessage());
        }
    }

    private void append(String format, Object... args) {
        mFormatter.format(format, args);
    }

    /**
     * Gives the display name alone when it equals the address, otherwise "name <address>". It
     * gives an empty string when no account matches the message's account key.
     */
    private String getAccountName(EmailContent.Message message) {
        String accountName = "";
        Account account = Account.restoreAccountWithId(mContext, message.mAccountKey);
        if(account != null) {
            if(account.mEmailAddress.equals(account.mDisplayName)) {
                accountName = account.mDisplayName;
            } else {
                accountName = account.mDisplayName + " <" + account.mEmailAddress + ">";
            }
        }
        return accountName;
    }

    private String getReceiveTime(EmailContent.Message message) {
        // The time follows the device's 12/24-hour setting, and the date uses the FULL style of
        // the default locale.
        mTimeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
        Date date = new Date(message.mTimeStamp);
        return DateFormat.getDateInstance(DateFormat.FULL).format(date)
                + " " + mTimeFormat.format(date);
    }

    private String getSender(EmailContent.Message message){
        String senderList;
        if (TextUtils.isEmpty(message.mFrom)) {
            senderList = mContext.getString(R.string.no_recipients);
        } else {
            // Only the first packed From address is shown.
            Address address = Address.unpackFirst(message.mFrom);
            if(address == null) {
                senderList = mContext.getString(R.string.no_recipients);
            } else {
                senderList = AddressToString(address);
            }
        }
        return senderList;
    }

    private String getRecipients(String packedAddress){
        String recipientList;
        if (TextUtils.isEmpty(packedAddress)) {
            recipientList = mContext.getString(R.string.no_recipients);
        } else {
            String dst;
            Address [] addresses = Address.unpack(packedAddress);
            if (addresses == null || addresses.length == 0) {
                dst = mContext.getString(R.string.no_recipients);
            } else if (addresses.length == 1) {
                dst = AddressToString(addresses[0]);
            } else {
                // The first address is kept untrimmed, and each later one is trimmed and
                // comma-separated. With 35 addresses, the check fires at i = 29, so addresses 0–29
                // (30 in all) are listed, followed by the recipients_rest text with 5.
                StringBuffer sbu = new StringBuffer(AddressToString(addresses[0]));
                for(int i = 1; i < addresses.length; i++) {
                    sbu.append(", ");
                    sbu.append(AddressToString(addresses[i]).trim());
                    if(DEF_RECIPIENT_LIMIT == (i + 1) && addresses.length > DEF_RECIPIENT_LIMIT) {
                        sbu.append(" ");
                        sbu.append(mContext.getString(R.string.recipients_rest, addresses.length - DEF_RECIPIENT_LIMIT));
                        break;
                    }
                }
                dst = sbu.toString();
            }
            recipientList = dst;
        }
        return recipientList;
    }

    /**
     * The address alone is used when there is no personal name or it equals the address. A name
     * that contains any special character matched by mSpace is quoted, for example Sales, East
     * becomes "Sales, East" &lt;address&gt;.
     */
    private String AddressToString(Address address){
        String addrStr;
        String mPersonal = address.getPersonal();
        String mAddress = address.getAddress();
        // This matches any string that contains at least one of ( ) < > @ , ; : \ " . [ ].
        String mSpace = ".*[\\(\\)<>@,;:\\\\\".\\[\\]].*";
        if(mPersonal == null || mPersonal.equals(mAddress)) {
            addrStr = escapeHtml(mAddress);
        } else if(mPersonal.matches(mSpace)) {
            addrStr = escapeHtml(Utility.quoteString(mPersonal)) + " &lt;" + escapeHtml(mAddress) + "&gt;";
        } else {
            addrStr = escapeHtml(mPersonal) + " &lt;" + escapeHtml(mAddress) + "&gt;";
        }
        return addrStr;
    }

    // Address parts come from the message and are placed into HTML markup.
    private static String escapeHtml(String text) {
        // A null value passes through as null; TextUtils.htmlEncode escapes &lt;, &gt;, &amp; and
        // quote characters.
        return text == null ? null : TextUtils.htmlEncode(text);
    }
}
