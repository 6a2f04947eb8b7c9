/*
 * Backs a restore list where each backup account's email address gets one row and one extra row at
 * the end holds an exit button. The row index is compared with the account count to pick the
 * layout. A click on that button goes to the OnExitListener given at construction.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.provider.BackupAccount;

import java.util.List;

/**
 * Custom adapter for the listview in {@link AccountRestoreFragment}
 * The last entry is a button to exit the fragment.
 */
public class AccountRestoreAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater mInflater;
    private List<BackupAccount.Metadata> mAccounts;
    private OnExitListener mListener;

    public static interface OnExitListener {
        void onExit();
    }

    public AccountRestoreAdapter(Context context, List<BackupAccount.Metadata> accounts,
                                 OnExitListener listener) {
        super();

        mInflater = LayoutInflater.from(context);
        mAccounts = accounts;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // One more than the number of accounts, for the exit row: with 2 accounts there are 3 rows
        // and the button sits at position 2.
        return mAccounts.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;

        // A position equal to the account count is the exit row; lower positions index straight
        // into mAccounts.
        if (position == mAccounts.size()) {
            v = mInflater.inflate(R.layout.restore_accounts_exit_button, null);
            v.findViewById(R.id.exit_button).setOnClickListener(this);
        } else {
            v = mInflater.inflate(R.layout.single_list_item_two_lines, null);

            // The two-line item layout is reused with only its title left visible, holding the
            // address.
            v.findViewById(android.R.id.summary).setVisibility(View.GONE); // Don't use
            v.findViewById(R.id.radio_button).setVisibility(View.GONE);
            v.findViewById(R.id.post_image).setVisibility(View.GONE);

            TextView title = (TextView)v.findViewById(android.R.id.title);
            title.setText(mAccounts.get(position).getEmailAddress());
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // With a null listener the exit button does nothing.
        if (mListener != null) {
            mListener.onExit();
        }
    }
}
