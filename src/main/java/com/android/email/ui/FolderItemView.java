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

    /** Shows the folder; the parent folder (if any) is the one it is listed under. */
    public void bind(Folder folder, Folder parent, boolean selected, Account account,
            boolean showCount) {
        mName.setText(folder.name);
        final boolean hasCount = showCount && folder.unreadCount > 0;
        mCount.setVisibility(hasCount ? View.VISIBLE : View.GONE);
        if (hasCount) {
            mCount.setText(String.valueOf(folder.unreadCount));
        }
        setActivated(selected);
    }

    /** What a folder row hands a drag that is dropped on its folder to. */
    public interface DropHandler {
        void handleDrop(DragEvent event, Folder folder);

        boolean supportsDrag(DragEvent event, Folder folder);
    }
}
