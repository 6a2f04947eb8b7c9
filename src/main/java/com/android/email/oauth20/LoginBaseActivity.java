/*
 * Screen shown during OAuth sign-in that reports progress as numbered display states and carries
 * out the presenter's requests: launching the auth activity, running the permission check and
 * returning to the mail list. Each display call records its state in mDisplayType, and
 * startAuthActivity resets it to -1, so the field tells whether a sign-in step was on screen.
 * onSaveInstanceState stores that state with the process id, and onCreate finishes a recreated
 * instance when the process changed or a step was showing. The reminder block's top margin is set
 * to 40% of the screen height less the status bar and action bar, recomputed after layout and on
 * each configuration change.
 */
package com.android.email.oauth20;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.ui.MailActivity;
import com.android.email.providers.MailAppProvider;
import com.android.mail.ui.BaseActionbarActivity;
import com.android.mail.utils.PermissionUtils;
import com.android.email.utils.Utils;

public class LoginBaseActivity extends BaseActionbarActivity implements OAuth2Contract.View {
    private static final String TAG = "oauth20->LoginBaseActivity";
    /**
     * Process id saved with the state and compared in onCreate to detect a restart in a new
     * process.
     */
    private static final String BUNDLE_ITEM_MAIL_ACIVITY_PID = "email-pid";
    private static final String BUNDLE_ITEM_DISPLAY_TYPE = "display-type";
    /**
     * Fraction of the screen height where the reminder block starts, before the status bar and
     * action bar heights are subtracted.
     */
    private static final double MARGIN_PERCENT_OF_SCREEN_HEIGHT = 0.4;
    protected ProgressBar mProgressBar;
    protected TextView mTextView;
    protected Button mHelpButton;
    protected ImageView mImageView;
    private String mEmailAddress;
    /**
     * Last display type shown. -1 means none, and it is the only value that lets a recreated
     * activity stay open.
     */
    public int mDisplayType = -1;
    public LinearLayout mReminderLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int oldCreateEmailPid = savedInstanceState.getInt(BUNDLE_ITEM_MAIL_ACIVITY_PID);
            int currProcessPid = Process.myPid();
            mDisplayType = savedInstanceState.getInt(BUNDLE_ITEM_DISPLAY_TYPE);
            LogUtils.i(TAG, "onCreate->savedState!=null---oldPid:" + oldCreateEmailPid
                    + " newPid= " + currProcessPid + " mDisplayType: " + mDisplayType);
            // A different pid means the process was restarted, and any saved type other than -1
            // means a sign-in step was interrupted; in either case the activity closes instead of
            // resuming.
            if (oldCreateEmailPid != currProcessPid || isLoginInterrupted()) {
                finish();
            }
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.emaillogin_activity);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        initViews();

        // Posted to the decor view so the margin is computed after the views are laid out and the
        // action bar has a height.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                setmImageViewMargin(mReminderLayout);
            }
        });
    }

    private void initViews() {
        mProgressBar = (ProgressBar)findViewById(R.id.progressbar);
        mTextView = (TextView)findViewById(R.id.textview);
        mHelpButton = (Button)findViewById(R.id.help_button);
        mImageView = (ImageView)findViewById(R.id.remind_image);
        mReminderLayout = (LinearLayout)findViewById(R.id.reminder_layout);
        mHelpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LogUtils.i(TAG, "click got button, finish.");
                finish();
            }

        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setmImageViewMargin(mReminderLayout);
    }

    private void setmImageViewMargin(View view) {
        int marginTop = getImageViewMarginTopParam();
        // Only a positive margin is applied; otherwise the layout's own margins stay. Start and
        // end margins are kept, and the bottom margin is set to 0.
        if (marginTop > 0) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMargins(layoutParams.getMarginStart(), marginTop,
                    layoutParams.getMarginEnd(), 0);
            view.setLayoutParams(layoutParams);
        }
    }

    private int getImageViewMarginTopParam() {
        int marginTop;
        int titleHeight = getActionBar().getHeight();
        int statusBarHeight = Utils.getStatusBarHeight(this);
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        // For example, a screen 2000 px tall with an 80 px status bar and a 150 px action bar
        // gives 800 - 80 - 150 = 570.
        marginTop = (int)(heightPixels * MARGIN_PERCENT_OF_SCREEN_HEIGHT) - statusBarHeight
                - titleHeight;
        return marginTop;
    }

    @Override
    public void displayAuthLoginMsg(final int displayType) {
        // Views may only be touched on the main thread, so a call from any other thread is posted
        // there with runOnUiThread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            displayAuthInfo(displayType);
        } else {
            runOnUiThread(() -> displayAuthInfo(displayType));
        }
    }

    public void display(boolean isFreshing, String text) {
        mProgressBar.setVisibility(isFreshing ? View.VISIBLE : View.GONE);
        mImageView.setVisibility(isFreshing ? View.GONE : View.VISIBLE);
        mTextView.setText(text);
    }

    private void displayAuthInfo(final int displayType) {
        LogUtils.i(TAG, "displayAuthInfo: " + displayType);
        // Recorded before the switch, so even an unknown type counts as a step on screen when
        // state is saved.
        mDisplayType = displayType;
        switch (displayType) {
            // Types 1 and 2 show the spinner with progress text, types 3 and 5 show the image with
            // failure or signing-in text, and type 4 defers to displayLoginTips.
            case 1:
                display(true, getResources().getString(R.string.oauth_auth_start));
                break;
            case 2:
                display(true, getResources().getString(R.string.oauth_auth_fetch_user_info));
                break;
            case 3:
                display(false, getResources().getString(R.string.oauth_auth_failed));
                break;
            case 4:
                displayLoginTips();
                break;
            case 5:
                display(false, getResources().getString(R.string.logging_in, getEmailAddress()));
                break;
            default:
                LogUtils.w(TAG, "illegal display type!");
                break;
        }
    }

    /**
     * Display login tips
     */
    public void displayLoginTips() {
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    @Override
    public void startAuthActivity(Intent intent, final int quiteLoginCode) {
        try {
            // Reset before launching, so state saved while the auth activity is on top lets this
            // screen be restored.
            mDisplayType = -1;
            startActivityForResult(intent, quiteLoginCode);
        } catch (android.content.ActivityNotFoundException ane) {
            LogUtils.w(TAG, "startAuthActivity is not found ane: " + ane.getMessage());
        }
    }

    @Override
    public void startPermissionCheckActivity(String emailText, boolean bPushResetHost,
            String hostNameRecvStr) {
        PermissionUtils.startPermissionCheckActivity(this, emailText, bPushResetHost,
                hostNameRecvStr);
    }

    @Override
    public void backToConversationList(long accountId) {
        try {
            final Intent intent = new Intent(this, MailActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // Clears the task so the mail list starts fresh, with nothing behind it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            final Uri accountContentUri = Uri.parse("content://com.android.email.provider/uiaccount/" + accountId);
            // The account extra is added only when the URI resolves to an account; the lookup is
            // then made a second time to get the value.
            if (MailAppProvider.getAccountFromAccountUri(accountContentUri) != null) {
                intent.putExtra("account", MailAppProvider.getAccountFromAccountUri(accountContentUri));
            }
            LogUtils.i(TAG, "to MainActivity->accountId: " + accountId);
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            LogUtils.w(TAG, "backToConversationList ActivityNotFoundException " + ex.toString());
        } finally {
            // Finishes in every case, even when MailActivity could not be started.
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current pid so onCreate can tell a restore in the same process from one after
        // a restart.
        outState.putInt(BUNDLE_ITEM_MAIL_ACIVITY_PID, Process.myPid());
        super.onSaveInstanceState(outState);
        LogUtils.i(TAG, "onSaveInstanceState->mDisplayType: " + mDisplayType);
        outState.putInt(BUNDLE_ITEM_DISPLAY_TYPE, mDisplayType);
    }

    private boolean isLoginInterrupted() {
        return !(mDisplayType == -1);
    }

    @Override
    public void destroy() {
        finish();
    }
}
