/*
 * Builds the suggestion list for a recipient-entry field from device contacts, a mail contact
 * store, saved recipient groups and, optionally, remote contact directories. loadFilterResults
 * runs the local queries and returns three lists. publishOtherResults merges those lists into one
 * cursor partition, then decides whether to prepare directory partitions and a global-search
 * header. Each directory partition is searched through its own filter; loadDirectoryResults and
 * publishDirectoryOther turn the hits into a separate partition per directory. seenAddressNames,
 * seenEmails and partitionsById carry state between these steps so an address already listed is
 * not listed again. The directory list is loaded on a shared background looper thread and reloaded
 * after the directories provider reports a change.
 */
package com.android.email.adapter;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.MzUtility;
import com.android.email.R;
import com.android.email.RecipientsManager;
import com.android.email.activity.contact.SearchContactAdapter;
import com.android.emailcommon.provider.MailContact;
import com.meizu.commonwidget.CompositeCursorAdapterMz;
import com.meizu.commonwidget.RecipientBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailRecipientAdapter extends RecipientBaseAdapter {
    protected final ContentResolver contentResolver;
    /**
     * Directory partitions for the current filter that have not yet published results.
     * publishDirectoryOther removes each entry as its directory answers, so an empty map means
     * every directory has reported or the search was dropped.
     */
    private HashMap<Long, DirectoryPartition> partitionsById;
    /**
     * Maps a lowercased address to its display name for everything shown by the local search. It
     * is filled in loadFilterResults and read by loadDirectoryResults to skip directory rows that
     * are already listed.
     */
    private LinkedHashMap<String, String> seenAddressNames;

    /**
     * Addresses whose part before '@' equals the typed text's part before '@', keyed by the
     * address in its original case and mapped to a name. These become the first list of results.
     */
    private HashMap<String, String> addressNames = new HashMap<String, String>();
    /**
     * Exact-case addresses already taken from a directory during the current search, so that a
     * second directory cannot add the same address. updatePartitions clears it.
     */
    private HashSet<String> seenEmails;
    /**
     * When non-null, a directory whose account name and type both equal this account's becomes
     * currentPartition.
     */
    private Account account;
    /**
     * Filled on the worker thread by loadDirectoryList and read by updatePartitions, with both
     * accesses under lock.
     */
    private ArrayList<DirectoryObject> directories;
    private boolean globalSearchEnabled = true;
    /**
     * Controls the header: false shows the disabled "searching" text, true shows the enabled
     * global-search text.
     */
    private boolean globalSearchReady;
    /**
     * Partition of the directory that belongs to account, or null. currentPosition is its index
     * among the adapter's partitions, or -1.
     */
    private DirectoryPartition currentPartition;
    private int currentPosition;

    /**
     * Set when a directory search starts with no local hits and the list has been cleared. Any
     * local hit resets it.
     */
    private boolean emptyShown;
    /**
     * True only in group mode, when a new filter has no local hits and the empty state was already
     * shown. The old partitions stay until the first directory answer, which clears them.
     */
    private boolean searchPending;
    private Context context;
    /**
     * Bound to the shared worker's looper, so message 4 and directory-observer callbacks run off
     * the caller's thread.
     */
    private Handler handler;

    static {
        Uri.withAppendedPath(ContactsContract.Groups.CONTENT_SUMMARY_URI, "filter");
    }

    public static final Uri socialProfileUri = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI,
            "social_profile");

    static {
        Uri.withAppendedPath(socialProfileUri, "lookup");
    }

    /**
     * Source of saved recipient groups for suggestions, and the store that bindView's delete icon
     * removes groups from.
     */
    private RecipientsManager recipientsManager;
    private ContentObserver directoryObserver;

    /**
     * Mode passed to the base adapter. Mode 2 turns on groupMode, which makes directory searches
     * start on their own instead of waiting for a tap on the header.
     */
    private int recipientMode;
    private boolean groupMode;

    /**
     * One worker thread shared by every adapter instance. It is created on first use, and refCount
     * counts the adapters that built a handler on it.
     */
    private static RecipientWorker worker;
    /**
     * Guards directories between the worker thread that reloads it and the thread that builds
     * partitions from it.
     */
    public final Object lock = new Object();
    /**
     * Matches the first run of CJK unified ideographs in the range U+4E00 to U+9FA5.
     */
    private static Pattern chineseNamePattern = Pattern.compile("([\u4E00-\u9FA5]+)");

    public EmailRecipientAdapter(Context context, int mode) {
        super(context, mode);
        this.context = context;
        this.recipientMode = mode;
        seenAddressNames = new LinkedHashMap<String, String>();
        contentResolver = context.getContentResolver();
        partitionsById = new HashMap<Long, DirectoryPartition>();
        seenEmails = new HashSet<String>();
        directories = new ArrayList<DirectoryObject>();
        recipientsManager = new RecipientsManager(this.context);
        if (recipientMode == 2) {
            groupMode = true;
        } else {
            groupMode = false;
        }
        // Starts loading the directory list in the background at construction, so the list can be
        // ready by the first directory search.
        requestDirectoryLoad();
    }

    /**
     * Rebuilds partitionsById for a new constraint and reuses existing partition objects when it
     * can. It takes first the one still shown in the adapter, then the one from the previous map,
     * and otherwise creates a new one. It returns true only when a network is connected and at
     * least one directory exists.
     */
    private boolean updatePartitions(CharSequence constraint) {
        // Copies the old map before clearing it, so partitions from the previous search can be
        // reused instead of recreated.
        HashMap<Long, DirectoryPartition> partitionCache = new HashMap<Long, DirectoryPartition>();
        partitionCache.putAll(partitionsById);
        partitionsById.clear();
        seenEmails.clear();

        currentPartition = null;
        currentPosition = -1;

        final Context context = this.context;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conn.getActiveNetworkInfo();
        // With no connection the map stays empty, so publishDirectoryOther finds no partition and
        // drops any late directory result.
        if (ni == null || !ni.isConnected())
            return false;

        // The worker thread may be clearing and refilling directories at the same moment, so the
        // walk holds the same lock as loadDirectoryList.
        synchronized (lock) {
            for (DirectoryObject directory : directories) {
                long id = directory.id;
                DirectoryPartition partition = findPartitionById(id);
                if (partition == null)
                    partition = partitionCache.get(id);
                if (partition == null)
                    partition = new DirectoryPartition();

                partition.directoryId = id;
                partition.constraint = constraint;
                partition.displayName = directory.displayName;
                partition.accountName = directory.accountName;
                partition.accountType = directory.accountType;
                partition.directoryType = directory.directoryType;
                String accountName = partition.accountName;
                String accountType = partition.accountType;
                // The directory whose account name and type both equal account's becomes
                // currentPartition. If several match, the last one in the list wins.
                if (account != null && account.name.equals(accountName) && account.type.equals(accountType)) {
                    currentPartition = partition;
                }
                partitionsById.put(id, partition);
            }
        }
        return partitionsById.size() > 0;
    }

    /**
     * The flag partition is only ever appended at the end by addGlobalSearchFlag, so only the last
     * partition is checked.
     */
    private void removeFlagPartition() {
        if (getPartitionCount() > 0 && getPartition(getPartitionCount() - 1) instanceof FlagPartition){
            removePartition(getPartitionCount() - 1);
        }
    }

    private void addMatchingAddresses(String srcString, Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            String cmpString = srcString;
            if (srcString.indexOf("@") >= 0) {
                cmpString = srcString.substring(0, srcString.indexOf("@"));
            }
            // Rewinds the cursor because loadFilterResults walks the same cursor again afterward.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String add = cursor.getString(1);
                String compAdd = add;

                if (compAdd.indexOf("@") >= 0) {
                    compAdd = compAdd.substring(0, compAdd.indexOf("@"));
                }
                if (compAdd.equals(cmpString) && !seenAddressNames.containsKey(add.toLowerCase())) {
                    seenAddressNames.put(cursor.getString(1).toLowerCase(), cursor.getString(0));
                    addressNames.put(cursor.getString(1), cursor.getString(0));
                }
            }
        }
    }

    /**
     * Returns the first CJK run if there is one, otherwise the input unchanged. For example, "Li
     * 李雷 x" gives "李雷" and "anna" gives "anna".
     */
    private String extractChineseName(String str) {
        String name = null;
        Matcher m = chineseNamePattern.matcher(str);
        if (m.find()) {
            name = m.group();
        }
        return !TextUtils.isEmpty(name) ? name : str;
    }

    /**
     * Linear search over the adapter's current partitions. Only DirectoryPartition instances are
     * considered.
     */
    private DirectoryPartition findPartitionById(long id) {
        for (int i = 0, count = getPartitionCount(); i < count; i++) {
            CompositeCursorAdapterMz.Partition partition = getPartition(i);
            if (partition instanceof DirectoryPartition) {
                DirectoryPartition dPartition = (DirectoryPartition) partition;
                if (dPartition.directoryId == id) {
                    return dPartition;
                }
            }
        }
        return null;
    }

    /**
     * Builds this adapter's handler once and then always posts message 4. Every call therefore
     * queues a fresh directory reload on the worker thread.
     */
    private void requestDirectoryLoad() {
        if (worker == null) {
            worker = new RecipientWorker("mz_recipient_content");
        }
        if (handler == null) {
            worker.refCount++;
            handler = new Handler(worker.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // load the directory list
                        case 4:
                            synchronized (lock) {
                                loadDirectoryList();
                                Log.d("directorylist", String.valueOf(directories.size()));
                            }
                            break;

                        default:
                            break;
                    }
                }
            };
        }
        // Message 4 is the only case the handler acts on. DirectoryObserver posts the same code to
        // debounce reloads.
        handler.sendEmptyMessage(4);
    }

    /**
     * True only for the two fixed strings. loadDirectoryList passes each directory's account type
     * here.
     */
    private boolean isExchangePackage(String packageName) {
        if ("com.android.exchange".equals(packageName)
                || "com.google.android.exchange".equals(packageName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on the worker thread under lock. It replaces directories with the visible directories
     * whose account type passes isExchangePackage.
     */
    private void loadDirectoryList() {
        directories.clear();
        Cursor cursor = null;
        try {
            // Ids 0 and 1 are ContactsContract.Directory's default and local-invisible
            // directories, which the local queries already cover.
            cursor = contentResolver.query(DirectoryListQuery.contentUri, DirectoryListQuery.projection,
                    "_id!=1 AND _id!=0",
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                Context context = getContext();
                PackageManager pm = context.getPackageManager();

                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    // Column 6 is is_visible. The column indexes follow
                    // DirectoryListQuery.projection.
                    if (cursor.getInt(6) == 1) {
                        if (isExchangePackage(cursor.getString(2))) {
                            final DirectoryObject directory = new DirectoryObject();
                            directory.id = cursor.getLong(0);
                            directory.displayName = cursor.getString(3);
                            directory.accountName = cursor.getString(1);
                            directory.accountType = cursor.getString(2);

                            final String packageName = cursor.getString(4);
                            final int resourceId = cursor.getInt(5);
                            // The type label is a string resource owned by the directory's
                            // package. If it cannot be resolved, directoryType stays null and the
                            // directory is still added.
                            if (packageName != null && resourceId != 0) {
                                try {
                                    Resources resources = pm.getResourcesForApplication(packageName);
                                    directory.directoryType = resources.getString(resourceId);
                                    if (directory.directoryType == null) {
                                        Log.e("EmailRecipientAdapter",
                                                "Cannot resolve directory name: " + resourceId + "@" + packageName);
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    Log.e("EmailRecipientAdapter", "Cannot resolve directory name: "
                                            + resourceId + "@" + packageName, e);
                                }
                            }
                            directories.add(directory);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EmailRecipientAdapter", "loadDirectories exception :" + e);
        } finally {
            if (cursor != null) {
                cursor.close();

            }
        }
    }

    /**
     * Reduces the text to its CJK part first, then filters contacts' email rows by that text with
     * "sort_key" as the sort order. For a directory search it also adds the directory id and a
     * limit of 20 rows.
     */
    private Cursor queryEmailContacts(String filterType, boolean isGlobalSearch, long directoryId) {
        filterType = extractChineseName(filterType);

        String selection = "sort_key";
        Uri filterUri = ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI.buildUpon().appendPath(filterType)
                .appendQueryParameter("use_custom_order", String.valueOf(true))
                .appendQueryParameter("remove_duplicate_entries", String.valueOf(true))
                .build();
        if (isGlobalSearch) {
            filterUri = filterUri.buildUpon().appendQueryParameter("directory", String.valueOf(directoryId))
                    .appendQueryParameter("limit",
                            String.valueOf(20)).build();
        }
        Cursor cursor = contentResolver.query(filterUri, contactProjection, null, null, selection);
        return cursor;
    }

    /**
     * Queries the mail contact store. Its columns are aliased to display_name and data1, so rows
     * read like contact rows, with column 0 the name and column 1 the address. Rows are grouped by
     * lowercased address and ordered by accountKey, then pinYin case-insensitively.
     */
    private Cursor queryMailContacts(String filterType) {
        String selection = "accountKey , pinYin COLLATE NOCASE ASC ";
        String[] projection = {
                "displayName AS display_name",
                "address AS data1"
            };

        Uri filterUri = MailContact.contentUri;
        filterUri = filterUri.buildUpon().appendQueryParameter("group_by",
                "addressLowercase").build();

        Cursor cursor = contentResolver.query(filterUri, projection,
                SearchContactAdapter.buildSelection(filterType), null, selection);
        return cursor;
    }

    /**
     * Appends at most one FlagPartition, always as the last partition, with a null cursor. A call
     * while one is already last does nothing.
     */
    private void addGlobalSearchFlag() {
        if (getPartitionCount() > 0
                && getPartition(getPartitionCount() - 1) instanceof FlagPartition) {
            return;
        }
        addPartition(new FlagPartition());
        changeCursor(
                getPartitionCount() - 1, null);
    }

    /**
     * Does nothing when no directory partitions are pending. Notifications are turned off while
     * the flag is added so observers see one change. Each partition's filter is created once,
     * reused, and run with the constraint stored by updatePartitions.
     */
    private void runDirectorySearches() {
        if (partitionsById.size() > 0) {
            setNotificationsEnabled(false);
            addGlobalSearchFlag();
            setNotificationsEnabled(true);
            for (DirectoryPartition partition : partitionsById.values()) {
                if (partition.filter == null)
                    partition.filter = new DirectoryPartitionFilter(-1, partition.directoryId);
                partition.filter.filter(partition.constraint);
            }
        }
    }

    @Override
    protected void publishCursors(CharSequence filter, Cursor viewCursor,
            Cursor actualViewCursor,
            Cursor actualFilteredCursor) {
    }

    /**
     * Runs the local queries for the trimmed text and returns three lists, in the order
     * publishOtherResults reads them: exact address matches, saved groups, then other contact
     * matches. Empty text returns three empty lists.
     */
    @Override
    protected Object loadFilterResults(CharSequence filter) {
        // Both maps hold per-search state, so results from the previous filter must not suppress
        // new rows.
        seenAddressNames.clear();
        addressNames.clear();
        String filterType;
        if (filter == null) {
            filterType = "";
        } else {
            filterType = filter.toString().trim();
        }
        // results: exact address matches, saved recipient groups, other contact matches
        ArrayList results = new ArrayList<ArrayList>();

        ArrayList addressRecipients = new ArrayList<Recipient>();
        results.add(addressRecipients);

        ArrayList relationRecipients = new ArrayList<Recipient>();
        results.add(relationRecipients);

        ArrayList emailRecipients = new ArrayList<Recipient>();
        results.add(emailRecipients);

        if (!TextUtils.isEmpty(filterType)) {
            Cursor emailCursor = null;
            Cursor mcursor = null;
            try {
                emailCursor = queryEmailContacts(filterType, false, -1);
                mcursor = queryMailContacts(filterType);
                // The contacts cursor is scanned before the mail store, so for an address found in
                // both, the contact's name wins in the first list.
                addMatchingAddresses(filterType, emailCursor);
                addMatchingAddresses(filterType, mcursor);
                for (Map.Entry<String, String> sEntry : addressNames.entrySet()) {
                    Recipient recipient = new Recipient();
                    recipient.displayName = sEntry.getValue();
                    recipient.email = sEntry.getKey();
                    addressRecipients.add(recipient);
                }
                Cursor recipientRelations = null;
                if (recipientsManager != null) {
                    recipientRelations = recipientsManager.filterRecipients(filterType);
                }
                if (recipientRelations != null) {
                    recipientRelations.moveToPosition(-1);
                    while (recipientRelations.moveToNext()) {
                        byte[] serializedRecipients = recipientRelations.getBlob(0);
                        ArrayList<Recipient> recipientsInRelation =
                                Recipient.deserializeList(serializedRecipients);
                        // A single-member group is skipped if its address, compared in lowercase,
                        // is already listed, and its address is then recorded. Groups with more
                        // members are always added, as their serialized bytes.
                        if (1 == recipientsInRelation.size()) {
                            String name = recipientsInRelation.get(0).displayName;
                            String email = recipientsInRelation.get(0).email;
                            if (!seenAddressNames.containsKey(email.toLowerCase())) {
                                relationRecipients.add(serializedRecipients);
                                seenAddressNames.put(email.toLowerCase(), name);
                            }
                        } else {
                            relationRecipients.add(serializedRecipients);
                        }
                    }
                    recipientRelations.close();
                }
                if (emailCursor != null) {
                    emailCursor.moveToPosition(-1);
                    while (emailCursor.moveToNext()) {
                        String address = emailCursor.getString(1);
                        String name = emailCursor.getString(0);
                        if (!seenAddressNames.containsKey(address.toLowerCase())) {
                            seenAddressNames.put(address.toLowerCase(), name);
                            Recipient recipient = new Recipient();
                            recipient.displayName = name;
                            recipient.email = address;
                            emailRecipients.add(recipient);
                        }
                    }
                }
                if (mcursor != null) {
                    mcursor.moveToPosition(-1);
                    while (mcursor.moveToNext()) {
                        String address = mcursor.getString(1);
                        String name = mcursor.getString(0);
                        if (!seenAddressNames.containsKey(address.toLowerCase())) {
                            seenAddressNames.put(address.toLowerCase(), name);
                            Recipient recipient = new Recipient();
                            recipient.displayName = name;
                            recipient.email = address;
                            emailRecipients.add(recipient);
                        }
                    }
                }
            } finally {
                if (emailCursor != null) {
                    emailCursor.close();
                }
                if (mcursor != null) {
                    mcursor.close();
                }
            }
        }
        return results;
    }

    /**
     * Turns the three local lists into one partition. It then either prepares directory partitions
     * and a header, or drops any directory state, with notifications held off until the end.
     */
    @Override
    protected void publishOtherResults(CharSequence filter, Object results) {
        setNotificationsEnabled(false);
        String filterType;
        if (filter == null) {
            filterType = "";
        } else {
            filterType = filter.toString().trim();
        }
        ArrayList resultArray = (ArrayList) results;
        ArrayList addressRecipients = (ArrayList) resultArray.get(0);
        ArrayList relationRecipients = (ArrayList) resultArray.get(1);
        ArrayList emailRecipients = (ArrayList) resultArray.get(2);
        boolean hasRecipients = false;
        int addressRecipientCount = addressRecipients.size();
        int relationRecipientCount = relationRecipients.size();
        int emailRecipientCount = emailRecipients.size();

        if (addressRecipientCount > 0 || relationRecipientCount > 0 || emailRecipientCount > 0) {
            emptyShown = false;
            clearPartitions();
            hasRecipients = true;
            // The group cursor has a single "data" column holding serialized bytes. bindView tells
            // such rows apart by that column count.
            MatrixCursor addressCursor = new MatrixCursor(contactProjection);
            MatrixCursor relationCursor = new MatrixCursor(new String[] {
                "data"
            });
            MatrixCursor emailCursor = new MatrixCursor(contactProjection);
            for (Object obj : addressRecipients) {
                MatrixCursor.RowBuilder row = addressCursor.newRow();
                Recipient recipient = (Recipient) obj;
                row.add(recipient.displayName);
                row.add(recipient.email);
            }
            for (Object obj : relationRecipients) {
                MatrixCursor.RowBuilder row = relationCursor.newRow();
                row.add(obj);
            }
            for (Object obj : emailRecipients) {
                MatrixCursor.RowBuilder row = emailCursor.newRow();
                Recipient recipient = (Recipient) obj;
                row.add(recipient.displayName);
                row.add(recipient.email);
            }
            // Stacks the three cursors in list order into the single partition added next. That
            // partition is index 0, because clearPartitions just emptied the adapter.
            MergeCursor mergeCursor = new MergeCursor(new Cursor[] {
                    addressCursor,
                    relationCursor,
                    emailCursor
            });
            addPartition(false,
                    false);
            changeCursor(0, mergeCursor);
        }

        // Directory search needs global search enabled, non-empty text, a network and at least one
        // directory, all checked through updatePartitions.
        if (globalSearchEnabled && !TextUtils.isEmpty(filterType)
                && updatePartitions(filter)) {
            searchPending = false;
            // Worked cases: no hits with no empty state yet shown, or any no-hit case outside
            // group mode, clears the list and marks it empty. No hits in group mode after an
            // earlier empty state leaves the old list and sets searchPending. With hits,
            // emptyShown was just reset, so neither branch runs.
            if (!hasRecipients && (!emptyShown || !groupMode)) {
                emptyShown = true;
                clearPartitions();
            } else if (emptyShown) {
                searchPending = true;
            }
            // The account's own directory goes directly after the local partition, so its results
            // later fill that fixed slot at currentPosition.
            if (!searchPending && currentPartition != null) {
                addPartition(currentPartition);
                currentPosition = getPartitionCount() - 1;
            }
            globalSearchReady = false;
            // Group mode searches directories at once. Otherwise the header is added in its ready
            // state and the search waits for a tap.
            if (groupMode) {
                runDirectorySearches();
            } else {
                globalSearchReady = true;
                addGlobalSearchFlag();
            }
        } else {
            // Emptying the map makes publishDirectoryOther ignore results from an earlier search
            // still in flight.
            partitionsById.clear();
            if (!hasRecipients) {
                clearPartitions();
            }
        }
        setNotificationsEnabled(true);
    }

    /**
     * Collects up to 20 rows from one directory. It skips addresses listed locally, compared in
     * lowercase, and addresses already taken from another directory, compared in exact case. The
     * address is recorded at once, so the first directory to load an address keeps it.
     */
    @Override
    protected Object loadDirectoryResults(CharSequence filter, long directoryId) {
        String filterType;
        if (filter == null) {
            filterType = "";
        } else {
            filterType = filter.toString().trim();
        }
        ArrayList recipients = new ArrayList<Recipient>();
        Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(filterType)) {
                cursor = queryEmailContacts(filterType, true, directoryId);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        if (cursor.getColumnCount() > 1) {
                            String name = cursor.getString(0);
                            String address = cursor.getString(1);
                            if (!seenAddressNames.containsKey(address.toLowerCase())
                                    && !seenEmails.contains(address)) {
                                seenEmails.add(address);

                                Recipient recipient = new Recipient();
                                recipient.displayName = name;
                                recipient.email = address;
                                recipients.add(recipient);
                            }
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return recipients;
    }

    @Override
    protected void publishDirectoryCursor(CharSequence filter, long directoryId, Cursor directoryCursor) {
    }

    /**
     * Publishes one directory's rows. Results are dropped when the directory has already answered,
     * when the map was cleared, or when the filter has changed since the search started.
     */
    @Override
    protected void publishDirectoryOther(CharSequence filter, long directoryId,
            Object results) {
        DirectoryPartition partition = partitionsById.get(directoryId);
        if (partition == null || !TextUtils.equals(filter, partition.constraint)) {
            return;
        }

        // Removing the entry marks this directory as answered, and the emptiness checks below rely
        // on it.
        partitionsById.remove(directoryId);

        MatrixCursor cursor = new MatrixCursor(contactProjection);
        ArrayList<Recipient> recipients = (ArrayList<Recipient>) results;
        for (int i = 0; i < recipients.size(); i++) {
            Recipient r = recipients.get(i);
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(r.displayName);
            row.add(r.email);
        }

        if (cursor.getCount() > 0) {
            setNotificationsEnabled(false);
            // Removes the header first so the new partition lands before it. The header is
            // re-added at the end only while other directories are still pending.
            removeFlagPartition();
            // This is the first directory hit after a no-hit filter in group mode. The stale list
            // is cleared and the account's partition is placed at index 0.
            if (searchPending) {
                searchPending = false;
                clearPartitions();
                if (currentPartition != null) {
                    addPartition(currentPartition);
                    currentPosition = 0;
                }
            }
            // The account's directory fills the slot reserved for it, and any other directory is
            // appended.
            if (partition == currentPartition) {
                changeCursor(currentPosition, cursor);
            } else {
                addPartition(partition);
                changeCursor(getPartitionCount() - 1, cursor);
            }
            if (!partitionsById.isEmpty()) {
                addGlobalSearchFlag();
            }
            setNotificationsEnabled(true);
        } else if (partitionsById.isEmpty()) {
            if (searchPending) {
                searchPending = false;
                clearPartitions();
            } else {
                removeFlagPartition();
            }
        }
    }

    @Override
    protected void publishSnsCursor(CharSequence filter, Cursor wrapped) {
    }

    @Override
    protected Cursor queryRecipients(String filterType, boolean isGlobalSearch) {
        return null;
    }

    public static final class MzEmail {
        static {
            Uri.withAppendedPath(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, "group");
        }
    }

    public static final class MzDirectory {
        public static final Uri directoriesUri;
        static {
            Uri.parse("content://com.android.contacts.notify");
            directoriesUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "directories");
        }
    }

    /**
     * Column 0 is the name and column 1 is the address, both for the contacts query and for every
     * MatrixCursor built here.
     */
    public static final String[] contactProjection = new String[] {
            "display_name",
            "data1"
    };

    /**
     * Optional "+digits" prefix, optional parenthesized digits, then a digit followed by digits,
     * dashes, spaces or dots. For example, "(010) 555.1234" matches but "abc" does not.
     */
    public static final Pattern phoneNumberPattern = Pattern.compile("(\\+[0-9]+[\\- \\.]*)?"
            + "(\\([0-9]+\\)[\\- \\.]*)?" + "([0-9][0-9\\- \\.]*)");
    public static final Pattern recipientPattern = Pattern
            .compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
    public static final Pattern emailAddressPattern = Pattern
            .compile("[a-zA-Z0-9\\+\\'\\.\\_\\%\\&\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
                    + "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /**
     * Looks names up only when isSendableAddress(address) is true; any other input returns an empty string. The
     * contacts lookup is tried first, preferring a row whose data1 equals the address exactly. The
     * mail contact store, matched by lowercased address, is tried next.
     */
    @Override
    public synchronized String resolveDisplayName(String address) {
        // Non-sendable input starts with hasName true, so both lookups are skipped and "" is
        // returned.
        boolean hasName = !isSendableAddress(address);
        String displayName = "";
        if (!hasName) {
            Cursor cursor = null;
            try {
                Uri lookupUri = Uri.withAppendedPath(
                        ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                        Uri.encode(address));
                cursor = contentResolver.query(lookupUri, new String[] {"display_name", "data1"},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    displayName = cursor.getString(0);
                    hasName = address.equals(cursor.getString(1));
                    if (cursor.getCount() > 1 && !address.equals(cursor.getString(1))) {
                        while (cursor.moveToNext()) {
                            if (address.equals(cursor.getString(1))) {
                                displayName = cursor.getString(0);
                                hasName = true;
                                break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Log.e("EmailRecipientAdapter", "Recipient queryDisplayName throw SQLiteException !!! e="+e);
                e.printStackTrace();
                // A failed contacts lookup falls through to the mail-store query.
                hasName = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (!hasName) {
            String selection = "addressLowercase =?  ";
            String[] args = {address.toLowerCase()};
            String[] sProjection = {
                    "displayName",
                    "address"
                };
            Cursor mcursor = null;
            try {
                Uri filterUri = MailContact.contentUri;
                filterUri = filterUri.buildUpon().appendQueryParameter("group_by",
                        "addressLowercase").build();
                mcursor = contentResolver.query(filterUri, sProjection, selection, args, null);
                if (mcursor != null) {
                    if (mcursor.moveToFirst()) {
                        hasName = true;
                        displayName = mcursor.getString(0);
                    }
                }
            } finally {
                if (mcursor != null) {
                    mcursor.close();
                }
            }
        }

        return displayName;
    }

    /**
     * A thread that runs its own Looper. The constructor blocks until run() has created the
     * looper, so getLooper returns non-null once construction finishes.
     */
    static class RecipientWorker implements Runnable {
        private Looper looper;
        private int refCount;
        private final Object lock = new Object();

        public RecipientWorker(String name) {
            Thread thread = new Thread(this, name);
            thread.start();
            synchronized (lock) {
                // Waits in a loop so a wakeup before the looper is set cannot let the constructor
                // return early. Interrupts are ignored.
                while (looper == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }

        public Looper getLooper() {
            return looper;
        }

        public void run() {
            synchronized (lock) {
                Looper.prepare();
                looper = Looper.myLooper();
                lock.notifyAll();
            }
            Looper.loop();
        }
    }

    /**
     * Resets all per-search state and removes every partition. Each map is checked for null before
     * it is cleared.
     */
    public void clearCaches() {
        if (partitionsById != null) {
            partitionsById.clear();
        }
        if (seenAddressNames != null) {
            seenAddressNames.clear();
        }
        if (seenEmails != null) {
            seenEmails.clear();
        }
        if (addressNames != null) {
            addressNames.clear();
        }
        super.clearPartitions();
    }

    /**
     * Before a directory search starts, the header is enabled and offers global search. After it
     * starts, the header is disabled and shows the searching text.
     */
    @Override
    protected void bindHeaderView(View v, int position, Cursor cursor) {
        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        if (globalSearchReady) {
            v.setEnabled(true);
            tv.setText(R.string.mw_recipient_global_search);
        } else {
            v.setEnabled(false);
            tv.setText(R.string.mw_recipient_global_searching);
        }
    }

    /**
     * Picks the row kind by column count. One column holds a serialized group, two or more hold a
     * name and an address, and any other count gives a blank row. The icon is hidden first because
     * views are reused.
     */
    @Override
    protected void bindView(View v, final int position, final Cursor cursor, int partition) {
        String name;
        String address;
        final ArrayList<Recipient> recipients;
        boolean isHideAddress = false;
        TextView text1 = (TextView) v.findViewById(android.R.id.text1);
        text1.setHorizontallyScrolling(false);
        ImageView iconView = (ImageView) v.findViewById(android.R.id.icon);
        iconView.setVisibility(View.GONE);
        if (1 == cursor.getColumnCount()) {
            recipients = Recipient.deserializeList(cursor.getBlob(0));
            // A single-member group is shown like an ordinary contact. A larger group shows its
            // member names, each followed by a space, and hides the address. It also gets a delete
            // icon that removes the group and invalidates the list.
            if (1 == recipients.size()) {
                name = recipients.get(0).displayName;
                address = recipients.get(0).email;
            } else {
                iconView.setImageResource(R.drawable.mw_ic_list_delete_contact);
                iconView.setVisibility(View.VISIBLE);
                isHideAddress = true;
                name = "";
                address = "";
                for (Recipient recipient : recipients) {
                    name += recipient.displayName + " ";
                }
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recipientsManager != null) {
                            recipientsManager.removeRelations(recipients);
                            notifyDataSetInvalidated();
                        }
                    }
                });
            }
        } else if (1 < cursor.getColumnCount()) {
            name = cursor.getString(0);
            address = cursor.getString(1);
        } else {
            name = "";
            address = "";
        }

        text1.setText(name);
        TextView text2 = (TextView) v.findViewById(android.R.id.text2);
        text2.setHorizontallyScrolling(false);
        text2.setVisibility(View.VISIBLE);
        CompositeCursorAdapterMz.Partition recipientPartition = getPartition(position);
        // For a GroupPartition at position 0, the second column is read as a member count and
        // shown through a formatted string. A non-numeric value is only logged.
        if (position == 0 && recipientPartition instanceof GroupPartition) {
            try {
                int total = Integer.parseInt(address);
                String count = context.getString(R.string.mw_recipient_total_str, total);
                text2.setText(count);
            } catch (NumberFormatException e) {
                Log.d("tag", "error");
            }
        } else {
            // With no name, the address moves to the first line and the second line is hidden.
            if (TextUtils.isEmpty(name)) {
                text1.setText(address);
                text2.setText("");
                text2.setVisibility(View.GONE);
            } else {
                if (!isHideAddress) {
                    text2.setText(address);
                } else {
                    text2.setText("");
                    text2.setVisibility(View.GONE);
                }
            }

            // Rows from a directory partition get the global-contact icon.
            if (recipientPartition instanceof DirectoryPartition) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.mw_ic_list_global_contact);
            }
        }

    }

    @Override
    protected View newHeaderView(Context context, int partition, Cursor cursor,
            ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.mw_recipient_list_loading,
                parent, false);
        // Tapping the header switches it to the searching state and starts every pending directory
        // search.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalSearchReady = false;
                runDirectorySearches();
                notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    protected View newView(Context context, int partition, Cursor cursor, int position,
            ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.email_recipient_list_item, parent,
                false);
        return v;
    }

    /**
     * Observer callbacks run on the worker's handler. A SecurityException is printed and leaves
     * the observer unregistered. unregisterDirectoryObserver undoes this call.
     */
    public void registerDirectoryObserver() {
        directoryObserver = new DirectoryObserver(handler);
        try {
            contentResolver.registerContentObserver(MzDirectory.directoriesUri, false,
                    directoryObserver);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void unregisterDirectoryObserver() {
        contentResolver.unregisterContentObserver(directoryObserver);
    }

    class DirectoryObserver extends ContentObserver {
        private Handler handler;

        public DirectoryObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        /**
         * Debounces reloads: a pending reload is cancelled and posted again 500 ms later, so a
         * burst of changes triggers one loadDirectoryList.
         */
        public void onChange(boolean selfChange) {
            handler.removeMessages(4);
            handler
                    .sendEmptyMessageDelayed(4, 500);
        }
    }

    /**
     * Plain holder for one directory row. directoryType is null when its label could not be
     * resolved.
     */
    static class DirectoryObject {
        public long id;
        public String directoryType;
        public String displayName;
        public String accountName;
        public String accountType;
    }

    static class DirectoryListQuery {
        public static final Uri contentUri = ContactsContract.Directory.CONTENT_URI;
        /**
         * The order here fixes the indexes loadDirectoryList reads: 0 id, 1 account name, 2
         * account type, 3 display name, 4 package, 5 type resource, 6 is_visible.
         */
        public static final String[] projection = {
                "_id",
                "accountName",
                "accountType",
                "displayName",
                "packageName",
                "typeResourceId",
                "is_visible"
            };
    }

    @Override
    public void updateRecipient(String address, String name) {
        // A null name is replaced by "" before the contact intent is opened.
        if (name == null) {
            name = "";
        }
        MzUtility.openContactIntent(address, name, context, context
                .getString(R.string.mw_recipient_title));
    }

    /**
     * True only when the whole input matches phoneNumberPattern. Empty or null input gives false.
     */
    @Override
    public boolean isBlockedAddress(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        Matcher match = phoneNumberPattern.matcher(input);
        return match.matches();
    }

    @Override
    public boolean isSendableAddress(String input) {
        if (!TextUtils.isEmpty(input) && input.length() <= 320) {
            Matcher match = emailAddressPattern.matcher(extractAddress(input));
            return match.matches();
        }
        return false;
    }

    public static String extractAddress(String recipient) {
        Matcher matcher = recipientPattern.matcher(recipient);
        // Input that is not in the "Name <address>" form is returned unchanged.
        return matcher.matches() ? matcher.group(2) : recipient;
    }

    @Override
    public boolean hasRecipient(String input) {
        if (TextUtils.isEmpty(input) || input.length() == 1) {
            return false;
        }
        return input.startsWith("@");
    }

}
