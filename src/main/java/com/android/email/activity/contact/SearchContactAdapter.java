/*
 * Searches contacts for an address-entry list and shows the hits as cursor-backed partitions. A
 * filter from getFilter runs two queries on a worker thread, one against the app's mail contact
 * table and one against the platform email filter. It merges them into a first partition, with
 * each lowercase address kept once. When those results are published, if the query is non-empty,
 * the network is connected and directories were loaded, one filter per directory starts, and each
 * result set is appended as a further partition that skips addresses already shown. The directory
 * list loads in the background at construction under lock, and the merged-address cache is shared
 * between threads under cacheLock.
 */
package com.android.email.activity.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.android.email.AvatarLoader;
import com.android.email.ContactAvatarManager;
import com.android.email.R;
import com.android.email.view.SimpleViewHolder;
import com.android.emailcommon.provider.MailContact;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Partition 0 always holds the merged default results. Directory partitions follow in the order
 * their searches complete. Every row has two columns: display name at index 0 and address at index
 * 1.
 */
public class SearchContactAdapter extends MultiCursorPartitionAdapter<SimpleViewHolder>
        implements Filterable, ContactAdapter {
    /**
     * Every contact and directory query in this adapter goes through this resolver.
     */
    protected ContentResolver contentResolver;
    // Cache for directory partitions, keyed by a directory Id.
    private HashMap<Long, DirectoryPartition> directoryPartitions;
    // Cache for the recipients query, keyed by an address.
    private LinkedHashMap<String, String> recipientsByAddress;
    /**
     * Lowercase addresses already placed in some directory partition during the current search. It
     * is cleared in refreshDirectoryPartitions, so each new query starts deduplicating from
     * scratch.
     */
    private HashSet<String> seenAddresses;
    // A lock guarding access to directories info.
    private final Object lock = new Object();
    // Guards recipientsByAddress and matchedAddresses, which are used on worker and UI threads.
    private final Object cacheLock = new Object();
    /**
     * Filled on a background thread by loadDirectoryList and read by refreshDirectoryPartitions;
     * both hold lock while touching it.
     */
    private ArrayList<DirectoryObject> directories;
    /**
     * When false, publishing the default results never starts any directory search.
     */
    private boolean directorySearchEnabled;
    /**
     * Trimmed text of the last published constraint. bindItemView uses it to highlight matches,
     * and the default filter starts directory searches only when it is non-empty.
     */
    private String lastQuery;
    /**
     * Avatar size in pixels, read from dimension resources in init and passed to avatarLoader for
     * every bound row.
     */
    public int avatarWidth;
    public int avatarHeight;
    private ContactAvatarManager avatarManager = null;
    private AvatarLoader avatarLoader;
    private Context context;
    /**
     * Original-case address to display name for rows whose local part equals the query. These are
     * listed ahead of all other default results.
     */
    private HashMap<String, String> matchedAddresses;
    /**
     * Passed to every directory filter's filter call, so this listener is told each time a
     * directory search finishes.
     */
    private Filter.FilterListener filterListener;
    /**
     * Column names of every MatrixCursor built here and of the platform email query, so
     * getString(0) and getString(1) mean name and address everywhere.
     */
    private static final String[] contactProjection = {
            "display_name", "data1"};

    /**
     * Builds a WHERE clause that matches the query as a substring of any of four columns. Single
     * quotes are doubled so the text stays inside the SQL literal. Slash is the LIKE escape
     * character, so existing slashes are doubled first, and only then are % and _ prefixed with a
     * slash to match literally. For example, "a_b%" becomes "a/_b/%", giving displayName LIKE
     * '%a/_b/%%' ESCAPE '/'. Doubling slashes after adding those prefixes would turn them into
     * literal slashes.
     */
    public static String buildSelection(String rawQuery) {
        // Escape character should also be escaped, otherwise caller can add their
        // own wildcards
        final String query = rawQuery.replaceAll("'", "''").replaceAll("\"",
                "\\\"").replaceAll("/", "//").replaceAll("%", "/%").replaceAll("_", "/_"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
        return "(( displayName LIKE '%" + query + "%' ESCAPE '/')"
                + " OR ( address LIKE '%" + query + "%' ESCAPE '/')"
                + " OR ( pinYin LIKE '%" + query + "%' ESCAPE '/')"
                + " OR ( pinYinFirstLetter LIKE '%" + query + "%' ESCAPE '/'))";
    }

    /**
     * One result row, built on a filter's worker thread and turned back into a cursor row in
     * publishResults.
     */
    public static class Recipient {
        public String displayName;

        public String address;
    }

    /**
     * In-memory copy of one directory row, made in loadDirectoryList so later searches need no
     * directory query.
     */
    static class DirectoryObject {
        public long directoryId;

        public String displayName;

        public String accountName;

        public String accountType;

        public String directoryName;
    }

    /**
     * The order of projection fixes the indexes read in loadDirectoryList: 0 id, 1 account name, 2
     * account type, 3 display name, 4 package name, 5 type resource id, 6 visibility flag.
     */
    static class DirectoryListQuery {
        public static final Uri contentUri = ContactsContract.Directory.CONTENT_URI;

        public static final String[] projection = new String[] {
                "_id", "accountName", "accountType", "displayName",
                "packageName", "typeResourceId", "is_visible"
        };
    }

    // Specialized partition class for directory partitions
    private class DirectoryPartition extends Partition {
        /**
         * The query this partition was prepared for. onDirectoryResults drops any result whose
         * constraint differs, so a slow directory answer to an older query never shows.
         */
        public CharSequence constraint;

        public long directoryId;

        public String displayName;

        public String accountName;

        public String accountType;

        public String directoryName;

        /**
         * Created lazily in startDirectoryFilters and kept with the partition, which
         * refreshDirectoryPartitions reuses across queries.
         */
        public DirectoryPartitionFilter partitionFilter;

        public DirectoryPartition() {
            super(false, false);
        }
    }

    /**
     * Rebuilds directoryPartitions for a new constraint and returns true only if the network is
     * connected and at least one directory is loaded. For each directory it reuses the partition
     * currently in the adapter, otherwise the one from the previous map, otherwise a new one, so
     * an existing partitionFilter survives.
     */
    private boolean refreshDirectoryPartitions(CharSequence constraint) {
        // The old map is copied before clearing so its partitions can still be reused below.
        HashMap<Long, DirectoryPartition> oldPartitions = new HashMap<Long, DirectoryPartition>();
        oldPartitions.putAll(directoryPartitions);
        directoryPartitions.clear();
        seenAddresses.clear();

        // Get ConnectivityManager service
        ConnectivityManager connectivityManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Get active network info
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // check network status
        boolean isNetWorkAlive = networkInfo != null && networkInfo.isConnected();
        // Offline, the map has already been emptied, so any directory results still arriving for
        // an earlier query find no partition and are dropped.
        if (!isNetWorkAlive) {
            return false;
        }

        // Holding lock keeps the background loadDirectoryList from clearing the list while it is
        // iterated.
        synchronized (lock) {
            for (final DirectoryObject directory: directories) {
                long directoryId = directory.directoryId;
                DirectoryPartition newPartition = findDirectoryPartition(directoryId);
                if (newPartition == null) {
                    newPartition = oldPartitions.get(directoryId);
                }

                if (newPartition == null) {
                    newPartition = new DirectoryPartition();
                }

                newPartition.directoryId = directoryId;
                // The constraint stamped here is what onDirectoryResults compares against before
                // accepting results.
                newPartition.constraint = constraint;
                newPartition.displayName = directory.displayName;
                newPartition.accountName = directory.accountName;
                newPartition.accountType = directory.accountType;
                newPartition.directoryName = directory.directoryName;
                directoryPartitions.put(directoryId, newPartition);
            }
        }

        // Returns false when no directories have loaded yet, for example right after construction.
        return directoryPartitions.size() > 0;
    }

    /**
     * Queries one directory on Filter's worker thread, then hands the rows to onDirectoryResults
     * on the UI thread.
     */
    private final class DirectoryPartitionFilter extends Filter {
        private final long directoryId;

        public DirectoryPartitionFilter(int partition, long directoryId) {
            this.directoryId = directoryId;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint is treated as empty, and surrounding whitespace is trimmed. An
            // empty filter produces an empty list without querying.
            final String filter = constraint == null ? ""
                    : constraint.toString().trim();

            FilterResults results = new FilterResults();
            ArrayList<Recipient> recipients = new ArrayList<Recipient>();

            if (!TextUtils.isEmpty(filter)) {
                Cursor cursor = null;

                try {
                    // Get the first set of results to populate the list with
                    // something,
                    // even if the search typically takes a long time to
                    // complete.
                    cursor = queryContacts(filter, true, false, directoryId);
                    // The query may return null or no rows; both leave the list empty.
                    if (cursor != null && cursor.getCount() > 0) {
                        // Rewinds before the moveToNext loop so the first row is not skipped
                        // whatever the cursor's starting position.
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            // Rows with fewer than two columns are skipped, so getString(1) is
                            // never read from them.
                            if (cursor.getColumnCount() <= 1) {
                                continue;
                            }
                            Recipient recipient = new Recipient();
                            recipient.displayName = cursor.getString(0);
                            recipient.address = cursor.getString(1);
                            recipients.add(recipient);
                        }
                    }

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            results.values = recipients;
            return results;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, where the adapter's partitions may safely change.
            ArrayList<Recipient> recipients = (ArrayList<Recipient>)results.values;
            onDirectoryResults(constraint, directoryId, recipients);
            // Filter passes results.count to the FilterListener after publishResults returns, so
            // the listener sees the adapter's total item count, including this partition.
            results.count = getItemCount();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return null;
        }
    }

    /**
     * Directory loading starts inside init, so searches made before it finishes see no
     * directories.
     */
    public SearchContactAdapter(Context context) {
        super(context);
        lastQuery = null;
        directorySearchEnabled = true;
        matchedAddresses = new HashMap<String, String>();
        filterListener = null;
        init(context);
    }

    private void collectMatches(final String address, final Cursor cursor) {
        String addr = address;
        if (null == cursor || cursor.getCount() <= 0) {
            return;
        }

        int index = addr.indexOf("@"); //$NON-NLS-1$
        if (index >= 0) {
            addr = addr.substring(0, index);
        }

        String data1;
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            data1 = cursor.getString(1);
            index = data1.indexOf("@"); //$NON-NLS-1$
            String start = data1;
            if (index >= 0) {
                start = data1.substring(0, index);
            }

            if (start.equals(addr) && !recipientsByAddress.containsKey(data1.toLowerCase())) {
                recipientsByAddress.put(cursor.getString(1).toLowerCase(), cursor.getString(0));

                matchedAddresses.put(cursor.getString(1), cursor.getString(0));
            }
        }
    }

    /**
     * Linear scan of the adapter's current partitions that returns the first DirectoryPartition
     * with this id, or null.
     */
    private DirectoryPartition findDirectoryPartition(long directoryId) {
        int count = super.getPartitionCount();
        for (int i = 0; i < count; i++) {
            Partition pt = super.getPartition(i);
            if (pt instanceof DirectoryPartition) {
                DirectoryPartition dp = (DirectoryPartition)pt;
                if (dp.directoryId == directoryId) {
                    return dp;
                }
            }
        }
        return null;
    }

    /**
     * All collections are created before startLoadingDirectories, because the background task
     * clears and fills directories right away.
     */
    private void init(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
        recipientsByAddress = new LinkedHashMap<String, String>();
        seenAddresses = new HashSet<String>();
        directoryPartitions = new HashMap<Long, SearchContactAdapter.DirectoryPartition>();
        directories = new ArrayList<SearchContactAdapter.DirectoryObject>();

        // initial default avatar size
        avatarWidth = context.getResources().getDimensionPixelSize(
                R.dimen.message_list_avator_width);
        avatarHeight = context.getResources().getDimensionPixelSize(
                R.dimen.message_list_avator_height);

        startLoadingDirectories();
    }

    /**
     * The whole load holds lock, so refreshDirectoryPartitions sees either the previous list or
     * the complete new one, never a half-filled list.
     */
    private void startLoadingDirectories() {
        EmailAsyncTask.runAsync(new Runnable() {

            @Override
            public void run() {
                synchronized (lock) {
                    loadDirectoryList();
                }
            }
        });
    }

    /**
     * Compared against two fixed names. The caller passes the value of the account type column.
     */
    private boolean isExchangePackage(String packageName) {
        return "com.android.exchange".equals(packageName)
                || "com.google.android.exchange".equals(packageName);
    }

    /**
     * Load directory list from Contact Directory Providers. Will be called from
     * background thread. Clears and refills the directory list.
     */
    private void loadDirectoryList() {
        // Clearing first keeps a repeated load from duplicating entries.
        directories.clear();

        // The selection excludes two directory ids. Rows are then filtered again below by
        // visibility and account type.
        Cursor cursor = contentResolver.query(DirectoryListQuery.contentUri,
                DirectoryListQuery.projection,
                "_id!=1 AND _id!=0", null,
                null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                PackageManager packageManager = getContext().getPackageManager();

                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    // only visible directories
                    if (cursor.getInt(6) != 1) { // is_visible == 1
                        continue;
                    }
                    if (!isExchangePackage(cursor.getString(2))) { // account_type
                        continue;
                    }
                    DirectoryObject directory = new DirectoryObject();
                    directory.directoryId = cursor.getLong(0);
                    directory.displayName = cursor.getString(3);
                    directory.accountName = cursor.getString(1);
                    directory.accountType = cursor.getString(2);

                    String packageName = cursor.getString(4); // package_name
                    int resourceId = cursor.getInt(5); // typeResourceId
                    // The readable name is looked up only when both a package and a resource id
                    // are present. If the lookup fails it is logged, directoryName stays null and
                    // the directory is still added.
                    if (packageName != null && resourceId != 0) {
                        try {
                            Resources resources = packageManager
                                    .getResourcesForApplication(packageName);
                            directory.directoryName = resources.getString(resourceId);
                            if (directory.directoryName == null) {
                                Log.e("SearchContactAdapter", "Cannot resolve directory name: " //$NON-NLS-1$ //$NON-NLS-2$
                                        + resourceId + "@" + packageName); //$NON-NLS-1$
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e("SearchContactAdapter", "Cannot resolve directory name: "//$NON-NLS-1$ //$NON-NLS-2$
                                    + resourceId + "@" + packageName, e);//$NON-NLS-1$
                        }
                    }
                    directories.add(directory);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Add the results of a directory search query as a new partition.
     * 
     * @param constraint Filter constraint string.
     * @param directoryId Directory Partition which contains the result.
     * @param recipients Recipient result.
     */
    private void onDirectoryResults(CharSequence constraint, long directoryId,
            ArrayList<Recipient> recipients) {

        // Runs on the UI thread for each completed directory search. Results are accepted only if
        // the directory still has a partition prepared for this exact constraint.
        DirectoryPartition dp = directoryPartitions.get(directoryId);
        // check if the address partition is still valid
        if (dp == null || !TextUtils.equals(constraint, dp.constraint)) {
            return;
        }

        // Removing the entry makes this one-shot: a second result for the same directory and query
        // returns at the check above.
        directoryPartitions.remove(directoryId);

        String address;
        MatrixCursor cursor = new MatrixCursor(contactProjection);
        // The lock is held because the default filter's worker thread may be rebuilding
        // recipientsByAddress at the same moment.
        synchronized (cacheLock) {
            for (Recipient recipient: recipients) {
                // skip addresses already shown by the default partition or by
                // another directory.
                address = recipient.address.toLowerCase();
                if (recipientsByAddress.containsKey(address) || seenAddresses.contains(address)) {
                    continue;
                }

                seenAddresses.add(address);

                MatrixCursor.RowBuilder rb = cursor.newRow();
                rb.add(recipient.displayName);
                rb.add(recipient.address);
            }
        }

        // Notification is paused so that adding the partition and setting its cursor reach
        // observers as one change. The new partition is last, hence index count minus one.
        changeAutoNotify(false);
        addPartition(dp);
        changeCursor(getPartitionCount() - 1, cursor);
        changeAutoNotify(true);
    }

    /**
     * Two modes. With isAutoCompOnlyMode it queries MailContact using buildSelection, grouped by
     * lowercase address and sorted by accountKey then pinYin case-insensitively, with columns
     * aliased to display_name and data1 so both modes share column names. Otherwise it queries the
     * platform email filter URI with the query as a path segment, sorted by sort_key;
     * directoryMode then adds the directory id and a limit of 20 rows. directoryMode has no effect
     * in the first mode.
     */
    private Cursor queryContacts(String filter, boolean directoryMode, boolean isAutoCompOnlyMode,
            long directoryId) {
        Cursor cursor = null;
        StringBuilder sortBy = new StringBuilder();

        if (isAutoCompOnlyMode) {
            sortBy.append("accountKey , pinYin COLLATE NOCASE ASC "); //$NON-NLS-1$

            String[] column = new String[] {
                    "displayName AS display_name", //$NON-NLS-1$
                    "address AS data1", //$NON-NLS-1$
            };
            Uri uri = MailContact.contentUri.buildUpon()
                    .appendQueryParameter("group_by", "addressLowercase").build();//$NON-NLS-1$
            cursor = contentResolver.query(uri, column, buildSelection(filter), null,
                    sortBy.toString());
        } else {
            sortBy.append("sort_key");

            Uri contentUri = ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI
                    .buildUpon()
                    .appendPath(filter)
                    .appendQueryParameter("use_custom_order",
                            String.valueOf(true))
                    .appendQueryParameter("remove_duplicate_entries",
                            String.valueOf(true)).build();

            if (directoryMode) {
                contentUri = contentUri.buildUpon()
                        .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                                String.valueOf(directoryId))
                        .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, String.valueOf(20))
                        .build();
            }
            cursor = contentResolver.query(contentUri, contactProjection, null, null,
                    sortBy.toString());
        }

        return cursor;
    }

    /**
     * Clear any caches held by this adapter.
     */
    public void clearCaches() {
        if (directoryPartitions != null) {
            directoryPartitions.clear();
        }
        synchronized (cacheLock) {
            if (recipientsByAddress != null) {
                recipientsByAddress.clear();
            }
            if (matchedAddresses != null) {
                matchedAddresses.clear();
            }
        }
        if (seenAddresses != null) {
            seenAddresses.clear();
        }
        super.clearPartitions();
    }

    /**
     * Start filtering all directories: start loading partial results, and
     * request limited results for any directories that need them.
     */
    private void startDirectoryFilters() {
        // Nothing to start when refreshDirectoryPartitions found no directories.
        if (directoryPartitions.size() <= 0) {
            return;
        }

        changeAutoNotify(false);
        changeAutoNotify(true);

        // Each filter runs asynchronously, so directories answer independently and each becomes
        // its own partition in the order it completes.
        for (DirectoryPartition partition: directoryPartitions.values()) {
            // Create a partition filter on demand
            if (partition.partitionFilter == null) {
                partition.partitionFilter = new DirectoryPartitionFilter(-1, partition.directoryId);
            }

            // Start the directory query - the results will be collected later
            partition.partitionFilter.filter(partition.constraint, filterListener);
        }
    }

    /**
     * Global icon visibility is reset to false before being set, because recycled holders may
     * carry it from a directory row. Avatar comes from avatarLoader when set and non-null;
     * otherwise avatarManager builds one from the display name.
     */
    @Override
    protected void bindItemView(SimpleViewHolder holder, int partitionIndex, Cursor cursor, int position) {
        View view = holder.itemView;
        final String displayName = cursor.getString(0);
        final String address = cursor.getString(1);

        ContactListItemView contactView = (ContactListItemView)view;
        contactView.setmGlobalIconVisibility(false);
        contactView.setNameText(displayName, lastQuery);
        contactView.setAddressText(address, lastQuery);
        // The address is stored as the view's tag so click handlers can read it without the
        // cursor.
        view.setTag(address);

        Partition part = getPartition(partitionIndex);

        if (part instanceof DirectoryPartition) {
            // change the global icon
            contactView.setmGlobalIconVisibility(true);
        }

        // Load email avatar
        Drawable avatar = null;
        if (null != avatarLoader) {
            avatar = avatarLoader.getAvatar(address, displayName, avatarWidth, avatarHeight);
        }

        if (null != avatar) {
            contactView.setAvatarPhoto(avatar);
        } else {
            // setAvatarManager must have been called before rows bind, unless avatarLoader always
            // supplies an avatar.
            contactView.setAvatarPhoto(avatarManager.getAvatar(displayName));
        }
    }

    /**
     * Every view type gets the same ContactListItemView.
     */
    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContactListItemView view = new ContactListItemView(parent.getContext(), null);
        return new SimpleViewHolder(view);
    }

    public void setAvatarManager(ContactAvatarManager avatarManager) {
        this.avatarManager = avatarManager;
    }

    /**
     * Must be set before a search starts for directory completions to be reported.
     */
    public void setFilterListener(Filter.FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public void setLastQuery(String lastQuery) {
        this.lastQuery = lastQuery;
    }

    public void setAvatarLoader(AvatarLoader avatarLoader) {
        this.avatarLoader = avatarLoader;
    }

    /**
     * Builds partition 0. Rows come out in this order: exact local-part matches first, then mail
     * contact rows, then platform contact rows, with each lowercase address appearing once.
     */
    private final class DefaultPartitionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            final String filter = constraint == null ? ""
                    : constraint.toString().trim();

            final FilterResults results = new FilterResults();
            ArrayList<Recipient> recipients = new ArrayList<Recipient>();

            Cursor cursorFn = null;
            Cursor cursorEn = null;
            try {
                if (!TextUtils.isEmpty(filter)) {
                    // Both queries are skipped for an empty filter; collectMatches then returns at
                    // its null check and the result is an empty list.
                    cursorEn = queryContacts(filter, false, true, -1);
                    cursorFn = queryContacts(filter, false, false, -1);
                }
                // The whole merge holds cacheLock because directory results on the UI thread read
                // recipientsByAddress.
                synchronized (cacheLock) {
                    // Clear the caches from the previous query.
                    recipientsByAddress.clear();
                    matchedAddresses.clear();

                    // The platform cursor goes first, so for an exact match found in both sources
                    // the platform display name is kept.
                    collectMatches(filter, cursorFn);
                    collectMatches(filter, cursorEn);

                    // matchedAddresses is a HashMap, so the order among exact matches is not
                    // defined.
                    for (Map.Entry<String, String> entry: matchedAddresses.entrySet()) {
                        Recipient recepient = new Recipient();
                        recepient.displayName = entry.getValue();
                        recepient.address = entry.getKey();
                        recipients.add(recepient);
                    }

                    if (null != cursorEn) {
                        String displayName = null;
                        String address = null;

                        cursorEn.moveToPosition(-1);
                        while (cursorEn.moveToNext()) {
                            displayName = cursorEn.getString(0);
                            address = cursorEn.getString(1);

                            if (!recipientsByAddress.containsKey(address.toLowerCase())) {
                                recipientsByAddress.put(address.toLowerCase(), displayName);
                                Recipient recepient = new Recipient();
                                recepient.displayName = displayName;
                                recepient.address = address;
                                recipients.add(recepient);
                            }
                        }
                    }

                    if (cursorFn != null && cursorFn.getCount() > 0) {
                        String displayName = null;
                        String address = null;
                        cursorFn.moveToPosition(-1);
                        while (cursorFn.moveToNext()) {
                            displayName = cursorFn.getString(0);
                            address = cursorFn.getString(1);

                            // Add a new entry to the cache
                            if (!recipientsByAddress.containsKey(address.toLowerCase())) {
                                recipientsByAddress.put(address.toLowerCase(), displayName);
                                Recipient recepient = new Recipient();
                                recepient.displayName = displayName;
                                recepient.address = address;
                                recipients.add(recepient);
                            }
                        }
                    }
                }
            } finally {
                // Both cursors are closed in finally, even if a query or the merge throws.
                if (null != cursorEn) {
                    cursorEn.close();
                }

                if (null != cursorFn) {
                    cursorFn.close();
                }
            }

            results.values = recipients;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Right now, we have a new set of cursor, let's copy data
            // and clear the old list of directories

            if (null != constraint) {
                // lastQuery is updated on the UI thread before rows are rebound; a null constraint
                // keeps the previous value.
                setLastQuery(constraint.toString().trim());
            }

            @SuppressWarnings("unchecked")
            ArrayList<Recipient> recipients = (ArrayList<Recipient>)results.values;

            changeAutoNotify(false);

            MatrixCursor cursor = new MatrixCursor(contactProjection);
            for (Recipient recipient: recipients) {
                MatrixCursor.RowBuilder rb = cursor.newRow();
                rb.add(recipient.displayName);
                rb.add(recipient.address);
            }

            // Clearing drops all old directory partitions along with the previous default rows, so
            // the new default partition is at index 0.
            clearPartitions();
            addNewPartition(false, false);
            changeCursor(0, cursor);

            // The refresh call has side effects: it rebuilds directoryPartitions and stamps this
            // constraint on each. It runs only when the two earlier conditions hold.
            if (directorySearchEnabled && !TextUtils.isEmpty(lastQuery)
                    && refreshDirectoryPartitions(constraint)) {
                startDirectoryFilters();
            }
            changeAutoNotify(true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return null;
        }

    }

    /**
     * A new instance is returned on every call, so pending requests are not shared between
     * callers.
     */
    @Override
    public Filter getFilter() {
        return new DefaultPartitionFilter();
    }

    /**
     * @see com.android.email.activity.contact.ContactAdapter#getName(int)
     */
    @Override
    public String getName(int position) {
        String name = null;
        // getItem yields the cursor for this position, or null; column 0 holds the display name.
        Cursor cursor = (Cursor)this.getItem(position);
        if (null != cursor) {
            name = cursor.getString(0);
        }
        return name;
    }

    /**
     * @see com.android.email.activity.contact.ContactAdapter#getAddress(int)
     */
    @Override
    public String getAddress(int position) {
        String address = null;
        // Column 1 holds the address in both the default and directory cursors.
        Cursor cursor = (Cursor)this.getItem(position);
        if (null != cursor) {
            address = cursor.getString(1);
        }
        return address;
    }

    /**
     * @see com.android.email.activity.contact.ContactAdapter#getLowercaseAddress(int)
     */
    @Override
    public String getLowercaseAddress(int position) {
        // Returns null when there is no row at this position.
        String address = getAddress(position);
        return address != null ? address.toLowerCase() : null;
    }

}
