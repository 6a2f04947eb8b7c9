/*
 * Adds an optional "manual sync while roaming" setting to the sync schedule screen. It is active
 * only when a system property, read once at class load, equals "true" in any letter case;
 * otherwise the overrides leave the screen, account and values untouched and return false or the
 * passed-in title resource. The boolean mIsManualInRoaming is the state they all share:
 * retriveRoamingSetting loads it from the Account, the dialog opened by handleOnClick changes it
 * through updateUi, and isRoamingSettingEdited and putRoamingSetting write it to account
 * preferences and to ContentValues. Every place that sets the summary shows option 0 when the flag
 * is true and option 1 when it is false. When a stored Policy row demands manual roaming sync, a
 * background query turns off clicks on the setting and greys its title.
 */
package com.huawei.email.activity.setup;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;
import com.android.email.preferences.AccountPreferences;
import com.android.mail.ui.HwCustConversationSyncDisabledTipViewImpl;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

public class HwCustSyncScheduleActivityImpl extends HwCustSyncScheduleActivity {
    private static final String TAG = "HwCustSyncScheduleActivityImpl";

    /**
     * Evaluated once when the class loads; only the text "true", in any letter case, turns the
     * feature on, and "false" is the default passed to the lookup.
     */
    private static final boolean SUPPORT_MANUAL_SYNC_IN_ROAMING =
            "true".equalsIgnoreCase((String) HwUtility.operateSystemPropertiesString(
                    "ro.config.email_manual_roam", "false", "get"));

    /**
     * Static, so the last activity passed to initManualSyncInRoamingSetting is shared by all
     * instances; updateUi and setManualInRoamingSummary look up the summary view through it.
     */
    private static SyncScheduleActivity mSyncScheduleActivity = null;

    /**
     * Index 0 is the label shown while mIsManualInRoaming is true and index 1 while it is false.
     * The array stays null until initManualSyncInRoamingSetting builds it, which is why the click,
     * update and summary methods check it first.
     */
    CharSequence[] mRoamingOptions;

    /**
     * False until retriveRoamingSetting copies the account value or the dialog changes it.
     */
    private boolean mIsManualInRoaming = false;

    /**
     * get SUPPORT_MANUAL_SYNC_IN_ROAMING
     * @return SUPPORT_MANUAL_SYNC_IN_ROAMING
     */
    public static boolean isSupportManualSyncInRoaming() {
        return SUPPORT_MANUAL_SYNC_IN_ROAMING;
    }

    /**
     * Show and set up the manual sync in roaming setting, if supported
     */
    @Override
    public void initManualSyncInRoamingSetting(SyncScheduleActivity activity) {
        // Stored even when the feature is off or the activity is null, replacing any earlier
        // activity.
        mSyncScheduleActivity = activity;
        if (SUPPORT_MANUAL_SYNC_IN_ROAMING && activity != null) {
            final Context context = activity.getApplicationContext();
            mRoamingOptions = new CharSequence[] {
                    activity.getString(R.string.enable_roaming_sync),
                    activity.getString(R.string.disable_roaming_sync)
            };

            final RelativeLayout manualSyncInRoamingLayout =
                    (RelativeLayout) mSyncScheduleActivity.findViewById(R.id.manual_sync_in_roaming);
            ImageView dividerLine =
                    (ImageView) mSyncScheduleActivity.findViewById(R.id.roaming_divider_line);

            // If either view is missing from the layout, the setting stays hidden and no listener
            // or policy query is set up.
            if (manualSyncInRoamingLayout != null && dividerLine != null) {
                manualSyncInRoamingLayout.setVisibility(View.VISIBLE);
                // handleOnClick recognises these clicks by the id manual_sync_in_roaming.
                manualSyncInRoamingLayout.setOnClickListener(mSyncScheduleActivity);
                dividerLine.setVisibility(View.VISIBLE);

                final TextView roamingTitle =
                        (TextView) mSyncScheduleActivity.findViewById(R.id.roaming_title);
                TextView nonRoamingTitle =
                        (TextView) mSyncScheduleActivity.findViewById(R.id.non_roaming_title);
                TextView roamingsummary =
                        (TextView) mSyncScheduleActivity.findViewById(R.id.summary);
                roamingTitle.setText(R.string.enable_roaming_sync_title);
                nonRoamingTitle.setText(R.string.non_roaming_sync_title);
                // For example, with the flag still false the summary shows mRoamingOptions[1].
                roamingsummary.setText(mRoamingOptions[mIsManualInRoaming ? 0 : 1]);
                // A policy requiring manual sync in roaming locks the setting
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // The provider query runs here, off the UI thread; onPostExecute then runs
                        // on the UI thread, so it can safely change the views.
                        return isManualInRoamingPolicySet(context);
                    }

                    @Override
                    protected void onPostExecute(Boolean isManualInRoamingPolicySet) {
                        // Removing the listener stops the choice dialog from opening; when no such
                        // policy exists, the setting stays as set up above.
                        if (isManualInRoamingPolicySet) {
                            manualSyncInRoamingLayout.setOnClickListener(null);
                            if (context != null) {
                                roamingTitle.setTextColor(context.getColor(
                                        R.color.options_title_text_color_disabled));
                            }
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Show the roaming sync choice dialog when the setting is clicked
     * @param v View
     */
    @Override
    public void handleOnClick(View v) {
        // Other views, a disabled feature or an uninitialised option array make the click do
        // nothing.
        if(SUPPORT_MANUAL_SYNC_IN_ROAMING && (v != null) && (mRoamingOptions != null)
                && (R.id.manual_sync_in_roaming == v.getId())) {
            Context context = v.getContext();
            // Preselects the row that matches the current flag, using the same 0/1 mapping as the
            // summary.
            int selectedIndex = mIsManualInRoaming ? 0 : 1;
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(context.getString(R.string.enable_roaming_sync_title))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setSingleChoiceItems(mRoamingOptions, selectedIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Tapping a row applies it at once and closes the dialog;
                                    // Cancel closes it without touching the flag.
                                    updateUi(which);
                                    dialog.cancel();
                                }
                            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Only index 0 sets the flag true; any other index sets it false. For example, which = 1 gives
     * false, and the summary shows mRoamingOptions[1].
     */
    private void updateUi(int which) {
        if (mSyncScheduleActivity == null || mRoamingOptions == null) {
            return;
        }
        TextView roamingsummary =
                (TextView) mSyncScheduleActivity.findViewById(R.id.summary);
        mIsManualInRoaming = (which == 0);
        roamingsummary.setText(mRoamingOptions[mIsManualInRoaming ? 0 : 1]);
    }

    /**
     * Set summary for the sync schedule setting
     */
    @Override
    public void setManualInRoamingSummary() {
        if (SUPPORT_MANUAL_SYNC_IN_ROAMING && mSyncScheduleActivity != null
                && mRoamingOptions != null) {
            TextView roamingsummary =
                    (TextView) mSyncScheduleActivity.findViewById(R.id.summary);
            roamingsummary.setText(mRoamingOptions[mIsManualInRoaming ? 0 : 1]);
        }
    }

    /**
     * refresh Periodic Syncs
     * @param context context
     * @param accountId current account id
     */
    @Override
    public void refreshPeriodicSyncs(Context context, long accountId) {
        if (SUPPORT_MANUAL_SYNC_IN_ROAMING && context != null) {
            // Periodic syncs are re-triggered only when the feature is on, so a roaming choice can
            // take effect.
            HwUtils.triggerPeriodSync(context, accountId);
        }
    }

    /**
     * read the roaming setting from the account
     * @param account current account info
     */
    @Override
    public void retriveRoamingSetting(Account account) {
        if (SUPPORT_MANUAL_SYNC_IN_ROAMING && account != null) {
            mIsManualInRoaming = account.getIsManualSyncInRoaming();
        }
    }

    /**
     * Store the roaming setting in the account preferences and tell whether it changed
     * @param account current account info
     * @return Data changed
     */
    @Override
    public boolean isRoamingSettingEdited(Context context, Account account) {
        // Returns false and writes nothing when the feature is off or an argument is null.
        if (!SUPPORT_MANUAL_SYNC_IN_ROAMING || context == null || account == null) {
            return false;
        }
        final Context lAppCtx = context.getApplicationContext();
        AccountPreferences lPref = AccountPreferences.get(lAppCtx, account.getEmailAddress());
        // The preference is written on every call, even when the value did not change.
        lPref.setManualSyncWhileRoaming(mIsManualInRoaming);
        // Only a change from false to true resets the dismiss count of the sync-disabled tip;
        // turning the option off leaves it alone.
        if (mIsManualInRoaming && (mIsManualInRoaming
                != account.getIsManualSyncInRoaming())) {
            HwCustConversationSyncDisabledTipViewImpl
                    .resetNumOfDismissesForAccountRoamingSyncOffInternal(context, lPref);
        }
        // Compares against the value still stored in the account, for example account false and
        // flag true gives true.
        return mIsManualInRoaming != account.getIsManualSyncInRoaming();
    }

    /**
     * put the change
     * @param contentValues contentValues
     */
    @Override
    public void putRoamingSetting(ContentValues contentValues) {
        if (SUPPORT_MANUAL_SYNC_IN_ROAMING && contentValues != null) {
            // Stored as the integer 1 or 0 in the isManualSyncInRoaming column.
            contentValues.put("isManualSyncInRoaming", mIsManualInRoaming ? 1 : 0);
        }
    }

    /**
     * Returns true when at least one Policy row has requireManualSyncRoaming equal to 1. It
     * returns false when the feature is off, the context is null, the query gives no cursor or no
     * row matches. It queries the content provider, which is why the setup code calls it from a
     * background task.
     */
    public static boolean isManualInRoamingPolicySet(Context context) {
        if (SUPPORT_MANUAL_SYNC_IN_ROAMING && context != null) {
            Cursor cursor = null;
            String requireManualSyncRoaming = "1";
            try {
                cursor = context.getContentResolver().query(Policy.CONTENT_URI,
                        new String[] { "_id" }, "requireManualSyncRoaming=?",
                        new String[]{requireManualSyncRoaming}, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            } finally {
                // Runs on every return path inside the try, so the cursor is closed even after an
                // early return.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * adjust NonRoamingTitleString
     * @param nonRoamingTitleResId nonRoamingTitleResId
     */
    @Override
    public int getNonRoamingTitleString(int nonRoamingTitleResId) {
        // With the feature on, the caller's title resource is ignored and replaced by
        // non_roaming_sync_title.
        if (SUPPORT_MANUAL_SYNC_IN_ROAMING) {
            return R.string.non_roaming_sync_title;
        } else {
            return nonRoamingTitleResId;
        }
    }
}
