/*
 * Side panel for the compose screen that shows either a fixed list of quick-reply strings or a
 * checkable contact picker, chosen by the type passed to onOpening. prepare builds the quick-reply
 * adapter once and starts or restarts a background loader. That loader's cursor holds VIP
 * contacts, then a header row, then recent contacts, and its callback creates or refreshes the
 * contacts adapter. Checked contacts are tracked in the adapter's address-keyed selection map,
 * which onOpening seeds from the target recipient view and onClosed posts as an event. The view
 * must be created with an Activity context, because the loader manager is taken from it.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.kcp.pim.commonui.ScaleUtils;
import com.amazon.pim.contacts.RecentContacts;
import com.amazon.pim.platform.widget.PlatImageViewInterface;
import com.amazon.pim.utils.AddressWrapper;
import com.android.common.contacts.AvatarCache;
import com.android.common.contacts.ContactEntry;
import com.android.common.contacts.ContactListView;
import com.android.email.Email;
import com.android.email.R;
import com.android.email.data.ThrottlingCursorLoader;
import com.android.email.events.ComposeRightPanelEvent;
import com.android.email.provider.VIPQueryCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Right panel in the compose activity.
 *
 */
public class RightPanelComposeView extends RelativeLayout implements AdapterView.OnItemClickListener {

    /**
     * Key for this panel's contacts loader in the activity's LoaderManager. prepare looks it up to
     * choose between initLoader and restartLoader.
     */
    private static final int LOADER_ID_CONTACTS_LOADER = 0xFF22;
    /**
     * Stored in the _ID column of the synthetic header row. newView and getItemViewType compare
     * against it to tell the header apart from a contact.
     */
    public static final long HEADER_ID = -2;

    /**
     * The ordinals serve as the adapter's view types, so header views and contact views are
     * recycled separately.
     */
    private static enum ContactItemType {
        Contact, Header;
    }

    /**
     * Column order must match the three index constants below and the order of values in every row
     * the loader adds to its MatrixCursor.
     */
    private static final String[] CONTACTS_PROJECTION = new String[] {
        ContactsContract.CommonDataKinds.Email._ID,
        ContactsContract.CommonDataKinds.Email.DATA,
        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
    };

    private static final int CONTACTS_ID_COLUMN_INDEX = 0;

    private static final int CONTACTS_EMAIL_COLUMN_INDEX = 1;

    private static final int CONTACTS_DISPLAY_NAME_COLUMN_INDEX = 2;

    private TextView mTitleView;

    private TextView mSubTitleView;

    private ListView mListView;

    private View mEmptyView;

    private ComposeRightPanelEvent.Type mType;

    private LayoutInflater mDarkThemeInflater;

    private void init(Context context) {

        // prepare casts getContext() to Activity to reach the loader manager, so any other context
        // is rejected here, up front.
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("RightPanelComposetView must within Activity");
        }

        // Rows are inflated through this dark-theme clone of the inflater, so the panel's own
        // views take that style regardless of the host activity's theme.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context.getApplicationContext(),
                R.style.BaseTheme_Dark);
        mDarkThemeInflater = LayoutInflater.from(context).cloneInContext(ctw);
        mDarkThemeInflater.inflate(R.layout.right_panel_compose_view, this, true);

        mTitleView = (TextView)findViewById(R.id.title);
        mSubTitleView = (TextView)findViewById(R.id.sub_title);
        mListView = (ListView)findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mListView.setOverScrollMode(OVER_SCROLL_NEVER);
        // These dividers shift adapter positions by one. onItemClick reads each row's tag rather
        // than its position, and the dividers have no tag set.
        mListView.addHeaderView(mDarkThemeInflater.inflate(R.layout.dark_divider, null));
        mListView.addFooterView(mDarkThemeInflater.inflate(R.layout.dark_divider, null));
        mEmptyView = findViewById(R.id.empty_view);
        mSelectedText = context.getResources().getString(R.string.right_panel_compose_selected);
    }

    public RightPanelComposeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RightPanelComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightPanelComposeView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Created lazily in prepare and reused on every later open.
     */
    private ArrayAdapter<String> mQuickReplyAdapter;

    /**
     * Null until the first load finishes. Until then, load shows the empty view and onOpening
     * skips seeding the selection.
     */
    private ContactsAdapter mContactsAdapter;

    private void load(ComposeRightPanelEvent.Type type) {

        // Reopening with the type already shown leaves the panel untouched, so the title, adapter
        // and visibility are reset only when the type changes.
        if (mType != null && type == mType) {
            return;
        }

        mType = type;

        // Quick-reply mode needs no loaded data, so the list is shown at once and the subtitle and
        // empty view are hidden.
        if (mType == ComposeRightPanelEvent.Type.QuickReply) {
            mTitleView.setText(R.string.right_panel_compose_reply_message_title);
            mSubTitleView.setVisibility(View.GONE);
            mListView.setAdapter(mQuickReplyAdapter);
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            return;
        }

        mTitleView.setText(R.string.right_panel_compose_new_message_title);
        mSubTitleView.setText(R.string.right_panel_compose_new_message_subtitle);

        // Once data is loaded, the subtitle and empty view follow the row count; for example, a
        // cursor with zero rows shows only the empty view. The list's own visibility stays as the
        // last load or mode left it.
        if (mContactsAdapter != null) {
            mListView.setAdapter(mContactsAdapter);

            if (mContactsAdapter.getCount() == 0) {
                mSubTitleView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mSubTitleView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            // Contacts are not loaded yet, so the empty view shows until onLoadFinished fills the
            // list.
            mSubTitleView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private class ContactsLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new ContactsCursorLoader(getContext());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

            // The first result creates the adapter. Later results from restartLoader swap their
            // cursor into the same adapter, so its selection map survives reloads.
            if (mContactsAdapter == null) {
                mContactsAdapter = new ContactsAdapter(getContext(), cursor);
            } else {
                mContactsAdapter.swapCursor(cursor);
            }

            // In quick-reply mode the new cursor is only stored, and the list keeps the
            // quick-reply adapter until load switches modes.
            if (mType == ComposeRightPanelEvent.Type.ContactsPicker) {
                if (cursor.getCount() == 0) {
                    mListView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                    mSubTitleView.setVisibility(View.GONE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    mSubTitleView.setVisibility(mType != ComposeRightPanelEvent.Type.QuickReply ? View.VISIBLE : View.GONE);
                }
                mListView.setAdapter(mContactsAdapter);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * Loads the VIP contacts, followed by a header row and the recent contacts.
     */
    private static class ContactsCursorLoader extends ThrottlingCursorLoader {

        public ContactsCursorLoader(Context context) {
            // Queries the recent-contacts URI for at most the resource-configured number of rows.
            // The rows are filtered by the selection and ordered most recently contacted first.
            super(context, RecentContacts.getRecentContactsUri(context.getResources().getInteger(R.integer.right_panel_compose_max_recent_contacts)),
                    CONTACTS_PROJECTION,
                    "starred=0 AND last_contacted_data_type=1 AND last_time_contacted>= 0 AND contact_id IN (SELECT _id FROM DEFAULT_DIRECTORY)",
                    null,
                    "last_time_contacted DESC");
        }

        @Override
        public final Cursor loadInBackground() {

            Context context = getContext();
            // The base loader's query for recent contacts. It may return null, in which case only
            // the VIP rows are returned, with no header.
            Cursor recentContacts = super.loadInBackground();
            // This lookup is synchronous, which is acceptable here because loadInBackground runs
            // off the UI thread.
            Map<String, AddressWrapper> vips = VIPQueryCache.getInstance().getVIPEmailAddressesSync(context);

            MatrixCursor cursor = new MatrixCursor(CONTACTS_PROJECTION);
            Cursor cursorWithExtraRow = cursor;

            // Populate all VIPs
            List<AddressWrapper> addressWrappers = new ArrayList<AddressWrapper>(vips.values());
            Collections.sort(addressWrappers, new Comparator<AddressWrapper>() {
                @Override
                public int compare(AddressWrapper lhs, AddressWrapper rhs) {
                    // VIPs without a display name sort first, ordered by address, and named VIPs
                    // follow in name order. For example, (null, b@x), (Zed, z@x), (null, a@x)
                    // becomes a@x, b@x, Zed.
                    return lhs.getPersonal() == null && rhs.getPersonal() == null ? lhs.getAddress().compareTo(rhs.getAddress())
                            : (lhs.getPersonal() == null) ? -1 : (rhs.getPersonal() == null) ? 1
                                    : lhs.getPersonal().compareTo(rhs.getPersonal());
                }
            });
            // Each VIP becomes a row of id, address and display name, in projection order.
            for (AddressWrapper addr : addressWrappers) {
                cursor.addRow(new Object[] {
                        addr.getId(),
                        addr.getAddress(),
                        addr.getPersonal()
                });
            }

            // Merge with a header and the recent contacts.
            if (recentContacts != null) {
                int recentContactsCount = recentContacts.getCount();

                // The header row is added only when recent contacts exist. Because it comes after
                // every VIP row and before the merge, it always sits directly above the first
                // recent contact.
                if (recentContactsCount > 0) {
                    // Add a header before recent contacts
                    cursor.addRow(new Object[] {
                            HEADER_ID,
                            null,
                            context.getString(R.string.recent_contacts)
                    });
                }

                // MergeCursor exposes the VIP and header rows first and the recent contacts after
                // them, as one cursor for the adapter.
                cursorWithExtraRow = new MergeCursor(new Cursor[] { cursorWithExtraRow, recentContacts });
            }

            return cursorWithExtraRow;
        }
    }

    /**
     * Holds the views of a contact row or header row.
     */
    private static class ViewHolder implements AvatarCache.OnLoadedListener {

        public PlatImageViewInterface mAvatarView;

        public TextView mNameView;

        public CheckBox mCheckBox;

        public TextView mAddressView;

        /**
         * The address this row is currently bound to. bindView sets it, and it serves as both the
         * avatar cookie and the selection-map key.
         */
        private String mAddress;

        @Override
        public void onLoaded(Bitmap avatar, String cookie) {
            // Avatars load asynchronously while rows get recycled, so a bitmap is applied only if
            // its cookie still matches the address this holder now shows. Header holders have no
            // address view and ignore any result.
            if (avatar != null && mAddressView != null && cookie != null && cookie.equals(mAddress)) {
                mAvatarView.setImageBitmap(avatar);
            }
        }
    }

    /**
     * A selected recipient held in the selection map. Unchecking flips mSelected in place rather
     * than removing the entry.
     */
    public static class ContactHolder {
        public final String mName;

        public final String mAddress;

        public boolean mSelected;

        public ContactHolder(String address, String name, boolean selected) {
            mName = name;
            mAddress = address;
            mSelected = selected;
        }

        public ContactHolder(ViewHolder holder, boolean selected) {
            // Takes the name from the row's current text and the address from the holder, so the
            // row must already be bound.
            this(holder.mAddress, holder.mNameView.getText().toString(), selected);
        }
    }

    private class ContactsAdapter extends CursorAdapter {
        /**
         * Supplies the scaled avatar width read in the constructor, and a zero radius so avatars
         * are not rounded.
         */
        private final AvatarCache.Configuration mAvatarConfig = new AvatarCache.Configuration() {
            @Override
            public int getAvatarWidth() {
                return mAvatarWidth;
            }

            @Override
            public float getRoundingRadius() {
                return 0f;
            }
        };

        private int mAvatarWidth;

        public ContactsAdapter(Context context, Cursor c) {
            super(context, c, false /* autoRequery */);

            mAvatarWidth = ScaleUtils.getScaledPixelSize(context.getResources(), R.dimen.message_view_header_sender_icon_width);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // newView created this view for the same row type, so the tag is always a ViewHolder.
            ViewHolder holder = (ViewHolder)view.getTag();
            String name = cursor.getString(CONTACTS_DISPLAY_NAME_COLUMN_INDEX);
            holder.mNameView.setText(name);

            // Assign selected state
            if (holder.mAddressView != null) {
                // Reached only for contact rows. Header holders have no address view and show just
                // the name set above.
                String address = cursor.getString(CONTACTS_EMAIL_COLUMN_INDEX);
                holder.mAddress = address;
                // The check state comes from the selection map, not the recycled view, so a row
                // scrolled back into view shows its saved state. A checked row shows the selected
                // label in place of its address.
                ContactHolder selected = mSelectedMap.get(address);
                boolean checked = selected != null && selected.mSelected;
                holder.mCheckBox.setChecked(checked);
                holder.mAddressView.setText(checked ? mSelectedText : address);

                boolean isVip = VIPQueryCache.isVIPMessage(address);
                Bitmap cachedPhoto = AvatarCache.getAvatarFromCache(address, name, isVip, mAvatarConfig);
                // A cached bitmap is used directly unless it is missing or recycled. Otherwise the
                // holder acts as the listener and fills the avatar once it loads, provided it is
                // still bound to this address.
                if (cachedPhoto == null || cachedPhoto.isRecycled()) {
                    AvatarCache.loadAsync(context, address, name, isVip, mAvatarConfig, holder);
                } else {
                    holder.mAvatarView.setImageBitmap(cachedPhoto);
                }
            }
        }

        /**
         * Selections keyed by email address. An entry persists with mSelected false after
         * unchecking, and onOpening clears the whole map on each contacts-picker open.
         */
        private Map<String, ContactHolder> mSelectedMap = new HashMap<String, ContactHolder>();

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            final ViewHolder holder = new ViewHolder();
            View view;

            // The header row gets a plain text layout with only the name view set. bindView relies
            // on this to skip the contact-only work.
            if (cursor.getLong(CONTACTS_ID_COLUMN_INDEX) == HEADER_ID) {
                view = mDarkThemeInflater.inflate(R.layout.right_panel_compose_contact_header, null);
                holder.mNameView = (TextView)view;
            } else {
                view = mDarkThemeInflater.inflate(R.layout.right_panel_contact_item, null);
                holder.mNameView = (TextView)view.findViewById(R.id.name);
                holder.mAddressView = (TextView)view.findViewById(R.id.address);
                holder.mCheckBox = (CheckBox)view.findViewById(R.id.check_box);
                // A tap on the checkbox itself has already toggled it, so its new state is passed
                // along. Taps elsewhere on the row go through onItemClick instead.
                holder.mCheckBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performCheckedChanged(holder, holder.mCheckBox.isChecked());
                    }
                });
                holder.mAvatarView = (PlatImageViewInterface)view.findViewById(R.id.avatar);
            }

            view.setTag(holder);

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // Get the right view type after cursor rewind.
            Cursor cursor = getCursor();
            // Reads the id at this position to tell a header from a contact. As a side effect, it
            // moves the adapter's shared cursor.
            cursor.moveToPosition(position);
            return cursor.getLong(CONTACTS_ID_COLUMN_INDEX) == HEADER_ID ? ContactItemType.Header.ordinal()
                    : ContactItemType.Contact.ordinal();
        }

        @Override
        public int getViewTypeCount() {
            // Two types, matching the enum, so the list keeps a separate recycle pool for each.
            return ContactItemType.values().length;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Quick-reply rows are text views, and the tapped text is posted as the reply event.
        if (mType == ComposeRightPanelEvent.Type.QuickReply) {
            if (view instanceof TextView) {
                Email.postEvent(new ComposeRightPanelEvent(((TextView)view).getText().toString()));
            }
        } else {
            ViewHolder holder = (ViewHolder)view.getTag();
            // Divider rows have no tag and header rows have no checkbox, so taps on either do
            // nothing.
            if (holder != null && holder.mCheckBox != null) {
                performCheckedChanged(holder, !holder.mCheckBox.isChecked());
            }
        }
    }

    /**
     * Keeps the checkbox, the selection-map entry and the address label in step. Both checkbox
     * taps and row taps call it.
     */
    private void performCheckedChanged(final ViewHolder viewHolder, boolean checked) {
        viewHolder.mCheckBox.setChecked(checked);
        String address = viewHolder.mAddress;

        ContactHolder contact = mContactsAdapter.mSelectedMap.get(address);

        if (checked) {
            // The first check of an address adds an entry built from the row; checking it again
            // reuses that entry.
            if (contact == null) {
                contact = new ContactHolder(viewHolder, true /* selected */);
                mContactsAdapter.mSelectedMap.put(address, contact);
            } else {
                contact.mSelected = true;
            }

            viewHolder.mAddressView.setText(mSelectedText);
        } else {
            // Unchecking keeps the entry but clears its flag, and restores the address in place of
            // the selected label.
            if (contact != null) {
                contact.mSelected = false;
            }

            viewHolder.mAddressView.setText(viewHolder.mAddress);
        }
    }

    /**
     * Label shown in a checked row's address line; it is read once in init.
     */
    private String mSelectedText;

    /**
     * The recipient view the panel was opened for. onOpening seeds the selection from it when it
     * is a ContactListView.
     */
    private View mTargetView;

    @SuppressWarnings("unchecked")
    public void prepare() {
        // The quick-reply strings come from a resource array, and the adapter is built only once.
        if (mQuickReplyAdapter == null) {
            Context context = getContext();
            mQuickReplyAdapter = new ArrayAdapter<String>(context, R.layout.quick_reply_item,
                    context.getResources().getStringArray(R.array.quick_reply_strings));
        }

        LoaderManager lm = ((Activity)getContext()).getLoaderManager();
        // The first call creates the loader. Later calls restart it, so each prepare reloads
        // contacts, and the callback swaps the new cursor into the existing adapter.
        if (lm.<Cursor>getLoader(LOADER_ID_CONTACTS_LOADER) == null) {
            lm.initLoader(LOADER_ID_CONTACTS_LOADER, null, new ContactsLoaderCallback());
        } else {
            lm.restartLoader(LOADER_ID_CONTACTS_LOADER, null, new ContactsLoaderCallback());
        }
    }

    public void onClosed() {
        // Posts the whole selection map, unchecked entries included, but only if any entry was
        // added since the last contacts-picker open.
        if (mContactsAdapter != null && !mContactsAdapter.mSelectedMap.isEmpty()) {
            Email.postEvent(new ComposeRightPanelEvent(mContactsAdapter.mSelectedMap));
        }
    }

    public void onOpening(View targetView, ComposeRightPanelEvent.Type type) {
        // load runs first, so the title, adapter and empty view match the type before the
        // selection is seeded.
        load(type);

        mTargetView = targetView;

        if (mContactsAdapter != null && type == ComposeRightPanelEvent.Type.ContactsPicker) {
            Map<String, ContactHolder> selectedMap = mContactsAdapter.mSelectedMap;
            // Each contacts-picker open starts from the recipients already in the target view. The
            // map is cleared and refilled with them as selected, keyed by their contact data.
            selectedMap.clear();
            if (mTargetView instanceof ContactListView) {
                ContactListView clv = (ContactListView)mTargetView;
                List<ContactEntry> contacts = java.util.Arrays.asList(clv.getEntries());
                for (ContactEntry c : contacts) {
                    String address = c.getContactData();
                    selectedMap.put(address, new ContactHolder(address, c.getDisplayName(), true));
                }
            }

            // Rebinds the visible rows so their checkboxes reflect the seeded map.
            mContactsAdapter.notifyDataSetChanged();
        }
    }
}
