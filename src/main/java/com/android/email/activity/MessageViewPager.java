package com.android.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.email.EmailUseful;
import com.android.email.MessageListContext;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;

/**
 * The Meizu list screens' reading screen: the messages of a list, one a page, opened at the one chosen; a page shows
 * the message's subject, sender, date and body. The screen that runs is kept, so a list's peek can still reach it.
 */
public class MessageViewPager extends EmailUseful.ParentNormalActivity {

    public static final String EXTRA_MESSAGE_ID = "com.android.MessageViewPager.MessageId";
    public static final String EXTRA_LIST_CONTEXT = "com.android.MessageViewPager.ListContext";
    public static final String EXTRA_ID_ARRAY = "com.android.MessageViewPager.IdArray";
    public static final String EXTRA_PREVIEW = "com.android.MessageViewPager.Preview";

    private static MessageViewPager sInstance;

    private ViewPager2 mPager;
    private long[] mMessageIds = new long[0];
    private boolean mAnimated;

    public static MessageViewPager getInstance() {
        return sInstance;
    }

    public static void clearInstance() {
        sInstance = null;
    }

    /** Opens the message among the list's messages. */
    public static void start(Activity activity, MessageListContext listContext, long messageId, long[] messageIds) {
        Intent intent = new Intent(activity, MessageViewPager.class);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(EXTRA_LIST_CONTEXT, listContext);
        intent.putExtra(EXTRA_ID_ARRAY, messageIds);
        activity.startActivity(intent);
    }

    public static void actionOpen(Activity activity, MessageListContext listContext, long messageId,
            long[] messageIds) {
        start(activity, listContext, messageId, messageIds);
    }

    public static void actionViewMessages(Activity activity, MessageListContext listContext, long messageId,
            long[] messageIds) {
        start(activity, listContext, messageId, messageIds);
    }

    /** Opens the one message. */
    public static void actionView(Activity activity, MessageListContext listContext, long messageId) {
        start(activity, listContext, messageId, new long[] {messageId});
    }

    public static void open(Activity activity, MessageListContext listContext, long messageId, long[] messageIds) {
        start(activity, listContext, messageId, messageIds);
    }

    /** Opens the one message, as a preview where asked. */
    public static void open(Activity activity, MessageListContext listContext, long messageId, boolean preview) {
        Intent intent = new Intent(activity, MessageViewPager.class);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(EXTRA_LIST_CONTEXT, listContext);
        intent.putExtra(EXTRA_ID_ARRAY, new long[] {messageId});
        intent.putExtra(EXTRA_PREVIEW, preview);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        mPager = new ViewPager2(this);
        mPager.setAdapter(new PageAdapter());
        setContentView(mPager);
        refreshPages();
    }

    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    /** The id of the message on the page shown, -1 while there is none. */
    public long getCurrentMessageId() {
        int item = mPager.getCurrentItem();
        return item >= 0 && item < mMessageIds.length ? mMessageIds[item] : -1L;
    }

    /** Whether the pages turn with their animation. */
    public void setAnimated(boolean animated) {
        mAnimated = animated;
    }

    /** Reads the messages and the one to show from the intent again. */
    public void refreshPages() {
        Intent intent = getIntent();
        long[] ids = intent.getLongArrayExtra(EXTRA_ID_ARRAY);
        long messageId = intent.getLongExtra(EXTRA_MESSAGE_ID, -1L);
        mMessageIds = ids != null ? ids : new long[] {messageId};
        mPager.getAdapter().notifyDataSetChanged();
        for (int i = 0; i < mMessageIds.length; i++) {
            if (mMessageIds[i] == messageId) {
                mPager.setCurrentItem(i, mAnimated);
                break;
            }
        }
    }

    /** A preview that was not taken up goes away. */
    public void dismissPreview() {
        if (getIntent().getBooleanExtra(EXTRA_PREVIEW, false)) {
            finish();
        }
    }

    private static class PageHolder extends RecyclerView.ViewHolder {
        final TextView header;
        final TextView body;

        PageHolder(ScrollView page, TextView header, TextView body) {
            super(page);
            this.header = header;
            this.body = body;
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<PageHolder> {
        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ScrollView page = new ScrollView(parent.getContext());
            page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout column = new LinearLayout(parent.getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            column.setPadding(padding, padding, padding, padding);
            TextView header = new TextView(parent.getContext());
            TextView body = new TextView(parent.getContext());
            body.setPadding(0, padding, 0, 0);
            body.setTextIsSelectable(true);
            column.addView(header);
            column.addView(body);
            page.addView(column);
            return new PageHolder(page, header, body);
        }

        @Override
        public void onBindViewHolder(@NonNull final PageHolder holder, int position) {
            final long messageId = mMessageIds[position];
            holder.header.setText(null);
            holder.body.setText(null);
            holder.itemView.setTag(messageId);
            Utility.runAsync(() -> {
                final EmailContent.Message message =
                        EmailContent.Message.restoreMessageWithId(MessageViewPager.this, messageId);
                final EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(MessageViewPager.this,
                        messageId);
                runOnUiThread(() -> {
                    if (message == null || !Long.valueOf(messageId).equals(holder.itemView.getTag())) {
                        return;
                    }
                    holder.header.setText(message.mSubject + "\n" + message.mDisplayName + "\n"
                            + DateUtils.formatDateTime(MessageViewPager.this, message.mTimeStamp,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                    if (body != null) {
                        holder.body.setText(body.mHtmlContent != null
                                ? Html.fromHtml(body.mHtmlContent, Html.FROM_HTML_MODE_COMPACT) : body.mTextContent);
                    }
                });
            });
        }

        @Override
        public int getItemCount() {
            return mMessageIds.length;
        }
    }
}
