/*
 * Base type for the drawer rows. Subclasses give a type number through getItemType, build their
 * view in getView, and report through matchesFolder whether they stand for a given folder uri and
 * category. The constructor captures the activity, folder, category and account and builds the
 * LayoutInflater that subclasses use in getView. Static factory methods create the concrete rows,
 * and the no-op onClick is overridden by rows that react to taps.
 */
package com.android.email.drawer;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.VisibleForTesting;

import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.FolderListFragment;
import com.android.email.utils.FolderUri;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class DrawerItem {

    /**
     * Marker annotation for the int that getItemType returns. It lists no allowed values and is
     * kept in class files, not at runtime.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface DrawerItemType {}

    protected final ControllableActivity activity;

    protected final LayoutInflater inflater;
    /**
     * Not final, unlike account, so setFolder can swap the folder after construction.
     */
    public Folder folder;
    public final Account account;

    /**
     * Set from outside; AccountDrawerItem and FolderDrawerItem read it when binding their views.
     */
    public boolean isSelected = false;

    // a tag for this drawer item's category
    @Retention(RetentionPolicy.CLASS)
    @SuppressLint("UniqueConstants")
    public @interface DrawerItemCategory {}

    @DrawerItemCategory
    public final int itemCategory;

    protected DrawerItem(ControllableActivity activity, Folder folder,
            @DrawerItemCategory int category, Account account) {
        this.activity = activity;
        this.folder = folder;
        this.itemCategory = category;
        this.account = account;
        // activity must be non-null here, since its context is read to build the inflater.
        this.inflater = LayoutInflater.from(activity.getActivityContext());
    }

    @DrawerItemType
    public abstract int getItemType();

    public abstract View getView(View convertView, ViewGroup parent);

    /**
     * Among the shown rows only FolderDrawerItem can return true, and only when both the folder
     * uri and the category agree.
     */
    public abstract boolean matchesFolder(FolderUri folderUri, int category);

    /*
     * Some static methods to create the expected types of DrawerItems;
     */
    public static DrawerItem newAddAccountItem(ControllableActivity activity, Account account,
            FolderListFragment.DrawerStateListener listener) {
        return new AddAccountDrawerItem(activity, account, listener);
    }

    public static DrawerItem newAttachmentItem(ControllableActivity activity, Account account,
            FolderListFragment.DrawerStateListener listener) {
        return new AttachmentItem(activity, account, listener);
    }

    public static DrawerItem newBlankHeaderItem(ControllableActivity activity) {
        return new BlankHeaderDrawerItem(activity);
    }

    public static DrawerItem newBottomSpaceItem(ControllableActivity activity) {
        return new BottomSpaceDrawerItem(activity);
    }

    public static DrawerItem newContactsItem(ControllableActivity activity, Account account,
            FolderListFragment.DrawerStateListener listener) {
        return new ContactsItem(activity, account, listener);
    }

    public static DrawerItem newFolderItem(ControllableActivity activity, Folder folder,
            @DrawerItemCategory int category, Account account, boolean showCount) {
        return new FolderDrawerItem(activity, folder, category, account, showCount);
    }

    public static DrawerItem newFolderGroupItem(ControllableActivity activity, Account account) {
        return new FolderGroupDrawerItem(activity, account);
    }

    public static DrawerItem newHelpItem(ControllableActivity activity, Account account,
            FolderListFragment.DrawerStateListener listener) {
        return new HelpItem(activity, account, listener);
    }

    public static DrawerItem newSettingsItem(ControllableActivity activity, Account account,
            FolderListFragment.DrawerStateListener listener) {
        return new SettingsItem(activity, account, listener);
    }

    public static DrawerItem newWaitViewItem(ControllableActivity activity) {
        return new WaitViewDrawerItem(activity);
    }

    @VisibleForTesting
    public Account getAccount() {
        return account;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    /**
     * Does nothing by default. FolderGroupDrawerItem toggles its expansion here, and FooterItem
     * forwards the tap to onItemClick.
     */
    public void onClick(View view) {
    }
}
