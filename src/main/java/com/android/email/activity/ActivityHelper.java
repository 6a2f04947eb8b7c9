package com.android.email.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.WindowManager;

import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.EmailContent;

/**
 * The other builds' helpers for their activities, with the members their callers use.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /** The screen's window is drawn with hardware acceleration. */
    public static void debugSetWindowFlags(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /** The Meizu screens' window set-up before their content is set: the window as debugSetWindowFlags makes it. */
    public static void setupActivity(Activity activity) {
        debugSetWindowFlags(activity);
    }

    /** The Exchange setup screen's name for the same window set-up. */
    public static void applyTheme(Activity activity) {
        setupActivity(activity);
    }

    /** The basics setup screen's name for the same window set-up. */
    public static void adjustLayout(Activity activity) {
        setupActivity(activity);
    }

    /** Whether the activity is gone or going: none, finishing or destroyed. */
    public static boolean isActivityDead(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * The messages go to the mailbox as the program's own move does (the provider's UI message URI): the account's
     * next sync moves them on the server as well.
     */
    public static void moveMessages(Context context, long mailboxId, long[] messageIds) {
        ContentValues values = new ContentValues();
        values.put("mailboxKey", mailboxId);
        for (long id : messageIds) {
            context.getContentResolver().update(EmailProvider.uiUri("uimessage", id), values, null, null);
        }
    }

    /** A copy of each message, with its body, is made in the mailbox (a local copy: it has no server id yet). */
    public static void copyMessages(Context context, long mailboxId, long[] messageIds) {
        for (long id : messageIds) {
            EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context, id);
            if (message == null) {
                continue;
            }
            EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(context, id);
            message.mId = -1;
            message.mMailboxKey = mailboxId;
            message.mServerId = null;
            message.save(context);
            if (body != null) {
                body.mId = -1;
                body.mMessageKey = message.mId;
                body.save(context);
            }
        }
    }

    /** Opens the message in the reading screen, in its mailbox's list. */
    public static void openMessage(Activity activity, EmailContent.Message message) {
        MessageViewPager.actionView(activity,
                com.android.email.MessageListContext.forMailbox(message.mAccountKey, message.mMailboxKey), message.mId);
    }

    /** Opens the chosen messages (the first of them shown) in the reading screen, in the first one's mailbox list. */
    public static void openMessageSelection(androidx.fragment.app.Fragment fragment, java.util.Set<Long> messageIds) {
        if (messageIds.isEmpty() || fragment.getActivity() == null) {
            return;
        }
        long[] ids = new long[messageIds.size()];
        int i = 0;
        for (Long id : messageIds) {
            ids[i++] = id;
        }
        EmailContent.Message first = EmailContent.Message.restoreMessageWithId(fragment.getActivity(), ids[0]);
        if (first != null) {
            MessageViewPager.actionOpen(fragment.getActivity(),
                    com.android.email.MessageListContext.forMailbox(first.mAccountKey, first.mMailboxKey), ids[0], ids);
        }
    }

    /** A link's long press in a message: a menu that opens the link or copies it. */
    public static boolean showLinkMenu(final Activity activity, android.view.View view, final String url,
            EmailContent.Message message) {
        if (url == null) {
            return false;
        }
        android.widget.PopupMenu menu = new android.widget.PopupMenu(activity, view);
        menu.getMenu().add(0, 1, 0, com.android.email.R.string.open);
        menu.getMenu().add(0, 2, 1, com.android.email.R.string.copy_to_clipboard);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                try {
                    activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                            android.net.Uri.parse(url)));
                } catch (android.content.ActivityNotFoundException e) {
                    // No app can open the link.
                }
            } else {
                ((android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(android.content.ClipData.newPlainText(null, url));
            }
            return true;
        });
        menu.show();
        return true;
    }

    /** The account waits for its server's security policy to be accepted: the security screen tells so and asks. */
    public static void showSecurityHoldNotice(Activity activity, long accountId) {
        activity.startActivity(
                com.android.email.activity.setup.AccountSecurity.createSecurityIntent(activity, accountId, true));
    }

    /** The message is deleted as the program's Controller deletes it. */
    public static void deleteMessage(Context context, long messageId) {
        com.android.email.Controller.getInstance().deleteMessage(messageId);
    }

    /** A deleted message goes back to the mailbox it came from (the Controller's undelete). */
    public static void restoreMessage(Context context, long messageId) {
        com.android.email.Controller.getInstance().undeleteMessage(messageId);
    }

    /**
     * A reply to all of a thread card's message, from the account of the address: the compose screen gets the
     * recipients ("address;name" entries) and the subject as a shared mail would bring them.
     */
    public static void composeReplyAll(Activity activity, String accountEmail, String subject,
            java.util.ArrayList<String> recipients) {
        String[] addresses = new String[recipients.size()];
        for (int i = 0; i < addresses.length; i++) {
            addresses[i] = recipients.get(i).split(";")[0];
        }
        String topic = com.android.emailcommon.utility.Utility.getThreadTopic(subject);
        activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_SEND)
                .setClass(activity, MessageCompose.class)
                .putExtra("account_id", com.android.emailcommon.provider.Account.getAccountIdFromEmailAddress(activity, accountEmail))
                .putExtra(android.content.Intent.EXTRA_EMAIL, addresses)
                .putExtra(android.content.Intent.EXTRA_SUBJECT, topic == null ? null : "Re: " + topic));
    }

    /** What runs once a connection is there. */
    public interface ConnectivityCheckCallback {
        void execute();
    }

    /**
     * A link tapped in a message: a mailto link opens the compose screen on the sender's account,
     * any other the app that views it. False when nothing can open it.
     */
    public static boolean openUrlInMessage(Activity activity, String url, long senderAccountId) {
        if (url == null) {
            return false;
        }
        if (url.toLowerCase(java.util.Locale.ROOT).startsWith("mailto:")) {
            return MessageCompose.actionCompose(activity, url, senderAccountId);
        }
        final android.content.Intent intent = new android.content.Intent(
                android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
        intent.putExtra(android.provider.Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
        try {
            activity.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens the calendar's event of the message's meeting invitation (the event whose sync data 2 is its UID). */
    public static void openMeetingEvent(Activity activity, EmailContent.Message message) {
        if (message.mMeetingInfo == null) {
            return;
        }
        String uid = new com.android.emailcommon.mail.PackedString(message.mMeetingInfo).get("UID");
        try (android.database.Cursor cursor = activity.getContentResolver().query(
                android.provider.CalendarContract.Events.CONTENT_URI,
                new String[] {android.provider.CalendarContract.Events._ID},
                android.provider.CalendarContract.Events.SYNC_DATA2 + "=?", new String[] {uid}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                        android.content.ContentUris.withAppendedId(android.provider.CalendarContract.Events.CONTENT_URI,
                                cursor.getLong(0))));
            }
        } catch (SecurityException e) {
            // No calendar permission: the event cannot be read.
        }
    }

    /** Opens the calendar at the given time (a meeting's start). */
    public static void openCalendar(Activity activity, long startTime) {
        final android.net.Uri uri = android.provider.CalendarContract.CONTENT_URI.buildUpon().appendPath("time")
                .appendPath(Long.toString(startTime)).build();
        activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, uri));
    }

    /** Runs the callback when the device has a connection; else the no-connection notice shows (ConnectionUtils). */
    public static void checkConnectivity(Activity activity, ConnectivityCheckCallback callback) {
        if (com.amazon.pim.utils.ConnectionUtils.checkConnectivity(activity, true)) {
            callback.execute();
        }
    }

    /**
     * The reading screen's move (from the account shown to a mailbox it picked, perhaps of another account): the
     * messages go to the mailbox as moveMessages(Context, long, long[]) moves them.
     */
    public static void moveMessages(Context context, long fromAccountId, long toAccountId, long mailboxId,
            long[] messageIds, String mailboxName) {
        if (messageIds != null) {
            moveMessages(context, mailboxId, messageIds);
        }
    }

    /** Opens the messaging app on a text message to the phone number, when the device has one. */
    public static void openMMS(android.app.Activity activity, String phoneNumber) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SENDTO,
                android.net.Uri.fromParts("smsto", phoneNumber, null));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /** Blocks the senders (or their domains) of the messages through the blacklist, which moves the mail to junk. */
    public static void blockMessages(Activity activity, long[] messageIds, long accountId, boolean domain) {
        com.android.email.blacklist.BlacklistModule.getInstance(activity)
                .blockSendersOrDomains(activity, messageIds, accountId, domain);
    }

    /** Takes the senders of the messages off the blacklist, which moves the mail back to the inbox. */
    public static void unBlockMessages(Activity activity, long[] messageIds, long accountId) {
        com.android.email.blacklist.BlacklistModule.getInstance(activity).unBlockSendersOrDomains(messageIds, accountId);
    }
}
