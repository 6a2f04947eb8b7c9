/*
 * Lists the email accounts so the user can pick one and open its sound and notification
 * preferences in AccountSoundNotiGeneralPreference. On every resume a background task queries the
 * account table and orders the rows so that hotmail, msn, live and outlook domains come first. It
 * then hands the array to onSuccess, which puts a general-senders row in front and binds the list
 * through AccountListAdapter. Tapping a row reads the item stored as the view's tag and starts the
 * preference screen with that item's id and address. When the query finds no accounts, a dialog
 * offers account setup or closes the activity.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.esp.ServiceProvider;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class AccountSoundNotiSetup extends Activity {

    private ListView mListView = null;
    private LoadAccountListTask mLoadAccountListTask;
    private final EmailAsyncTask.Tracker mTaskTracker = new EmailAsyncTask.Tracker();
    /**
     * Written by doInBackground on the worker thread and read by getView to show the
     * default-account marker. It is null until the first load has run, and the adapter is only set
     * after that.
     */
    private Long mDefaultAccount;
    private Context mContext = null;
    /**
     * The rows shown in the list: the general-senders entry at index 0, followed by the loaded
     * accounts in their two-pass order.
     */
    private List<AccountListItem> mGeneratedAccounts = null;
    /**
     * Built once, on the first empty load, and shown again on later empty loads, so repeated
     * resumes never stack several dialogs.
     */
    private AlertDialog mAccountCheckDialog = null;

    /**
     * Passes the id and address as extras under the AccountSettingsFragment keys. For the
     * general-senders row the id is 0 and the title is null.
     */
    private void onAccountSoundSetupFragment(long accountid, String mTitle) {
        Bundle b = new Bundle();
        b.putLong("AccountSettingsFragment.AccountId", accountid);
        b.putString("AccountSettingsFragment.Email", mTitle);
        Intent intent = new Intent(AccountSoundNotiSetup.this,
                AccountSoundNotiGeneralPreference.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar ab = getActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_HOME);
        // Only the up arrow and the title remain visible; the arrow is routed to onBackPressed in
        // onOptionsItemSelected.
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayUseLogoEnabled(false); 
        // The load task uses this context for its provider query, and the adapter uses it for
        // inflation.
        mContext = getApplicationContext();
        setContentView(R.layout.account_sound_setup);
        // Sizes the indicator area for the current orientation; onConfigurationChanged repeats
        // this on rotation.
        EmailUtility.updateIndicatorArea(this, getResources().getConfiguration().orientation);
        mListView = (ListView)findViewById(R.id.account_settings_sound_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops any load still in flight before starting a new one, so only one task at a time
        // sets mDefaultAccount and replaces the adapter.
        mTaskTracker.cancellAllInterrupt();
        // The Long parameters are never read by doInBackground, so an empty array is passed.
        mLoadAccountListTask = (LoadAccountListTask) new LoadAccountListTask()
                .executeParallel(new Long[0]);
    }

    @Override
    protected void onPause() {
        // The load is started again in onResume.
        mTaskTracker.cancellAllInterrupt();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EmailUtility.updateIndicatorArea(this, newConfig.orientation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts exactly like the Back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Its result is a one-element Object array wrapping the AccountListItem array, which onSuccess
     * unwraps on the UI thread.
     */
    private class LoadAccountListTask extends EmailAsyncTask<Long, Void, Object[]> {
        public LoadAccountListTask() {
            super(mTaskTracker);
        }

        @Override
        protected Object[] doInBackground(Long... params) {
            mDefaultAccount = Account
                    .getDefaultAccountId(mContext.getApplicationContext());
            Cursor c = mContext.getContentResolver().query(Account.CONTENT_URI,
                    Account.CONTENT_PROJECTION, "emailAddress!='snc@snc.snc'",
                    null, null);
            AccountListItem[] result = null;
            int index = 0;
            try {
                int headerCount = c.getCount();
                Log.d("Email", "LoadAccountListTask : Accounts cnt : " + c.getCount());
                // Sized to the row count. Each row goes into at most one of the two passes, so
                // together the passes fill no more than that many slots.
                result = new AccountListItem[headerCount];
                
                // First pass lists the Microsoft-hosted accounts, second pass the rest.
                int Position = c.getPosition();
                while (c.moveToNext()) {
                    Log.d("Email", "LoadAccountListTask : Accounts index : " + index
                            + " headerCount  " + headerCount);
                    if(index > headerCount) {
                        break;
                    }
                    final String emailTemp[] = c.getString(2).split("@");
                    String domain = emailTemp[1].trim();
                    String withOutDotDomain = domain.split("[.]")[0].trim(); 
                    if (emailTemp[0].equals("snc") && domain.equals("snc.snc")) {
                        continue;
                    } 
                    if ("hotmail".equals(withOutDotDomain) || "msn".equals(withOutDotDomain)
                            || "live".equals(withOutDotDomain) || "outlook".equals(withOutDotDomain)) {
                        final int accountId = c.getInt(0);
                        final String title = c.getString(2);
                        final String summary = c.getString(1);
                        
                        String accType = summary;
                        // In builds where both flags are set, the summary gets a prefix: the
                        // transport name for the type in column 50, in brackets.
                        if (Utility.IS_CARRIER_VZW && Email.DEBUG_DEV) {
                            accType = "[" + ServiceProvider.getTransportStringFromType(c.getInt(50)) + "] " ; 
                            accType += summary;
                        }

                        AccountListItem item = new AccountListItem(accountId, title, accType);
                        result[index++] = item;
                    }

                }
                // Rewinds to the saved start so the next moveToNext returns the first row again.
                c.moveToPosition(Position);
                while (c.moveToNext()) {
                    Log.d("Email", "LoadAccountListTask : Accounts index : " + index
                            + " headerCount  " + headerCount);
                    if(index > headerCount) {
                        break;
                    }
                    final String emailTemp[] = c.getString(2).split("@");
                    String domain = emailTemp[1].trim();
                    String withOutDotDomain = domain.split("[.]")[0].trim();   
                    if (emailTemp[0].equals("snc") && domain.equals("snc.snc")) {
                        continue;
                    } 
                    // The branch is left empty because these rows were added in the first pass;
                    // only the else branch adds rows here.
                    if ("hotmail".equals(withOutDotDomain) || "msn".equals(withOutDotDomain)
                            || "live".equals(withOutDotDomain) || "outlook".equals(withOutDotDomain)) {
                    }
                    else {
                        final int accountId = c.getInt(0);
                        final String title = c.getString(2);
                        final String summary = c.getString(1);

                        String accType = summary;
                        if (Utility.IS_CARRIER_VZW && Email.DEBUG_DEV) {
                            accType = "[" + ServiceProvider.getTransportStringFromType(c.getInt(50)) + "] " ; 
                            accType += summary;
                        }

                        AccountListItem item = new AccountListItem(accountId, title, accType);
                        result[index++] = item;
                    }

                }

            } finally {
                // The cursor is closed even if reading a row throws, and the exception then
                // propagates out of the task.
                if (c != null) {
                    c.close();
                }
            }
            return new Object[] {
                result
            };
        }

        @Override
        protected void onSuccess(Object[] result) {
            if (result != null) {
                AccountListItem[] items = (AccountListItem[]) result[0];
                // An empty array means no account was found, so the create-account dialog is shown
                // instead of the list.
                if (items == null || items.length == 0) {
                    onShowAccountCheckDialog();
                } 
                else {
                    mGeneratedAccounts = new ArrayList<AccountListItem>();
                    mGeneratedAccounts.clear();
                    // A synthetic first row with id 0 and no title. Its summary equals the senders
                    // label, which is how getView recognises it.
                    AccountListItem priority = new AccountListItem(0,null,mContext.getResources().getString(R.string.general_preferences_item_key_senders));
                    mGeneratedAccounts.add(priority);
                    for (AccountListItem item : items) {
                        mGeneratedAccounts.add(item);
                    }
                    mListView.setAdapter(new AccountListAdapter(mContext, mGeneratedAccounts));
                    // Lets views inside the rows take focus.
                    mListView.setItemsCanFocus(true);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The row's item comes from the tag set in getView rather than from
                            // the position. Tapping the senders row therefore opens the preference
                            // screen with id 0.
                            AccountListItem item = (AccountListItem)view.getTag();
                            onAccountSoundSetupFragment(item.mAccountId, item.mTitle);    
                        } 
                    });
                    // Forces the visible rows to redraw with the new adapter's data.
                    mListView.invalidateViews();
                }
            }
        }
    }

    /**
     * Row data. The title holds the email address; the summary holds the account's display text or
     * the senders label.
     */
    private static class AccountListItem {
        public long mAccountId;
        public String mSummary;
        public String mTitle;

        AccountListItem(long accountId, String title, String summary) {
            mAccountId = accountId;
            mTitle = title;
            mSummary = summary;
        }
    }

    private class AccountListAdapter extends ArrayAdapter<AccountListItem> {
        private LayoutInflater mInflater;

        public AccountListAdapter(Context context, List<AccountListItem> objects) {
            super(context, 0, objects);
            mInflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Inflates a new row on every call and does not reuse convertView. It returns null when
         * the item at the position is null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            AccountListHolder holder;
            AccountListItem item = getItem(position);
            if (item != null) {
                holder = new AccountListHolder();
                view = mInflater.inflate(R.layout.account_sound_setup_item,parent,
                        false);
                if (view != null) {
                    holder.title = (TextView) view.findViewById(R.id.account_address);
                    holder.name = (TextView) view.findViewById(R.id.account_name);
                    holder.defaultAccount = (ImageView)view.findViewById(R.id.default_account);
                    final LinearLayout ll = (LinearLayout) view.findViewById(R.id.layout_address);
                    // The item is stored as the tag so the click listener can find it again
                    // without looking up the position.
                    view.setTag(item);
                    // Compares the summary with the same string resource that onSuccess used for
                    // the synthetic row. A match hides the address block and shows only the label.
                    if(item.mSummary.equals(view.getResources().getString(R.string.general_preferences_item_key_senders))){
                        holder.name.setText(item.mSummary);
                        ll.setVisibility(View.GONE);
                    }
                    else {
                        holder.title.setText(item.mTitle);
                        holder.name.setText(item.mSummary);
                    }
                    // The value is unboxed here; it has already been set because the task assigns
                    // it before onSuccess creates the adapter.
                    if(item.mAccountId == mDefaultAccount.longValue())
                    {
                        holder.defaultAccount.setVisibility(View.VISIBLE);
                    }
                    // Aligns the address to the start side, which keeps it correct in
                    // right-to-left layouts.
                    holder.title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                }
            }
            return view;
        }
        private class AccountListHolder {
            TextView title;
            TextView name;
            ImageView defaultAccount;
        }
    }
    
    /**
     * The dialog cannot be cancelled by touching outside it, so the only exits are its buttons or
     * Back. OK starts account setup and closes this screen; Cancel just closes it.
     */
    private void onShowAccountCheckDialog() {
        if (mAccountCheckDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.create_account);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.okay_action,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Setup starts before finish, so the setup screen opens while this
                            // activity goes away.
                            onAccountSetup();
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setNegativeButton(R.string.cancel_action,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Finishes on the release of Back rather than the press, so one key press
                    // closes the screen only once.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        finish();
                    }
                    // Returning false leaves the dialog's own key handling in place after finish
                    // is called.
                    return false;
                }
            });

            mAccountCheckDialog = builder.create();
            mAccountCheckDialog.show();
        } else {
            if (!mAccountCheckDialog.isShowing()) {
                mAccountCheckDialog.show();
            }
        }
    }

    /**
     * Opens the POP/IMAP account setup flow using the intent that AccountSetupBasics builds.
     */
    private void onAccountSetup() {
        Intent i = AccountSetupBasics.actionSetupPopImapIntent(this);
        startActivity(i);
    }
}
