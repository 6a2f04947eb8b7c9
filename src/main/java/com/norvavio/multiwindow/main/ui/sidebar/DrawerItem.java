/*
 * Describes one row of the folder drawer and builds its view. The viewType, fixed by private
 * constructors behind static factories, decides the results of toString, isItemEnabled, getView
 * and isHighlighted. Folder rows carry a Folder2 and a folder type. Header, contact, attachment
 * and B-contact rows carry a string resource id that becomes their label. enabled is computed once
 * at construction. getView keeps the LayoutInflater from the first parent it sees and passes each
 * type to its own builder, which reuses convertView when one is given.
 */
package com.norvavio.multiwindow.main.ui.sidebar;

import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Folder2;
import com.velberia.mail.ui.AccountItemView;
import com.velberia.mail.utils.FolderMatcher;

import com.velberia.log.utils.LogTag;
import logging.Logger2;

import java.util.ArrayList;

import folder.FolderStatus;

public class DrawerItem {

    /**
     * Row type codes. VIEW_CONTACT, VIEW_B_CONTACT and VIEW_CUTOFF_LINE are public so other
     * classes can compare against them.
     */
    private static final int VIEW_FOLDER = 0;
    private static final int VIEW_HEADER = 1;
    private static final int VIEW_ACCOUNT = 2;
    private static final int VIEW_WAITING_FOR_SYNC = 3;
    private static final int VIEW_ADVERTISEMENT = 5;
    private static final int VIEW_ATTACHMENT = 6;
    public static final int VIEW_CONTACT = 7;
    public static final int VIEW_B_CONTACT = 10;
    public static final int VIEW_CUTOFF_LINE = 9;
    public final Folder2 folder;
    public final Account2 account;
    /**
     * String resource id shown as the label for resource-based rows. Folder and waiting rows store
     * -1, and account rows pass it to AccountItemView.bind.
     */
    public final int resource;
    private final boolean enabled;
    public final int folderType;
    public final int viewType;
    public boolean unread = false;
    public boolean hidden = false;
    public boolean pinned = false;
    public boolean selected;
    private LayoutInflater inflater;
    private ImageView arrowView;
    /**
     * Stays UNDEFINED until setBackgroundType is called.
     */
    private BackgroundType backgroundType = BackgroundType.UNDEFINED;
    private SpannableStringBuilder label;
    /**
     * A raw list that this class never reads.
     */
    public ArrayList children = new ArrayList<>();
    private static final String TAG = LogTag.get();

    /**
     * Creates an empty {@link DrawerItem} that holds a place while waiting for sync.
     */
    public static DrawerItem createWaitingForSync() {
        // Disabled placeholder row with no folder or account and resource -1.
        return new DrawerItem(VIEW_WAITING_FOR_SYNC, null, 0, null, -1, false);
    }

    private static String waitingForSyncString() {
        return "[DrawerItem " + "VIEW_WAITING_FOR_SYNC" + " ]";
    }

    private String accountString() {
        return "[DrawerItem " + " VIEW_ACCOUNT " + ", mAccount=" + account + "]";
    }

    private String advertisementString() {
        return "[DrawerItem " + " VIEW_ADVERTISEMENT " + ", mResource=" + resource + "]";
    }

    private String attachmentString() {
        return "[DrawerItem " + " VIEW_ATTACHMENT " + ", mResource=" + resource + "]";
    }

    private String bContactString() {
        return "[DrawerItem " + " VIEW_B_CONTACT " + ", mResource=" + resource + "]";
    }

    /**
     * Reads viewType, so it must run only after that field is assigned.
     */
    private boolean isItemEnabled() {
        switch (viewType) {
            case VIEW_FOLDER:
                return true;
            case VIEW_HEADER:
                return false;
            case VIEW_ACCOUNT:
                return true;
            case VIEW_WAITING_FOR_SYNC:
                return false;
            case VIEW_ADVERTISEMENT:
                return false;
            case VIEW_ATTACHMENT:
                return true;
            case VIEW_CONTACT:
                return true;
            case VIEW_CUTOFF_LINE:
                return false;
            case VIEW_B_CONTACT:
                return true;
            default:
                // An unknown type is logged and treated as disabled.
                Logger2.w(TAG, "DrawerItem.isItemEnabled() for invalid type %d", viewType);
                return false;
        }
    }

    private String contactString() {
        return "[DrawerItem " + " VIEW_CONTACT " + ", mResource=" + resource + "]";
    }

    private String cutOffLineString() {
        return "[DrawerItem " + " VIEW_CUTOFF_LINE " + ", mResource=" + resource + "]";
    }

    @Override
    public String toString() {
        switch (viewType) {
            case VIEW_FOLDER:
                return folderString();
            case VIEW_HEADER:
                return headerString();
            case VIEW_ACCOUNT:
                return accountString();
            case VIEW_WAITING_FOR_SYNC:
                return waitingForSyncString();
            case VIEW_ADVERTISEMENT:
                return advertisementString();
            case VIEW_ATTACHMENT:
                return attachmentString();
            case VIEW_CONTACT:
                return contactString();
            case VIEW_CUTOFF_LINE:
                return cutOffLineString();
            case VIEW_B_CONTACT:
                return bContactString();
            default:
                // An unknown type yields null rather than a description.
                return null;
        }
    }

    private DrawerItem(int viewType, Folder2 folder, int folderType, Account2 account,
                       int resource, boolean selected) {
        this.folder = folder;
        this.folderType = folderType;
        this.account = account;
        this.resource = resource;
        this.selected = selected;
        this.viewType = viewType;
        // Placed after the viewType assignment. Before it, viewType would still read 0
        // (VIEW_FOLDER), so every row would be enabled.
        this.enabled = isItemEnabled();
    }

    /**
     * Constructor for an item representing a folder.
     */
    private DrawerItem(int viewType, Folder2 folder, int folderType, Account2 account,
                       int resource, boolean selected, boolean unread) {
        this(viewType, folder, folderType, account, resource, selected);
        // unread is set after delegating, because the shorter constructor leaves it false.
        this.unread = unread;
    }

    public static DrawerItem createFolder(Folder2 folder, int folderType) {
        // folder must be non-null. unread is the inverse of FolderStatus.isRead for the folder's
        // id and status.
        return new DrawerItem(VIEW_FOLDER, folder, folderType, null, -1, false,
                !FolderStatus.isRead(folder.getId(), folder.getStatus()));
    }

    public static DrawerItem createHeader(int resource) {
        return new DrawerItem(VIEW_HEADER, null, 0, null, resource, false);
    }

    public static DrawerItem createAttachment(int resource) {
        return new DrawerItem(VIEW_ATTACHMENT, null, 0, null, resource, false);
    }

    public static DrawerItem createContact(int resource) {
        return new DrawerItem(VIEW_CONTACT, null, 0, null, resource, false);
    }

    public static DrawerItem createBContact(int resource) {
        return new DrawerItem(VIEW_B_CONTACT, null, 0, null, resource, false);
    }

    private String folderString() {
        return "[DrawerItem " + " VIEW_FOLDER " + ", mFolder=" + folder + ", mFolderType=" + folderType + "]";
    }

    private String headerString() {
        return "[DrawerItem " + " VIEW_HEADER " + ", mResource=" + resource + "]";
    }

    public void setBackgroundType(BackgroundType backgroundType) {
        this.backgroundType = backgroundType;
    }

    public void setLabel(SpannableStringBuilder label) {
        this.label = label;
    }

    public BackgroundType getBackgroundType() {
        return backgroundType;
    }

    public SpannableStringBuilder getLabel() {
        return label;
    }

    public View getView(View convertView, ViewGroup parent) {
        // The inflater comes from the first parent's context and is kept for later calls.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = null;
        switch (viewType) {
            case VIEW_FOLDER:
                view = getFolderItemView(convertView, parent);
                break;
            case VIEW_HEADER:
                view = getHeaderView(convertView, parent);
                break;
            case VIEW_ACCOUNT:
                view = getAccountView(convertView, parent);
                break;
            case VIEW_WAITING_FOR_SYNC:
                view = getEmptyView(convertView, parent);
                break;
            case VIEW_ATTACHMENT:
                view = getAttachmentView(convertView, parent);
                break;
            case VIEW_CUTOFF_LINE:
                view = getCutOffLineView(convertView, parent);
                break;
            case VIEW_CONTACT:
                view = getItemView(convertView, parent);
                break;
            case VIEW_B_CONTACT:
                view = getBContactView(convertView, parent);
                break;
            default:
                // An unknown type returns a null view to the caller.
                Logger2.w(TAG, "DrawerItem.getView(%d) for an invalid type!", viewType);
        }
        return view;
    }

    private View getCutOffLineView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.folder_list_cut_off_line, parent, false);
        }
        // The separator row can be neither focused nor pressed.
        convertView.setFocusable(false);
        convertView.setEnabled(false);
        return convertView;
    }

    private View getAttachmentView(View convertView, ViewGroup parent) {
        // Attachment and B-contact rows share the contact layout; getItemView picks the icon from
        // viewType.
        return getItemView(convertView, parent);
    }

    private View getAccountView(View convertView, ViewGroup parent) {
        // A non-null convertView must already be an AccountItemView, or the cast fails. New
        // account rows are inflated without a parent.
        AccountItemView view = convertView != null
                ? (AccountItemView) convertView
                : (AccountItemView) inflater.inflate(R.layout.account_item, null, false);
        view.bind(account, selected, resource);

        final View accountImageView = view.findViewById(R.id.account_graphic);
        return view;
    }

    private View getBContactView(View convertView, ViewGroup parent) {
        return getItemView(convertView, parent);
    }

    private View getItemView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.folder_list_contact, parent, false);
        }
        final TextView name = (TextView) convertView.findViewById(R.id.name);
        if (name != null) {
            // setText(int) treats resource as a string resource id.
            name.setText(resource);
        }
        ImageView iconIv = (ImageView) convertView.findViewById(R.id.folder_icon);
        if (iconIv != null) {
            // The final branch covers attachment rows, which also route here.
            if (viewType == VIEW_CONTACT) {
                iconIv.setImageResource(R.drawable.ic_folder_contect);
            } else if (viewType == VIEW_B_CONTACT) {
                iconIv.setImageResource(R.drawable.ic_folder_bcontact);
            } else {
                iconIv.setImageResource(R.drawable.ic_folder_attachment);
            }

        }

        // Only the most recently built view's arrow is kept; each call overwrites it.
        arrowView = convertView.findViewById(R.id.folder_arrow);
        return convertView;
    }


    private View getEmptyView(View convertView, ViewGroup parent) {
        if (convertView != null) {
            // The waiting row has no data, so a recycled view is returned unchanged.
            return (ViewGroup) convertView;
        }

        return (ViewGroup) inflater.inflate(R.layout.drawer_empty_view, parent, false);
    }

    private View getFolderItemView(View convertView, ViewGroup parent) {
        // A recycled view of another class is discarded and a folder view is inflated instead.
        FolderItemView view = convertView != null && convertView instanceof FolderItemView
                ? (FolderItemView) convertView
                : (FolderItemView) inflater.inflate(R.layout.folder_item_n, parent, false);
        // The whole item is passed so FolderItemView can read its label, flags and background
        // type.
        view.bind(this);
        view.setIcon(folder);
        return view;
    }

    private View getHeaderView(View convertView, ViewGroup parent) {
        final View headerView = convertView != null
                ? convertView
                : inflater.inflate(R.layout.folder_list_header, parent, false);

        // Set the text name
        final TextView textView = (TextView) headerView.findViewById(R.id.folder_header_text);
        textView.setText(resource);


        View contentViewLl = headerView.findViewById(R.id.folder_header_content_ll);
        // Only one of the header and its content is important for accessibility.
        if (resource == R.string.mailbox_folder) {
            headerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            if (contentViewLl != null) {
                contentViewLl.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else {
            headerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            if (contentViewLl != null) {
                contentViewLl.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }
        Log.e("getHeaderView", "getHeaderView==========" + textView.getText());
        arrowView = headerView.findViewById(R.id.folder_arrow);
        return headerView;
    }

    public boolean isHighlighted(com.email.sdk.utils.FolderWrapper f, int accountType) {
        switch (viewType) {
            case VIEW_FOLDER:
                // Folder rows highlight only when the folder and its URI exist, the given wrapper
                // is non-null and folderType equals accountType. FolderMatcher then makes the
                // final decision.
                if (f == null || folder == null || folder.getFolderUri() == null || folderType != accountType) {
                    return false;
                }

                return FolderMatcher.instance.matches(folder.getFolderUri(), f);
            case VIEW_HEADER:
                return false;
            case VIEW_ACCOUNT:
                return false;
            case VIEW_WAITING_FOR_SYNC:
                return false;
            case VIEW_ADVERTISEMENT:
                return false;
            case VIEW_ATTACHMENT:
                return false;
            case VIEW_CUTOFF_LINE:
                return false;
            case VIEW_CONTACT:
                return false;
            case VIEW_B_CONTACT:
                return false;
            default:
                Logger2.w(TAG, "DrawerItem.isHighlighted() for invalid type %d",
                        viewType);
                return false;
        }
    }

    /**
     * Background kind stored through setBackgroundType; UNDEFINED is the default.
     */
    public enum BackgroundType {
        MULTI_HEAD,
        MULTI_BODY,
        MULTI_TAIL,
        SINGLE,
        UNDEFINED
    }
}
