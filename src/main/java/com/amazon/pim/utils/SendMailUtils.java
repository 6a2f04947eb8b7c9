package com.amazon.pim.utils;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Rfc822Token;

import com.amazon.pim.calendar.model.CalendarEvent;

import java.util.Locale;

/**
 * Utility class for all Mail related actions.
 */
public class SendMailUtils {

    public static final String EXTRA_ACCOUNT_NAME = "account_name";
    private static final String SCHEME = "mailto";
    public static final long INVALID_EVENT_ID = -1;
    public static final int INVALID_RESPONSE_STATE = -1;
    public static final long UNSPECIFIED_EXCEPTION_START_TIME = -1;

    public static Uri createUri(String toScheme) {
        return Uri.fromParts(SCHEME, toScheme, null);
    }

    /**
     * Create Intent used to send new mail with pre-set content.
     *
     * @param to the address to send the email to
     * @param subject the subject/ title of the email
     * @param text the body of the email
     * @param accountName the account name
     * @return valid Intent
     */
    public static Intent createIntent(final String to, final String subject,
            final String text, final String accountName) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO, createUri(to));
        // if 'RE' is not already added, add it, else leave it.
        intent.putExtra(Intent.EXTRA_SUBJECT, addRePrefix(subject));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(EXTRA_ACCOUNT_NAME, accountName);
        return intent;
    }

    /**
     * Create Intent used to reply/ forward a specific mail. The pre-loaded
     * content for the email will be the same as the one passed in.
     *
     * @param to the address to send the email to
     * @param subject the subject/ title of the email
     * @param text the body of the email
     * @param quotedText the quoted text from previous email
     * @param accountName the account name
     *
     * @return valid Intent
     */
    public static Intent createReplyIntent(final String to, final String subject,
            final String text, final String quotedText, final String accountName) {
        final Intent intent = new Intent(CommonConstants.ACTION_REPLY);

        // ACTION_REPLY takes recipients as an array, unlike createIntent, which puts the address
        // in the URI.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(EXTRA_ACCOUNT_NAME, accountName);
        intent.putExtra(CommonConstants.EXTRA_QUOTED_TEXT, quotedText);

        return intent;
    }


    /**
     * utility function to prefix 'RE' in subject. takes care of capital/ common
     * letters.
     *
     * @param subject the subject/ title to be modified
     * @return modified string
     */
    private static String addRePrefix(String subject) {
        // A null subject stays null. The check ignores case and needs the colon. For example, "RE:
        // Lunch" is kept as it is, while "RE Lunch" becomes "Re: RE Lunch".
        String tempSubject = subject;
        if (tempSubject != null
                && !tempSubject.toLowerCase(Locale.getDefault()).startsWith("re:")) {
            tempSubject = "Re: " + subject;
        }

        return tempSubject;
    }

    private static void sendReponseEmail(final Context context,
            final Fragment fragment,
            final String accountName,
            final String subject,
            final String toAddress,
            final String quotedText,
            final int state,
            final long eventId,
            final boolean addComments,
            final boolean isCalendarSource,
            final String message,
            final long originStartTime) {
        // These extras are sent on both paths. The address, subject and quoted text are added only
        // when the user writes comments.
        Bundle infoBundle = new Bundle();
        infoBundle.putString(EXTRA_ACCOUNT_NAME, accountName);
        infoBundle.putInt(CommonConstants.EXTRA_RESPOND_STATE, state);
        infoBundle.putBoolean(CommonConstants.EXTRA_RESPOND_HAS_COMMENTS, addComments);
        infoBundle.putBoolean(CommonConstants.EXTRA_RESPOND_IS_SOURCE_CALENDAR, isCalendarSource);
        infoBundle.putLong(CommonConstants.EXTRA_RESPOND_EVENT_EVENT_ID, eventId);
        infoBundle.putString(CommonConstants.EXTRA_RESPOND_MEETINGINFO, message);
        infoBundle.putLong(CommonConstants.EXTRA_RESPOND_EXCEPTION_ORIGIN_START_TIME,
                originStartTime);

        // With comments, an activity is started through the fragment so the result comes back with
        // ACTIVITY_REQUEST_INVITE_RESPOND. Without comments, a service sends the response
        // directly. Each path uses only one of fragment or context.
        if (addComments) {
            infoBundle.putStringArray(android.content.Intent.EXTRA_EMAIL, new String[]{toAddress});
            infoBundle.putString(Intent.EXTRA_SUBJECT, subject);
            infoBundle.putString(CommonConstants.EXTRA_QUOTED_TEXT, quotedText);

            final Intent intent = new Intent(CommonConstants.ACTION_RESPOND_INVITE);
            intent.putExtras(infoBundle);

            fragment.startActivityForResult(intent, CommonConstants.ACTIVITY_REQUEST_INVITE_RESPOND);
        } else {
            final Intent intent = new Intent(CommonConstants.ACTION_RESPOND_INVITE_WITH_STATUS);
            intent.putExtras(infoBundle);
            context.startService(intent);
        }
    }

    /**
     * Send Response Email to Organizer from Calendar
     * @param fragment
     * @param event
     * @param description
     * @param state
     * @param addComments
     * @param originStartTime 
     */
    public static void sendResponseEmailFromCalendar(final Fragment fragment,
            final CalendarEvent event, final String description,
            final int state, final boolean addComments, final long originStartTime) {

        final String toAddress = new Rfc822Token(
                event.getOrganizerDisplayName(), event.mOrganizer,
                null).toString();
        String tempAccount = event.mCalendar.mOwnerAccount;
        // A null owner account is sent as an empty name so the extra is never null.
        String accountName = tempAccount == null ? "" : tempAccount;

        Context context = fragment.getActivity();
        // Calendar responses pass no meeting info and set the source flag to true.
        sendReponseEmail(context, fragment, accountName,
                event.mTitle, toAddress, description,
                state, event.mId, addComments, true, null, originStartTime);

    }

    /**
     * Send Response Email to Organizer from Email
     * @param context
     * @param fragment
     * @param accountName
     * @param subject
     * @param toAddress
     * @param description
     * @param state
     * @param addComments
     * @param message
     */
    public static void sendResponseEmailFromMessage(final Context context,
            final Fragment fragment, String accountName,
            final String subject, final String toAddress,
            final String description, final int state,
            final boolean addComments, final String message) {
        // Message responses have no calendar event, so the event id and exception start time use
        // their -1 markers.
        sendReponseEmail(context, fragment, accountName, subject, toAddress,
                description, state, INVALID_EVENT_ID, addComments, false, message,
                UNSPECIFIED_EXCEPTION_START_TIME);
    }

}
