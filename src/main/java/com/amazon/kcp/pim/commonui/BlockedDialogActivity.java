/*
 * Decides whether the app is blocked, either by missing account registration or by parental
 * controls, and routes to the matching screen. checkForBlockedDialog re-queries uncertain states,
 * stores them on the Blockable application and returns one of the three int codes.
 * showBlockedDialog then either starts this activity in a fresh task or opens the parental
 * controls settings, and finishes the caller in both cases. Once running, this activity shows
 * BlockedDialogFragment until the fragment marks it dismissed, and it finishes itself as soon as
 * the application reports the device registered.
 */
package com.amazon.kcp.pim.commonui;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.pim.platform.AccountManagerHelper;
import com.amazon.pim.platform.AmazonDeviceRegistrationHelper;
import com.amazon.pim.platform.AmazonDeviceRegistrationState;
import com.amazon.pim.platform.AppParentalControlState;
import com.amazon.pim.platform.ParentalControlHelper;
import com.amazon.pim.platform.SoftkeyBarUtility;

/**
 * Displays a blocked dialog in a separate Activity.
 */
public final class BlockedDialogActivity extends Activity
{
    /**
     * Codes returned by checkForBlockedDialog and accepted by showBlockedDialog; any other value
     * makes showBlockedDialog do nothing.
     */
    public final static int ACCOUNT_NOT_REGISTERED = 0;
    public final static int PARENTAL_CONTROL = 1;
    public final static int NOT_BLOCKED = -1;

    // tags and keys
    private static final String BLOCKED_DIALOG_TAG = "BlockedDialogTag";
    /**
     * Bundle key under which mIsDismissed survives activity recreation.
     */
    private static final String KEY_IS_DISMISSED = "IsDismissed";
    private static final String TAG = BlockedDialogActivity.class.getSimpleName();


    // instance state
    private boolean mIsDismissed;

    /**
     * The blocked state an application is in
     */
    public static interface Blockable
    {
        public AmazonDeviceRegistrationState getAmazonDeviceRegistrationState();

        public void setAmazonDeviceRegistrationState(AmazonDeviceRegistrationState amazonRegistrationState);


        public AppParentalControlState getAppParentalControlState();

        public void setAppParentalControlState(AppParentalControlState appParentalControlState);

    }


    /**
     * Launches the screen for the given blocked state and finishes the calling activity.
     * @param intState NOT_BLOCKED, ACCOUNT_NOT_REGISTERED, and PARENTAL_CONTROL
     */
    private static void launchBlockedDialogActivity(final Activity activity, final int intState)
    {
        // Values other than the two blocked codes start nothing, yet still reach the finish below.
        switch (intState)
        {
            case ACCOUNT_NOT_REGISTERED:
            {
                final Intent intent = new Intent(activity, BlockedDialogActivity.class);
                // CLEAR_TASK together with NEW_TASK clears the task this activity launches into,
                // so it ends up as the task's root with nothing behind it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                activity.startActivity(intent);
            }
                break;
            case PARENTAL_CONTROL:
            {
                final ParentalControlHelper helper = ParentalControlHelper.getInstance(activity);
                final Intent intent = helper.getParentalControlsSettingsIntent();
                // When no settings intent is available nothing is started, but the caller is still
                // finished below.
                if (intent != null)
                {
                    activity.startActivity(intent);
                }
            }
                break;
        }

        // finish the calling activity
        if (!activity.isFinishing())
        {
            activity.finish();
        }
    }


    /**
     * This will update the registration state in the application, and then invoke the appropriate dialog
     * for the blocked state.
     */
    public static void checkAndShowBlockedDialog(Activity activity, Blockable application, AppParentalControlState appParentalControlState, AmazonDeviceRegistrationState amazonDeviceRegistrationState)
    {
        final int blockedState = checkForBlockedDialog(activity, application, appParentalControlState, amazonDeviceRegistrationState);
        showBlockedDialog(activity, blockedState);
    }

    /**
     * Only the two blocked codes lead anywhere; NOT_BLOCKED leaves the calling activity running.
     */
    public static void showBlockedDialog(final Activity activity, final int blockedState)
    {
        // Launch the dialog
        if (blockedState == BlockedDialogActivity.ACCOUNT_NOT_REGISTERED)
        {
            launchBlockedDialogActivity(activity, BlockedDialogActivity.ACCOUNT_NOT_REGISTERED);
        }
        else if (blockedState == BlockedDialogActivity.PARENTAL_CONTROL)
        {
            launchBlockedDialogActivity(activity, BlockedDialogActivity.PARENTAL_CONTROL);
        }
        return;
    }

    /**
     * Update the blocked states, then return the current blocked state.
     *
     * @return NOT_BLOCKED, ACCOUNT_NOT_REGISTERED or PARENTAL_CONTROL
     */
    public static int checkForBlockedDialog(Activity activity, Blockable application, AppParentalControlState appParentalControlState, AmazonDeviceRegistrationState amazonDeviceRegistrationState)
    {
        int retr = NOT_BLOCKED;

        // Only uncertain states are re-queried. Having an account counts as REGISTERED, and the
        // result is written back to the application so later checks can skip the query.
        if (amazonDeviceRegistrationState == AmazonDeviceRegistrationState.UNKNOWN || amazonDeviceRegistrationState == AmazonDeviceRegistrationState.UNREGISTERED)
        {
            final AmazonDeviceRegistrationState oldState = amazonDeviceRegistrationState;
            amazonDeviceRegistrationState = (AccountManagerHelper.getInstance(activity).hasAmazonAccount()) ? AmazonDeviceRegistrationState.REGISTERED : AmazonDeviceRegistrationState.UNREGISTERED;
            application.setAmazonDeviceRegistrationState(amazonDeviceRegistrationState);
            Log.i(TAG, "Querying device registration state. old state: " + oldState + " new state: " + amazonDeviceRegistrationState);
        }

        final AmazonDeviceRegistrationHelper amazonDeviceRegistrationHelper = AmazonDeviceRegistrationHelper.getInstance();
        final boolean deviceRegistrationRequired = amazonDeviceRegistrationHelper.isDeviceRegistrationRequired();

        // Registration blocks only when the helper requires it and the state is still
        // UNREGISTERED; otherwise parental controls are checked. For example, registration
        // required with no account gives ACCOUNT_NOT_REGISTERED without reading parental controls,
        // while registration not required with a stored BLOCKED state re-queries and returns
        // PARENTAL_CONTROL only if the state is still BLOCKED.
        if (!deviceRegistrationRequired || (amazonDeviceRegistrationState != AmazonDeviceRegistrationState.UNREGISTERED))
        {
            // BLOCKED is re-queried as well, so lifting the controls unblocks the app on the next
            // check.
            if (appParentalControlState == AppParentalControlState.UNKNOWN || appParentalControlState == AppParentalControlState.BLOCKED)
            {
                appParentalControlState = ParentalControlHelper.getInstance(activity).getParentalControlState();
                application.setAppParentalControlState(appParentalControlState);
            }

            if (appParentalControlState == AppParentalControlState.BLOCKED)
            {
                retr = PARENTAL_CONTROL;
            }
        }
        else
        {
            retr = ACCOUNT_NOT_REGISTERED;
        }
        return retr;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the dismissal flag so a recreated activity does not show the dialog again.
        if (savedInstanceState != null)
        {
            mIsDismissed = savedInstanceState.getBoolean(KEY_IS_DISMISSED, false);
        }

        SoftkeyBarUtility.getInstance().removeAll(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        savedInstanceState.putBoolean(KEY_IS_DISMISSED, mIsDismissed);
    }

    /**
     * By default, show the Blocked Dialog.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        final Application application = this.getApplication();

        if (application instanceof Blockable)
        {
            // finish if re-registered
            final Blockable blockable = (Blockable) application;
            // Registration completed while this screen was away, for example through the
            // registration UI, lets it close on return.
            if (blockable.getAmazonDeviceRegistrationState() == AmazonDeviceRegistrationState.REGISTERED)
            {
                finish();
                return;
            }

        }

        // Once the dialog has been dismissed, the activity has nothing left to show.
        if (isDialogDismissed())
        {
            finish();
        }
        else
        {
            showBlockeddDialog();
        }
    }

    private void showBlockeddDialog()
    {
        final FragmentManager fragmentManager = getFragmentManager();
        // Looks up an existing fragment by tag so that resuming again, or recreation that restores
        // the fragment, does not add a second dialog.
        BlockedDialogFragment dialog = (BlockedDialogFragment) fragmentManager.findFragmentByTag(BLOCKED_DIALOG_TAG);

        if (dialog == null)
        {
            dialog = new BlockedDialogFragment();
            dialog.show(fragmentManager, BLOCKED_DIALOG_TAG);
        }
    }

    private boolean isDialogDismissed()
    {
        return (mIsDismissed);
    }

    /**
     * Called by BlockedDialogFragment's buttons before they finish this activity.
     */
    public void setIsDismissed(boolean isDismissed)
    {
        mIsDismissed = isDismissed;
    }

    @Override
    public void onBackPressed()
    {
        // finish() after super makes back always close this screen.
        super.onBackPressed();
        finish();
    }
}
