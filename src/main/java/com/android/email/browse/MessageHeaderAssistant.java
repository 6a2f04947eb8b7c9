/*
 * Turns message addresses into header text and sender images. It picks display names and builds a
 * styled, line-separated recipient list from address strings. It also fills a contact badge with a
 * contact photo or a generated letter tile. The bidi formatter, veiled-address matcher and
 * letter-tile provider may be passed in as null. In that case the method that first needs one
 * creates it and keeps it for later calls, so these fields are state shared across calls.
 */
package com.android.email.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import androidx.core.text.BidiFormatter;

import com.android.email.ContactInfo;
import com.android.email.ContactInfoSource;
import com.android.email.R;
import com.android.email.bitmap.util.BitmapUtils;
import com.android.email.photomanager.LetterTileProvider;
import com.android.email.providers.Account;
import com.android.email.text.EmailAddressContactSpan;
import com.android.email.ui.ImageCanvas;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.Utils;
import com.android.email.utils.VeiledAddressMatcher;
import com.android.emailcommon.mail.Address;

import java.util.Map;

public class MessageHeaderAssistant {

    /**
     * buildHeaderSummary recognises only these modes. UNKNOWN returns an empty string, and any
     * other unlisted value writes no name or email, only the separators between entries.
     */
    private static final int VIEW_MODE_UNKNOWN = -1;
    private static final int VIEW_MODE_NAME_ONLY = 51;
    private static final int VIEW_MODE_ADDRESS_ONLY = 52;
    private static final int VIEW_MODE_BOTH = 53;
    /**
     * Caps how many entries of addressList are read. With 120 addresses only the first 50 are
     * examined, and entries skipped as unresolved still count toward the cap.
     */
    private static final int MAX_RECIPIENTS_IN_STRING = 50;

    private LetterTileProvider letterTileProvider;

    private VeiledAddressMatcher veiledAddressMatcher;

    private BidiFormatter bidiFormatter;

    public MessageHeaderAssistant(LetterTileProvider letterTileProvider,
            VeiledAddressMatcher veiledAddressMatcher, BidiFormatter bidiFormatter) {
        this.letterTileProvider = letterTileProvider;
        this.veiledAddressMatcher = veiledAddressMatcher;
        this.bidiFormatter = bidiFormatter;
    }

    /**
     * Return the display name for an address, either a person's name or their address
     *
     * @param address contains name and address data
     * @return extracted display name
     */
    public static String getDisplayName(final Address address) {
        // A null address yields an empty string rather than failing.
        if (address == null) {
            return "";
        }
        final String name = address.getPersonal();
        // Falls back to the bare email when the personal name is null or empty.
        if (TextUtils.isEmpty(name)) {
            return address.getAddress();
        }
        return name;
    }
    /**
     * Creates the default formatter only when none was injected, so every user of bidiFormatter
     * must call this first.
     */
    private void initBidiFormatter() {
        if (bidiFormatter == null) {
            bidiFormatter = BidiFormatter.getInstance();
        }
    }

    /**
     * Same lazy pattern, but it needs a Context for resources, so only methods given one can call
     * it.
     */
    private void initVeiledAddressMatcher(Context mContext) {
        if (veiledAddressMatcher == null) {
            veiledAddressMatcher = VeiledAddressMatcher.newInstance(mContext.getResources());
        }
    }

    /**
     * Unicode wrapping keeps a right-to-left name from reordering the text placed around it.
     */
    public String getBidiWrappedName(final Address address) {
        initBidiFormatter();
        final String name = getDisplayName(address);
        return bidiFormatter.unicodeWrap(name);
    }

    public CharSequence buildHeaderSummary(Context mContext, Account account,
            Map<String, Address> contactsMap, int viewMode, String[] addressList,
            boolean showContactInfo) {
        // Returns a plain empty String, not a Spannable, for an unknown mode or a null or empty
        // list.
        if ((viewMode == VIEW_MODE_UNKNOWN) || (addressList == null) || (addressList.length <= 0)) {
            return "";
        }
        initVeiledAddressMatcher(mContext);
        initBidiFormatter();

        boolean firstAddress = true;
        SpannableStringBuilder recipients = new SpannableStringBuilder();
        int spanStart = 0;
        final int count = Math.min(MAX_RECIPIENTS_IN_STRING, addressList.length);
        for (int i = 0; i < count; i++) {
            // Unresolved entries are skipped without a separator, so firstAddress stays true until
            // an entry is actually written.
            final Address addr = Utils.getAddress(contactsMap, addressList[i]);
            if (addr == null) {
                continue;
            }

            final String email = addr.getAddress();
            String name = null;
            // A veiled address with no personal name shows a localized placeholder instead of its
            // email. With a name, it uses the friendly form like any other address.
            if ((veiledAddressMatcher != null) && veiledAddressMatcher.isVeiledAddress(email)) {
                if (TextUtils.isEmpty(addr.getPersonal())) {
                    name = mContext.getString(R.string.veiled_summary_unknown_person);
                } else {
                    name = addr.toFriendly();
                }
            } else {
                name = addr.toFriendly();
            }

            if (firstAddress) {
                recipients.clearSpans();
                firstAddress = false;
            } else {
                recipients.append("\r\n");
                // Skips the two-character CRLF so the next contact span starts at the entry
                // itself. For example, if the previous span ended at 10, the next one starts at
                // 12.
                spanStart += 2;
            }

            if (viewMode == VIEW_MODE_NAME_ONLY) {
                recipients.append(bidiFormatter.unicodeWrap(name));
            } else if (viewMode == VIEW_MODE_ADDRESS_ONLY) {
                recipients.append(bidiFormatter.unicodeWrap(email));
            } else if (viewMode == VIEW_MODE_BOTH) {
                // The name span runs from headSize to the end of the name, in dark colour and
                // weight 500. The email then goes on its own line below it.
                int headSize = recipients.length();
                recipients.append(bidiFormatter.unicodeWrap(name));
                recipients.setSpan(new ForegroundColorSpan(
                        ResourcesUtils.getColor(R.color.text_dark_black_color)), headSize,
                        recipients.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                Typeface mediumTypeface = Typeface.create(
                        Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD), 500, false);
                recipients.setSpan(new TypefaceSpan(mediumTypeface), headSize,
                        recipients.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                recipients.append("\r\n");
                recipients.append(bidiFormatter.unicodeWrap(email));
            }
            // The contact span runs from spanStart to the current end. In BOTH mode it covers the
            // name, the inner CRLF and the email. Moving spanStart to this end keeps the spans
            // from overlapping.
            if (showContactInfo) {
                int spanEnd = recipients.length();
                recipients.setSpan(new EmailAddressContactSpan(account, addr.getAddress(),
                        addr.toFriendly()), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanStart = spanEnd;
            }
        }
        return recipients;
    }

    /**
     * Returns a letter tile for the given parameters.
     **/
    public Bitmap createLetterTile(final Context mContext, final String senderName,
            final String senderAddress, final int width, final int height, final float cropRatio) {
        // The provider is built on the first call if none was injected, then reused. Width, height
        // and crop ratio pass through unchanged.
        if (letterTileProvider == null) {
            letterTileProvider = new LetterTileProvider(mContext.getResources());
        }
        final ImageCanvas.Dimensions dimensions = new ImageCanvas.Dimensions(width, height,
                cropRatio);
        return letterTileProvider.getLetterTile(dimensions, senderName, senderAddress);
    }

    /**
     * Binds the MessageHeaderContactBadge to a contact image.  Shows the contact image if
     * there is one and shows a letter tile otherwise.
     */
    public void bindContactBadge(ContactInfoSource contactInfoSource, Address address, MessageHeaderContactBadge contactBadge, int width, int height, float cropRatio) {
        // This early exit shows the placeholder and sets neither a content description nor a
        // contact target.
        if (contactInfoSource == null || address == null) {
            contactBadge.showDefaultImage();
            return;
        }

        final Context context = contactBadge.getContext();
        // Uses the same name-or-email choice as getDisplayName, here to build the accessibility
        // label.
        final String displayString = !TextUtils.isEmpty(address.getPersonal()) ? address.getPersonal() : address.getAddress();
        final String accessibilityString = context.getResources()
                .getString(R.string.contact_info_string, displayString);
        contactBadge.setContentDescription(accessibilityString);
        final String senderEmail = address.getAddress();
        final ContactInfo contactInfo = contactInfoSource.getContactInfo(senderEmail);
        // A known contact URI is preferred; otherwise the badge gets a lazy lookup by email. A
        // contact photo ends the method, and every other path falls through to a letter tile.
        if (contactInfo != null) {
            if (contactInfo.uri != null) {
                contactBadge.assignContactUri(contactInfo.uri);
            } else {
                contactBadge.assignContactFromEmail(senderEmail, true /* lazyLookup */);
            }
            if (contactInfo.photoBitmap != null) {
                contactBadge.setImageBitmap(BitmapUtils.cropToSquare(contactInfo.photoBitmap));
                return;
            }
        } else {
            contactBadge.assignContactFromEmail(senderEmail, true /* lazyLookup */);
        }
        // The tile receives the personal name, which may be empty, plus the email. Both the photo
        // and the tile are cropped square before display.
        final Bitmap defaultImage = createLetterTile(context, address.getPersonal(), senderEmail, width, height, cropRatio);
        contactBadge.setImageBitmap(BitmapUtils.cropToSquare(defaultImage));
    }
}
