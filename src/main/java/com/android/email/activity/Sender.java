package com.android.email.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.utils.AddressWrapper;
import com.android.common.contacts.ContactUtils;
import com.android.email.R;
import com.android.email.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A data object that represents the drawing information
 * for the conversation sender list.
 */
public class Sender {
    public static final String TAG = "Sender";
    // Delimiter between packed sender entries.
    public static final String QUERY_ADDRESS_DELIMETER = "\u200B";
    /**
     * A read-list entry equal to "1" means read. Any other value means unread.
     */
    private static final String READ_VALUE = "1";
    /**
     * The end marker is the same character as QUERY_ADDRESS_DELIMETER. Splitting on the delimiter
     * in drawSender therefore also cuts each name at its end marker.
     */
    private static final String INTERNAL_NAME_MARKER_BEGIN = "\u200C";
    private static final String INTERNAL_NAME_MARKER_END = "\u200B";
    // The maximum number of senders to show per line.
    private int mMaxSendersPerLine;
    public String mSenderDisplay;
    public String mSenderEmail;
    private String mAccountEmail;
    private String mStringMe;
    private List<SenderObject> mSender;
    private boolean mAlwaysShowSender;

    /**
     * Creates a sender string formatted for drawing. The results are
     * generated from the packed sender list.
     * @param context the context to get resources from
     * @param cursor The cursor holding the packed sender, read and timestamp lists.
     * @param accountEmail The email address of the attached account/mailbox.
     */
    public Sender(Context context,
            Cursor cursor,
            String accountEmail,
            String senderEmail,
            boolean alwaysShowSender){
        init(context, accountEmail, senderEmail);
        mAlwaysShowSender = alwaysShowSender;
        // A null sender string becomes empty below. The read-list and timestamp columns must be
        // non-null, or split throws.
        String senders = cursor.getString(6);
        mMaxSendersPerLine = context.getResources().getInteger(R.integer.max_senders_per_line);
        // The read, address and timestamp lists are matched by index. generateDrawingData falls
        // back to the plain string when their counts differ.
        List<String> mReadList = new ArrayList<String>(
                Arrays.asList(cursor.getString(22)
                        .split(",")));
        senders = (senders != null) ? senders : "";
        String senderEmailAddresses =
                cursor.getString(21);
        String senderTimestampList =
                cursor.getString(23);

        AddressWrapper[] senderList =
                unpackAddresses(senderEmailAddresses);
        List<String> mSenderTimestampList =
                new ArrayList<String>(Arrays.asList(senderTimestampList.split(",")));

        generateDrawingData(senders, mReadList, senderList, mSenderTimestampList);
    }

    public static AddressWrapper[] unpackAddresses(String addresses){
        AddressWrapper[] senderAddresses;
        // Null or empty input gives null, which sends generateDrawingData down the single-sender
        // path.
        if (TextUtils.isEmpty(addresses)) {
            senderAddresses = null;
        } else {
            StringBuilder tempAddressString = new StringBuilder();
            String[] tempStringAddressArray = addresses
                    .split(Sender.QUERY_ADDRESS_DELIMETER);

            for (String tempPackedAddress : tempStringAddressArray) {
                // Only the part before the first LIST_DELIMITER_EMAIL_STR in each entry is kept.
                // The kept parts are rejoined with that delimiter for AddressWrapper.unpack.
                String[] unpackHelper = tempPackedAddress
                            .split(AddressWrapper.LIST_DELIMITER_EMAIL_STR);
                tempAddressString.append(unpackHelper[0]
                        + AddressWrapper.LIST_DELIMITER_EMAIL_STR);
            }
            // the final unpacking returns the AddressWrapper object that is able to easily
            // match an address with a name
            senderAddresses = AddressWrapper.unpack(tempAddressString
                    .toString());
        }
        return senderAddresses;
    }

    /**
     * Template for building cached sender strings.
     * @param context the context to get resources from
     * @param senderDisplay For cached values, the previously computed value of the sender string.
     * @param accountEmail The email address of the attached account/mailbox.
     * @param senderEmail The email address of the sender.
     */
    public Sender(Context context,
            String senderDisplay,
            String accountEmail,
            String senderEmail,
            boolean alwaysShowSender){
        init(context, accountEmail, senderEmail);
        mAlwaysShowSender = alwaysShowSender;
        // If nothing is left after trimming, the sender's email address is displayed instead.
        if(StringUtils.trimToNull(senderDisplay) == null){
            senderDisplay = senderEmail;
        }
        mMaxSendersPerLine = context.getResources().getInteger(R.integer.max_senders_per_line);
        // With no address list, this path always produces a single-sender display.
        generateDrawingData(senderDisplay, null, null, null);
    }

    private void init(Context context, String accountEmail, String senderEmail){
        mStringMe = context.getResources().getString(R.string.conversation_sender_me);
        mSenderEmail = senderEmail;
        mAccountEmail = accountEmail;
    }

    private void generateDrawingData(String senderDisplay,
            List<String> mReadList,
            AddressWrapper[] senders,
            List<String> mSenderTimestampList){
        String displayString;
        // Only two or more addresses build the per-sender list. Zero or one address uses the
        // single-sender string.
        if(senders != null && senders.length > 1){
            // If there is not a matching one-to-one read and timestamp for address
            if (senders.length != mReadList.size()
                    || senders.length != mSenderTimestampList.size()) {
                Logging.log(TAG, new String[] { "Read list, timestamp list, and sender list arguments don't match" });
                // On a count mismatch mSender stays null and the display string is used unchanged.
                mSenderDisplay = senderDisplay;
                return;
            }
            mSender = new ArrayList<SenderObject>();
            for (int i = 0, count = senders.length; i < count; i++) {
                String senderName = senders[i].getPersonal();
                String senderAddress = senders[i].getAddress();
                mSender.add(new SenderObject(
                        TextUtils.isEmpty(senderName) ? senderAddress : senderName,
                        senderAddress,
                        READ_VALUE.equals(mReadList.get(i)), // convert to boolean
                        Long.parseLong(mSenderTimestampList.get(i))));
            }
            // Sort list so newest senders show first
            Collections.sort(mSender);
            // Filter this list by address.
            generateUniqueSenderList(mSender);
            // Only the first mMaxSendersPerLine entries get a display name. The rest keep a null
            // name, which is shown as a single space.
            populateSenderDisplayName(mSender);

            // If size has been reduced to 1, format this conversation as a 1 sender header
            if (mSender.size() <= 1) {
                displayString = getSenderString(senderDisplay);
            } else {
                displayString = ContactUtils.formatList(getSenderNameList());
            }
        } else {
            displayString = getSenderString(senderDisplay);
        }
        mSenderDisplay = displayString;
    }

    /**
     * Returns a String appropriate for the singular sender in the list.
     * If the sender is the account email and it should not always be shown, it will use the
     * local substitution (eg. 'me'). Otherwise it will use the sender string passed in.
     * @param senderString the string to use if the sender is not the account's email address
     *  or the sender should always be shown.
     * @return modified sender string
     */
    private String getSenderString(String senderString){
        // If the sender is the account email and we don't always want to show that email,
        // then instead return a string for the local substitution (eg. the "me" string)
        String singleSender;
        // The decision uses the sender's email address, not the string passed in.
        if (!mAlwaysShowSender && TextUtils.equals(mSenderEmail, mAccountEmail)) {
            singleSender = mStringMe;
        } else {
            singleSender = senderString;
        }
        return singleSender;
    }

    /**
     * Populates the display names of up to the maximum number of senders per line.
     * @param senderList list of senders with data
     */
    private void populateSenderDisplayName(List<SenderObject> senderList) {
        for (int displayCount = 0,
                listLength = Math.min(mMaxSendersPerLine, senderList.size());
                displayCount < listLength;
                displayCount++) {
            senderList.get(displayCount).populateSenderDisplayName();
        }
    }

    private List<String> getSenderNameList(){
        List<String> senderList = new ArrayList<String>();
        for(SenderObject sender : mSender){
            String name = sender.mSenderName;
            // Senders beyond mMaxSendersPerLine have no display name.
            if(name == null){
                name = " ";
            }
            senderList.add(name);
        }
        return senderList;
    }

    public void drawSender(Canvas canvas,
            Paint paint,
            CharSequence sender,
            MessageListItemCoordinates coordinates,
            float x,
            boolean singleRead,
            boolean needsAbbreviatedColorScheme){
        int senderPosition = 0;
        // If mSender doesn't exist, only a CharSequence sender has been passed in.
        // Draw as read or unread according to the singleRead variable.
        int senderNumber = (mSender != null) ? mSender.size() : 0;

        // Each piece is some text, then optionally the begin marker and a name. The end markers
        // are consumed by this split.
        for (String senderSplit : sender.toString().split(QUERY_ADDRESS_DELIMETER)) {
            int markerLocation = senderSplit.indexOf(INTERNAL_NAME_MARKER_BEGIN);
            int markerLength = INTERNAL_NAME_MARKER_BEGIN.length();
            // Strip out delimiter characters
            if (markerLocation != -1) {
                // Use read color for non-special delimiter characters
                setReadPaint(paint, coordinates, needsAbbreviatedColorScheme);
                // Text before the begin marker is always drawn in the read style.
                x += drawText(canvas, paint, senderSplit.substring(0, markerLocation), x,
                        coordinates.sendersY - coordinates.sendersAscent);
            }

            // Pieces are matched to senders by order, so mSender must be in the same order as the
            // names inside sender.
            if (mSender != null && senderNumber > senderPosition) {
                SenderObject senderObject = mSender.get(senderPosition++);
                // Use unread color for unread participants
                if (!senderObject.mReadStatus) {
                    setUnreadPaint(paint, coordinates, needsAbbreviatedColorScheme);
                } else {
                    setReadPaint(paint, coordinates, needsAbbreviatedColorScheme);
                }
            } else if (mSender != null || singleRead) {
                // Use read color for special delimiter characters and read participants
                setReadPaint(paint, coordinates, needsAbbreviatedColorScheme);
            } else {
                // Use unread color for special delimiter characters and unread messages
                // where the mSender list has not been populated
                setUnreadPaint(paint, coordinates, needsAbbreviatedColorScheme);
            }

            // With no marker, markerLocation is -1 and the one-character marker length turns this
            // into substring(0), so the whole piece is drawn.
            x += drawText(canvas,
                    paint,
                    senderSplit.substring(markerLocation + markerLength),
                    x,
                    coordinates.sendersY - coordinates.sendersAscent);

            MessageListItem.resetFakePaintOptions(paint);
        }
    }

    private static float drawText(Canvas canvas, Paint paint, String text, float x, float y) {
        canvas.drawText(text, x, y, paint);
        // Returns the drawn width so the caller can advance x.
        return paint.measureText(text);
    }

    private static void setUnreadPaint(Paint paint,
            MessageListItemCoordinates coordinates,
            boolean needsAbbreviatedSenderLayout){
        if (!needsAbbreviatedSenderLayout) {
            MessageListItem.setTypeface(paint, Typeface.BOLD);
        } else {
            paint.setTypeface(coordinates.sendersUnreadTypeface);
        }
    }

    private static void setReadPaint(Paint paint,
            MessageListItemCoordinates coordinates,
            boolean needsAbbreviatedSenderLayout){
        if (!needsAbbreviatedSenderLayout) {
            MessageListItem.setTypeface(paint, Typeface.NORMAL);
        } else {
            paint.setTypeface(coordinates.sendersTypeface);
        }
    }

    /**
     * Orders senders newest first. Equality looks only at read status and display name, and
     * isCached compares lists through that equality.
     */
    private class SenderObject implements Comparable<SenderObject> {
        final boolean mReadStatus;
        final Long mTimestamp;
        final String mFullName;
        final String mSenderAddress;
        String mSenderName;

        public SenderObject(String senderName,
                String senderAddress,
                boolean readStatus,
                long timestamp) {
            mFullName = senderName;
            mReadStatus = readStatus;
            mTimestamp = timestamp;
            mSenderAddress = senderAddress;
        }

        @Override
        public int compareTo(SenderObject enterSender) {
            int result;
            if (enterSender == null) {
                result = 1;
            } else if (enterSender == this) {
                result = 0;
            } else {
                // Compare in reverse so the list is ordered newest to oldest
                result = enterSender.mTimestamp.compareTo(mTimestamp);
            }
            return result;
        }

        @Override
        public boolean equals(Object sender) {
            boolean match = false;
            if(sender != null){
                if (sender == this) {
                    match = true;
                } else if (sender instanceof SenderObject) {
                    SenderObject originalSender = (SenderObject)sender;
                    match =
                            originalSender.mReadStatus == mReadStatus
                            && TextUtils.equals(originalSender.mSenderName, mSenderName);
                }
            }
            return match;
        }

        @Override
        public int hashCode(){
            return mSenderName.hashCode();
        }

        /**
         * Takes item strings and formats them for display.
         */
        public void populateSenderDisplayName() {
            String firstName;
            // The account's own address is shown as the "me" string rather than a first name.
            if(!TextUtils.equals(mAccountEmail, mSenderAddress)){
                firstName = ContactUtils.getInstance().getFirstName(mFullName);
            } else {
                firstName = mStringMe;
            }
            // The name is wrapped in the begin and end markers that drawSender later splits on.
            mSenderName = INTERNAL_NAME_MARKER_BEGIN
                    + firstName + INTERNAL_NAME_MARKER_END;
        }
    }

    /**
     * Removes any entry whose address was already seen. The first occurrence is kept and the list
     * order is preserved.
     */
    private void generateUniqueSenderList(List<SenderObject> senderList){
        Set<String> addressSet = new HashSet<String>(senderList.size());
        int totalSenders = senderList.size();
        for(int senderCheckIndex = 0; senderCheckIndex < totalSenders; ){
            SenderObject sender = senderList.get(senderCheckIndex);
            if(addressSet.contains(sender.mSenderAddress)){
                // The index is not advanced after a removal, because the next entry has shifted
                // into this slot.
                senderList.remove(senderCheckIndex);
                totalSenders--;
            } else {
                addressSet.add(sender.mSenderAddress);
                senderCheckIndex++;
            }
        }
    }

    /**
     * @param cachedSender the cached sender object
     * @return true if the objects are the same.
     */
    public boolean isCached(Sender cachedSender){
        boolean isCached = false;
        // cachedSender must be non-null. When a sender list exists, the lists are compared entry
        // by entry; otherwise the display strings are compared.
        if ((mSender != null && mSender.equals(cachedSender.mSender)) // SENDER present
                || (mSender == null && mSenderDisplay != null
                        && mSenderDisplay.equals(cachedSender.mSenderDisplay))) { // No SENDER
            isCached = true;
        }
        return isCached;
    }

    /**
     * @return the full string for this sender object. May be cached.
     */
    public String getSenderDisplay(){
        return mSenderDisplay;
    }

}
