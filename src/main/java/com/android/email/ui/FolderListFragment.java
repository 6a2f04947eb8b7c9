package com.android.email.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.content.ObjectCursor;
import com.android.email.content.ObjectCursorLoader;
import com.android.email.drawer.DrawerItem;
import com.android.email.drawer.FolderGroupDrawerItem;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The drawer's list, as FolderListUtils builds it from the folders of all accounts: the inboxes
 * and the folders shown apart, a group of folders per account (open or closed), then the
 * add-account entry and the footers. A tap on a folder of another account makes that account the
 * current one and shows the folder.
 */
public class FolderListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<ObjectCursor<Folder>>, AdapterView.OnItemClickListener {
    private static final int LOADER_FOLDERS = 0;
    private static final String ARG_ACCOUNT = "account";

    /** Told when the drawer should close after an entry was chosen. */
    public interface DrawerStateListener {
    }

    /** The rows shown: the top items, the groups with the children of the open ones, the footers. */
    private final List<DrawerItem> mItems = new ArrayList<>();
    private final ArrayList<DrawerItem> mTopItems = new ArrayList<>();
    private final ArrayList<DrawerItem> mGroups = new ArrayList<>();
    private final HashMap<DrawerItem, ArrayList<DrawerItem>> mChildren = new HashMap<>();
    private final List<DrawerItem> mFooters = new ArrayList<>();
    /** The account names of the open groups, kept from one load to the next. */
    private final HashSet<String> mExpandedAccounts = new HashSet<>();
    private ControllableActivity mActivity;
    private Account mAccount;
    private Account[] mAccounts = new Account[0];
    private DrawerAdapter mAdapter;

    public static FolderListFragment newInstance(Account account) {
        final FolderListFragment fragment = new FolderListFragment();
        final Bundle args = new Bundle(1);
        args.putParcelable(ARG_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (ControllableActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final ListView list = new ListView(inflater.getContext());
        mAdapter = new DrawerAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArguments();
        selectAccount(args == null ? null : args.getParcelable(ARG_ACCOUNT), "0");
    }

    /**
     * Lists the folders of the accounts the screen knows again, with the account as the current
     * one (whose group opens when it is newly chosen); from says where the choice came from.
     */
    public void selectAccount(Account account, String from) {
        if (account == null) {
            return;
        }
        if (!account.equals(mAccount) && account.accountName != null) {
            mExpandedAccounts.add(account.accountName);
        }
        mAccount = account;
        mAccounts = mActivity.getAccountController().getAccounts();
        LoaderManager.getInstance(this).restartLoader(LOADER_FOLDERS, null, this);
    }

    @NonNull
    @Override
    public Loader<ObjectCursor<Folder>> onCreateLoader(int id, @Nullable Bundle args) {
        return new ObjectCursorLoader<>(requireContext(),
                FolderListUtils.buildAllAccountFolderListUri(mAccounts),
                UIProvider.FOLDERS_PROJECTION, Folder.FACTORY);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ObjectCursor<Folder>> loader,
            ObjectCursor<Folder> cursor) {
        mTopItems.clear();
        mGroups.clear();
        mChildren.clear();
        final HashMap<Account, ArrayList<DrawerItem>> groups = new HashMap<>();
        if (cursor != null && cursor.getCount() > 0) {
            FolderListUtils.fillAdapterData(mActivity, cursor, mTopItems, groups, mAccounts);
        }
        FolderListUtils.buildExpandableDrawerData(mActivity, groups, mGroups, mChildren);
        FolderListUtils.pruneExpandedAccounts(mAccounts, mExpandedAccounts);
        FolderListUtils.findExpandedGroupPositions(mGroups, mExpandedAccounts);
        mFooters.clear();
        final DrawerStateListener listener = new DrawerStateListener() { };
        mFooters.add(DrawerItem.newAddAccountItem(mActivity, mAccount, listener));
        mFooters.add(DrawerItem.newAttachmentItem(mActivity, mAccount, listener));
        mFooters.add(DrawerItem.newContactsItem(mActivity, mAccount, listener));
        mFooters.add(DrawerItem.newSettingsItem(mActivity, mAccount, listener));
        mFooters.add(DrawerItem.newHelpItem(mActivity, mAccount, listener));
        showRows();
    }

    private void showRows() {
        mItems.clear();
        mItems.addAll(mTopItems);
        for (DrawerItem group : mGroups) {
            mItems.add(group);
            if (group instanceof FolderGroupDrawerItem
                    && ((FolderGroupDrawerItem) group).isExpanded()) {
                mItems.addAll(mChildren.get(group));
            }
        }
        mItems.addAll(mFooters);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ObjectCursor<Folder>> loader) {
        mTopItems.clear();
        mGroups.clear();
        mFooters.clear();
        showRows();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final DrawerItem item = mItems.get(position);
        if (item.folder == null) {
            // A group opens or closes; the other entries act on their own.
            item.onClick(view);
            if (item instanceof FolderGroupDrawerItem) {
                if (((FolderGroupDrawerItem) item).isExpanded()) {
                    mExpandedAccounts.add(item.account.accountName);
                } else {
                    mExpandedAccounts.remove(item.account.accountName);
                }
                showRows();
            }
            return;
        }
        final Account owner = FolderListUtils.findAccountForFolder(item.folder, mAccounts);
        if (owner != null && owner.id != mAccount.id) {
            mActivity.getAccountController().setAccount(owner);
        }
        final FolderSelector selector = mActivity.getFolderSelector();
        if (selector != null) {
            selector.selectFolder(item.folder);
        }
    }

    private class DrawerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            return 12;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mItems.get(position).getView(convertView, parent);
        }
    }
}
