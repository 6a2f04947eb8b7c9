package com.huawei.mail.chips;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The chips field's drop-down: the contacts' addresses that match the typed text (the contacts provider's email
 * filter), each a {@link RecipientEntry} row with the contact's name and the address.
 */
public class BaseRecipientAdapter extends BaseAdapter implements Filterable {
    private volatile HwCustBaseRecipientAdapter.SearchingObserver mSearchingObserver;
    private static final String[] PROJECTION = {Email.DISPLAY_NAME_PRIMARY, Email.ADDRESS, Email.CONTACT_ID};

    private final Context mContext;
    private List<RecipientEntry> mEntries = new ArrayList<>();

    public BaseRecipientAdapter(Context context) {
        mContext = context;
    }

    /** The entries the drop-down shows now, in its order. */
    public List<RecipientEntry> getEntries() {
        return mEntries;
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public RecipientEntry getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        RecipientEntry entry = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(
                TextUtils.isEmpty(entry.getDisplayName()) ? entry.getDestination() : entry.getDisplayName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(entry.getDestination());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final HwCustBaseRecipientAdapter.SearchingObserver observer = mSearchingObserver;
                if (observer != null) {
                    observer.onSearchStart();
                }
                List<RecipientEntry> entries = new ArrayList<>();
                if (!TextUtils.isEmpty(constraint)) {
                    Uri uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(constraint.toString()));
                    try (Cursor cursor = mContext.getContentResolver().query(uri, PROJECTION, null, null, null)) {
                        while (cursor != null && cursor.moveToNext()) {
                            entries.add(new RecipientEntry(cursor.getString(0), cursor.getString(1),
                                    cursor.getLong(2), false, false, null, true));
                        }
                    } catch (SecurityException e) {
                        // No permission to read the contacts: no suggestions.
                    }
                }
                FilterResults results = new FilterResults();
                results.values = entries;
                results.count = entries.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mEntries = results.values == null ? new ArrayList<>() : (List<RecipientEntry>) results.values;
                notifyDataSetChanged();
                if (mSearchingObserver != null) {
                    mSearchingObserver.onSearchFinish();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((RecipientEntry) resultValue).getDestination();
            }
        };
    }

    /** Told when a search of the contacts starts (on the filter's thread) and when its results are shown. */
    public void registerSearchingObserver(HwCustBaseRecipientAdapter.SearchingObserver observer) {
        mSearchingObserver = observer;
    }
}
