package com.norvavio.multiwindow.main.ui.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.email.sdk.api.Folder2;
import com.velberia.mail.utils.FolderUtils;

/**
 * A folder's row in the tablet side bar (layout folder_item_n): its open arrow, or the blank in its
 * place, its icon by folder type, its name (indented by depth) and unread count. It is the
 * program's folder row, so the row's binding and drop handler take it as one.
 */
public class FolderItemView extends com.android.email.ui.FolderItemView {
    public ImageView arrowView;
    public ImageView spacerView;
    private ImageView iconView;
    private TextView nameView;
    private TextView unreadView;

    public FolderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        arrowView = findViewById(R.id.expend_arrow);
        spacerView = findViewById(R.id.folder_spacer);
        iconView = findViewById(R.id.folder_icon);
        nameView = findViewById(R.id.name);
        unreadView = findViewById(R.id.unread);
    }

    /** Two folders are the same row's: both none, or the same folder key. */
    public static boolean isSameFolder(Folder2 first, Folder2 second) {
        if (first == null || second == null) {
            return first == second;
        }
        return FolderUtils.matcher.isSameFolder(first.getFolderUri(), second.getFolderUri());
    }

    /** Shows the item's folder: its label (else its name, or its kind's), indented by depth, and its unread mail. */
    public void bind(DrawerItem item) {
        Folder2 folder = item.folder;
        CharSequence label = item.getLabel() != null ? item.getLabel()
                : Folder2.folderName(Folder2.uiType(folder.getType()), folder.getName());
        nameView.setText(label);
        int indent = getResources().getDimensionPixelSize(R.dimen.ui_12_dp) * folder.getDepth();
        setPaddingRelative(indent, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
        int unread = folder.getUnreadCount();
        unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        unreadView.setText(unread > 0 ? String.valueOf(unread) : null);
        setActivated(item.selected);
    }

    /** The drawer icon of the folder's type; other folders get the plain folder icon. */
    public void setIcon(Folder2 folder) {
        int icon;
        switch (folder.getType()) {
            case Folder2.TYPE_INBOX: icon = R.drawable.ic_folder_list_drawer_icon_inbox; break;
            case Folder2.TYPE_DRAFTS: icon = R.drawable.ic_folder_list_drawer_icon_draft; break;
            case Folder2.TYPE_OUTBOX: icon = R.drawable.ic_folder_list_drawer_icon_outbox; break;
            case Folder2.TYPE_SENT: icon = R.drawable.ic_folder_list_drawer_icon_sent; break;
            case Folder2.TYPE_TRASH: icon = R.drawable.ic_folder_list_drawer_icon_trash; break;
            case Folder2.TYPE_SPAM: icon = R.drawable.ic_folder_list_drawer_icon_junk; break;
            case 9: icon = R.drawable.ic_folder_list_drawer_icon_starred; break;
            default: icon = R.drawable.ic_folder_list_drawer_icon_folder;
        }
        iconView.setImageResource(icon);
    }

    /** Tints the folder's icon with its colour (0: the icon's own). */
    public void setColor(int color) {
        if (color == 0) {
            iconView.clearColorFilter();
        } else {
            iconView.setColorFilter(color);
        }
    }
}
