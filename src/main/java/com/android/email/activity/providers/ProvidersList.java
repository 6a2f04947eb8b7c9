/*
 * Shows the list of mail provider choices and sends a tap to either provider-specific setup or
 * generic setup. It also serves as a CLEAR_TOP landing point that ends setup flows. The static
 * launchers start it with either a return-to-caller extra or a flow mode stored in the shared
 * SetupData. onCreate reads these first, and may finish at once or open an account inbox before
 * any list is built. Otherwise it keeps any account authenticator response in SetupData, fills the
 * list from a string array picked by build-target checks, and lets item clicks and finish report
 * cancellation to that response.
 */
package com.android.email.activity.providers;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.Welcome;
import com.android.email.activity.setup.AccountSetupBasics;
import com.android.email.activity.setup.FirstEnterWarnning;
import com.android.email.activity.setup.SetupData;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

/**
 * Activity for picking the type of provider to setup (POP/IMAP, Gmail, Exchange, etc).
 * It also does some setup flow of handling such as returning pending results.
 */
public class ProvidersList extends ListSetupActivity {

    /**
     * Raised in onCreate only when the launching intent carried an authenticator response, so
     * clicks and finish report cancellation only when a caller is waiting on one.
     */
    private boolean mReportAccountAuthenticatorError;
    /**
     * Provider labels chosen in onCreate; the final entry always routes to generic setup in
     * onListItemClick.
     */
    private String [] mMailTypes = new String[0];

    /**
     * When this extra is present, onCreate passes its value to SetupData.init; otherwise it uses
     * the mode already held in SetupData.
     */
    private static final String EXTRA_FLOW_MODE = "FLOW_MODE";

    /**
     * Used as a boolean extra key, not as an intent action: when it is true, onCreate finishes
     * immediately.
     */
    private static final String ACTION_RETURN_TO_CALLER =
            "com.android.email.activity.providers.ProviderList.return";
    private static final String ACTION_START_AT_MESSAGE_LIST =
            "com.android.email.activity.providers.ProviderList.messageList";

    /**
     * Starts with no extras, so onCreate falls back to the flow mode already held in SetupData.
     */
    public static void actionWBAccountType(Activity activity) {
        Intent intent = new Intent(activity, ProvidersList.class);
        activity.startActivity(intent);
    }

    public static void actionWBAccountType(Activity activity, boolean isOpenDefaultMailbox) {
        Intent intent = new Intent(activity, ProvidersList.class);
        activity.startActivity(intent);
    }

    /**
     * Launch an account setup flow that should send the user back to where he came.
     */
    public static void actionAccountCreateFinishedEas(Activity from) {
        Intent i = new Intent(from, ProvidersList.class);
        i.putExtra(ACTION_RETURN_TO_CALLER, true);
        // CLEAR_TOP removes the activities above any existing instance in the task, and the new
        // instance's onCreate sees the extra and closes itself.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(i);
    }

    /**
     * Launch an account setup flow that only closes this activity.
     * 设置场景标为5（帐户创建完成）.
     */
    public static void actionAccountCreateFinishedAccountFlow(Activity from) {
        Intent i = new Intent(from, ProvidersList.class);
        // The mode goes into SetupData rather than the intent; onCreate reads mode 5 from there
        // and finishes, so the stack unwinds to this point and closes.
        SetupData.init(5);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(i);
    }

    //并行处理
    public static void actionAccountCreateFinished(final Activity fromActivity,
            final long accountId) {
        // The account row is loaded off the calling thread. SetupData is set to mode 6 with that
        // account before the start, so onCreate finds both and opens the account's inbox.
        Utility.runAsync(new Runnable() {
            public void run() {
                Intent i = new Intent(fromActivity, ProvidersList.class);
                Account account = Account.restoreAccountWithId(fromActivity, accountId);
                SetupData.init(6, account);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fromActivity.startActivity(i);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super restores SetupData from a saved bundle before the intent is read, so a recreated
        // activity keeps its flow state.
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        if (i.getBooleanExtra(ACTION_RETURN_TO_CALLER, false)) {
            finish();
            return;
        }
        // -1 marks a missing extra. For example, an intent carrying FLOW_MODE 5 resets SetupData
        // to mode 5 and then finishes below.
        int mode = i.getIntExtra(EXTRA_FLOW_MODE, -1);
        if(mode != -1) {
            SetupData.init(mode);
        } else {
            // 这个mode是来自SetupData。同时被intent设置覆盖
            mode = SetupData.getFlowMode();
        }

        // Modes 5 and 6 end here without building the list. Mode 6 ends only when SetupData holds
        // an account with a non-negative id; otherwise it falls through to the provider list.
        if (mode == 5) {	//account flow, such as POP/IMAP
            finish();
            return;
        } else if (mode == 6) { //exchange flow
            Account account = SetupData.getAccount();
            //Account has been setup completely, open its inbox.
            if (account != null && account.mId >= 0) {
                Welcome.actionOpenAccountInbox(this, account.mId);
                finish();
                return;
            }
        }
        // 注意，SetupData中保存的当前模式和Intent中的模式同步
        AccountAuthenticatorResponse response =
            i.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        SetupData.setAccountAuthenticatorResponse(response);
        if (response != null) {
            mReportAccountAuthenticatorError = true;
        }

        setContentView(R.layout.providers_list);

        // The build-target checks run in this order and the first match wins; the default array is
        // used when none match.
        if (Utility.testTargetCopy("EMAIL_PRESET_ACCOUNT_TD")) {
            mMailTypes = getResources().getStringArray(R.array.providers_entries_td);
        } else if(Utility.testTargetCopy("EMAIL_PRESET_ACCOUNT_UNICOM")) {
        	mMailTypes = getResources().getStringArray(R.array.providers_entries_unicom);
        } else if (Utility.isOverseaProviderlistNeeded()) {
            mMailTypes = getResources().getStringArray(R.array.providers_entries_att);
        } else {
            mMailTypes = getResources().getStringArray(R.array.providers_entries);
        }
        // The adapter gets this same array, so list positions map one-to-one to the mMailTypes
        // indexes used in onListItemClick.
        setListAdapter(new EfficientAdapter(this, mMailTypes));
        // This activity is passed twice: as the dialog's context and as the activity that the
        // dialog's cancel button finishes.
        if (Utility.testTargetCopy("NEED_SHOW_FIRST_ENTER_WARNNING")) {
            FirstEnterWarnning.showEmailInfoDialog(this, this);
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // A pending authenticator response is answered as canceled and then cleared before a setup
        // screen starts, so a later finish finds it already cleared.
        if (mReportAccountAuthenticatorError) {
            AccountAuthenticatorResponse accountAuthenticatorResponse =
                    SetupData.getAccountAuthenticatorResponse();
            if (accountAuthenticatorResponse != null) {
                accountAuthenticatorResponse.onError(
                        AccountManager.ERROR_CODE_CANCELED, "canceled");
                SetupData.setAccountAuthenticatorResponse(null);
            }
        }

        // Always 0 here; it is handed to ProvidersSetup.actionNewAccount as the flow mode.
        int flowMode = 0;

        // 最后一项是“其他”帐户
        if (position != mMailTypes.length - 1) {
        	// On the two named build targets, the first row opens generic setup instead of
        	// provider setup.
        	if(Utility.testTargetCopy("P821A16", "P821A32") && position == 0){
				Intent intent = AccountSetupBasics.newAccountIntent(this);
				startActivity(intent);
        	}else{
	            // Normal behavior, setup specific provider by index
	            ProvidersSetup.actionNewAccount(this, position, flowMode);
        	}
        } else {
            // "Other" provider
            AccountSetupBasics.actionNewAccount(this);
        }
    }

    /**
     * Reports cancellation to a pending authenticator response before closing.
     */
    @Override
    public void finish() {
        // Also covers closes that happen without a click. The early finishes in onCreate run
        // before the flag can be raised, so they report nothing.
        if (mReportAccountAuthenticatorError) {
            AccountAuthenticatorResponse accountAuthenticatorResponse =
                    SetupData.getAccountAuthenticatorResponse();
            if (accountAuthenticatorResponse != null) {
                accountAuthenticatorResponse.onError(
                        AccountManager.ERROR_CODE_CANCELED, "canceled");
                SetupData.setAccountAuthenticatorResponse(null);
            }
        }
        super.finish();
    }

    /**
     * Implementation of ListAdapter that presents the mail providers (e.g. POP/IMAP vs Exchange)
     */
    private static class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private String[] mMailTypes;
        private Context mContext;

        public EfficientAdapter(Context context, String[] mailTypes) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
            mMailTypes = mailTypes;
        }

        /**
         * One row per label.
         */
        public int getCount() {
            return mMailTypes.length;
        }

        /**
         * The position serves as both item and id; onListItemClick uses only the position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.
            if (convertView == null) {
                // Inflated with a null parent, so the inflater does not apply the row root's
                // layout params from XML.
                convertView = mInflater.inflate(R.layout.providers_listitem, null);

                // Creates a ViewHolder and store references to the two children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.text.setText(mMailTypes[position]);
            // The icon is hidden on every row, so only the label shows.
            holder.icon.setVisibility(View.GONE);
            return convertView;
        }

        static class ViewHolder {
            TextView text;
            ImageView icon;
        }
    }

}
