package com.android.email.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ViewAnimator;

import com.android.email.R;
import com.sonyericsson.android.view.SplitScreenLayout;

/**
 * This is the email SplitScreenActivity activity. It is responsible for managing
 * a SplitScreenLayout object and providing a container for the
 * MessageList and MessageView activities.
 */
public class SplitScreenActivity extends ActivityGroup
        implements SplitScreenLayout.Callback {
    private static final String TAG = "SplitScreenActivity";
    private static final String CMD_FINISH_RIGHT_PANE = "finishRightPane";
    private static final String EXTRA_SPLITSCREEN_CMD = "com.android.email.activity.SSCMD";
    private static final String KEY_SPLITTER_STATE =
        "splitter-state";
    private static final String KEY_SHOW_MSG_VIEW =
            "message-view-visible";

    /**
     * These pane values do two jobs: they select the child class, and they are the child ids used
     * with LocalActivityManager.
     */
    public static final String EXTRA_PANE = "com.android.email.activity.PANE";
    public static final String PANE_MESSAGE_LIST = "MessageList";
    public static final String PANE_MESSAGE_VIEW = "MessageView";

    private ViewAnimator mLeftPane;
    private ViewAnimator mRightPane;
    private View mNoMessageView;
    /**
     * This is set once a list request has been handled. Nothing in this class clears it again.
     */
    private boolean mIsMessageListOpen = false;
    private SplitScreenLayout mSplitter;
    private View mRootView;
    private Configuration mLastConfig = new Configuration();

    /**
     * Constructor.
     */
    public SplitScreenActivity() {
        // Passing false to ActivityGroup lets more than one embedded child be resumed at the same
        // time, so the list and the message view can both be active side by side.
        super(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater li = LayoutInflater.from(this);
        mRootView = li.inflate(R.layout.splitscreen, null);
        mSplitter =
            (SplitScreenLayout) mRootView.findViewById(R.id.splitter);
        mSplitter.setCallback(this);
        setContentView(mRootView);
        mLeftPane = (ViewAnimator) mRootView.findViewById(R.id.leftPane);
        mRightPane = (ViewAnimator) mRootView.findViewById(R.id.rightPane);
        mNoMessageView = li.inflate(R.layout.nomessage, null);
        // The right pane starts with the placeholder until a MessageView request arrives.
        setView(mRightPane, null);
        // The splitter settings loaded here are written back by saveSettings in onDestroy.
        mSplitter.loadSettings();

        Intent intent = getIntent();
        if (intent != null) {
            handleIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        mSplitter.saveSettings();
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The intent is copied before setClass and addFlags are applied, so the caller's intent,
        // which may be the one from getIntent, is left unchanged.
        Intent paneIntent = new Intent(intent);
        LocalActivityManager am = this.getLocalActivityManager();

        String cmd = paneIntent.getStringExtra(EXTRA_SPLITSCREEN_CMD);

        // The finish command destroys the MessageView child and puts the placeholder back in the
        // right pane. It returns to the left pane and passes -1 as the selected message id.
        if (cmd != null && CMD_FINISH_RIGHT_PANE.equals(cmd)) {

            getLocalActivityManager().destroyActivity(PANE_MESSAGE_VIEW, false);
            setView(mRightPane, null);
            mSplitter.showLeftPane();
            setSelectedMessage(-1);

        } else {

            String pane = paneIntent.getStringExtra(EXTRA_PANE);
            ViewAnimator paneView;

            if (PANE_MESSAGE_LIST.equals(pane)) {
                paneIntent.setClass(this, MessageList.class);
                paneView = mLeftPane;
                mSplitter.showLeftPane();
                mIsMessageListOpen = true;
            } else if (PANE_MESSAGE_VIEW.equals(pane)) {

                // A MessageView request that arrives before any MessageList request closes the
                // whole activity. The message view is never shown without its list.
                if (!mIsMessageListOpen) {
                    finish();
                    return;
                }
                paneIntent.setClass(this, MessageView.class);
                paneView = mRightPane;
                mSplitter.showRightPane();
            } else {
                Log.e(TAG, "Intent doesn't specify pane! Ingnoring intent!");
                return;
            }

            // With FLAG_ACTIVITY_CLEAR_TOP, a child that is already running under this id is not
            // simply handed back. A repeated request for the same pane starts it again.
            paneIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The pane name is also used as the LocalActivityManager id. The
            // getActivity(PANE_MESSAGE_LIST) and getActivity(PANE_MESSAGE_VIEW) lookups elsewhere
            // only find children started here under these same names.
            setView(paneView, am.startActivity(pane, paneIntent));
            updateState();
        }
    }

    /**
     * A null window means the pane shows the shared "no message" placeholder. Otherwise the child
     * window's decor view is shown.
     */
    private void setView(ViewAnimator paneView, Window w) {
        View child;
        if (w == null) {
            child = mNoMessageView;
        } else {
            child = w.getDecorView();
        }

        // The pane is only rebuilt when the view is not already its child. This avoids removing
        // and re-adding the same view on every request.
        if (child == null || child.getParent() != paneView) {
            paneView.removeAllViews();
            if (child != null) {
                paneView.addView(child);
            }
        }
    }

    /**
     * Asks the SplitScreenActivity to close the MessageView pane and
     * show the message list again.
     * @param context Context used to start the activity.
     */
    public static void finishRightPane(Context context) {
        Intent i = new Intent(context, SplitScreenActivity.class);
        i.putExtra(EXTRA_SPLITSCREEN_CMD, CMD_FINISH_RIGHT_PANE);
        context.startActivity(i);
    }

    @Override
    public void onBackPressed() {
        if (!handleBackKey()) {
            super.onBackPressed();
        }
    }

    /**
     * This method is called when Back has been pressed.
     * @return True if event was consumed by the split screen view.
     */
    public boolean handleBackKey() {
        // Back first returns to the left pane. The default Back handling (finishing) runs only
        // when showLeftPane reports that nothing was consumed.
        return mSplitter.showLeftPane();
    }

    /**
     * This function should be called from back key related events
     * in child activities.
     * @param activity The activity which has received the event.
     * @return True if event was consumed by the split screen view.
     */
    public static boolean handleOnBackPressed(Activity activity) {
        // Only children embedded in a SplitScreenActivity have it as their parent. For any other
        // activity this returns false and the caller keeps its own Back handling.
        Activity parent = activity.getParent();
        if (parent instanceof SplitScreenActivity) {
            SplitScreenActivity ssa = (SplitScreenActivity) parent;
            if (ssa.handleBackKey()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called to save the state of the SplitScreenActivity.
     * @param outState Bundle object where state is to be saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the state of the message view pane
        outState.putBoolean(KEY_SHOW_MSG_VIEW, (getLocalActivityManager()
                .getActivity(PANE_MESSAGE_VIEW) != null));
        outState.putBundle(KEY_SPLITTER_STATE, mSplitter.saveState());
        super.onSaveInstanceState(outState);
    }

    /**
     * Recreates the mailbox and message views for the SplitScreenActivity
     * when the activity has been destroyed without the user interacting with it.
     * @param savedInstanceState Bundle object where state has been saved.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
        // Restore the remembered state of the message view pane
        boolean showMsgView = savedInstanceState.getBoolean(KEY_SHOW_MSG_VIEW, false);
        // The message view is restarted from an intent that holds only its class and the clear-top
        // flag. It keeps the same child id as in handleIntent.
        if (showMsgView) {
            Intent intent = new Intent();
            intent.setClass(this, MessageView.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LocalActivityManager am = getLocalActivityManager();
            setView(mRightPane, am.startActivity(PANE_MESSAGE_VIEW, intent));
        }
        mSplitter.restoreState(savedInstanceState.getBundle(KEY_SPLITTER_STATE));
        updateState();
        super.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * This method returns true if left pane is visible.
     * @return True if left pane is visible.
     */
    public boolean isLeftPaneVisible() {
        return mSplitter.isLeftPaneVisible();
    }

    /**
     * This method returns true if right pane is visible.
     * @return True if right pane is visible.
     */
    public boolean isRightPaneVisible() {
        return mSplitter.isRightPaneVisible();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The split-screen menu is added only while split layout is enabled. The list's items and
        // the message view items are added every time, and onPrepareOptionsMenu decides which of
        // them are visible.
        if (mEnabled) {
            getMenuInflater().inflate(R.menu.splitscreen, menu);
        }

        MessageList aml = (MessageList)getLocalActivityManager()
                .getActivity(PANE_MESSAGE_LIST);
        if(aml != null) {
            aml.doCreateOptionsMenu(menu);
        }

        getMenuInflater().inflate(R.menu.message_view_option, menu);
        return true;
    }

    private static final int[] MV_RELATED_MENU_IDS = {
        R.id.delete,
        R.id.mark_as_unread,
        R.id.reply,
        R.id.reply_all,
        R.id.forward,
    };

    private static final int[] ML_RELATED_MENU_IDS = {
        R.id.refresh,
        R.id.compose,
        R.id.accounts,
        R.id.deselect_all,
        R.id.folders,
        R.id.account_settings,
    };

    private static final int[] MLV_RELATED_MENU_IDS = {
        R.id.delete,
        R.id.mark_as_unread,
    };

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu object is reused between prepares, so every item is made visible again first.
        // The hide rules below then apply to a clean state.
        final int cnt = menu.size();
        for (int n = 0; n < cnt; n++) {
            menu.getItem(n).setVisible(true);
        }
        LocalActivityManager am = this.getLocalActivityManager();
        MessageList aml = (MessageList)am.getActivity(PANE_MESSAGE_LIST);
        MessageView amv = (MessageView)am.getActivity(PANE_MESSAGE_VIEW);
        if (aml != null) {
            aml.doPrepareOptionsMenu(menu);
        }

        // If only the left pane is visible, the MV items are hidden. If only the right pane is
        // visible, the ML items are hidden. If both are visible, only delete and mark_as_unread
        // are hidden, while reply, reply_all and forward stay.
        if (!mSplitter.isLeftPaneVisible()) {
            hideMenuItems(menu, ML_RELATED_MENU_IDS);
        }
        if (!mSplitter.isRightPaneVisible() || amv == null) {
            hideMenuItems(menu, MV_RELATED_MENU_IDS);
        }
        if (mSplitter.isLeftPaneVisible() && mSplitter.isRightPaneVisible() ) {
            hideMenuItems(menu, MLV_RELATED_MENU_IDS);
        }
        // While messages are selected in the list and deselect_all is visible, every other item is
        // hidden. This leaves deselect_all as the only choice.
        if (aml != null && aml.getSelectedCount() > 0) {
            MenuItem deselectAll = menu.findItem(R.id.deselect_all);
            if (deselectAll.isVisible()) {
                for (int n = 0; n < cnt; n++) {
                    MenuItem item = menu.getItem(n);
                    if (item != deselectAll) {
                        item.setVisible(false);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The split-screen item is handled here before either child sees it.
        if (item.getItemId() == R.id.split_screen) {
            askSplitScreenMode();
            return true;
        }
        LocalActivityManager am = this.getLocalActivityManager();
        MessageList aml = (MessageList)am.getActivity(PANE_MESSAGE_LIST);
        MessageView amv = (MessageView)am.getActivity(PANE_MESSAGE_VIEW);

        // The list gets the first chance at an item and the message view the second. An id that
        // both of them handle goes to the list.
        if (aml != null && aml.doOptionsItemSelected(item)) {
            return true;
        } else if (amv != null && amv.doOptionsItemSelected(item)) {
             return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void hideMenuItems(Menu menu, int[] set) {
        for (int id : set) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    /**
     * This method moves to the next message in the MessageView pane.
     */
    public void onMoveToNext() {
        LocalActivityManager am = this.getLocalActivityManager();
        MessageView amv = (MessageView)am.getActivity(PANE_MESSAGE_VIEW);
        if (amv != null) {
            amv.MoveToNext();
        }
    }

    /**
     * This method is called when star icon is selected.
     * @param messageId Selected message id.
     * @param newFavorite New favorite status.
     */
    public void onSetMessageFavorite(long messageId, boolean newFavorite) {
        LocalActivityManager am = this.getLocalActivityManager();
        MessageView amv = (MessageView)am.getActivity(PANE_MESSAGE_VIEW);
        if (amv != null) {
            amv.updateMessageFavorite(messageId, newFavorite);
        }
    }

    private boolean mEnabled = true;
    /**
     * This method enables or disables split screen layout.
     * @param enable If true, split screen is enabled.
     */
    public void enableSplitLayout(boolean enable) {
        mSplitter.enableSplitLayout(enable);
        mEnabled = enable;
    }

    /**
     * This method updates the selected status of a message.
     * @param messageId Selected message id.
     */
    public void setSelectedMessage(long messageId) {
        LocalActivityManager am = this.getLocalActivityManager();
        MessageList aml = (MessageList)am.getActivity(PANE_MESSAGE_LIST);
        if (aml != null) {
            aml.setSelectedMessage(messageId);
        }
    }

    private int mState;
    private int mNextMode;

    /**
     * This method is called when split screen state is changed.
     * @param state New state.
     */
    @Override
    public void onSplitStateChanged(int state) {
        mState = state;
        updateState();
    }

    private void updateState() {
        LocalActivityManager am = this.getLocalActivityManager();
        MessageView amv = (MessageView)am.getActivity(PANE_MESSAGE_VIEW);
        if (amv != null) {
            // Navigation bar is shown only in split state 1
            amv.setNaviBarVisibility(mState == 1);
        }
        MessageList aml = (MessageList)am.getActivity(PANE_MESSAGE_LIST);
        if (aml != null) {
            // Highlight is off in split state -1
            boolean enable = mState != -1;
            // Highlight needs three conditions: a state other than -1, split layout enabled here,
            // and split screen enabled in the splitter.
            aml.enableHighlight(enable && mEnabled && mSplitter.isSplitScreenEnabled());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.doConfigurationChange(newConfig);
        mSplitter.doConfigurationChanged(newConfig);
        updateState();
    }

    /**
     * This method is called when device physical characteristics change such as
     * screen orientation (landscape or portrait).
     * @param newConfig New configuration.
     */
    public void doConfigurationChange(Configuration newConfig) {
        // Nothing happens unless the configuration differs from the last one stored here. Repeated
        // calls with the same configuration are ignored.
        if (mLastConfig.diff(newConfig) != 0) {
            mLastConfig.setTo(newConfig);
            LocalActivityManager am = this.getLocalActivityManager();
            if (am != null) {
                MessageList aml = (MessageList)am.getActivity(PANE_MESSAGE_LIST);
                MessageView amv = (MessageView)am.getActivity(PANE_MESSAGE_VIEW);

                if (aml != null) {
                    int msgCount = aml.getListAdapter().getCount();
                    // Show the left pane when no message view is open
                    if (amv == null && !isLeftPaneVisible()) {
                        mSplitter.showLeftPane();
                    }
                    // The change is passed to at most one child. It goes to the message view when
                    // the right pane is visible, the list has messages and a view exists.
                    // Otherwise it goes to the list. Neither child receives it when the keyboard
                    // is KEYBOARD_NOKEYS.
                    if (mSplitter.isRightPaneVisible() && msgCount > 0 && amv != null
                            && newConfig.keyboard != Configuration.KEYBOARD_NOKEYS) {
                        amv.doConfigurationChange(newConfig);
                    } else if (newConfig.keyboard != Configuration.KEYBOARD_NOKEYS) {
                        aml.doConfigurationChange(newConfig);
                    }

                }
            }
        }
    }

    /**
     * This method returns true if first message should be automatically opened.
     * @return True if first message should be automatically opened.
     */
    public boolean onCanAutoOpenFirstMessage() {
        return mSplitter.isRightPaneVisible();
    }

    private void askSplitScreenMode() {
        Resources res = getResources();
        // The dialog is built on a themed context, so it uses EmailBiDiTheme rather than the
        // activity's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.EmailBiDiTheme));
        builder.setTitle(R.string.email_strings_split_dilog_title_txt);
        CharSequence[] items = {
                res.getString(R.string.email_strings_split_dilog_option_off_txt),
                res.getString(R.string.email_strings_split_dilog_option_on_txt),
        };

        // The dialog's item index is used directly as the splitter mode. Index 0 is the "off"
        // entry and index 1 is the "on" entry, so getMode's value preselects the matching row.
        mNextMode = mSplitter.getMode();
        builder.setSingleChoiceItems(items, mNextMode,
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mNextMode = which;
                mSplitter.setMode(mNextMode);
                updateState();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
        });
    AlertDialog alert = builder.create();
    alert.show();
    }

    /**
     * This method returns true if split screen is enabled.
     */
    public boolean isSplitPaneEnabled() {
        return mSplitter.isSplitScreenEnabled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the activity resumes, the whole split view is laid out and drawn again.
        mRootView.invalidate();
        mRootView.requestLayout();
    }
}
