package com.android.email.activity;

import flyme.support.v7.app.AppCompatActivity;

import com.android.email.IAppBarLayout;
import com.android.email.R;
import com.android.emailcommon.provider.Mailbox;

/**
 * The other builds' main mail screen (account, mailbox and message panes under their UI controller). Its dialogs
 * (password expiry) and controllers (eye recognition) are handed this activity; the members that its other callers
 * name come with them.
 */
public class EmailActivity extends AppCompatActivity {

    /**
     * The Meizu lists' app bar: the container of the header view a list puts there (R.id.view_container, when the
     * screen's layout has it), the mailbox whose header it is (-7 the attachment list), and the lists told of its
     * bottom edge.
     */
    private android.view.ViewGroup appBarContainer;
    private android.view.View appBarView;
    private long appbarHeaderType = Mailbox.NO_MAILBOX;
    private final java.util.List<IAppBarLayout> appBarLayouts = new java.util.ArrayList<>();
    /** While a list animates, touches wait. */
    private boolean animating;

    public void initAppBar() {
        if (appBarContainer == null) {
            appBarContainer = findViewById(R.id.view_container);
            if (appBarContainer != null) {
                appBarContainer.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
                    if (b != ob) {
                        for (IAppBarLayout layout : new java.util.ArrayList<>(appBarLayouts)) {
                            layout.setVerticalOffset(b);
                            layout.onAppBarBottomChanged(b);
                        }
                    }
                });
            }
        }
        if (appBarContainer != null) {
            appBarContainer.setVisibility(android.view.View.VISIBLE);
            if (appBarView != null && appBarView.getParent() == null) {
                appBarContainer.addView(appBarView);
            }
        }
    }

    /** Opens the program at the account's mailbox (its start screen with the mailbox's ui uri). */
    public static android.content.Intent createOpenMailboxIntent(android.app.Activity activity, long accountId,
            long mailboxId) {
        return com.android.emailcommon.utility.IntentUtilities.createOpenMailboxIntent(activity, accountId, mailboxId,
                null);
    }

    /** Whether the screen's right pane (the message beside the list) is shown. */
    public boolean isRightLayoutVisible() {
        android.view.View right = findViewById(R.id.right_layout);
        return right != null && right.getVisibility() == android.view.View.VISIBLE;
    }

    /** Puts the list's header view in the app bar, in place of the one there. */
    public void addViewToAppbarLayout(android.view.View view) {
        removeAppbarHeader();
        appBarView = view;
        if (appBarContainer != null && view.getParent() == null) {
            appBarContainer.addView(view);
        }
    }

    public void removeAppbarHeader() {
        if (appBarContainer != null && appBarView != null) {
            appBarContainer.removeView(appBarView);
        }
        appBarView = null;
    }

    /** Hides the app bar (a list's search, which brings its own search bar). */
    public void hideAppBarView() {
        if (appBarContainer != null) {
            appBarContainer.setVisibility(android.view.View.GONE);
        }
    }

    /** The mailbox whose header the app bar shows (-7 the attachment list). */
    public void setAppbarHeaderType(long mailboxId) {
        appbarHeaderType = mailboxId;
    }

    public long getAppbarHeaderType() {
        return appbarHeaderType;
    }

    /** The app bar shows the mailbox's list: its header, and the mailbox's name as the title. */
    public void setAccountMenu(long mailboxId) {
        setAppbarHeaderType(mailboxId);
        String title = com.android.email.FolderProperties.getInstance(this).getSummaryForId(mailboxId);
        if (title == null) {
            Mailbox mailbox = Mailbox.restoreMailboxWithId(this, mailboxId);
            title = mailbox == null ? null : mailbox.mDisplayName;
        }
        if (title != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /** A list (IAppBarLayout) hears of the app bar's bottom edge while it is attached. */
    public void addAppBarLayout(IAppBarLayout layout) {
        if (!appBarLayouts.contains(layout)) {
            appBarLayouts.add(layout);
        }
    }

    public void removeAppBarLayout(IAppBarLayout layout) {
        appBarLayouts.remove(layout);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent event) {
        return animating || super.dispatchTouchEvent(event);
    }

    /** The controller of the panes; this stand-in makes none. */
    private UIControllerBase mUIController;

    public UIControllerBase getUIController() {
        return mUIController;
    }

    /**
     * The other builds set their panes up again from the intent (the account it names, else the default one); this
     * stand-in shows no panes, so there is nothing to set up again.
     */
    public void initFromIntent() {
    }

    /**
     * The other builds keep the error their banner shows for an account until it is cleared; this stand-in shows no
     * banner and keeps no error, so there is none to clear.
     */
    public static void clearExceptionTypeForAccount(android.content.Context context, long accountId) {
    }

    /** The other builds hide their error banner before another notice shows; this stand-in shows none. */
    public static void dismissErrorMessageSilently() {
    }

    /** As clearExceptionTypeForAccount, for every account: this stand-in keeps no error, so there is none to clear. */
    public static void clearExceptionTypeForAllAccounts(android.content.Context context) {
    }

    /** The intent that opens the account (its inbox) in this screen. */
    public static android.content.Intent createOpenAccountIntent(android.app.Activity activity, long accountId) {
        return new android.content.Intent(activity, EmailActivity.class).putExtra("account_id", accountId);
    }

    /** Opens the combined inboxes (mailbox -2) of the accounts, from the given one. */
    public static void openAllInboxes(android.app.Activity activity, long accountId) {
        activity.startActivity(createMailboxIntent(activity, accountId, -2L));
    }

    /** Starts this screen again from nothing (an account was removed or none is left) and closes the old one. */
    public static void restart(android.app.Activity activity) {
        activity.startActivity(new android.content.Intent(activity, EmailActivity.class)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                        | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    /** No account is left to send or read from: the account setup starts. */
    public static void handleNoAccounts(android.app.Activity activity) {
        com.android.email.activity.setup.AccountSetupSelectActivity.start(activity);
    }

    /** The shown list's message count is the title bar's subtitle. */
    public void setMessageCount(int count) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(count > 0 ? String.valueOf(count) : null);
        }
    }

    /** A list's selection started or ended, or the account pane closed, or a refresh started or ended: the menu is read again. */
    public void setSelectionMode(boolean selectionMode) {
        invalidateOptionsMenu();
    }

    public void closeAccountSelection() {
        invalidateOptionsMenu();
    }

    public void updateRefreshProgress() {
        invalidateOptionsMenu();
    }

    /**
     * The intent that opens the account's mailbox in this screen (-3 the combined unread mail, -4 the VIPs' mail),
     * under the extras the Meizu list screens read.
     */
    public static android.content.Intent createMailboxIntent(android.content.Context context, long accountId,
            long mailboxId) {
        return new android.content.Intent(context, EmailActivity.class)
                .putExtra("account_id", accountId)
                .putExtra("mailbox_id", mailboxId)
                .setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Opens this screen on the account (its default mailbox), as the setup screens do for an account that exists. */
    public static void startForAccount(android.content.Context context, long accountId) {
        context.startActivity(new android.content.Intent(context, EmailActivity.class).putExtra("account_id", accountId));
    }

    /** The message list's sort order the sort dialog chose (its real order number). */
    private int sortQueryMethod;

    public void setSortQueryMethod(int orderType) {
        sortQueryMethod = orderType;
    }

    /**
     * The Samsung screens' error banner of an account (its message and a fix action): the
     * program's screens have no banner, so the message shows as a toast; the fix stays with the
     * caller (its dialog offers it again).
     */
    public static void showErrorBanner(com.android.emailcommon.provider.Account account, String message,
            int actionTextId, android.content.Intent fixIntent) {
        android.widget.Toast.makeText(com.android.email.EmailApplication.getAppContext(), message,
                android.widget.Toast.LENGTH_LONG).show();
    }
}
