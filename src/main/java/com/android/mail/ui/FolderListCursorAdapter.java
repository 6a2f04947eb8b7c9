package com.android.mail.ui;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.baseutils.LogUtils;
import com.android.email.content.ObjectCursor;
import com.android.email.preferences.AccountPreferences;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.utils.ContentProviderTask;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class FolderListCursorAdapter extends BaseAdapter implements
            FolderListFragmentCursorAdapter {
    private static final String LOG_TAG = "FolderListCursorAdapter";

    private Context mContext;
    protected HashMap<Long, Folder> mAllFolderMap = new HashMap<Long, Folder>();
    protected List<Folder> mAllFolderList = new ArrayList<Folder>();
    protected ObjectCursor<Folder> mCursor = null;
    private String mAddress;              // email address
    private Folder mAllFolder;
    private Account mCurrentAccount;
    protected AccountPreferences mAccountPreferences;

    /**
     * This method is for calculating the full cursor of folders including all the information.
     * In the folder list fragment, based on the fully calculated folder list, more calculations
     * are performed to select only the visible folders to the user.
     * Several steps are as follows:
     * <li>put all the non-virtual folders to a map, key is id, value is folder</li>
     * <li>based on the parent key of all folders, add all folders to the top and sub lists</li>
     * <li>optionally add the dummy All folder, holding the top folders not shown in top</li>
     * <li>add all folders in the sub list to the correct parent folder</li>
     * <li>set the level of all folders and add them to the global list</li>
     */
    protected void recalculateListFolders(List<Folder> topFolderList,
            final Set<String> currentLevelExpandedFolders,
            boolean popOut, boolean shouldAddVirtualAllFolder) {
        if (isCursorInvalid()) {
            return;
        }
        Folder inbox = null;
        List<Folder> subFolderList = new ArrayList<Folder>();
        List<Folder> allFolderList = new ArrayList<Folder>();
        // The cursor is already on its first row because isCursorInvalid() calls moveToFirst(), so
        // a do/while reads every row including the first.
        do {
            Folder folder = mCursor.getModel();
            if (popOut) {
                folder.isExpanded = true;
            } else {
                // When the set is null and popOut is false, the folder keeps the expanded state
                // its model already had.
                if (currentLevelExpandedFolders != null) {
                    folder.isExpanded = currentLevelExpandedFolders.contains(folder.persistentId);
                }
            }
            if (!folder.isVirtual()) {
                // only put "real folders" into the folder map, so that if there is a conflict
                // between a virtual folder and non-virtual, the non-virtual folder will prevail.
                mAllFolderMap.put(folder.id, folder);
            }
            if (folder.getParentKey() < 0) {
                if (folder.isInbox()) {
                    inbox = folder;
                    // The inbox always goes to the front of the top list, ahead of anything added
                    // earlier.
                    topFolderList.add(0, folder);
                } else {
                    if (shouldAddVirtualAllFolder && !shouldShowInTop(folder)) {
                        allFolderList.add(folder);
                    } else {
                        topFolderList.add(folder);
                    }
                }
            } else if (folder.getParentKey() > 0) {
                subFolderList.add(folder);
            } else {
                LogUtils.w(LOG_TAG, "folder's parentKey is not right "
                        + HwUtils.convertMailbox(folder.name, folder.type)
                        + ", id: " + folder.id);
                // if the parentKey is 0, too, we show it to the top
                topFolderList.add(folder);
            }
            // no matter its parent has or not, set its children, building Tree structure!
            if (folder.hasChildren) {
                // Only folders with hasChildren get a list, so every later walk of childFolders
                // must check hasChildren first.
                folder.childFolders = new ArrayList<Folder>();
            }
        } while (mCursor.moveToNext());

        // The All folder is added after the loop, so it is always the last top-level entry, and it
        // holds every top folder that shouldShowInTop rejected.
        if (shouldAddVirtualAllFolder) {
            Folder dummyAllFolder = getDummyAllFolder();
            dummyAllFolder.childFolders = allFolderList;
            dummyAllFolder.hasChildren = true;
            dummyAllFolder.showExpanderIcon = true;
            topFolderList.add(dummyAllFolder);
        }

        // Children are attached only after the whole cursor is read, because a parent row may come
        // after its child. A parent that is virtual, missing, or has no childFolders list leaves
        // the child out of the tree, with only a log line.
        if (!subFolderList.isEmpty()) {
            int size = subFolderList.size();
            for (int i = 0; i < size; i++) {
                Folder childFolder = subFolderList.get(i);
                Folder parentFolder = mAllFolderMap.get(childFolder.getParentKey());
                if (parentFolder != null && parentFolder.childFolders != null) {
                    parentFolder.childFolders.add(childFolder);
                    // When there is no All folder, every child makes its parent show the expander
                    // icon, even a hidden child.
                    if (childFolder.isVisible || !shouldAddVirtualAllFolder) {
                        // only explicitly hidden folder should not set the expander icon
                        // we don't check !isExpanded here because we need to know the state of
                        // the icon, but only draw it when expand is false
                        parentFolder.showExpanderIcon = true;
                    }
                } else {
                    LogUtils.w(LOG_TAG, "folder is not added to the list "
                            + HwUtils.convertMailbox(childFolder.name, childFolder.type)
                            + ", id= " + childFolder.id);
                }
            }
        }
        // The list is rebuilt from scratch on each call. It must be built after children are
        // attached, or subfolders would be left out.
        mAllFolderList.clear();
        setAllFolderLevel(topFolderList, 1);
        // This must follow the tree build, because the sub-inbox walk reads the inbox's
        // childFolders.
        if (HwUtils.isTypeSubInboxEnabled()) {
            setSubInbox(inbox);
        } else {
            LogUtils.w(LOG_TAG, "API is not match for sub inbox type");
        }
    }

    /**
     * Adds folders depth-first with each parent before its children. Top folders are level 1, so
     * an inbox child gets level 2 and a grandchild gets level 3.
     */
    private void setAllFolderLevel(List<Folder> folderList, int currentLevel) {
        if (folderList == null || folderList.isEmpty()) {
            return;
        }
        int size = folderList.size();
        Folder folder;
        for (int i = 0; i < size; i++) {
            folder = folderList.get(i);
            folder.level = currentLevel;
            mAllFolderList.add(folder);
            if (folder.hasChildren) {
                setAllFolderLevel(folder.childFolders, currentLevel + 1);
            }
        }
    }

    private void updateCombinedAccountFolderVisibility(List<Folder> list) {
        final int visibleFolders = mAccountPreferences.getFolderVisibility();
        final int length = list.size();
        for (int i = 0; i < length; i++) {
            final Folder aFolder = list.get(i);
            final int aFolderType = aFolder.type;
            // folder types whose visibility is controlled by the combined account preferences
            if (aFolderType == Folder.TYPE_DRAFT
                    || aFolderType == Folder.TYPE_OUTBOX
                    || aFolderType == Folder.TYPE_SENT
                    || aFolderType == Folder.TYPE_TRASH
                    || aFolderType == Folder.TYPE_STARRED
                    || aFolderType == Folder.TYPE_UNREAD
                    || aFolderType == Folder.TYPE_VIP) {
                // Each listed type is a single bit. For example, a preference value of 12 (4|8)
                // makes type 8 visible (12 & 8 == 8) and type 16 hidden (12 & 16 == 0).
                aFolder.isVisible = (aFolder.type & visibleFolders) == aFolder.type;
            }
        }
    }

    /**
     * This method is to help set multiple levels of visibility, considering whether the parent
     * folders are visible or not. If popOut parameter is true, we will always show all the folders.
     * visibleList is the destination of visible folders, which can be successively called to add all
     * folders into a big visible lists. list is a list of sub-folders to the parent folders.
     * Every folder gets showDivider set here.
     */
    public void setVisibleFolderList(List<Folder> visibleList, List<Folder> list, boolean popOut) {
        if (mCurrentAccount.isCombinedAccount()) {
            updateCombinedAccountFolderVisibility(list);
        }
        if (list != null && !list.isEmpty()){
            Folder folder;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                folder = list.get(i);
                folder.showDivider = true;
                // Children of a hidden folder are skipped even when they are visible themselves.
                // Children of a collapsed folder are skipped too. popOut overrides visibility but
                // not expansion.
                if (folder.isVisible || popOut) {
                    visibleList.add(folder);
                    if (folder.hasChildren && folder.isExpanded) {
                        setVisibleFolderList(visibleList, folder.childFolders, popOut);
                    }
                }
            }
        }
    }

    /**
     * set last folder's showDivider to false, no line of last folder in view.
     */
    public void dismissLastFolderDivider(List<Folder> visibleList) {
        int size = visibleList.size();
        // An empty list is left unchanged.
        if (size > 0) {
            visibleList.get(size - 1).showDivider = false;
        }
    }

    @Override
    public boolean isCursorInvalid() {
        // Besides checking, this moves the cursor to its first row; recalculateListFolders depends
        // on that position, so the order of these checks matters.
        return mCursor == null || mCursor.isClosed() || mCursor.getCount() <= 0
                || !mCursor.moveToFirst();
    }

    @Override
    public void onExpanderClick(View currentView, Folder clickedFolder) {
        // do nothing
    }

    public FolderListCursorAdapter(Context context) {
        super();
        mContext = context;
        // Combined-account visibility preferences are loaded once here and read again on each
        // visibility update.
        mAccountPreferences = AccountPreferences.get(mContext, "combined_account");
    }

    /**
     * Set the type of the inbox's sub folders at all levels.
     */
    private void setSubInbox(Folder folder) {
        if (folder != null && folder.isInbox()
                && folder.hasChildren && mContext != null) {
            ArrayList<ContentProviderOperation> operations
                    = new ArrayList<ContentProviderOperation>();
            setSubFolderType(operations, folder, 65536);

            // No batch is sent when no subfolder changed. Every operation goes to the authority of
            // the inbox's URI.
            if (operations.size() > 0) {
                ContentProviderTask task = new ContentProviderTask();
                task.startBatch(
                        mContext.getContentResolver(),
                        folder.folderUri.uri.getAuthority(),
                        operations
                );
            }
        }
    }

    private void setSubFolderType(ArrayList<ContentProviderOperation> operations, Folder folder,
                                   int type) {
        if (folder.hasChildren && folder.childFolders.size() > 0) {
            int size = folder.childFolders.size();
            for (int i = 0; i < size; i++) {
                Folder subFolder = folder.childFolders.get(i);
                LogUtils.d(LOG_TAG, "setSubFolderType->subFolder.type: "+subFolder.type
                        +" type: "+type);
                // Only subfolders of type 1 are changed. The recursion continues below every child
                // whatever its type, so all levels are reached.
                if (subFolder.type != type
                        && subFolder.type == Folder.TYPE_DEFAULT) {
                    subFolder.type = type;
                    ContentProviderOperation operation = saveAsSubInbox(subFolder);
                    operations.add(operation);
                }
                setSubFolderType(operations, subFolder, type);
            }
        }
    }

    private ContentProviderOperation saveAsSubInbox(Folder folder) {
        ContentValues values = new ContentValues();
        values.put("type", 13);
        return ContentProviderOperation
                .newUpdate(folder.folderUri.uri).withValues(values)
                .build();
    }

    /**
     * Set the e-mail address.
     */
    protected void setAccountAddress(String address) {
        mAddress = address;
    }

    /**
     * Return the virtual "All" folder, creating it on first use.
     */
    private Folder getDummyAllFolder() {
        if (mAllFolder == null) {
            final String name = mContext.getResources().getString(
                    com.android.mail.R.string.folder_all);
            int iconResId = com.android.mail.R.drawable.ic_mailbox_collapsed;
            mAllFolder = Folder.createDummyFolder(name, iconResId, mAddress);
        } else {
            // The cached folder is reused across accounts. When the address changes, it is
            // re-keyed to the new address and collapsed, so expansion state from the last account
            // does not carry over.
            if (!TextUtils.equals(mAllFolder.persistentId, mAddress)) {
                mAllFolder.isExpanded = false;
                mAllFolder.persistentId = mAddress;
            }
        }
        return mAllFolder;
    }

    private boolean shouldShowInTop(Folder aFolder) {
        boolean shouldShowInTop = false;
        // Unread and sent boxes always stay at top level. VIP and starred boxes stay there only
        // while they hold at least one message, and otherwise go under All.
        if (aFolder.isUnread() || aFolder.isSent()) {
            shouldShowInTop = true;
        } else if (aFolder.isVip() || aFolder.isStarred()) {
            if (aFolder.totalCount > 0) {
                shouldShowInTop = true;
            }
        }
        return shouldShowInTop;
    }

    public void setCurrentAccount(Account currentAccount) {
        mCurrentAccount = currentAccount;
    }
}
