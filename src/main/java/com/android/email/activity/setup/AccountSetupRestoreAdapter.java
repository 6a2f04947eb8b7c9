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
 * Shows one row per backup account, listing only its email address. The list is kept by reference,
 * so count and rows follow whatever list the caller passed in.
 */
public class AccountSetupRestoreAdapter extends BaseAdapter {
    private static final int DATE_FORMAT_FLAGS = 131089;

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<BackupAccount.Metadata> mMetadataList;

    public AccountSetupRestoreAdapter(Context context, List<BackupAccount.Metadata> metadataList) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mMetadataList = metadataList;
    }

    /**
     * Stores UI elements for a list item
     */
    private static class ViewHolder {
        TextView title;
        TextView summary;
    }

    @Override
    public int getCount() {
        return mMetadataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMetadataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        //this class does not maintain data id's
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.single_list_item_two_lines, null);

            // Create a view cache
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(android.R.id.title);
            /*
                We do not need to show a summary of the restore account row
             */
            convertView.findViewById(android.R.id.summary).setVisibility(View.GONE);
            /*
                We do not need to show a radio button on the restore account screen.
             */
            convertView.findViewById(R.id.radio_button).setVisibility(View.GONE);
            /*
                We do not need to show an image on the restore account screen.
             */
            convertView.findViewById(R.id.post_image).setVisibility(View.GONE);

            // Cache the view holder
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows were inflated by the branch above, so their tag is the ViewHolder set
            // there.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final BackupAccount.Metadata metadata = mMetadataList.get(position);
        // Summary, radio button and image are hidden only when a row is inflated. Recycled rows
        // keep them hidden, so only the title is refreshed.
        viewHolder.title.setText(metadata.getEmailAddress());
        return convertView;
    }
}
