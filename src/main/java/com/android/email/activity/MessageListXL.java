/*
 * Hosts the main mail screen: a three-pane account, folder and message layout whose panes, folder
 * selection and message selection are mostly driven through a UIHandler that this activity
 * creates, feeds lifecycle, key, touch and menu events to, and tears down. Incoming intents
 * (launcher, shortcut, search, widget, notification, password-expired and server-error extras) are
 * turned into an account, mailbox and message id pair set on the handler's folder watcher.
 * Controller callbacks are wrapped so they run on the UI thread and are filtered by exception type
 * into toasts, a password prompt or a device-limit dialog. A delayed-send countdown dialog, a
 * broadcast receiver and a settings observer are registered and unregistered in matching lifecycle
 * pairs.
 */
package com.android.email.activity;

import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.BadgeManager;
import com.android.email.Controller;
import com.android.email.ControllerResultUiThreadWrapper;
import com.android.email.DataConnectionUtil;
import com.android.email.DelaySendingManager;
import com.android.email.Email;
import com.android.email.EmailConnectivityManager;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.MessagingExceptionStrings;
import com.android.email.NotificationController;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.RefreshManager;
import com.android.email.SecurityPolicy;
import com.android.email.activity.messagelist.FontSizeDialog;
import com.android.email.activity.messagelist.MessageListStatusManager;
import com.android.email.activity.setup.AccountSecurity;
import com.android.email.activity.setup.AccountSettingsXL;
import com.android.email.activity.utils.InteractiveTutorialHelper;
import com.android.email.service.EmailDebugService;
import com.android.email.service.MailService;
import com.android.email.util.EmailFeature;
import com.android.email.util.EmailMultiWindow;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.service.PolicySet;
import com.android.emailcommon.utility.SecFeatureWrapper;
import com.android.emailcommon.utility.IntentUtilities;
import com.android.emailcommon.utility.Utility;
import com.android.emailcommon.variant.DPMWraper;
import com.samsung.android.feature.FloatingFeature;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class MessageListXL extends androidx.fragment.app.FragmentActivity {

	/**
	 * Shared feature-flag lookup, read in onPrepareOptionsMenu to decide whether the help item is
	 * hidden in easy mode.
	 */
	public static FloatingFeature mFloatingFeature = FloatingFeature.getInstance();
	/**
	 * Number of fixed font sizes offered after the system-font entry; selectFontSize maps dialog
	 * item which to SYSTEM_FONT_NUM + which - 1.
	 */
	public static final int SYSTEM_FONT_NUM = EmailFeature.isSevenFontDevice() ? 7 : 5;
	public static int SELECT_MESSAGE_INIT = 0;
	
	/**
	 * Created with the activity and used by almost every callback; onDestroy sets it to null, so
	 * callbacks that can arrive afterwards check it first.
	 */
	private UIHandler mUIHandler = new UIHandler(this);
    public ActionBar mActionBar;
    public Context mContext;
    private Controller mController;
    private Controller.Result mControllerResult;
    private Cursor mMailboxCursor;
    private RefreshManager mRefreshManager;
    /**
     * Last known orientation, taken in onCreate and updated in onConfigurationChanged; used to
     * choose pane states and password-dialog keyboard behaviour.
     */
    private int mOrientation;
    /**
     * True between the end of onCreate's layout setup and onDestroy; showErrorMessage shows
     * nothing while it is false.
     */
    private boolean mIsCreated;
    private ThreePaneLayout mThreePane;
    private Toast mToast;
    private ConnectivityListener mConnectivityListener = new ConnectivityListener();
    private AlertDialog mPartnerTooManyDialog = null;
    /**
     * Holds managed dialogs keyed by id; onDestroy dismisses every entry whose dialog is still
     * active and drops the array.
     */
    private SparseArray<ManagedDialog> mDialog = null;
    /**
     * Refreshed on each onResume; read in onPrepareOptionsMenu to hide the help item under one
     * theme type.
     */
    public static boolean mIsEasyMode;
	/**
	 * Set true when onCreate initialised from the launch intent and false when it restored saved
	 * state instead.
	 */
	public static boolean hasIntentValue = false;
    /**
     * True only between onStart and onStop; MessageOpenReceiver selects a message only while it is
     * set.
     */
    private boolean mIsActivityStarted = false;
    /**
     * Locale captured before super.onCreate when the normal layout is built.
     */
    private Locale prevLocale = null;
    /**
     * Holds either "colorize0" or "colorize3", switched by the two colorize methods near the end
     * of the class.
     */
    String strPowerSavingMode = "colorize0";
    /**
     * Per-account flag set whenever the user answers or cancels the password dialog; handleError
     * reopens the dialog for an account only while its entry is missing or false.
     */
    public HashMap<Long, Boolean> mIgnorePasswordChange = new HashMap<Long, Boolean>();
    /**
     * The single password prompt; showPasswordDialog returns early while it is showing, and
     * CheckAccountTask and validatePasswordCallback inspect it.
     */
    private AlertDialog mPasswordDialog;
    /**
     * Height of the status bar in pixels, measured by calcStatuBarHeight; dispatchTouchEvent
     * subtracts it from raw touch Y and re-measures while it is still 0.
     */
    private int statusBarHeight = 0;
    /**
     * Raised only for the span of XLLayoutChanged.onLayoutChange while panes are resized.
     */
    private boolean mLayoutChangeFlag = false;
    /**
     * Intent action read by setupInteractiveHelp and again for the home button, used to detect the
     * help tutorial actions.
     */
    private String mAction = null;
    
    /**
     * Set from the help package in onPrepareOptionsMenu; decides which extra the help intent
     * carries when the help item is chosen.
     */
    private boolean help_app_online = false;

    /**
     * Last full-window state reported by multi-window layout changes; onResume on note models
     * passes its inverse as the split-mode preference.
     */
    private boolean mfullWindow = true;
    
    /**
     * Receives countdown ticks from DelaySendingManager; registered in onCreate, dismissed in
     * onPause and unregistered in onDestroy.
     */
    private DelaySendingCallback mDelaySendingCallback = new DelaySendingCallback();    

    /**
     * Returns true only when the screen is on, the keyguard is not restricting input and the top
     * activity of the most recent running task is this class; a null context or a missing system
     * service gives false.
     */
    public static boolean isEmailListActive(Context context) {
        if (null == context) {
            return false;
        }

        List<ActivityManager.RunningTaskInfo> Info = null;

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);

        if (null != am) {
            Info = am.getRunningTasks(1);
        }
        // The running-task list must be non-empty before index 0 is read; each service reference
        // is also checked before use.
        if (null != Info && (null == Info || Info.size() >= 1)
                && (null != pm) && (null != km) && (pm.isScreenOn())
                && (!km.inKeyguardRestrictedInputMode())) {
            ComponentName topActivity = Info.get(0).topActivity;
            if (MessageListXL.class.getName().equals(topActivity.getClassName())) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Returns false for a null context, otherwise whatever Utility.isInContainer reports;
     * onPrepareOptionsMenu uses it to disable the help item.
     */
    public static boolean isKnoxMode(Context context) { 
        if(context==null)
            return false;
        return Utility.isInContainer(context); 
    }
 
    /**
     * Same screen-on, unlocked and top-task test as isEmailListActive, but matched against the
     * browser package name instead of this class; onStop uses it alongside isEmailListActive.
     */
    public static boolean isBrowserApp(Context context) { 
        List<ActivityManager.RunningTaskInfo> Info = null; 
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE); 
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE); 
        if (am != null) { 
            Info = am.getRunningTasks(1); 
        } 
        if(Info != null && (Info == null || Info.size() >= 1) && 
                (pm != null) && (km != null) && (pm.isScreenOn()) && (!km.inKeyguardRestrictedInputMode())){ 
            ComponentName topActivity = Info.get(0).topActivity; 
            String browserPackageName = "com.android.browser"; 
            if (browserPackageName.equals(topActivity.getPackageName())) { 
                return true; 
            } 
        } 
        return false; 
    } 
    
    /**
     * True when the account id equals the one stored in UIHandler.sAccountToBlockNewNoti, or when
     * that stored id is itself a virtual account, in which case every account id passed in returns
     * true.
     */
    public static boolean isBlockedNewMessageNotiCondition(long accountId) {    	
    	return (UIHandler.sAccountToBlockNewNoti == accountId || Account.isVirtualAccount(UIHandler.sAccountToBlockNewNoti));
    }
    
    /**
     * AsyncTask base whose result is delivered to inNative only if the activity has not been
     * destroyed, so subclasses never touch views or dialogs of a finished activity.
     */
    private abstract class ListAsyncTask<INPUT,PROGRESS,RESULT> extends AsyncTask<INPUT, PROGRESS, RESULT>{
		@Override
		protected final RESULT doInBackground(INPUT... params){
			return inBackground(params);
		}
		
		/**
		 * Declared final so subclasses cannot bypass the isDestroyed guard; if the activity is
		 * gone the result is dropped silently.
		 */
		@Override
		public final void onPostExecute(RESULT arg){
			if(!isDestroyed()){
				inNative(arg);
			}
		}
		
		protected abstract RESULT inBackground(INPUT... params);
		protected abstract void inNative(RESULT result);        	
    }
    
    /**
     * Runs on every onResume to check, off the UI thread, that the folder watcher's account and
     * mailbox still exist, choosing a replacement account when they do not, and re-evaluating the
     * account's security-hold notifications; the outcome travels back as an error code in a
     * Bundle.
     */
    private class CheckAccountTask extends ListAsyncTask<Activity, Void, Bundle>{
    	
    	/**
    	 * Error codes written to the result Bundle; inNative reads a missing code as
    	 * ERROR_NOTHING.
    	 */
    	final int ERROR_NOTHING = 100;
    	final int ERROR_ACCOUNT_DELETED = 101;
    	final int ERROR_ACCOUNT_CHANGED = 102;
    	final int ERROR_MAILBOX_DELETED = 103;    	
    	/**
    	 * Bundle keys shared by inBackground and inNative.
    	 */
    	final String ERROR_CODE = "error code";
    	final String ACCOUNT_ID = "account id";
    	/**
    	 * Activity passed to execute; inNative does nothing while it is still null.
    	 */
    	private Activity mActivity = null;
    	
    	@Override
    	protected Bundle inBackground(Activity... arg0){
    		// Only the first argument is used; onResume always passes the activity itself.
    		mActivity = arg0[0];
			Cursor c = null;
			Bundle errorReturn = new Bundle();
			HashSet<Long> allAccounts = new HashSet<Long>();
			long accountIdForCheck;
			try{
			// Accounts whose displayName is '##snc##' are excluded from both the empty check and
			// the set of known ids.
			c = getContentResolver().query(Account.CONTENT_URI, Account.CONTENT_PROJECTION, "displayName is not '##snc##'", null, null);
			// No remaining accounts yields ERROR_ACCOUNT_DELETED at once, skipping every later
			// check. Any exception in this try, including a null cursor, is caught below and the
			// Bundle is returned as filled so far; an empty Bundle reads as ERROR_NOTHING in
			// inNative.
			if(c.getCount()==0){
				errorReturn.putInt(ERROR_CODE, ERROR_ACCOUNT_DELETED);
				return errorReturn;
			}
	        // Column 0 of the account projection is read as the account id.
	        while(c.moveToNext()){
	        	allAccounts.add(c.getLong(0));
	        }
	        
	        // The account currently shown, compared against the live set of ids below.
	        accountIdForCheck = mUIHandler.getFolderWatcher().getAccountId();
            Log.d("MessageListXL", "CurrentAccountId in CheckAccountTask : " + accountIdForCheck);
            
            // Virtual-account case: with exactly one account left and mailbox -2 selected, the
            // view switches to the default account; any other virtual state is left alone.
            if(Account.isVirtualAccount(accountIdForCheck)){
            	if(Account.count(mActivity, Account.CONTENT_URI) == 1
        				&& mUIHandler.getFolderWatcher().getMailboxId() == -2L){
        			errorReturn.putInt(ERROR_CODE, ERROR_ACCOUNT_CHANGED);
        			errorReturn.putLong(ACCOUNT_ID, Account.getDefaultAccountId(mActivity));
        		}else{
        			errorReturn.putInt(ERROR_CODE, ERROR_NOTHING);
        		}
            }else if(allAccounts.contains(accountIdForCheck)){
                // The account still exists, so only the mailbox is checked; a mailbox id of -1 or
                // a mailbox that no longer restores gives ERROR_MAILBOX_DELETED.
                if((mUIHandler != null) && (mUIHandler.getFolderWatcher() != null)){
                    long currentMailboxId = mUIHandler.getFolderWatcher().getMailboxId();
                    if(currentMailboxId != -1 && Mailbox.restoreMailboxWithId(mContext, currentMailboxId) != null){
                        errorReturn.putInt(ERROR_CODE, ERROR_NOTHING);
                    }else{
                        errorReturn.putInt(ERROR_CODE, ERROR_MAILBOX_DELETED);
                    }
                }else{
                    errorReturn.putInt(ERROR_CODE, ERROR_NOTHING);
                }                                
            }else{
                // The shown account is gone. Candidates are tried in order: the account saved in
                // preferences (accepted if virtual or still present), then the default account,
                // then the first remaining row. For example, shown id 7 deleted and preference id
                // 3 still listed gives ERROR_ACCOUNT_CHANGED with id 3.
                accountIdForCheck = Preferences.getPreferences(mContext).getAccountId();
                Log.d("MessageListXL", "getAccountId from preferences in CheckAccountTask : " + accountIdForCheck);
                if(Account.isVirtualAccount(accountIdForCheck)){
                    errorReturn.putInt(ERROR_CODE, ERROR_ACCOUNT_CHANGED);
                    errorReturn.putLong(ACCOUNT_ID, accountIdForCheck);
                }else if(allAccounts.contains(accountIdForCheck)){                    
                    errorReturn.putInt(ERROR_CODE, ERROR_ACCOUNT_CHANGED);
                    errorReturn.putLong(ACCOUNT_ID, accountIdForCheck);
                }else{
                    // getDefaultAccountId returning -1 means no default could be found, so the
                    // first row of the cursor is used; the cursor has at least one row because the
                    // empty case returned earlier.
                    accountIdForCheck = Account.getDefaultAccountId(mContext);
                    if(accountIdForCheck != -1){
                        Log.d("MessageListXL", "getAccountId from DataBase in CheckAccountTask : " + accountIdForCheck);
                        errorReturn.putInt(ERROR_CODE, ERROR_ACCOUNT_CHANGED);
                        errorReturn.putLong(ACCOUNT_ID, accountIdForCheck);
                    }else{
                        c.moveToFirst();
                        Log.d("MessageListXL", "getAccountId from DataBase 2 in CheckAccountTask : " + c.getLong(0));
                        errorReturn.putInt(ERROR_CODE, ERROR_ACCOUNT_CHANGED);
                        errorReturn.putLong(ACCOUNT_ID, c.getLong(0));
                    }
                }
            }
	        
    		// The security checks run on whichever id was settled on above, so a replaced account
    		// is checked instead of the deleted one.
    		Account account = Account.restoreAccountWithId(MessageListXL.this, accountIdForCheck);
    		if (account != null) {
    		    if (account.mProtocolVersion != null) { 
        			// Only accounts with a protocol version and the security-hold flag take this
        			// branch; the else branch clears a pending notification once the account's
        			// policy is active again.
        			if ((account.mFlags & Account.FLAGS_SECURITY_HOLD) != 0) {
        			    SecurityPolicy sp = SecurityPolicy.getInstance(MessageListXL.this);
        			    if (sp != null) {
            				PolicySet ps = sp.getAccountPolicy(account.mId);
            				// With bit 0x4000 clear and the policy not active, policies are
            				// requested for the intent's ACCOUNT_ID, falling back to the checked
            				// id when the extra is absent.
            				if (((account.mFlags & 0x4000) == 0) && !sp.isActive(ps)) {
            					// The intent extra may name a different account than the one
            					// checked, since inNative and the static action methods rewrite
            					// ACCOUNT_ID.
            					long accountId_Pending = getIntent().getLongExtra("ACCOUNT_ID", accountIdForCheck);
            					if (accountId_Pending != -1) {
            					    SecurityPolicy.getInstance(MessageListXL.this).policiesRequired(accountId_Pending);
            					}
            				} else if ((account.mFlags & 0x4000) != 0) {	
                      			    // With bit 0x4000 set, a notification is posted only when an
                      			    // expiration timeout is configured and the expiration time
                      			    // already lies in the past.
                      			    if ((DPMWraper.getInstance(getApplicationContext()).getPasswordExpirationTimeout(null) > 0)
                      	            && (DPMWraper.getInstance(getApplicationContext()).getPasswordExpiration(null) < System.currentTimeMillis())) {
                  		            // Post account notification to change password
                  		            Intent intent = AccountSecurity.actionDevicePasswordExpirationIntent(mContext, accountIdForCheck, true);
                  		            String ticker = mContext.getString(R.string.password_expired_ticker);
                  		            String contentTitle = mContext.getString(R.string.password_expired_content_title);
                  		            String contentText = account.getDisplayName();
                  		            NotificationController.getInstance(mContext).postAccountNotification(account, ticker, contentTitle, contentText, intent, 5);                                  
                      		        }
            				    }
            				}
        			    } else { // clear Nofi if no security hold
                            SecurityPolicy sp = SecurityPolicy.getInstance(MessageListXL.this);
                            if (sp != null) {
                                PolicySet ps = sp.getAccountPolicy(account.mId);
                                if (sp.isActive(ps)) {
                                    sp.clearNotification(account.mId);
                                }
                            }
        			    }
        			}		    
    		    }                                                             
			}catch(Exception e){
				// Errors are logged and swallowed, and the partial Bundle is still returned from
				// below.
				e.printStackTrace();
			}
			finally{
				// The cursor is closed on every path, including the early return for no accounts.
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}	
		 	return errorReturn;     	
    	}
    	
    	/**
    	 * Runs on the UI thread with the code chosen in inBackground; only account deletion leaves
    	 * the activity.
    	 */
    	@Override
    	protected void inNative(Bundle error){
    		if(mActivity != null){
    			// Defaults cover a Bundle returned empty after an exception: ERROR_NOTHING and
    			// account id -1.
    			int errorcode = error.getInt(ERROR_CODE, ERROR_NOTHING);
    			long accountId = error.getLong(ACCOUNT_ID, -1);
                Log.d("MessageListXL", "CheckAccountTask errorcode = " + String.valueOf(errorcode) + ", accountId = " + String.valueOf(accountId));
    			// With no accounts left the user is sent to Welcome and this activity finishes;
    			// the toast appears only when the launch came from a shortcut.
    			if(ERROR_ACCOUNT_DELETED == errorcode){//account deleted
    				if(mActivity.getIntent().getBooleanExtra("FROM_SHORTCUT", false)){
    					Toast.makeText(mActivity, R.string.message_account_deleted_toast, Toast.LENGTH_SHORT).show();
    				}
    				Log.d(Email.LOG_TAG, "account deledted");
    				Welcome.actionStart(mActivity);
    				mActivity.finish();
    			}else{
                    // onDestroy clears mUIHandler, and this callback can arrive between onDestroy
                    // and the isDestroyed check taking effect.
                    if (mUIHandler == null) {
                        return;
                    }
    				// A replacement account resets mailbox and message to -1 and is written back
    				// into the intent, so later reads of ACCOUNT_ID, such as in onPasswordExpired
    				// and onServerError, match the watcher.
    				if(errorcode == ERROR_ACCOUNT_CHANGED && accountId != -1){//account changed
    					mUIHandler.setFolderWatcherData(accountId, -1L, -1L, false);
    					getIntent().putExtra("ACCOUNT_ID", accountId);
    				}else if(errorcode == ERROR_MAILBOX_DELETED && mUIHandler.getFolderWatcher() != null){//mailbox deleted
    					// A vanished mailbox is replaced by the account's default mailbox rather
    					// than changing the account.
    					mUIHandler.getFolderWatcher().changeToDefaultMailbox();
    				}
    			}
    			        			
    			// When the password dialog is already up the login-failed notification is
    			// cancelled; accountId here is -1 unless the account was changed above.
    			if (mPasswordDialog != null && mPasswordDialog.isShowing()) {
    			    Log.d("MessageListXL", "[validatePassword] cancelLoginFailedNotification in onResume  accountId = " + accountId);
    			    NotificationController.getInstance(MessageListXL.this).cancelLoginFailedNotification(accountId);
    			}
    		}    		
    	}
    }
    
    /**
     * Restarts this activity on the given account; an id of -1 leaves ACCOUNT_ID unset, so
     * onCreate falls back to the VIP folder or the preference account.
     */
    public static void actionOpenAccount(Activity fromActivity, long accountId) {
        Intent i = IntentUtilities.createRestartAppIntent(fromActivity,
                MessageListXL.class);
        if (accountId != -1) {
            i.putExtra("ACCOUNT_ID", accountId);
        }
        fromActivity.startActivity(i);
    }
    
    /**
     * Both ids are required; -1 for either throws InvalidParameterException before any intent is
     * built.
     */
    public static void actionOpenMailbox(Activity fromActivity, long accountId, long mailboxId) {
        if ((accountId == -1) || (mailboxId == -1)) {
            throw new InvalidParameterException();
        }
  
        Intent i = IntentUtilities.createRestartAppIntent(fromActivity, MessageListXL.class);
        i.putExtra("ACCOUNT_ID", accountId);
        i.putExtra("MAILBOX_ID", mailboxId);
        fromActivity.startActivity(i);                
    }

    /**
     * Opens a specific message; every id must be set, otherwise InvalidParameterException is
     * thrown.
     */
    public static void actionOpenMessage(Activity fromActivity, long accountId, long mailboxId, long messageId) {
        if ((accountId == -1) || (mailboxId == -1)) {
            throw new InvalidParameterException();
        }
        if (messageId == -1) {
            throw new InvalidParameterException();
        }
  
        Intent i = IntentUtilities.createRestartAppIntent(fromActivity, MessageListXL.class);
        i.putExtra("ACCOUNT_ID", accountId);
        i.putExtra("MAILBOX_ID", mailboxId);
        i.putExtra("MESSAGE_ID", messageId);
        // This open mode makes initFromIntent choose the single-message pane state and disables
        // search split handling in XLLayoutChanged.
        i.putExtra("OPEN_MODE", UIHandler.SELECT_MESSAGE_ON_INDICATORBAR);
        
        fromActivity.startActivity(i);                
    }
    
    /*
     * Display MessageView specific message from Widget
     */
    public static void actionOpenMessagefromLockscreen(Activity fromActivity, long accountId, long mailboxId, long messageId) {
        if ((accountId == -1) || (mailboxId == -1)) {
            throw new InvalidParameterException();
        }
        if (messageId == -1) {
            throw new InvalidParameterException();
        }
        
        // Same as actionOpenMessage but built with the widget restart helper and the widget open
        // mode.
        Intent i = Utility.createRestartAppIntentFromWidget(fromActivity, MessageListXL.class);
        i.putExtra("ACCOUNT_ID", accountId);
        i.putExtra("MAILBOX_ID", mailboxId);
        i.putExtra("MESSAGE_ID", messageId);
        i.putExtra("OPEN_MODE", UIHandler.SELECT_MESSAGE_ON_WIDGET);
        
        fromActivity.startActivity(i);
    }
    
    /**
     * Builds an intent whose password-expired extra makes initFromIntent show the password dialog
     * after creation; EMAIL_ADDRESS fills the dialog's user name.
     */
    public static Intent createShowPasswordChangedIntent(Context context, long accountId, String emailAddress) {
        Intent i = IntentUtilities.createRestartAppIntent(context, MessageListXL.class);
        i.putExtra("ACCOUNT_ID", accountId);
        i.putExtra(ACCOUNT_PASSWORD_EXPIRED, true);
        i.putExtra(EMAIL_ADDRESS, emailAddress);
        return i;
    }
    
    /**
     * Builds an intent whose SERVER_ERROR extra makes initFromIntent show showServerErrorDialog
     * with alertText.
     */
    public static Intent createServerErrorIntent(Context context,
            long accountId, String emailAddress, String alertText) {
        Intent i = IntentUtilities.createRestartAppIntent(context, MessageListXL.class);
        i.putExtra("ACCOUNT_ID", accountId);
        i.putExtra(EMAIL_ADDRESS, emailAddress);
        i.putExtra(SERVER_ERROR, alertText);
        return i;
    }
    
    /**
     * Order matters here: the connectivity callback is added first and removed in onDestroy; the
     * theme is applied before super.onCreate; the layout, handler and controller callback exist
     * before the intent is read, because initFromIntent drives the handler and three-pane layout.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.d(Email.LOG_TAG, "MessageListXL onCreate");
        // Marks this instance, by hash code, as the active list screen; onResume and onNewIntent
        // repeat the call.
        MessageListStatusManager.activeStatus(hashCode());
        // Clears any composer intent kept by Utility before the list screen starts.
        Utility.ClearComposerIntent();
        EmailConnectivityManager.addConnectivityCallback(mConnectivityListener);

        ActivityHelper.debugSetWindowFlags(this);

        // mContext has not been assigned yet at this point; the value is also used later in this
        // method for the font-top-line mode and default account.
        Preferences settingValue = Preferences.getPreferences(mContext);
        settingValue.setDeleteEmailConfirm(false);
                
        // The theme has to be set before super.onCreate and setContentView so inflated views pick
        // it up.
        setTheme(R.style.emailWhiteTheme);
        
        Locale currentLocale = getResources().getConfiguration().locale;
        // Passing null keeps the framework from restoring fragments from saved state; the handler
        // restores its own state from savedInstanceState further down.
        super.onCreate(null);
        mContext = this;

        mController = Controller.getInstance(this);

        mRefreshManager = RefreshManager.getInstance(this);
        // Login-failure markers from an earlier run are cleared before anything can show a
        // password prompt.
        mRefreshManager.resetLoginStatus();

        // When help mode finds no accounts, the activity is already finishing and none of the
        // layout, handler or controller setup runs.
        if (setupInteractiveHelp()) {
            Log.d("MessageListXL", "No Accounts are configured, exit help mode");
        } else {
            prevLocale = currentLocale;
            
            setContentView(R.layout.message_list_xl);
            mThreePane = (ThreePaneLayout) findViewById(R.id.three_pane);
            mOrientation = getResources().getConfiguration().orientation;
            // Global list font size and top-line mode are seeded from settings before fragments
            // draw.
            MessageListStatusManager.setFontSize(UiUtilities.getDefaultFontSizeBySettings(this));
            MessageListStatusManager.setTopLineMode(settingValue.getTopLineInfoMode());
            mActionBar = getActionBar();
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                  | ActionBar.DISPLAY_SHOW_HOME
                  | ActionBar.DISPLAY_SHOW_TITLE);
            mContext = this;
            // A fresh screen forgets which accounts had the password prompt dismissed.
            mIgnorePasswordChange.clear();
            mUIHandler.onActivityViewCreate(mOrientation);
            // The wrapper receives controller callbacks and forwards them through a Handler
            // created here, so ControllerResult code runs on the UI thread.
            mControllerResult = new ControllerResultUiThreadWrapper<ControllerResult>(new Handler(), new ControllerResult());
            mController.addResultCallback(mControllerResult);

            // Restored instances take ids from saved state; fresh ones resolve them from the
            // intent.
            if (savedInstanceState != null) {
                mUIHandler.loadState(savedInstanceState);
                hasIntentValue = false;
            } else {
                Intent i = getIntent();
                long accountId = i.getLongExtra("ACCOUNT_ID", -1);
                long mailboxId = i.getLongExtra("MAILBOX_ID", -1);
                // No account in the intent: the VIP default-folder setting selects a fixed account
                // id with mailbox -9, otherwise the account saved in preferences is used.
                if (accountId == -1) {
                    if (settingValue.getVIPDefaultfolder()) {
                        accountId = 1152921504606846976L;
                        mailboxId = -9L;
                    } else {
                        accountId = settingValue.getAccountId();
                    }
                }
                // The resolved ids are written back so later getIntent reads see the same values
                // as the folder watcher.
                i.putExtra("ACCOUNT_ID", accountId);
                i.putExtra("MAILBOX_ID", mailboxId);

                initFromIntent(i);
                hasIntentValue = true;
            }

            // The indeterminate progress indicator is enabled but starts hidden.
            setProgressBarIndeterminate(true);
            setProgressBarIndeterminateVisibility(false);

            mIsCreated = true;

            // XLLayoutChanged receives later multi-window layout changes; when the manager's
            // onCreate returns false the screen is treated as full window and any saved split
            // position is applied now.
            EmailMultiWindow.IEmailMultiWindowManager manager = EmailMultiWindow.getManager(this);
            if (!manager.onCreate(R.id.main_layout, new XLLayoutChanged())) {
                mUIHandler.setFullWindow(true);
                // Split point saved in preferences, applied against the current device width for
                // this orientation.
                int splitPosition = Preferences.getPreferences(mContext).getRightSplitPoint();
                if (mUIHandler.getSplitEnabled()) {
                    Log.d("MessageListXL", "onCreate(Bundle) - call setSplitPosition()");
                    mThreePane.setSplitPosition(splitPosition, mUIHandler.getCurrentDeviceWidth(mOrientation));
                }
            }


            // DelaySending
            DelaySendingManager.peek(this).registerCallback(mDelaySendingCallback);
            // Date and time formats are cached globally for list rows and refreshed again in
            // onResume in case system settings changed.
            MessageListStatusManager.setDateFormatDate(android.text.format.DateFormat.getDateFormat(getApplicationContext()));
            MessageListStatusManager.setDateFormatTime(android.text.format.DateFormat.getTimeFormat(getApplicationContext()));

            EmailUtility.checkKeystoreExistsAndMove(this);
        }
    }
    
    /**
     * Handles the help tutorial actions. If no email or exchange account is configured,
     * shows a toast and finishes the activity; otherwise turns on the interactive tutorial mode.
     * 
     * @return true if interactive tutorial mode and no active accounts
     */
    private boolean setupInteractiveHelp() {
        boolean isHelpMode = false;
        // Called from onCreate and from both menu callbacks, so every call re-reads the action
        // and, with no accounts, shows the toast and finishes again.
        mAction = InteractiveTutorialHelper.getIntentAction(this);
        //if help
        if(InteractiveTutorialHelper.isHelpSignatureAction(mAction) || InteractiveTutorialHelper.isHelpPrioritySenderAction(mAction)){
            // if no accounts
            android.accounts.Account[] accounts = AccountManager.get(this).getAccountsByType("com.android.email");
            // Email-type accounts are checked first; exchange-type accounts are checked only when
            // there are none.
            if (accounts == null || accounts.length == 0) {
                accounts = AccountManager.get(this).getAccountsByType("com.android.exchange");
                if (accounts == null || accounts.length == 0) {
                    
                    // Any earlier toast is cancelled so repeated calls do not stack messages.
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(this, R.string.help_configure_account, Toast.LENGTH_LONG);
                    if (mToast != null) {
                        mToast.show();

                    }
                    isHelpMode = true;
                    // finish is requested here, but callers still return normally, so they check
                    // the result to skip their own setup.
                    finish();
                }
            }
            
            // Tutorial mode is switched on only when at least one account of either type exists.
            if (!isHelpMode) {
                InteractiveTutorialHelper.setInteractiveTutorialMode(this);
            }
        }
        return isHelpMode;
    }
        


    /**
     * Turns an intent into folder-watcher ids and pane state, used both at creation and by
     * onNewIntent. Steps run in this order: sort reset, search handling, account and inbox
     * resolution, tutorial override, pane state, watcher update, search query, then the password
     * and server-error extras.
     */
    private void initFromIntent(Intent i) {

        long accountId = i.getLongExtra("ACCOUNT_ID", -1);
        long mailboxId = i.getLongExtra("MAILBOX_ID", -1);
        long messageId = i.getLongExtra("MESSAGE_ID", -1);
        int openMode = i.getIntExtra("OPEN_MODE", UIHandler.SELECT_MESSAGE_NORMAL);
        // Timing log bracketing this method when the debug flag is on.
        if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
            EmailFeature.debugStartTime("DEBUG_MESSAGE_OPEN_TIME_CHECK",
                    "MessageListXL::initFromIntent(accountId["
                    + accountId + "] mailboxId[" + mailboxId
                    + "] messageId[" + messageId + "] openMode["
                    + openMode + "]) - start");
        }

        // On upgrade models the saved sort order is kept only when reopening the account saved in
        // preferences; a different account resets sort to 0 in both the fragment and preferences.
        if(EmailFeature.isUpgradeModeluJH())
        {
            if(accountId != -1 && Preferences.getPreferences(mContext).getAccountId() == accountId)
            {
                mUIHandler.getMessageListFragment().setSortType(Preferences.getPreferences(mContext).getSortType()); 
            }
            else
            {
                mUIHandler.getMessageListFragment().setSortType(0);
                Preferences.getPreferences(mContext).setSortType(0);
            }
        }
        Log.d("Email", String.format("initFromIntent: %d %d", accountId, mailboxId));

        String query = null;

        // A shortcut pointing at a deleted account only gets a toast here; CheckAccountTask in
        // onResume later moves the view to a valid account.
        if (getIntent().getBooleanExtra("FROM_SHORTCUT", false) && (!Account.isValidId(this, accountId))) {
            Toast.makeText(this, R.string.message_account_deleted_toast, Toast.LENGTH_SHORT).show();//ignore deleted account in the initial entries.
        }

        // Search results carry either a message id or a query string; messages take their account
        // and mailbox from the database row.
        if (getIntent().getBooleanExtra("FROM_SEARCH", false)) {
            if (messageId != -1) {
                openMode = UIHandler.SELECT_MESSAGE_ON_WIDGET;
                // A message that no longer restores leaves the account and mailbox as given and
                // clears messageId, so the list opens without a selection.
                Message message = Message.restoreMessageWithId(mContext, messageId);
                if (message != null) {
                    accountId = message.mAccountKey;
                    mailboxId = message.mMailboxKey;
                } else {
                    Toast.makeText(this, R.string.message_discarded_toast, Toast.LENGTH_SHORT).show();
                    messageId = -1;
                }
            } else {
                // Without a message id, the search query is read from the intent extras.
                Bundle b = i.getExtras();
                query = b.getString(SearchManager.QUERY);                                
            }
        }

        // In tutorial mode moveToList is false, which is passed to every folder-watcher update
        // below.
        boolean moveToList = true;
        if(InteractiveTutorialHelper.isInteractiveTutorialMode(this)){
            moveToList = false;
        }
        

        // Mailbox -30 is replaced by -9 and sent straight to the watcher, skipping account, inbox
        // and pane resolution and any search query.
        boolean fromTopstories = mailboxId == -30L ? true : false;

        if (fromTopstories) {
            mailboxId = -9L;
            mUIHandler.setFolderWatcherData(accountId, mailboxId, messageId, moveToList, openMode);
        } else {
            // Missing account falls back to the default account from the database.
            if (accountId == -1) {
                accountId = Account.getDefaultAccountId(mContext);
            }

            // Missing mailbox: ids at or above the large constant fall back, when at most one
            // account exists, to the default account's inbox, otherwise to mailbox -2; lower ids
            // use their own inbox. If no inbox is found the mailbox stays -1.
            if (mailboxId == -1) {
                if (accountId >= 1152921504606846976L) {
                    if (Account.count(this, Account.CONTENT_URI) <= 1) {

                        accountId = Account.getDefaultAccountId(this);
                        Mailbox inbox = Mailbox.restoreMailboxOfType(mContext, accountId, Mailbox.TYPE_INBOX);
                        if (inbox != null) {
                            mailboxId = inbox.mId;
                        }

                    } else {
                        mailboxId = -2L;
                    }

                } else {
                    Mailbox inbox = Mailbox.restoreMailboxOfType(mContext, accountId, Mailbox.TYPE_INBOX);
                    if (inbox != null) {
                        mailboxId = inbox.mId;
                    }
                }
            }
            
            //if help and set mailbox as inbox, no need to deal with mailbox dropdown
            if(InteractiveTutorialHelper.isInteractiveTutorialMode(this) && InteractiveTutorialHelper.isHelpSignatureAction(mAction)){
                // The signature tutorial forces either the large constant id with mailbox -2, or
                // the default account's inbox, so the tutorial never starts from a different
                // folder.
                if (accountId >= 1152921504606846976L) {
                    // Change the mailbox view to multi-folder view
                    accountId = 1152921504606846976L;
                    mailboxId = -2L;
                } else {
                    accountId = Account.getDefaultAccountId(this);
                    Mailbox inbox = Mailbox.restoreMailboxOfType(mContext, accountId, Mailbox.TYPE_INBOX);
                    if (inbox != null) {
                        mailboxId = inbox.mId;
                    }
                }
            }
        	        	
            // Opens from widget or indicator bar start in pane state 1 when split mode is on in
            // landscape, otherwise state 4; a plain open with no message shows the middle pane
            // instead.
            if (openMode == UIHandler.SELECT_MESSAGE_ON_WIDGET || openMode == UIHandler.SELECT_MESSAGE_ON_INDICATORBAR) {
				boolean isSplitEnabled = Preferences.getPreferences(this).getSplitMode(this);
				if(isSplitEnabled && mOrientation == Configuration.ORIENTATION_LANDSCAPE){
					mThreePane.setInitialPaneState(1);
				}else{
					mThreePane.setInitialPaneState(4);
				}
            }
			 else if(messageId == -1){
				 mThreePane.showMiddlePane();
			 }
            
            
            // The watcher is updated only after the pane state is set, so its handlers see the
            // intended layout.
            mUIHandler.setFolderWatcherData(accountId, mailboxId, messageId, moveToList, openMode);

            // Queries longer than 100 characters are cut to their first 99 before the search
            // opens; a 150-character query searches its first 99 characters, while one of exactly
            // 100 passes unchanged.
            if (query != null && query.length() > 0) {
                if (query.length() > 100) {
                    String Temp_query = query.substring(0, 99);
                    mUIHandler.getMessageListFragment().openSearch(Temp_query);
                } else {
                    mUIHandler.getMessageListFragment().openSearch(query);
                }
            }
        }

        // The password-expired flag is set by createShowPasswordChangedIntent.
        boolean showPasswordDialog = i.getBooleanExtra(ACCOUNT_PASSWORD_EXPIRED, false);

        if (showPasswordDialog) {
            // The empty background step only defers onPasswordExpired to a later main-thread turn,
            // after this method and its caller have finished setting up the watcher.
            new AsyncTask<Void, Void, Void>() { 
                @Override 
                protected Void doInBackground(Void... arg0) {  
                    return null; 
                } 
                @Override 
                public void onPostExecute(Void arg) { 
                    onPasswordExpired();
                } 
            }.execute(); 
        } 

        // Any non-null SERVER_ERROR text shows the error dialog immediately.
        String showErrorDialog = i.getStringExtra(SERVER_ERROR);

        if (showErrorDialog != null) {
            onServerError();
        }
        // Clears stored failure notification state for this account and message once they are
        // opened.
        NotificationController.getInstance(mContext).removeFailNotiPref(accountId, messageId);
        if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
            EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK", "MessageListXL::initFromIntent() - end");
        }
    }

    /**
     * Extra keys shared by the static intent builders and initFromIntent, onPasswordExpired and
     * onServerError.
     */
    private static final String ACCOUNT_PASSWORD_EXPIRED = "com.android.email.MessageListXL.account_password_expired";
    private static final String SERVER_ERROR = "com.android.email.MessageListXL.server_error";
    private static final String EMAIL_ADDRESS = "com.android.email.MessageListXL.email_address";
    /**
     * Broadcast action from a mini app; onResume adds it to the receiver filter, and
     * MessageOpenReceiver handles it in its final branch as an account, mailbox and message open.
     */
    private static String INTENT_OPEN_FROM_MINI_APP2 = "com.android.email.intent.miniapp_open2";

    /**
     * Shows the password prompt only when the intent's account is the one the watcher shows; a
     * mismatch is logged and ignored.
     */
    private void onPasswordExpired() {
        long accountId = getIntent().getLongExtra("ACCOUNT_ID", -1);
        
        if (mUIHandler == null || mUIHandler.getFolderWatcher() == null) {
            return;
        }

        if (accountId == mUIHandler.getFolderWatcher().getAccountId()) {
            String emailAddress = getIntent().getStringExtra(EMAIL_ADDRESS);
            showPasswordDialog(accountId, emailAddress);
        } else {
            Log.e("MessageListXL", "[validatePassword] Received wrong accountId = "
                    + accountId + " sAccountId = "
                    + mUIHandler.getFolderWatcher().getAccountId());
        }
    }
    
    /**
     * Builds the password prompt for one account. OK sends the trimmed text to validatePassword
     * and cancels the login-failed notification; Cancel and back re-show that notification. Every
     * path marks the account in mIgnorePasswordChange so handleError does not reopen the dialog.
     */
    private void showPasswordDialog(final long accountId, String emailAddress) {
        // At most one prompt is shown at a time; a second request is dropped.
        if (mPasswordDialog != null && mPasswordDialog.isShowing()) {
            // A password dialog is already showing.
            return;
        }
        // Without an address in the intent the address is taken from the watcher's current
        // account, not from accountId; if that account no longer restores nothing is shown.
        if (emailAddress == null) {
            Log.d("MessageListXL", "[validatePassword] Received emailAddress == null from intent");
            Account tAccount = Account.restoreAccountWithId(this, mUIHandler.getFolderWatcher().getAccountId());
            if (tAccount == null) {
                Log.e("MessageListXL", "[validatePassword] restoreAccountWithId failed for accountId " + accountId);
                return;
            }
            emailAddress = tAccount.mEmailAddress;
        }
        // The refresh manager records the failed login before the prompt appears.
        mRefreshManager.setLoginFailed(accountId, true);
        
        Log.d("MessageListXL", "[validatePassword] showPasswordDialog for account = " + accountId);
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View layout = getLayoutInflater().inflate(R.layout.login_failed_dialog, null);
        builder.setView(layout);
        builder.setTitle(getString(R.string.policy_Password));
        final EditText passwordView = (EditText) layout.findViewById(R.id.textpasswordprompt);
        final CheckBox showPassword = (CheckBox) layout.findViewById(R.id.check_show_password);
        if (showPassword != null) {
            showPassword.setText(" " + getString(R.string.account_setup_basic_show_password));
        }
        TextView userNameView = (TextView) layout.findViewById(R.id.username);
        userNameView.setText(emailAddress);
        // For OAuth receive auth the prompt text is replaced, since the account is signed in
        // through a provider rather than a typed password.
        Account mAccount = Account.restoreAccountWithId(this, accountId);
        if (mAccount != null) {
            mAccount.mHostAuthRecv = HostAuth.restoreHostAuthWithId(mContext, mAccount.mHostAuthKeyRecv);
            if (mAccount.mHostAuthRecv != null && (mAccount.mHostAuthRecv.mFlags & HostAuth.FLAG_OAUTH) != 0) {
                TextView passwordChanged = (TextView) layout.findViewById(R.id.password_changed_prompt);
                if (passwordChanged != null) {
                    passwordChanged.setText(R.string.password_changed_google);
                }
            }
        }
        // The show-password toggle switches both the input type and the transformation, then moves
        // the cursor to the end so typing continues after existing text.
        if (passwordView != null && showPassword != null) {
            passwordView.setTransformationMethod(new PasswordTransformationMethod());
            showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passwordView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        passwordView.setTransformationMethod(null);
                    } else {
                        passwordView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordView.setTransformationMethod(new PasswordTransformationMethod());
                    }
                    if (passwordView.getText() != null && passwordView.getText().toString().length() != 0) {
                        passwordView.setSelection(passwordView.getText().toString().length());
                    }
                    passwordView.playSoundEffect(SoundEffectConstants.CLICK);
                }
            });
        }
        
        // Cancel re-posts the login-failed notification so the user can return to the prompt
        // later.
        builder.setNegativeButton(getString(R.string.cancel_action).toUpperCase(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        NotificationController.getInstance(MessageListXL.this).showLoginFailedNotification(accountId);
                        mIgnorePasswordChange.put(accountId, true);
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.okay_action,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The entered text is trimmed; the result arrives later in
                        // validatePasswordCallback, which dismisses the dialog on success.
                        String password = passwordView.getText().toString().trim();
                        mController.validatePassword(accountId, password);
                        dialog.dismiss();
                        Log.d("MessageListXL", "[validatePassword] Calling cancelLoginFailedNotification in onResume  accountId = " + accountId);
                        NotificationController.getInstance(MessageListXL.this).cancelLoginFailedNotification(accountId);
                        mIgnorePasswordChange.put(accountId, true);
                    }
                });
        // Back or outside-touch cancel behaves like the Cancel button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("MessageListXL", "Cancelled password dialog");
                NotificationController.getInstance(MessageListXL.this).showLoginFailedNotification(accountId);
                mIgnorePasswordChange.put(accountId, true);
            }
        });
        if (passwordView != null) {
            passwordView.setTextColor(Color.BLACK);
        }
        if (showPassword != null) {
            showPassword.setTextColor(Color.BLACK);
        }
        ((TextView) layout.findViewById(R.id.password_changed_prompt)).setTextColor(Color.BLACK);

        if (passwordView != null) {
            // OK is enabled only while the trimmed text is non-empty; for example "  " keeps it
            // disabled and " a" enables it.
            passwordView.addTextChangedListener( new TextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    if (mPasswordDialog != null) {
                        int count = 0;
                        if (s != null && s.toString() != null) {
                            count = s.toString().trim().length();
                        }
                        if (count > 0) {
                            mPasswordDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
                        } else {
                            mPasswordDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                        }
                    }
                }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            });    
        }
        
        // The dialog must be shown before getButton can return its buttons, which is why OK is
        // disabled only at the end.
        mPasswordDialog = builder.show();
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // In portrait the keyboard is requested visible with pan adjustment so the field stays
        // above it.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mPasswordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // The accessory keyboard state is the platform's hardware keyboard state: none attached.
            if (im != null && getResources().getConfiguration().hardKeyboardHidden
                    != Configuration.HARDKEYBOARDHIDDEN_NO) {
                im.showSoftInputUnchecked(0, null);
            }
        }
        mPasswordDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
    }
    
    /**
     * Shows the server error only for the account the watcher shows; the text and address come
     * from the current intent.
     */
    private void onServerError() {
        long accountId = getIntent().getLongExtra("ACCOUNT_ID", -1);

        if (accountId == mUIHandler.getFolderWatcher().getAccountId()) {
            String emailAddress = getIntent().getStringExtra(EMAIL_ADDRESS);
            String alertText = getIntent().getStringExtra(SERVER_ERROR);
            showServerErrorDialog(mUIHandler.getFolderWatcher().getAccountId(), emailAddress,
                    alertText);
        } else {
            Log.e("MessageListXL", "[onServerError] Received wrong accountId = "
                    + accountId + " sAccountId = "
                    + mUIHandler.getFolderWatcher().getAccountId());
        }
    }
    
    /**
     * alertText must be non-null; onServerError only runs when SERVER_ERROR is present. A
     * case-insensitive match on "account is blocked" selects the blocked-account title and
     * message; any other text shows as "address - text".
     */
    private void showServerErrorDialog(final long accountId, String emailAddress, String alertText) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // We have an error message to display
        if (alertText.toLowerCase().contains("account is blocked")) {
            builder.setTitle(getString(R.string.blocked_account_title));
            builder.setMessage(getString(R.string.blocked_account_message, emailAddress));    
        } else {
            builder.setTitle(getString(R.string.folder_server_error));
            builder.setMessage(emailAddress + " - " + alertText);
        }
                
        builder.setCancelable(true);
        // OK also cancels the account's login-failed notification.
        builder.setPositiveButton(getString(R.string.okay_action),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.d("MessageListXL", "[showServerErrorDialog] Calling cancelLoginFailedNotification in onResume  accountId = " + accountId);
                        NotificationController.getInstance(MessageListXL.this).cancelLoginFailedNotification(accountId);
                    }
                });
        AlertDialog errorDialog = builder.create();
        errorDialog.show();

    }
    
	/**
	 * Each step is wrapped separately so the handler's state is still saved even if the framework
	 * save throws.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            Log.w("MessageListXL", e);
        }
        
        try {
            mUIHandler.onSaveInstanceState(outState);
        } catch (Exception e) {
            Log.w("MessageListXL", e);
        }
	}
	
	/**
	 * When a bulk account upgrade is started this activity finishes without starting the handler.
	 */
	@Override
	protected void onStart() {
		getLoaderManager();
		super.onStart();

		if (UpgradeAccounts.doBulkUpgradeIfNecessary(this)) {
			finish();
	
		} else {
			EmailUtility.checkCertificatesForInstall(mContext);
			// The started flag is set before the handler starts, and onStop clears it.
			mIsActivityStarted = true;
			mUIHandler.onStart();
		}
        

	}

    /**
     * Registered only between onResume and onPause. Handles dock state, attachment download
     * results and, for any other action, requests to show an account, mailbox or message.
     */
    private BroadcastReceiver MessageOpenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("MessageListXL", "MessageOpenReceiver()");
            String strAction = intent.getAction();

            // Dock state is stored globally; a missing extra counts as undocked.
            if (Intent.ACTION_DOCK_EVENT.equals(strAction)) {
                int dockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
                EmailFeature.setDockState(dockState);
            } else if ("com.android.email.intent.attachmentdownloadservice.sucess".equals(strAction)) {
                // The toast text joins the saved folder path and file name with a slash.
                String path = intent.getStringExtra("com.android.email.intent.extra.FILE_PATH");
                String name = intent.getStringExtra("com.android.email.intent.extra.FILE_NAME");
                EmailUtility.showToast(MessageListXL.this, 
                        String.format(mContext.getString(R.string.message_view_status_attachment_saved), path + "/" + name), Toast.LENGTH_LONG);
            } else if ("com.android.email.intent.attachmentdownloadservice.fail".equals(strAction)) {
                EmailUtility.showToast(MessageListXL.this, R.string.message_view_status_attachment_not_saved, Toast.LENGTH_LONG);
            } else if ("com.android.email.intent.downloadmanager.fail".equals(strAction)) {
                EmailUtility.showToast(MessageListXL.this, R.string.enable_download_manager, Toast.LENGTH_SHORT);
            } else {
                // A different account or mailbox, or no message id, resets the watcher when an
                // account is given; the same folder with a new message only changes the selection,
                // and only while the activity is started.
                try {
                    long accountId = intent.getLongExtra("ACCOUNT_ID", -1);
                    long mailboxId = intent.getLongExtra("MAILBOX_ID", -1);
                    long messageId = intent.getLongExtra("MESSAGE_ID", -1);
                    if (accountId != mUIHandler.getFolderWatcher().getAccountId() || mailboxId != mUIHandler.getFolderWatcher().getMailboxId() || messageId == -1) {
                        if (accountId != -1) {
                            mUIHandler.setFolderWatcherData(accountId, mailboxId, messageId, true);
                        }
                    } else if (messageId != mUIHandler.getFolderWatcher().getMessageId()){                  
                    	if (mIsActivityStarted) {
                    		mUIHandler.getFolderWatcher().selectMessage(messageId, true);
                    	} else {
                    		Email.loge("Email", "MessageListXL - BroadcastReceiver::onReceive() => mIsActivityStarted is false!! messageId [" + messageId + "]");
                    	}
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

	/**
	 * Each resume re-registers the receiver and the power-saving observer that onPause removes,
	 * refreshes global date, RTL and easy-mode settings, adjusts panes, and starts a
	 * CheckAccountTask.
	 */
	@Override
	protected void onResume() {
		Log.d(Email.LOG_TAG, "MessageListXL onResume");
		MessageListStatusManager.activeStatus(hashCode());
		super.onResume();

        // The filter covers the mini-app open action plus dock and attachment or download results
        // handled in MessageOpenReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_OPEN_FROM_MINI_APP2);
        intentFilter.addAction(Intent.ACTION_DOCK_EVENT); 
        intentFilter.addAction("com.android.email.intent.attachmentdownloadservice.sucess");
        intentFilter.addAction("com.android.email.intent.attachmentdownloadservice.fail");
        intentFilter.addAction("com.android.email.intent.downloadmanager.fail");        
        registerReceiver(MessageOpenReceiver, intentFilter);

        // A new observer is created every resume because onPause unregisters and nulls it; it
        // reacts only while this screen is the visible top activity.
        mPowerSavingObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                Log.d(Email.LOG_TAG, "mPowerSavingObserver- onChange() ");
                if (isEmailListActive(mContext)) {
					if (isPowerSavingSettingMode())
                     {
                        setPowerSavingMode();
                    }
                    else
                    {
						applyPowerSavingOffSettingColorize();
	                	updatePowerSavingMode();
					}
                }
            }
        };

        // Observes the "psm_switch" system setting, including its descendant URIs.
        getContentResolver().registerContentObserver(Settings.System.getUriFor("psm_switch"), true, mPowerSavingObserver);
        mIsEasyMode = EmailFeature.isEasyHomeMode(mContext);
        MessageListStatusManager.setDateFormatDate(android.text.format.DateFormat.getDateFormat(getApplicationContext()));
        MessageListStatusManager.setDateFormatTime(android.text.format.DateFormat.getTimeFormat(getApplicationContext()));

        // RTL state is reset first and highlighting is then turned on for RTL languages.
        MessageListStatusManager.setRtlEnabled(false);
        MessageListStatusManager.setRtlHighlighting(false);
        if (EmailFeature.isRTLLanguage() || MessageListStatusManager.isRtlEnabled()) {
            MessageListStatusManager.setRtlHighlighting(true);
        }
        
        // isPowerSavingSettingMode returns false, so this takes the colorize-off branch.
        if (isPowerSavingSettingMode()) {
            setPowerSavingMode();
        } else {
            applyPowerSavingOffSettingColorize();
            updatePowerSavingMode();
        }
        // On note models the split preference follows the last multi-window state, and landscape
        // with both middle and right panes and no message shows the empty placeholder.
        if (Utility.isNoteModel(this) && mUIHandler != null) {
            mUIHandler.changeSplitMode_preference(!mfullWindow, true);
            if (mUIHandler.getFolderWatcher() != null && mUIHandler.getFolderWatcher().getMessageId() == -1L) {
                if (mThreePane.isMiddleAndRightVisible() && mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mThreePane.showNoSelect(true);
                }
            }
        }


        if (mUIHandler != null) {
        	mUIHandler.onFragmentSetHasOptionMenu();
        	mUIHandler.onResume();
        }
        // Status-bar height may differ after returning to the screen, and dispatchTouchEvent
        // depends on it.
        calcStatuBarHeight();
        // Re-validates the shown account and mailbox each time the screen returns, since they may
        // have been deleted elsewhere.
        new CheckAccountTask().execute(this);
        // When return back to anchor activity, three-pane status(2-pane
        // portrait) must be updated
        Intent i = getIntent();
        // Returning to a normal, non-search open in portrait split mode with no message, and pane
        // state not 5, shows the middle pane.
        int openMode = i.getIntExtra("OPEN_MODE", UIHandler.SELECT_MESSAGE_NORMAL);
        boolean isSearch = i.getBooleanExtra("FROM_SEARCH", false);
        boolean isSplitEnabled = Preferences.getPreferences(this).getSplitMode(this);
        if (!isSearch && (openMode == UIHandler.SELECT_MESSAGE_NORMAL)        		
                && mThreePane.getCurrentPaneState() != 5
                && isSplitEnabled && mOrientation == Configuration.ORIENTATION_PORTRAIT
                && (mUIHandler != null && mUIHandler.getFolderWatcher() != null && mUIHandler.getFolderWatcher().getMessageId() == -1)) {
            mThreePane.showMiddlePane();
        	
        }
        
	}

	/**
	 * Undoes what onResume registered, dismisses the delayed-send dialog and refreshes the
	 * launcher badge.
	 */
	@Override
	protected void onPause() {
		Log.d(Email.LOG_TAG, "MessageListXL onPause");
		// The unread total is counted off the UI thread before updating the badge provider.
		Utility.runAsync(new Runnable() {
            @Override
            public void run() {
				final int unreadCount = EmailUtility.getUnreadTotalCount(getApplicationContext());
                BadgeManager.updateBadgeProvider(getApplicationContext(), unreadCount);
            }
        });

        // The receiver is unregistered inside a try because it may not be registered, for example
        // if onResume did not complete.
        if (mContext != null) {
            if (MessageOpenReceiver != null) {
                try {
                    mContext.unregisterReceiver(MessageOpenReceiver);
                } catch(RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }        

		if (getContentResolver() != null && mPowerSavingObserver != null) {
            try {
                getContentResolver().unregisterContentObserver(mPowerSavingObserver);
            } catch(RuntimeException ex) {
                ex.printStackTrace();
            } finally {
                // Cleared in all cases so the next onResume starts from a new observer.
                mPowerSavingObserver = null;
            }        
		}
		
		// The countdown dialog is removed while paused; onTick also skips updates until the
		// activity is resumed again.
		if (mDelaySendingCallback != null) {
            mDelaySendingCallback.dismiss();
		}

		super.onPause();
		if (mUIHandler != null) {
			mUIHandler.onPause();
		}
	}
	
    /**
     * Clears the started flag first, which stops MessageOpenReceiver from changing the selection.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mIsActivityStarted = false;
        if (isPowerSavingSettingMode() && !isEmailListActive(mContext) && !isBrowserApp(mContext)) {
            applyPowerSavingOffSettingColorize();
            updatePowerSavingMode();
        }
        mUIHandler.onStop();
    }

	/**
	 * Releases callbacks, loaders, dialogs and references in a fixed order; mUIHandler is torn
	 * down and nulled last, after its fragment callbacks are detached.
	 */
	@Override
	protected void onDestroy() {		
		// Loader ids 1025 and 1026 are destroyed explicitly before the activity goes away.
		LoaderManager lm = getLoaderManager();
		if (lm != null) {
			lm.destroyLoader(1025);
			lm.destroyLoader(1026);
		}
		// Stops controller callbacks reaching this instance; the wrapper reference is then
		// cleared.
		mController.removeResultCallback(mControllerResult);
		mDelaySendingCallback.dismiss();
		// Dismissing first and then unregistering ensures no countdown dialog outlives the
		// activity.
		DelaySendingManager.peek(this).unregisterCallback(mDelaySendingCallback);
		
        EmailMultiWindow.IEmailMultiWindowManager manager = EmailMultiWindow.getManager(this);
        manager.onDestroy();
		
		EmailConnectivityManager.removeConnectivityCallback(mConnectivityListener);
		mConnectivityListener = null;
		
		// The current mailbox id is saved to preferences for the next launch.
		if (mUIHandler.getFolderWatcher() != null) {
			Preferences settingValue = Preferences.getPreferences(mContext);
			settingValue.setMailboxId(mUIHandler.getFolderWatcher().getMailboxId());
		}
		
		mIsCreated = false;
		
		// Pending refresh work is cancelled before the manager reference is dropped.
		if (mRefreshManager != null) {
			mRefreshManager.cancelRefreshTask();
			mRefreshManager = null;
		}
		
		mActionBar = null;
		mControllerResult = null;
		if(mThreePane != null){
		    mThreePane.destroy();
		}
		mThreePane = null;
		mController = null;
		mControllerResult = null;
		
        // Closes the mailbox cursor if one is still open.
        if (mMailboxCursor != null && !mMailboxCursor.isClosed()) {
            mMailboxCursor.close();
            mMailboxCursor = null;
        }		
        
        // Fragment callbacks are detached before the handler is destroyed and released.
        mUIHandler.setMailboxListFragmentCallback(null);
        mUIHandler.setMessageListFragmentCallback(null);
        mUIHandler.onDestroy();
        mUIHandler = null;
        
	    // Only dialogs that still have a Dialog attached are dismissed.
	    if (mDialog != null) {
	        int num = mDialog.size();
            for (int i = 0; i < num; i++) {
                ManagedDialog md = mDialog.valueAt(i);
                if (md.dialog.isActive()) {
                    md.dialog.dismiss();
                }
            }        
            mDialog = null;
	    }
        // Connection popup and toast flags are reset so the next session can show the connection
        // message once more.
        DataConnectionUtil.changeisNeedConnectionPopuped(); 
        DataConnectionUtil.changeisNeedConnectionToast(true);
        
        mActionBar = null;

		super.onDestroy();
	}

	/**
	 * The system back key delegates to the two-argument form with isSystemBackKey true.
	 */
	@Override
	public void onBackPressed() {
        onBackPressed(true);
	}
	
    /**
     * Orientation and status-bar height are updated before the framework and handler react, and
     * the delayed-send dialog is repositioned for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mOrientation = newConfig.orientation;
        Log.d(Email.LOG_TAG, "MessageListXL onConfigurationChanged() : mOrientation[" + mOrientation + "]");

        calcStatuBarHeight();
        // On devices with an edge bar the indicator bar is hidden in landscape and shown in
        // portrait.
        if (mContext!=null && EmailFeature.isSupportCocktailbar(mContext)) {
            if (Configuration.ORIENTATION_LANDSCAPE == mOrientation) {
                EmailUtility.setHideIndicatorBar(this);
            } else {
                EmailUtility.setShowIndicatorBar(this);
            }
        }
        super.onConfigurationChanged(newConfig);
        mDelaySendingCallback.updatePosition();
        mUIHandler.onConfigurationChanged(newConfig);
    }
	
	/**
	 * Returns true only when the handler consumed the back press. If Welcome requested full mode,
	 * that flag is cleared and a system back goes straight to the framework.
	 */
	public boolean onBackPressed(boolean isSystemBackKey) {
	    boolean isConsumed = false;
        if (Welcome.needFull) {
            Welcome.needFull = false;
            if (isSystemBackKey) {
                super.onBackPressed();
                return isConsumed;
            }
        }
        isConsumed = mUIHandler.onBackPressed(isSystemBackKey);
        if (!isConsumed) {
            boolean tTaskMoved = false;
            // On one device type, without a security hold, the task is moved to the back instead
            // of finishing; if that fails the framework back behaviour runs.
            if (Utility.IS_DEVICE_T && !isSecurityHold()) {
                tTaskMoved = moveTaskToBack(false);
            }
            // Connection messages are re-armed whenever back is not consumed.
            DataConnectionUtil.changeisNeedConnectionPopuped(); 
            DataConnectionUtil.changeisNeedConnectionToast(true);
            
            if (!tTaskMoved) {
                super.onBackPressed();
            }
        }
        return isConsumed;

	}
	
    /**
     * Kept so each new error toast cancels the previous one.
     */
    Toast mErrorMessageToast = null;
    /**
     * Looks up the account name off the UI thread, then shows rawMessage as a long toast, adding
     * the name on its own line: "Auth failed" for account "Work" becomes "Auth failed\n(Work)".
     * Nothing shows unless the activity is created and this screen is on top.
     */
    private void showErrorMessage(String rawMessage, final long accountId) {
    	new ListAsyncTask<Void, Void, String>(){

			@Override
			protected String inBackground(Void... params) {
				final Account account = Account.restoreAccountWithId(MessageListXL.this, accountId);
	            return (account == null) ? null : account.mDisplayName;
			}

			@Override
			protected void inNative(String accountName) {
				String message;
				TelephonyManager tm = (TelephonyManager) Email.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
	            if (mIsCreated && isEmailListActive(mContext)) {
	                if (TextUtils.isEmpty(accountName)) {
	                    message = rawMessage;
	                } else {
	                    message = rawMessage + "\n(" + accountName + ")";
	                }
	                // On one build carrier the toast is shown only while the phone is idle, not
	                // during a call.
	                if ("aegis2vzw".equals(Email.BUILD_CARRIER)) {
	                    if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
		                    if (mErrorMessageToast != null) {
		                    	mErrorMessageToast.cancel(); 
		                    }
		                    mErrorMessageToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
		                    mErrorMessageToast.show();
	                    }
	                }
	                else {
	                    if (mErrorMessageToast != null) {
	                    	mErrorMessageToast.cancel(); 
	                    }
	                    mErrorMessageToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
	                    mErrorMessageToast.show();
	                }
	            }
			}    		
    	}.execute();

    }
    /**
     * Returns the UI handler for this activity.
     */
    public UIHandler getUIHandler() {
        return mUIHandler;
    }

	/**
	 * Back closes the message's find-in-text bar when it is open, the message is visible and no
	 * attachment layout is shown; every key is then passed to the handler before the framework
	 * sees it.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        int action = event.getAction();
        if (action==KeyEvent.ACTION_DOWN) {
            Log.d("MessageListXL", "Key down code = " + String.valueOf(event.getKeyCode()));
        } else if (action==KeyEvent.ACTION_UP) {
            Log.d("MessageListXL", "Key up code = " + String.valueOf(event.getKeyCode()));
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mUIHandler != null && mUIHandler.getMessageViewPagerController() != null) {
                if (mUIHandler.getMessageViewPagerController().getCurrentMessageViewFragment() != null
                        && mUIHandler.getMessageViewPagerController().getCurrentMessageViewFragment().getTextFindOpen() == true
                        && mUIHandler.getMessageViewPagerController().getCurrentMessageViewFragment().isUserVisible() == true
                        && mUIHandler.getMessageViewPagerController().getCurrentMessageViewFragment().isAttachmentLayout() == false) {
                    mUIHandler.getMessageViewPagerController().getCurrentMessageViewFragment().setTextFindOpen(false);
                }
            }
        }
        
		if(mUIHandler != null){
			mUIHandler.dispatchKeyEvent(event);
		}

        // Long-pressed or cancelled back releases stop here with false, so they do not trigger a
        // back action.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP
                && (event.isLongPress() || event.isCanceled())) {
            return result;
        }
        // Key code 1002 down events also return false without reaching the framework.
        if (event.getKeyCode() == 1002 && action == KeyEvent.ACTION_DOWN) {
            return result;
        }

		// Framework dispatch errors are logged and reported as not handled.
		try{
			result = super.dispatchKeyEvent(event);
		}catch(Exception e){			
			e.printStackTrace();
		}
		
		return result;

	}

	/**
	 * The options menu is closed while the account drawer is visible, moving or open.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (mUIHandler.isAccountDrawerVisible() || mUIHandler.isAccountDrawerMoving() || mUIHandler.isAccountDrawerOpen()){
			closeOptionsMenu();
		}
		return super.onMenuOpened(featureId, menu);
	}
	
	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
		
	}

	/**
	 * Inflates the option menu unless help mode or the tutorial is active, or the drawer is
	 * visible while bit 4 of the visible-pane mask is clear; true is returned in every case.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		     
        super.onCreateOptionsMenu(menu);
		// Calling setupInteractiveHelp here can show its toast and finish the activity again.
		if (setupInteractiveHelp()) {
		    Log.d("MessageListXL", "No Accounts are configured, exit help mode");
		} else if(InteractiveTutorialHelper.isInteractiveTutorialMode(this)){
		    Log.d("MessageListXL", "help mode, return onCreateOptionsMenu");
		} else {
			
		if(mThreePane != null){
		    final int visiblePane = mThreePane.getVisiblePanes();
		    if(mUIHandler.isAccountDrawerVisible() && ( visiblePane & 4) ==0 ){
		        Log.d("MessageListXL", "global option skiped , drawable visible " + String.valueOf(mUIHandler.isAccountDrawerVisible()) + " isNotLeftPane " + String.valueOf((visiblePane & 4) ==0));
                return true;
            }
		}
        try {
            getMenuInflater().inflate(R.menu.message_list_xl_option, menu);
        } catch(Exception e) {
            Email.logd("MessageListXL", "getMenuInflater().inflate failed: " + e);
        }
		}
		return true;
	}
	
	/**
	 * Returns false in help or tutorial mode so no menu appears. Otherwise visibility is set in
	 * layers, and later steps override earlier ones: left-pane state, the settings-menu block,
	 * emergency mode, easy mode, then the device flag.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        boolean help_app_enable = false;
        PackageInfo pi;
        if (setupInteractiveHelp()) {
            Log.d("MessageListXL", "No Accounts are configured, exit help mode");
            return false;
        } else if (InteractiveTutorialHelper.isInteractiveTutorialMode(this)) {
            Log.d("MessageListXL", "help mode, return onPrepareOptionsMenu");
            return false;
        } else {

            if(mThreePane != null){
                final int visiblePane = mThreePane.getVisiblePanes();
                if(mUIHandler.isAccountDrawerVisible() && ( visiblePane & 4) ==0 ){
                    return true;
                }
            }
		    MenuItem fontsize = menu.findItem(R.id.change_font_size);
		    MenuItem helpItem = menu.findItem(R.id.help_menu);
		    MenuItem settings = menu.findItem(R.id.account_settings);
            // A missing help package leaves help disabled; container mode disables it as well.
            try{
		        pi = getPackageManager().getPackageInfo("com.samsung.helphub", 0);
		        help_app_enable = Utility.isCheckEnableHelp(pi);
		        help_app_online = Utility.isCheckEnableOnlineHelp(pi);
		    	if(isKnoxMode(this)){
                    help_app_enable = false;
                }
            }catch(PackageManager.NameNotFoundException e){
                //do nothing
            }
		    // Items are adjusted only when all three exist in the inflated menu.
		    if(helpItem!=null && settings!=null && fontsize!=null) {
		        if(help_app_enable && com.android.email.activity.utils.PackageInfo.isEnabledPkg(mContext, "com.samsung.helphub")) {
		            if(mUIHandler.getMailboxListFragment().mIsInLife) {
		                helpItem.setVisible(false);
		                settings.setVisible(false);
		            }
		            else {
		                helpItem.setVisible(true);
		                settings.setVisible(true);
		            }
		        }
                if (!EmailFeature.is5FontModel()) {
                    fontsize.setVisible(false);
                    
                }
		        Log.d("MessageListXL", "isLeftVisible " + String.valueOf(mThreePane.isLeftVisible()));
		        
		        if (mThreePane.isLeftVisible()) {
		            fontsize.setVisible(false);
		            
		        }
		        else {
		            fontsize.setVisible(true);
		        }
		        // When the left pane is hidden and the handler allows settings, font size and
		        // settings are shown and help follows the help-package checks; in every other case
		        // all three are hidden. For example, left pane visible hides all three whatever
		        // was set above.
		        if (!(mThreePane.isLeftVisible()) && mUIHandler.isSettingsMenuVisible()) {
                    if (fontsize != null && helpItem != null && settings != null) {
                        fontsize.setVisible(true);
                        if (help_app_enable && com.android.email.activity.utils.PackageInfo.isEnabledPkg(mContext, "com.samsung.helphub")) {
                            helpItem.setVisible(true);
                        } else {
                            helpItem.setVisible(false);
                        }
                        settings.setVisible(true);
                    }
		        }
		        else {
                    if (fontsize != null && helpItem != null && settings != null) {
                        fontsize.setVisible(false);
                        helpItem.setVisible(false);
                        settings.setVisible(false);
                    }
		        }
	            // Emergency mode and the easy-mode theme check each hide help last, overriding the
	            // settings block.
	            if (EmailFeature.isEnableEmergencyMode(Email.getEmailContext())) {
	                helpItem.setVisible(false);
	            }
		        if(mIsEasyMode && (mFloatingFeature.getString("SEC_FLOATING_FEATURE_HELP_CONFIG_THEME_TYPE").equals("J")))
		        {
		        	helpItem.setVisible(false);
		        }
                if (Utility.IS_DEVICE_EPROJECT) {
                    fontsize.setVisible(false);
                }
		    }

            // The handler adds its own items unless priority-sender editing is in progress.
            if (mUIHandler != null && !mUIHandler.getMessageListFragment().isInPrioritySenderEditMode) {
				mUIHandler.onPrepareOptionsMenu(menu);
            }
            
    		if (mActionBar == null) {
    			mActionBar = getActionBar();
    		}

            return super.onPrepareOptionsMenu(menu);
        }		
	}
	
	/**
	 * True only when an active network exists, reports connected and its detailed state is
	 * CONNECTED; any exception gives false.
	 */
	public static boolean isNetworkConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) (Email.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo == null) {
                Log.d("Email", "isNetworkConnected(): info is null");
                return false;
            }
            
            if (netInfo.isConnected()) {
                NetworkInfo.DetailedState state = netInfo.getDetailedState();
                if (state == NetworkInfo.DetailedState.CONNECTED) {
                    Log.d("Email", "isNetworkConnected(): network is connected");
                    return true;
                }
            }
        } 
        catch (Exception e) { Log.e("Email", "isNetworkConnected(): exception..."); }
        Log.d("Email", "isNetworkConnected(): network is disconnected");
        return false;
    }
	
	/**
	 * Asks the user to download the help component; OK starts the store app directly on that
	 * package in a new task, and a missing store activity is only logged.
	 */
	public static void requestDownloadingResource(String helpPackage, final Context c) {
	    new AlertDialog.Builder(c)
	    .setTitle(R.string.help_action)
        .setMessage(R.string.downloadable_dialog_popup_text)
	    .setNegativeButton(android.R.string.cancel, null)
	    .setPositiveButton(android.R.string.ok,
	    new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            try {
	                    Intent intent = new Intent();
                        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
                        intent.putExtra("directcall", true);
                        intent.putExtra("callerType", 1);
                        intent.putExtra("GUID", "com.samsung.helpplugin");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);   
	                    
	                    c.startActivity(intent); 
	            } catch (android.content.ActivityNotFoundException e) {
	                Log.d("MessageListXL", "requestDownloadingResource : ActivityNotFoundException");
	            }
	        }
	    }).setCancelable(true).show();
	    }
	
	/**
	 * Font-size, settings and help items are handled here, and anything else goes to the
	 * framework; settings returns true even when nothing opens.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    switch(item.getItemId()){
	    // Home is ignored during the signature tutorial, so the user cannot leave that flow
	    // through it.
	    case android.R.id.home:
	    	closeOptionsMenu();
	        mAction = InteractiveTutorialHelper.getIntentAction(this);
	        if (!InteractiveTutorialHelper.isHelpSignatureAction(mAction)) {
                mUIHandler.onHomePressed();
	        }
	        break;
		case R.id.change_font_size:
		case R.id.change_view_font_size:
	    	selectFontSize();
	    	break;
	    case R.id.account_settings: 
            result = onAccountSettings();
	        break; 
	    case R.id.help_menu:
	    	// Defaults to "preload"; the download prompt appears only for the downloadable type
	    	// when the help plugin is missing.
	    	String helpApkType = FloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_HELP_HUB_APK_TYPE","preload");
	    	if("downloadable".equals(helpApkType) && !com.android.email.activity.utils.PackageInfo.hasPackage(mContext, "com.samsung.helpplugin")) {
	    	    requestDownloadingResource(null, mContext);
	    	}
	    	else {
			    if(com.android.email.activity.utils.PackageInfo.isEnabledPkg(mContext, "com.samsung.helphub"))
			    {
			        try {
			            Intent i = new Intent("com.samsung.helphub.HELP");
                        // help_app_online, set in onPrepareOptionsMenu, picks the app-id extra
                        // over the section extra.
                        if (help_app_online)
                            i.putExtra("helphub:appid","email");
                        else
                            i.putExtra("helphub:section","email");
			            startActivity(i);
			        }catch (ActivityNotFoundException e) {
			            Log.d(Email.LOG_TAG , "onOptionsItemSelected : ActivityNotFoundException");
                    }
			    }
	    	 }
	        break;
	    default:
	    	result = super.onOptionsItemSelected(item);
	    	break;	 
	    }
	    
	    return result;
	}
	
	/**
	 * The dialog is shown only while resumed, since showing a DialogFragment after state is saved
	 * throws. The list's assistant menu is unregistered while the dialog is open and registered
	 * again on choose or cancel.
	 */
	private void selectFontSize(){

	    if (isResumed()) {
            final Preferences settingValue = Preferences.getPreferences(this);
    		final float density = getResources().getDisplayMetrics().density;
    		mUIHandler.getMessageListFragment().unregisterAssistantMenu(); 
    		DialogInterface.OnClickListener choiceListner = new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    			    // 0 == pressed System Font and it's offset is 1.
                    if (which == 0) {                  
                        // The system choice reads the system font_size setting, with the phone
                        // default when unset, and applies that zoom everywhere.
                        int zoom = Settings.System.getInt(getContentResolver(), 
                                "font_size", Preferences.TEXT_ZOOM_PHONE_DEFAULT);
                        settingValue.setTextZoom(zoom);
                        if (mUIHandler != null && mUIHandler.getMessageViewPagerController()!=null) {
                            mUIHandler.getMessageViewPagerController().setViewFontSize(zoom, density);
                        }
                        mUIHandler.getMessageListFragment().setMessageListFontSize(zoom);
                        MessageListStatusManager.setFontSize(zoom);
                    } else {
                        // Later items map to SYSTEM_FONT_NUM + which - 1: with 5 fonts item 1
                        // gives 5 and item 3 gives 7; with 7 fonts item 1 gives 7. The value goes
                        // to preferences, the open message, the list and the global status.
                        settingValue.setTextZoom(SYSTEM_FONT_NUM + which - 1);
                        if (mUIHandler != null && mUIHandler.getMessageViewPagerController() != null) {
                            mUIHandler.getMessageViewPagerController().setViewFontSize(SYSTEM_FONT_NUM + which - 1, density);
                        }
                        mUIHandler.getMessageListFragment().setMessageListFontSize(SYSTEM_FONT_NUM + which - 1);
                        MessageListStatusManager.setFontSize(SYSTEM_FONT_NUM + which - 1);
                    }
                    mUIHandler.getMessageListFragment().registerAssistantMenu();
                    dialog.cancel();
                  }
    			};
    			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener(){
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    				    mUIHandler.getMessageListFragment().registerAssistantMenu();
                        dialog.dismiss();
    				}
    			};
    			FontSizeDialog d = new FontSizeDialog(choiceListner, cancelListener);
    			d.show(getFragmentManager(), "FontSize");
	    }
	}
	
    /**
     * Settings open for the watcher's account unless the list is in selection mode; true is
     * returned either way.
     */
    private boolean onAccountSettings() {
        if (!MessageListFragment.isInSelectionMode()) {
            AccountSettingsXL.actionSettings(this, mUIHandler.getFolderWatcher().getAccountId());
        }
        return true;
    }
    
	/**
	 * Opens the handler's search unless in selection mode, and always returns true so the default
	 * search UI is not started.
	 */
	@Override

	public boolean onSearchRequested() {
		if (mUIHandler != null) {
		    if (!MessageListFragment.isInSelectionMode()) {		        
	            mUIHandler.openMessageSearch();		        
		    }
		}
		return true;
	}

	/**
	 * Same test CheckAccountTask uses: the watcher's account has a protocol version and the
	 * security-hold flag.
	 */
	public boolean isSecurityHold() {
		final long accountId = mUIHandler.getFolderWatcher().getAccountId();
		boolean security_hold = false;
		Account account = Account.restoreAccountWithId(getApplicationContext(), accountId);
    	if (account != null && account.mProtocolVersion != null && ((account.mFlags & Account.FLAGS_SECURITY_HOLD) != 0)) {
    		security_hold = true;
    	}
    	return security_hold;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (mUIHandler != null) {		    
            // Request codes 1001, 3 and 4 belong to the message list fragment; all others go to
            // the handler.
            if (requestCode == 1001
                    || requestCode == 3
                    || requestCode == 4) {
                mUIHandler.getMessageListFragment().onActivityResult(requestCode, resultCode, data);
            } else {
                mUIHandler.onActivityResult(requestCode, resultCode, data);
            }
		}
	}

	/**
	 * Permission results are forwarded to the handler, or dropped once it is gone.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] strings, final int[] grantResults) {
		if (mUIHandler != null){
			mUIHandler.onRequestPermissionsResult(requestCode, strings, grantResults);
		}
	}

    /**
     * This handler intercepts all app touch events, before they are dispatched
     * to individual views.
     * 
     * @param event
     *            Motion event.
     */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touches below the action bar first go to the handler's split handling, which may consume
		// them. In the action-bar area a move releases a pressed split bar. Other events go to the
		// handler, and then to the framework only if the handler declines.
		boolean isConsumed = true;
		// Pointer index bits are masked off so the logged action is the plain action code; moves
		// and hover moves are not logged.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action != MotionEvent.ACTION_HOVER_MOVE
                && action != MotionEvent.ACTION_MOVE) {
            String xy = String.valueOf(event.getX()) + "," + String.valueOf(event.getY());
		    Log.d("MessageListXL", "action " + String.valueOf(action) + " - " + xy);
		}

		if (statusBarHeight == 0) {
		    calcStatuBarHeight();
		}
		// Raw Y includes the status bar: rawY 300 with a 72-pixel bar gives pointY 228, which with
		// a 168-pixel action bar counts as below it.
		int pointY = (int) event.getRawY() - statusBarHeight;

		if (mActionBar != null && (pointY > mActionBar.getHeight())) {
	        if (mUIHandler.handleSplit(event)) {
	            return isConsumed;
	        }
		} else {
            if (action == MotionEvent.ACTION_MOVE) {
                if (mThreePane != null) {
                    if (mThreePane.isSplitBarPressed()) {
                        mThreePane.releaseSplitBar();
                    }
                }
            }
		}
        if (!mUIHandler.dispatchTouchEvent(event)) {
            try {
                // Framework errors are logged and the event reported as not consumed.
                isConsumed = super.dispatchTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
                isConsumed = false;
            }
        }

		return isConsumed;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {

		// setIntent happens before initFromIntent, because that method and later password and
		// server-error handling read getIntent rather than the passed intent.
		MessageListStatusManager.activeStatus(hashCode());
		super.onNewIntent(intent);
		// Use setIntent to initialize account and folder id

		setIntent(intent);
		initFromIntent(intent);

	}

	/**
	 * Writes account debug information only; prefix and args are ignored.
	 */
	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer,
			String[] args) {

		EmailDebugService.dumpAllAccountInfo(mContext, writer);
	}

	/**
	 * Controller callbacks, run on the UI thread through the wrapper set up in onCreate. Refresh
	 * and send results are filtered by exception type before reaching handleError, which decides
	 * between toasts, the password prompt and the device-limit dialog.
	 */
	private class ControllerResult extends Controller.Result{

		@Override
		public void sendMailCallback(MessagingException result, long accountId,
				long messageId, int progress) {
			sendingMessageListCallback(result, accountId, progress);
		}

		@Override
		public void serviceCheckMailCallback(MessagingException result,
				long accountId, long mailboxId, int progress, long tag) {
			// The performance end log fires on an error or at progress 100.
			if (result != null || progress == 100) {
				Email.logd("EMAIL_PERFORMANCE", "onRefresh() END");
			} 
			refreshMessageListCallback(result, accountId, mailboxId, progress);
		}

		@Override
		public void updateMailboxCallback(MessagingException result,
				long accountId, long mailboxId, int progress, int numNewMessages) {
			if (result != null || progress == 100) {
				Email.logd("EMAIL_PERFORMANCE", "onRefresh() END");
			} 
			refreshMessageListCallback(result, accountId, mailboxId, progress);
		}

		/**
		 * Forwards server-search progress to the message list fragment when it still exists.
		 */
		@Override
		public void searchMailboxCallback(MessagingException result, long accountKey, long mailboxKey, int progress, int numNewMessages, String statusCode, String searchString) {

			Email.log("Search mailbox callback" + (result != null ? String.valueOf(result.getExceptionType()) : "") + 
					" " + statusCode + 
					" " + accountKey +
					" " + mailboxKey +
					" " + searchString);
			
			if (mUIHandler != null && mUIHandler.getMessageListFragment() != null){
	            mUIHandler.getMessageListFragment().onSearchOnServerStateChanged(result, mailboxKey, progress, searchString, numNewMessages);
			}
		}
		

        /**
         * Only exception types 13, 73 and 117 from a refresh reach handleError; other refresh
         * errors are ignored here.
         */
        private void refreshMessageListCallback(MessagingException result,
                long accountId, long mailboxId, int progress) {
            if ((result != null)
                    && (result.getExceptionType() == 13
                            || result.getExceptionType() == 73
                            || result.getExceptionType() == 117
                            )) {
            	handleError(result, accountId, progress);
            }
        }
        
		/**
		 * Send failures reach handleError only for types 13 and 117.
		 */
		private void sendingMessageListCallback(MessagingException result,
				long accountId, int progress) {
			if ((result != null)
					&& (result.getExceptionType() == 13 || result
							.getExceptionType() == 117)) {
				handleError(result, accountId, progress);
			}
		}

		@Override
		public void updateMailboxListCallback(MessagingException result,
				long accountId, int progress) {
			if (result != null) {
				// Type 101 marks the list as login-failed; type 117 toasts its message only while
				// at least one listed account exists. Any error stops the inbox search.
				if (result.getExceptionType() == 101) {
						mUIHandler.getMessageListFragment().setLoginFail();
				}
				
				if (result.getExceptionType() == 117) {
					Cursor c = null;
					try {
						c = getContentResolver().query(Account.CONTENT_URI, Account.ID_PROJECTION, "displayName is not '##snc##'", null, null);
						if(c != null && c.getCount() > 0){
							showErrorMessage(MessagingExceptionStrings.getErrorString(MessageListXL.this, result), -1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						if (c != null) {
							try {
								c.close();
							} catch (Exception e) {
							}
						}
					}
				}
                mUIHandler.cancelFindingInbox();
			}

		}

		@Override
		public void loadAttachmentCallback(MessagingException result,
				long accountId, long messageId, long attachmentId, int progress) {
			handleError(result, accountId, progress);		

		}

		@Override
		public void loadMessageForViewCallback(MessagingException result,
				long accountId, long messageId, int progress) {
			handleError(result, accountId, progress);	

		}

		/**
		 * Ignores a missing account id, a null result, an account that no longer restores and
		 * non-error types. Branches run in this order: carrier suppressions, the authentication
		 * prompt and toast, the device-limit dialog, then the remaining type-specific toasts.
		 */
		private void handleError(MessagingException result, long accountId, int progress) {
			if (accountId == -1 || result == null)
				return;

			Account account = Account.restoreAccountWithId(MessageListXL.this, accountId);
			if (account == null)
				return;

			if (MessagingException.isError(result.getExceptionType())) {
				// On one carrier, types 0 and 36 and the two security types are only logged.
				if (Utility.IS_CARRIER_VZW
						&& (result.getExceptionType() == 0 
						|| result.getExceptionType()== 36 
						|| result.getExceptionType()== MessagingException.SECURITY_POLICIES_REQUIRED 
						|| result.getExceptionType()== MessagingException.GENERAL_SECURITY)) {
					Log.e("MessageListXL", "Security Exception occured, don't show any error pop up to verizon user");
				} else {
					// When the carrier id is 14, only type 13 goes on to the handling below.
					if (SecFeatureWrapper.getCarrierId() == 14 && result.getExceptionType() != 13) {
						
					} else {
						if (result.getExceptionType() == MessagingException.AUTHENTICATION_FAILED) {
							// The prompt is considered only for the account being shown, while
							// resumed, and while the user has not dismissed it for that account;
							// the auth toast below shows in all these cases.
							if (mUIHandler.getFolderWatcher().getAccountId() == accountId) {
								if (isResumed()) {
									Boolean ignorePasswordDialog = mIgnorePasswordChange.get(accountId);
									if (ignorePasswordDialog == null || ignorePasswordDialog == false) {
										String emailAddress = account.getEmailAddress();
										long aId = accountId;
										Log.d("MessageListXL", "[validatePassword] cancelLoginFailedNotification in handleError  accountId = " + accountId);
										NotificationController.getInstance(MessageListXL.this).cancelLoginFailedNotification(accountId);
										// For one kind of account a report is sent to an agent and
										// the method returns, so no prompt and no toast follow.
										if (Utility.isSamsungAccount(mContext, accountId)) {
											Utility.sendReportToAgent("com.sec.knox.ssoagent.mod.REQUEST", mContext, emailAddress);
											return;
										} else {
											if (mPasswordDialog == null || !mPasswordDialog.isShowing()) {
												// Posted to the UI thread, and only when no prompt
												// is already showing.
												runOnUiThread(new Runnable() {
											        public void run() {
														showPasswordDialog(aId, emailAddress);
											        }
											    });
											}
										}
									}
                                }
							} 
							showErrorMessage(Email.getApplication().getResources().getString(
	                                R.string.account_setup_failed_dlg_auth_message, account.mDisplayName),
	                                accountId);
						}
						
                        // Checked independently of the authentication block. Type 111 shows a
                        // device-limit dialog for the shown account; the dialog is built once and
                        // shown again later if hidden, and OK opens settings with the delete
                        // option.
                        if (result.getExceptionType() == 111) {
                            if (accountId == mUIHandler.getFolderWatcher().getAccountId()) {
                                if (mPartnerTooManyDialog == null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MessageListXL.this);
                                    builder.setTitle(getResources().getString(R.string.general_error_text));
                                    builder.setMessage(getResources().getString(R.string.account_setup_fail_maximum_devices));
                                    builder.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AccountSettingsXL.actionSettings_withdeleteoption(MessageListXL.this, mUIHandler.getFolderWatcher().getAccountId());
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeButton(getString(R.string.cancel_action).toUpperCase(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    mPartnerTooManyDialog = builder.create();
                                    mPartnerTooManyDialog.show();
                                } else if (!mPartnerTooManyDialog.isShowing()) {
                                    mPartnerTooManyDialog.show();
                                }
                            }
                        }
						else if (result.getExceptionType() != 99
							    && result.getExceptionType() != 30
								&& result.getExceptionType() != 29
								&& result.getExceptionType() != 118
			                    && !"ATTACHMENT_DOWNLOAD_CANCEL".equals(result.getMessage())) {
                            // Types 99, 30, 29 and 118, and the attachment-cancel message, are
                            // skipped. Among the rest the first match wins: 17 size toast, 100
                            // nothing, message text checks, 117 with id -1, 13, then the generic
                            // toast.
                            if (result.getExceptionType() == 17) {
                                showErrorMessage(Email.getApplication().getResources().getString(
                                        R.string.exceeded_message_size_limits, account.mDisplayName),
                                        accountId);
                            } else if (result.getExceptionType() == 100) {
								
                            } else if (result.getMessage() != null
                                    && result.getMessage().contains("Smtp auth address")) {
                                showErrorMessage(result.getMessage(), accountId);
                            } else if (result.getMessage() != null
                                    && result.getMessage().contains("no message exist")) {
                                showErrorMessage(Email.getApplication().getResources().getString(
                                        R.string.message_view_loadmore_error_nullmsg_toast),
                                        accountId);
                            } else if (result.getExceptionType() == 117) {
                                showErrorMessage(MessagingExceptionStrings.getErrorString(MessageListXL.this, result), -1);
                            } else if (result.getExceptionType() == 13) {
                                showErrorMessage(MessagingExceptionStrings.getErrorString(MessageListXL.this, result), accountId);
                            } else {
                                // The generic message shows once and then clears the
                                // connection-toast flag; it re-arms on back or destroy. For
                                // example, three failures in a row produce one toast.
                                if(DataConnectionUtil.getIsNeedConnectionToast()) {
                                    showErrorMessage(MessagingExceptionStrings.getErrorString(MessageListXL.this, result), accountId);
                                    DataConnectionUtil.changeisNeedConnectionToast(false);                                    
                                }
                                // Also refreshes the show-pictures status of the open message.
                                if (mUIHandler != null && mUIHandler.getMessageViewPagerController() != null) {
                                    mUIHandler.getMessageViewPagerController().updateStatusShowPicture();
                                }
                            }
							// Type 327684 additionally refreshes the account's IRM templates.
							if (result.getExceptionType() == 327684) {
								mController.refreshIRMTemplates(accountId);
							}
						}
					}
				}
			}

		}

		@Override
		public void moveMessageCallback(MessagingException result, long accountId) {
			// Type 113 shows a move-failed toast; result is read without a null check.
			if (result.getExceptionType()== 113) {
				Toast.makeText(MessageListXL.this, Email.getApplication().getResources().getString(R.string.message_movefailed_toast), Toast.LENGTH_LONG).show();
			}
		}

		//SNC, ActiveSync via web
		@Override
		public void deleteAccountFromWebCallback(long accounId, String emailId) {
			// The account was removed remotely, so account settings are opened with no account
			// selected.
			Toast.makeText(MessageListXL.this, emailId +" - account has been deleted from webportal", Toast.LENGTH_SHORT).show();
			AccountSettingsXL.actionSettings(MessageListXL.this, -1);
		}


		@Override
		public void cancelSendingMessageCallback(long messageId, long accounId) {
		}


        @Override
        public void deactivateSncCallback(boolean isBackground) {
			// The toast is skipped for background deactivation, but settings still open.
			if (!isBackground) {
	            Toast.makeText(MessageListXL.this, "Snc deactivated from webportal", Toast.LENGTH_SHORT).show();
	        }
            AccountSettingsXL.actionSettings(MessageListXL.this, -1);
        }

		@Override
		public void validatePasswordCallback(MessagingException result,
				long accountId) {
			// A successful check for the shown account closes the prompt; handleError then runs as
			// well and returns at once for a null result.
			if (result == null && (mUIHandler.getFolderWatcher().getAccountId() == accountId)) {
				if (mPasswordDialog != null && mPasswordDialog.isShowing()) {
				    Log.d("MessageListXL", "[validatePassword] Dismiss the password dialog accountId = " + accountId);
				    mPasswordDialog.dismiss();
				}
			}
			handleError(result, accountId, -1);
		}

	}

    /**
     * Shows the delayed-send countdown as a bottom dialog without dim or title, updated on each
     * tick and removed on expiry, cancel, pause or destroy. Engine callbacks are posted to the UI
     * thread.
     */
    private class DelaySendingCallback extends DelaySendingManager.Callback {

        /**
         * Current countdown dialog, null while none is shown.
         */
        Dialog mDialog;
        TextView mText;
        /**
         * Message the dialog currently counts down for, set by onTick and onExpired.
         */
        long mMessageId;
        /**
         * Message the user cancelled; later ticks for it are ignored until onStart resets it to
         * -1.
         */
        long mExpiredMessageId;

        /**
         * Expiry removes the dialog if one is showing.
         */
        @Override
        public void onExpired(long messageId) {
            Log.d("MessageListXL", "DelayedSendingCallback - onExpired");
            mMessageId = messageId;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null) {
                        dismiss();
                    }
                }
            });

        }

        /**
         * Tells the user the send waits on the network: airplane mode gets its own toast,
         * otherwise a generic one.
         */
        @Override
        public void onDismissed() {
            Log.d("MessageListXL", "DelayedSendingCallback - onDismissed");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isAirPlaneEnabled = Settings.Global.getInt(
                            mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
                    if (isAirPlaneEnabled) {
                        Toast.makeText(mContext, R.string.airplane_on_sending, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.network_unavailable_on_sending, Toast.LENGTH_SHORT)
                                .show();
                    }
                }

            });
        }

        @Override
        public void onTick(final long messageId, final long remainedSec) {
            Log.d("MessageListXL", "DelayedSendingCallback - onTick");
            // Ticks for a message the user cancelled are ignored; others update the dialog only
            // while resumed.
            if (mExpiredMessageId != messageId) {
                mMessageId = messageId;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isResumed())
                            updateDialog(remainedSec);
                    }
                });
            }
        }

        @Override
        public void onStart() {
            Log.d("MessageListXL", "DelayedSendingCallback - onStart");
            // A new countdown clears any cancelled-message id.
            mExpiredMessageId = -1;
        }

        public void updatePosition(){
        	updatePosition(mDialog);
        }
        
        /**
         * Anchors the dialog at the bottom: landscape uses a fixed width with no offset, portrait
         * spans the width and sits above the bottom action bar.
         */
        private void updatePosition(Dialog dialog) {
            if (dialog != null) {
                WindowManager.LayoutParams wMLP = dialog.getWindow().getAttributes();
                wMLP.gravity = Gravity.BOTTOM;
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                	wMLP.width = getResources().getDimensionPixelSize(R.dimen.cancel_sending_message_landscape_width);
                    wMLP.y = 0;
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    wMLP.width = WindowManager.LayoutParams.MATCH_PARENT;                   
                    wMLP.y = getResources().getDimensionPixelSize(R.dimen.bottomActionBarSize);
                } 
                dialog.getWindow().setAttributes(wMLP);
            }
        }
        
        /**
         * Synchronized so a dismiss posted from a callback and one from the UI cannot both dismiss
         * the same dialog.
         */
        public synchronized void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }

        /**
         * Acts only while the dialog is shown. If the message still exists, sending is cancelled
         * through the compose flow and MailService clears its fail and draft notification without
         * posting a new one.
         */
        public void cancel(long messageId) {
            Log.d("MessageListXL", "Delayed sending canceled : " + String.valueOf(messageId));
            if (mDialog != null) {

                Message m = Message.restoreMessageWithId(mContext, messageId);
                if (m != null) {
                    UiUtilities.actionEditCancelSending(mContext, messageId);

                    // update Notification
                    final Intent draftIntent = new Intent();
                    draftIntent.setClass(mContext, MailService.class);
                    draftIntent.putExtra("com.android.email.intent.extra.ACCOUNT", m.mAccountKey);
                    draftIntent.putExtra("com.android.email.intent.extra.MESSAGE", m.mId);
                    draftIntent.putExtra("com.android.email.intent.extra.CANCEL_WITHOUT_NOTIFICATION", true);
                    draftIntent.setAction("com.android.email.intent.action.CLEAR_FAIL_AND_SAVEDRAFT_NOTIFICATION");
                    mContext.startService(draftIntent);
                }
                dismiss();
            }
        }

        /**
         * Creates the dialog lazily on the first tick, then rewrites the title and remaining
         * seconds.
         */
        private void updateDialog(long remaindSec) {

            if (mDialog == null) {
                createDialog();
            }
            StringBuilder contentText = new StringBuilder();
            contentText.append(mContext.getString(R.string.cancel_sending_message_transparent_view_title))
                    .append(mContext.getString(R.string.cancel_sending_message_transparent_view_content, remaindSec));
            mText.setText(contentText);
            ((View) mText.getParent()).invalidate();

        }

        /**
         * Nothing is created when not resumed, leaving mDialog null for the next tick.
         */
        private void createDialog() {
            if (isResumed()) {
                Dialog dialog = new Dialog(MessageListXL.this);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.cancel_sending_message_transparent_view);
                dialog.setCanceledOnTouchOutside(true);
                mText = (TextView) dialog.findViewById(R.id.transparent_view_text);
                LinearLayout dialogButton = (LinearLayout) dialog
                        .findViewById(R.id.cancel_sending_message_transparent_view_dialog_button);
                dialogButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                dialogButton.setContentDescription(getResources().getString(R.string.cancel_action) + "  "
                        + getResources().getString(R.string.descript_button));
                // The cancel button records the message as cancelled before cancelling, so later
                // ticks for it are ignored.
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mExpiredMessageId = mMessageId;
                        cancel(mMessageId);
                        dismiss();
                    }
                });
                // Positioned before showing and stored only after it is shown.
                updatePosition(dialog);
                dialog.show();
                mDialog = dialog;
            }
        }
    }

    /**
     * Dialog fragment whose id argument picks the dialog; id 11 asks the open message's pager for
     * its save-as-group dialog and gets null if that chain throws a null pointer exception.
     */
    public static class MessageListDialog extends DialogFragment { 
        Handler mDialogHandler = new Handler(); 
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) { 
            Dialog dialog = null; 
            MessageListXL activity = (MessageListXL) getActivity();
            
            int id = getArguments().getInt("id"); 
            switch (id) {
                case 11: 
                    try {
                        dialog = activity.mUIHandler.getMessageViewPagerController().saveRecipientAsGroupDialog();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                    break; 
                default:  
                    dialog = super.onCreateDialog(savedInstanceState); 
            } 
            return dialog; 
        } 
        /**
         * Active while the fragment still has a Dialog; onDestroy uses this to decide what to
         * dismiss.
         */
        public boolean isActive() {
        	return getDialog() != null; 
        }
    } 
    
    /**
     * Holder for entries kept in mDialog.
     */
    private static class ManagedDialog {
        public MessageListDialog dialog; 
        
    } 
    
    /**
     * A listener to update the MessageListXL on connectivity events.
     */
    private class ConnectivityListener implements EmailConnectivityManager.ConnectivityNotifier {

        /**
         * Airplane mode on updates the list's progress indicator for the current mailbox and shows
         * the mailbox list.
         */
        @Override
        public void onAirPlaneModeOn() {
            Log.d("MessageListXL:ConnectivityListener", "onAirPlaneModeOn");
            mUIHandler.getMessageListFragment().isProgressActive(mUIHandler.getFolderWatcher().getMailboxId(), null);
            mUIHandler.getMailboxListFragment().setListShown(true);
        }

        @Override
        public void onAirPlaneModeOff() {
            Log.d("MessageListXL:ConnectivityListener", "onAirPlaneModeOff");
        }

        @Override
        public void onDataConnectivityEnabled() {
            Log.d("MessageListXL:ConnectivityListener", "onDataConnectivityEnabled");
            // Data coming back triggers a sync only while the folder's first refresh is still
            // pending.
            if(mUIHandler.isInitialRefreshingForFolder() ){
                mUIHandler.requestSync(false);
            }
        }

        @Override
        public void onDataConnectivityDisabled() {
            Log.d("MessageListXL:ConnectivityListener", "onDataConnectivityDisabled");
            // Data loss updates the progress indicator and shows the mailbox list, with null
            // checks since this can arrive after destroy.
            if(mUIHandler != null && mUIHandler.getMessageListFragment() != null){
                mUIHandler.getMessageListFragment().isProgressActive(mUIHandler.getFolderWatcher().getMailboxId(),null);                
            }

            if(mUIHandler != null && mUIHandler.getMailboxListFragment() != null){
                mUIHandler.getMailboxListFragment().setListShown(true);
            }
        }

    }
    
    /**
     * Always returns false, so resume, the observer and onStop take the power-saving-off branches.
     */
    public boolean isPowerSavingSettingMode()
    {
        return false;
    }

    /**
     * Switches the mode string to its power-saving value, then calls updatePowerSavingMode.
     */
    public void setPowerSavingMode() 
    {
        applyPowerSavingSettingColorize();
        Log.e(Email.LOG_TAG, "setPowerSavingMode");
        updatePowerSavingMode();
    }

	public void updatePowerSavingMode()
	{
	}

	private void applyPowerSavingSettingColorize()
	{
		Log.e(Email.LOG_TAG, " applyPowerSavingSettingColorize");
		strPowerSavingMode = "colorize3";
	}

	public void applyPowerSavingOffSettingColorize()
	{
		Log.e(Email.LOG_TAG, " applyPowerSavingOffSettingColorize");
		strPowerSavingMode = "colorize0";
    }

	/**
	 * Observer for the power-saving setting, created in onResume and cleared in onPause.
	 */
	private ContentObserver mPowerSavingObserver;
	
	/**
	 * Uses the top of the window's visible display frame as the status-bar height; on failure the
	 * previous value stays.
	 */
	private void calcStatuBarHeight() {

		try {
			Rect rect = new Rect();
			Window window = getWindow();
			
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			statusBarHeight = rect.top;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("MessageListXL", "Not able to set statusBarHeight. Current heightSize is " + statusBarHeight);
		}
		
	}
	
    /**
     * Delegates to the handler; callers must not use it after onDestroy.
     */
    public boolean isAccountDrawerVisible() {
		return mUIHandler.isAccountDrawerVisible();
	}

	private class CommandFromOtherActivity implements MessageListStatusManager.IAC2List {
	}
	
	/**
	 * With focus, the list's assistant menu is registered only outside priority-sender edit,
	 * filter view, selection, search, a visible mailbox list and all-folder search. An open
	 * message registers its own, and unless split in landscape the list's is dropped. Losing focus
	 * unregisters both.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			if (!mUIHandler.getMessageListFragment().isInPrioritySenderEditMode 
                    && !mUIHandler.getMessageListFragment().isInFilterView() 
					&& !MessageListFragment.isInSelectionMode()
					&& !mUIHandler.isSearchOpen() && !mUIHandler.getMailboxListFragment().isVisible() 
					&& !mUIHandler.isAllFolderSearch()) {
				mUIHandler.getMessageListFragment().registerAssistantMenu();

			} else {
				mUIHandler.getMessageListFragment().unregisterAssistantMenu();

			}
			if (mUIHandler.getMessageViewPagerController().getCurrentMessageViewFragment() != null) {
				mUIHandler.getMessageViewPagerController().getCurrentMessageViewFragment().registerAssistantMenu();
				if (!mUIHandler.getMessageViewPagerController().getIsSplitMode() || mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
					mUIHandler.getMessageListFragment().unregisterAssistantMenu();
				}
			}
		} else {
			mUIHandler.getMessageListFragment().unregisterAssistantMenu();
			if (mUIHandler.getMessageViewPagerController().getCurrentMessageViewFragment() != null) {
				mUIHandler.getMessageViewPagerController().getCurrentMessageViewFragment().unregisterAssistantMenu();

			}

		}

	}

	/**
	 * Reacts to multi-window resizes after the three-pane layout has a state and the activity is
	 * resumed: updates the split preference, resizes panes and the message pager, refreshes list
	 * menus and rows, and shows the empty placeholder when no message is selected.
	 */
	private class XLLayoutChanged implements EmailMultiWindow.OnLayoutChange{

		@Override
		public void onLayoutChange(Rect rect, boolean fullWindow, int orientation) {
			Log.d("MessageListXL", "MessageListXL::XLLayoutChanged" + " onLayoutChange() " + "FullWindow in onLayoutChange : " + fullWindow);
			if(mThreePane.getCurrentPaneState() != -1
					&& isResumed()){
				// Open mode and search flag come from the current intent, so they reflect the
				// latest onNewIntent.
				int openMode = getIntent().getIntExtra("OPEN_MODE",UIHandler.SELECT_MESSAGE_NORMAL);
				boolean isSearch = getIntent().getBooleanExtra("FROM_SEARCH", false);
				mLayoutChangeFlag = true;
	            mfullWindow = fullWindow;
	            boolean needToUpdateSplitMode = false;
                // Non-search opens always update the split preference. A search opened from widget
                // or indicator bar in portrait leaves it unchanged, because the inner landscape
                // check cannot hold there; other searches update it.
                if (!isSearch) {
                    needToUpdateSplitMode = true;
                } else if ((openMode == UIHandler.SELECT_MESSAGE_ON_WIDGET || openMode == UIHandler.SELECT_MESSAGE_ON_INDICATORBAR)
                        && orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        needToUpdateSplitMode = true;
                    }
                } else {
                    needToUpdateSplitMode = true;
                }

                if (needToUpdateSplitMode) {
                    mUIHandler.changeSplitMode_preference(!fullWindow, false);
                }

    			// Panes resize to the new window size before the pager adapts to the new width.
    			mThreePane.onLayoutChange(rect.width(), rect.height(), orientation);
   				if (mUIHandler.getMessageViewPagerController() != null) {
   					mUIHandler.getMessageViewPagerController().onLayoutChange(fullWindow, false, rect.width());
   			    }
                // The flag is lowered once the pane and pager updates are done.
                mLayoutChangeFlag = false;	
                if (mUIHandler != null ) { 
                	if (mUIHandler.getMessageListFragment() != null) {
                		mUIHandler.getMessageListFragment().changeOptionMenuState(fullWindow);
                	}
                }
                // All rows are redrawn so they lay out for the new width.
                mUIHandler.getMessageListFragment().getListView().invalidateViews();

        		// With no message selected and both middle and right panes visible, the
        		// empty-selection view fills the right pane.
        		if (mUIHandler != null &&mUIHandler.getFolderWatcher() != null && mUIHandler.getFolderWatcher().getMessageId() == -1) {
        			if (mThreePane.isMiddleAndRightVisible() ) {
        				mThreePane.showNoSelect(true);	
        			}
        		}
				            
			}
		}
	}
}
