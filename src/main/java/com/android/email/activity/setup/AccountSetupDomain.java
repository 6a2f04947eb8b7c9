/*
 * Shows a list of mail domains to start account setup, and also serves as an exit point that
 * closes itself or opens an inbox once setup has finished. The static launchers set the flow mode
 * in SetupData before starting the activity, and onCreate reads that mode back to decide whether
 * to show the list at all. The list holds the seven DOMAIN entries plus a final custom-account
 * row. Picking the Nate or Hotmail entry swaps in a short sublist of related domains, and back or
 * home restores the main list. Any other pick hands the domain, prefixed with "@", to
 * AccountSetupBasics along with the widget id.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.LocalVoiceController;
import com.android.email.activity.Welcome;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

public class AccountSetupDomain extends Activity implements AdapterView.OnItemClickListener
{
    /**
     * Icons run parallel to DOMAIN by index, so both arrays must keep the same order and length;
     * onCreate and onBackPressed read DOMAIN_ICON[i] for each i of DOMAIN.
     */
    private static final int[] DOMAIN_ICON = {
        com.android.email.R.drawable.ic_launcher_gmail,
        com.android.email.R.drawable.ic_launcher_daum,
        com.android.email.R.drawable.ic_launcher_hotmail,
        com.android.email.R.drawable.ic_launcher_nate,
        com.android.email.R.drawable.ic_launcher_naver,
        com.android.email.R.drawable.ic_launcher_yahoo,
        com.android.email.R.drawable.ic_launcher_eas };

    private static final String[] DOMAIN = {
            "gmail.com",
            "daum.net",
            "hotmail.com",
            "nate.com",
            "naver.com",
            "yahoo.com",
            "Exchange" };

    /**
     * Parallel to DOMAIN_NATE by index, just as DOMAIN_MS_ICON is to DOMAIN_MS.
     */
    private static final int[] DOMAIN_NATE_ICON = {
            com.android.email.R.drawable.ic_launcher_nate,
            com.android.email.R.drawable.ic_launcher_empas,
            com.android.email.R.drawable.ic_launcher_lycos,
            com.android.email.R.drawable.ic_launcher_drop };

    private static final String[] DOMAIN_MS = {
            "hotmail.com",
            "outlook.com" };

    private static final int[] DOMAIN_MS_ICON = {
            com.android.email.R.drawable.ic_launcher_hotmail,
            com.android.email.R.drawable.ic_launcher_outlook };

    private static final String[] DOMAIN_NATE = {
        "nate.com",
        "empas.com",
        "lycos.co.kr",
        "netsgo.com" };

    private final String ACCOUNT_GMAIL = "@gmail.com";
    private boolean isExistGoogleAccount = false;

    private final String ACCOUNT_NATE = "@nate.com";
    /**
     * Set when the Nate or Hotmail entry is picked and cleared only by onBackPressed; while either
     * flag is set, back restores the main list instead of leaving.
     */
    private boolean isNateAccount = false;
    /**
     * Sublist sizes let onItemClick tell which list is showing: the main list has 8 rows, the Nate
     * sublist 4 and the MS sublist 2.
     */
    private final int COUNT_NATE = DOMAIN_NATE.length;

    private final String ACCOUNT_MS = "@hotmail.com";
    private boolean isMSAccount = false;
    private final int COUNT_MS = DOMAIN_MS.length;

    private final String ACCOUNT_EAS = "@Exchange";
    /**
     * Set when the Exchange row is picked and cleared once the Exchange setup has been started.
     */
    private boolean isExchangeAccount = false;

    private TextView mAccountInstructions;

    DomainListAdapter mDomainListAdapter;
    ListView mDomainListView;
    /**
     * Widget id from the launching intent, 0 when absent, passed on to AccountSetupBasics.
     */
    private int mWidgetId = 0;

    /**
     * Sets mode 5 and starts this activity without a FLOW_MODE extra, so onCreate reads mode 5
     * from SetupData and finishes at once; FLAG_ACTIVITY_CLEAR_TOP first clears activities above
     * any existing instance in the task.
     */
    public static void actionAccountCreateFinishedAccountFlow(Activity fromActivity)
    {
        Intent i = new Intent(fromActivity, AccountSetupDomain.class);
        SetupData.init(5);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fromActivity.startActivity(i);
    }

    /**
     * Runs through Utility.runAsync because the account is loaded with restoreAccountWithId; with
     * mode 6 set, onCreate then opens that account's inbox and finishes.
     */
    public static void actionAccountCreateFinished(final Activity fromActivity,
            final long accountId)
    {
        Utility.runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                Intent i = new Intent(fromActivity, AccountSetupDomain.class);
                SetupData.init(6,
                        Account.restoreAccountWithId(fromActivity, accountId));
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fromActivity.startActivity(i);
            }
        });
    }

    /**
     * Starts a fresh setup from a widget's configuration, in a new task if needed, and passes the
     * widget id as the WIDGET_ID extra that onCreate stores in mWidgetId.
     */
    public static void actionNewAccountDomainFromWigetConfiguration(Activity fromActivity, int widgetId)
    {
        Intent intent = new Intent(fromActivity, AccountSetupDomain.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("WIDGET_ID", widgetId);

        fromActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /*
         * Gets the mode from the launching intent or, if it has none, from the
         * current setup data.
         */
        Intent launchIntent = getIntent();
        // A value of -1 marks the extra as absent, and in that case the mode already held by
        // SetupData is used.
        int mode = launchIntent.getIntExtra("FLOW_MODE", -1);
        if (mode != -1)
        {
            // A non-null bundle means the activity is being recreated, so SetupData keeps its
            // current state instead of being reset.
            if (savedInstanceState == null)
            {
                // This is not a "return", so initialize the data
                SetupData.init(mode);
            }
        } else
        {
            mode = SetupData.getFlowMode();
        }
        mWidgetId = launchIntent.getIntExtra("WIDGET_ID", 0);
        // Modes 5 and 6 are exit points after account creation; any other mode, or mode 6 without
        // a usable account, falls through to show the domain list.
        switch (mode)
        {
            case 5:
                finish();
                return;

            case 6:
                Account account = SetupData.getAccount();
                // An id below 0 is treated as no usable account, so the list is shown instead.
                if (account != null && account.mId >= 0)
                {
                    Welcome.actionOpenAccountInbox(this, account.mId);
                    finish();
                    return;
                }
                break;
        }
        setContentView(R.layout.account_setup_domain);

        mAccountInstructions = (TextView) findViewById(R.id.account_instructions);

        // Builds 8 rows: DOMAIN[i] with DOMAIN_ICON[i] for i from 0 to 6, then the custom-account
        // row, which must stay last because onItemClick identifies it by position.
        ArrayList<DomainListItem> list = new ArrayList<DomainListItem>();
        for (int i = 0; i < DOMAIN.length; i++) {
            list.add(new DomainListItem(DOMAIN_ICON[i], DOMAIN[i]));
        }
        list.add(new DomainListItem(
                com.android.email.R.drawable.ic_launcher_drop, getString(R.string.dialog_create_custom_account)));

        mDomainListAdapter = new DomainListAdapter(this, R.layout.domain_list_item, list);
        mDomainListView = (ListView) findViewById(R.id.domain_list);
        mDomainListView.setAdapter(mDomainListAdapter);
        mDomainListView.setOnItemClickListener(this);

        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Voice control is registered only between onResume and onPause, and only when the feature
        // flag is on.
        if (Email.VEGA_FUNCTION_LOCAL_VOICE)
            LocalVoiceController.getInstance().unRegister();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (Email.VEGA_FUNCTION_LOCAL_VOICE)
            LocalVoiceController.getInstance().register(null, this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While a sublist is showing, back rebuilds the same 8 rows that onCreate builds and
        // clears both flags, instead of leaving the activity.
        if (isNateAccount || isMSAccount ) {
            isNateAccount = false;
            isMSAccount = false;
            // The adapter reads mItem directly, so replacing the list needs notifyDataSetChanged
            // to redraw it.
            mDomainListAdapter.mItem = new ArrayList<DomainListItem>();
            for (int i = 0; i < DOMAIN.length; i++) {
                mDomainListAdapter.mItem.add(new DomainListItem(
                        DOMAIN_ICON[i], DOMAIN[i]));
            }
            mDomainListAdapter.mItem.add(new DomainListItem(
                    com.android.email.R.drawable.ic_launcher_drop, getString(R.string.dialog_create_custom_account)));
            mDomainListAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
       }
    }

    /**
     * Bind an image and a text entry together into a ListView row
     */
    class DomainListItem {
        int mDomainIcon;
        String mDomainName;

        DomainListItem(int domainIcon, String domainName)
        {
            mDomainIcon = domainIcon;
            mDomainName = domainName;
        }
    }

    /**
     * ListAdapter for the domain list
     */
    class DomainListAdapter extends BaseAdapter {
        Context mContext;
        int mLayout;
        LayoutInflater Inflater;
        /**
         * Rows currently shown; the activity replaces this list wholesale when it switches between
         * the main list and a sublist.
         */
        ArrayList<DomainListItem> mItem;

        public DomainListAdapter(Context context, int layout,
                ArrayList<DomainListItem> item) {
            mContext = context;
            Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mItem = item;
            mLayout = layout;
        }

        public int getCount() {
           return mItem.size();
        }

        /**
         * Returns the domain name rather than the row object; onItemClick builds the "@" address
         * from it.
         */
        public String getItem(int pos) {
           return mItem.get(pos).mDomainName;
        }

        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Reuses convertView when the list recycles a row and inflates the layout only when there
         * is none; the icon and text are set every time, so a recycled row shows no stale data.
         */
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null)
                view = Inflater.inflate(mLayout, parent, false);

            ImageView img = (ImageView)view.findViewById(R.id.domain_list_icon);
            img.setImageResource(mItem.get(pos).mDomainIcon);
            TextView text = (TextView)view.findViewById(R.id.domain_list_text);
            text.setText(mItem.get(pos).mDomainName);
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Stays null for the custom-account row of the main list, and that null is what
        // AccountSetupBasics receives as the domain.
        String domainNameWithAT = null;
        isExistGoogleAccount = false;
        int listCount = mDomainListAdapter.getCount();

        // The last row is handled separately. In the main list it is the custom-account row, while
        // in a sublist it is a real domain, and the list size tells them apart. Example: in the
        // Nate sublist, tapping row 3 gives listCount 4, so the result is "@netsgo.com".
        if (listCount != (position+1)) {
            domainNameWithAT = mDomainListAdapter.getItem(position);

            if(domainNameWithAT != null) {
                domainNameWithAT = "@" + domainNameWithAT;
                // For gmail, use the existing Google account name if there is one
                if (domainNameWithAT.equals(ACCOUNT_GMAIL)) {
                    // When a Google account name is found, it replaces "@gmail.com" entirely, so
                    // the later equals checks don't match it and setup starts directly.
                    if (SetupData.getGoogleAccountName(this.getApplicationContext()) != null) {
                        domainNameWithAT = SetupData.getGoogleAccountName(this.getApplicationContext());
                        isExistGoogleAccount = true;
                    } else {
                        isExistGoogleAccount = false;
                    }
                }
                // In a sublist, tapping "nate.com" or "hotmail.com" sets the flag again, but the
                // list-size check below then starts setup instead of reopening the sublist.
                if (domainNameWithAT.equals(ACCOUNT_NATE)) {
                    isNateAccount = true;

                } else if (domainNameWithAT.equals(ACCOUNT_MS)) {
                    isMSAccount = true;
                } else if (domainNameWithAT.equals(ACCOUNT_EAS)) {
                    isExchangeAccount = true;
                    // Exchange has no fixed domain, so an empty string is passed on.
                    domainNameWithAT = "";
                }
            }
        } else if (listCount == COUNT_NATE) {
            domainNameWithAT = "@" + mDomainListAdapter.getItem(position);
        } else if (listCount == COUNT_MS) {
            domainNameWithAT = "@" + mDomainListAdapter.getItem(position);
        }
        // Only the 8-row main list is larger than a sublist, so these branches swap in a sublist
        // instead of starting setup; for example, tapping "nate.com" at row 3 gives 8 > 4.
        if (isNateAccount && listCount > COUNT_NATE) {

               mDomainListAdapter.mItem = new ArrayList<DomainListItem>();
               for (int i = 0; i < DOMAIN_NATE.length; i++) {
                   mDomainListAdapter.mItem.add(new DomainListItem(
                           DOMAIN_NATE_ICON[i], DOMAIN_NATE[i]));
               }
               mDomainListAdapter.notifyDataSetChanged();
           } else if (isMSAccount && listCount > COUNT_MS) {

               mDomainListAdapter.mItem = new ArrayList<DomainListItem>();
               for (int i = 0; i < DOMAIN_MS.length; i++) {
                   mDomainListAdapter.mItem.add(new DomainListItem(
                           DOMAIN_MS_ICON[i], DOMAIN_MS[i]));
               }
               mDomainListAdapter.notifyDataSetChanged();
           } else {

            // Reached for every tap that does not open a sublist.
            int mode = SetupData.getFlowMode();
            if (!isExchangeAccount) {
                AccountSetupBasics.actionNewAccountWithDomain(this,
                        domainNameWithAT, isExistGoogleAccount, mWidgetId);
            } else {
                // Mode 2 sets the SetupData EAS flag to true and any other mode sets it to false;
                // both branches then start the same Exchange setup.
                if(mode == 2) {
                    SetupData.setEASFlowInAccountManagerPopImap(true);
                    AccountSetupBasics.actionNewAccountWithDomainEAS(this,
                            domainNameWithAT, isExistGoogleAccount, mWidgetId);
                }
                else {
                    SetupData.setEASFlowInAccountManagerPopImap(false);
                    AccountSetupBasics.actionNewAccountWithDomainEAS(this, domainNameWithAT,
                            isExistGoogleAccount, mWidgetId);
                }
                // Cleared so the next tap counts as a non-Exchange pick unless it is the Exchange
                // row again.
                isExchangeAccount = false;
            }
        }
    }

    /**
     * Creates an empty options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            // Home acts like back, so it also returns from a sublist before leaving the activity.
            onBackPressed();
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }
}
