/*
 * Shows a side panel about a message's sender: contact name, job title, company, starred state,
 * avatar, and a list of that sender's messages or conversations. update() only records the message
 * id and first sender; load() then queries the contacts provider on a background thread. Its
 * result fills the views, fetches the avatar and starts the loader that feeds the message list.
 * Tapping the star either flips the contact's starred flag or adds the sender as a VIP, using the
 * ContactHolder that load() stored, so a tap before any load completes changes nothing.
 */
package com.android.email.activity;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.pim.platform.widget.PlatListView;
import com.android.email.EmailLoaderCallbacks;
import com.android.email.MessageListContext;
import com.android.email.R;
import com.android.email.provider.ConversationHelper;
import com.android.email.util.AvatarCache;
import com.android.email.util.ContactUtils;
import com.android.emailcommon.mail.Address;

import java.util.ArrayList;
import java.util.List;

public class RightPanelContactView extends FrameLayout
        implements UIControllerBase.RightPanelView, UIControllerBase.ContactsListener {

    private static final String KEY_SENDER_EMAIL = "SENDER_EMAIL";
    /**
     * Fixed id for the sender-messages loader; loadConversations uses it to decide between
     * initLoader and restartLoader.
     */
    private static final int LOADER_ID_MESSAGES_LOADER = 13824;

    /**
     * Ends with "in " so getOrganizationSelection can append a parenthesised list of raw contact
     * ids; only the mimetype is passed as a bound argument.
     */
    private static final String ORGANIZATION_SELECTION = "mimetype=? AND raw_contact_id in ";
    /**
     * Queried against the email lookup URI; the COLUMN_ constants below are positions in this
     * array and must follow its order.
     */
    private static final String[] CONTACT_PROJECTION = new String[] {
        "raw_contact_id",
        "data4",
        "starred",
        "contact_id"};
    private static final int COLUMN_RAW_CONTACT_ID = 0;
    private static final int COLUMN_DISPLAY_NAME = 1;
    private static final int COLUMN_STARRED = 2;
    private static final int COLUMN_CONTACT_ID = 3;

    private static final String[] ORGANIZATION_PROJECTION = new String[] {
        Organization.COMPANY,
        Organization.TITLE};
    private static final int COLUMN_COMPANY = 0;
    private static final int COLUMN_TITLE = 1;

    private Address mSender;
    /**
     * Set only in load()'s onPostExecute when the result still matches mSender, and read and
     * modified by toggleFavorite's background task.
     */
    protected ContactHolder mContactHolder;
    private EmailActivity mActivity;
    private ImageView mFavoriteIconView;
    private TextView mContactNameView;
    private TextView mTitleView;
    private TextView mCompanyView;
    private ImageView mAvatarView;
    private PlatListView mListView;
    private MessagesAdapter mListAdapter;
    /**
     * Passed to ContactUtils.addContactAsVip when the sender has no usable contact.
     */
    private long mMessageId;

    public RightPanelContactView(Context context) {
        super(context);
        inflateView();
    }

    public RightPanelContactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView();
    }

    public RightPanelContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView();
    }

    /**
     * Update contact panel
     * @param messageId id for add sender as a VIP
     * @param senders list of senders which only the first one is used
     */
    public void update(long messageId, Address[] senders) {
        // Nothing is queried here; the caller must call load() afterwards for the views to change.
        mMessageId = messageId;
        if (senders != null && senders.length > 0) {
            mSender = senders[0];
        } else {
            mSender = null;
        }
    }

    /**
     * Inflates the layout and wires up the views
     */
    private void inflateView() {
        Context context = getContext();
        // mActivity stays null for any other context, which leaves the list without an adapter or
        // click handling and makes loadConversations a no-op.
        if (context instanceof EmailActivity) {
            mActivity = (EmailActivity) context;
        }

        setBackgroundColor(0xFFFFFFFF);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.right_panel_contact_view, this, true);

        mAvatarView = (ImageView) findViewById(R.id.avatar);
        mFavoriteIconView = (ImageView) findViewById(R.id.favorite_icon);
        mFavoriteIconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        mContactNameView = (TextView) findViewById(R.id.contact_name);
        mTitleView = (TextView) findViewById(R.id.title);
        mCompanyView = (TextView) findViewById(R.id.company);
        mListView = (PlatListView) findViewById(R.id.list);

        if (mActivity != null) {
            mListAdapter = new MessagesAdapter(context, null);
            mListAdapter.showCheckmark(false);
            mListView.setAdapter(mListAdapter);
            mListView.setGroupEnabled(true);
            mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, final View view, int groupPosition, long id) {
                    boolean handled = false;
                    if (view instanceof MessageListItem) {
                        final UIControllerBase ctrl = mActivity.getUIController();
                        // The message is opened from the runnable handed to showRightPanel(false,
                        // ...), not directly in the click handler.
                        ctrl.mPaneManager.showRightPanel(false, new Runnable() {

                            @Override
                            public void run() {
                                MessageListItem itemView = (MessageListItem) view;
                                // The list item's own account and mailbox ids build the mailbox
                                // context, and its message id is passed both as the message to
                                // open and as the last argument.
                                ctrl.onMessageOpen(itemView.mMessageId,
                                        MessageListContext.forMailbox(
                                                itemView.mAccountId, itemView.mMailboxId, false), 0,
                                                itemView.mMessageId);
                            }
                        });
                        // Returning true marks the group click as consumed; views that are not
                        // MessageListItem fall through with false.
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    @Override
    public boolean isDuplicated(UIControllerBase.RightPanelView.Type type, long messageId, Address[] senders,
            String meetingInfo) {
        // Only the type and the first sender are compared; messageId and meetingInfo are ignored,
        // so another message from the same sender counts as a duplicate.
        return type == UIControllerBase.RightPanelView.Type.MessageDetails
                && mSender != null
                && senders != null && senders.length > 0 && mSender.equals(senders[0]);
    }

    @Override
    public void load() {
        // With no sender recorded, the panel keeps whatever it showed before.
        if (mSender != null) {
            new AsyncTask<Address, Void, ContactHolder>() {

                @Override
                protected void onPostExecute(final ContactHolder result) {
                    // Discards a result whose sender no longer equals mSender, which happens when
                    // update() changed the sender while the query was running.
                    if (mSender != null && mSender.equals(result.sender)) {
                        mContactHolder = result;
                        if (result != null) {
                            setFavorite(result.starred);
                            // Falls back to the personal part of the email address when the
                            // contact row gave no display name.
                            if (TextUtils.isEmpty(result.displayName)) {
                                mContactNameView.setText(result.sender.getPersonal());
                            } else {
                                mContactNameView.setText(result.displayName);
                            }
                            updateTextView(result.company, mCompanyView);
                            updateTextView(result.title, mTitleView);
                            loadConversations(result.sender.getAddress());
                        }

                        // Uses the cached avatar unless it is missing or recycled; the async
                        // callback ignores bitmaps delivered for any other address.
                        Bitmap bm = AvatarCache.getAvatarFromCache(result.sender.getAddress());
                        if (bm == null || bm.isRecycled()) {
                            AvatarCache.loadAsync(getContext(), result.sender, new AvatarCache.Callback() {

                                @Override
                                public void onLoaded(Bitmap bitmap, String address) {
                                    if (result.sender.getAddress().equals(address)) {
                                        mAvatarView.setImageBitmap(bitmap);
                                    }
                                }

                            });
                        } else {
                            mAvatarView.setImageBitmap(bm);
                        }
                    }
                }

                @Override
                protected ContactHolder doInBackground(Address... params) {
                    // This is the mSender value captured when execute() was called.
                    final Address sender = params[0];
                    ContentResolver cr = getContext().getContentResolver();
                    ContactHolder holder = new ContactHolder();
                    holder.sender = sender;

                    // read raw contact data
                    Cursor c = cr.query(
                            Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI,
                                    Uri.encode(sender.getAddress())),
                                    CONTACT_PROJECTION, null, null, null);
                    // Collects every raw contact id for the address, not just the chosen one, so
                    // the organization lookup covers all of them.
                    List<Long> ids = new ArrayList<Long>();
                    if (c != null) {
                        try {
                            while (c.moveToNext()) {
                                long rawId = c.getLong(COLUMN_RAW_CONTACT_ID);
                                boolean starred = c.getInt(COLUMN_STARRED) == 1;
                                String displayName = c.getString(COLUMN_DISPLAY_NAME);
                                ids.add(rawId);
                                // The first row that is starred or named wins, and later rows
                                // never replace it. Example: rows (raw 5, unstarred, no name) then
                                // (raw 7, starred, "Ann") give rawId 7 while ids holds [5, 7]. If
                                // no row qualifies, rawId stays 0, which toggleFavorite reads as
                                // no contact.
                                if (holder.rawId == 0
                                        && (starred || !TextUtils.isEmpty(displayName))) {
                                    holder.rawId = rawId;
                                    holder.displayName = displayName;
                                    holder.starred = starred;
                                    holder.id = c.getLong(COLUMN_CONTACT_ID);
                                }
                            }
                        } finally {
                            c.close();
                        }
                    }

                    // read organization data
                    if (!ids.isEmpty()) {
                        c = cr.query(Data.CONTENT_URI, ORGANIZATION_PROJECTION,
                                getOrganizationSelection(ids),
                                new String[] {Organization.CONTENT_ITEM_TYPE}, null);
                        if (c != null) {
                            try {
                                // Each row overwrites both company and title until one row has a
                                // non-empty company, so the kept title comes from that same row;
                                // if no row has a company, the last row's values remain.
                                while (c.moveToNext() && TextUtils.isEmpty(holder.company)) {
                                    holder.company = c.getString(COLUMN_COMPANY);
                                    holder.title = c.getString(COLUMN_TITLE);
                                }
                            } finally {
                                c.close();
                            }
                        }
                    }

                    return holder;
                }

            }.execute(mSender);
        }
    }

    /**
     * Joins the ids with commas inside parentheses after the fixed prefix; for [5, 7] the result
     * is "mimetype=? AND raw_contact_id in (5,7)".
     */
    private String getOrganizationSelection(List<Long> rawContactIds) {
        StringBuilder buffer = new StringBuilder(ORGANIZATION_SELECTION);
        buffer.append('(');
        boolean isFirst = true;
        for (Long id : rawContactIds) {
            if (isFirst) {
                isFirst = false;
            } else {
                buffer.append(',');
            }
            buffer.append(id);
        }
        buffer.append(')');
        return buffer.toString();
    }

    private void updateTextView(String text, TextView view) {
        // INVISIBLE keeps the view's space in the layout, so the other lines do not shift when a
        // field is empty.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void loadConversations(String sender) {
        if (mActivity != null) {
            LoaderManager lm = mActivity.getLoaderManager();
            Bundle args = new Bundle();
            args.putString(KEY_SENDER_EMAIL, sender);
            // initLoader on the first call; later calls use restartLoader so the new sender in
            // args replaces the previous query.
            if (lm.getLoader(LOADER_ID_MESSAGES_LOADER) == null) {
                lm.initLoader(LOADER_ID_MESSAGES_LOADER, args,
                        new MessagesLoaderCallback());
            } else {
                lm.restartLoader(LOADER_ID_MESSAGES_LOADER, args,
                        new MessagesLoaderCallback());
            }
        }
    }

    private class MessagesLoaderCallback extends EmailLoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String senderEmail = args.getString(KEY_SENDER_EMAIL);
            Context context = getContext();
            // Picks a conversation-grouped loader when ConversationHelper reports support,
            // otherwise a per-message loader; both are keyed by the sender's email address.
            if (ConversationHelper.isSupported(context, -2L)) {
                return new MessagesLoader.SenderConversationCursorLoader(context, senderEmail);
            } else {
                return new MessagesLoader.SenderMessagesCursorLoader(context, senderEmail);
            }
        }
        @Override
        public void onLoaderReset(Loader<Cursor> arg0) {
            // do nothing
        }
        @Override
        public void onEmailLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Replaces the adapter's cursor with each new result.
            mListAdapter.swapCursor(cursor);
        }

    }

    /**
     * Display selected favorite icon
     * @param starred boolean flag for favorites
     */
    private void setFavorite(boolean starred) {
        mFavoriteIconView.setImageResource(starred
                ? R.drawable.ic_menu_star_holo_light : R.drawable.ic_menu_star_off_holo_light);
    }

    /**
     * Runs the provider work off the main thread, reading and changing the shared mContactHolder
     * there; only onPostExecute touches the icon.
     */
    private void toggleFavorite() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // contact not loaded yet
                if (mContactHolder == null) {
                    return false;
                }
                // A rawId of 0 means load() found no starred or named raw contact, so a VIP
                // contact is created from the message instead of updating one.
                if (mContactHolder.rawId == 0) {
                    // support adding contact as favorite
                    Address sender = mContactHolder.sender;
                    // starred becomes true only when the add succeeds; on failure control reaches
                    // the final return true, and the icon is redrawn with the unchanged state.
                    if (ContactUtils.addContactAsVip(getContext(), mMessageId,
                            sender.getPersonal(), sender.getAddress())) {
                        mContactHolder.starred = true;
                        return true;
                    }
                } else {
                    // The local flag is flipped before the write, and the update targets the
                    // aggregate contact by holder.id rather than the raw contact id.
                    mContactHolder.starred = !mContactHolder.starred;
                    ContentValues value = new ContentValues();
                    value.put(Contacts.STARRED, mContactHolder.starred);
                    getContext().getContentResolver().update(
                            ContentUris.withAppendedId(Contacts.CONTENT_URI, mContactHolder.id),
                            value, null, null);
                    return true;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // False only when no contact had been loaded, in which case the icon is left
                // alone.
                if (result) {
                    setFavorite(mContactHolder.starred);
                }
            }

        }.execute();
    }

    @Override
    public void onChanged(Context context) {
        // Contact changes rerun the whole lookup for the current sender, refreshing name, star,
        // organization, avatar and message list.
        load();
    }

    /**
     * Result of one contacts lookup: rawId and id stay 0 when no raw contact qualified, and
     * company and title stay null when no organization row was found.
     */
    private static class ContactHolder {
        String displayName;
        long rawId;
        long id;
        boolean starred;
        String company;
        String title;
        Address sender;
        @Override
        public String toString() {
            return "rawId=" + rawId + ",displayName=" + displayName + ",starred="
                    + starred + ",company=" + company + ",title=" + title + ", contactId=" + id;
        }
    }

}
