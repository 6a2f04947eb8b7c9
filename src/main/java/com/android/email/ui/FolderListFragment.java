package com.android.email.ui;

import android.content.Context;
import android.database.Cursor;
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
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.email.drawer.DrawerItem;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's list: the account's folders, then the settings and help entries. A tap on a folder
 * shows its conversation list.
 */
public class FolderListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    private static final int LOADER_FOLDERS = 0;
    private static final String ARG_ACCOUNT = "account";

    /** Told when the drawer should close after an entry was chosen. */
    public interface DrawerStateListener {
    }

    private final List<DrawerItem> mItems = new ArrayList<>();
    private final List<Folder> mFolders = new ArrayList<>();
    private ControllableActivity mActivity;
    private Account mAccount;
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

    /** Shows the folders of the account; from says where the choice came from. */
    public void selectAccount(Account account, String from) {
        if (account == null || account.folderListUri == null) {
            return;
        }
        mAccount = account;
        LoaderManager.getInstance(this).restartLoader(LOADER_FOLDERS, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        return new CursorLoader(requireContext(), mAccount.folderListUri,
                UIProvider.FOLDERS_PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        mItems.clear();
        mFolders.clear();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final Folder folder = new Folder(cursor);
                mFolders.add(folder);
                mItems.add(DrawerItem.newFolderItem(mActivity, folder, folder.isInbox() ? 1 : 3,
                        mAccount, true));
            } while (cursor.moveToNext());
        }
        final DrawerStateListener listener = new DrawerStateListener() { };
        mItems.add(DrawerItem.newAttachmentItem(mActivity, mAccount, listener));
        mItems.add(DrawerItem.newContactsItem(mActivity, mAccount, listener));
        mItems.add(DrawerItem.newSettingsItem(mActivity, mAccount, listener));
        mItems.add(DrawerItem.newHelpItem(mActivity, mAccount, listener));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mItems.clear();
        mFolders.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < mFolders.size()) {
            final FolderSelector selector = mActivity.getFolderSelector();
            if (selector != null) {
                selector.selectFolder(mFolders.get(position));
            }
        } else {
            mItems.get(position).onClick(view);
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
