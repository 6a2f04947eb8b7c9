/*
 * Builds and runs the custom action bar of the secure conversation detail page: a back/expand
 * button, a delete button and a "more" pop-up menu. The menu items are shown or hidden from the
 * current folder and conversation. Each click is logged to statistics, then forwarded to a
 * ConversationActionBarCallback, which is the detail fragment. initConversationActionBar, reached
 * through setSupportExpand, must run first, since it creates mBackBtn and sets that callback. The
 * back button's icon and spoken description follow two flags: whether the page can expand, and
 * whether setExpanded last reported it expanded. The inner CalendarRemindDialog turns a chosen
 * preset into a Calendar time and files a calendar reminder for the current conversation.
 */
package com.velberia.mail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import miuix.appcompat.app.ActionBar;

import com.android.email.R;
import com.velberia.contact.ui.BContactCons;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.EmailBodyEvent;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.emailcommon.utility.Utility;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.detailcontent.SecureConversationDetailFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import miuix.appcompat.app.WpsAlertDialog;
import miuix.appcompat.widget.PopupMenu;
import miuix.pickerwidget.widget.DateTimePicker;

public class MailActionBarViewController {
    /**
     * Null until initConversationActionBar assigns the detail fragment, which is why the menu
     * handlers check it before each call.
     */
    private ConversationActionBarCallback mActionBarOperation;
    private Folder mFolder;
    /**
     * A new menu is built on every tap of the more button. This field holds only the latest one,
     * which dismiss closes.
     */
    private PopupMenu mPopupMenu;
    /**
     * calendar remind dialog//日程提醒
     */
    private WpsAlertDialog mCalendarRemindDialog = null;

    private View mBackBtn;

    /**
     * When true, the back button shows expand/shrink icons and toggles the page width instead of
     * going back.
     */
    private boolean mIsCanFragmentExpand = false;
    /**
     * The page's current expanded state as last pushed by onBackBtnStateChanged. It decides
     * between the shrink and expand icons.
     */
    private boolean mIsFragmentExpand = false;
    private Activity mActivity;
    private SecureConversationDetailFragment mDetailFragment;
    /**
     * When true, the delete and more buttons are hidden at the end of initConversationActionBar.
     */
    private boolean misRemoteSearch;

    public MailActionBarViewController(SecureConversationDetailFragment detailFragment,
            Folder folder, boolean misRemoteSearch) {
        // Taken once at construction. It is null if the fragment was not attached yet, a case that
        // updateBackBtn and CalendarRemindDialog both check.
        mActivity = detailFragment.getActivity();
        mDetailFragment = detailFragment;
        mFolder = folder;
        this.misRemoteSearch = misRemoteSearch;
    }

    public void onBackBtnStateChanged(boolean isExpand) {
        mIsFragmentExpand = isExpand;
        updateBackBtn();
    }

    /**
     * Replaces the fragment's action bar with an inflated custom layout and wires its buttons.
     * Each call inflates a fresh layout and re-finds mBackBtn, so earlier views and their
     * listeners are dropped.
     */
    public void initConversationActionBar(final boolean canExpand) {
        final ActionBar actionBar = mDetailFragment.getActionBar();
        final Context context = mDetailFragment.getThemedContext();
        Utils.setActionBarBigTitleDisable(actionBar);
        actionBar.removeAllTabs();
        mActionBarOperation = mDetailFragment;
        // Inflated with a null parent; the match-parent layout params come from setCustomView on
        // the next lines instead.
        RelativeLayout customActionBar = (RelativeLayout) LayoutInflater.from(
                actionBar.getThemedContext()).inflate(R.layout.conversation_action_bar_layout, null);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(customActionBar, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The title container acts as the back button. It must be looked up before setbackBtn,
        // which both updates its icon and attaches its click listener.
        mBackBtn = customActionBar.findViewById(R.id.title_container);
        setbackBtn(canExpand);
        final View deleteBtn = customActionBar.findViewById(R.id.message_delete_button);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Delete is recorded with both statistics agents before the fragment performs it.
                KingsoftAgent.onEventHappened("WPSMAIL_CON_31");
                KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "delete"));
                MailActionBarViewController.this.mActionBarOperation.delete();
            }
        });
        final View actionBarSwitchView = customActionBar
                .findViewById(R.id.action_bar_switch_container);
        actionBarSwitchView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View anchor) {
                KingsoftAgent.onEventHappened("WPSMAIL_CON_32");
                KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "more"));
                // The menu is rebuilt on every tap, so item visibility always reflects the folder
                // and conversation at that moment.
                mPopupMenu = new PopupMenu(context, anchor);
                mPopupMenu.inflate(R.menu.conversation_view_actionbar);
                final Menu menu = mPopupMenu.getMenu();
                // Print is hidden every time, so this menu never offers it.
                menu.findItem(R.id.message_print).setVisible(false);
                if (!MailActionBarViewController.this.mActionBarOperation.supportCreateFilterRule()) {
                    menu.findItem(R.id.email_filter_rule).setVisible(false);
                }

                final com.email.sdk.api.Conversation currentConversation = MailActionBarViewController.this.mActionBarOperation.getCurrentConversation();
                // With no current conversation the method returns before attaching the item
                // listener and calling show, so no menu appears.
                if (currentConversation == null) {
                    return;
                }
                // When starring is supported, exactly one of star and unstar is visible, chosen
                // from isStarred. For example, a starred conversation shows only "un star".
                if (MailActionBarViewController.this.mActionBarOperation.supportsStar()) {
                    menu.findItem(R.id.message_un_star).setVisible(currentConversation.isStarred());
                    menu.findItem(R.id.message_star).setVisible(!currentConversation.isStarred());
                } else {
                    menu.findItem(R.id.message_un_star).setVisible(false);
                    menu.findItem(R.id.message_star).setVisible(false);
                }
                if (!isEnableMove(MailActionBarViewController.this.mFolder)) {
                    menu.findItem(R.id.message_move).setVisible(false);
                }
                // Folder rules come first: spam, draft, sent and outbox folders never offer spam.
                // With a null folder noSupportSpam is false, so the fragment's supportSpam
                // decides.
                if (noSupportSpam(MailActionBarViewController.this.mFolder)) {
                    menu.findItem(R.id.message_spam).setVisible(false);
                } else if (!MailActionBarViewController.this.mActionBarOperation.supportSpam()) {
                    menu.findItem(R.id.message_spam).setVisible(false);
                }
                // Unspam appears only inside a spam folder, and only when spam is supported at
                // all.
                if (supportUnSpam(MailActionBarViewController.this.mFolder)) {
                    menu.findItem(R.id.message_un_spam).setVisible(true);
                } else {
                    menu.findItem(R.id.message_un_spam).setVisible(false);
                }
                // The listener returns true for every item, including ids with no case below.
                MailActionBarViewController.this.mPopupMenu.setOnMenuItemClickListener(item -> {
                    int itemId = item.getItemId();

                    switch (itemId) {
                        case R.id.quick_translate:
                            KsoStatProxy.getInstance().onEventHappened(new EmailBodyEvent("translation"));
                            if (MailActionBarViewController.this.mActionBarOperation != null)
                                MailActionBarViewController.this.mActionBarOperation.quickTranslate();
                            break;
                        case R.id.message_read:
                            KsoStatProxy.getInstance().onEventHappened(new EmailBodyEvent("moreunread"));
                            if (MailActionBarViewController.this.mActionBarOperation != null)
                                MailActionBarViewController.this.mActionBarOperation.markUnRead();
                            break;
                        case R.id.message_star:
                            if (MailActionBarViewController.this.mActionBarOperation != null) {
                                MailActionBarViewController.this.mActionBarOperation.star();
                                KsoStatProxy.getInstance().onEventHappened(new EmailBodyEvent("morestar"));
                            }
                            break;
                        case R.id.message_un_star:
                            if (MailActionBarViewController.this.mActionBarOperation != null) {
                                MailActionBarViewController.this.mActionBarOperation.star();
                                KsoStatProxy.getInstance().onEventHappened(new EmailBodyEvent("morecstar"));
                            }
                            break;
                        case R.id.email_filter_rule:
                            if (MailActionBarViewController.this.mActionBarOperation != null)
                                MailActionBarViewController.this.mActionBarOperation.createFilterRule();
                            break;

                        // Opens a single-choice list with index 0 (REMIND_TONIGHT) preselected.
                        // The chosen index reaches CalendarRemindDialog as which, so the string
                        // array's order must line up with its REMIND_ constants.
                        case R.id.message_alarm:
                            //日程提醒
                            KsoStatProxy.getInstance().onEventHappened(new EmailBodyEvent("morecalendar"));
                            mCalendarRemindDialog = new WpsAlertDialog.Builder(context)
                                    .setTitle(R.string.calendar_remind_dialog_title)
                                    .setSingleChoiceItems(
                                            context.getResources().getStringArray(
                                                    R.array.calendar_remind_string_array), 0,
                                            new CalendarRemindDialog(mActivity, currentConversation))
                                    .create();
                            mCalendarRemindDialog.show();
                            break;
                        case R.id.message_share:
                            KsoStatProxy.getInstance().onEventHappened(new EmailBodyEvent("moreshare"));
                            if (MailActionBarViewController.this.mActionBarOperation != null)
                                MailActionBarViewController.this.mActionBarOperation.share();
                            break;
                        case R.id.message_print:
                            if (MailActionBarViewController.this.mActionBarOperation != null)
                                MailActionBarViewController.this.mActionBarOperation.print();
                            break;
                        case R.id.message_move:
                            KsoStatProxy.getInstance().onEventHappened(new EmailBodyEvent("moremove"));
                            if (MailActionBarViewController.this.mActionBarOperation != null)
                                MailActionBarViewController.this.mActionBarOperation.moveTo();
                            break;
                        case R.id.message_spam:
                            KsoStatProxy.getInstance().onEventHappened(new EmailBodyEvent("morereport"));
                            if (MailActionBarViewController.this.mActionBarOperation != null)
                                MailActionBarViewController.this.mActionBarOperation.spam();
                            break;
                        case R.id.message_un_spam:
                            if (MailActionBarViewController.this.mActionBarOperation != null)
                                MailActionBarViewController.this.mActionBarOperation.unSpam();
                            break;
                        case R.id.message_pdf:
                            KsoStatProxy.getInstance().onEventHappened(new EmailBodyEvent("morepdf"));
                            if (MailActionBarViewController.this.mActionBarOperation != null) {
                                MailActionBarViewController.this.mActionBarOperation.pdf();
                            }
                            break;
                    }
                    return true;
                });
                MailActionBarViewController.this.mPopupMenu.show();
            }
        });
        // For a remote search result the two buttons are hidden, although their listeners were
        // already attached above.
        if (misRemoteSearch) {
            deleteBtn.setVisibility(View.GONE);
            actionBarSwitchView.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing until initConversationActionBar has found mBackBtn or while the activity is
     * null. For example, canExpand=true with expanded=true gives the shrink icon and the "shrink"
     * description, while canExpand=false gives the back arrow and "back".
     */
    private void updateBackBtn() {
        if (mBackBtn == null || mActivity == null) {
            return;
        }
        ImageView backImageView = mBackBtn.findViewById(R.id.conversation_home_btn);
        int resID = R.drawable.ic_action_back;
        if (mIsCanFragmentExpand) {
            if (mIsFragmentExpand) {
                resID = R.drawable.fragment_shrink_icon;
            } else {
                resID = R.drawable.fragment_expand_icon;
            }
        }
        backImageView.setImageResource(resID);
        String contentDescription = mActivity.getString(R.string.back);
        if (mIsCanFragmentExpand) {
            if (mIsFragmentExpand) {
                contentDescription = mActivity.getString(R.string.shrink);
            } else {
                contentDescription = mActivity.getString(R.string.quick_reply_expend);
            }
        } else {
            contentDescription = mActivity.getString(R.string.back);
        }
        backImageView.setContentDescription(contentDescription);
    }

    /**
     * Stores the flag and refreshes the icon. The click listener reads both flags at tap time, so
     * later setExpanded calls change what a tap does.
     */
    private void setbackBtn(boolean isCanExpand) {
        mIsCanFragmentExpand = isCanExpand;
        updateBackBtn();
        mBackBtn.setOnClickListener(view -> {
            if (mIsCanFragmentExpand) {
                // Asks the fragment for the opposite of the current state; the icon changes only
                // when setExpanded reports the new state back.
                mDetailFragment.expandFragment(!mIsFragmentExpand);
            } else {
                // Closes any open pop-up menu before the fragment handles back.
                dismiss();
                mDetailFragment.handleOnBackPressed();
            }
        });
    }

    /**
     * Closes only the most recently built pop-up menu; does nothing if none was ever shown.
     */
    public void dismiss() {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
    }

    /**
     * A null folder gives false. Otherwise the result depends on the folder reporting capability
     * bit 0x00004000.
     */
    public boolean isEnableMove(Folder mFolder) {
        return mFolder != null && mFolder.supportsCapability(0x00004000);

    }

    /**
     * Returns false for a null folder, which leaves the decision to the callback's supportSpam.
     */
    private boolean noSupportSpam(Folder mFolder) {
        if (mFolder == null)
            return false;

        return (mFolder.isSpam() || mFolder.isDraft() || mFolder.isSent() || mFolder.isOutbox()
                || !BContactCons.isSupportSpam());
    }

    /**
     * True only for a non-null spam folder while spam is supported globally.
     */
    private boolean supportUnSpam(Folder mFolder) {
        return mFolder != null && mFolder.isSpam() && BContactCons.isSupportSpam();
    }

    /**
     * 日程提醒
     */
    public class CalendarRemindDialog implements DialogInterface.OnClickListener {

        /**
         * Hour of day (24-hour clock) used as "tonight".
         */
        public final static int TONIGHT_TIME = 18;

        public final static int STEP_DAY = 1;
        public final static int STEP_MONTH = 1;
        public final static int WEEK_DAYS = 7;
        public final static int STEP_HOUR = 1;

        /**
         * Positions in the reminder preset list. onClick receives one of these as which.
         */
        public final static int REMIND_TONIGHT = 0;
        public final static int REMIND_TOMORROW = 1;
        public final static int REMIND_WEEKEND = 2;
        public final static int REMIND_NEXTWEEK = 3;
        public final static int REMIND_MONTH_LATER = 4;
        public final static int REMIND_PICK_DATE = 5;

        private com.email.sdk.api.Conversation conversation;
        private Activity activity;

        public CalendarRemindDialog(Activity activity, com.email.sdk.api.Conversation conversation) {
            this.activity = activity;
            this.conversation = conversation;
        }

        /**
         * Computes the reminder time from the current moment and files it, unless the custom-date
         * option takes over.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            boolean pickDate = false;
            // With no activity it returns before dismissing the list or filing anything.
            if (this.activity == null) {
                return;
            }
            Calendar cal = GregorianCalendar.getInstance();
            switch (which) {
                case REMIND_TONIGHT:
                    // For example, at 14:25 it adds 4 hours and zeroes the minutes, giving 18:00.
                    // At 20:25 it gives 21:25, one hour later.
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    if (hour >= TONIGHT_TIME) {
                        cal.add(Calendar.HOUR_OF_DAY, STEP_HOUR);
                    } else {
                        cal.add(Calendar.HOUR_OF_DAY, TONIGHT_TIME - hour);
                        cal.set(Calendar.MINUTE, 0);
                    }
                    break;
                case REMIND_TOMORROW:
                    // Same time of day, one day later.
                    cal.add(Calendar.DAY_OF_MONTH, STEP_DAY);
                    break;
                case REMIND_WEEKEND:
                    // Calendar numbers days from Sunday=1 to Saturday=7, so this moves to
                    // Saturday. For example, Wednesday (4) adds 3 days. On Saturday it adds 0,
                    // keeping today.
                    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                    cal.add(Calendar.DAY_OF_MONTH, WEEK_DAYS - dayOfWeek);
                    break;
                case REMIND_NEXTWEEK:
                    // Same weekday and time, seven days later.
                    cal.add(Calendar.DAY_OF_MONTH, WEEK_DAYS);
                    break;
                case REMIND_MONTH_LATER:
                    // Calendar.add clamps to the last valid day, so January 31 becomes the end of
                    // February.
                    cal.add(Calendar.MONTH, STEP_MONTH);
                    break;
                case REMIND_PICK_DATE:
                    pickDate();
                    // Stops the immediate reminder below, because the date dialog files its own
                    // when confirmed.
                    pickDate = true;
                    break;
                default:
                    break;
            }
            // The preset list closes even on the custom-date path; the date dialog was already
            // shown on top of it.
            mCalendarRemindDialog.dismiss();
            if (!pickDate) {
                Utility.calendarRemind(this.activity, conversation.getSubject(), conversation.getSnippet(),
                        cal, conversation.getId(), conversation.getDateMs(), false);
            }
        }

        /**
         * Shows a date-time picker dialog and files a reminder only on OK. Cancel does nothing.
         */
        private void pickDate() {
            View view = LayoutInflater.from(this.activity).inflate(
                    R.layout.calendar_remind_pick_date_view, null);
            DateTimePicker dateAndTimePicker = view
                    .findViewById(miuix.appcompat.R.id.datetime_picker);
            // Starts at the moment the dialog opens and follows the picker only through the change
            // listener. If OK is pressed without any change, the reminder uses that opening time.
            final Calendar calendarPick = GregorianCalendar.getInstance();
            dateAndTimePicker.setOnTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {

                @Override
                public void onDateTimeChanged(DateTimePicker view, long time) {
                    calendarPick.setTimeInMillis(time);
                }
            });

            new WpsAlertDialog.Builder(this.activity)
                    .setView(view)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utility.calendarRemind(CalendarRemindDialog.this.activity,
                                    conversation.getSubject(), conversation.getSnippet(), calendarPick,
                                    conversation.getId(), conversation.getDateMs(), false);
                        }
                    }).setNegativeButton(R.string.cancel, null).create().show();
        }

    }


    // The detail page's calls (multiwindow SecureConversationDetailFragment).

    /** Sets the bar up for the page; canExpand: whether the page can widen to the whole window (its back button). */
    public void setSupportExpand(boolean canExpand) {
        // Each call rebuilds the whole bar, including its buttons and listeners.
        initConversationActionBar(canExpand);
    }

    public void setExpanded(boolean isExpand) {
        // Updates the expanded flag and redraws the back button's icon and description.
        onBackBtnStateChanged(isExpand);
    }

    /** A screen reader starts on the bar's back button. */
    public void focusFirstAccessibilityView() {
        // Does nothing before the bar has been built.
        if (mBackBtn != null) {
            mBackBtn.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /** The bar's actions are its own buttons and pop-up menu: it adds nothing to the page's options menu. */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false adds no items to the page's options menu.
        return false;
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Returns false for every item, leaving the selection to other handlers.
     */
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return false;
    }
}
