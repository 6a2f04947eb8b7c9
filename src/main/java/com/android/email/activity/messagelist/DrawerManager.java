/*
 * Runs the account drawer of the message list. It ties the DrawerLayout, its ActionBarDrawerToggle
 * and the account ListView with its AccountDrawerAdapter together. Taps on drawer rows go to the
 * FolderWatcher for mailbox and account changes, to the Callback for opening a mailbox list, or to
 * other activities. The rows come from loader 1029, which restartAccounts creates or, once a
 * cursor has arrived, refreshes in place through mActiveLoader. The host activity must forward
 * touches through dispatchTouchEvent and call onResume, onConfigurationChanged and onDestroy. In
 * interactive tutorial mode, those paths and the key and touch listeners block most input and
 * place a help popup over the drawer item the tutorial points at.
 */
package com.android.email.activity.messagelist;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.email.Email;
import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.setup.AccountSecurity;
import com.android.email.activity.setup.AccountSettingsXL;
import com.android.email.activity.utils.InteractiveTutorialHelper;
import com.android.email.activity.utils.InteractiveTutorialPopup;
import com.android.email.messageview.SavedEmail;
import com.android.email.util.EmailFeature;
import com.android.email.util.RecycleUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;
import com.samsung.android.multiwindow.MultiWindowStyle;

public class DrawerManager {
    private final String TAG = "DrawerManager";

    private final Context mContext;
    private final Activity mHostActivity;
    private final FolderWatcher mFolderWatcher;
    /**
     * Supplies the drawer rows; the click handler classifies each position through its isAccount,
     * getMailboxId and getAccountId.
     */
    AccountDrawerAdapter mAccountDrawerAdapter;

    /**
     * Last state reported by the toggle's onDrawerStateChanged; isDrawerMoving treats anything but
     * STATE_IDLE as movement, and onConfigurationChanged resizes only while idle.
     */
    private int mDrawerState = DrawerLayout.STATE_IDLE;
    /**
     * Package-visible so AccountListFocusRunnable can request focus on it.
     */
    final ListView mAccountDrawerListView;
    /**
     * Drawer width in pixels from R.dimen.message_list_drawer_width; static, so every constructor
     * call overwrites the value shared by all instances, and setHandleWidth passes it to the
     * adapter.
     */
    private static int sDrawerMailboxList = 0;
    private final ViewGroup mAccountDrawerLayout;
    private final View mDrawerHandleLayout;
    /**
     * Bound to the looper of the thread that builds this manager; delays help-popup placement and
     * the saved-email launch.
     */
    final Handler mHandler;
    /**
     * Tutorial help popup now in use, if any; a new help replaces it, and it is destroyed on
     * onDestroy, dismissHelpPopup or a settings launch from the drawer.
     */
    private InteractiveTutorialPopup mInteractivePopup;
    private final View mAccoutDrawerBottomSetting;
    final ActionBarDrawerToggle mDrawerToggle;
    private final Callback mCallback;
    private final DrawerLayout mListNavigationDrawer;
    private ActionBar mActionBar;
    /**
     * Loader that last delivered a cursor. While it is neither abandoned nor reset,
     * restartAccounts reuses it instead of recreating loader 1029. Null before the first load and
     * after a reset or stopAccountLoader.
     */
    private AccountDrawerAdapter.AccountDrawerLoader mActiveLoader = null;
    /**
     * Top of the window's visible frame, computed lazily by calcStatuBarHeight; 0 means not yet
     * computed.
     */
    private int mStatusBarHeight = 0;

    /**
     * Intent action of the host activity; picks which tutorial help (signature or priority sender)
     * this drawer serves.
     */
    private String mAction = null;
    /**
     * Last row selected by key under the premium-folder feature; onNothingSelected restores its
     * divider and clears it.
     */
    private View mLastFocusedListItem;

    /**
     * Returns the flag set through setDrawerOpenState; this class only stores and returns it.
     */
    public boolean drawerShouldOpen() {
        return mShouldDrawerOpen;
    }

    public void setDrawerOpenState(boolean bool) {
        mShouldDrawerOpen = bool;
    }
    /**
     * Callback notified when the account drawer is opened or closed.
     */
    public interface Callback {

        /**
         * Called when the account drawer has been opened or closed.
         */
        public void onDrawerStateChanged(boolean opened);

        /**
         * Called when the current list should open a new account's mailbox list.
         *
         * @param currAccountId new accountId to be opened.
         */
        public void openMailboxList(long currAccountId);

    }

    /**
     * Expects baseLayout to already hold the handle, drawer layout, account list and edit views,
     * because every lookup result below is dereferenced without a null check. It also reads the
     * activity's action bar once, for isTouchOnActionBar.
     */
    public DrawerManager(
            final Activity hostActivity, DrawerLayout baseLayout, Callback callback,
            FolderWatcher folderWatcher) {

        // Resources, feature checks and the click handler's startActivity calls use the base
        // context; starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK,
        // which those intents set.
        mContext = hostActivity.getBaseContext();
        mFolderWatcher = folderWatcher;
        mHostActivity = hostActivity;
        mActionBar = mHostActivity.getActionBar();
        mHandler = new Handler();
        mCallback = callback;
        sDrawerMailboxList = mContext.getResources().getDimensionPixelSize(
                R.dimen.message_list_drawer_width);
        mListNavigationDrawer = baseLayout;
        mDrawerHandleLayout = baseLayout.findViewById(R.id.middle_right_pane_linear_layout);
        // mDrawerTouch always returns false, so touches on the handle still get the view's normal
        // handling.
        mDrawerHandleLayout.setOnTouchListener(mDrawerTouch);
        mAccountDrawerLayout = (ViewGroup) baseLayout.findViewById(R.id.account_drawer_list_layout);
        mAccountDrawerListView = (ListView) mAccountDrawerLayout
                .findViewById(R.id.account_drawer_list);

        // On this carrier build string or device flag, the list gets an alternate background
        // drawable.
        if("jactivelteuc".equals(Email.BUILD_CARRIER) || Utility.IS_DEVICE_MEGA2) {
            mAccountDrawerListView.setBackground(mContext.getResources().getDrawable(R.drawable.tw_drawer_bg_holo_light_tft));
        }
        mAction = InteractiveTutorialHelper.getIntentAction(mHostActivity);

        // In the signature tutorial, mTouchListener swallows list touches and shows the
        // invalid-action notice.
        if (InteractiveTutorialHelper.isHelpSignatureAction(mAction)) {
            mAccountDrawerListView.setOnTouchListener(mTouchListener);
        }

        // Under the premium-folder feature: on D-pad up or down key-down, the divider of the
        // currently selected mailbox row becomes VISIBLE; on key-up, the divider of the row then
        // selected becomes INVISIBLE, keeping its space. The listener always returns false, so the
        // list still moves the selection.
        if (EmailFeature.isChinesePremiumFolder(mContext)) {
            mAccountDrawerListView.setOnKeyListener(
                    new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (EmailFeature.isChinesePremiumFolder(mContext)
                                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                                View sv = mAccountDrawerListView.getSelectedView();
                                if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                                        || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
                                        && sv != null && sv.getId() == R.id.drawer_list_item) {
                                    View viewAccount = sv.findViewById(R.id.account_list_drawer_account_item);
                                    View viewMailbox = sv.findViewById(R.id.account_list_drawer_mailbox_item);
                                    View divider = sv.findViewById(R.id.divider_line);

                                    // A row qualifies only when its account part is GONE and its
                                    // mailbox part VISIBLE; if any of the three child views is
                                    // missing, the row is left alone.
                                    if (viewAccount != null && viewMailbox != null && divider != null
                                            && viewAccount.getVisibility() == View.GONE
                                            && viewMailbox.getVisibility() == View.VISIBLE) {
                                        divider.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (EmailFeature.isChinesePremiumFolder(mContext)
                                    && event.getAction() == KeyEvent.ACTION_UP) {
                                View sv = mAccountDrawerListView.getSelectedView();
                                if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                                        || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
                                        && sv != null && sv.getId() == R.id.drawer_list_item) {
                                    View viewAccount = sv.findViewById(R.id.account_list_drawer_account_item);
                                    View viewMailbox = sv.findViewById(R.id.account_list_drawer_mailbox_item);
                                    View divider = sv.findViewById(R.id.divider_line);

                                    if (viewAccount != null && viewMailbox != null && divider != null
                                            && viewAccount.getVisibility() == View.GONE
                                            && viewMailbox.getVisibility() == View.VISIBLE) {
                                        divider.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                            return false;
                        }
                    }
                );

        }

        // Gives accessibility focus to each row selected by key; under the premium-folder feature
        // it also remembers the row so onNothingSelected can restore its divider.
        mAccountDrawerListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                if (view != null) {
                    if (EmailFeature.isChinesePremiumFolder(mContext)) {
                        mLastFocusedListItem = view;
                    }

                    view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                }
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {
                if (EmailFeature.isChinesePremiumFolder(mContext)
                        && mLastFocusedListItem != null) {
                    if (mLastFocusedListItem.getId() == R.id.drawer_list_item) {
                        View viewAccount = mLastFocusedListItem.findViewById(R.id.account_list_drawer_account_item);
                        View viewMailbox = mLastFocusedListItem.findViewById(R.id.account_list_drawer_mailbox_item);
                        View divider = mLastFocusedListItem.findViewById(R.id.divider_line);

                        if (viewAccount != null && viewMailbox != null && divider != null
                                && viewAccount.getVisibility() == View.GONE
                                && viewMailbox.getVisibility() == View.VISIBLE) {
                            divider.setVisibility(View.VISIBLE);
                        }
                    }

                    mLastFocusedListItem = null;
                }
            }
        });

        mAccoutDrawerBottomSetting = mAccountDrawerLayout.findViewById(R.id.drawer_account_edit_text);
        // Blocked with the invalid-action notice during the priority-sender tutorial. Otherwise it
        // opens the account settings list; in any tutorial mode it also disables the button,
        // destroys the popup and finishes the host activity.
        mAccoutDrawerBottomSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (InteractiveTutorialHelper.isHelpPrioritySenderAction(mAction)) {
                    InteractiveTutorialHelper.showInvalidAction(mHostActivity);
                } else {
                    AccountSettingsXL.actionSettingsAccountList(mHostActivity);
                    if (InteractiveTutorialHelper.isInteractiveTutorialMode(mHostActivity)) {
                        mAccoutDrawerBottomSetting.setEnabled(false);
                        if(mInteractivePopup != null) {
                            mInteractivePopup.destroyPopupWindow();
                        }
                        mHostActivity.finish();
                    }
                }
            }
        });

        // In the signature tutorial, mKeyListener handles keys on the list and the edit view. On
        // the list it replaces the premium-folder key listener set above, since a view keeps one
        // key listener.
        if (InteractiveTutorialHelper.isHelpSignatureAction(mAction)) {
            mAccountDrawerListView.setOnKeyListener(mKeyListener);
            mAccoutDrawerBottomSetting.setOnKeyListener(mKeyListener);
        }

        // In the priority-sender tutorial, touches on the edit view are swallowed with the
        // invalid-action notice.
        if (InteractiveTutorialHelper.isHelpPrioritySenderAction(mAction)) {
            mAccoutDrawerBottomSetting.setOnTouchListener(mTouchListener);
        }

        // Draws the drawer icon in the action bar and receives every drawer callback once
        // registered below; getDrawerToggle exposes it to the host.
        mDrawerToggle = new ActionBarDrawerToggle(
                hostActivity, /* host Activity */
                mListNavigationDrawer, /* DrawerLayout object */
                R.drawable.tw_ic_ab_drawer_holo_light, /* nav drawer image to replace 'Up' caret */
                R.string.description_drawer_open,  /* "open drawer" description for accessibility */
                R.string.description_drawer_close    /* "close drawer" description for accessibility */
                // The RTL layout flag of Samsung's toggle: the AndroidX toggle follows the layout direction itself.
        ) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public final void onDrawerClosed(View drawerView) {
                Log.v(TAG, "onDrawerClosed()");

                // The tutorial popup is dismissed so it does not stay over the screen once the
                // drawer has closed.
                if (mInteractivePopup != null) {
                    mInteractivePopup.dismiss();
                }
                mCallback.onDrawerStateChanged(false);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public final void onDrawerOpened(View drawerView) {
                Log.v(TAG, "onDrawerOpened()");
                // Reloads or refreshes the rows on each full open, so they follow the account and
                // mailbox currently in mFolderWatcher.
                restartAccounts();
                mCallback.onDrawerStateChanged(true);
                mAccountDrawerListView.invalidate();
            }

            /** The drawer's state (idle, dragging, settling), which isDrawerMoving and the touch handling read. */
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                mDrawerState = newState;
            }
        };

        // Registers the toggle as the DrawerLayout's listener; setFocusable(false) keeps the
        // drawer container itself out of focus traversal.
        mListNavigationDrawer.setDrawerListener(mDrawerToggle);
        mListNavigationDrawer.setFocusable(false);

        mAccountDrawerListView.setOnItemClickListener(mAccountDrawerListItemClick);

        // Rows may hold focusable children; with no choice mode, no row stays checked; divider
        // height 0 because rows carry their own divider_line view.
        mAccountDrawerListView.setItemsCanFocus(true);
        mAccountDrawerListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mAccountDrawerListView.setDividerHeight(0);
        mAccountDrawerAdapter = new AccountDrawerAdapter(hostActivity, mFolderWatcher);
        mAccountDrawerListView.setAdapter(mAccountDrawerAdapter);
        // Hands the static drawer width to the adapter; the orientation argument does not change
        // the value passed.
        setHandleWidth(mContext.getResources().getConfiguration().orientation);

        // Must run in the constructor so dispatchTouchEvent has a detector to feed.
        initDrawerListViewDetector();
    }

    /**
     * Tallies of consecutive pinch steps that grew or shrank the span; a step in one direction
     * zeroes the other tally, and onScaleEnd passes both to the adapter.
     */
    private int mExpandFactor;
    private int mShrinkFactor;
    private ScaleGestureDetector mScaleGestureDetectorForDrawer;
    /**
     * True from pinch start until onScaleEnd. While true, item clicks are ignored, and
     * dispatchTouchEvent returns it on the paths that reach its end.
     */
    private boolean mMultiTouchEnabled = false;
    /**
     * Adapter position of the priority-sender row, or -1 (ListView.INVALID_POSITION) until found;
     * forceUpdatePopup reuses it to re-anchor the popup.
     */
    private int mPrioritySenderPos = -1;
    /**
     * Read only by drawerShouldOpen and written only by setDrawerOpenState.
     */
    private boolean mShouldDrawerOpen = false;

    /**
     * In tutorial mode, consumes every touch and shows the invalid-action notice; otherwise
     * returns false so normal handling runs.
     */
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consume = true;

            boolean isInteractiveTutorialMode = InteractiveTutorialHelper.isInteractiveTutorialMode(mHostActivity);
            if (!isInteractiveTutorialMode) {
                consume = false;
            } else {
                InteractiveTutorialHelper.showInvalidAction(mHostActivity);
            }
            return consume;
        }
    };

    /**
     * Acts only in tutorial mode with a popup present. It consumes every non-down event, ends the
     * tutorial on Back, and on Enter or D-pad center over the edit view opens account settings and
     * finishes the host. Key-down events still return false, so the views handle them as well.
     */
    View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean retValue = false;
            if(isInteractiveTutorialMode() && mInteractivePopup != null) {
                if(event.getAction() != KeyEvent.ACTION_DOWN) {
                    retValue = true;
                } else {
                    switch(keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            dismissHelpPopup();
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            if(v.getId() == R.id.drawer_account_edit_text) { /* Account Edit Option */
                                AccountSettingsXL.actionSettingsAccountList(mHostActivity);
                                mAccoutDrawerBottomSetting.setEnabled(false);
                                if(mInteractivePopup != null) {
                                    mInteractivePopup.destroyPopupWindow();
                                }
                                mHostActivity.finish();
                            }
                            break;
                    }
                }
            }
            return retValue;
        }
    };

    private View.OnTouchListener mDrawerTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    /**
     * The adapter classifies the tapped position. Account header rows expand or collapse. Mailbox
     * id -50 toggles the filter. Two special account ids launch outside activities. Any other
     * mailbox id except -1 opens that mailbox. Mailbox id -1 opens an account's mailbox list after
     * a security-hold check.
     */
    private AdapterView.OnItemClickListener mAccountDrawerListItemClick
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapter, final View view, final int position,
                                final long id) {
            // A click that ends a pinch is dropped, so a two-finger zoom does not also open a row.
            if (mMultiTouchEnabled) {
                return;
            }

            boolean isAccount = mAccountDrawerAdapter.isAccount(position);
            long mailboxId = mAccountDrawerAdapter.getMailboxId(position);
            final long accountId = mAccountDrawerAdapter.getAccountId(position);
            if (isAccount) {
                // Uses updateArrow's result to decide whether to scroll, then redraws all rows so
                // the arrow and the child rows update.
                boolean shouldExpandView = mAccountDrawerAdapter.updateArrow(mContext, accountId);
                mAccountDrawerListView.invalidateViews();
                int listItemSize = mAccountDrawerAdapter.getCount();
                // Walks forward to the next account header or the list end. E.g. header at 3,
                // mailboxes at 4 to 6 and the next header at 7 give 7, so an expanding account
                // scrolls to 6, its last child.
                int viewIndexToScrollTo = position + 1;
                for (; viewIndexToScrollTo < listItemSize
                        && !mAccountDrawerAdapter.isAccount(viewIndexToScrollTo); viewIndexToScrollTo++) {
                }
                if (shouldExpandView) {
                    mAccountDrawerListView.smoothScrollToPosition(viewIndexToScrollTo - 1);
                }
            } else if (mailboxId == -50L) {
                // Filter toggle item
                mAccountDrawerAdapter.updateFilterState();
                mAccountDrawerListView.invalidateViews();
            } else if (accountId == 1152921509188145425L){
                // Approval list entries
                if (mailboxId == -15L){
                    Intent intent = new Intent("com.sds.intent.action.PENDING_LIST");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                } else if (mailboxId == -16L){
                    Intent intent = new Intent("com.sds.intent.action.APPROVED_LIST");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                } else if (mailboxId == -17L){
                    Intent intent = new Intent("com.sds.intent.action.SUBMITTED_LIST");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                }
            } else if (accountId == 1152921577907622161L) {
                // Shortcuts to the contacts and calendar apps
                if (mailboxId == -18L) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setComponent(new ComponentName("com.android.contacts",
                            "com.android.contacts.activities.PeopleActivity"));
                    mContext.startActivity(intent);
                } else if (mailboxId == -19L) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setComponent(new ComponentName("com.android.calendar",
                            "com.android.calendar.LaunchActivity"));
                    mContext.startActivity(intent);
                }
            } else if (mailboxId != -1L) {
                // The drawer close starts first; mailbox id -11 then opens SavedEmail for result
                // (request code 2) after 200 ms, and any other id goes to mFolderWatcher.
                closeAccountDrawer();
                if (mailboxId == -11L) {
                    // Saved emails
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent it = new Intent(mContext, SavedEmail.class);
                            mHostActivity.startActivityForResult(it, 2);
                        }
                    }, 200);
                } else {
                    mFolderWatcher.changeMailboxDelayed(mailboxId, false);
                }

            } else {
                // Mailbox id -1 marks an account row. For ids below this bound with no inbox (type
                // 0), the watcher switches to that account, or, for account id -1, to the
                // preferred account.
                final Bundle eargs = new Bundle();
                    if (accountId < 1152921504606846976L) {
                        Mailbox mailbox = Mailbox.restoreMailboxOfType(mContext, accountId,
                                0 /* inbox */);
                        if (mailbox == null) {
                            eargs.putBoolean("mailbox_incomplete", true);
                            if (accountId != -1L) {
                                mFolderWatcher.changeAccount(accountId, false);
                            } else {
                                Context context = mContext;
                                long defAccountId = Preferences.getPreferences(context)
                                        .getAccountId();
                                // Falls back from the preferred account to
                                // Account.getDefaultAccountId; if both give -1, the account is
                                // left unchanged.
                                defAccountId = (-1L == defAccountId) ? Account
                                        .getDefaultAccountId(context) : defAccountId;

                                if (defAccountId != -1L) {
                                    mFolderWatcher.changeAccount(defAccountId, false);
                                }
                            }
                       }
                    }
                    /*
                     * Check whether the account is on security hold before
                     * opening its mailbox list.
                     */
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            boolean checkStatus = true;
                                checkStatus = Account.isSecurityHold(mContext, accountId);
                            return checkStatus;
                        }

                        @Override
                        public void onPostExecute(Boolean status) {
                                if (status) {
                                    mHostActivity.startActivity(AccountSecurity
                                            .actionUpdateSecurityIntent(mHostActivity, accountId,
                                                    true));
                                } else {
                                    closeAccountDrawer();
                                    mCallback.openMailboxList(accountId);
                                }

                        }
                    }.execute();
            }
        }
    };

    /**
     * True while a drag or settle is under way, as last reported to the toggle.
     */
    public boolean isDrawerMoving() {
        return mListNavigationDrawer != null &&
                mDrawerState != DrawerLayout.STATE_IDLE;
    }

    /**
     * If the priority-sender popup is already showing, it is only re-anchored. Otherwise a new
     * popup is created and placed 500 ms later, provided the activity, a populated list and a
     * fully open, settled drawer are still there.
     */
    private void onProritySenderHelp() {
        if (mInteractivePopup != null && mInteractivePopup.isShowing() &&
                mInteractivePopup.getLayoutType() == InteractiveTutorialPopup.LAYOUT_TYPE.HELP_PRIORITY_SENDER) {
          forceUpdatePopup();
        } else {
            mInteractivePopup = new InteractiveTutorialPopup(mHostActivity,
                    InteractiveTutorialPopup.LAYOUT_TYPE.HELP_PRIORITY_SENDER);
            Runnable mHelpRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mInteractivePopup == null || mHostActivity == null ||
                            mHostActivity.isFinishing() || (mAccountDrawerListView == null) ||
                            mAccountDrawerListView.getChildCount() == 0 ||
                            isDrawerMoving() || !isDrawerOpen()) return;

                    mPrioritySenderPos = mAccountDrawerAdapter.getProiritySenderPosition();

                    if (mPrioritySenderPos != ListView.INVALID_POSITION) {
                        try {
                            // Selects the row, then anchors on its child view by turning the
                            // adapter position into a child index; e.g. position 8 with first
                            // visible position 5 uses child 3.
                            mAccountDrawerListView.setSelectionFromTop(mPrioritySenderPos, Integer.MAX_VALUE);
                            mInteractivePopup.setTouchable(false);
                            mInteractivePopup.drawPopupAtLocation(
                                    mAccountDrawerListView.getChildAt(mPrioritySenderPos
                                            - mAccountDrawerListView.getFirstVisiblePosition()));
                        } catch (IllegalStateException e) {
                            Log.e("Email", "e = " + e.getMessage());
                        }
                    }
                }
            };
            mHandler.postDelayed(mHelpRunnable, 500);
        }
    }

    /**
     * Works in two passes. With the drawer closed, it only opens it; onDrawerOpened then reloads,
     * and the next onLoadFinished calls here again. With the drawer open, it places a
     * non-touchable popup on the edit view after 500 ms, unless that popup is already showing.
     */
    private void onSignatureHelp() {
        if (mHostActivity == null || mHostActivity.isFinishing()) return;

        try {
            if(!isDrawerOpen()) {
                openAccountDrawer();
            } else {
                if (mInteractivePopup != null && mInteractivePopup.isShowing() &&
                        mInteractivePopup.getLayoutType() == InteractiveTutorialPopup.LAYOUT_TYPE.HELP_SIGNATURE_MANAGE_ACCOUNTS) {
                    return;
                }
                mInteractivePopup = new InteractiveTutorialPopup(mHostActivity,
                        InteractiveTutorialPopup.LAYOUT_TYPE.HELP_SIGNATURE_MANAGE_ACCOUNTS);
                mInteractivePopup.setTouchable(false);

                Runnable mHelpRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mInteractivePopup.drawPopupAtLocation(mAccoutDrawerBottomSetting);
                        } catch (IllegalStateException e) {
                            Log.e("Email", "e = " + e.getMessage());
                        }
                    }
                };
                mHandler.postDelayed(mHelpRunnable, 500);
            }
        } catch (IllegalStateException e) {
            Log.e("Email", "e = " + e.getMessage());
        }
    }

    /**
     * True only when fully open; isDrawerVisible below is also true while the drawer is partly
     * slid in.
     */
    public boolean isDrawerOpen() {
        return mListNavigationDrawer != null && mAccountDrawerLayout != null ?
                mListNavigationDrawer.isDrawerOpen(mAccountDrawerLayout) : false;
    }

    public boolean isDrawerVisible() {
        return mListNavigationDrawer != null && mAccountDrawerLayout != null ?
                mListNavigationDrawer.isDrawerVisible(mAccountDrawerLayout) : false;
    }

    /**
     * True when focus is on the drawer layout or any of its descendants.
     */
    public boolean isDrawerFocused() {
        return mListNavigationDrawer != null && mAccountDrawerLayout != null ?
                mAccountDrawerLayout.hasFocus() : false;
    }

    public ActionBarDrawerToggle getDrawerToggle(){
        return mDrawerToggle;
    }

    /**
     * Fed by dispatchTouchEvent only while the drawer is open outside tutorial mode. During a
     * pinch, the drawer is locked in place and each scale step counts as growing or shrinking. At
     * the end, if the drawer is still open, the tallies go to expandOrShinkListItemAll and reset.
     */
    private final void initDrawerListViewDetector() {
        mScaleGestureDetectorForDrawer = new ScaleGestureDetector(this.mHostActivity,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        mMultiTouchEnabled = true;
                        forceDrawerLock(true);
                        // An equal span counts as shrinking. E.g. spans 100, 120, 110 end with
                        // expand 0 and shrink 1, since each change of direction zeroes the other
                        // tally.
                        if (detector.getPreviousSpan() >= detector.getCurrentSpan()) {
                            mExpandFactor = 0;
                            mShrinkFactor++;
                        } else {
                            mExpandFactor++;
                            mShrinkFactor = 0;
                        }
                        Email.logd(TAG, "Multi-touch inprogress for drawer");
                        return true;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        mMultiTouchEnabled = true;
                        forceDrawerLock(true);
                        Email.logd(TAG, "Multi-touch start for drawer");
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        if ((mMultiTouchEnabled == true) && (isDrawerOpen())) {
                            mAccountDrawerAdapter.expandOrShinkListItemAll(mContext, mExpandFactor,
                                    mShrinkFactor, 1);
                            mExpandFactor = 0;
                            mShrinkFactor = 0;
                        }
                        mMultiTouchEnabled = false;
                        Email.logd(TAG, "Multi-touch End for drawer");
                    }
                });
    }

    /**
     * The host calls this for each touch, and a true result tells it to stop dispatching. Open
     * drawer in tutorial mode: blocks action-bar touches and touches beside the drawer, and locks
     * the drawer on moves. Open drawer outside tutorial mode: feeds the pinch detector and unlocks
     * the drawer on up or cancel. Closed drawer in tutorial mode: blocks touches during drawer
     * movement, on the action bar, and every move.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchStop = false;

        if (isDrawerOpen()) {
            if (isInteractiveTutorialMode()) {
                // In this multi-window style and state, the touch is left to the host untouched.
                if (EmailFeature.isMultiWindowSupport(mHostActivity.getBaseContext())) {
                    MultiWindowStyle mMultiWindow = new MultiWindowStyle(mHostActivity);
                    if (mMultiWindow.getType() == 2
                            && mMultiWindow.isEnabled(4)) {
                        return dispatchStop;
                    }
                }

                if (isTouchOnActionBar(ev)) {
                    return true;
                }

                // Left-to-right, a touch right of the list locks the drawer and passes on.
                // Right-to-left, a touch left of the list's span from the root's right edge is
                // consumed; e.g. root 1080 wide, list 600: x=300 is below 480, so it is consumed.
                int x = (int) ev.getRawX();
                if (!EmailFeature.isRTLLanguage()) {
                    if (x > mAccountDrawerListView.getWidth()) {
                        forceDrawerLock(true);
                        return dispatchStop;
                    }
                } else {
                    if (x < mAccountDrawerListView.getRootView().getWidth()
                            - mAccountDrawerListView.getWidth()) {
                        return true;
                    }
                }
                // Inside the list, a move locks the drawer in its current state so a drag cannot
                // slide it, while the event still passes on.
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    forceDrawerLock(true);
                    dispatchStop = false;
                    return dispatchStop;
                }
            } else {
                if (mScaleGestureDetectorForDrawer != null) {
                    mScaleGestureDetectorForDrawer.onTouchEvent(ev);
                }

                if (ev.getAction() == MotionEvent.ACTION_UP ||
                        ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    forceDrawerLock(false);
                }
            }
        } else {
            if(isInteractiveTutorialMode()) {
                if (isDrawerMoving() || isTouchOnActionBar(ev)) {
                    return true;
                }
                if(ev.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }

            }
        }

        // The remaining paths consume the touch only while a pinch is under way.
        dispatchStop = mMultiTouchEnabled;
        return dispatchStop;
    }

    /**
     * Turns raw y into window coordinates; e.g. raw 100 with a frame top of 75 gives 25, which is
     * under an action bar 168 high, so the touch is consumed with the invalid-action notice.
     */
    private boolean isTouchOnActionBar(MotionEvent ev) {
        if (mStatusBarHeight == 0) {
            calcStatuBarHeight();
        }

        int y = (int) ev.getRawY() - mStatusBarHeight;
        if (mHostActivity.getActionBar() != null
                && (y < mActionBar.getHeight())) {
            InteractiveTutorialHelper.showInvalidAction(mHostActivity);
            return true;
        }
        return false;
    }

    private final boolean isInteractiveTutorialMode() {
        return InteractiveTutorialHelper.isInteractiveTutorialMode(mHostActivity);
    }

    /**
     * Takes the top of the decor view's visible display frame, the space the system uses above the
     * window.
     */
    private void calcStatuBarHeight() {
        Rect frame = new Rect();
        Window ww = mHostActivity.getWindow();
        ww.getDecorView().getWindowVisibleDisplayFrame(frame);
        mStatusBarHeight = frame.top;
    }

    public final void setHandleWidth(int screenOrientation) {
        mAccountDrawerAdapter.setListViewWidth(sDrawerMailboxList);
    }

    public final void closeAccountDrawer() {
        if(mListNavigationDrawer != null && mAccountDrawerLayout != null) {
            mListNavigationDrawer.closeDrawer(mAccountDrawerLayout);
        }
    }

    public final void openAccountDrawer() {
        if(mListNavigationDrawer != null && mAccountDrawerLayout != null) {
            mListNavigationDrawer.openDrawer(mAccountDrawerLayout);
        }
    }

    /**
     * True once a load has delivered rows, until a reset or stopAccountLoader.
     */
    public boolean isDrawerCreated() {
        return mActiveLoader != null;
    }

    /**
     * The fast path points the existing loader at the watcher's current account and mailbox and
     * forces a reload. Otherwise loader 1029 is destroyed and created anew, so onCreateLoader
     * reads the current ids.
     */
    public final void restartAccounts() {
        if(mActiveLoader != null && !mActiveLoader.isAbandoned() && !mActiveLoader.isReset()) {
            mActiveLoader.changeInfo(mFolderWatcher.getAccountId(), mFolderWatcher.getMailboxId());
            mActiveLoader.onContentChanged();
        } else {
            LoaderManager lm = null;
            if (mHostActivity != null)
                lm = mHostActivity.getLoaderManager();

            if (lm != null) {
                lm.destroyLoader(1029);
                lm.initLoader(1029, null,
                        new AccountDrawerLoaderCallback());
            }
        }
    }

    public void mailboxListRefresh() {
        if (mAccountDrawerListView != null) {
            mAccountDrawerListView.invalidateViews();
        }
    }

    /**
     * Clears mActiveLoader even if no loader existed, so isDrawerCreated turns false and
     * restartAccounts recreates the loader.
     */
    public void stopAccountLoader() {
        mHostActivity.getLoaderManager().destroyLoader(1029);
        mActiveLoader = null;
    }

    /**
     * True freezes the drawer where it is: open or moving becomes LOCKED_OPEN, closed becomes
     * LOCKED_CLOSED. False unlocks it.
     */
    public void forceDrawerLock(boolean status) {
        if (mListNavigationDrawer != null) {
            if (status) {
                if (isDrawerOpen() || isDrawerMoving()) {
                    mListNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                } else {
                    mListNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            } else {
                mListNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    /**
     * Unlike forceDrawerLock, it always unlocks an open or moving drawer; status only chooses
     * between locked-closed and unlocked while the drawer is closed.
     */
    public void drawerlock(boolean status) {
        Log.d(TAG, "drawerlock lock : " + status);

        if (mListNavigationDrawer != null) {
            if (isDrawerOpen() || isDrawerMoving()) {
                mListNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                if (status) {
                    mListNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    mListNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        }
    }

    public void onResume() {
        // Refreshes only an open drawer, since onDrawerOpened reloads on the next open anyway.
        if (isDrawerOpen()) {
            restartAccounts();
        }
    }

    /**
     * Only resets tutorial mode; unlike dismissHelpPopup, it leaves the popup and the activity
     * alone.
     */
    public void finishHelp() {
        if (isInteractiveTutorialMode()) {
            InteractiveTutorialHelper.resetInteractiveTutorialMode(mHostActivity);
        }
    }

    /**
     * Tears down in order: popup window, then loader and mActiveLoader, then the pinch detector,
     * then the list's views through RecycleUtils.
     */
    public void onDestroy() {
        if(mInteractivePopup != null){
            mInteractivePopup.destroyPopupWindow();
        }

        stopAccountLoader();
        mScaleGestureDetectorForDrawer = null;

        RecycleUtils.recursiveRecycle(mAccountDrawerListView);
        System.gc();
    }

    /**
     * The width is reapplied only while the drawer is idle; a showing popup is dismissed and
     * re-anchored 500 ms later through forceUpdatePopup.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mDrawerState == DrawerLayout.STATE_IDLE) {
            setHandleWidth(newConfig.orientation);
        }
        if (mInteractivePopup != null && mInteractivePopup.isShowing()) {
            mInteractivePopup.dismissBeforeForceUpdate();
            forceUpdatePopup();
        }
    }

    /**
     * Callbacks for loader 1029. Tutorial help starts only after a cursor arrives, so popups
     * anchor on loaded rows.
     */
    private class AccountDrawerLoaderCallback implements
            LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Log.d("Email", "MessageListDrawer onCreateLoader(messages) in " +
                    "AccountLoaderCallback accountId = " +
                    String.valueOf(mFolderWatcher.getAccountId()) +
                    " mailboxId = " + String.valueOf(mFolderWatcher.getMailboxId()));
            return AccountDrawerAdapter.createLoader(mContext,
                    mFolderWatcher.getAccountId(),
                    mFolderWatcher.getMailboxId());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            Log.d("Email", "MessageListDrawer onLoadFinished(messages) ");
            // A null or closed cursor is ignored, leaving the adapter and mActiveLoader unchanged.
            if (cursor != null && !cursor.isClosed()) {
                mAccountDrawerAdapter.swapCursor(cursor);
                // Kept so restartAccounts can refresh this loader in place.
                mActiveLoader = (AccountDrawerAdapter.AccountDrawerLoader) loader;
                if (isInteractiveTutorialMode()) {
                    if (InteractiveTutorialHelper.isHelpSignatureAction(mAction)) {
                        onSignatureHelp();
                    } else if (InteractiveTutorialHelper.isHelpPrioritySenderAction(mAction)) {
                        onProritySenderHelp();
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            mActiveLoader = null;
        }
    }

    /**
     * Runs only in tutorial mode. After 500 ms it re-anchors the current popup on the edit view,
     * or on the priority-sender row's child computed from mPrioritySenderPos and the first visible
     * position; any other layout type gets a null anchor.
     */
    private void forceUpdatePopup() {
        if(isInteractiveTutorialMode()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mInteractivePopup != null) {
                        View v = null;
                        if(mInteractivePopup.getLayoutType() == InteractiveTutorialPopup.LAYOUT_TYPE.HELP_SIGNATURE_MANAGE_ACCOUNTS) {
                            v = mAccoutDrawerBottomSetting;
                        } else if(mInteractivePopup.getLayoutType() == InteractiveTutorialPopup.LAYOUT_TYPE.HELP_PRIORITY_SENDER) {
                            v = mAccountDrawerListView.getChildAt(mPrioritySenderPos
                                    - mAccountDrawerListView.getFirstVisiblePosition());
                        }
                        mInteractivePopup.forceUpdate(v);
                    }
                }
            }, 500);
        }
    }

    /**
     * Ignored while the drawer is dragging or settling, so a tap during the animation does not
     * reverse it.
     */
    public void toggleDrawer() {
        if(mListNavigationDrawer != null && mAccountDrawerLayout != null && !isDrawerMoving()) {
            if(isDrawerOpen()) {
                closeAccountDrawer();
            } else {
                openAccountDrawer();
            }
        }
    }

    /**
     * Ends tutorial mode, destroys the popup and finishes the host activity; outside tutorial mode
     * it does nothing.
     */
    public void dismissHelpPopup() {
        if(isInteractiveTutorialMode()) {
            InteractiveTutorialHelper.resetInteractiveTutorialMode(mHostActivity);

            if(mInteractivePopup != null) {
                mInteractivePopup.destroyPopupWindow();
            }

            mHostActivity.finish();
        }
    }
}
