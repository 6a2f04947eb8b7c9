package com.android.email.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

/**
 * The message list of the split screen ({@link SplitScreenActivity}'s left pane, its {@code MessageList} child): the
 * messages of the mailbox its intent names ({@link #EXTRA_MAILBOX_ID}), newest first. A tap opens the message in the
 * right pane; a long press checks a message or takes its check away (the checked messages are the selection the split
 * screen's menu asks for).
 */
public class MessageList extends ListActivity {
    public static final String EXTRA_MAILBOX_ID = "com.android.email.activity.MAILBOX_ID";

    private static final String[] PROJECTION = {EmailContent.MessageColumns.ID,
            EmailContent.MessageColumns.DISPLAY_NAME, EmailContent.MessageColumns.SUBJECT};

    private long mMailboxId;
    private boolean mHighlight = true;
    private SimpleCursorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMailboxId = getIntent().getLongExtra(EXTRA_MAILBOX_ID, -1);
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_activated_2, query(),
                new String[] {EmailContent.MessageColumns.DISPLAY_NAME, EmailContent.MessageColumns.SUBJECT},
                new int[] {android.R.id.text1, android.R.id.text2}, 0);
        setListAdapter(mAdapter);
        final ListView list = getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                list.setItemChecked(position, !list.isItemChecked(position));
                return true;
            }
        });
    }

    private Cursor query() {
        return getContentResolver().query(EmailContent.Message.CONTENT_URI, PROJECTION,
                EmailContent.MessageColumns.MAILBOX_KEY + "=?", new String[] {String.valueOf(mMailboxId)},
                EmailContent.MessageColumns.TIMESTAMP + " DESC");
    }

    @Override
    protected void onDestroy() {
        mAdapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // a tap opens the message; the check stays as the long presses left it
        l.setItemChecked(position, !l.isItemChecked(position));
        startActivity(new Intent(this, SplitScreenActivity.class)
                .putExtra(SplitScreenActivity.EXTRA_PANE, SplitScreenActivity.PANE_MESSAGE_VIEW)
                .putExtra(MessageView.EXTRA_MESSAGE_ID, id)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        setSelectedMessage(id);
    }

    /** The number of checked messages. */
    public int getSelectedCount() {
        return getListView().getCheckedItemCount();
    }

    /** Moves the list to the message open in the right pane (while highlighting is on). */
    public void setSelectedMessage(long messageId) {
        if (!mHighlight || messageId < 0) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItemId(i) == messageId) {
                setSelection(i);
                return;
            }
        }
    }

    public void enableHighlight(boolean enable) {
        mHighlight = enable;
    }

    public void doCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.split_message_list_option, menu);
    }

    public void doPrepareOptionsMenu(Menu menu) {
        MenuItem deselectAll = menu.findItem(R.id.deselect_all);
        if (deselectAll != null) {
            deselectAll.setVisible(getSelectedCount() > 0);
        }
    }

    public boolean doOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh) {
            mAdapter.changeCursor(query());
            return true;
        } else if (id == R.id.compose) {
            Mailbox mailbox = Mailbox.restoreMailboxWithId(this, mMailboxId);
            UiUtilities.actionCompose(this, mailbox != null ? mailbox.mAccountKey : -1);
            return true;
        } else if (id == R.id.deselect_all) {
            getListView().clearChoices();
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /** The split screen hands on a change of the device's configuration: the list is laid out again. */
    public void doConfigurationChange(Configuration newConfig) {
        getListView().requestLayout();
    }
}
