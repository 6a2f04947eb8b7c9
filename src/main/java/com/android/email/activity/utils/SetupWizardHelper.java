/*
 * Keeps the setup-wizard bundle and the id of the task that supplied it in static fields, so any
 * activity of the email setup flow can ask whether it runs inside that wizard. setBundleInfo
 * records both. Most other methods check through isSetupWizardMode that the caller's task matches
 * and a bundle is held, and only then read bundle keys: the step indicator text, the pending
 * intent used to go forward or back, and the Wi-Fi screen action. isZeroBalance reads the bundle
 * without that check, and the title helpers also require the carrier flag from Utility.
 */
package com.android.email.activity.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.email.Log;
import com.android.email.R;
import com.android.emailcommon.utility.Utility;

public class SetupWizardHelper {
    /**
     * Shared by every caller in the process; null until setBundleInfo accepts a non-empty bundle,
     * and never cleared here.
     */
    private static  Bundle mBundle = null;
    /**
     * Starts at 0, so wizard mode needs a matching task as well as a bundle.
     */
    private static int mTaskId;
    /** Whether the account setup grid offers Gmail: the carrier (VZW) wizard's, off as this is no carrier build. */
    public static boolean isGmailIconRequired() {
        return Utility.IS_CARRIER_VZW;
    }

    /**
     * An activity in another task sees false even while a bundle is still stored.
     */
    public static boolean isSetupWizardMode(Activity context) {
        if ((mTaskId == context.getTaskId()) && (mBundle != null)) {
            return true;
        }
        return false;
    }
    public static void setBundleInfo(Activity context, Bundle bundle) {
        // Null or empty bundles are only logged and leave any earlier bundle and task id in place,
        // so a recorded wizard session stays active.
        if (null == bundle || bundle.isEmpty()) {
            Log.e("SetupWizardHelper", "SetupWizard Bundle is empty");
            return;
        }
        mBundle = bundle;
        mTaskId = context.getTaskId();
    }
    public static Bundle getBundleInfo(Activity context) {
        if (isSetupWizardMode(context))
            return mBundle;
        else {
            Log.e("SetupWizardHelper", "Bundle is empty");
            return null;
        }
    }
    /**
     * Null outside wizard mode or when the "stepindicator" key is missing; callers then leave the
     * indicator text unchanged.
     */
    private static String getStepIndicator(Activity context) {
        String stepIndicator = null;
        if (isSetupWizardMode(context)) {
            if (mBundle != null){
                stepIndicator = mBundle.getString("stepindicator", null);
            }
        }
        return stepIndicator;
    }

    public static void setCustomTitle(Activity context, ActionBar ab,
            View subTitleView) {
        // On a non-carrier build this returns before touching either the subtitle view or the
        // action bar.
        if (!Utility.IS_CARRIER_VZW) {
            Log.e("SetupWizardHelper", "setCustomSubTitle not supported for Email|Non VZW");
            return;
        }
        if (subTitleView != null) {
            if (isSetupWizardMode(context)) {
                subTitleView.setVisibility(View.VISIBLE);
            } else {
                subTitleView.setVisibility(View.GONE);
            }
        }
        setCustomTitle(context, ab);
    }
    /**
     * Installs the inflated custom title across the full action bar width and fills its indicator
     * from the bundle; it only logs unless both the carrier flag and wizard mode hold, and it
     * skips setup if the action bar or view is null.
     */
    public static void setCustomTitle(Activity context, final ActionBar ab) {
        if (Utility.IS_CARRIER_VZW && isSetupWizardMode(context)) {
            View v = context.getLayoutInflater().inflate(R.layout.custom_title,
                    null);
            if ((ab != null) && (v != null)) {
                ab.setCustomView(v, new ActionBar.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                int flags = 17;
                // setDisplayOptions replaces all display option bits with this fixed value; the
                // next two calls then switch off the home icon and the logo.
                ab.setDisplayOptions(flags);
                ab.setDisplayShowHomeEnabled(false);
                ab.setDisplayUseLogoEnabled(false);
                TextView tx = (TextView) v.findViewById(R.id.indicator);
                String stepIndiactor = getStepIndicator(context);
                if (tx != null && stepIndiactor != null) {
                    tx.setText(stepIndiactor);
                }
            }
        } else {
            Log.e("SetupWizardHelper", "setCustomTitle not supported for Email|Non VZW");
        }
    }

    public static void setStepIndicator(Activity context){
        if (isSetupWizardMode(context)) {
            // Unlike setCustomTitle, this searches the activity's own content view, so it has an
            // effect only when that layout contains R.id.indicator.
            TextView tx = (TextView) context.findViewById(R.id.indicator);
            String stepIndiactor = getStepIndicator(context);
            if (tx != null && stepIndiactor != null) {
                tx.setText(stepIndiactor);
            }
        }
    }

    public static void launchForwardIntent(Activity context) {
        if (!isSetupWizardMode(context)) {
            Log.e("SetupWizardHelper", "launchForwardIntent not supported for Email flow");
            return;
        }

        PendingIntent pendingIntent =  null;
        pendingIntent = (PendingIntent)mBundle.getParcelable("pendingintentextra");
        if (pendingIntent == null){
            Log.e("SetupWizardHelper", "pendingIntent is null");
            return;
        }
        try {
            // RESULT_OK tells the wizard to move on; launchBackwardIntent sends the same intent
            // with RESULT_CANCELED. A cancelled intent is only printed and is not reported to the
            // caller.
            pendingIntent.send(Activity.RESULT_OK);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
    public static void launchBackwardIntent(Activity context) {
        if (!isSetupWizardMode(context)) {
            Log.e("SetupWizardHelper", "launchBackwardIntent not supported for Email flow");
            return;
        }

        PendingIntent pendingIntent =  null;
        pendingIntent = (PendingIntent)mBundle.getParcelable("pendingintentextra");
        if (pendingIntent == null){
            Log.e("SetupWizardHelper", "pendingIntent is null");
            return;
        }
        try {
            pendingIntent.send(Activity.RESULT_CANCELED);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
    public static void launchWifiIntentForResult(Activity context) {
        if (!isSetupWizardMode(context)) {
            Log.e("SetupWizardHelper", "launchWifiIntent not supported for Email flow");
            return;
        }
        String action = null;
        action = mBundle.getString("setupwizard_wifi_screen_action");
        // Without an action in the bundle, a fixed Wi-Fi setup action is used; any failure to
        // start it, such as no matching activity, is caught and printed.
        if ( action == null ){
            Log.e("SetupWizardHelper", "action is null");
            action = "com.samsung.settings.wifi.SETUPWIZARD_WIFI_SCREEN";
        }
        try {
            Intent intent = new Intent(action);
            context.startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSetupWizardLaunchMode(Activity context) {
        if (isSetupWizardMode(context)) {
            // A missing setting reads as 0, so only a provisioned device in wizard mode returns
            // true.
            int isProvisionCompleted = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.DEVICE_PROVISIONED, 0);
            if (isProvisionCompleted == 1) {
                return true;
            }
        }
        return false;
    }
    public static boolean isZeroBalance() {
        boolean isZeroBalance = false;

        // False when no bundle is held or the "is_zero_balance" key is absent.
        if (mBundle != null){
             isZeroBalance = mBundle.getBoolean("is_zero_balance", false);
        }
        return isZeroBalance;
    }
}
