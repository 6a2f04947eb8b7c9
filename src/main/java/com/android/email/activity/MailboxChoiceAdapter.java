/*
 * Supplies the rows of the mailbox choice list. A nested CursorLoader queries the Mailbox provider
 * for an account's candidate destination folders, excluding the source mailbox. onBindViewHolder
 * turns each row into an icon and a title through FolderProperties. The loader picks its
 * projection from the account's protocol before querying, and for pop3 accounts with fewer than
 * two rows it ensures an outbox exists and queries again.
 */
package com.android.email.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.Controller;
import com.android.email.FolderProperties;
import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

import flyme.support.v7.widget.MzCursorAdapter;

public class MailboxChoiceAdapter extends MzCursorAdapter<MailboxChoiceAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    private Context context;

    /**
     * Both projections use the column order _id, the alias org_mailbox_id, a name column, then
     * type. onBindViewHolder reads indexes 1, 2 and 3, so this order must stay. This one puts
     * serverId in column 2 and is used for every protocol except eas.
     */
    private static final String[] easProjection = {"_id", "_id AS org_mailbox_id",
            "serverId", "type" };
    /**
     * Used for eas accounts; puts displayName in column 2.
     */
    private static final String[] displayNameProjection = {"_id", "_id AS org_mailbox_id",
            "displayName", "type" };

    public MailboxChoiceAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }

    static Loader<Cursor> createLoader(Context context, long accountId, long mailboxId) {
        return new MailboxChoiceLoader(context, accountId, mailboxId);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
        // Column 3 is the type and column 1 the mailbox _id through its alias. Column 2 is only
        // the fallback name, used when FolderProperties has none for this type and ID.
        int type = cursor.getInt(3);
        long mailboxId = cursor.getLong(1);
        FolderProperties fp = FolderProperties.getInstance(context);
        Drawable drawable = fp.getIcon(type, mailboxId, 0);
        String name = fp.getDisplayNameOrDefault(type, mailboxId,
                cursor.getString(2));
        // Folders without a specific icon get the generic folder drawable.
        if (drawable == null) {
            drawable = context.getDrawable(R.drawable.ic_sidebar_folder);
        }
        holder.icon.setImageDrawable(drawable);
        holder.title.setText(name);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = mInflater.inflate(R.layout.mailbox_choice_item, viewGroup, false);
        return new ViewHolder(itemView);
    }

    private static class MailboxChoiceLoader extends CursorLoader {
        private final long accountId;

        /**
         * @param mailboxID ID of the mailbox which is excluded from the list
         */
        public MailboxChoiceLoader(Context context, long accountId, long mailboxID) {
            // The projection is null here and is set in loadInBackground. The selection keeps
            // visible mailboxes of this account with type below 64 and not 1, 2 or 3, and with
            // flags & 16 non-zero. It excludes the source mailbox by _id. The sort order given
            // here is replaced before the query runs.
            super(context, Mailbox.CONTENT_URI, null,
                    "accountKey=? AND type<64 AND flagVisible=1 AND type NOT IN (1,2,3) AND (flags & 16 != 0) AND _id!=?",
                    new String[] { Long.toString(accountId), Long.toString(mailboxID) },
                    "type, showOrder");
            this.accountId = accountId;
        }

        @Override
        public Cursor loadInBackground() {
            // The protocol is looked up on the loader thread for each load. Both branches sort by
            // type alone, replacing the constructor's "type, showOrder".
            String protocol = Account.getServiceType(getContext(), accountId);
            if ("eas".equals(protocol)) {
                setProjection(displayNameProjection);
                setSortOrder("type");
            } else {
                setProjection(easProjection);
                setSortOrder("type");
            }

            Cursor cursor = super.loadInBackground();
            // A pop3 account with fewer than 2 rows gets an outbox ensured, then the
            // query runs again. The first cursor is closed even if that call throws.
            if ("pop3".equals(protocol) && cursor.getCount() < 2) {
                try {
                    Controller.getInstance().ensureMailboxOfType(accountId, Mailbox.TYPE_OUTBOX);
                } finally {
                    cursor.close();
                }
                cursor = super.loadInBackground();
            }
            Utility.CloseTraceCursorWrapper.track(cursor);
            return cursor;
        }
    }
}
