package com.android.email.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;

/**
 * A folder's row in the drawer: its name and, when asked, its unread count.
 */
public class FolderItemView extends LinearLayout {
    private TextView mName;
    private TextView mCount;

    public FolderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mName = findViewById(R.id.name);
        mCount = findViewById(R.id.count);
    }

    /**
     * Shows the folder; the parent folder (if any) is the one it is listed under. An inbox listed
     * with the other accounts' inboxes (an account given, no count) shows its account's name.
     */
    public void bind(Folder folder, Folder parent, boolean selected, Account account,
            boolean showCount) {
        mName.setText(account != null && !showCount
                ? FolderListUtils.getAccountDisplayName(account, false) : folder.name);
        final boolean hasCount = showCount && folder.unreadCount > 0;
        mCount.setVisibility(hasCount ? View.VISIBLE : View.GONE);
        if (hasCount) {
            mCount.setText(String.valueOf(folder.unreadCount));
        }
        setActivated(selected);
    }

    /*
     * The Huawei folder lists' row (MailboxSyncSettings on com.android.mail.ui.FolderListCursorAdapter): the folder
     * indented by its level in the tree, dimmed when it cannot be picked.
     */
    private int mType;
    /** The folder the Huawei row shows (the folder manager's row tap reads it). */
    private Folder mFolder;

    public Folder getFolder() {
        return mFolder;
    }

    /** The list whose expander taps the row would hand on: this row shows no expander, so none are. */
    public void setAdapter(com.android.mail.ui.FolderListFragmentCursorAdapter adapter) {
    }

    /** The kind of list the row is in; the folder settings' list (3) shows no unread count. */
    public void setType(int type) {
        mType = type;
    }

    /** Shows the folder's name (in the text direction of the formatter), indented by its level. */
    public void bind(Folder folder, Folder parent, androidx.core.text.BidiFormatter bidiFormatter, int itemWidth) {
        mFolder = folder;
        mName.setText(bidiFormatter.unicodeWrap(folder.name));
        final boolean hasCount = mType != 3 && folder.unreadCount > 0;
        mCount.setVisibility(hasCount ? View.VISIBLE : View.GONE);
        if (hasCount) {
            mCount.setText(String.valueOf(folder.unreadCount));
        }
        int indent = Math.max(0, folder.level - 1) * getResources().getDimensionPixelSize(R.dimen.folder_level_indent);
        setPaddingRelative(indent, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
        setMinimumWidth(itemWidth);
    }

    public void updateItemViewAlpha(float alpha) {
        setAlpha(alpha);
    }

    /** What a folder row hands a drag that is dropped on its folder to. */
    public interface DropHandler {
        void handleDrop(DragEvent event, Folder folder);

        boolean supportsDrag(DragEvent event, Folder folder);
    }
}
