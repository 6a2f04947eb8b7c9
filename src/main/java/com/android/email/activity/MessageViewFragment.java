package com.android.email.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.EmailBlackListAction;
import com.android.email.NotificationController;
import com.android.email.R;
import com.android.email.view.CountDownTextView;
import com.android.email.view.MailView;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Displays the content of a single message.
 */
public class MessageViewFragment extends MessageViewFragmentBase implements FilterMessageDialog.Callback, TimePickerDialogFragment.TimePickerCallback {
    /**
     * Argument keys written by newInstance; the message id is read lazily by loadMessageId.
     */
    private static final String EXTRA_MESSAGE_ID = "messageId";
    private static final String EXTRA_SCREEN_SHORTCUT = "screenShortCut";

    /**
     * Argument key for the mailbox id, read back by getMailboxId.
     */
    public static final String EXTRA_MAIL_BOX_ID = "mailboxId";

    /**
     * No response sent yet from this fragment; respondToInvitation stores 1, 2 or 3 here after
     * sending.
     */
    private static final int INVITATION_RESPONSE_UNKNOWN = 0;

    /**
     * Boxed so that null means "not yet read from the arguments"; once set by loadMessageId or
     * setMessageId, the arguments are no longer consulted.
     */
    private Long mMessageId;

    private View invitationAcceptButton;
    private View invitationMaybeButton;
    private View invitationDeclineButton;
    private TextView invitationTitle;
    private TextView invitationLocation;
    private TextView invitationTime;

    /**
     * Last response sent, so pressing the same button again does not send a second meeting
     * response.
     */
    private int invitationResponse = INVITATION_RESPONSE_UNKNOWN;

    // Cache the MessageViewFragment instances.
    private static HashMap<Long, MessageViewFragment> fragmentCache;

    private LinearLayout remindTimeCountDownView;
    private CountDownTextView countDownText;

    /**
     * Time of the last accepted click on the countdown strip; only isDoubleClick updates it.
     */
    private long lastClickTime;

    /**
     * Returns true when called within 500 ms of the last accepted click, and only accepted clicks
     * move lastClickTime. For example, clicks at 0, 300 and 700 ms: 300 is rejected (300 < 500),
     * and 700 is accepted because it is compared with 0, not 300. Math.abs makes a clock set back
     * by less than 500 ms also count as a double click.
     */
    private boolean isDoubleClick() {
        long curTime = System.currentTimeMillis();
        boolean isDoubleClick = false;
        if (Math.abs(curTime - lastClickTime) < 500) {
            isDoubleClick = true;
        } else {
            lastClickTime = curTime;
        }
        return isDoubleClick;
    }

    /**
     * Same as the four-argument form with screenShortCut false.
     */
    public static MessageViewFragment newInstance(long messageId, long mailboxId, long accountId) {
        return newInstance(messageId, mailboxId, false, accountId);
    }

    /**
     * Only a message id of -1 is refused; any other value, including 0, is accepted. The account
     * id is stored under the key "accountAddress".
     */
    public static MessageViewFragment newInstance(long messageId, long mailboxId, boolean screenShortCut, long accountId) {
        if (messageId == -1) {
            throw new IllegalArgumentException();
        }
        final MessageViewFragment instance = new MessageViewFragment();
        final Bundle args = new Bundle();
        args.putLong(EXTRA_MESSAGE_ID, messageId);
        args.putBoolean(EXTRA_SCREEN_SHORTCUT, screenShortCut);
        args.putLong(EXTRA_MAIL_BOX_ID, mailboxId);
        args.putLong("accountAddress", accountId);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Returns true when the id belonged to an invitation control, so onClick stops. When
     * Email.canClick refuses, it returns false without acting, and onClick then falls through to
     * the base class handler.
     */
    private boolean handleInvitationButton(int id) {
        if (!Email.canClick()) {
            return false;
        }
        switch (id) {
            case R.id.invitation_buttons_accept:
                // Response codes 1, 2 and 3 match the values documented on respondToInvitation.
                respondToInvitation(1,
                        R.string.message_view_invite_toast_yes);
                return true;
            case R.id.invitation_buttons_maybe:
                respondToInvitation(2,
                        R.string.message_view_invite_toast_maybe);
                return true;
            case R.id.invitation_buttons_decline:
                respondToInvitation(3,
                        R.string.message_view_invite_toast_no);
                return true;
            case R.id.invitation_title:
                showInvitationDetails();
                return true;
        }
        return false;
    }

    /**
     * Does nothing until a message is loaded.
     */
    private void showInvitationDetails() {
        if (!hasMessage())
            return;
        EmailContent.Message message = getMessage();
        ActivityHelper.openMeetingEvent(getActivity(), message);
    }

    /**
     * Sends the response to the invitation and closes the activity.
     * @param response 1 accept, 2 maybe, 3 decline
     * @param toastId Resource id of the response toast message (not shown)
     */
    private void respondToInvitation(final int response, final int toastId) {
        if (!hasMessage())
            return;
        EmailContent.Message message = getMessage();

        // Only a response different from the last one sent reaches the service. The activity is
        // finished in every case, including a repeated response.
        if (invitationResponse != response) {
            com.android.email.service.ServiceController.sendMeetingResponse(context, message.mId, response);
            invitationResponse = response;
        }

        getActivity().finish();
    }

    /**
     * Nulling the map makes the next getCachedFragment start a fresh one.
     */
    public static void clearFragmentCache() {
        if (fragmentCache != null) {
            fragmentCache.clear();
            fragmentCache = null;
        }
    }

    /**
     * The mailbox and account ids are used only when a new fragment is created. A cached fragment
     * keeps the arguments it was first built with, even if it is later requested with other
     * values.
     */
    public static MessageViewFragment getCachedFragment(long messageId, long mailboxId, long accountId) {
        if (messageId == -1) {
            throw new IllegalArgumentException();
        }
        if (fragmentCache == null) {
            fragmentCache = new HashMap<>();
        }
        MessageViewFragment messageViewFragment = fragmentCache.get(messageId);
        if (messageViewFragment == null) {
            messageViewFragment = MessageViewFragment.newInstance(messageId, mailboxId, accountId);
            fragmentCache.put(messageId, messageViewFragment);
        }
        return messageViewFragment;
    }

    /**
     * Bundle.getLong yields 0 when the key is absent, so a fragment built without arguments from
     * newInstance would get id 0.
     */
    private void loadMessageId() {
        if (mMessageId != null) {
            return;
        }
        final Bundle args = getArguments();
        mMessageId = args.getLong(EXTRA_MESSAGE_ID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void toggleTodo() {
        if (!hasMessage()) {
            return;
        }
        EmailContent.Message message = getMessage();
        message.flagTodo = !message.flagTodo;
        com.android.email.Controller.setMessagesTodo(context, new long[]{message.mId}, message.flagTodo, getMailboxId() == -6L);
        if (message.flagTodo) {
            remindTimeCountDownView.setVisibility(View.VISIBLE);
            countDownText.setTodoText();
        } else {
            message.remindTimeStamp = 0;
            countDownText.cancelTimers();
            remindTimeCountDownView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the loaded message fields directly and needs the account to exist for accountId.
     */
    public void composeReplyAll() {
        Address from = Address.getFirstAddress(message.mFrom);
        Address[] to = Address.parse(message.mTo);
        Address[] cc = Address.parse(message.mCc);
        ArrayList<String> allRecipients = new ArrayList<>();
        Account accountInfo = Account.restoreAccountWithId(context, accountId);
        // An entry is getAddress() and getPersonal() joined by ";". Any address whose getAddress()
        // equals accountInfo.getEmailAddress() is skipped, using case-sensitive String.equals. The
        // sender comes first, then the To list, then the Cc list. Duplicates across these are kept.
        if (!accountInfo.getEmailAddress().equals(from.getAddress())) {
            allRecipients.add(from.getAddress() + ";" + from.getPersonal());
        }
        for (Address ad : to) {
            if (!accountInfo.getEmailAddress().equals(ad.getAddress())) {
                allRecipients.add(ad.getAddress() + ";" + ad.getPersonal());
            }
        }
        for (Address ad : cc) {
            if (!accountInfo.getEmailAddress().equals(ad.getAddress())) {
                allRecipients.add(ad.getAddress() + ";" + ad.getPersonal());
            }
        }
        // The account's own address goes to the composer as sender, together with the subject and
        // the "address;personal" list built above.
        ActivityHelper.composeReplyAll(getActivity(), accountInfo.getEmailAddress(), message.mSubject, allRecipients);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the layout; this method only adds lookups and listeners to it.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view instanceof MailView) {
            MailView mailView = (MailView) view;
            mailView.setHasBottom(true);
        }
        invitationAcceptButton = UiUtilities.d(view, R.id.invitation_buttons_accept);
        invitationMaybeButton = UiUtilities.d(view, R.id.invitation_buttons_maybe);
        invitationDeclineButton = UiUtilities.d(view, R.id.invitation_buttons_decline);
        invitationTitle = (TextView) UiUtilities.d(view, R.id.invitation_title);
        invitationLocation = (TextView) UiUtilities.d(view, R.id.invitation_location);
        invitationTime = (TextView) UiUtilities.d(view, R.id.invitation_time);
        // The fragment itself is the listener, so all of these clicks land in onClick.
        invitationAcceptButton.setOnClickListener(this);
        invitationMaybeButton.setOnClickListener(this);
        invitationDeclineButton.setOnClickListener(this);
        invitationTitle.setOnClickListener(this);
        remindTimeCountDownView = (LinearLayout) UiUtilities.d(view, R.id.remind_time_count_down_view);
        // Replaces only the horizontal padding and keeps the layout's top and bottom padding.
        final int paddingMedium = getResources().getDimensionPixelOffset(R.dimen.message_view_header_margin);
        remindTimeCountDownView.setPadding(paddingMedium, remindTimeCountDownView.getPaddingTop(), paddingMedium, remindTimeCountDownView.getPaddingBottom());
        remindTimeCountDownView.setBackgroundResource(R.color.message_card_view_background);
        countDownText = (CountDownTextView) UiUtilities.d(view, R.id.time_count_down_text);

        remindTimeCountDownView.setOnClickListener(this);

        // Listens for system clock changes and for the remind-later action. From Android 13
        // (TIRAMISU) an export flag must be given, so RECEIVER_EXPORTED is passed there.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction("com.android.email.NotificationController.ACTION_REMIND_MAIL_LATER");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(timeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(timeReceiver, filter);
        }
        return view;
    }

    /**
     * Runs on the main thread and touches only the countdown views, each guarded by null checks
     * because it can fire before a message loads.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            String action = intent.getAction();
            if (Utility.isEmpty(action)) {
                return;
            }
            // After a clock change the countdown restarts from the time left. For example, a
            // reminder at 10:30 seen at 10:00 gives 1,800,000 ms. If the reminder has already
            // passed, timers are cancelled and no new countdown is set.
            if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                if (countDownText != null && message != null) {
                    countDownText.cancelTimers();
                    long time = System.currentTimeMillis();
                    long remindTime = message.remindTimeStamp;
                    if (remindTime > time) {
                        countDownText.setCountdown(remindTime - time);
                    }
                }
            }
            if (action.equals("com.android.email.NotificationController.ACTION_REMIND_MAIL_LATER")) {
                long messageId = intent.getLongExtra("com.android.email.NotificationController.EXTRA_MESSAGE_ID", -1);
                long remindTime = intent.getLongExtra("com.android.email.NotificationController.EXTRA_REMIND_MAIL_TIME", 0);
                if (message != null && message.mId == messageId && countDownText != null) {
                    countDownText.cancelTimers();
                    if (remindTime > 0) {
                        remindTimeCountDownView.setVisibility(View.VISIBLE);
                        countDownText.setCountdown(remindTime);
                    } else {
                        countDownText.setTodoText();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView. The countdown is then cancelled and nulled,
        // so later receiver paths that check countDownText skip their work.
        if (timeReceiver != null) {
            context.unregisterReceiver(timeReceiver);
        }
        if (countDownText != null) {
            countDownText.cancelTimers();
            countDownText = null;
        }
        super.onDestroyView();
    }

    @Override
    protected long getMessageId() {
        loadMessageId();
        return mMessageId;
    }

    @Override
    public void updateHeaderViews() {
        // Called after a message loads and relies on it being non-null.
        unReadView.setVisibility(message.mFlagRead ? View.GONE : View.VISIBLE);
        int flags = message.mFlags;
        // Flag bit 4 marks an incoming meeting invitation
        boolean isMeetingMessage = (flags & EmailContent.Message.FLAG_INCOMING_MEETING_INVITE) != 0;
        if (isMeetingMessage) {
            invitationView.setVisibility(View.VISIBLE);
            UsageStatsManager.getInstance().submitUsageIfEnabled("No_rec_meeting", String.valueOf(1));
        }
        // Meeting details come from a packed string keyed UID, ALLDAYEVENT, DTSTART, DTEND, TITLE
        // and LOC. An all-day event is recognised only by the exact value "1".
        if (message.mMeetingInfo != null) {
            final PackedString info = new PackedString(message.mMeetingInfo);
            final String uid = info.get("UID");
            final String allDay = info.get("ALLDAYEVENT");
            final boolean isAllDay = allDay != null && allDay.equals("1");
            final String time = Utility.formatMeetingTime(info.get("DTSTART"), info
                    .get("DTEND"), isAllDay, context);
            Cursor eventCursor = null;
            // The title opens calendar details, so it is made clickable only when a calendar
            // event's sync_data2 matches the UID. If there is no calendar permission, the
            // SecurityException is logged and the clickable state is left unchanged.
            if(uid == null){
                invitationTitle.setClickable(false);
            }else{
                try {
                    eventCursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                            "sync_data2=?", new String[]{uid}, null);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                if (eventCursor != null) {
                    try {
                        invitationTitle.setClickable(eventCursor.moveToFirst() && eventCursor.getCount() > 0);
                    } finally {
                        eventCursor.close();
                    }
                }
            }
            invitationTitle.setText(info.get("TITLE"));
            invitationLocation.setText(info.get("LOC"));
            invitationTime.setText(time);
        }
        final long remindTime = message.remindTimeStamp;
        final long currentTime = System.currentTimeMillis();
        if (remindTime > 0 && remindTime > currentTime) {
            remindTimeCountDownView.setVisibility(View.VISIBLE);
            countDownText.setCountdown(remindTime - currentTime);
        } else if (message.flagTodo) {
            remindTimeCountDownView.setVisibility(View.VISIBLE);
            countDownText.setTodoText();
        } else {
            remindTimeCountDownView.setVisibility(View.GONE);
        }

        // Called last so the base class sees the views already set here.
        super.updateHeaderViews();
    }

    /**
     * Toggle "flagged" state of the currently-displayed message
     */
    @Override
    public void onMessageFlagsChanged() {
        if (!hasMessage()) {
            return;
        }
        EmailContent.Message message = getMessage();
        // The star is flipped and saved; the last argument is true only when the mailbox id is -5.
        // Listeners are then told with change code 1.
        message.mFlagFavorite = !message.mFlagFavorite;
        getController().setMessageStarred(message.mId, message.mFlagFavorite,getMailboxId() == -5L);
        favorIcon.setVisibility(message.mFlagFavorite ? View.VISIBLE : View.GONE);
        Utility.notifyMessageChanged(context, this.message, 1);
    }

    @Override
    public void onReadStateChanged(boolean isRead) {
        if (!hasMessage()) {
            return;
        }
        // Preview openings never change read state. The write and the change notification (code 0)
        // happen only when the state actually differs.
        if (getActivity().getIntent().getBooleanExtra("com.android.MessageViewPager.Preview", false)) {
            return;
        }
        EmailContent.Message message = getMessage();
        if (message.mFlagRead != isRead) {
            message.mFlagRead = isRead;
            getController().setMessageRead(message.mId, message.mFlagRead,getMailboxId() == -3L);
            unReadView.setVisibility(message.mFlagRead ? View.GONE : View.VISIBLE);
            Utility.notifyMessageChanged(context, this.message, 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Marks the message read when it is the one currently shown by the pager.
     */
    @Override
    protected void onDelayedRefresh() {
        // Marks the message read only if the pager is currently on this message, so neighbouring
        // pages loaded in advance stay unread. The menu is refreshed in every case.
        EmailContent.Message message = getMessage();
        if (message != null) {
            if (getActivity() instanceof MessageViewPager) {
                if (((MessageViewPager) getActivity()).getCurrentMessageId() == message.mId) {
                    onReadStateChanged(true);
                }
            }
        }
        getActivity().invalidateOptionsMenu();
    }

    // FilterMessageDialog.Callback
    @Override
    public void onFilterConfirmed(final HashSet<String> addresses, final Set<Long> messageIds) {
        // The progress dialog is shown first. The background task then blacklists every address
        // and deletes messages matching them, and onSuccess dismisses the dialog.
        WaitProgressDialog.show(getString(R.string.message_list_autodeleting), false).show(getParentFragmentManager(), "WaitProgressDialog");
        new EmailAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... params) {
                String[] arrays = addresses.toArray(new String[0]);
                EmailBlackListAction.addToBlackList(arrays, context);
                EmailBlackListAction.deleteMatchingMessages(context, controller, arrays);
                return null;
            }

            @Override
            protected void onSuccess(Void result) {
                WaitProgressDialog.dismissInstance();
            }
        }.executeParallel();
    }

    @Override
    public void onRemindDelayChosen(long delay) {
        // The delay is in milliseconds and is handed to NotificationController together with the
        // current message id.
        NotificationController.scheduleRemindMail(context, delay, getMessage().mId);
    }

    @Override
    public void onRemindCancel() {
        // Cancelling goes through toggleTodo, which clears remindTimeStamp and hides the strip
        // when the flag turns off. The menu is then rebuilt.
        UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_untodo", "details_mode");
        toggleTodo();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCustomTimeChosen() {
        CustomTimePickerDialogFragment dialog =
                CustomTimePickerDialogFragment.newInstance(null);
        dialog.setCallback(new CustomTimePickerDialogFragment.TimeSetCallback() {
            // The callback carries no state, so the Parcelable methods write nothing.
            @Override
            public void writeToParcel(Parcel dest, int flags) {}
            @Override
            public int describeContents() {
                return 0;
            }
            @Override
            public void onTimeSet(int hours, int minutes, int days) {
                // The DateUtils constants are long, so the sum is computed in long. For example, 2
                // hours, 30 minutes and 1 day give 7,200,000 + 1,800,000 + 86,400,000 = 95,400,000
                // ms.
                long custom = hours * DateUtils.HOUR_IN_MILLIS + minutes * DateUtils.MINUTE_IN_MILLIS +
                        days * DateUtils.DAY_IN_MILLIS;
                onRemindDelayChosen(custom);
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    protected EmailContent.Message loadMessage(Activity activity) {
        // Loads by the id from getMessageId, which is the latest one set by setMessageId or the
        // arguments.
        return EmailContent.Message.restoreMessageWithId(activity, getMessageId());
    }

    @Override
    public void onMessageMissing() {
        // The flag stays set until checkAndResetMessageExistingStatus or clearHeaderAndReload
        // clears it, so a host without a callback can still poll it.
        mMessageNotExist = true;
        if (mCallback != null) {
            mCallback.onMessageNotExists();
        }
    }

    // The Amazon message pager's calls on its pages (MessageViewFragmentStateAdapter).

    /** What the page tells its host. */
    public interface Callback {
        /** The page's message is gone (deleted, or not found). */
        void onMessageNotExists();
    }

    private Callback mCallback;

    /** Whether the page found its message gone since it was last asked. */
    private boolean mMessageNotExist;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** A page for the message (in the first of the mailboxes, when given); the neighbour and fetch are the pager's. */
    public static MessageViewFragment newInstance(long messageId, long neighbourMessageId, long[] mailBoxIds,
            boolean fetch) {
        // Uses the first mailbox id, or -1 when the array is null or empty; the account id is
        // always -1. The neighbour id and fetch flag are dropped.
        return newInstance(messageId, mailBoxIds != null && mailBoxIds.length > 0 ? mailBoxIds[0] : -1L, -1L);
    }

    /** Whether the page found its message gone since it was last asked; the mark is cleared. */
    public boolean checkAndResetMessageExistingStatus() {
        // Read-and-clear, so each disappearance is reported once.
        boolean notExist = mMessageNotExist;
        mMessageNotExist = false;
        return notExist;
    }

    /** The page became the pager's current one, or stopped being it: its menu and visibility follow. */
    public void onActiveFragmentChanged(boolean active) {
        // Keeps the options menu and visibility hint of non-current pages hidden.
        setMenuVisibility(active);
        setUserVisibleHint(active);
    }

    /** The message the page is to show (loaded by clearHeaderAndReload, or when the page is created). */
    public void setMessageId(long messageId) {
        // Only sets the id; the message is reloaded by clearHeaderAndReload.
        mMessageId = messageId;
    }

    /**
     * Shows the message in this page, loaded again; this page shows one message, so the conversation neighbour to open
     * and the server fetch of the pager are not used.
     */
    public void clearHeaderAndReload(long messageId, long neighbourMessageId, boolean fetch) {
        // The "missing" mark is cleared before reloading, so a previous disappearance is not
        // reported for the new message.
        setMessageId(messageId);
        mMessageNotExist = false;
        reloadMessage();
    }

    /** Messages were deleted: when the shown one is among them, it is gone from this page. */
    public void hideMessages(long[] ids) {
        // Stops at the first match; getMessageId is read per id, so it also works before the id
        // has been loaded.
        for (long id : ids) {
            if (id == getMessageId()) {
                onMessageMissing();
                return;
            }
        }
    }

    /** A deletion was undone: when the shown message is among the messages, it is shown again. */
    public void onUndoClick(long[] ids) {
        // Reloads with no neighbour and no fetch, the same as a fresh show.
        for (long id : ids) {
            if (id == getMessageId()) {
                clearHeaderAndReload(id, -1L, false);
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // No click does anything until a message is loaded.
        if (!hasMessage()) {
            return;
        }
        if (handleInvitationButton(view.getId())) {
            return;
        }
        if(view == remindTimeCountDownView){
            if (!hasMessage()) {
                return;
            }
            // A second tap within 500 ms is ignored so that two time pickers do not open.
            if (isDoubleClick()) {
                return;
            }
            TimePickerDialogFragment dialog = TimePickerDialogFragment.newInstance(this);
            dialog.show(requireActivity().getSupportFragmentManager(), "dialog");
        }else {
            super.onClick(view);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected boolean shouldLoadMessage() {
        // The message is loaded only when the host is a MessageViewPager whose current message is
        // this page's message; any other host gets false.
        if (getActivity() instanceof MessageViewPager) {
            return ((MessageViewPager) getActivity()).getCurrentMessageId() == getMessageId();
        }
        return false;
    }

    /**
     * Mailbox id passed in the fragment arguments
     */
    protected long getMailboxId() {
        // Bundle.getLong yields 0 if the key is absent. Callers compare this value with -3, -5 and
        // -6.
        return getArguments().getLong(EXTRA_MAIL_BOX_ID);
    }

    /**
     * Returns 0 until the mailbox has been loaded.
     */
    public int getMailboxType() {
        if (mailbox != null) {
            return mailbox.mType;
        }
        return 0;
    }
}
