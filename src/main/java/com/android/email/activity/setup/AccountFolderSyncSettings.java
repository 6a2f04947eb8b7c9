/*
 * Shows an account's mailboxes as an indented tree that can scroll sideways, and opens the
 * per-mailbox settings when an enabled row is tapped. onCreate reads the Account from the fragment
 * arguments, onCreateView builds the header and list, and onActivityCreated starts LoadListTask.
 * That task queries the account's visible mailboxes off the UI thread, nests each child under its
 * parent and hands the list to FolderAdapter in onPostExecute. FolderAdapter and the shared
 * DummyItemData instance work together on row width: getView captures the text paint and margins,
 * getItemWidth measures the widest indented name, and every row is stretched to that width or the
 * screen width, whichever is larger.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.FolderProperties;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.ActivityResourceInterface;
import com.android.email.activity.HorizontalScrollArrayAdapter;
import com.android.email.activity.override_framework.HorizontalScrollViewCustom;
import com.android.email.util.EmailFeature;
import com.android.email.util.EmailMultiWindow;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

public class AccountFolderSyncSettings extends PreferenceFragment {

    private static final String TAG = AccountFolderSyncSettings.class.getSimpleName();

    /**
     * Columns are read by position: 1 is the mailbox id, 2 the stored name, 3 the type, 4 the
     * constant row_type 0, 5 the account key, 6 the parent key, 7 serverId and 8 parentServerId,
     * so reordering this array changes what getDisplayName and LoadListTask read.
     */
    static final String[] PROJECTION = new String[] { "_id",
            "_id AS org_mailbox_id", "displayName",
            "type", "0 AS row_type", "accountKey", "parentKey",
            "serverId", "parentServerId", "delimiter"};

    /**
     * Set in onCreate from the "extraAccount" argument; onCreateView and onActivityCreated
     * dereference it, so the fragment needs that argument.
     */
    private Account mAccount;
    private FolderAdapter mFolderAdapter;
    /**
     * Static colours, filled in onCreateView from the application resources and read by every
     * FolderAdapter row.
     */
    private static int sMailboxNameColor;
    private static int sMailboxDisableNameColor;
    private View mProgressContainer;
    private int mOrientation;
    private PreferenceActivity pa;
    /**
     * Holds the most recent load so that onDestroy can cancel it; each loadList call replaces it.
     */
    LoadListTask mLoadListTask = null;
    private View fragment = null;
    private TextView mAccountname = null;
    private ListView mListView = null;
    private HorizontalScrollViewCustom mContainer = null;
    /**
     * Written by LoadListTask.doInBackground and read on the UI thread by onPostExecute and
     * getItemWidth; once loaded, index 0 holds an empty placeholder entry.
     */
    private ArrayList<MailboxData> mFolders = null;
    /**
     * One instance per fragment, made in the constructor, holding the paint, margin and widest-row
     * width that getView, getItemWidth and resetTextWidth share.
     */
    DummyItemData sDummyData;

    public AccountFolderSyncSettings() {
        sDummyData = new DummyItemData();
    }

    /**
     * Runs after onCreate, so mAccount is already set when the header shows its address.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        try {
            Log.v(TAG, "onCreateView ->");
            fragment = inflater.inflate(R.layout.account_folder_sync_settings, container, false);

            mAccountname = (TextView) fragment.findViewById(R.id.account_name);
            mContainer = (HorizontalScrollViewCustom) fragment
                    .findViewById(R.id.list_container);
            mContainer.setFillViewport(true);
            mListView = (ListView) fragment.findViewById(R.id.list_view);
            mListView.setDivider(null);

            mProgressContainer = fragment.findViewById(R.id.progressContainer);
            // Taps on null or disabled items are ignored; any other row opens MailboxSettings with
            // that row's mailbox id.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MailboxData item = mFolderAdapter.getItem(position);
                    if (item == null || item.disabled) {
                        return;
                    }
                    MailboxSettings.start(getActivity(), item.mailboxId);
                }
            });

            sMailboxNameColor = getActivity().getApplicationContext().getResources()
                    .getColor(R.color.mailbox_list_mailbox_name_color_white_theme);

            sMailboxDisableNameColor = getActivity().getApplicationContext().getResources()
                    .getColor(R.color.mailbox_list_mailbox_name_disable_color_white_theme);
            mAccountname.setText(mAccount.getEmailAddress());
            mAccountname.setTextColor(sMailboxNameColor);
            mAccountname.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            // The manager's onCreate here is paired with its onDestroy call in onDestroy; layout
            // changes reach the list through XLLayoutChanged.
            final EmailMultiWindow.IEmailMultiWindowManager xlightManager = EmailMultiWindow
                    .getManager(getActivity());
            xlightManager.onCreate(fragment, new XLLayoutChanged());
            return fragment;
        } finally {
            Log.v(TAG, "onCreateView <-");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readDataFromBundle();
        Context context = getActivity();
        // The cast requires the host activity to be a PreferenceActivity; LoadListTask later uses
        // it for the content resolver.
        pa = (PreferenceActivity) getActivity();
        mOrientation = context.getResources().getConfiguration().orientation;

        loadSettings(context);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Hides every item that any other contributor added, so this screen shows no options.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    /**
     * The switch has no cases, so every selection is passed to the superclass and then reported as
     * handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running load through Utility before the multi-window hook from onCreateView
        // is torn down.
        Utility.cancelTaskAndInterrupt(mLoadListTask);
        EmailMultiWindow.getManager(getActivity()).onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts here rather than in onCreate because onPreExecute needs
        // mProgressContainer from onCreateView.
        loadList(mAccount.mId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // mOrientation starts from the configuration read in onCreate and follows each change.
        // The resets below make the next getItemWidth measure again.
        mOrientation = newConfig.orientation;
        mListView.invalidateViews();
        resetTextWidth();
        if (mFolderAdapter != null)
            mFolderAdapter.resetItemWidth();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * With total_width at zero, getLength falls back to the display width until getItemWidth
     * measures the names again.
     */
    public void resetTextWidth() {
        sDummyData.total_width = 0;
    }

    private void loadSettings(Context context) {
    }

    private void readDataFromBundle() {
        mAccount = (Account) getArguments().getParcelable("extraAccount");
    }

    /**
     * True only when both ids are non-null and the child's parentServerId equals the candidate's
     * serverId, so a mailbox without a serverId can never act as a parent.
     */
    private boolean isChild(MailboxData listData, MailboxData remainderData) {
        return remainderData.parentServerId != null && listData.serverId != null
                && remainderData.parentServerId.equals(listData.serverId);
    }

    /**
     * Multi-window bounds changes only redraw the rows; cached widths are not reset here.
     */
    private class XLLayoutChanged implements EmailMultiWindow.OnLayoutChange {
        @Override
        public void onLayoutChange(Rect bounds, boolean fullscreen, int displayType) {
            mListView.invalidateViews();
        }
    }

    /**
     * Position 0 is the placeholder, drawn by HorizontalScrollArrayAdapter; every other position
     * is an indented folder row whose width comes from getLength.
     */
    private class FolderAdapter extends HorizontalScrollArrayAdapter<MailboxData>  {
        private int mMinimumWidth;
        private int mWidth;
        /**
         * Pixel step per hierarchy level, read once from a dimension resource.
         */
        final int folderfactor;
        final Context mAdapterContext;

        /**
         * Example: with a factor of 20, level 0 gives 27 pixels and level 2 gives 67.
         */
        private int getPadding(final int level)
        {
            return (((level + 1) * folderfactor) + 7);
        }

        public FolderAdapter(Context context, int textViewResourceId, ArrayList<MailboxData> listItem) {
            super(context, textViewResourceId, listItem);
            folderfactor = context.getResources().getDimensionPixelSize(
                    R.dimen.mailbox_list_item_hierarchy_left_margin_factor);
            mAdapterContext = context;
        }

        @Override
        public boolean isEnabled(int position) {
            // Inbox, outbox and type 9 rows were marked disabled in LoadListTask; the placeholder
            // keeps the default false.
            MailboxData mailbox = getItem(position);
            return !mailbox.disabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // This block runs only while no paint has been captured: it inflates a detached item
            // view to take the name's TextPaint and the margin, and replaces v with that view.
            if (sDummyData.mailbox_paint == null) {
                LayoutInflater inflater = (LayoutInflater)mAdapterContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.account_folder_sync_settings_item, null);
                View folder = v.findViewById(R.id.folder_icon);
                View mailbox_name = v.findViewById(R.id.mailbox_name);
                View account_name = v.findViewById(R.id.account_name);

                ViewGroup.MarginLayoutParams layoutp;
                layoutp = (ViewGroup.MarginLayoutParams) folder.getLayoutParams();

                if (account_name != null) {
                    account_name.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                }

                if (mailbox_name != null) {
                    mailbox_name.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    // The margin is taken from the name view's params when it exists, and from the
                    // folder icon's params otherwise.
                    layoutp = (ViewGroup.MarginLayoutParams) mailbox_name.getLayoutParams();
                    sDummyData.mailbox_paint = ((TextView) mailbox_name).getPaint();
                }

                // Adds the chosen params' width plus twice its right margin; once the paint is set
                // this block is skipped, so the sum is not added again.
                sDummyData.mailbox_margin += layoutp.width;
                sDummyData.mailbox_margin += layoutp.rightMargin;
                sDummyData.mailbox_margin += layoutp.rightMargin;
            }

            if (position == 0) {
                // The placeholder row gets the original convertView, not the view inflated above.
                v = super.getView(position, convertView, parent);
            } else {
                // A missing view, or one that isDummyView flags, is replaced by a row inflated
                // against the parent, so its layout params exist for the width set below.
                if (v == null || isDummyView(v)) {
                    LayoutInflater lf = (LayoutInflater)mAdapterContext.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    v = lf.inflate(R.layout.account_folder_sync_settings_item, parent, false);
                }
                MailboxData item = getItem(position);
                int factor = 0;
                if (item != null) {
                    factor = getPadding(item.hierarchyLevel);
                }
                View animationLayout = v.findViewById(R.id.animation_layout);
                // Indentation is applied as left padding of the animation layout, growing with
                // depth through getPadding.
                animationLayout.setPadding(factor, 0, 0, 0);
                // Every row gets the same width, the larger of the widest measured name and the
                // screen width for the current orientation, so all rows line up in the horizontal
                // scroller.
                v.getLayoutParams().width = sDummyData.getLength(mAdapterContext,
                        mAdapterContext.getResources().getConfiguration().orientation);
                ImageView folderIcon = (ImageView)v.findViewById(R.id.folder_icon);
                TextView mailboxName = (TextView)v.findViewById(R.id.mailbox_name);
                mailboxName.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                if (item != null) {
                    mailboxName.setText(item.displayName);
                    // Disabled rows get disabled text in the grey colour; enabled rows get the
                    // normal name colour.
                    if (!isEnabled(position)) {
                        mailboxName.setEnabled(false);
                        mailboxName.setTextColor(sMailboxDisableNameColor);
                    } else {
                        mailboxName.setTextColor(sMailboxNameColor);
                    }

                    // The icon is looked up by mailbox type and id.
                    final Drawable icon = FolderProperties.getInstance(getContext()).getIcon(
                            item.mailboxType, item.mailboxId, 0);
                    folderIcon.setImageDrawable(icon);
                }
                mListView.invalidateViews();
            }
            return v;
        }

        public void resetItemWidth (){
            mMinimumWidth = 0;
            mWidth = 0;
        }

        @Override
        protected int getItemWidth() {
            // Measures again only when no width is cached or the display width for mOrientation
            // differs from the cached minimum; it measures with the paint that getView captured.
            if ((mWidth == 0) || (mMinimumWidth != sDummyData.getDisplayWidth(mAdapterContext,
                    mOrientation))) {
                mMinimumWidth = sDummyData.getDisplayWidth(getActivity(), mOrientation);
                sDummyData.total_width = 0;
                // Starts at 1 to skip the placeholder; each candidate is indent + measured name +
                // mailbox_margin, for example 47 + 300 + 60 = 407.
                for (int i = 1; i < mFolders.size(); i++) {
                    MailboxData di = mFolders.get(i);
                    int factor = getPadding(di.hierarchyLevel);
                    int mailbox_text = factor
                            + (int) sDummyData.mailbox_paint.measureText(di.displayName);
                    if (sDummyData.total_width < mailbox_text + sDummyData.mailbox_margin) {
                        sDummyData.total_width = mailbox_text + sDummyData.mailbox_margin;
                    }
                }
                // Sideways scrolling is turned on only when the widest row reaches the screen
                // width.
                if (sDummyData.total_width < mMinimumWidth) {
                    mContainer.setScrollEnable(false);
                } else {
                    mContainer.setScrollEnable(true);
                }
                // Example: a 1080 screen, widest row 1200 and scrollbar 10 give 1190; with widest
                // row 900 the result is 1070.
                mWidth = Math.max(mMinimumWidth, sDummyData.total_width)
                        - mListView.getVerticalScrollbarWidth();

                Log.d("Email", "Width for AccountFolderSyncSettings screen "
                        + mWidth);

            }
            return mWidth;
        }
    }

    class DummyItemData {
        Point mailbox_pt;
        Paint mailbox_paint;
        int mailbox_margin;
        int total_width;

        DummyItemData() {
            mailbox_pt = null;
            mailbox_paint = null;
            mailbox_margin = 0;
            total_width = 0;
        }

        /**
         * Row width: at least the screen width, widened to the widest measured row once
         * getItemWidth has run.
         */
        public int getLength(Context context, int orientation) {
            return Math.max(sDummyData.total_width, getDisplayWidth(context, orientation));
        }

        /**
         * The display size is read once and kept in mailbox_pt; landscape returns the longer side
         * and anything else the shorter, so 1080x2340 gives 2340 or 1080 whatever the rotation was
         * when it was cached.
         */
        public int getDisplayWidth(Context context, int orientation) {
            int width = 0;
            if (mailbox_pt == null) {
                WindowManager windowManager = (WindowManager)context.getSystemService(
                        Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                mailbox_pt = new Point();
                display.getSize(mailbox_pt);
            }
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = Math.max(mailbox_pt.x, mailbox_pt.y);
            } else {
                width = Math.min(mailbox_pt.x, mailbox_pt.y);
            }
            return width;
        }

    }

    /**
     * One list row built from a cursor row; hierarchyLevel is 0 for top-level mailboxes, and an
     * instance left at default values serves as the placeholder.
     */
    static class MailboxData {
        long id ;
        long mailboxId ;
        long accountKey ;
        String displayName;
        String serverId;
        String parentServerId;
        int mailboxType;
        int rowType;
        long parentKey;
        boolean disabled;
        int hierarchyLevel ;
    }

    /**
     * The projection fixes column 4 to 0, so the type-based name is tried whenever the activity is
     * attached; a null or empty result falls back to the stored name in column 2.
     */
    private String getDisplayName(Cursor c) {
        String displayName = null;

        //Get the mailboxDisplay name which will differ based on the mailbox type
        if (c.getInt(4) == 0 && getActivity() != null) {
            int mailboxType = c.getInt(3);
            c.getLong(1);
            displayName = ActivityResourceInterface.getMailboxDisplayName(
                    getActivity().getApplicationContext(), mailboxType);
        }
        if (displayName == null || "".equalsIgnoreCase(displayName)) {
            displayName = c.getString(2);
        }
        return displayName;
    }

    private class LoadListTask extends AsyncTask<Void, Void, Void> {

        long accountId = -1;

        public void setAccount(long acc){
            accountId = acc;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress view is shown on the UI thread before the query starts.
            mProgressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Log.v(TAG, "LoadListTask : " + String.valueOf(accountId) + " ->");
                // If the fragment has been detached, nothing is built and onPostExecute skips
                // adapter creation because pa is null.
                pa = (PreferenceActivity)getActivity();
                if (pa != null) {

                    ArrayList<MailboxData> mailboxDataList = new ArrayList<MailboxData>();
                    ArrayList<MailboxData> remainder = new ArrayList<MailboxData>();
                    Cursor oldCursor = null;
                    try {
                        // Rows of this account passing the type and visibility filters, ordered by
                        // type rank (listed types first, all others share rank 10), then
                        // parentServerId, then name ignoring case; the nesting below keeps this
                        // order among siblings.
                        oldCursor = pa.getContentResolver().query(Mailbox.CONTENT_URI, PROJECTION,
                                "accountKey=? AND type<64 AND type!=8 AND flagVisible=1",
                                new String[] { String.valueOf(accountId)},
                                "CASE type WHEN 0 THEN 0 WHEN 3 THEN 1 WHEN 4 THEN 2" +
                                " WHEN 9 THEN 3 WHEN 5 THEN 4 WHEN 6 THEN 5" +
                                " WHEN 7 THEN 6 ELSE 10 END " +
                                ",parentServerId , displayName COLLATE NOCASE");

                        for (int i = 0; i < oldCursor.getCount(); i++) {
                            oldCursor.moveToPosition(i);
                            MailboxData data = new MailboxData();
                            data.id = oldCursor.getLong(0);
                            data.mailboxId = oldCursor.getLong(1);
                            data.accountKey = oldCursor.getLong(5);
                            data.displayName = getDisplayName(oldCursor);
                            data.mailboxType = oldCursor.getInt(3);
                            data.rowType = oldCursor.getInt(4);
                            data.accountKey = oldCursor.getLong(5);
                            data.parentKey = oldCursor.getLong(6);
                            data.serverId = oldCursor.getString(7);
                            data.parentServerId = oldCursor.getString(8);
                            // Inbox, outbox and type 9 rows are listed but cannot be opened.
                            if (data.mailboxType == Mailbox.TYPE_INBOX || data.mailboxType == Mailbox.TYPE_OUTBOX
                                    || data.mailboxType == 9) {
                                data.disabled = true;
                            } else {
                                data.disabled = false;
                            }
                            // Rows with a parent go to remainder to be nested; the rest form the
                            // top level at depth 0 in query order.
                            if (!TextUtils.isEmpty(data.parentServerId)) {
                                remainder.add(data);
                            }
                            else
                            {
                                mailboxDataList.add(data);
                                data.hierarchyLevel =  0;
                            }
                        }
                        int loopCount = 0;
                        String lastParentNotFound = null;
                        int lastParentFoundIndex = -1;
                        ArrayList<MailboxData> removeIdx = new ArrayList<MailboxData>();
                        // Insert each child right after its parent; give up after a bounded number of passes
                        while (remainder.size() > 0) {
                            // Walks remainder backwards because each child is inserted right after
                            // its parent: with children A then B, B goes to parent+1 first, then A
                            // to parent+1, giving parent, A, B.
                            for (int i = remainder.size() - 1; i >= 0; i--) {
                                MailboxData remainderData = remainder.get(i);

                                // Once a parentServerId is known to be missing from the list,
                                // later rows with the same parent are skipped until a successful
                                // placement clears it.
                                if (lastParentNotFound != null) {
                                    if (remainderData.parentServerId.equals(lastParentNotFound)) {
                                        continue;
                                    }
                                }
                                // Siblings sit next to each other in query order, so the parent
                                // found last is tried first; inserting after it leaves its own
                                // index unchanged.
                                if (lastParentFoundIndex != -1) {
                                        MailboxData listData = mailboxDataList.get(lastParentFoundIndex);
                                    if (isChild(listData, remainderData)) {
                                                remainderData.hierarchyLevel = listData.hierarchyLevel + 1;
                                                mailboxDataList.add(lastParentFoundIndex + 1, remainderData);
                                                removeIdx.add(remainderData);
                                                lastParentNotFound = null;
                                                continue;
                                    }
                                }
                                // Full scan of the list, which may include children placed earlier
                                // in the same pass, so a grandchild resolves once its parent is
                                // in; depth is the parent's depth plus one.
                                for (int j = 0; j < mailboxDataList.size(); j++) {
                                            MailboxData listData = mailboxDataList.get(j);
                                    if (isChild(listData, remainderData)) {
                                                remainderData.hierarchyLevel = listData.hierarchyLevel + 1;
                                        mailboxDataList.add(j + 1, remainderData);
                                        removeIdx.add(remainderData);
                                        lastParentFoundIndex = j;
                                        lastParentNotFound = null;
                                        break;
                                    }
                                    else if( j == mailboxDataList.size() - 1)
                                    {
                                        // Reached only when the last list entry is not the parent,
                                        // meaning no parent was found in this pass.
                                        lastParentNotFound = remainderData.parentServerId;
                                        lastParentFoundIndex = -1;
                                    }
                                }
                            }
                            // Placed rows are removed only after the pass, so the backward index
                            // over remainder stays valid.
                            for (int i = 0; i < removeIdx.size(); i++) {
                                remainder.remove(removeIdx.get(i));
                            }

                            removeIdx.clear();
                            // The check comes before the increment, so at most 502 passes run;
                            // rows whose parent never appears stay in remainder and are not
                            // listed.
                            if (loopCount > 500) {
                                Log.d(TAG, "remainder size : " + remainder.size()
                                        + " mailboxList size : " + mailboxDataList.size());
                                Log.d(TAG,
                                        "100th loop count. we'll stop this loop forcefully");
                                break;
                            }
                            loopCount++;
                        }
                    } finally {
                        // Closes the cursor even when building the list throws.
                        if (oldCursor != null && !oldCursor.isClosed()) {
                            oldCursor.close();
                        }
                    }
                    // Inserted last so the nesting indices above are not shifted; getView and
                    // getItemWidth treat index 0 specially.
                    mailboxDataList.add(0, new MailboxData());
                    mFolders = mailboxDataList;
                }
            } finally {
                Log.v(TAG, "LoadListTask : " + String.valueOf(accountId) + " <-");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressContainer.setVisibility(View.GONE);
            // The adapter is built only when a list was produced while an activity was attached.
            if ((mFolders != null) && (pa != null)) {
                mFolderAdapter = new FolderAdapter(pa,
                    R.layout.account_folder_sync_settings_item, mFolders);
                mListView.setAdapter(mFolderAdapter);

                // For right-to-left languages the container is scrolled to its right edge after a
                // 10 ms delay, so the list opens at that edge.
                if (EmailFeature.isRTLLanguage()) {
                    mContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mContainer.fullScroll(View.FOCUS_RIGHT);
                        }
                    }, 10);
                }
            }
        }
    }

    /**
     * Each call starts a new task and keeps only the latest in mLoadListTask for cancellation.
     */
    public void loadList(long accountId) {
        Log.v(TAG, "loadList : " + String.valueOf(accountId) + " <-");
        try {
            mLoadListTask = new LoadListTask();
            mLoadListTask.setAccount(accountId);
            mLoadListTask.execute();
        } finally {
            Log.v(TAG, "loadList : " + String.valueOf(accountId) + " <-");
        }
    }
}
