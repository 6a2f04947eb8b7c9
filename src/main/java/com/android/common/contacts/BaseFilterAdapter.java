package com.android.common.contacts;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.meizu.commonwidget.CompositeCursorAdapterMz;

/**
 * The drop-down of a contact list view: the contacts' addresses (or numbers) whose name or address matches the typed
 * text, those of the preferred account first, one row each with the name and the address.
 */
public class BaseFilterAdapter extends CompositeCursorAdapterMz implements Filterable {
    private static final int LIMIT = 20;

    private final LayoutInflater mInflater;
    private Queries.Query mQuery = Queries.EMAIL;
    private Account mAccount;
    private ContactListConfiguration mConfig = ContactListConfiguration.DEFAULT_CONFIGURATION;

    public BaseFilterAdapter(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(context);
        addPartition(false, false);
    }

    public void setQuery(Queries.Query query) {
        mQuery = query;
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    public void setContactListConfiguration(ContactListConfiguration config) {
        mConfig = config;
    }

    private Cursor query(CharSequence constraint) {
        Uri.Builder builder = mQuery.getContentFilterUri().buildUpon()
                .appendPath(constraint.toString())
                .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, String.valueOf(LIMIT));
        if (mAccount != null) {
            builder.appendQueryParameter(ContactsContract.PRIMARY_ACCOUNT_NAME, mAccount.name);
            builder.appendQueryParameter(ContactsContract.PRIMARY_ACCOUNT_TYPE, mAccount.type);
        }
        return getContext().getContentResolver().query(builder.build(), mQuery.getProjection(), null, null, null);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (!TextUtils.isEmpty(constraint)) {
                    Cursor cursor = query(constraint);
                    if (cursor != null) {
                        results.values = cursor;
                        results.count = cursor.getCount();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                changeCursor(0, (Cursor) results.values);
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return resultValue instanceof Cursor ? ((Cursor) resultValue).getString(2) : "";
            }
        };
    }

    @Override
    protected View newHeaderView(Context context, int partition, Cursor cursor, ViewGroup parent) {
        return new View(context);
    }

    @Override
    protected void bindHeaderView(View view, int partition, Cursor cursor) {
    }

    @Override
    protected View newView(Context context, int partition, Cursor cursor, int position, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.recipient_dropdown_item, parent, false);
        mConfig.setDropdownMainTextStyle((TextView) view.findViewById(R.id.text1));
        mConfig.setDropdownSubTextStyle((TextView) view.findViewById(R.id.text2));
        view.findViewById(R.id.contact_selected_marker).setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void bindView(View view, int partition, Cursor cursor, int position) {
        String address = cursor.getString(2);
        String name = cursor.getString(0);
        ((TextView) view.findViewById(R.id.text1)).setText(TextUtils.isEmpty(name) ? address : name);
        ((TextView) view.findViewById(R.id.text2)).setText(address);
    }
}
