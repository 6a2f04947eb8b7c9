/*
 * Builds and reorders a drag-sortable list of an account's mailboxes. The loader queries the
 * account's mailboxes in type and show order and rebuilds them as a flattened tree in a matrix
 * cursor, where each row carries its nesting depth and is followed by all its descendants. The
 * adapter indents each row by that depth. On a drop it checks the move against the depths of
 * nearby rows, so a nested mailbox cannot leave its parent's range and a top-level one cannot land
 * among another mailbox's children. It then writes a new show order for every row to the mailbox
 * provider.
 */
package com.android.email.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import android.content.Loader;

import com.android.email.FolderProperties;
import com.android.email.R;
import com.android.email.data.ThrottlingCursorLoader;
import com.android.email.view.dslv.ResourceDragSortCursorAdapter;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MailboxSettingsAdapter extends ResourceDragSortCursorAdapter {
    /**
     * Columns of the loader query, read by position: 1 is the id again under another name, then 2
     * name, 3 type, 4 parentKey and 5 syncInterval.
     */
    private static final String[] mailboxProjection = {"_id", "_id AS org_mailbox_id", "displayName", "type", "parentKey", "syncInterval"};
    /**
     * Layout of the rows the loader returns and the adapter binds; column 4 is the nesting depth,
     * which is 0 for a mailbox with no parent among the loaded rows.
     */
    private static final String[] matrixColumns = {"_id", "displayName", "syncInterval", "type", "spaceCount"};
    private boolean isExchange;
    private int spaceWidth;

    public MailboxSettingsAdapter(Context context, int layout, Cursor c, boolean autoRequery, boolean isExchange) {
        super(context, layout, c, autoRequery);
        LayoutInflater.from(context);
        this.isExchange = isExchange;
        this.spaceWidth = context.getResources().getDimensionPixelSize(R.dimen.mailbox_adapter_left_space);
        FolderProperties.getInstance(context).clearInstance();
    }

    public static Loader<Cursor> createLoader(Context context, long accountId) {
        return new MailboxLoader(context, accountId);
    }

    private static class MailboxLoader extends ThrottlingCursorLoader {
        protected final Loader<Cursor>.ForceLoadContentObserver contentObserver = new Loader.ForceLoadContentObserver();

        public MailboxLoader(Context context, long accountId) {
            // The sort order decides the order of root rows and the order in which children are
            // listed under each parent.
            super(context, Mailbox.CONTENT_URI, MailboxSettingsAdapter.mailboxProjection, "accountKey=? AND type<64 AND flagVisible=1 AND type NOT IN (1,2) AND flags & 8 != 0", new String[]{Long.toString(accountId)}, "type, showOrder");
        }

        // Adds the mailbox and, recursively, its children one indentation level deeper.
        private void addTreeRows(MatrixCursor cursor, long root, HashMap<Long, ArrayList<Long>> parentChildHashMap, HashMap<Long, String[]> childMap, int spaceCountI) {
            // Depth-first: root's row is written before its children, and each child's whole
            // subtree is written before the next child, so descendants always follow their
            // ancestor contiguously. root must have an entry in childMap.
            ArrayList<Long> mailboxIds = parentChildHashMap.get(Long.valueOf(root));
            String[] mailboxInfo = childMap.get(Long.valueOf(root));
            cursor.addRow(new String[]{String.valueOf(root), mailboxInfo[0], mailboxInfo[1], mailboxInfo[2], String.valueOf(spaceCountI)});
            if (mailboxIds != null) {
                int spaceCount = spaceCountI + 1;
                Iterator<Long> it = mailboxIds.iterator();
                while (it.hasNext()) {
                    addTreeRows(cursor, it.next().longValue(), parentChildHashMap, childMap, spaceCount);
                }
            }
        }

        @Override
        public Cursor loadInBackground() {
            // parentChildHashMap lists each parent's child ids in query order, and childMap holds
            // name, sync interval and type per id; both need the whole result before the tree is
            // built, hence two passes over c.
            HashMap<Long, ArrayList<Long>> parentChildHashMap = new HashMap<>();
            HashMap<Long, String[]> childMap = new HashMap<>();
            Cursor c = super.loadInBackground();
            MatrixCursor cursor = new MatrixCursor(MailboxSettingsAdapter.matrixColumns);
            // The notification URI passes provider changes under the mailbox URI to the observer
            // registered below, which forces a reload.
            cursor.setNotificationUri(getContext().getContentResolver(), Mailbox.CONTENT_URI);
            try {
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    long id = c.getLong(1);
                    long parentId = c.getLong(4);
                    String synicInterval = c.getString(5);
                    String type = c.getString(3);
                    if (parentId != -1) {
                        ArrayList<Long> childCounts = parentChildHashMap.get(Long.valueOf(parentId));
                        if (childCounts == null) {
                            childCounts = new ArrayList<>();
                            parentChildHashMap.put(Long.valueOf(parentId), childCounts);
                        }
                        childCounts.add(Long.valueOf(id));
                    }
                    childMap.put(Long.valueOf(id), new String[]{MailboxSettingsAdapter.getDisplayName(getContext(), c), synicInterval, type});
                }
                c.moveToPosition(-1);
                // Roots are mailboxes with parentKey -1 and those whose parent was filtered out,
                // which recursion would never reach. Example: ids 5 (parent -1), 7 (parent 5), 9
                // (parent 7) and 3 (parent 42, not loaded) give rows 5 at depth 0, 7 at depth 1, 9
                // at depth 2 and 3 at depth 0.
                while (c.moveToNext()) {
                    long parentKey = c.getLong(4);
                    if (parentKey == -1 || !childMap.containsKey(Long.valueOf(parentKey))) {
                        addTreeRows(cursor, c.getLong(1), parentChildHashMap, childMap, 0);
                    }
                }
            } finally {
                parentChildHashMap.clear();
                childMap.clear();
                // The source cursor is closed even if building the tree throws; the matrix cursor
                // keeps its own string copies of the values.
                c.close();
            }
            cursor.registerContentObserver(this.contentObserver);
            Utility.CloseTraceCursorWrapper.track(cursor);
            return cursor;
        }
    }

    /**
     * Reads the query layout (type 3, id 1, name 2), not the matrix layout, so it only fits
     * cursors with mailboxProjection columns.
     */
    public static String getDisplayName(Context context, Cursor cursor) {
        return FolderProperties.getInstance(context).getDisplayNameOrDefault(cursor.getInt(3), cursor.getLong(1), cursor.getString(2));
    }

    /**
     * Moves the cursor one row toward to. It returns false when from equals to, when the cursor is
     * already at or past to, or when there is no further row.
     */
    private boolean advanceCursor(Cursor cursor, int from, int to) {
        if (from < to) {
            if (cursor.getPosition() >= to || !cursor.moveToNext()) {
                return false;
            }
            return true;
        } else if (from <= to || cursor.getPosition() <= to || !cursor.moveToPrevious()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void drag(int from, int to) {
        super.drag(from, to);
    }

    @Override
    public int addPartition(boolean removeOnSwipe, boolean enableDragHandle, int position) {
        // Drag handles are turned off for every new partition, whatever the caller passes.
        return super.addPartition(removeOnSwipe, false, position);
    }

    @Override
    public void drop(int from, int to) {
        int toType;
        int fromType;
        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed()) {
            // Row 0 can neither be moved nor be a target.
            boolean allowed = from != 0 && to != 0;
            cursor.moveToPosition(from);
            int spaceCount = cursor.getInt(4);
            // A move must not change the folder hierarchy.
            if (spaceCount > 0) {
                // A nested mailbox may only pass over rows at least as deep as itself; a shallower
                // row means it would leave its parent. When moving down and landing on a deeper
                // row at to, the drop is allowed only if the row after to is no deeper than the
                // moved mailbox. Example: a depth-1 row moved from 2 to 4, with depths 1, 2, 1 at
                // rows 3, 4, 5, stays allowed; depth 2 at row 5 refuses it.
                while (true) {
                    if (advanceCursor(cursor, from, to)) {
                        int nextSpace = cursor.getInt(4);
                        if (nextSpace < spaceCount) {
                            allowed = false;
                            break;
                        } else if (nextSpace <= spaceCount || cursor.getPosition() != to || cursor.isLast()) {
                        } else {
                            if (from >= to || !cursor.moveToNext() || spaceCount < cursor.getInt(4)) {
                                allowed = false;
                            }
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } else {
                // A top-level mailbox is refused if the row that would follow it is nested: to + 1
                // when moving down, to when moving up. Past the last row the move is allowed.
                if (!cursor.moveToPosition(from < to ? to + 1 : to)) {
                } else {
                    int nextSpace = cursor.getInt(4);
                    if (nextSpace > 0) {
                        allowed = false;
                    }
                }
            }
            boolean dropAllowed = allowed && from == to ? false : allowed;
            if (dropAllowed) {
                super.drop(from, to);
                // childrencount counts the consecutive deeper rows after from, its descendants,
                // which move with it; depths 0, 1, 2, 0 starting at from give 2.
                int childrencount = 0;
                if (cursor.moveToPosition(from)) {
                    int fromSpaceCount = cursor.getInt(4);
                    while (true) {
                        if (!cursor.moveToNext()) {
                            break;
                        }
                        if (cursor.getInt(4) <= fromSpaceCount) {
                            break;
                        }
                        childrencount++;
                    }
                }
                // A type mismatch between from and to only shows the warning; the drop still goes
                // ahead.
                if (cursor != null && cursor.getCount() > from && cursor.getCount() > to) {
                    if (cursor.moveToPosition(from)) {
                        fromType = cursor.getInt(3);
                    } else {
                        fromType = -1;
                    }
                    if (cursor.moveToPosition(to)) {
                        toType = cursor.getInt(3);
                    } else {
                        toType = -1;
                    }
                    if (!(fromType == -1 || toType == -1)) {
                        if (fromType != toType) {
                            Utility.showToast(this.mContext, this.mContext.getString(R.string.cant_change_folder_struct));
                        }
                    }
                }
                // New show order for every mailbox; the moved mailbox takes its children along.
                HashMap<Long, Integer> idHashMap = new HashMap<>();
                // Moving down, the block of 1 + childrencount rows shifts so that it ends at to,
                // and the rows it passed shift up by the block size. Example: from 2,
                // childrencount 1, to 5 gives rows 2, 3 orders 4, 5 and rows 4, 5 orders 2, 3.
                cursor.moveToPosition(-1);
                if (from < to) {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        int position = cursor.getPosition();
                        if (position < from || position > to) {
                            idHashMap.put(Long.valueOf(id), Integer.valueOf(position));
                        } else if (position < from || position > from + childrencount) {
                            idHashMap.put(Long.valueOf(id), Integer.valueOf((position - 1) - childrencount));
                        } else {
                            idHashMap.put(Long.valueOf(id), Integer.valueOf(position + ((to - from) - childrencount)));
                        }
                    }
                } else {
                    // Moving up, the block starts at to and the passed rows shift down by its
                    // size. Example: from 4, childrencount 1, to 1 gives rows 4, 5 orders 1, 2 and
                    // rows 1, 2, 3 orders 3, 4, 5.
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        int position = cursor.getPosition();
                        if (position < to || position > from + childrencount) {
                            idHashMap.put(Long.valueOf(id), Integer.valueOf(position));
                        } else if (position < from || position > from + childrencount) {
                            idHashMap.put(Long.valueOf(id), Integer.valueOf(position + 1 + childrencount));
                        } else {
                            idHashMap.put(Long.valueOf(id), Integer.valueOf(position - (from - to)));
                        }
                    }
                }
                // Every row is written, unchanged ones included, as a separate provider update
                // keyed by the id in column 0.
                HashMap<Long, Integer> idHashMapClone = (HashMap) idHashMap.clone();
                for (Long longValue : idHashMapClone.keySet()) {
                    long mailboxId = longValue.longValue();
                    int order = idHashMapClone.get(Long.valueOf(mailboxId)).intValue();
                    ContentValues values = new ContentValues();
                    values.put("showOrder", Integer.valueOf(order));
                    Uri uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailboxId);
                    this.mContext.getContentResolver().update(uri, values, null, null);
                }
            } else if (from != to) {
                // A refused drop that is a real move shows the warning; a drop in place stays
                // silent.
                Utility.showToast(this.mContext, this.mContext.getString(R.string.cant_change_folder_struct));
            }
        }
    }

    @Override
    public void bindHeaderView(View view, Context context, int section, int initialSection) {
        // The text view comes from the tag set in newHeaderView; it is hidden in every header, and
        // only the first section gets a minimum height.
        TextView tv = (TextView) view.getTag();
        if (initialSection == 0) {
            view.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.mz_group_top_header_minHeight));
        }
        tv.setVisibility(View.GONE);
    }

    @Override
    public void bindView(View view, Context context, int section, int itemPosition, Cursor cursor, int virtualPosition, int numItems) {
        TextView mailboxName = (TextView) UiUtilities.getView(view, R.id.title);
        TextView mailboxSum = (TextView) UiUtilities.getView(view, R.id.summary);
        int type = cursor.getInt(3);
        mailboxName.setText(FolderProperties.getInstance(context).getDisplayNameOrDefault(type, -1L, cursor.getString(1)));
        // A sync interval of -1 hides the summary; any other value shows the automatic-sync text
        // matching the account kind.
        if (cursor.getInt(2) != -1) {
            mailboxSum.setVisibility(View.VISIBLE);
            if (this.isExchange) {
                mailboxSum.setText(R.string.account_mailbox_setting_exchange_auto);
            } else {
                mailboxSum.setText(R.string.account_mailbox_setting_popimap_auto);
            }
        } else {
            mailboxSum.setVisibility(View.GONE);
        }
        int spaceCount = cursor.getInt(4);
        // The indent is spaceWidth times the depth, so depth 2 with a 24-pixel spaceWidth gives 48
        // pixels on both title and summary.
        mailboxName.setPadding(this.spaceWidth * spaceCount, 0, 0, 0);
        mailboxSum.setPadding(this.spaceWidth * spaceCount, 0, 0, 0);
        // Only type 0 rows are focusable, and the tip icon shows on every other row.
        boolean canDrag = type == 0;
        View tipView = UiUtilities.getView(view, R.id.tip_icon);
        ImageView icon = (ImageView) UiUtilities.getView(view, R.id.icon);
        Drawable drawable = FolderProperties.getInstance(getContext()).getIcon(type, cursor.getLong(0), 0);
        if (drawable == null) {
            drawable = AppCompatResources.getDrawable(context, R.drawable.ic_sidebar_folder);
        }
        icon.setImageDrawable(drawable);
        view.setFocusable(canDrag);
        tipView.setVisibility(canDrag ? View.GONE : View.VISIBLE);
    }

    @Override
    public View newHeaderView(Context context, int section, int virtualPosition, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.mc_group_header, parent, false);
        view.setTag(view.findViewById(android.R.id.text1));
        return view;
    }
}
