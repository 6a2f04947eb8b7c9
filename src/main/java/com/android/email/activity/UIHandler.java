/*
 * Coordinates the three-pane mail screen of a host activity: a mailbox list pane, a message list
 * pane and a message view pager, laid out by a ThreePaneLayout and fronted by a navigation drawer
 * and an action bar. The activity forwards its lifecycle, key, touch, menu, permission and result
 * events to this object, and onActivityViewCreate must run first because it builds the
 * FolderWatcher, drawer manager, action bar manager and fragment links that the other methods
 * read. The FolderWatcher holds the current account, mailbox and message ids, and its callback
 * reacts to selection changes by opening messages and switching panes. The list, view, drawer and
 * layout callbacks feed user actions back into the same pane and selection logic. Visible panes
 * are read as a bit mask in which 4 is the mailbox list, 2 the message list and 1 the message
 * view, as the layout callback's handling of each bit shows.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ActionMenuView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.FolderProperties;
import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.RefreshManager;
import com.android.email.activity.messagelist.ActionBarManager;
import com.android.email.activity.messagelist.ConversationData;
import com.android.email.activity.messagelist.DrawerManager;
import com.android.email.activity.messagelist.FolderWatcher;
import com.android.email.activity.messagelist.MessageListStatusManager;
import com.android.email.activity.setup.AccountSecurity;
import com.android.email.activity.utils.InteractiveTutorialHelper;
import com.android.email.messageview.MessageViewFragment;
import com.android.email.messageview.MessageViewFragmentBase;
import com.android.email.messageview.messageviewpager.MessageViewPagerController;
import com.android.email.messageview.messageviewpager.MessageViewValue;
import com.android.email.service.MailService;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.EasRefs;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.PermissionUtil;
import com.android.emailcommon.utility.Utility;
import com.android.internal.view.menu.ActionMenuItemView;
import com.android.internal.widget.ActionBarView;

import java.util.ArrayList;
import java.util.Set;

/**
 * One instance serves one activity, which is passed as both context and activity; most fields stay
 * null until onActivityViewCreate and are set back to null in onDestroy, so any method called
 * outside that window may meet null fields.
 */
public class UIHandler {
    private static final String TAG = "UIHandler";

    /**
     * Static, so it is visible beyond this instance: it holds the current account id while the
     * activity is resumed (set in onResume and onAccountChanged) and goes back to -1 in onPause.
     */
    public static long sAccountToBlockNewNoti = -1;
    /**
     * Set to true on every configuration change; nothing in this class sets it back to false.
     */
    public static boolean isConfigChnaged = false;

    private Context mContext;
    private Activity mActivity;
    private MailboxListFragment mMailboxListFragment;
    private MessageListFragment mMessageListFragment;
    private ThreePaneLayout mThreePane;
    /**
     * Created with the object so it already exists when onActivityViewCreate hands it to the
     * layout; onDestroy sets it to null.
     */
    private ThreePaneLayoutCallback mThreePaneLayoutCallback = new ThreePaneLayoutCallback();

    /**
     * True while search is open (see updatePaneInSearchMode); getSplitEnabled then reports false
     * even when split mode is on in the preferences.
     */
    private boolean mSingleModePane = false;

    public DrawerManager mDrawerManager;
    private ActionBarManager mActionBarManager;
    private boolean mIsActivityResumed;

    private boolean mIsEasyMode = false;
    /**
     * Split flag derived from the preference and the multi-window state in
     * changeSplitMode_preference; getSplitEnabled combines it with mSingleModePane for the
     * effective value.
     */
    public boolean mIsSplitEnabled = false;

    /**
     * Filled by loadState from the saved bundle when the new conversation view is in use: the
     * selected message id and the conversation ids saved with it.
     */
    private long mHiddenMessageHeader = -1;
    private long[] mHiddenMessageContent = null;

    private NfcHandler mNfcHandler;
    private FolderWatcher mFolderWatcher = null;

    /**
     * Modifier state is kept across calls because dispatchKeyEvent sees one key at a time: each
     * flag is set on ACTION_DOWN and cleared on ACTION_UP of either the left or the right key, so
     * Ctrl-N works only while Ctrl is still held.
     */
    private boolean altPressed = false;
    private boolean ctlPressed = false;
    /**
     * True after a message was opened from the widget or the indicator bar; onConfigurationChanged
     * uses it to reshow that message as a normal conversation, and a normal open or a closed view
     * clears it.
     */
    private boolean mSelectMessageNotNormalMode = false;
    /**
     * mOrientation holds a Configuration orientation constant; the three sizes are pixel values
     * from dimension resources that bound split dragging and the touch band around the split bar.
     */
    private int mOrientation,mLandSplitMaxSize,mLandSplitMinSize, mSplitBarTouchArea;

    /**
     * Flipped on every handleSplit call, so during a drag the split position is moved on every
     * second move event only.
     */
    private boolean mAlternateCheck = false;

    /**
     * Open modes passed as the mode argument to openMessage and FolderWatcher.selectMessage;
     * SELECT_MESSAGE_NONE is used when a selection is cleared. They are public static but not
     * final.
     */
    public static int SELECT_MESSAGE_NONE = 0;
    public static int SELECT_MESSAGE_NORMAL = 1;
    public static int SELECT_MESSAGE_OLDER = 2;
    public static int SELECT_MESSAGE_NEWER = 3;
	public static int SELECT_MESSAGE_ON_PAGER = 4;
	public static int SELECT_MESSAGE_ON_WIDGET = 5;
    public static int SELECT_MESSAGE_ON_INDICATORBAR = 6;

    //for Interactive tutorial
    private String mAction = null;
	private static boolean mIsPhone = true;

	// for permission
	protected int mTypeOfPermission = -1;

    /**
     * The mode of the last onMessageSelected call, reused to reopen the same message once a
     * permission is granted.
     */
    public int mMode = 0;
    /**
     * Stays null until the message list fragment reports that its activity was created, so callers
     * check for null before use.
     */
    MessageViewPagerController mMessageViewPagerController;

    /**
     * Display size cached by getCurrentDeviceWidth on first use.
     */
    Point mDisplaySize = null;
    public UIHandler(MessageListXL activity) {
        mContext = activity;
        mActivity = activity;
    }
    public MailboxListFragment getMailboxListFragment() {
        return mMailboxListFragment;
    }
    public MessageListFragment getMessageListFragment() {
        return mMessageListFragment;
    }
    public MessageViewPagerController getMessageViewPagerController() {
        return mMessageViewPagerController;
    }

	public void onActivityViewCreate(int orientation) {
		// The watcher is created first because the drawer manager, the pager controller and both
		// fragment callbacks are handed this same instance, so they all share one account, mailbox
		// and message selection.
		mFolderWatcher = new FolderWatcher(mActivity, new FolderWatcherCallback());

		//initialize ThreePaneLayout
		mThreePane = (ThreePaneLayout) mActivity.findViewById(R.id.three_pane);
		// The layout callback is registered before any pane is shown so that every later pane
		// change reaches onBefore/onAfterVisiblePanesChange.
		mThreePane.setCallback(mThreePaneLayoutCallback);

		//initialize DrawerManager
		mDrawerManager = new DrawerManager(
				mActivity,
				(DrawerLayout) mThreePane.findViewById(R.id.message_list_navigation_drawer),
				new DrawerManagerCallback(),
				mFolderWatcher);

		//initialize ActionBarManager
		mActionBarManager = new ActionBarManager(mActivity, mDrawerManager.getDrawerToggle());

		// load split mode
		changeSplitMode_preference(mActivity.isInMultiWindowMode(), true);
		// Split mode is loaded from the preferences and is off in multi-window mode; the layout
		// gets the resulting flag before the fragments are looked up.
		boolean splitEnabled = mIsSplitEnabled;
		mThreePane.setSplitMode(splitEnabled);
		//initialize mailbox list fragment and mesage list fragment
		androidx.fragment.app.FragmentManager fm = ((androidx.fragment.app.FragmentActivity) mActivity).getSupportFragmentManager();
		// Fragments are found by the layout's pane ids: the left pane holds the mailbox list and
		// the middle pane the message list, and the casts fail if the layout hosts other types.
		mMailboxListFragment = (MailboxListFragment) fm.findFragmentById(mThreePane.getLeftPaneId());
		mMessageListFragment = (MessageListFragment)fm.findFragmentById(mThreePane.getMiddlePaneId());
        // the message view pager controller is created once the list fragment's activity exists
        mMessageListFragment.setOnActivityCreatedListner(new MessageListFragment.OnActivityCreatedListner() {
            @Override
            public void OnActivityCreated() {
            	// Built inside the listener, so the controller exists only after the list
            	// fragment's activity is created; before that every path that reaches it skips the
            	// pager.
            	mMessageViewPagerController = new MessageViewPagerController(mActivity, new MessageViewFragmentCallback(), mFolderWatcher);
            }
        });

        // The orientation passed in by the activity is stored here and updated later only by
        // onConfigurationChanged.
        mOrientation = orientation;
        // The minimum and maximum split sizes limit where handleSplit lets the bar be dragged, and
        // the touch area sets how far from the bar a touch still counts as grabbing it.
        mLandSplitMaxSize = mContext.getResources().getDimensionPixelSize(R.dimen.message_list_xl_split_max_size);
    	mLandSplitMinSize = mContext.getResources().getDimensionPixelSize(R.dimen.message_list_xl_split_min_size);
    	mSplitBarTouchArea = mContext.getResources().getDimensionPixelSize(R.dimen.split_view_x_area);

		//set listeners
        setMessageListFragmentCallback(new MessageListFragmentCallback());
		// The callbacks need the watcher and the action bar manager built above, so they are
		// registered only after those exist.
		setMailboxListFragmentCallback(new MailboxListFragmentCallback());

		// mIsEasyMode is still false here; its real value is read in onResume, which runs
		// afterwards.
		mMessageListFragment.enableEasyMode(mIsEasyMode);
        mAction = InteractiveTutorialHelper.getIntentAction(mActivity);

        // sIsFirst is static, so easy mode is snapshotted once per process; onResume compares
        // later values with this snapshot to end an open help tutorial when the mode changed.
        if (InteractiveTutorialHelper.sIsFirst) {
        	InteractiveTutorialHelper.sIsEasyMode = EmailFeature.isEasyHomeMode(mContext);
        	InteractiveTutorialHelper.sIsFirst = false;
        }
	}

    public FolderWatcher getFolderWatcher() {
        return mFolderWatcher;
    }

    public void restartDrawerList() {
        if (mDrawerManager != null) {
            mDrawerManager.restartAccounts();
        }
    }

    public void setMailboxListFragmentCallback(MailboxListFragment.Callback mailboxListFragmentCallback) {
        if (mMailboxListFragment != null) {
            mMailboxListFragment.setCallback(mailboxListFragmentCallback, mFolderWatcher, mActionBarManager);
        }
    }

    public void setMessageListFragmentCallback(MessageListFragment.Callback messageListFragmentCallback) {
        if (mMailboxListFragment != null) {
            mMessageListFragment.setCallback(messageListFragmentCallback, mFolderWatcher, mActionBarManager);
        }
    }

    /**
     * -1 is the watcher's value for no selected message.
     */
    public boolean isMessageSelected() {
        return mFolderWatcher.getMessageId() != -1;
    }

    private void checkDoubletapMotion() {
        // Passes whether the message view pane (bit 1) is visible.
        final int panes = mThreePane.getVisiblePanes();
        if ((panes & 1) != 0) {
            checkDoubletapMotionForMessagelist(mFolderWatcher.getMessageId(), true);
        } else {
            checkDoubletapMotionForMessagelist(mFolderWatcher.getMessageId(), false);
        }
    }

    public void onStart() {
        // The NFC handler is registered with the account shown when the activity starts; onResume
        // and onAccountChanged update it afterwards.
        mNfcHandler = NfcHandler.register(mActivity, mFolderWatcher.getAccountId());
    }

    /**
     * mIsActivityResumed makes the body run once per resume even if this is called again before
     * onPause, which is the only place that clears it.
     */
    public void onResume() {
        if(mFolderWatcher != null) {
            if (mNfcHandler != null) {
                mNfcHandler.onAccountChanged(mFolderWatcher.getAccountId());
            }

            if (!mIsActivityResumed) {
                mIsActivityResumed = true;

                // If easy home mode was switched since the last snapshot, the drawer's help
                // tutorial is ended before the new mode is stored.
                if (InteractiveTutorialHelper.sIsEasyMode != EmailFeature.isEasyHomeMode(mContext)) {
                	mDrawerManager.finishHelp();
                }

                mIsEasyMode = EmailFeature.isEasyHomeMode(mContext);
                InteractiveTutorialHelper.sIsEasyMode = mIsEasyMode;

                String[] viplist = Utility.getVipListaddress(mContext);
        		// In easy mode with no VIP address list, a watcher left on mailbox -9 is moved to
        		// the default mailbox.
        		if (mIsEasyMode && viplist == null && mFolderWatcher.getMailboxId() == -9L) {
                	mFolderWatcher.changeToDefaultMailbox();
                }

                checkDoubletapMotion();

                // Display preferences are reapplied on every resume, so changes made while the
                // activity was paused reach the lists and the view.
                changeFontSize_preference();

                changePreviewLineSize_preference();

                changeCheckboxHide_preference();
                changeTopLineMode_preference();

                mDrawerManager.onResume();

                // Clears the new-message count for what is now shown; see resetNewMessageCount for
                // which account is reset.
                resetNewMessageCount();

				sAccountToBlockNewNoti = mFolderWatcher.getAccountId();

				// Runs last, after every preference above has been applied.
				mFolderWatcher.refreshAccountMailboxInfo();
            }
        }
    }

    /**
     * Undoes onResume only if that ran, so a second onPause in a row does nothing.
     */
    public void onPause() {
        if (mIsActivityResumed) {
            mIsActivityResumed = false;
            sAccountToBlockNewNoti = -1;
            mFolderWatcher.onInvalidateMailbox();
        }
    }

    public void onStop() {
    }

    /**
     * Release order matters: the pager controller and drawer go first, the split position is saved
     * while the layout still exists, and the context and activity are cleared last, so no other
     * method may be called after this.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mMessageViewPagerController != null) {
            mMessageViewPagerController.onDestroy();
            mMessageViewPagerController = null;
        }
        if(mDrawerManager!=null)
        {
            mDrawerManager.onDestroy();
            mDrawerManager = null;
        }

		if (mThreePane != null) {
			// The saved split point is what splitModeChanged reads back the next time the screen
			// is built.
			Preferences settingValue = Preferences.getPreferences(mContext);
			settingValue.setRightSplitPoint(mThreePane.getSplitPosition());

            mThreePane.setCallback(null);
            mThreePane.releaseResource();
            destroyThreePane();
            mThreePane = null;
		}

		if (mActionBarManager != null) {
			mActionBarManager.release();
			mActionBarManager = null;
        }
		destroyThreePane();
		mMailboxListFragment = null;
		mMessageListFragment = null;

		mThreePaneLayoutCallback = null;
		mContext = null;
		mActivity = null;

		mActionBarManager = null;

		FolderProperties.setInitInstance();
    }

	public boolean isInitialRefreshingForFolder() {
		// The list fragment answers for the current account.
		return mMessageListFragment.isInitialRefreshingForFolder(mFolderWatcher.getAccountId());
	}

    /**
     * While the mailbox list pane is hidden the drawer manager receives every touch and decides
     * whether it is consumed; with that pane visible this returns false so the activity dispatches
     * normally.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        int panes = mThreePane.getVisiblePanes();
        if((panes & 4) == 0) {
            return mDrawerManager.dispatchTouchEvent(event);
        }

        return false;
    }
    /**
     * Returns true when the key is consumed here; false lets the activity continue its normal
     * dispatch.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int panes = mThreePane.getVisiblePanes();

        int keyCode = event.getKeyCode();
        int action = event.getAction();

        if(action == KeyEvent.ACTION_DOWN) {
         	 // Focus hand-off between the action bars applies only when
         	 // EmailFeature.isChinesePremiumFolder is set and some view has focus.
         	 if (EmailFeature.isChinesePremiumFolder(mContext)
         	    && mActivity != null
         	    && mActivity.getCurrentFocus() != null) {
         	     long mailboxId = mFolderWatcher.getMailboxId();
       	        // With the drawer open and focused over a visible mailbox list, up and down move
       	        // focus to the action bar view, but the key is not consumed here.
       	        if (mDrawerManager != null && mDrawerManager.isDrawerOpen() && mDrawerManager.isDrawerFocused()&& (panes & 4) != 0) {
       	            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
       	                Log.d(TAG, "Should change focus!!! Current focused on:" + mActivity.getCurrentFocus());
       	                mActionBarManager.getActionBarView().requestFocus();
       	            }
       	        }
                // The parent of the focused view tells whether focus sits in the top action bar or
                // its menu.
                ViewGroup parent = (ViewGroup) mActivity.getCurrentFocus().getParent();
         	// Down moves focus from the top action bar to the list's bottom action bar only for an
         	// empty list with the drawer closed, no search, no footer and a mailbox other than -9;
         	// from an ActionMenuView it also needs the menu's first child to be an ImageButton.
         	if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
         	    if (mailboxId != -9L && parent != null
         	        && mMessageListFragment != null && mMessageListFragment.getBottomActionBarView() != null
         	        && mDrawerManager != null && !mDrawerManager.isDrawerOpen() && (parent instanceof ActionBarView || parent instanceof ActionMenuView )
         	        && !mMessageListFragment.isSearchForOn()
        	        && !mMessageListFragment.isFooterVisible()
        	        && mMessageListFragment.getMessageCount() <= 0) {
         	        if(parent instanceof ActionMenuView){
         	        int count = parent.getChildCount();
         	            if(count > 0){
         	                View v = parent.getChildAt(0);
         	                if (v instanceof ImageButton) {
             	                mMessageListFragment.getBottomActionBarView().requestFocus();
                                return true;
                              }
                       }

        	         } else{
            	                mMessageListFragment.getBottomActionBarView().requestFocus();
                                return true;
                          }
                     }
         	} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
         	    // Up moves focus back to the action bar view from an action menu whose first child
         	    // is an ActionMenuItemView, under the same empty-list, closed-drawer and no-search
         	    // conditions.
         	    if (mailboxId != -9L && parent != null
         	        && mActionBarManager != null && mActionBarManager.getActionBarView() != null
         	        && mDrawerManager != null && !mDrawerManager.isDrawerOpen()
                    && mMessageListFragment != null && (parent instanceof ActionMenuView)
         	        && !mMessageListFragment.isSearchForOn()
        	        && mMessageListFragment.getMessageCount() <= 0) {
         	        int count = parent.getChildCount();
                  if(count > 0){
         	            View v = parent.getChildAt(0);
                    if (v instanceof ActionMenuItemView) {
         	            mActionBarManager.getActionBarView().requestFocus();
         	            return true;
                   }
                  }
         	    }
         	 }
        	}
            // Right with the message list visible and the drawer open is always consumed; under
            // the premium folder feature it also closes the drawer through onBackPressed, except
            // in the signature tutorial.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && (panes & 2) != 0) {
                if (mDrawerManager != null && mDrawerManager.isDrawerOpen()) {
                    if (EmailFeature.isChinesePremiumFolder(mContext)) {
                        // close the drawer on focused.
                        if (!InteractiveTutorialHelper.isHelpSignatureAction(mAction)) {
                            onBackPressed(false);
                        }
                      return true;
                    } else {
                      return true;
                    }
                }
            }
        	/* block enter key event on only signature tutorial mode */
        	if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) &&  InteractiveTutorialHelper.isHelpSignatureAction(mAction)
        			&& mActivity.getCurrentFocus() != null && mActivity.getCurrentFocus().getId() != R.id.drawer_account_edit_text) {
        		InteractiveTutorialHelper.showInvalidAction(mActivity);
        		return true;
        	}

            // Modifier keys are recorded and then checked again below, so a modifier press itself
            // is not consumed.
            if(keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
                altPressed = true;
            }
            if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                ctlPressed = true;
            }

            // List shortcuts work only while the message list pane shows and the drawer is closed;
            // F5 starts a user refresh but is not consumed, so it also reaches the activity.
            if((panes & 2) != 0
                    && mDrawerManager != null && !mDrawerManager.isDrawerOpen()) {
                // Ctrl-N: compose
                if (keyCode == KeyEvent.KEYCODE_N && ctlPressed) {
                    UiUtilities.actionCompose(mActivity, mFolderWatcher.getAccountId());
                    return true;

                } else
                // Ctrl-F, Search key : Search
                if ((keyCode == KeyEvent.KEYCODE_F && ctlPressed)
                        || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    mMessageListFragment.openSearch(null);
                    return true;
                }else if (keyCode == KeyEvent.KEYCODE_F5) {
                        mMessageListFragment.onRefresh(true);
                }
            }

            // With the mailbox list visible, Ctrl-F and the search key open the mailbox list's
            // search instead.
            if((panes & 4) != 0) {
                // Ctrl-F, Search key : Search
                if ((keyCode == KeyEvent.KEYCODE_F && ctlPressed)
                        || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    mMailboxListFragment.openSearch();
                    return true;
                }
            }

            // Alt-R : Reply
            if (keyCode == KeyEvent.KEYCODE_R && altPressed) {
                // Reply needs the message view pane visible and a current view fragment; without
                // them Alt-R is not consumed.
                if ((panes & 1) != 0 
                        && mMessageViewPagerController != null
                        && mMessageViewPagerController.getCurrentMessageViewFragment() != null) {
                    mMessageViewPagerController.getCurrentMessageViewFragment().onReply();
                    return true;
                }
            }
        } else if(action == KeyEvent.ACTION_UP) {
                if(keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
                    altPressed = false;
                }
                if(keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                    ctlPressed = false;
                }
        }

        return false;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // The pager controller builds the menu for the current split state; this always returns
        // false.
        mMessageViewPagerController.onPrepareOptionsMenu(menu, getSplitEnabled());
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request code 2 is handled here and every other code goes to the pager controller. Result
        // 1 closes an open drawer and runs the inner back logic, logging and dropping a
        // NullPointerException from it.
        if(requestCode == 2) {
            if(resultCode == 1) {
                if (mDrawerManager != null && mDrawerManager.isDrawerOpen()) {
                    mDrawerManager.closeAccountDrawer();
                }
                try {
                    onBackPressedInner(false);
                } catch (NullPointerException ne) {
                    Log.d("Email", "onActivityResult() onBackPressedInner(false);" + ne.toString());
                }
            }

            // On cancel, with at most one account the watcher returns to the default mailbox; with
            // more it switches to the account id constant below.
            if(resultCode == Activity.RESULT_CANCELED) {
                final int count = Account.count(mActivity, Account.CONTENT_URI);

                if(count <= 1) {
                    mFolderWatcher.changeToDefaultMailbox();
                } else {
                    mFolderWatcher.changeAccount(1152921504606846976L, false);
                }
            }
        } else if (mMessageViewPagerController != null) {
            mMessageViewPagerController.onActivityResult(requestCode, resultCode, data);
       }
	}

	public void onRequestPermissionsResult(int requestCode, String[] strings, int[] grantResults){
		    // Empty permission or result arrays are only logged. Otherwise the pager and, if the
		    // list pane is visible, the list fragment get the result first, and then granted is
		    // true only if no entry is PERMISSION_DENIED: {GRANTED, DENIED} gives false.
		    if(strings.length > 0 && grantResults.length > 0) {
			if (mMessageViewPagerController != null){
				mMessageViewPagerController.onRequestPermissionsResult(requestCode, strings, grantResults);
			}
			if (mMessageListFragment != null && mThreePane != null && (mThreePane.getVisiblePanes() & 2) != 0){
				mMessageListFragment.onRequestPermissionsResult(requestCode, strings, grantResults);
			}
			boolean granted = true;
			for (int result : grantResults) {
				if (result == PackageManager.PERMISSION_DENIED) {
					granted = false;
					break;
				}
			}
			Log.d(TAG, "onRequestPermissionsResult - requestCode, granted" + requestCode + granted);
			switch (requestCode) {
				// Request code 0: when granted and an invite open is pending (5), the current
				// message is reopened with the stored mode and query; when denied, the view is
				// closed and the list deselected if the list is visible, or the activity goes back
				// otherwise.
				case 0:{
					if (granted){
						// permission was granted, reopen the pending message
						if (mTypeOfPermission == 5) {
							openMessage(mFolderWatcher.getMessageId(), mMode, mFolderWatcher.getQueryOfMessage());
						}
						mTypeOfPermission = -1;
					} else {
						// Permission denied, leave the message view
						Log.d(TAG, "onRequestPermissionsResult - permissions were denied");
						mTypeOfPermission = -1;
						if (mMessageListFragment != null && mThreePane != null && (mThreePane.getVisiblePanes() & 2) != 0){
							onCurrentMessageGone(false);
							mMessageListFragment.onDeselectAll();
						} else {
							mActivity.onBackPressed();
						}
					}
					break;
				}
				default:
					break;
				}
		}else {
			Log.d(TAG, "onRequestPermissionsResult - requestCode, " + requestCode + "Cancelled");
		}
	}

    public void setFullWindow(boolean fullWindow) {
        mMessageListFragment.setFullWindowState(fullWindow);
        mThreePane.setFullWindow(fullWindow);
    }

	/**
	 * Split mode is on only when the preference is on and the activity is not in multi-window
	 * mode: preference on with multiWindow true gives false.
	 */
	public void changeSplitMode_preference(boolean multiWindow, boolean onCreated) {
		Preferences settingValue = Preferences.getPreferences(mContext);
		boolean settingSplitMode = false;

		if (settingValue.getSplitMode(mActivity) && !multiWindow) {
			settingSplitMode = true;
		} else {
			settingSplitMode = false;
		}

		// Only a real change rebuilds the split layout; the pager is told about the new layout
		// only when onCreated is true and it already exists. An unchanged flag just refreshes the
		// options menu.
		if (mIsSplitEnabled != settingSplitMode) {
			mIsSplitEnabled = settingSplitMode;
			splitModeChanged(true, getCurrentDeviceWidth(mOrientation));
			if (getMessageViewPagerController() != null && onCreated) {
				getMessageViewPagerController().onLayoutChange(!multiWindow, true, getCurrentDeviceWidth(mOrientation));
			}
		} else {
			mActivity.invalidateOptionsMenu();
		}
	}

	private void changeFontSize_preference() {
		// The screen density goes with the font size so the view can scale it; everything is
		// skipped when the size equals the static value in MessageListStatusManager, which is
		// updated last.
		float fsd = mContext.getResources().getDisplayMetrics().density;
        int  fontSize = UiUtilities.getDefaultFontSizeBySettings(mActivity);
        if (MessageListStatusManager.getFontSize() != fontSize) {
            if (mMessageViewPagerController != null) {
                mMessageViewPagerController.setViewFontSize(fontSize, fsd);
            }
            if (mMessageListFragment != null) {
                mMessageListFragment.setMessageListFontSize(fontSize);
            }
            if (mMailboxListFragment != null) {
                mMailboxListFragment.setMailboxListFontSize(fontSize);
            }
            MessageListStatusManager.setFontSize(fontSize);
        }
	}

	private void changePreviewLineSize_preference() {
		Preferences settingValue = Preferences.getPreferences(mContext);
		 int previewLineSize = settingValue.getPreViewLine();
        int previewLineSizeEasymode = settingValue.getPreViewLineEasyMode();

		// Easy mode has its own preview line count in the preferences.
		if (mIsEasyMode) {
            mMessageListFragment.setPreviewLinstSize(previewLineSizeEasymode);
        } else {
            mMessageListFragment.setPreviewLinstSize(previewLineSize);
        }
	}

	private void changeCheckboxHide_preference() {
		Preferences settingValue = Preferences.getPreferences(mContext);
		// Passed to the list fragment only when it exists.
		boolean isCheckboxHide = settingValue.getHideCheckboxes();

		if (mMessageListFragment != null) {
			mMessageListFragment.setCheckboxHideFlag(isCheckboxHide);
		}
	}

	private void changeTopLineMode_preference() {
		Preferences settingValue = Preferences.getPreferences(mContext);
        int topLineMode = settingValue.getTopLineInfoMode();
        // The static top line mode is written only when it differs from the preference.
        if (MessageListStatusManager.getTopLineMode() != topLineMode) {
            MessageListStatusManager.setTopLineMode(topLineMode);
        }
    }

    /**
     * Returns the screen width in pixels for the given orientation.
     */
    public int getCurrentDeviceWidth(final int orientation) {
        // The display size is read once and cached, so later calls never ask the display again.
        // min/max makes the answer independent of the rotation at the time of caching. For a
        // 1080x1920 display this gives 1080 for portrait and 1920 for anything else.
        if (mDisplaySize == null) {
            // Read only on the first call; later calls use mDisplaySize as cached here.
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            mDisplaySize = new Point();
            display.getSize(mDisplaySize);
        }

        return orientation == Configuration.ORIENTATION_PORTRAIT ?
                Math.min(mDisplaySize.x, mDisplaySize.y) : Math.max(mDisplaySize.x, mDisplaySize.y);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The old orientation is kept so the pane sizes are recomputed only on a real rotation,
        // and mOrientation is updated before the drawer, pager and split code run.
        isConfigChnaged = true;
        int oldOrient = mOrientation;
        mOrientation = newConfig.orientation;
        int openMode = SELECT_MESSAGE_NORMAL;

        if(mFolderWatcher != null) {
            checkDoubletapMotion();
        }

        // The drawer manager is used without a null check, so this must not run before
        // onActivityViewCreate or after onDestroy.
        mDrawerManager.onConfigurationChanged(newConfig);
        if (mMessageViewPagerController != null) {
            mMessageViewPagerController.onConfigurationChanged(newConfig);

            if (mMessageViewPagerController.getCurrentMessageViewFragment() != null) {
                openMode = mMessageViewPagerController.getCurrentMessageViewFragment().getOpenMode();
            }
        }

	   // The width is worked out for the new orientation; splitModeChanged reapplies the split
	   // position and refreshes the panes, with a full init only when split is enabled.
	   final int currentDeviceWidth = getCurrentDeviceWidth(newConfig.orientation);
	   if (mFolderWatcher != null) {
		splitModeChanged(false, currentDeviceWidth);
	   }

	   if (oldOrient != newConfig.orientation) {
			try {
				// updatePaneSize can throw IllegalStateException; the same width is then applied
				// again from a runnable posted to the layout 200 ms later.
				mThreePane.updatePaneSize(currentDeviceWidth);
			} catch (IllegalStateException ie) {
		        mThreePane.postDelayed(new Runnable() {
                	@Override
                	public void run () {
                		mThreePane.updatePaneSize(currentDeviceWidth);
                	}
	    		}, 200);
			}
		}

		// go back to conversation mode
		if (mSelectMessageNotNormalMode &&
			newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE &&
			EmailFeature.IsUseNewConversationView() &&
			EmailFeature.isConversationViewMode() &&
			getSplitEnabled()) {

			// A message opened from the widget or indicator bar is shown again as a normal
			// conversation after turning to landscape with split and conversation view on; it is
			// skipped when the list has no cursor position (-1), exceptions from show are printed,
			// and the flag is cleared either way.
			if (mFolderWatcher != null && mMessageListFragment != null) {
			    ArrayList<ConversationData> messagePackList = null;

			    messagePackList = getMailThreadMessagePackList(mFolderWatcher.getMessageId());
				if (messagePackList != null) {
		            MessageViewValue mVal = new MessageViewValue(mFolderWatcher.getMessageId(), mFolderWatcher.getMailboxId(),
		                    mMessageListFragment.getCursorPosition(mFolderWatcher.getMessageId()), messagePackList, SELECT_MESSAGE_NORMAL);
		            if (mMessageViewPagerController != null && mVal.mPosition != -1) {
		            	try {
		                    mMessageViewPagerController.show(mVal, mFolderWatcher, true, true);
		            	} catch (Exception e) {
		                    e.printStackTrace();
		            	}
		            }
		        }
			}

			mSelectMessageNotNormalMode = false;
		}

		// A split drag still held when the configuration changes is finished at its last touch
		// position.
		if (mSplitPressed) {
			setSplitPosition();
		}

		return;
	}

	public void onSaveInstanceState(Bundle outState) {
		// The saved ids are the watcher's current selection; loadState reads them back with -1 as
		// the default for each.
		outState.putLong("MessageListXl.state.account_id", mFolderWatcher.getAccountId());
		outState.putLong("MessageListXl.state.mailbox_id", mFolderWatcher.getMailboxId());
		outState.putLong("MessageListXl.state.message_id", mFolderWatcher.getMessageId());

		long loadedAccountId = -1;
		int openMode = SELECT_MESSAGE_NORMAL;

		// The mailbox list's loaded account is saved only while the left pane is visible;
		// otherwise -1 is stored, which loadState treats as nothing to restore.
		if (mThreePane.isLeftVisible()) {
			loadedAccountId = mMailboxListFragment.getLoadedAccountId();
		}
		outState.putLong("MessageListXl.state.account_id.of.mailboxlist", loadedAccountId);

		if (EmailFeature.IsUseNewConversationView()) {
			long curMID =  mFolderWatcher.getMessageId();
			// The conversation ids of the current message are saved with it so loadState can
			// refill the hidden header and content fields.
			long[] currentHiddenId = mMessageListFragment.getConversationIds(curMID);

			outState.putLong("MessageListXl.state.hidden.message_header_id", curMID);
			outState.putLongArray("MessageListXl.state.hidden.message_content_id", currentHiddenId);
		}
		if (InteractiveTutorialHelper.isInteractiveTutorialMode(mActivity)) {
			outState.putString("MessageListXl.state.interactive_help_action", mAction);
		}
		// The open mode comes from the current view fragment, or SELECT_MESSAGE_NORMAL when none
		// is shown.
		if (mMessageViewPagerController != null && mMessageViewPagerController.getCurrentMessageViewFragment() != null) {
			openMode = mMessageViewPagerController.getCurrentMessageViewFragment().getOpenMode();
		}
		outState.putInt("MessageListXl.state.open_mode", openMode);
	}

	public void loadState(Bundle savedInstanceState) {
		final long accountId;
		final long mailboxId;
		final long messageId;
		long loadedMailboxId;

		accountId = savedInstanceState.getLong("MessageListXl.state.account_id", -1L);
		mailboxId = savedInstanceState.getLong("MessageListXl.state.mailbox_id", -1L);
		messageId = savedInstanceState.getLong("MessageListXl.state.message_id", -1L);
		loadedMailboxId = savedInstanceState.getLong("MessageListXl.state.account_id.of.mailboxlist", -1L);

		// The value stored under the mailbox list key is handed to the mailbox list fragment only
		// when it is not -1.
		if (loadedMailboxId != -1L) {
			mMailboxListFragment.loadState(loadedMailboxId);
		}

		if (EmailFeature.IsUseNewConversationView()) {
			mHiddenMessageHeader = savedInstanceState.getLong("MessageListXl.state.hidden.message_header_id", -1L);
			mHiddenMessageContent = savedInstanceState.getLongArray("MessageListXl.state.hidden.message_content_id");
		}

		// Without a saved account id nothing else is restored. A saved mode of
		// SELECT_MESSAGE_NORMAL selects with the last flag false; any other value, including a
		// missing mode (-1), selects with true.
		if (accountId != -1L) {
			int openMode = savedInstanceState.getInt("MessageListXl.state.open_mode", -1);
			if (openMode == SELECT_MESSAGE_NORMAL) {
				mFolderWatcher.selectMessage(mailboxId, messageId, true, false);
			}else
			{
				mFolderWatcher.selectMessage(mailboxId, messageId, true, true);
			}

			String action = savedInstanceState.getString("MessageListXl.state.interactive_help_action");
			// Only the signature and priority sender tutorials are restored: the action is put
			// back on the intent, tutorial mode is set, and the window attributes are set again
			// with the same parameters.
			if (InteractiveTutorialHelper.isHelpSignatureAction(action) || InteractiveTutorialHelper.isHelpPrioritySenderAction(action)) {
				mActivity.getIntent().setAction(action);
				InteractiveTutorialHelper.setInteractiveTutorialMode(mActivity);
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				mActivity.getWindow().setAttributes(lp);
			}
		}
	}

    /**
     * Pane choice runs only while the mailbox list pane is hidden. With newIntent the current
     * message is ignored, so a new intent always lands on the list.
     */
    public void refreshFragment(boolean newIntent, boolean withInit) {
        final int panes = mThreePane.getVisiblePanes();
        final long messageId;

        if(newIntent) {
            messageId = -1L;
        } else {
            messageId = mFolderWatcher.getMessageId();
        }

        if((panes & 4) == 0) {
            // Split case: portrait shows the message view when a message is selected and the
            // drawer is closed, and the list otherwise; landscape always shows list and view
            // together.
            if (mIsPhone && getSplitEnabled()) {
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (messageId != -1L
                            && !mDrawerManager.isDrawerOpen()) {
                        mThreePane.showRightPane(true);
                    } else {
                        mThreePane.showMiddlePane(true);
                    }
                } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mThreePane.showMiddleAndRightPane(true);
                }
            } else if (messageId != -1L
                    && (!mSingleModePane ||
                    mOrientation != Configuration.ORIENTATION_LANDSCAPE)
                    && !mDrawerManager.isDrawerOpen()) {
                mThreePane.showRightPane(true);
            } else {
                mThreePane.showMiddlePane(true);
            }
        }

        // withInit runs a full layout refresh for the orientation; otherwise the layout only
        // records the orientation for its next refresh.
        if(withInit){
            mThreePane.refresh(mOrientation);
        } else {
            mThreePane.setNextOrientation(mOrientation);
        }

        onFragmentSetHasOptionMenu();
    }

    public boolean onBackPressed(boolean isSystemBackKey) {
        // An open attachment layout takes the back press first and consumes it.
        if (mMessageViewPagerController != null) {
            if (mMessageViewPagerController.closeAttachmentLayout()){
            return true;
        }
    }

        return onBackPressedInner(isSystemBackKey);
    }

    public void onHomePressed() {
        // The attachment layout gets the first chance; then the home button toggles the drawer
        // when it shows as a drawer icon and acts as back otherwise.
        if (mMessageViewPagerController == null ||
           !mMessageViewPagerController.closeAttachmentLayout()) {
            if (isDrawerIcon()) {
                 mDrawerManager.toggleDrawer();
            } else {
                    onBackPressed(false);
            }
        }
    }

    public void openAccountDrawer() {
        if(isDrawerIcon()) {
         mDrawerManager.openAccountDrawer();
            // The priority sender tutorial puts the list into the same background state that the
            // drawer callback sets when the drawer opens.
            if (InteractiveTutorialHelper.isHelpPrioritySenderAction(mAction) && mMessageListFragment != null ) {
            	mMessageListFragment.drawerState(true);
            	mMessageListFragment.setEasyButtonFocusable(false);
        		mMessageListFragment.disableTouchEvent(true);
        		mMessageListFragment.destroyFastScrollView();
        		mMessageListFragment.setImportantForAccessibility(true);
        		mMessageListFragment.setPrioritySenderBtnFocusable(false);
        		mMessageListFragment.updatePrioritySenderTutorialPopup();
            }
        }
    }

    public boolean isAccountDrawerOpen() {
        return mDrawerManager.isDrawerOpen();
    }

    public boolean isAccountDrawerMoving() {
        return mDrawerManager.isDrawerMoving();
    }

    public boolean isAccountDrawerVisible() {
        return mDrawerManager.isDrawerVisible();
    }


    /**
     * Back is tried in order: the mailbox list pane, an open and settled drawer, the list
     * fragment, pane navigation, and finally a return to the default folder. True means consumed;
     * false lets the activity handle back itself.
     */
    private boolean onBackPressedInner(boolean isSystemBackKey) {
        boolean isCloseView = false;

        if(mThreePane != null && (mThreePane.getVisiblePanes() & 4) != 0) {
            if (mMailboxListFragment.onBackPress(isSystemBackKey)) {
                return true;
            }
        } else if (mThreePane != null &&
                (mThreePane.getVisiblePanes() & 2) != 0) {
            if(mDrawerManager != null &&
                    mDrawerManager.isDrawerOpen() && !mDrawerManager.isDrawerMoving()) {
                // In the priority sender tutorial the list is brought back to the foreground
                // before the drawer closes; without a list fragment the press is only consumed.
                if(InteractiveTutorialHelper.isHelpPrioritySenderAction(mAction))
            	{
            		if( mMessageListFragment != null )
            		{
            			mMessageListFragment.drawerState(false);
            			mMessageListFragment.setEasyButtonFocusable(true);
            			mMessageListFragment.disableTouchEvent(false);
            			mActionBarManager.getActionBarView().requestFocus();

            			// Reading the panes again here: with the mailbox list visible the drawer
            			// is forced to stay locked.
            			if( (mThreePane.getVisiblePanes() & 4) != 0 )
            				mDrawerManager.forceDrawerLock(true);

            			mMessageListFragment.setImportantForAccessibility(false);
            			mMessageListFragment.setPrioritySenderBtnFocusable(true);
                        mMessageListFragment.updatePrioritySenderTutorialPopup();
            		}
            		else
            			return true;
            	}

                mDrawerManager.closeAccountDrawer();
                mDrawerManager.dismissHelpPopup();
                return true;
            }

            if (mMessageListFragment != null) {
                if (mMessageListFragment.onBackPress(isSystemBackKey)) {
                    return true;
                }
            }
        }

        // Landscape: a full view mode split goes back to its saved position; a mailbox list or
        // uninitialized layout returns to list and view when split is enabled, or the list alone.
        if(mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mThreePane != null && mThreePane.isMiddleAndRightVisible()){
                if ( mThreePane.isFullViewMode() ) {
                    mThreePane.resetSplitPosition();
                    mThreePane.refresh();
                    isCloseView = true;
                }
            } else if (mThreePane != null &&
                            (mThreePane.isLeftVisible() || mThreePane.isUninitialized())) {
                if ( getSplitEnabled() ) {
                    mThreePane.showMiddleAndRightPane();
                } else {
                    mThreePane.showMiddlePane();
                }
                isCloseView = true;
            }

            // && binds tighter than ||, so this is true either when split is off and a view
            // fragment exists, or whenever the right pane is visible; in both cases back returns
            // to the list alone and the waiting message info is cleared.
            if ( !getSplitEnabled() &&
                 (mMessageViewPagerController != null && mThreePane != null &&
                   mMessageViewPagerController.getCurrentMessageViewFragment() != null) ||
                  (mThreePane != null && mThreePane.isRightVisible())
            ) {
                mThreePane.showMiddlePane(false);
                    isCloseView = true;
                    if(mFolderWatcher != null) {
                        mFolderWatcher.resetWaitingMessageInfo();
                    }
                }
        } else if (mThreePane != null && (mThreePane.isLeftVisible() || mThreePane.isUninitialized() ||
                mThreePane.isRightVisible())) {
            mThreePane.showMiddlePane();
            isCloseView = true;
            if(mFolderWatcher != null) {
                mFolderWatcher.resetWaitingMessageInfo();
            }
        }

        // After a pane closed, focus goes to the action bar unless the drawer is still moving, and
        // the press is consumed.
        if (isCloseView) {
            if (mThreePane != null && mActionBarManager != null && mDrawerManager != null &&
            		!mDrawerManager.isDrawerMoving()) {
                mActionBarManager.getActionBarView().requestFocus();
            }

            if (mFolderWatcher != null) {
                checkDoubletapMotionForMessagelist(mFolderWatcher.getMessageId(), false);
            }

            return true;
        } else {
            Account account = null;
            if (mFolderWatcher != null) {
                account = Account.restoreAccountWithId(mContext, mFolderWatcher.getAccountId());
            }
        	// An account with FLAGS_SECURITY_HOLD and the 0x4000 flag bit both set is not moved
        	// anywhere, and back falls through to returning false.
        	if ((account != null) && ((account.mFlags & Account.FLAGS_SECURITY_HOLD) != 0) && ((account.mFlags & 0x4000) != 0) ) {
        		// Security hold means the account is not fully configured yet
        		// (no password/etc) so don't allow the user to wander around yet
        		Log.d(TAG, "Security hold! (" + account.mId + ") , will not go default mailbox");
        	} else {
                long mailboxId = 0;
        		int mailboxType = 0;
                if (mFolderWatcher != null) {
                    mailboxId = mFolderWatcher.getMailboxId();
            		mailboxType = mFolderWatcher.getMailboxType();
                }
        		boolean defaultFolderSelected = false;
        		Preferences setting = Preferences.getPreferences(mContext);
        		boolean vipSetting = false;
        		if ( setting != null ) {
        			vipSetting = setting.getVIPDefaultfolder();
        		}
				boolean easyHomeMode = EmailFeature.isEasyHomeMode(mContext);
				boolean vipExsist = true;
				if (Utility.getVipCount(mContext) <= 0) {
					vipExsist = false;
				}
			    // With the VIP default folder setting, mailbox -9 counts as the default folder;
			    // elsewhere, in easy home mode with no VIP entries the activity finishes and the
			    // press is consumed.
			    if (vipSetting) {
				if (mailboxId == -9L) {
					defaultFolderSelected = true;
				}
				if (!defaultFolderSelected) {
					if (easyHomeMode) {
						if (!vipExsist) {
								mActivity.finish();
								return true;
				        }
					}
				}
        		} else {
                // Without that setting the default folder is: no account (-1); mailbox -2 for a
                // virtual account; the inbox type for any other account.
                if(mFolderWatcher != null) {
                    final long accountId = mFolderWatcher.getAccountId();

                    if (accountId == -1L) {
                        defaultFolderSelected = true;
                    } else if(Account.isVirtualAccount(accountId)) {
                        if ( mailboxId == -2L) {
                            defaultFolderSelected = true;
                        }
                    } else {
        		    	if (mailboxType == Mailbox.TYPE_INBOX) {//in the Inbox Mailbox
        					defaultFolderSelected = true;
        		    	}
                    }
                }
            }
            // Off the default folder, a real account (id below the constant) that has no inbox
            // lets the activity handle back; otherwise the watcher returns to the default mailbox
            // and the press is consumed.
            if ( !defaultFolderSelected) {
                if ((account != null) && (mFolderWatcher != null)
                        && (account.mId < 1152921504606846976L) && (Account.getInboxId(mContext, account.mId) < 0)) {
                    return false;
                }
                if (mFolderWatcher != null) {
        		mFolderWatcher.changeToDefaultMailbox();
                    return true;
        		}
			}
        	}

            return false;
        }
    }

    public boolean showMailboxList(final long accountId) {
        // Loads the given account's mailboxes and shows the left pane alone; false when the
        // fragment or layout is missing.
        if(mMailboxListFragment != null && mThreePane != null) {
            mMailboxListFragment.loadMailboxes(accountId);
            mThreePane.showLeftOnlyPane();
            return true;
        }

        return false;
    }

    public boolean showMailboxList() {
	long accountId;
	if ((mFolderWatcher != null) && (mMailboxListFragment != null) && (mThreePane != null)) {
	    // With fewer than two accounts the default account's mailboxes are loaded; otherwise those
	    // of the current account.
	    if (Account.count(mContext, Account.CONTENT_URI) < 2) {
			accountId = Account.getDefaultAccountId(mContext);
			mMailboxListFragment.loadMailboxes(accountId);

	    } else {
			accountId = mFolderWatcher.getAccountId();
			mMailboxListFragment.loadMailboxes(accountId);

	    }


		mThreePane.showLeftOnlyPane();
		return true;
	}
	return false;
    }

    public void showMessageList() {
        if(mThreePane != null) {
            // Landscape with split shows list and view together, and in conversation view mode it
            // first clears and closes the open message; every other case shows the list alone.
            if(mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(getSplitEnabled()) {
                 if(EmailFeature.isConversationViewMode()){
                    mThreePane.showNoSelect(true);
                    onMessageViewClosed();

                  }
                    mThreePane.showMiddleAndRightPane();
                } else {
                    mThreePane.showMiddlePane();
                }
            } else {
                mThreePane.showMiddlePane();
            }
        }
    }

	public void showMessageListforDelete(final long messageId) {
	if (mThreePane != null) {
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (getSplitEnabled()) {
				mThreePane.showMiddleAndRightPane();
			} else {
			mThreePane.showMiddlePane();
		}
		} else {
			mThreePane.showMiddlePane();
		}
		// After the pane switch, the list fragment is told which message was deleted from the
		// conversation view.
		getMessageListFragment().onDeleteForConversationView(messageId);
	}
	}

    public void onFragmentSetHasOptionMenu() {
        if(EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
            EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK","MessageListXLFragmentManager::onFragmentSetHasOptionMenu() - start");
        }

        if(mThreePane != null){
            // Only fragments in visible panes contribute menus: the mailbox list when bit 4 is set
            // (with home as up), and the view and the list only when their bit is set and the
            // drawer is not visible.
            final int visiblePanes = mThreePane.getVisiblePanes();
            if((visiblePanes & 4) != 0){
                mMailboxListFragment.setHasOptionsMenu(true);
                mMailboxListFragment.getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            }else{
                mMailboxListFragment.setHasOptionsMenu(false);
            }

            if ((visiblePanes & 1) != 0 && !mDrawerManager.isDrawerVisible()) {
                if (mMessageViewPagerController != null) {
                    mMessageViewPagerController.setHasOptionsMenu(true);
                }
            }else {
                if (mMessageViewPagerController != null) {
                    mMessageViewPagerController.setHasOptionsMenu(false);
                }
            }

            if ((visiblePanes & 2) != 0 && !mDrawerManager.isDrawerVisible()) {
                if (mMessageListFragment != null) {
                    mMessageListFragment.setHasOptionsMenu(true);
                }
            }else {
                if (mMessageListFragment != null) {
                    mMessageListFragment.setHasOptionsMenu(false);
                }
            }

            if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
                EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK","MessageListXLFragmentManager::onFragmentSetHasOptionMenu() - end");
            }
        }
    }

	public void requestSync(final boolean userRequest) {
        // The boolean marks whether the user asked for the refresh.
        mMessageListFragment.onRefresh(userRequest);
    }

    public void closeDrawer() {
        mDrawerManager.closeAccountDrawer();
    }

    public void openMessage(final long messageId, final int mode, String query) {
        Log.d(TAG, "UIHandler :: openMessage - messageId = ["
                + messageId + "] mode = [" + mode + "]");

        try {
        EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(mContext, messageId);
       		// An incoming meeting invite opened without permission 0 is not shown: a permission
       		// request is made with the calendar sync explanation, and cancelling that dialog
       		// clears the pending state and goes back.
       		boolean flag_c = com.android.emailcommon.utility.RuntimePermission.hasSelfPermission(0, mActivity);
         	if (!flag_c && (msg.mFlags & EmailContent.Message.FLAG_INCOMING_MEETING_INVITE) != 0) {
				mTypeOfPermission = 5;
				PermissionUtil.checkPermissions(0,
									mActivity, mActivity.getResources().getString(R.string.permission_function_sync_calendar), new PermissionUtil.DailogClickListener() {
							@Override
							public void onClick(int whichButton) {
								mTypeOfPermission = -1;
								mActivity.onBackPressed();
							}
						});
         	} else {
		// On split action bar devices, for in-app opens the bottom bar is shown only in portrait
		// with a message to show.
		if (EmailFeature.isSplitActionBarDevice() &&
			mode != SELECT_MESSAGE_ON_WIDGET && mode != SELECT_MESSAGE_ON_INDICATORBAR) {
			if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				if (messageId != -1L) {
					displaySplitActionBarOnView(true);
				} else {
					displaySplitActionBarOnView(false);
				}
			} else
                   {
				displaySplitActionBarOnView(false);
			}
		}
		if ( mode != SELECT_MESSAGE_ON_WIDGET && mode != SELECT_MESSAGE_ON_INDICATORBAR ) {
			// A normal open shows the message in the pager, with its conversation pack list when
			// the new conversation view and conversation mode are on, and clears the not-normal
			// flag.
			if (mode == SELECT_MESSAGE_NORMAL) {
				mSelectMessageNotNormalMode = false;

				ArrayList<ConversationData> messagePackList = null;

				boolean mode_unread = false;

				if (EmailFeature.IsUseNewConversationView() &&
					EmailFeature.isConversationViewMode() &&
					messageId != -1L) {
					messagePackList = getMailThreadMessagePackList(messageId);
				}

	            MessageViewValue mVal = new MessageViewValue(messageId, mFolderWatcher.getMailboxId(),
	                    mMessageListFragment.getCursorPosition(messageId), messagePackList, mode);
	            if (mMessageViewPagerController != null) {
					// Whether the pager opens in unread mode follows the list's folder option
					// check.
					if ( mMessageListFragment.folderOptionCheck() )
						mode_unread = true;
					else
						mode_unread = false;

	                mMessageViewPagerController.show(mVal, mFolderWatcher, true, mode_unread);
	            }
				mThreePane.showNoSelect(false);
			} else if (mode == SELECT_MESSAGE_NEWER) {
				if (mMessageViewPagerController != null) {
					mMessageViewPagerController.onPageLeft();
					if (mMessageViewPagerController.getCurrentMessageViewFragment() != null) {
						mMessageViewPagerController.getCurrentMessageViewFragment().onLayoutRefresh();
					}
				}
			} else if (mode == SELECT_MESSAGE_OLDER) {
				if (mMessageViewPagerController != null) {
					mMessageViewPagerController.onPageRight();
					if (mMessageViewPagerController.getCurrentMessageViewFragment() != null) {
						mMessageViewPagerController.getCurrentMessageViewFragment().onLayoutRefresh();
					}
				}
			}
		} else {
			// Widget and indicator bar opens are posted to a Handler and run after the current
			// message: the widget value gets cursor position 0 and no pack list, the indicator
			// value the list's position and, in conversation mode, the pack list.
			mSelectMessageNotNormalMode = true;
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if ( EmailFeature.isSplitActionBarDevice() ) {
						if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
							if (messageId != -1L) {
								displaySplitActionBarOnView (true);
							} else {
								displaySplitActionBarOnView (false);
							}
						} else
                           {
							displaySplitActionBarOnView (false);
						}
					}

					MessageViewValue mVal = null;

					if (mode == SELECT_MESSAGE_ON_WIDGET) {
						mVal = new MessageViewValue(messageId, mFolderWatcher.getMailboxId(), 0, null, mode);
					} else if (mode == SELECT_MESSAGE_ON_INDICATORBAR) {
						ArrayList<ConversationData> messagePackList = null;
						if (EmailFeature.IsUseNewConversationView() &&
							EmailFeature.isConversationViewMode() &&
							messageId != -1L) {
							messagePackList = getMailThreadMessagePackList(messageId);
						}
						mVal = new MessageViewValue(messageId, mFolderWatcher.getMailboxId(),
							mMessageListFragment.getCursorPosition(messageId), messagePackList, mode);
					}
					if (mMessageViewPagerController != null) {
						mMessageViewPagerController.show(mVal, mFolderWatcher, true, false);
					}
				}
			});

			mThreePane.showNoSelect(false);
			}
         	}
    	} catch (Exception e) {
            // Any exception while opening, including one from the message lookup, hides the split
            // bar and shows the list 100 ms later.
            Email.logd("Email", "selectMessage() - exception : sMessageId[" + mFolderWatcher.getMessageId() + "]");
            displaySplitActionBarOnView (false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMessageList();
                }
                }, 100);
            e.printStackTrace();
        }
    }

    public ArrayList<ConversationData> getMailThreadMessagePackList(long selectedMessageId){
        // Copies the list fragment's packs into a new list; null packs give an empty list, so the
        // result is never null.
        ArrayList<ConversationData> messagePackList = new ArrayList<ConversationData>();

        ConversationData[] packs = mMessageListFragment.getConversationPacks(selectedMessageId);

        if (packs != null) {
            for(ConversationData pack : packs) {
                messagePackList.add(pack);
            }
        }
        return messagePackList;
    }

	public long getParentIdFromMessageId(final long messageId) {

		// -1 when the message can't be restored.
		EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(mContext, messageId);
		if (msg == null) {
			return -1;
		}

        boolean isEAS2010Support = false;
        // For accounts Controller.isExchange reports, a protocol version of 14 or more selects the
        // conversationId query below; other accounts use the thread id.
        if (Controller.isExchange(mFolderWatcher.getAccountId())) {
            Account account = Account.restoreAccountWithId(mContext, mFolderWatcher.getAccountId());
            if (account.mProtocolVersion != null) {
                Double _version = EasRefs.getProtocolVersionDouble(account.mProtocolVersion);
                if (_version >= 14) {
                    isEAS2010Support = true;
                } else {
                    isEAS2010Support = false;
                }
            }
        }

        EmailContent.Message[] msgs = null;

        // Both queries sort by timestamp descending, so element 0 is the newest message; with no
        // conversation id and a thread id of 0 nothing is queried and -1 is returned.
        if (isEAS2010Support && msg.mConversationId != null && !msg.mConversationId.isEmpty()) {
            msgs = EmailContent.Message.restoreMessagesWhere(mContext,
                "accountKey=" + msg.mAccountKey + " AND conversationId=?",
                     new String[] { msg.mConversationId }, "timeStamp COLLATE NOCASE DESC");
        } else if ((msg.mThreadId != 0)) {
            long threadId = msg.mThreadId;
            msgs = EmailContent.Message.restoreMessagesWhere(mContext,
                "threadId=" + String.valueOf(threadId), null, "timeStamp COLLATE NOCASE DESC");
        }

        return msgs != null ? msgs[0].mId : -1;
    }

    public void splitModeChanged(boolean fromSetting, int currentDeviceWidth) {
        mThreePane.setSplitMode(mIsSplitEnabled);

        int splitPosition;
        // Left-to-right uses the stored split point as is; right-to-left mirrors it. Landscape
        // example: measured 1920x1000 with a stored 700 gives 1920 - 700 = 1220, and a stored
        // value of 0 or less is taken from the measured width instead.
        if ( !EmailFeature.isRTLLanguage() ) {
            splitPosition = Preferences.getPreferences(mContext).getRightSplitPoint();
        } else {
            if ( mOrientation == Configuration.ORIENTATION_LANDSCAPE ) {
                int width;

                if ( mThreePane.getMeasuredWidth() > mThreePane.getMeasuredHeight() ) {
                    width = mThreePane.getMeasuredWidth();
                } else {
                    width = mThreePane.getMeasuredHeight();
                }

                if (Preferences.getPreferences(mContext).getRightSplitPoint() <= 0) {
                    splitPosition = mThreePane.getMeasuredWidth() - Preferences.getPreferences(mContext).getRightSplitPoint();
                } else {
                    splitPosition = width - Preferences.getPreferences(mContext).getRightSplitPoint();
                }
            } else {
                splitPosition = mThreePane.getMeasuredWidth() - Preferences.getPreferences(mContext).getRightSplitPoint();
            }
        }

        // The position is applied only when split is effective, then the panes are rebuilt, with a
        // full init when the change came from settings or split is on.
        if (getSplitEnabled()) {
            mThreePane.setSplitPosition(splitPosition, currentDeviceWidth);
        }

        refreshFragment(false, fromSetting || mIsSplitEnabled);
    }


    /*
     * Called when the message view is closed: clears the selected message
     * and hides the message view.
     */
    public void onMessageViewClosed() {
        // The list's selection is cleared and its scroll moved while the watcher still holds the
        // old message id, which moveScrollPosition is passed; only then is the watcher reset to no
        // message.
        Log.d(TAG, "MessageView is Closed");
        if(mMessageListFragment != null && mMessageListFragment.getSelectedMessage() != -1) {
            mMessageListFragment.setSelectedMessage(-1, SELECT_MESSAGE_NONE);
            mMessageListFragment.moveScrollPosition(mFolderWatcher.getMessageId(), SELECT_MESSAGE_NONE);
        }
        mFolderWatcher.selectMessage(-1, false);

        mThreePane.showNoSelect(true);

        if (mMessageViewPagerController != null) {
            mMessageViewPagerController.hide(true);
        }
        // The list's action bar is refreshed only when MessageListStatusManager.FRAGMENT_IS is
        // non-zero, which the layout callback sets while the list pane shows.
        if (mMessageListFragment != null &&
        		MessageListStatusManager.FRAGMENT_IS != 0) {
        	mMessageListFragment.updateActionBar();
        }
		if (mMessageListFragment != null) {
			mMessageListFragment.refreshList();
		}

        mSelectMessageNotNormalMode = false;
    }

    private void destroyThreePane() {
        if(mThreePane != null) {
            mThreePane.destroy();
        }
    }

    private boolean isDrawerIcon() {
        // A drawer icon means the message list pane is visible and the list does not use home as
        // back.
        int panes = mThreePane.getVisiblePanes();

        return !isMessageHomeAsBack() && (panes & 2) != 0;
    }

    private boolean checkListStateForDrawerUnlock() {
        // The drawer may be unlocked only in the list's default view with no search, selection,
        // search result or priority sender edit mode, and never in pane state 4.
        return !mMessageListFragment.isSearchOpen()
                && !MessageListFragment.isInSelectionMode()
                && !mMessageListFragment.isInSearchResult()
                && mMessageListFragment.isDefaultViewMode()
                && !mMessageListFragment.isPSEditMode()
                && (mThreePane == null || mThreePane.getCurrentPaneState() != 4);
    }

    /**
     * True when the touch lies less than mSplitBarTouchArea on either side of the bar. With an
     * area of 40 and the bar at 600, x = 630 gives a difference of 30 (true) and x = 560 gives -40
     * (false); in right-to-left the bar is first mirrored, 600 becoming 1320 on a 1920 wide
     * layout.
     */
    private boolean isSplitBarTouched(int barPosition, int touchPoinX) {
        if ( EmailFeature.isRTLLanguage() ) {
            barPosition =
                    mThreePane.getMeasuredWidth() - barPosition;
        }

        return ( touchPoinX - barPosition < mSplitBarTouchArea &&
                (touchPoinX - barPosition) >= 0 ) ||
                ( touchPoinX - barPosition <= 0 &&
                (touchPoinX - barPosition) > -mSplitBarTouchArea );
    }

    private void setSplitPosition() {
        // The bar is placed at the last touch X, but the point is stored only strictly between 160
        // and the maximum size. Example: width 1920, x 700 sets the bubble width to 1220 and
        // stores 700, or 1220 in right-to-left.
        mThreePane.setSplitPosition(mPointX, getCurrentDeviceWidth(mOrientation));
        //show Bubble when changing left Width
        mSplitPressed = false;

        if (mPointX > 160 && mPointX < mLandSplitMaxSize){
            int newWidth = mThreePane.getMeasuredWidth() - mPointX;
            if (mMessageViewPagerController != null) {
                mMessageViewPagerController.setBubbleLayout(newWidth);
            }

            if ( !EmailFeature.isRTLLanguage() ) {
                Preferences.getPreferences(mContext).setRightSplitPoint(mPointX);
            } else {
                Preferences.getPreferences(mContext).setRightSplitPoint(
                        mThreePane.getMeasuredWidth() - mPointX);
            }
        }

        // The bar is released and mPointX goes back to -1, ending the drag.
        mThreePane.releaseSplitBar();
        mPointX = -1;
    }

    /**
     * True from an ACTION_DOWN on the bar until ACTION_UP or ACTION_CANCEL; mPointX holds the
     * latest raw X, or -1 outside a drag.
     */
    private boolean mSplitPressed = false;
    private int mPointX = -1;
    /**
     * While true, onRefreshFinished leaves the watcher and the pager untouched.
     */
    public boolean mDeleteListFromConversationView = false;

    /**
     * Handles split bar drags only in landscape with list and view visible and the drawer closed;
     * returns true when the event belongs to a drag, so the caller can stop its own dispatch.
     */
    public boolean handleSplit(MotionEvent event) {
        boolean ret = false;

        // the split position is only moved on every other event
        mAlternateCheck = !mAlternateCheck;

        mPointX = (int) event.getRawX();

        boolean canMoveRightSeparator
            = mOrientation == Configuration.ORIENTATION_LANDSCAPE &&
              mThreePane.isMiddleAndRightVisible() &&
              ! mDrawerManager.isDrawerOpen();
        if (canMoveRightSeparator) {

            // A negative split position is reset first unless Welcome.needFull is set.
            if (mThreePane.getSplitPosition() < 0 && !Welcome.needFull) {
                mThreePane.resetSplitPosition();
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN &&
                isSplitBarTouched(mThreePane.getSplitPosition(), mPointX)) {
                mSplitPressed = true;
                mThreePane.pressSplitBar();
                if (mMessageViewPagerController != null) {
                    mMessageViewPagerController.pressSplitBar();
                }
                ret = true;
            } else if (mSplitPressed){
                switch(event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    //show Bubble when changing left Width
                    setSplitPosition();
                    if (mMessageViewPagerController != null) {
                        mMessageViewPagerController.releaseSplitBar();
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    //close Bubble when changing left Width
                    if (mMessageViewPagerController != null) {
                        mMessageViewPagerController.onShowDetails(false);
                    }
                    // Within the bounds the bar follows the finger on every second move; past them
                    // the split closes, toward the left under the minimum and to the other side
                    // over the maximum. With a minimum of 400 and a maximum of 1400, x = 300 calls
                    // closeSplit(true) and x = 1500 closeSplit(false).
                    if (mPointX >= mLandSplitMinSize && mPointX <= mLandSplitMaxSize) {
                        if (mAlternateCheck) {
                            mThreePane.setSplitPosition(mPointX, getCurrentDeviceWidth(mOrientation));
                        }

                        if (mMessageListFragment != null) {
                            mMessageListFragment.updateMessageCount();
                        }
                    } else if (mPointX < mLandSplitMinSize) {
                        mThreePane.closeSplit(true, getCurrentDeviceWidth(mOrientation));
                    } else {
                        mThreePane.closeSplit(false, getCurrentDeviceWidth(mOrientation));
                    }
                    break;
                }
                ret = true;
            }
        }

        return ret;
    }

    public boolean isMessageHomeAsBack() {
        return mMessageListFragment == null ? false : mMessageListFragment.isMessageHomeAsBack();
    }

    public void openMessageSearch() {
        if ((mThreePane.getVisiblePanes() & 2) != 0) {
            mMessageListFragment.openSearch(null);
        }
    }

    private void checkDoubletapMotionForMessagelist(long messageId, boolean remove) {
        if (!EmailFeature.isSupportAirGesture() &&
            mMessageListFragment != null && Settings.System.getInt(mContext.getContentResolver(), "motion_double_tap", 0) == 1) {
        }
    }

    // In case of MessageListCallback
    private void onCurrentMessageGone(final boolean backKey) {
        // Without the back key the auto-advance path runs. With it the selection is cleared and
        // the view hidden, except in pane state 4; both paths end with a full pane refresh.
        if (!backKey) {
            onCurrentMessageGone();
        } else {
            //Check the Pane mode whether Single mode or not

            if (mThreePane.getCurrentPaneState() != 4){
                mThreePane.showNoSelect(true);
                if (mMessageViewPagerController != null) {
                    mMessageViewPagerController.hide(true);
                }
                if (mMessageListFragment != null) {
                    mMessageListFragment.setSelectedMessage(-1, SELECT_MESSAGE_NONE);
                    mMessageListFragment.moveScrollPosition(mFolderWatcher.getMessageId(), SELECT_MESSAGE_NONE);
                }
                mFolderWatcher.selectMessage(-1, false);
            }
        }

        refreshFragment(false, true);
    }

    private void onCurrentMessageGone() {
        boolean isNeedMessageViewClose = false;
        final int advanceDir =
                Preferences.getPreferences(mActivity).getAutoAdvanceDirection();

        // Direction 0 moves to the newer message and 1 to the older one, returning early when that
        // succeeds; direction 2, or a failed advance with split on, closes the view. Example:
        // direction 1 with no older message sets the close flag, and without split only the list
        // is shown.
        switch (advanceDir) {
        case 0:
            if (moveToNewer()) return;
            isNeedMessageViewClose = true;
            break;
        case 1:
            if (moveToOlder()) return;
            isNeedMessageViewClose = true;
            break;
        }

        // Close menu
        mActivity.closeOptionsMenu();

        // Back to the message list
        if (advanceDir == 2 ||
        (isNeedMessageViewClose && getSplitEnabled())) {
            mThreePane.showNoSelect(true);
            onMessageViewClosed();
            mActivity.invalidateOptionsMenu();
        }
        // Reached whenever no advance happened, so the list is always shown at the end.
        showMessageList();
    }


    // Move Position Index from old to new and show the message
    private boolean moveToOlder() {
        // Older means the list fragment's next message; -1 means there is none, and nothing is
        // selected then.
        if (isMessageSelected()) {
            final long nextMessageId = mMessageListFragment.getNextMessageId();
            if (nextMessageId != -1) {
                // Open the next message.
                mFolderWatcher.selectMessage(nextMessageId, false,
                							mFolderWatcher.getQueryOfMessage(), SELECT_MESSAGE_OLDER);
                return true;
            }
        }

        return false;
    }

    // Move Position Index from new to old and show the message
    private boolean moveToNewer() {
        // Newer means the list fragment's previous message, opened with SELECT_MESSAGE_NEWER so
        // openMessage pages left.
        if (isMessageSelected()) {
            final long prevMessageId = mMessageListFragment.getPrevMessageId();
            if (prevMessageId != -1) {
                // Open the previous message.
                mFolderWatcher.selectMessage(prevMessageId, false,
                							mFolderWatcher.getQueryOfMessage(), SELECT_MESSAGE_NEWER);
                return true;
            }
        }

        return false;
    }

    private void updateNavigationArrows() {
        // Set message view prev/next arrow state.
        if (mMessageViewPagerController != null && isMessageSelected()) {
            // An arrow is on when the list has a neighbour in that direction, i.e. an id other
            // than -1.
            final boolean hasPrev = mMessageListFragment.getPrevMessageId() != -1;
            final boolean hasNext = mMessageListFragment.getNextMessageId() != -1;
            mMessageViewPagerController.setNavigationMenu(hasPrev, hasNext);
        }
    }

    private void onMailboxChangedInner(boolean moveToList, boolean startSync) {
        if (mThreePane != null) {
            // With moveToList the list is shown, together with the view only in landscape split,
            // and the drawer is closed unless it should stay open; its open state is cleared
            // either way.
            if (moveToList) {
                if (mIsSplitEnabled) {
                    if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        mThreePane.showMiddlePane();
                    } else {
                        mThreePane.showMiddleAndRightPane();
                    }
                } else {
                    mThreePane.showMiddlePane();
                }
                if (mDrawerManager != null && mDrawerManager.isDrawerOpen() && !mDrawerManager.drawerShouldOpen()) {
                    mDrawerManager.closeAccountDrawer();
                }
                if (mDrawerManager != null) {
                    mDrawerManager.setDrawerOpenState(false);
                }
            }

            boolean isSending;
            // For the account id constant, sending on any account counts; otherwise only this
            // account's sending counts.
            if (mFolderWatcher.getAccountId() == 1152921504606846976L) {
                isSending = RefreshManager.getInstance(mContext).isSendingAny();
            } else {
                isSending = RefreshManager.getInstance(mContext).isSending(mFolderWatcher.getAccountId());
            }

            long mailboxId = mFolderWatcher.getMailboxId();
            long accountId = mFolderWatcher.getAccountId();
            mFolderWatcher.getMessageId();

            // Virtual accounts never auto refresh; others do when startSync is set.
            if (!Account.isVirtualAccount(accountId) && startSync) {
                mMessageListFragment.doAutoRefresh();
            }

            // show or hide the sending progress in the message view
            int mailboxType = mFolderWatcher.getMailboxType();
            if (mMessageListFragment != null) {
                // The sending progress shows for outbox or type 9 mailboxes while sending; for ids
                // below 0 it shows for mailbox -6 or type -14, and otherwise it is cleared.
                if (mailboxId >= 0) {
                    if (isSending && (mailboxType == Mailbox.TYPE_OUTBOX || mailboxType == 9)) {
                        if (mMessageViewPagerController != null) {
                            mMessageViewPagerController.setSendingProgressFlag(true);
                        }
                    } else if (mMessageViewPagerController != null) {
                        mMessageViewPagerController.setSendingProgressFlag(false);
                    }
                } else if (isSending && (mailboxId == -6L || mailboxType == -14L)) {
                    if (mMessageViewPagerController != null) {
                        mMessageViewPagerController.setSendingProgressFlag(true);
                    }
                } else if (mMessageViewPagerController != null) {
                    mMessageViewPagerController.setSendingProgressFlag(false);
                }
            }

            if (mDrawerManager != null) {
                mDrawerManager.mailboxListRefresh();
            }

            final Preferences pre = Preferences.getPreferences(mActivity);
            if (mMessageListFragment != null) {
                mMessageListFragment.openMailbox();
            }

            // remember the last opened account and mailbox
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!InteractiveTutorialHelper.isHelpPrioritySenderAction(mAction)) {
                        pre.setAccountId(mFolderWatcher.getAccountId());
                        pre.setMailboxId(mFolderWatcher.getMailboxId());
                    }
                }
            }).start();

            Log.d(TAG, "mailbox changed to " + String.valueOf(mFolderWatcher.getMailboxId()));
            Log.d(TAG, mFolderWatcher.getMailboxDisplayName());
        }
    }

    // In case of FolderWatcherCallback
    public void resetNewMessageCount() {
        final long accountId = mFolderWatcher.getAccountId();
        // Mailbox -2 resets the count of every account (-1); otherwise only the current account's
        // count is reset, and nothing happens without an account.
        if (mFolderWatcher.getMailboxId() == -2L) {
            MailService.resetNewMessageCount(mContext, -1);
        } else if (accountId != -1) {
            MailService.resetNewMessageCount(mContext, accountId);
        }
    }

    private void displaySplitActionBarOnView(boolean status) {
        // The easy or basic layout inside the split action bar is chosen from mIsEasyMode before
        // the whole bar is shown or hidden.
        int visibility = status ? View.VISIBLE : View.GONE;
        if (mThreePane != null) {
            LinearLayout splitactionbar = (LinearLayout) mThreePane.findViewById(R.id.messageview_fragment_splitactionbar_layout);
            if (splitactionbar != null) {
                LinearLayout splitbasicmode = (LinearLayout) splitactionbar.findViewById(R.id.splitactionbar_layout_basicmode);
                LinearLayout spliteasymode = (LinearLayout) splitactionbar.findViewById(R.id.splitactionbar_layout_easymode);

                if (mIsEasyMode) {
                    splitbasicmode.setVisibility(View.GONE);
                    spliteasymode.setVisibility(View.VISIBLE);
                } else {
                    splitbasicmode.setVisibility(View.VISIBLE);
                    spliteasymode.setVisibility(View.GONE);
                }

                if (splitactionbar != null) {
                    splitactionbar.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Precedence is message, then mailbox, then account; -1 means not given, so a message id
     * selects even when a mailbox id is also passed.
     */
    public void setFolderWatcherData(long accountId, long mailboxId, long messageId, boolean createNewTask) {
        if(messageId != -1) {
            mFolderWatcher.selectMessage(mailboxId, messageId, createNewTask, false);
        } else if(mailboxId != -1) {
            mFolderWatcher.changeMailbox(mailboxId, createNewTask);
        } else {
            mFolderWatcher.changeAccount(accountId, createNewTask);
        }
    }

    /**
     * Same precedence as the overload above, but the open mode is passed on to the selection.
     */
    public void setFolderWatcherData(long accountId, long mailboxId, long messageId, boolean createNewTask, int mode) {
        if(messageId != -1) {
            mFolderWatcher.selectMessage(mailboxId, messageId, createNewTask, mode);
        } else if(mailboxId != -1) {
            mFolderWatcher.changeMailbox(mailboxId, createNewTask);
        } else {
            mFolderWatcher.changeAccount(accountId, createNewTask);
        }
    }

    /*
     * Returns the message view fragment that follows the current one
     * according to the auto-advance setting, or null.
     */
    public MessageViewFragment onCurrentMessageViewFragmentGone() {
        // Direction 0 returns the pager's previous fragment and 1 its next one; any other
        // direction, including 2, returns null.
        final int advanceDir = Preferences.getPreferences(mActivity).getAutoAdvanceDirection();

        switch (advanceDir) {
            case 0:
                if ((mMessageViewPagerController != null) && (mMessageViewPagerController.getPrevMessageViewFragment() != null)) {
                    return mMessageViewPagerController.getPrevMessageViewFragment();
                }
                break;
            case 1:
                if ((mMessageViewPagerController != null) && (mMessageViewPagerController.getNextMessageViewFragment() != null)) {
                    return mMessageViewPagerController.getNextMessageViewFragment();
                }
                break;
        }

        // Does not exist
        return null;
    }

    public boolean isSettingsMenuVisible() {
        return mMessageListFragment.isSettingsMenuVisible();
    }

    public boolean isSearchOpen() {
        return mMessageListFragment.isSearchOpen();
    }

    public void cancelFindingInbox() {
        mFolderWatcher.cancelInboxFinder();
    }

    public void removeMessageListActionBar() {
        // Removes action bar 21 from the manager's stack.
        mActionBarManager.removeActionBar(21);
    }

    public void attachMessageListActionBar() {
        // With search open nothing changes; otherwise the list's action bar is rebuilt only if the
        // manager's stack is empty.
        if(!isSearchOpen()) {
            if(!mActionBarManager.checkActionBarStackIsNotEmpty()) {
                mMessageListFragment.updateActionBar();
            }
            mActionBarManager.setHomeIndicatorFromView(false);
        }
    }

    public boolean getSplitEnabled() {
        // Effective split: enabled in the preferences and not overridden by single pane search
        // mode.
        return !mSingleModePane && mIsSplitEnabled;
    }

    public boolean isRightPaneVisible() {
        return mThreePane != null ? mThreePane.isRightVisible() : false;
    }

	public boolean getDeleteCheckStatus() {
		return mMessageViewPagerController != null && mMessageViewPagerController.getCurrentMessageViewFragment() != null ?
                                mMessageViewPagerController.getCurrentMessageViewFragment().getDeleteCheckStatus() : false;
	}
	 public void dismissUndoPopup() {
	        // MessageListFragment
	        if (mMessageListFragment != null){
	            mMessageListFragment.processPendingDeleting();
	        }
	    }
    public boolean isDrawerCreated(){
        // With no drawer manager this reports the drawer as created.
        return mDrawerManager != null ? mDrawerManager.isDrawerCreated() : true;
    }

	public boolean isSelectMessageNotNormalMode() {
		return mSelectMessageNotNormalMode;
	}

    public boolean isAllFolderSearch() {
        return mMessageListFragment.isAllFolderSearch();
    }

    public void refreshAttachmentLayout() {
        // On note models in landscape split the bar is moved one pixel and set back after 100 ms,
        // so the layout is laid out at a new position and then at the old one.
        if (Utility.isNoteModel(mActivity) && mOrientation == Configuration.ORIENTATION_LANDSCAPE && getSplitEnabled() ) {
            final int spiltPos = mThreePane.getSplitPosition();

            mThreePane.setSplitPosition(spiltPos - 1, getCurrentDeviceWidth(mOrientation));
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mThreePane != null) {
                        mThreePane.setSplitPosition(spiltPos, getCurrentDeviceWidth(mOrientation));
                    }
                }
            }, 100);
        }
    }

    // Callbacks
    public interface FragmentAction {
    }

    /**
     * Turns watcher events into pane and view changes; mOpenMode keeps the mode of the last
     * selection.
     */
    private class FolderWatcherCallback implements FolderWatcher.Callback {
        int mOpenMode = SELECT_MESSAGE_NORMAL;

        @Override
        public void onMessageNotFound() {
            showMessageList();
        }

        @Override
        public void onMessageSelected(boolean moveToView, int mode) {
            if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
                EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK",
                        "FolderWatcherCallback::onMessageSelected(messageId[" + mFolderWatcher.getMessageId()
                        + "] moveToView[" + moveToView + "] mode[" + mode + "]) - start");
            }

            if (mThreePane != null) {
                // open the conversation parent when coming from the indicator bar
                if (mode == SELECT_MESSAGE_ON_INDICATORBAR && mMessageListFragment.isConversationMode()) {
                    long parentId = getParentIdFromMessageId(mFolderWatcher.getMessageId());
                    if (parentId != -1) {
                        mFolderWatcher.changeMessageToParentId(parentId);
                    }
                }

                mOpenMode = mode;
                mMode = mode;
                // The message is opened before the pane switch; the list then marks and scrolls to
                // the watcher's message, which may be the parent id set above.
                openMessage(mFolderWatcher.getMessageId(), mode, mFolderWatcher.getQueryOfMessage());

                if (moveToView) {
                    if (getSplitEnabled() && mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mThreePane.showMiddleAndRightPane();
                    } else {
                        mThreePane.showRightPane();
                        if (mode == SELECT_MESSAGE_ON_WIDGET || mode == SELECT_MESSAGE_ON_INDICATORBAR) {
                            mThreePane.showNoSelect(false);
                        }
                    }
                }

                mMessageListFragment.setSelectedMessage(mFolderWatcher.getMessageId(), mode);
                mMessageListFragment.moveScrollPosition(mFolderWatcher.getMessageId(), mode);

                if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
                    EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK",
                            "FolderWatcherCallback::onMessageSelected() - end");
                }
            }
        }

        @Override
        public void onMailboxChanged(boolean moveToList, boolean startSync) {
            onMailboxChangedInner(moveToList, startSync);
        }

        @Override
        public void setMessageListShown(boolean shown) {
            if (mMessageListFragment != null) {
                mMessageListFragment.setListShownNoAnimation(shown);
            }
        }

        @Override
        public void onAccountChanged(boolean initialCall) {
            // Only on a later account change and when EmailFeature.isUpgradeModeluJH is set is the
            // sort type reset to 0 in both the list and the preferences.
            if (!initialCall && EmailFeature.isUpgradeModeluJH() && mMessageListFragment != null) {
                mMessageListFragment.setSortType(0);
                Preferences.getPreferences(mContext).setSortType(0);
            }

            // An account on security hold opens the security update screen and nothing else runs;
            // otherwise NFC, the notification block, the saved account and the list follow the new
            // account.
            if (mFolderWatcher.isSecurityHold()) {
                mContext.startActivity(AccountSecurity.actionUpdateSecurityIntent(mContext,
                        mFolderWatcher.getAccountId(), true));
            } else if (mDrawerManager != null && mFolderWatcher != null) {
                if (mNfcHandler != null && mFolderWatcher != null) {
                    mNfcHandler.onAccountChanged(mFolderWatcher.getAccountId());
                }

                sAccountToBlockNewNoti = mFolderWatcher.getAccountId();

                Preferences sharedPref = Preferences.getPreferences(mContext);
                if (sharedPref != null && !InteractiveTutorialHelper.isHelpPrioritySenderAction(mAction)) {
                    sharedPref.setAccountId(mFolderWatcher.getAccountId());
                }

                Log.d(TAG, "account changed to " + String.valueOf(mFolderWatcher.getAccountId()));
                Log.d(TAG, mFolderWatcher.getAccountDisplayName());

                if (mMessageListFragment != null) {
                    mMessageListFragment.openMailbox();
                }

                // The new message count is reset only while the activity is resumed.
                if (mActivity.isResumed()) {
                    resetNewMessageCount();
                }
            } else {
                Log.e(TAG, "DrawerManager or FolderWatcher is null");
            }
        }

        @Override
        public void onTraceItem(FolderWatcher.TraceMessageCallback traceCallback) {
            if (mMessageListFragment != null) {
                mMessageListFragment.traceMessage(traceCallback);
            }
        }

        @Override
        public int getMessageCount() {
            return mMessageListFragment == null ? 0 : mMessageListFragment.getMessageCount();
        }

        @Override
        public boolean folderOptionCheck() {
            return mMessageListFragment != null ? mMessageListFragment.folderOptionCheck() : false;
        }

        @Override
        public void onAccountMailboxInfoUpdated() {
            // The list's action bar is refreshed only while the list pane is visible, alone or
            // with the view.
            if (mThreePane != null && (mThreePane.isMiddleAndRightVisible() || mThreePane.isMiddleVisible())
                    && mMessageListFragment != null) {
                mMessageListFragment.updateActionBar();
            }
        }

        @Override
        public boolean getDeletedMessageOnConversationView() {
            return mMessageViewPagerController != null && mMessageViewPagerController.getCurrentMessageViewFragment() != null ?
                    mMessageViewPagerController.getCurrentMessageViewFragment().getDeletedMessageOnConversationView() : false;
        }

        @Override
        public void setDeletedMessageOnConversationView(boolean value) {
            if (mMessageViewPagerController != null && mMessageViewPagerController.getCurrentMessageViewFragment() != null) {
                mMessageViewPagerController.getCurrentMessageViewFragment().setDeletedMessageOnConversationView(value);
            }
        }

        @Override
        public long nextMessageIdforConversation() {
            return mMessageViewPagerController != null && mMessageViewPagerController.getCurrentMessageViewFragment() != null ?
                    mMessageViewPagerController.getCurrentMessageViewFragment().nextMessageIdforConversation() : -1;
        }
    }

    private class MessageViewFragmentCallback implements
            MessageViewFragment.Callback, MessageViewFragmentBase.Callback {
        @Override
        public void onMessageViewShown(int mailboxType) {
            updateNavigationArrows();
        }

        @Override
        public void onMessageNotExists() {
            showMessageList();
        }


        @Override
        public void onRespondedToInvite(int response) {
            // Responses with bit 0x20 set open the meeting response screen; others are sent at
            // once, after which the message is treated as gone and auto advance runs.
            if ((response & 0x20) != 0) {
                UiUtilities.actionMeetingResponse(mActivity, mFolderWatcher.getMessageId(), response);
            } else {
                Controller.getInstance().sendMeetingResponse(mFolderWatcher.getMessageId(), response);
                onCurrentMessageGone();
            }
        }

        @Override
        public void onCheckAutoAdvance() {
            onCurrentMessageGone();
        }

        @Override
        public void onEditScheduledMail() {
            // The scheduled mail opens as a draft, the view closes through the auto-advance path
            // and every list selection is cleared.
            UiUtilities.actionEditDraft(mActivity, mFolderWatcher.getMessageId());
            onCurrentMessageGone(false);
            mMessageListFragment.onDeselectAll();
        }

        @Override
        public void moveToOlderView() {
            moveToOlder();
        }

        @Override
        public void moveToNewerView() {
            moveToNewer();
        }

        @Override
        public void onSendMeetingEditedResponse(boolean success) {
            //if meeting response send successfull then proceed to next screen
            if(success) {
                if (mMessageViewPagerController != null) {
                    mMessageViewPagerController.stopLoading();
                    mMessageViewPagerController.onMessageViewClosed();
                }
                updateNavigationArrows();
                onCurrentMessageGone();
            }
        }

        @Override
        public void restartAccountLoader() {
            mDrawerManager.restartAccounts();
        }

		@Override
		public void onViewCurrentMessageGone() {
			onCurrentMessageGone();
		}

        @Override
        public void onShowImageUpdate() {
            if(mMessageViewPagerController != null) {
                mMessageViewPagerController.onShowImageUpdate();
            }
        }
    }

    private class MailboxListFragmentCallback implements MailboxListFragment.Callback {
        @Override
        public void doNothing() {
        }
    }

    private class MessageListFragmentCallback implements MessageListFragment.Callback {
        // What the program's list (activity.MessageListFragment) tells its host: an opened message is shown in the
        // pager, a selection locks the drawer as the Samsung list's action mode did, a deleted shown message goes.
        @Override
        public void onMessageOpened(long messageId, long mailboxId, long threadListMailboxId,
                int threadListMailboxType, long[] messageIds) {
            // Opens in normal mode with the list's current query; the other arguments are not
            // used.
            openMessage(messageId, SELECT_MESSAGE_NORMAL, mMessageListFragment.getMessageQuery());
        }

        @Override
        public void onSelectionStarted() {
            onActionMode(true);
        }

        @Override
        public void onSelectionFinished() {
            onActionMode(false);
        }

        @Override
        public void onMessagesDeleted(long[] deleted) {
            // Each deleted id is compared with the watcher's message, and deleting the shown one
            // runs the auto-advance path.
            for (long id : deleted) {
                if (mFolderWatcher != null && id == mFolderWatcher.getMessageId()) {
                    onCurrentMessageGone(false);
                }
            }
        }

        @Override
        public void onLoadStateChanged(boolean loadAll) {
        }

        @Override
        public void onRefreshing(boolean refreshing) {
        }

        @Override
        public void onMailboxSelected(long mailboxId, long accountId, boolean settingMode) {
        }

        @Override
        public void onMessagesRemoving(Set<Long> remove) {
        }

        @Override
        public void onScrollChanged(int state) {
        }

        @Override
        public void showMailboxList() {
            UIHandler.this.showMailboxList();
        }
        @Override
		public void messageUpdateDB(final long messageId, final boolean newFavorite) {
			// A favorite change is applied through the controller for the current fragment and
			// directly on any other loaded fragment for that message; nothing happens when no
			// fragment holds it.
			if (mMessageViewPagerController != null && mMessageViewPagerController.getCurrentMessageViewFragment() != null
					&& mMessageViewPagerController.getMessageViewFragmentUsingMessageId(messageId) != null ) {

				if (mMessageViewPagerController.getCurrentMessageViewFragment().getMessageMsgId() == messageId) {
					mMessageViewPagerController.changeFavoriteStatus(messageId, newFavorite);
				}
				else {
					mMessageViewPagerController.getMessageViewFragmentUsingMessageId(messageId)
							.changeFavoriteStatus(messageId, newFavorite);
				}
			}
		}

        @Override
        public void onRefreshFinished(Set<Long> allItem, int type) {
            //if Current message is no longer exist, show another message
            if (mFolderWatcher.getMessageId() != -1L) {
            	if (!allItem.contains(mFolderWatcher.getMessageId()) && mMessageListFragment != null && !mMessageListFragment.folderOptionCheck()) {
	            	if (!EmailFeature.isConversationViewMode()) {
	            		Log.d(TAG, "onRefreshFinished : onCurrentMessageGone_Standard mode");
	            		Log.d(TAG, "onRefreshFinished : " + mFolderWatcher.getMessageId() + ", " + (!allItem.contains(mFolderWatcher.getMessageId())));
	            		onCurrentMessageGone(false);
	            	} else {
	            		boolean tmp = false;
            			if (mMessageViewPagerController != null) {
            				tmp = mMessageViewPagerController.mIsSingleMode;
  	            		}
            			Log.d(TAG, "allItem = " + allItem);
	                    Log.d(TAG, "onRefreshFinished : " + mFolderWatcher.getMessageId() + ", " + mFolderWatcher.nextMessageIdforConversation() +
	                    		", " + (!allItem.contains(mFolderWatcher.getMessageId())) + ", " + (!getDeleteCheckStatus())+","+(!tmp));
	                    // Conversation mode advances only outside single mode, with no next
	                    // conversation message and no delete check pending.
	                    if (!tmp) {
	                    	if (mFolderWatcher.nextMessageIdforConversation() == -1L && !getDeleteCheckStatus()) {
	                        	Log.d(TAG, "onRefreshFinished : onCurrentMessageGone_Conversation mode");
	                    		Log.d(TAG, "onRefreshFinished : " + mFolderWatcher.getMessageId() + ", " + mFolderWatcher.nextMessageIdforConversation() +
	                    				", " + (!allItem.contains(mFolderWatcher.getMessageId())) + ", " + (!getDeleteCheckStatus())+","+(tmp?false:true));
	                            onCurrentMessageGone(false);
	                    	}
	                    }
	            	}
            	}
            }

			// Unless a delete is pending in the view or from the conversation list, the watcher
			// reopens the mailbox and the pager reloads its data.
			if (!getDeleteCheckStatus() && !mDeleteListFromConversationView) {
				mFolderWatcher.onMailboxOpened();

				mMessageViewPagerController.refreshData(mFolderWatcher);
			} else {
				Log.d(TAG, "Not onRefreshFinished : " + getDeleteCheckStatus() + ", " + mDeleteListFromConversationView);
			}
        }
        @Override
        public void onDrawerLock(boolean isDeleteMode) {
        	// The drawer is unlocked in the list's default state and otherwise locked only while
        	// delete mode is on.
        	if(checkListStateForDrawerUnlock()) {
                mDrawerManager.drawerlock(false);
            } else {
                mDrawerManager.drawerlock(isDeleteMode);
            }
        }

        @Override
        public void onCurrentMessageGone(boolean backKey) {
            UIHandler.this.onCurrentMessageGone(backKey);
        }

		@Override
		public void onActionMode(boolean isActionMode) {
			// Outside search and in the default view the drawer lock follows the action mode; in
			// any other state it stays locked. The pager is told of the action mode either way.
			if (!isSearchOpen() && mMessageListFragment.isDefaultViewMode()) {
				mDrawerManager.drawerlock(isActionMode);
			} else {
				mDrawerManager.drawerlock(true);
		}
			if (mMessageViewPagerController != null) {
				mMessageViewPagerController.onActionModeOpen(isActionMode);
			}
        }

        @Override
        public void onOpenDrawer(boolean open) {
            // Asks only for a state change, so an open request with the drawer already open does
            // nothing.
            if (open && !isAccountDrawerOpen()) {
                openAccountDrawer();
            } else if (!open && isAccountDrawerOpen()) {
                closeDrawer();
            }
        }

        @Override
        public void onToggleDrawer() {
            onOpenDrawer(!isAccountDrawerOpen());
        }

        @Override
        public void onValidatingListMode(boolean openAccountDrawer) {
            // If the list pane is hidden it is shown again, the drawer is closed when asked and
            // the bottom action bar is updated.
            if(mThreePane == null) {
                Log.w(TAG, "critial, mThreePane is null");
                return;
            }
            final int visiblePanes = mThreePane.getVisiblePanes();
            if((visiblePanes & 2) == 0) {
                Log.w(TAG, "validating triggered, leftPaneVisible " + mThreePane.isLeftVisible());
                mThreePane.showMiddlePane();
                if(openAccountDrawer) {
                    mDrawerManager.closeAccountDrawer();
                }
                mMessageListFragment.updateHeaderBottomActionBar();
            } else {
                Log.d(TAG, "validation : middle pane visible");
            }
        }

        @Override
        public void updatePaneInSearchMode(boolean searchOpen) {
            // Search mode turns the effective split off and rebuilds the panes as a new intent, so
            // any shown message is dropped.
            mSingleModePane = searchOpen;
            refreshFragment(true, true);
        }
    }

    private class DrawerManagerCallback implements DrawerManager.Callback {
		@Override
		public void onDrawerStateChanged(boolean isopen) {
			// Opening the drawer puts the list behind it (no touch, focus or fast scroll, and
			// accessibility changed) and drops the view's assistant menu; closing reverses this
			// and focuses the action bar.
			if(mMessageListFragment != null){
				if (isopen) {
					mMessageListFragment.drawerState(true); // Set MessageListFragment in background.

					mMessageListFragment.setEasyButtonFocusable(false);
					mMessageListFragment.disableTouchEvent(true);
					mMessageListFragment.destroyFastScrollView();
					mMessageListFragment.setImportantForAccessibility(true);
					mMessageListFragment.setPrioritySenderBtnFocusable(false);

                    if(mMessageViewPagerController != null &&
                            mMessageViewPagerController.getCurrentMessageViewFragment() != null) {
                        mMessageViewPagerController.getCurrentMessageViewFragment().unregisterAssistantMenu();
                    }
				} else {
					mMessageListFragment.drawerState(false); // Revert MessageListFragment in fore ground
					mMessageListFragment.setEasyButtonFocusable(true);
					mMessageListFragment.disableTouchEvent(false);
					mActionBarManager.getActionBarView().requestFocus();

					// While the mailbox list pane is visible the drawer is forced to stay locked
					// after closing.
					if ((mThreePane.getVisiblePanes() & 4) != 0) {
						mDrawerManager.forceDrawerLock(true);
					}

					mMessageListFragment.setImportantForAccessibility(false);
					mMessageListFragment.setPrioritySenderBtnFocusable(true);

                    if(mMessageViewPagerController != null &&
                            mMessageViewPagerController.getCurrentMessageViewFragment() != null) {
                        mMessageViewPagerController.getCurrentMessageViewFragment().registerAssistantMenu();
                    }
				}

				if (InteractiveTutorialHelper.isHelpPrioritySenderAction(mAction)){
					mMessageListFragment.updatePrioritySenderTutorialPopup();
				}

				// Menus are recomputed only while the activity is resumed.
				if (mActivity != null && mActivity.isResumed()) {
					onFragmentSetHasOptionMenu();
					mActivity.invalidateOptionsMenu();
				}
			}
		}

        @Override
        public void openMailboxList(long accountId) {
            showMailboxList(accountId);
        }
    }

    private class ThreePaneLayoutCallback implements ThreePaneLayout.Callback {
        @Override
        public void onAfterVisiblePanesChange() {
            // The mailbox list pane takes precedence; otherwise the list is brought in and the
            // drawer unlocked only in the list's default state, and a hidden list keeps the drawer
            // locked.
            final int visiblePanes = mThreePane.getVisiblePanes();
            Log.d(TAG, "after pane change " + visiblePanes);
            if ((visiblePanes & 4) != 0) {
                mMailboxListFragment.onFragmentIn();
            } else {
                if ((visiblePanes & 2) != 0) {
                    mMessageListFragment.onFragmentIn();

                    if (checkListStateForDrawerUnlock()) {
                        mDrawerManager.drawerlock(false);
                    } else {
                        mDrawerManager.drawerlock(true);
                    }
                } else {
                    mDrawerManager.drawerlock(true);
                }

                if ((visiblePanes & 1) != 0) {
                    if (mMessageViewPagerController != null) {
                        mMessageViewPagerController.onAfterVisiblePanesChange();
                    }
                }
            }

			if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
				EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK", "MessageListXLFragmentManager::onLookChanged() - end");
			}

            // MessageListStatusManager.FRAGMENT_IS ends up 1 while the list pane is visible and 0
            // otherwise; onMessageViewClosed reads it.
            if ((visiblePanes & 2) != 0) {
                MessageListStatusManager.FRAGMENT_IS = 1;
            } else if ((visiblePanes & 2) != 0) {
                MessageListStatusManager.FRAGMENT_IS = 2;
            } else {
                MessageListStatusManager.FRAGMENT_IS = 0;
            }
        }

        @Override
        public void onBeforeVisiblePanesChange(int previousVisiblePane) {
            final int visiblePanes = mThreePane.getVisiblePanes();
            Log.d(TAG, "before pane change " + visiblePanes);
            // When the view pane is closing, the view is closed unless all three panes were
            // visible before: previous panes 3 (list and view) close it, 7 does not.
            if ((visiblePanes & 1) == 0
                    && (previousVisiblePane & 1) != 0) {
                // right hand side is closing.
                boolean flag = (previousVisiblePane & 4) == 0 || (previousVisiblePane & 2) == 0 || (previousVisiblePane & 1) == 0;
                if (flag){
					if (mMessageViewPagerController != null) {
						mMessageViewPagerController.setSelectionMode(false);
					}
                    onMessageViewClosed();
                }
            }

            // List and pager are told split is active in landscape split whenever the list or view
            // pane shows.
            if(mOrientation == Configuration.ORIENTATION_LANDSCAPE &&
                    getSplitEnabled() &&
                    ((visiblePanes & 2) != 0 || (visiblePanes & 1) != 0)) {
                mMessageListFragment.onSplitChanged(true);
                if(mMessageViewPagerController != null) {
                    mMessageViewPagerController.onSplitChanged(true);
                }
            } else {
               mMessageListFragment.onSplitChanged(false);
               if(mMessageViewPagerController != null) {
                  mMessageViewPagerController.onSplitChanged(false);
               }
            }

            UIHandler.this.onFragmentSetHasOptionMenu();

            // Panes that just left are told so: mailbox list, list, and view, after which the
            // list's action bar replaces the message view's.
            if ((previousVisiblePane & 4) != 0 && (visiblePanes & 4) == 0) {
                mMailboxListFragment.onFragmentOut();
            }

            if ((previousVisiblePane & 2) != 0 &&
                (visiblePanes & 2) == 0) {
                    mMessageListFragment.onFragmentOut();
            }

            if ((previousVisiblePane & 1) != 0 && (visiblePanes & 1) == 0) {
                if(mMessageViewPagerController != null) {
                    mMessageViewPagerController.onFragmentOut();
                }

                // Hide the Message action bar and and show the List action bar
                mMessageListFragment.updateActionBar();
            }

            // The incoming mailbox list is prepared first; the list is prepared only when the
            // mailbox list is hidden.
            if ((visiblePanes & 4) != 0) {
                mMailboxListFragment.onBeforeFragmentIn();
            } else if ((visiblePanes & 2) != 0) {
                mMessageListFragment.onBeforeFragmentIn();
            }
        }
    }
}
