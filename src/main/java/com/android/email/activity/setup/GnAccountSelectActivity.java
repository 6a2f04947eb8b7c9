/*
 * Shows a picker of preset mail providers before account setup and hands the choice to
 * AccountSetupBasics. onCreate builds a ListView with one row per icon in DRAWABLE, plus a footer
 * row for other mail. A tap on a provider row passes fromGnMail true and the row position as
 * mailType, while the footer row or its text passes false and -1. Both paths meet in
 * actionGnNewAccount, which starts the setup screen. The running instance is kept in the static
 * INSTANCE from the end of onCreate until onDestroy.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.R;

public class GnAccountSelectActivity extends Activity implements
        AdapterView.OnItemClickListener {

    private static final String TAG = "GnAccountSelectActivity";

    /**
     * Order matters here: each index is the mailType sent for that row, so the first icon sends 0
     * and the second sends 1, and adding an icon adds a row.
     */
    private static int[] DRAWABLE = { R.drawable.gn_ic_icon_gmail,
            R.drawable.gn_ic_icon_hotmail };

    public static final int LISTVIEW_FOOTER = 1 + 6;

    private ListView mListView;

    private AccountSelectAdapter mAccountAdapter;

    private LayoutInflater mInflater;

    private Context mContext;

    private View mTitleView, mFooterView;

    private TextView mOthersMail;

    private ActionBar mActionBar;

    private String[] mName;
    
    /**
     * Static handle to the live activity, set at the end of onCreate and cleared in onDestroy; it
     * is null whenever no instance has been created or the last one was destroyed.
     */
    public static Activity INSTANCE = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and before any view is inflated, so the
        // inflated title, footer and rows pick up its attributes.
        if (Email.mLightTheme) {
            setTheme(R.style.EmailThemeLight);
        } else {
            setTheme(R.style.EmailThemeDark);
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        mInflater = LayoutInflater.from(mContext);
        mAccountAdapter = new AccountSelectAdapter(mContext);
        mListView = new ListView(mContext);
        mListView.setBackgroundColor(0xffefefef);
        mListView.setDivider(mContext.getResources().getDrawable(
                R.drawable.gn_ic_list_divider));
        if (Email.mLightTheme) {
            mTitleView = mInflater.inflate(R.layout.gn_account_select_title,
                    null);
        } else {
            mTitleView = mInflater.inflate(R.layout.gn_account_select_title_dark,
                    null);
        }
        mActionBar = getActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(mTitleView);
        mFooterView = mInflater.inflate(R.layout.gn_account_select_bottom, null);
        // The footer is added before setAdapter, since older platform versions reject ListView
        // header and footer views added after the adapter is set.
        mListView.addFooterView(mFooterView);
        mOthersMail = (TextView) mFooterView.findViewById(R.id.gn_others_mail);
        mOthersMail.setOnClickListener(mFooterClickLister);
        mListView.setAdapter(mAccountAdapter);
        mListView.setOnItemClickListener(this);
        setContentView(mListView);
        INSTANCE = this;
    }

    // Footer entry starts the generic (non-preset) account setup
    private View.OnClickListener mFooterClickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            actionGnNewAccount(false, -1);
        }
    };

    class AccountSelectAdapter extends BaseAdapter {

        private Context mContext;

        private LayoutInflater mInflater;

        public AccountSelectAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count excludes the footer, and onItemClick relies on that to tell provider
            // rows apart from the footer row.
            return DRAWABLE.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Recycled rows carry their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated, not on every scroll.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.gn_account_select_item,
                        parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.gn_account_icon);
                convertView.setTag(holder);
            }
            Log.i(TAG, "position = " + position);
            holder.icon.setBackgroundResource(DRAWABLE[position]);

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        // With two icons, positions 0 and 1 are provider rows and go to the preset flow; position
        // 2 is the footer and falls through to the generic flow with -1.
        if (postion < mAccountAdapter.getCount()) {
            actionGnNewAccount(true, postion);
        } else {
            actionGnNewAccount(false, -1);
        }
    }

    class ViewHolder {
        ImageView icon;
    }

    public void actionGnNewAccount(boolean gnEmail, int type) {
        Intent i = new Intent(this, AccountSetupBasics.class);
        i.putExtra("FLOW_MODE", 0);
        i.putExtra("fromGnMail", gnEmail);
        i.putExtra("mailType", type);
        // With CLEAR_TOP, if AccountSetupBasics is already in the task, the activities above it
        // are finished and that instance receives this intent instead of a new copy being stacked.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
    
    @Override
    protected void onDestroy() {
        if (INSTANCE != null) {
            INSTANCE = null;
        }
        super.onDestroy();
    }
    
    // Leaving setup cancels a pending "compose after account setup" request
    @Override
    public void onBackPressed() {
        // Both the flag and the stored compose intent are reset only when a request is pending, so
        // the request does not outlive leaving this screen.
        if (Email.getStartComposeAfterSetupAccountFlag()) {
            Email.setStartComposeAfterSetupAccountFlag(false);
            Email.setStartComposeIntent(null);
        }
        super.onBackPressed();
    }

}
