package com.android.email.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.email.Controller;
import com.android.email.R;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;

/**
 * The message view of the split screen ({@link SplitScreenActivity}'s right pane, its {@code MessageView} child): the
 * message its intent names ({@link #EXTRA_MESSAGE_ID}, as {@link MessageList} opens it): sender,
 * subject, star and text, marked read; its navigation bar goes on to the next (older) message of the mailbox.
 */
public class MessageView extends Activity {
    public static final String EXTRA_MESSAGE_ID = "com.android.email.activity.MESSAGE_ID";

    private long mMessageId = -1;
    private EmailContent.Message mMessage;
    private TextView mFromView;
    private TextView mSubjectView;
    private CheckBox mFavoriteView;
    private TextView mBodyView;
    private View mNaviBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.split_message_view);
        mFromView = (TextView) findViewById(R.id.sender);
        mSubjectView = (TextView) findViewById(R.id.subject);
        mFavoriteView = (CheckBox) findViewById(R.id.favorite);
        mBodyView = (TextView) findViewById(R.id.body);
        mNaviBar = findViewById(R.id.navi_bar);
        mFavoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controller.getInstance().setMessageStarred(mMessageId, mFavoriteView.isChecked(), false);
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoveToNext();
            }
        });
        show(getIntent().getLongExtra(EXTRA_MESSAGE_ID, -1));
    }

    private void show(long messageId) {
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(this, messageId);
        if (message == null) {
            SplitScreenActivity.finishRightPane(this);
            return;
        }
        mMessageId = messageId;
        mMessage = message;
        Address from = Address.unpackFirst(message.mFrom);
        mFromView.setText(from != null ? from.toFriendly() : null);
        mSubjectView.setText(message.mSubject);
        mFavoriteView.setChecked(message.mFlagFavorite);
        EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(this, messageId);
        if (body == null || (body.mTextContent == null && body.mHtmlContent == null)) {
            mBodyView.setText(null);
        } else if (body.mTextContent != null) {
            mBodyView.setText(body.mTextContent);
        } else if (body.mHtmlContent != null) {
            mBodyView.setText(Html.fromHtml(body.mHtmlContent, Html.FROM_HTML_MODE_COMPACT));
        }
        if (!message.mFlagRead) {
            Controller.getInstance().setMessageRead(messageId, true, false);
        }
        if (getParent() instanceof SplitScreenActivity) {
            ((SplitScreenActivity) getParent()).setSelectedMessage(messageId);
        }
    }

    /** Opens the next older message of the mailbox, if there is one. */
    public void MoveToNext() {
        if (mMessage == null) {
            return;
        }
        Cursor c = getContentResolver().query(EmailContent.Message.CONTENT_URI,
                new String[] {EmailContent.MessageColumns.ID},
                EmailContent.MessageColumns.MAILBOX_KEY + "=? AND " + EmailContent.MessageColumns.TIMESTAMP + "<?",
                new String[] {String.valueOf(mMessage.mMailboxKey), String.valueOf(mMessage.mTimeStamp)},
                EmailContent.MessageColumns.TIMESTAMP + " DESC");
        if (c == null) {
            return;
        }
        try {
            if (c.moveToFirst()) {
                show(c.getLong(0));
            }
        } finally {
            c.close();
        }
    }

    /** The list changed a message's star: the view follows when it shows that message. */
    public void updateMessageFavorite(long messageId, boolean newFavorite) {
        if (messageId == mMessageId) {
            mFavoriteView.setChecked(newFavorite);
        }
    }

    public void setNaviBarVisibility(boolean visible) {
        mNaviBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean doOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.delete) {
            Controller.getInstance().deleteMessage(mMessageId);
            SplitScreenActivity.finishRightPane(this);
        } else if (id == R.id.mark_as_unread) {
            Controller.getInstance().setMessageRead(mMessageId, false, false);
            SplitScreenActivity.finishRightPane(this);
        } else if (id == R.id.reply || id == R.id.reply_all) {
            UiUtilities.actionReply(this, mMessageId, 0, id == R.id.reply_all);
        } else if (id == R.id.forward) {
            UiUtilities.actionForward(this, mMessageId, 0);
        } else {
            return false;
        }
        return true;
    }

    /** The split screen hands on a change of the device's configuration: the message is laid out again. */
    public void doConfigurationChange(Configuration newConfig) {
        mBodyView.requestLayout();
    }
}
