/*
 * Builds and shows an account's mailbox list as a collapsible tree. MailboxesLoader queries the
 * account's visible mailboxes off the main thread, or computes combined folders for a virtual
 * account, and wraps each row in a MailboxData node of a TreeBuilder that it then flattens with
 * serializeData. MailboxesAdapter, a TreeAdapter, binds each flattened node to a row view,
 * choosing icons, indentation, counts, colors and height by RowType and operation mode. In modes 3
 * and 4 it also highlights search matches in folder names. setQueryString filters the tree through
 * QueryFilter, or re-serializes the whole tree when the query is empty. Dimensions and colors are
 * read into static fields on the first construction only, and bindView reads the selected mailbox
 * id from the FolderWatcher passed to setFolderWatcher.
 */
package com.android.email.activity;

import android.content.Context;
import android.content.Loader;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.Controller;
import com.android.email.EmailUtility;
import com.android.email.FolderProperties;
import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.messagelist.FolderWatcher;
import com.android.email.activity.messagelist.MessageListStatusManager;
import com.android.email.activity.treeview.TreeAdapter;
import com.android.email.activity.treeview.TreeBuilder;
import com.android.email.activity.treeview.TreeBuilder.DataObserver;
import com.android.email.activity.treeview.TreeBuilder.TreeNode;
import com.android.email.data.ThrottlingCursorLoader;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

/**
 * Simple adapter that backs the mailbox list view.
 */
class MailboxesAdapter extends TreeAdapter {
    private final Context mContext;

    /**
     * Current search text. When it is non-empty, setQueryString filters the tree, and in operation
     * modes 3 and 4 bindView highlights each match and shows the folder path under the name.
     */
    private String mQueryString = null;

    /**
     * Reusable highlight spans, kept in step with mFontSpans: index j of both lists styles the
     * j-th match in a name. The lists only grow, up to the largest number of matches seen in a
     * single name.
     */
    private ArrayList<Object> mColorSpans = new ArrayList<Object>();

    private ArrayList<Object> mFontSpans = new ArrayList<Object>();

    /**
     * Read once in the constructor so bindView does not look up the resource for every highlighted
     * row.
     */
    private final int mHighlightColor;

    private int mfontSize = 2;

    /**
     * Supplies the id of the currently selected mailbox. bindView gives a row the selected text
     * color when that id equals the row's mailboxId, so this must be set before rows are bound.
     */
    private FolderWatcher mFolderWatcher = null;

    /**
     * These three name colors are copied from the white-theme statics by setBackgroundColor and
     * applied per row in bindView.
     */
    private int mMailboxDisableNameColor = 0;

    private int mMailboxNameColor = 0;

    private ColorStateList mMailboxNameSelectedColor = null;

    private int mBackgroundColor;

    /**
     * Consulted only by isItemViewEnabled, which decides by whether this account is Exchange or
     * IMAP.
     */
    private long mAccountId;

    /**
     * Height in pixels of a normal row. It is also the minimum height of mailbox rows whose height
     * becomes WRAP_CONTENT to fit the path line.
     */
    private static int sMailboxListItemHeight = 0;

    /**
     * Height of a separator row, which shows only the subtitle text and its divider.
     */
    private static int sMailboxListSubtitleItemHeight = 0;

    /**
     * Height of the create-help row, which appears only in operation mode 2.
     */
    private static int sMailboxListCreateFolderLineHeight = 0;

    /**
     * Pixel text sizes. The constructor loads them once, and setListItemSize reloads them from
     * resources on every call.
     */
    private static int sMailboxTextSize = 0;

    private static int sMailboxTextSizeCreateFolder = 0;

    /**
     * White-theme colors shared by all instances. setBackgroundColor copies them into the
     * per-instance color fields.
     */
    private static int sMailboxNameColorWhiteTheme = 0;

    private static ColorStateList sMailboxNameSelectedColorWhiteTheme = null;

    private static int sMailboxDisableNameColorWhiteTheme = 0;

    // left margin for title items
    private static int sListItemTitleLeftMarginFactor = 0;

    // left margin for root item
    private static int sListItemRootLeftMarginFactor = 0;

    // left margin for each folder level
    private static int sListItemHierarchyLeftMarginFactor = 0;

    /**
     * Height of the empty spacer row that makeMailboxTree always places first.
     */
    private static int sListItemTopSpaceHeight = 0;

    /**
     * Guards the one-time load of the static dimensions and colors. Once it is set, later
     * instances reuse the values read through the first Context, except for the two text sizes,
     * which setListItemSize reloads.
     */
    private static boolean sInit = false;

    /**
     * Payload of one tree node. makeMailboxTree fills it from a cursor row for real mailboxes.
     * Placeholder rows and the virtual folders of a combined account set only a few fields and
     * leave the rest at their defaults.
     */
    public static class MailboxData {
        /**
         * Cursor column 0 (_id). makeMailboxTree compares it with the mailbox id the loader was
         * asked to select.
         */
        public long id;

        /**
         * Cursor column 1, which is _id aliased as org_mailbox_id. Virtual folders use negative
         * ids here. bindView uses this value both to compare with the FolderWatcher and to look up
         * icons and names.
         */
        public long mailboxId;

        public int mailboxType;

        public int unreadCount;

        public int messageCount;

        public long accountKey;

        public String displayName;

        /**
         * Raw name from the cursor. displayName may hold only the last path segment of it.
         */
        public String mailboxName;

        /**
         * Starts as the raw cursor name. When the node is added to the tree, OnAddData replaces it
         * with a slash-joined path of display names, and bindView shows that path under a search
         * match.
         */
        public String pathName;

        /**
         * A value of 1 disables the row outside operation mode 2, as decided in isItemViewEnabled.
         */
        public int flagNoSelected;

        public long parentKey;

        /**
         * Tree key for real mailboxes. Children are attached under the node whose key equals their
         * parentServerId.
         */
        public String serverId;

        public String parentServerId;

        public long syncTime;

        /**
         * Only ROW_TYPE_MAILBOX rows are searchable and get localized names. Virtual folders leave
         * this field null.
         */
        public RowType rowType;

        /**
         * Used for logging only. It prints the name and the two server ids that decide where the
         * node sits in the tree.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("disPlayName : ").append(displayName).append(" serverId : ")
                    .append(serverId).append(" ParentServerId : ").append(parentServerId);
            return sb.toString();
        }
    }

    /**
     * Caches child-view lookups for one row view. bindView stores it as the view's tag under the
     * layout id, so a recycled view reuses it. Each getter calls findViewById only on its first
     * call and then returns the cached view.
     */
    private static class ViewWrapper {
        TextView mCountView = null;

        ImageView mHierarchyIcon = null;

        ImageView mFolderIcon = null;

        View mPaddingView = null;

        TextView mNameView = null;

        TextView mPathView = null;

        TextView mSubtitleView = null;

        View mSubtitleDividerView = null;

        View mContentView = null;

        final View mBaseView;

        private ViewWrapper(View base) {
            this.mBaseView = base;
        }

        private TextView getCountView() {
            if (mCountView == null) {
                mCountView = (TextView) mBaseView.findViewById(R.id.message_count);
            }
            return mCountView;
        }

        private ImageView getHierarchyIcon() {
            if (mHierarchyIcon == null) {
                mHierarchyIcon = (ImageView) mBaseView.findViewById(R.id.folder_HierarchyIcon);
            }
            return mHierarchyIcon;
        }

        private ImageView getFolderIcon() {
            if (mFolderIcon == null) {
                mFolderIcon = (ImageView) mBaseView.findViewById(R.id.folder_icon);
            }
            return mFolderIcon;
        }

        private View getPaddingView() {
            if (mPaddingView == null) {
                mPaddingView = mBaseView.findViewById(R.id.level_padding);
            }
            return mPaddingView;
        }

        private TextView getNameView() {
            if (mNameView == null) {
                mNameView = (TextView) mBaseView.findViewById(R.id.mailbox_name);
            }
            return mNameView;
        }

        private TextView getPathView() {
            if (mPathView == null) {
                mPathView = (TextView) mBaseView.findViewById(R.id.mailbox_path);
            }
            return mPathView;
        }

        private TextView getSubtitleView() {
            if (mSubtitleView == null) {
                mSubtitleView = (TextView) mBaseView.findViewById(R.id.subtitle_view);
            }
            return mSubtitleView;
        }

        private View getSubtitleDividerView() {
            if (mSubtitleDividerView == null) {
                mSubtitleDividerView = mBaseView.findViewById(R.id.subtitle_view_divider);
            }
            return mSubtitleDividerView;
        }

        private View getContentView() {
            if (mContentView == null) {
                mContentView = mBaseView.findViewById(R.id.content_view);
            }
            return mContentView;
        }
    }

    /**
     * ROW_TYPE_MAILBOX marks a real mailbox. The other values are synthetic rows built by
     * makeMailboxTree: the top spacer, the create-folder help line, the separator and the root
     * entry. isEnabled turns off the spacer, help and separator rows.
     */
    public enum RowType {
        ROW_TYPE_MAILBOX, ROW_TYPE_ROOT, ROW_TYPE_CREATE_HELP, ROW_TYPE_SEPERATOR, ROW_TYPE_LIST_TOP_SPACE
    };

    /**
     * Passes the fixed row layout to TreeAdapter, loads the shared statics on first use, and then
     * applies text size and colors. Both of those calls invalidate the data set. itemViewResId is
     * not used.
     */
    public MailboxesAdapter(Context context, int itemViewResId) {
        super(context, R.layout.mailbox_list_item, R.id.folder_level_layout);
        mContext = context;
        if (!sInit) {
            sListItemHierarchyLeftMarginFactor = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.mailbox_list_item_hierarchy_left_margin_factor);
            sListItemTitleLeftMarginFactor = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.mailbox_list_item_title_left_margin_factor);
            sListItemRootLeftMarginFactor = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.mailbox_list_item_root_left_margin_factor);
            sListItemTopSpaceHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.mailbox_list_item_space_height);
            // On models matching both checks, the row height is a fixed 96 pixels instead of the
            // dimension resource.
            if (Utility.isMainlandChinaModel() && Utility.isFonbletModel()) {
                sMailboxListItemHeight = 96;
            } else {
                sMailboxListItemHeight = mContext.getResources().getDimensionPixelSize(
                        R.dimen.list_item_height);
            }
            sMailboxListSubtitleItemHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.mailbox_list_subtitle_item_height_include_margin);
            sMailboxListCreateFolderLineHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.mailbox_list_create_folder_line_height);
            sMailboxTextSize = mContext.getResources().getDimensionPixelSize(
                    R.dimen.mailbox_list_item_default_text_size);
            sMailboxTextSizeCreateFolder = mContext.getResources().getDimensionPixelSize(
                    R.dimen.mailbox_list_item_create_folder_text_size);
            sMailboxNameColorWhiteTheme = mContext.getResources().getColor(
                    R.color.mailbox_list_mailbox_name_color_white_theme);
            sMailboxNameSelectedColorWhiteTheme = mContext.getResources().getColorStateList(
                    R.drawable.mailbox_list_text_color_selected_white_theme);
            sMailboxDisableNameColorWhiteTheme = mContext.getResources().getColor(
                    R.color.mailbox_list_mailbox_name_disable_color_white_theme);
            sInit = true;
        }
        Preferences pref = Preferences.getPreferences(context);
        // The text size starts at 2, whatever is stored in preferences, and setListItemSize
        // reloads the dimension sizes.
        mfontSize = 2;
        setListItemSize(mfontSize);
        // The stored background color is passed on, but setBackgroundColor always takes the
        // white-theme name colors.
        mBackgroundColor = pref.getBGColor();
        setBackgroundColor(mBackgroundColor);

        // Cache the highlight color for use in bindView
        mHighlightColor = mContext.getResources().getColor(
                R.color.message_list_matched_text_color_white_theme);
    }

    /**
     * A divider is hidden under spacer, help and separator rows, and under any row directly
     * followed by a separator. For example, with a mailbox at index 3 and the separator at index
     * 4, the call for index 3 returns false. A null item, or a null item at index + 1, leaves the
     * divider visible.
     */
    @Override
    public boolean isDividerVisibleAtBottom(int index) {
        MailboxData data, data2;
        boolean res = true;
        data = (MailboxData) getItem(index);
        if (data != null) {
            RowType rowType = data.rowType;
            if (rowType == RowType.ROW_TYPE_SEPERATOR || rowType == RowType.ROW_TYPE_CREATE_HELP || rowType == RowType.ROW_TYPE_LIST_TOP_SPACE) {
                res = false;
            } else {
                data2 = (MailboxData) getItem(index + 1);
                if (data2 != null && data2.rowType == RowType.ROW_TYPE_SEPERATOR) {
                    res = false;
                }
            }
        }
        return res;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Controls clickability only. A row whose item is null is disabled, and virtual folders, whose
     * rowType is null, are enabled. Greyed text for unselectable mailboxes is decided separately
     * by isItemViewEnabled.
     */
    @Override
    public boolean isEnabled(int position) {
        MailboxData data;
        boolean res = false;

        data = (MailboxData) getItem(position);
        if (data != null) {
            RowType rowType = data.rowType;
            if (rowType == RowType.ROW_TYPE_SEPERATOR || rowType == RowType.ROW_TYPE_CREATE_HELP || rowType == RowType.ROW_TYPE_LIST_TOP_SPACE) {
                res = false;
            } else {
                res = true;
            }
        }
        return res;
    }

    public void setAccountId(long id) {
        mAccountId = id;
    }

    public void setFolderWatcher(FolderWatcher fw) {
        mFolderWatcher = fw;
    }

    /**
     * Returns 0 when no item exists at the position, which reads as selectable.
     */
    public int getFlagNoSelected(int position) {
        MailboxData data = (MailboxData) getItem(position);
        return (data == null) ? 0 : data.flagNoSelected;
    }

    public String getDisplayName(int position) {
        MailboxData data = (MailboxData) getItem(position);
        return (data == null) ? "" : data.displayName;
    }

    /**
     * Maps mailbox types 0, 3, 4, 5, 6, 7 and 9 to localized names. Any other type returns null,
     * and callers then fall back to the stored displayName.
     */
    public String getFolderDisplayName(int mailBoxType) {
        String mailboxName = null;

        switch (mailBoxType) {
            case 0:
                mailboxName = mContext.getResources().getString(
                        R.string.mailbox_name_display_inbox);
                break;
            case 3:
                mailboxName = mContext.getResources().getString(
                        R.string.mailbox_name_display_drafts);
                break;
            case 4:
                mailboxName = mContext.getResources().getString(
                        R.string.mailbox_name_display_outbox);
                break;
            case 5:
                mailboxName = mContext.getResources().getString(R.string.mailbox_name_display_sent);
                break;
            case 6:
                mailboxName = mContext.getResources()
                        .getString(R.string.mailbox_name_display_trash);
                break;
            case 7:
                mailboxName = mContext.getResources().getString(R.string.mailbox_name_display_junk);
                break;
            case 9:
                mailboxName = mContext.getResources()
                        .getString(R.string.mailbox_name_display_scheduled_outbox);
                break;
        }
        return mailboxName;
    }

    /**
     * Returns the mailboxId, not the row id, and 0 when no item exists at the position.
     */
    public long getId(int position) {
        MailboxData data = (MailboxData) getItem(position);
        return (data == null) ? 0 : data.mailboxId;
    }

    public String getServerId(int position) {
        MailboxData data = (MailboxData) getItem(position);
        return (data == null) ? "" : data.serverId;
    }

    public String getParentServerId(int position) {
        MailboxData data = (MailboxData) getItem(position);
        return (data == null) ? "" : data.parentServerId;
    }

    /**
     * Returns -1 when there is no item. The highlighting branch in bindView also treats -1 as "not
     * a mailbox".
     */
    public int getMailboxType(int position) {
        MailboxData data = (MailboxData) getItem(position);
        return (data == null) ? -1 : data.mailboxType;
    }

    public int getNoSelectedFlag(int position) {
        MailboxData data = (MailboxData) getItem(position);
        return (data == null) ? 0 : data.flagNoSelected;
    }

    /**
     * A missing item is reported as an ordinary mailbox row.
     */
    public RowType getRowType(int position) {
        MailboxData data = (MailboxData) getItem(position);
        return (data == null) ? RowType.ROW_TYPE_MAILBOX : data.rowType;
    }

    /**
     * Always stores the query. When no tree exists yet, it only stores it. A non-empty query
     * filters the tree with a new QueryFilter. An empty or null query re-serializes the full tree.
     */
    public void setQueryString(String queryString) {
        mQueryString = queryString;
        if (mTree != null) {
            if (!TextUtils.isEmpty(queryString)) {
                queryString(queryString, getQueryFilter());
            } else {
                serialize();
            }
        }
    }

    public String getQueryString() {
        return mQueryString;
    }

    /**
     * Returns a non-negative id. For example, a superclass id of -2 is reported as 2.
     */
    @Override
    public long getItemId(int position) {
        long id = super.getItemId(position);
        return Math.abs(id);
    }

    /**
     * Binds one flattened tree node to a recycled row view. It sets the count, icons, indent, name
     * (with search highlighting) and path, then picks height, size and colors by row type. Every
     * branch resets the visibility, color and height it relies on, because the view may still hold
     * state from a different row type.
     */
    @Override
    public void bindView(int position, Context context, View view, final Object data, int level,
            boolean isExpand, int childCnt) {
        if (data != null) {
            MailboxData mailbox = (MailboxData) data;
            int listItemHeight = sMailboxListItemHeight;
            ViewWrapper holder = null;
            // The tag is keyed by the layout id, so it does not collide with other tags on the
            // view.
            Object obj = view.getTag(R.layout.mailbox_list_item);
            if (obj == null) {
                holder = new ViewWrapper(view);
                view.setTag(R.layout.mailbox_list_item, holder);
            } else {
                holder = (ViewWrapper) obj;
            }

            int unreadCount, totalCount, mailBoxType;
            Long folderId;
            unreadCount = mailbox.unreadCount;
            totalCount = mailbox.messageCount;
            mailBoxType = mailbox.mailboxType;
            folderId = (Long) mailbox.mailboxId;
            // these folders show the total message count instead of the unread count
            if (mailBoxType == Mailbox.TYPE_DRAFTS || mailBoxType == 9
                    || folderId.longValue() == -11L
                    || mailBoxType == Mailbox.TYPE_OUTBOX
                    || mailBoxType == -5L
                    || mailBoxType == -6L
                    || mailBoxType == -14L) {
                unreadCount = totalCount;
            }
            TextView textViewCount = holder.getCountView();
            textViewCount.setVisibility(View.VISIBLE);

            RowType rowType = mailbox.rowType;
            // This result only picks the text color further down. List clickability comes from
            // isEnabled.
            boolean isEnable = isItemViewEnabled(rowType, mailBoxType, mailbox.flagNoSelected);

            // A zero or negative count hides the badge, so empty folders show no "(0)".
            if (unreadCount > 0) {
                textViewCount.setVisibility(View.VISIBLE);
                String countString = "(" + String.format("%d", unreadCount) + ")";
                textViewCount.setText(countString);
            } else {
                textViewCount.setVisibility(View.GONE);
            }

            // The hierarchy icon is the expand or collapse toggle. Its click listener captures
            // this row's position and folds or unfolds the node at that position.
            ImageView HierarchyIconView = holder.getHierarchyIcon();
            ImageView folderIconView = holder.getFolderIcon();
            boolean hasChildren = childCnt > 0 ? true : false;

            // The mailbox id that FolderProperties uses, together with the type, to choose icons
            // and display names.
            long error = mailbox.mailboxId;
            try {
                // operation mode 4 shows a flat list without folder hierarchy
                if (hasChildren && mOperationMode != 4) {
                    folderIconView.setImageDrawable(FolderProperties.getInstance(context).getIcon(
                            mailBoxType, error, !isExpand, false));
                    HierarchyIconView.setImageDrawable(FolderProperties.getInstance(context)
                            .getHierarchyIcon(mailBoxType, error, !isExpand, isExpand));
                    HierarchyIconView.setVisibility(View.VISIBLE);
                    HierarchyIconView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            handleFoldingOperationByPosition(position);
                        }
                    });
                } else {
                    folderIconView.setImageDrawable(FolderProperties.getInstance(context).getIcon(
                            mailBoxType, error, true, false));
                    HierarchyIconView.setImageDrawable(FolderProperties.getInstance(context)
                            .getHierarchyIcon(mailBoxType, error, false, false));
                    HierarchyIconView.setVisibility(View.INVISIBLE);
                    HierarchyIconView.setOnClickListener(null);
                }
            } catch (Exception e) {
                Log.e("Email", "bindNormalView exception");
                folderIconView.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.email_folder_normal));
            }
            if (mOperationMode != 4) {
                // The indent grows with tree depth. For example, level 2 gives twice the per-level
                // margin in pixels.
                int leftPaddingFactor = getHierarchyFactor(level);
                // Placeholder and root rows ignore their depth, use a fixed title or root margin,
                // and hide the toggle completely.
                if (rowType == RowType.ROW_TYPE_CREATE_HELP
                        || rowType == RowType.ROW_TYPE_SEPERATOR || rowType == RowType.ROW_TYPE_ROOT || rowType == RowType.ROW_TYPE_LIST_TOP_SPACE) {
                    if (rowType == RowType.ROW_TYPE_ROOT) {
                        leftPaddingFactor = sListItemRootLeftMarginFactor;
                    } else {
                        leftPaddingFactor = sListItemTitleLeftMarginFactor;
                    }
                    HierarchyIconView.setVisibility(View.GONE);
                }
                View leftPaddingView = holder.getPaddingView();
                // The width of the padding view carries the indent. In right-to-left layouts the
                // same amount is also applied as right padding.
                leftPaddingView.getLayoutParams().width = leftPaddingFactor;
                if (MessageListStatusManager.isRtlEnabled()) {
                    leftPaddingView.setPadding(0, 0, leftPaddingFactor, 0);
                }
            }

            TextView textViewName = holder.getNameView();
            TextView textViewPath = holder.getPathView();
            String mailboxName = null;
            // Only real mailbox rows ask FolderProperties for a localized name. Other rows, and
            // mailboxes without one, use displayName.
            if (rowType == RowType.ROW_TYPE_MAILBOX) {
                mailboxName = FolderProperties.getInstance(context).getDisplayName(mailBoxType,
                        error);
            }
            if (mailboxName == null) {
                mailboxName = mailbox.displayName;
            }
            textViewName.setText(mailboxName);

            // Highlighting applies only in operation modes 3 and 4, with a non-empty query, a
            // non-empty name and a known type.
            if (!(mOperationMode != 3 && mOperationMode != 4)
                    && !TextUtils.isEmpty(mQueryString) && !TextUtils.isEmpty(mailboxName)
                    && mailBoxType != -1) {
                ArrayList<Integer> positions = new ArrayList<Integer>();

                String originText = mailboxName;
                String subText = mQueryString;
                int length = mQueryString.length();
                int start = 0;
                // Collects the start of every non-overlapping, case-insensitive match. For
                // example, in "Inbox Box" with query "box", the matches are at 2 and 6, because
                // each search resumes after the previous match.
                while (start != -1) {
                    start = indexOfIgnoreCase(originText, subText, start);
                    if (start > -1) {
                        positions.add(start);
                        start += subText.length();
                    } else {
                        break;
                    }
                }
                // Adds span pairs only when this name has more matches than any earlier one, so
                // positions.get(j) always has mColorSpans.get(j) and mFontSpans.get(j).
                int differenceBetweenCacheAndList = positions.size() - mColorSpans.size();
                for (int i = 0; i < differenceBetweenCacheAndList; i++) {
                    mColorSpans.add(new ForegroundColorSpan(mHighlightColor));
                    mFontSpans.add(new StyleSpan(android.graphics.Typeface.BOLD));
                }
                // The spans are laid over the displayed name, which is the same string the
                // offsets above were found in.
                SpannableStringBuilder sp = new SpannableStringBuilder(originText);
                for (int j = 0, size = positions.size(); j < size; j++) {
                    int pos = positions.get(j);
                    if (pos < 0) {
                        break;
                    }
                    int patternLength = length;

                    // extend the match backwards over preceding halant clusters
                    if (((pos - 2) >= 0)
                            && EmailUtility.isHalant((originText.charAt(pos - 1)))) {
                        if (((pos - 3) >= 0)
                                && EmailUtility.isNuktaSymbol((originText.charAt(pos - 2)))) {
                            // If a nukta also precedes the halant, the start moves back three
                            // characters. For example, a match at 6 with a halant at 5 and a nukta
                            // at 4 starts at 3, and its length grows by 3.
                            pos = pos - 3;
                            patternLength = length + 3;
                        } else {
                            // Without a nukta it moves back two characters. For example, a match
                            // at 6 with a halant at 5 starts at 4, and its length grows by 2.
                            pos = pos - 2;
                            patternLength = length + 2;
                        }
                        // Repeats the same step while the new start is again preceded by a halant,
                        // so chained conjuncts are covered entirely.
                        while (((pos - 2) >= 0)
                                && EmailUtility.isHalant((originText.charAt(pos - 1)))) {
                            if (((pos - 3) >= 0)
                                    && EmailUtility.isNuktaSymbol((originText.charAt(pos - 2)))) {
                                pos = pos - 3;
                                patternLength = patternLength + 3;
                            } else {
                                pos = pos - 2;
                                patternLength = patternLength + 2;
                            }
                        }
                    }

                    // If the query itself ends with a halant and the name continues, the following
                    // character is included as well.
                    if (originText.length() > (pos + patternLength)) {
                        if (EmailUtility.isHalant((subText.charAt(length - 1)))) {
                            patternLength++;
                        }
                    }

                    // extend the match forwards over dependent vowels and combining marks
                    while ((originText.length() > (pos + patternLength))
                            && ((EmailUtility.isDependentVowel((originText
                                    .charAt(pos + patternLength)))
                                    || EmailUtility
                                            .isSpecialVowel((originText.charAt(pos
                                                    + patternLength)))
                                    || EmailUtility
                                            .isSpecialMatra((originText.charAt(pos
                                                    + patternLength))) || EmailUtility
                                    .isNuktaSymbol((originText.charAt(pos + patternLength))) || EmailUtility
                                    .isHalant((originText.charAt(pos + patternLength)))))) {
                        // Each trailing dependent vowel, special vowel, matra, nukta or halant
                        // extends the match by one. When the character just absorbed is a halant
                        // and more text follows, the next character is taken too. Every bound
                        // check keeps pos + patternLength within the name.
                        patternLength++;
                        if (originText.length() > (pos + patternLength)) {
                            if (EmailUtility
                                    .isHalant((originText.charAt(pos + patternLength - 1)))) {
                                patternLength++;
                            }
                        }
                    }
                    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a match from
                    // taking on the highlight.
                    sp.setSpan(mColorSpans.get(j), pos, pos + patternLength,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(mFontSpans.get(j), pos, pos + patternLength,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textViewName.setText(sp);
                if (mailBoxType == -1) {
                    textViewPath.setVisibility(View.GONE);
                } else {
                    // Search results show the full path under the name, and the row height becomes
                    // WRAP_CONTENT so the second line fits. setMinimumHeight below keeps the
                    // normal height as a floor.
                    textViewPath.setVisibility(View.VISIBLE);
                    textViewPath.setText(mailbox.pathName);
                    listItemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                // The count badge is hidden for every highlighted search result.
                textViewCount.setVisibility(View.GONE);
            } else {
                textViewPath.setVisibility(View.GONE);
            }
            // A separator puts its text in the subtitle view and reads the divider string for
            // accessibility. Other non-mailbox rows, including virtual folders, overwrite the name
            // with the raw displayName.
            if (rowType == RowType.ROW_TYPE_SEPERATOR) {
                holder.getSubtitleView().setText(mailbox.displayName);
                holder.getSubtitleDividerView();
                view.setContentDescription(mContext.getResources().getString(
                        R.string.mailbox_list_divider_capital_tts));
            } else if (rowType != RowType.ROW_TYPE_MAILBOX) {
                textViewName.setText(mailbox.displayName);
            }

            // Top and bottom padding are reset on every bind, because the row may have been
            // recycled with other padding.
            view.setPadding(view.getPaddingLeft(), 0,
                    view.getPaddingRight(), 0);
            // The default state is content visible and subtitle plus divider hidden. Only the
            // separator branch below flips it.
            holder.getSubtitleView().setVisibility(View.GONE);
            holder.getContentView().setVisibility(View.VISIBLE);
            holder.getSubtitleDividerView().setVisibility(View.GONE);
            if (rowType != RowType.ROW_TYPE_MAILBOX) {
                // The spacer row shows no icon and only takes up the top-space height.
                if (rowType == RowType.ROW_TYPE_LIST_TOP_SPACE) {
                    folderIconView.setVisibility(View.GONE);
                    view.getLayoutParams().height = sListItemTopSpaceHeight;
                } else if (rowType == RowType.ROW_TYPE_SEPERATOR) {
                    TextView subtitileView = holder.getSubtitleView();
                    holder.getSubtitleView().setVisibility(View.VISIBLE);
                    holder.getContentView().setVisibility(View.GONE);
                    holder.getSubtitleDividerView().setVisibility(View.VISIBLE);
                    view.getLayoutParams().height = sMailboxListSubtitleItemHeight;

                    subtitileView.setPadding(subtitileView.getPaddingLeft(), 0,
                            subtitileView.getPaddingRight(), 0);
                } else if (rowType == RowType.ROW_TYPE_CREATE_HELP) {
                    folderIconView.setVisibility(View.GONE);
                    view.getLayoutParams().height = sMailboxListCreateFolderLineHeight;
                    view.setBackground(null);
                    textViewName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            sMailboxTextSizeCreateFolder);
                    textViewName.setTextColor(mMailboxNameColor);
                } else {
                    folderIconView.setVisibility(View.VISIBLE);
                    view.getLayoutParams().height = sMailboxListItemHeight;
                    textViewName.setTextSize(TypedValue.COMPLEX_UNIT_PX, sMailboxTextSize);

                    if (mFolderWatcher.getMailboxId() == error) {
                        textViewName.setTextColor(mMailboxNameSelectedColor);
                        textViewCount.setTextColor(mMailboxNameSelectedColor);
                    } else {
                        textViewName.setTextColor(mMailboxNameColor);
                    }
                    view.setBackground(null);
                }
            } else {
                textViewName.setTextSize(TypedValue.COMPLEX_UNIT_PX, sMailboxTextSize);
                textViewCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, sMailboxTextSize);
                if (isEnable) {
                    if (mFolderWatcher.getMailboxId() == error) {
                        textViewName.setTextColor(mMailboxNameSelectedColor);
                        textViewCount.setTextColor(mMailboxNameSelectedColor);
                    } else {
                        textViewName.setTextColor(mMailboxNameColor);
                        textViewCount.setTextColor(mMailboxNameColor);
                    }
                } else {
                    textViewName.setTextColor(mMailboxDisableNameColor);
                    textViewCount.setTextColor(mMailboxDisableNameColor);
                }
                folderIconView.setVisibility(View.VISIBLE);
                // listItemHeight is the normal row height, or WRAP_CONTENT when a search path line
                // is shown.
                view.getLayoutParams().height = listItemHeight;
                view.setMinimumHeight(sMailboxListItemHeight);
                view.setBackground(null);
            }
        }
    }

    /**
     * Reloads both text sizes from resources no matter which fontSize is passed, and redraws the
     * list. Any exception from the invalidation is printed, not thrown.
     */
    public final void setListItemSize(int fontSize) {
        mfontSize = fontSize;
        sMailboxTextSize = mContext.getResources().getDimensionPixelSize(
                R.dimen.mailbox_list_item_default_text_size);
        sMailboxTextSizeCreateFolder = mContext.getResources().getDimensionPixelSize(
                R.dimen.mailbox_list_item_create_folder_text_size);
        try {
            notifyDataSetInvalidated();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the color but always uses the white-theme name, selected and disabled colors, then
     * redraws the list.
     */
    public final void setBackgroundColor(int color) {
        mBackgroundColor = color;
        mMailboxNameColor = sMailboxNameColorWhiteTheme;
        mMailboxNameSelectedColor = sMailboxNameSelectedColorWhiteTheme;
        mMailboxDisableNameColor = sMailboxDisableNameColorWhiteTheme;
        notifyDataSetInvalidated();
    }

    /**
     * Toggles the expansion of the node keyed by serverId and re-serializes the tree. When
     * serverId is null it is read from the stored mailbox. The method does nothing if the tree is
     * not built, the mailbox or its server id is missing, or no node has that key.
     */
    public void updateMailboxVisivility(long mailboxId, String serverId) {
        if (mTree == null) {
            return;
        }

        if (serverId == null) {
            Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
            if ((mailbox == null) || !(mailbox.mServerId != null)) {
                return;
            }
            serverId = mailbox.mServerId;
        }

        TreeBuilder.TreeNode tn = mTree.get(serverId);
        if (tn != null) {
            tn.setExpand(!tn.isExpand());
            serialize();
        }
    }

    /**
     * Expands every ancestor of the mailbox so that it becomes visible. For example, for C under B
     * under A, it expands B and then A. It re-serializes after each step and stops at the first
     * ancestor that is missing from the tree or cannot be restored by its path.
     */
    public void openParentMailboxes(long mailboxId) {
        Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
        if (!(mailbox != null && mailbox.mServerId != null)) {
            return;
        }

        String serverId = mailbox.mServerId;
        // Top-level mailboxes have no parent to open.
        if (mailbox == null || TextUtils.isEmpty(mailbox.mParentServerId)) {
            return;
        }

        while (!TextUtils.isEmpty(mailbox.mParentServerId)) {
            TreeBuilder.TreeNode tn = mTree.get(mailbox.mParentServerId);
            if (tn == null) {
                break;
            }

            tn.setExpand(true);
            serialize();
            Mailbox parent = Mailbox.restoreMailboxForPath(mContext, mailbox.mAccountKey,
                    mailbox.mParentServerId);
            if (parent != null) {
                mailbox = parent;
            } else {
                break;
            }
        }
    }

    /**
     * Indent in pixels is the per-level margin times the depth. For example, with a margin of 16,
     * level 3 gives 48.
     */
    private int getHierarchyFactor(int hierarchyLevel) {
        return sListItemHierarchyLeftMarginFactor * hierarchyLevel;
    }

    /**
     * Case-insensitive indexOf that starts at from. It returns -1 when fewer than query.length()
     * characters remain. For example, ("Inbox", "BOX", 0) returns 2.
     */
    private static int indexOfIgnoreCase(String text, String query, int from) {
        for (int i = from; i + query.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, query, 0, query.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Decides whether a mailbox row is drawn enabled. In mode 2 the rule depends on the account
     * type: Exchange disables the outbox, type 9 and help or separator rows. IMAP disables the
     * outbox, type 9 and, when IMAP draft sync is off, drafts. Other protocols disable nothing.
     * Outside mode 2, only a flagNoSelected of 1 disables the row.
     */
    public boolean isItemViewEnabled(RowType rowtype, int mailboxType, int noSelectedFlag) {
        boolean res = true;

        boolean isUnselectable = rowtype == RowType.ROW_TYPE_CREATE_HELP
                || rowtype == RowType.ROW_TYPE_SEPERATOR;

        if (mOperationMode == 2) {
            if (Controller.isExchange(mAccountId)) {
                if (mailboxType == Mailbox.TYPE_OUTBOX
                        || mailboxType == 9
                        || isUnselectable) {
                    res = false;
                }
            } else if (Controller.isImap(mAccountId)) {
                if (mailboxType != Mailbox.TYPE_MAIL
                        && (mailboxType == Mailbox.TYPE_OUTBOX
                        || mailboxType == 9
                        || ((!EmailFeature.isIMAPDraftSyncEnabled()) && mailboxType == Mailbox.TYPE_DRAFTS))) {
                    res = false;
                }
            }
        } else {
            if (noSelectedFlag == 1) {
                res = false;
            } else {
                res = true;
            }
        }
        return res;
    }

    /**
     * Factory that callers hand to a LoaderManager. The selected id and the mode travel with the
     * loader into makeMailboxTree.
     */
    public static Loader<Cursor> createLoader(Context context, long accountId,
            long mailboxIdToSelect, int operationMode) {
        return new MailboxesLoader(context, accountId, mailboxIdToSelect, operationMode);
    }

    /**
     * Cursor loader that, besides returning the mailbox cursor, builds the tree and loads the
     * account and its receive HostAuth in the background. Callers read these through the getters
     * once the load finishes.
     */
    public static class MailboxesLoader extends ThrottlingCursorLoader {
        private TreeBuilder mTree;

        private final Context mContext;

        private long mAccountId;

        private long mMailboxId;

        private int mOperationMode;

        private Account mLoadedAccount = null;

        private HostAuth mLoadedHostAuth = null;

        /**
         * Reset at the start of each load. It is set when a cursor row's _id equals the requested
         * mailbox id.
         */
        private MailboxData mSelectedMailboxData = null;

        /**
         * Recomputed on every successful real-account load from the account's flags.
         */
        private boolean mIsSecurityHold = false;

        public TreeBuilder getTreeData() {
            return mTree;
        }

        public Account getLoadedAccount() {
            return mLoadedAccount;
        }

        public HostAuth getLoadedHostAuth() {
            return mLoadedHostAuth;
        }

        /**
         * Virtual accounts skip the query, get a tree of combined folders and return a null
         * cursor. For real accounts, an empty cursor leaves mTree unchanged, and an exception is
         * printed, with whatever cursor was obtained returned.
         */
        @Override
        public Cursor loadInBackground() {
            Thread.currentThread().setName("MailboxLoaderThread");
            Cursor cursor = null;
            mSelectedMailboxData = null;
            if (!Account.isVirtualAccount(mAccountId)) {
                try {
                    cursor = super.loadInBackground();
                    if (cursor != null && cursor.getCount() > 0) {

                        // If the load is cancelled while rows are being read, makeMailboxTree
                        // returns null. The check below then returns before serializeData is
                        // called on it.
                        mTree = makeMailboxTree(cursor);

                        if (isLoadInBackgroundCanceled())
                        {
                            Log.i("MailboxesAdapter", "MakeNewCursor is not set because Task is canceled ");
                            return cursor;
                        }

                        Log.i("MailboxesAdapter", "MakeNewCursor is set ;");
                        mTree.serializeData();
                    }

                    // The account and HostAuth are loaded even when the cursor is empty, so
                    // callers still get account details.
                    long accountId = mAccountId;
                    mLoadedAccount = Account.restoreAccountWithId(mContext, accountId);
                    if (mLoadedAccount != null) {
                        mLoadedHostAuth = HostAuth.restoreHostAuthWithId(mContext,
                                mLoadedAccount.mHostAuthKeyRecv);
                    }

                    mIsSecurityHold = false;
                    // 0x20 marks an account on security hold
                    if (mLoadedAccount != null && mLoadedAccount.mProtocolVersion != null
                            && (mLoadedAccount.mFlags & Account.FLAGS_SECURITY_HOLD) != 0) {
                        mIsSecurityHold = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mTree = makeCombindMailboxTree();
                mTree.serializeData();
            }

            return cursor;
        }

        /**
         * Selects this account's visible mailboxes with a type below 64, excluding type 8. The
         * order is type 0 first, then 3, 4, 9, 5, 6 and 7, then all other types together. Ties are
         * sorted by parentServerId and then by name, ignoring case. makeMailboxTree relies on this
         * order for system folders placed at the root.
         */
        public MailboxesLoader(Context context, long accountId, long mailboxIdToSelect,
                int opMode) {
            super(context, Mailbox.CONTENT_URI, PROJECTION,
                    // Only show mailbox types that shouldn't be
                    // hidden.
                    "accountKey=? AND type<64 AND type!=8 AND flagVisible=1", new String[] {
                        String.valueOf(accountId)
                    }, "CASE type WHEN 0 THEN 0 WHEN 3 THEN 1 WHEN 4 THEN 2 WHEN 9 THEN 3 WHEN 5 THEN 4 WHEN 6 THEN 5 WHEN 7 THEN 6 ELSE 10 END ,parentServerId , displayName COLLATE NOCASE");
            mContext = context;
            mAccountId = accountId;
            mMailboxId = mailboxIdToSelect;
            mOperationMode = opMode;
        }

        /**
         * Returns the last segment of a hierarchical name. For example, "Work/Projects" with
         * delimiter "/" gives "Projects". A name without the delimiter is returned whole, null
         * becomes "", and any exception from building the pattern leaves the name unsplit.
         */
        private String getRealName(String originName, String delimiter) {
            String result;

            result = (originName == null) ? "" : originName;
            try {
                // The delimiter is escaped into a valid regular expression first, because split
                // treats its argument as a pattern.
                String subFlag = Utility.makeVaildRegularExp(delimiter);
                String[] subFolders = result.split(subFlag);
                if (subFolders.length > 1) {
                    result = subFolders[subFolders.length - 1];
                }
            } catch (Exception e) {
                // ignore
            }
            return result;
        }

        /**
         * Hook that TreeBuilder calls for each added node. It sets the node's pathName to the
         * display names from the root down. For example, B added under A under the root gets
         * "/A/B", and a root-level node gets "/" plus its own name.
         */
        private class OnAddData implements DataObserver {
            private final TreeBuilder mTreeOfObserver;

            public OnAddData(TreeBuilder tree) {
                mTreeOfObserver = tree;
            }

            @Override
            public void onAdded(TreeNode parent, TreeNode newNode) {
                MailboxData md = (MailboxData) newNode.getData();
                String displayName = FolderProperties.getInstance(mContext).getDisplayName(
                        md.mailboxType, md.mailboxId);
                if (displayName == null) {
                    displayName = md.displayName;
                }

                TreeNode p = parent;
                StringBuilder sb = new StringBuilder(displayName);
                // Walks up through the parents, prepending each name and a slash, until it reaches
                // the tree's root node.
                while (!mTreeOfObserver.isRootNode(p)) {
                    MailboxData pmd = (MailboxData) p.getData();
                    String pdName = FolderProperties.getInstance(mContext).getDisplayName(
                            pmd.mailboxType, pmd.mailboxId);
                    if (pdName == null)
                        pdName = pmd.displayName;

                    sb.insert(0, "/").insert(0, pdName);
                    p = p.getParent();
                }
                sb.insert(0, "/");
                md.pathName = sb.toString();
            }
        }

        /**
         * Builds the tree in display order: spacer, create-help (mode 2), root-level system
         * mailboxes in cursor order, separator, root entry (mode 2), other root-level mailboxes,
         * and then children. Returns null if the load is cancelled while rows are read.
         */
        private TreeBuilder makeMailboxTree(Cursor cursor) {
            // remain : mailboxes that have a parent and still need to be attached to it
            ArrayList<MailboxData> remain = new ArrayList<MailboxData>();
            // remainRoot: mailboxes whose parentServerId is empty, but are not system
            // mailboxes such as drafts, outbox and so on.
            ArrayList<MailboxData> remainRoot = new ArrayList<MailboxData>();
            TreeBuilder tree = new TreeBuilder();
            tree.setDataObserver(new OnAddData(tree));

            MailboxData topSpaceItem = new MailboxData();
            topSpaceItem.displayName = "";
            topSpaceItem.rowType = RowType.ROW_TYPE_LIST_TOP_SPACE;
            // Placeholder rows are added at the root, keyed by their display name.
            tree.addNode(null, topSpaceItem.displayName, topSpaceItem, false);

            if (mOperationMode == 2) {
                MailboxData createHelpItem = new MailboxData();
                createHelpItem.displayName = mContext.getResources().getString(
                        R.string.create_folder_sub_title);
                createHelpItem.rowType = RowType.ROW_TYPE_CREATE_HELP;
                tree.addNode(null, createHelpItem.displayName, createHelpItem, false);
            }

            int cursorCount = cursor.getCount();
            for (int idx = 0; idx < cursorCount; idx++) {
                if (isLoadInBackgroundCanceled()) {
                    return null;
                }

                cursor.moveToPosition(idx);

                MailboxData data = new MailboxData();
                data.id = cursor.getLong(0);
                data.mailboxId = cursor.getLong(1);
                data.accountKey = cursor.getLong(7);
                data.mailboxName = cursor.getString(2);
                data.pathName = null;
                // Column 13 is the hierarchy delimiter character. 0 means none. Names are split
                // into their last segment only when a delimiter exists and the account is not
                // Exchange.
                int delimiter = cursor.getInt(13);
                String sep = Character.toString((char) delimiter);
                if (delimiter == 0 || Controller.isExchange(data.accountKey)) {
                    data.displayName = cursor.getString(2);
                    data.pathName = cursor.getString(2);

                } else {
                    data.displayName = getRealName(cursor.getString(2), sep);
                    data.pathName = cursor.getString(2);
                }

                data.mailboxType = cursor.getInt(3);
                data.unreadCount = cursor.getInt(4);
                data.messageCount = cursor.getInt(5);
                data.accountKey = cursor.getLong(7);
                data.flagNoSelected = cursor.getInt(8);
                data.parentKey = cursor.getLong(9);
                data.serverId = cursor.getString(10);
                data.parentServerId = cursor.getString(11);
                data.syncTime = cursor.getLong(12);
                data.rowType = RowType.ROW_TYPE_MAILBOX;

                // if mailbox has parent, set it has a remained node, or add a root node.
                if (!TextUtils.isEmpty(data.parentServerId)) {
                    remain.add(data);
                } else if (isSystemMailbox(data.mailboxType)) {
                    // A system mailbox without a server id is keyed by its display name.
                    String key = data.serverId;
                    if (TextUtils.isEmpty(key)) {
                        key = data.displayName;
                    }
                    tree.addNode(null, key, data, false);
                } else {
                    remainRoot.add(data);
                }

                if (mMailboxId != -1L && mMailboxId == data.id) {
                    mSelectedMailboxData = data;
                }
            }

            MailboxData sperator = new MailboxData();
            sperator.displayName = mContext.getResources().getString(
                    R.string.mailbox_list_divider_capital_tts);
            sperator.rowType = RowType.ROW_TYPE_SEPERATOR;
            tree.addNode(null, sperator.displayName, sperator, false);

            if (mOperationMode == 2) {
                MailboxData rootHelpItem = new MailboxData();
                rootHelpItem.displayName = mContext.getResources().getString(
                        R.string.mailbox_list_root);
                rootHelpItem.rowType = RowType.ROW_TYPE_ROOT;
                tree.addNode(null, rootHelpItem.displayName, rootHelpItem, false);
            }

            for (MailboxData data : remainRoot) {
                tree.addNode(null, data.serverId, data, false);
            }

            // Attaches children in passes. Each pass adds every deferred mailbox whose parent key
            // is already in the tree, and a return of -1 from addNode counts as not attached, so
            // that mailbox is retried. For example, with C under B listed before B under A, the
            // first pass attaches B and the second attaches C.
            while (remain.size() > 0) {
                ArrayList<MailboxData> tempList = new ArrayList<MailboxData>();
                for (MailboxData data : remain) {
                    if (tree.addNode(data.parentServerId, data.serverId, data, false) != -1) {
                        tempList.add(data);
                    }
                }

                // If a pass attaches nothing, the remaining mailboxes are logged by name and left
                // out of the tree, which is returned as it is.
                if (tempList.size() == 0) {

                    Log.w("MailboxesAdapter", "gather mailboxitem has error. remaind size : "
                            + String.valueOf(remain.size()));

                    StringBuilder sb = new StringBuilder();
                    for (MailboxData item : remain) {
                        sb.append(item.displayName).append(", ");
                    }

                    Log.w("MailboxesAdapter", " remained : " + sb.toString());

                    return tree;
                }

                remain.removeAll(tempList);
                tempList.clear();
            }

            return tree;
        }

        /**
         * Types that sit above the separator when they have no parent. This includes type 9.
         */
        private boolean isSystemMailbox(int mailboxType) {
            return mailboxType == Mailbox.TYPE_INBOX || mailboxType == Mailbox.TYPE_DRAFTS
                    || mailboxType == Mailbox.TYPE_SENT
                    || mailboxType == Mailbox.TYPE_OUTBOX
                    || mailboxType == 9
                    || mailboxType == Mailbox.TYPE_TRASH
                    || mailboxType == Mailbox.TYPE_JUNK;
        }

        /**
         * Builds the flat list for a virtual account in a fixed order. Entries passed with
         * isForceShow true are always added, and the others only when their count is above zero.
         * Each node is keyed by its display name.
         */
        private TreeBuilder makeCombindMailboxTree() {
            Context cx = mContext;
            TreeBuilder tree = new TreeBuilder();
            MailboxData data;
            int vipMessageUnreadCount = 0;
            int vipMessageCount = 0;
            String[] vipList = Utility.getVipListaddress(cx);
            // Without a VIP address list, both VIP counts stay 0.
            if (vipList != null && vipList.length > 0) {
                vipMessageUnreadCount = Message.getVipMessageCount(mContext, Message
                        .getVipUnreadSelection(vipList));
                vipMessageCount = Message.getVipMessageCount(mContext, Message
                        .getVipSelection(vipList));
            }

            data = newVirtualMailboxData(
                    cx,
                    -2L,
                    0,
                    Mailbox.getMessageCountByType(cx, 0),
                    Mailbox.getUnreadCountByType(cx, 0),
                    true, 1152921504606846976L);

            if (data != null) {
                tree.addNode(null, data.displayName, data, false);
            }

            // The VIP entry is forced to show, except in easy home mode when there is no VIP list.
            data = newVirtualMailboxData(cx, -9L, 0,
                    vipMessageCount, vipMessageUnreadCount, true, 1152921504606846976L);
            if (data != null && !(EmailFeature.isEasyHomeMode(mContext) && vipList == null)) {
                // easy home mode without a VIP list has no VIP view
                tree.addNode(null, data.displayName, data, false);
            }

            // Adds at most one of the starred-flagged, favorite and flagged entries: the first of
            // these three with a positive message count, checked in that order.
            if (Message.getStarredFlaggedMessageCount(cx) > 0) {
                data = newVirtualMailboxData(cx, -12L,
                        1,
                        Message.getStarredFlaggedMessageCount(cx),
                        Message.getStarredFlaggedUnreadMessageCount(cx),
                        false, 1152921504606846976L);
                if (data != null) {
                    tree.addNode(null, data.displayName, data, false);
                }
            } else if (Message.getFavoriteMessageCount(cx) > 0) {
                data = newVirtualMailboxData(cx,
                        -4L,
                        1, Message.getFavoriteMessageCount(cx),
                        Message.getFavoriteUnreadMessageCount(cx), false,
                        1152921504606846976L);
                if (data != null) {
                    tree.addNode(null, data.displayName, data, false);
                }
            } else if (Message.getFlaggedMessageCount(cx) > 0) {
                data = newVirtualMailboxData(cx, -13L,
                        1, Message.getFlaggedMessageCount(cx),
                        Message.getFlaggedUnreadMessageCount(cx), false,
                        1152921504606846976L);
                if (data != null) {
                    tree.addNode(null, data.displayName, data, false);
                }
            }

            // The entries for types 3, 4, 9 and 6 appear only when they hold messages. The type 5
            // entry is always shown.
            data = newVirtualMailboxData(
                    cx,
                    -5L,
                    3,
                    Mailbox.getMessageCountByType(cx, 3),
                    Mailbox.getUnreadCountByType(cx, 3),
                    false, 1152921504606846976L);
            if (data != null) {
                tree.addNode(null, data.displayName, data, false);
            }

            data = newVirtualMailboxData(
                    cx,
                    -6L,
                    4,
                    Mailbox.getMessageCountByType(cx, 4),
                    Mailbox.getUnreadCountByType(cx, 4),
                    false, 1152921504606846976L);
            if (data != null) {
                tree.addNode(null, data.displayName, data, false);
            }

            data = newVirtualMailboxData(
                    cx,
                    -14L,
                    9,
                    Mailbox.getMessageCountByType(cx, 9),
                    Mailbox.getUnreadCountByType(cx, 9),
                    false, 1152921504606846976L);
            if (data != null) {
                tree.addNode(null, data.displayName, data, false);
            }

            data = newVirtualMailboxData(
                    cx,
                    -8L,
                    5,
                    Mailbox.getMessageCountByType(cx, 5),
                    Mailbox.getUnreadCountByType(cx, 5),
                    true, 1152921504606846976L);
            if (data != null) {
                tree.addNode(null, data.displayName, data, false);
            }

            data =
                    newVirtualMailboxData(cx, -7L,
                            6, Mailbox
                                    .getMessageCountByType(cx, 6),
                            Mailbox.getUnreadCountByType(cx, 6),
                            false, 1152921504606846976L);
            if (data != null) {
                tree.addNode(null, data.displayName, data, false);
            }

            // Its count comes from the saved-email total with an unread count of 0. bindView shows
            // the total for id -11 instead of the unread count.
            data = newVirtualMailboxData(cx, -11L, 1,
                    Mailbox.getSavedEmailNum(), 0, true, 1152921504606846976L);
            if (data != null) {
                tree.addNode(null, data.displayName, data, false);
            }

            return tree;
        }

        /**
         * Returns null when the entry is not forced and cnt is 0, and callers then skip it. The
         * result has a null rowType and null server ids, so it is not searchable and is bound
         * through the non-mailbox branch of bindView.
         */
        private MailboxData newVirtualMailboxData(Context cx, long id, int type, int cnt,
                int unreadCnt, boolean isForceShow, long accountId) {
            MailboxData data = null;
            if (isForceShow || cnt > 0) {
                data = new MailboxData();
                data.mailboxId = id;
                data.mailboxType = type;
                data.messageCount = cnt;
                data.unreadCount = unreadCnt;
                data.accountKey = accountId;
                data.displayName = FolderProperties.getInstance(mContext).getDisplayName(type, id);
            }

            return data;
        }
    }

    /**
     * Creates a new filter holding the current query, so later query changes do not affect it.
     */
    public QueryFilter getQueryFilter() {
        return new QueryFilter(mContext, mQueryString);
    }

    /**
     * Matches only real mailbox rows. It runs a case-insensitive substring test against the
     * localized name when one exists, and against displayName otherwise. For example, "Inbox"
     * matches "BOX". Placeholder and virtual rows never match.
     */
    static class QueryFilter implements TreeBuilder.QueryFilter {
        final Context mContext;

        final String mQuery;

        public QueryFilter(Context cx, String query) {
            mContext = cx;
            mQuery = query;
        }

        @Override
        public boolean isFound(TreeNode node) {
            boolean res = false;
            if (node != null) {
                MailboxData data = (MailboxData) node.getData();
                if ((data != null) && (data.displayName != null) && (data.rowType == RowType.ROW_TYPE_MAILBOX)) {
                    String displayName = FolderProperties.getInstance(mContext).getDisplayName(
                            data.mailboxType, data.mailboxId);
                    if (displayName != null) {
                        res = displayName.toLowerCase().contains(mQuery.toLowerCase());
                    } else {
                        res = data.displayName.toLowerCase().contains(mQuery.toLowerCase());
                    }
                }
            }

            return res;
        }
    }

    /**
     * These test helpers read columns by position and must stay in step with PROJECTION: 1 is
     * org_mailbox_id, 3 is type, 4 is unreadCount and 5 is messageCount.
     */
    static long getIdForTest(Cursor cursor) {
        return cursor.getLong(1);
    }

    static int getTypeForTest(Cursor cursor) {
        return cursor.getInt(3);
    }

    static int getMessageCountForTest(Cursor cursor) {
        return cursor.getInt(5);
    }

    static int getUnreadCountForTest(Cursor cursor) {
        return cursor.getInt(4);
    }

    /**
     * makeMailboxTree reads these columns by index from 0 to 13, so inserting or reordering
     * entries shifts every read. Column 6 is a constant 0 that nothing in this class reads.
     */
    static final String[] PROJECTION = new String[] {
            "_id",
            "_id AS org_mailbox_id", "displayName",
            "type", "unreadCount",
            "messageCount",

            "0 AS row_type", "accountKey",

            "flagNoSelect",
            "parentKey", "serverId", "parentServerId",
            "syncTime", "delimiter"
    };

    /**
     * No extra work is needed after a row is laid out.
     */
    @Override
    public void afterView(View contentView, int wdith, int height) {
    }

    @Override
    protected void serialize() {
        // In the flat mode 4 the superclass is never asked to serialize, so the list keeps its
        // current ordering even after query or expansion changes.
        if (mOperationMode != 4) {
            // operation mode 4 keeps the flat list, so the tree is not serialized
            super.serialize();
        }
    }

    /**
     * Returns the length of the label, using the localized name from getFolderDisplayName for
     * mailbox rows with a mapped type, and displayName otherwise. For example, a type 0 row
     * returns the length of the inbox string.
     */
    @Override
    public int getDataLength(final Object data) {
        MailboxData mailbox = (MailboxData) data;
        String folderName = null;
        if (mailbox.rowType == RowType.ROW_TYPE_MAILBOX) {
            folderName = getFolderDisplayName(mailbox.mailboxType);
        }
        if (folderName == null) {
            folderName = mailbox.displayName;
        }
        return folderName.length();
    }
}
