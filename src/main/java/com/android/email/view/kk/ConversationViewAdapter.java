/*
 * Supplies a list view with conversation rows kept as a flat list of ConversationOverlayItem
 * objects: message headers, a dummy header, dummy footers and dummy borders. Items are appended
 * through addItem, which stamps each item with its index. getView reuses the recycled view when
 * one is passed in, otherwise asks the item to inflate its own layout, and always binds the item
 * to the view. Footer items read expansion state from the header item they wrap, and every header
 * view gets the callbacks passed to the adapter's constructor.
 */
package com.android.email.view.kk;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.browse.ConversationOverlayItem;
import com.android.emailcommon.provider.EmailContent;
import com.google.common.collect.Lists;

import java.util.List;

public class ConversationViewAdapter extends BaseAdapter {

    /**
     * Footer row tied to one message header item; its expansion state and height come from that
     * header rather than from the footer itself.
     */
    public class DummyConversationMessageFooterItem extends ConversationOverlayItem {
        private ConversationViewAdapter.MessageHeaderItem mHeaderitem;

        public DummyConversationMessageFooterItem(
                ConversationViewAdapter.MessageHeaderItem headerItem) {
            mHeaderitem = headerItem;
        }

        @Override
        public int getType() {
            return FOOTER;
        }

        @Override
        public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
            // The cast requires the layout's root to be a DummyConversationFooterView; any other
            // root type throws ClassCastException here.
            DummyConversationFooterView v =
                    (DummyConversationFooterView) inflater.inflate(
                            R.layout.dummy_conversation_footer
                            , parent, false);
            return v;
        }

        @Override
        public void bindView(View v, boolean measureOnly) {
            DummyConversationFooterView footerView = (DummyConversationFooterView) v;
            // The header item is passed rather than this footer item, so the footer view renders
            // from the header's message and expansion state.
            footerView.bind(mHeaderitem, measureOnly);
        }

        @Override
        public boolean isContiguous() {
            return true;
        }

        public boolean isExpanded() {
            return mHeaderitem.isExpanded();
        }

        public int getGravity() {
            return Gravity.TOP;
        }

        public int getHeight() {
            // A collapsed header makes the footer take no space (height 0); an expanded one falls
            // back to the base item's height.
            return !mHeaderitem.isExpanded() ? 0 : super.getHeight();
        }
    }

    /**
     * Border row whose getHeight always reports 0 and whose view is bound to this item itself.
     */
    public class DummyConversationMessageBoaderItem extends ConversationOverlayItem {
        public DummyConversationMessageBoaderItem(
                boolean isContiguous, boolean showTopWaitDivider,
                boolean isFirstMessage, boolean isLastMessage) {

        }

        @Override
        public int getType() {
            return DUMMY_BORDER;
        }

        @Override
        public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.dummy_conversation_border, parent, false);
        }

        @Override
        public void bindView(View v, boolean measureOnly) {
            DummyConversationBorderView border = (DummyConversationBorderView) v;
            border.bind(this, measureOnly);
        }

        @Override
        public boolean isContiguous() {
            return true;
        }

        /**
         * Rebinding is a full bind, never a measure-only pass.
         */
        public void rebindView(View view) {
            bindView(view, false);
        }

        @Override
        public int getHeight() {
            return 0;
        }
    }

    /**
     * The view is bound once when it is inflated and again by the adapter's getView, so a new view
     * gets two bind calls with this item.
     */
    public class DummyConversationHeaderItem extends ConversationOverlayItem {

        @Override
        public int getType() {
            return DUMMY_HEADER;
        }

        @Override
        public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
            DummyConversationHeaderView v = (DummyConversationHeaderView) inflater.inflate(
                    R.layout.dummy_conversation_header, parent, false);
            v.bind(this);
            return v;
        }

        /**
         * Bind this view.
         */
        @Override
        public void bindView(View v, boolean measureOnly) {
            DummyConversationHeaderView header = (DummyConversationHeaderView) v;
            header.bind(this);
        }

        @Override
        public boolean isContiguous() {
            return true;
        }
    }

    /**
     * Keeps a reference to the adapter only so that createView can reach the adapter's private
     * callbacks field, which a nested class may read.
     */
    public static class MessageHeaderItem extends ConversationOverlayItem {
        private final ConversationViewAdapter mAdapter;

        public EmailContent.Message mMessage;

        public boolean mExpanded;
        public boolean detailsExpanded;
        // User can have an individual image preference for each message.
        public boolean mShowImages;

        public int mViewWidth;

        public MessageHeaderItem(ConversationViewAdapter conversationViewAdapter,
                                 EmailContent.Message message, boolean isExpanded,
                                 boolean showImages, int viewWidth) {
            mAdapter = conversationViewAdapter;
            mMessage = message;
            mExpanded = isExpanded;
            mShowImages = showImages;
            mViewWidth = viewWidth;

            // default hide message details
            detailsExpanded = false;
        }

        /**
         * Only swaps the message reference; the view shows the new message after the next
         * bindView.
         */
        public void OnUpdateMessage(EmailContent.Message message) {
            mMessage = message;
        }

        public EmailContent.Message getMessage() {
            return mMessage;
        }

        @Override
        public int getType() {
            return HEADER;
        }

        @Override
        public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
            ConversationMessageHeaderView v;
            // Both layouts must have a ConversationMessageHeaderView as their root, or the cast
            // fails.
            if (Email.VEGA_CIRCLE_BITMAP) {
                v = (ConversationMessageHeaderView) inflater.inflate(
                        R.layout.vega_conversation_message_header_new, parent, false);
            } else {
                v = (ConversationMessageHeaderView) inflater.inflate(
                        R.layout.conversation_message_header_new, parent, false);
            }
            // Callbacks are attached only when a view is inflated, so recycled header views keep
            // the callbacks they were created with.
            v.setCallbacks(mAdapter.mMessageCallbacks);
            return v;
        }

        @Override
        public void bindView(View v, boolean measureOnly) {
            final ConversationMessageHeaderView header = (ConversationMessageHeaderView) v;
            header.bind(this, measureOnly);
        }

        @Override
        public boolean isContiguous() {
            // Header rows are the only items here that report themselves as not contiguous.
            return false;
        }

        public boolean isExpanded() {
            return mExpanded;
        }

        /**
         * Only the flag changes; nothing is rebound or notified, so the caller must refresh the
         * row to show the new state.
         */
        public void setExpanded(boolean expanded) {
            if (mExpanded != expanded) {
                mExpanded = expanded;
            }
        }

        public void updateViewWidth(int viewWidth) {
            mViewWidth = viewWidth;
        }

        public int getViewWidth() {
            return mViewWidth;
        }
    }

    // Possible types of items in the list.
    public static final int HEADER = 1;
    /**
     * The type values are 0, 1, 2 and 4, and each is below the count of 8 that getViewTypeCount
     * returns, as the list view requires.
     */
    public static final int FOOTER = 2;
    public static final int DUMMY_HEADER = 0;
    public static final int DUMMY_BORDER = 4;

    /**
     * List order is display order, and each item's recorded position equals its index here because
     * items are only appended or all cleared.
     */
    private final List<ConversationOverlayItem> mItems;

    /**
     * The context, used to extract the LayoutInflater.
     */
    private Context mContext;

    private ConversationMessageHeaderView.MessageHeaderViewCallbacks mMessageCallbacks;
    private final LayoutInflater mInflater;

    public ConversationViewAdapter(Context context,
            ConversationMessageHeaderView.MessageHeaderViewCallbacks cb) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItems = Lists.newArrayList();
        mMessageCallbacks = cb;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // Fixed at 8 so that the largest type value (4) stays in range; the count must not change
        // while the adapter is attached to a list.
        return 8;
    }

    @Override
    public ConversationOverlayItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so ids are not stable across clear and rebuild.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ConversationOverlayItem item = getItem(position);
        // Normal list requests always perform a full bind; only callers of the public overload can
        // ask for a measure-only bind.
        return getView(item, convertView, parent, false);
    }

    public View getView(ConversationOverlayItem item, View convertView, ViewGroup parent,
            boolean measureOnly) {
        // The list view hands back only a view of the same item type, so the item's bindView cast
        // matches whichever branch is taken.
        final View v = (convertView != null) ? convertView : item.createView(mContext, mInflater,
                parent);
        item.bindView(v, measureOnly);
        return v;
    }

    /**
     * The position is the size before the add, e.g. with 3 items already present the new one gets
     * 3. No change notification is sent, so callers must call notifyDataSetChanged after adding.
     */
    public int addItem(ConversationOverlayItem item) {
        final int position = mItems.size();
        item.setPosition(position);
        mItems.add(item);
        return position;
    }

    public void clear() {
        mItems.clear();
        // Unlike addItem, clearing notifies observers immediately so the list drops its rows.
        notifyDataSetChanged();
    }

    public int addDummyConversationMessageBoader(
            boolean isContiguous, boolean showTopWaitDivider,
            boolean isFirstMessage, boolean isLastMessage) {
        return addItem(new DummyConversationMessageBoaderItem(
                isContiguous, showTopWaitDivider, isFirstMessage, isLastMessage));
    }

    public int addMessageHeader(EmailContent.Message message, boolean initiallyExpanded,
                                boolean showImages, int viewWidth) {
        // The adapter is passed in so that the header's views can be given this adapter's message
        // callbacks.
        return addItem(new MessageHeaderItem(this, message, initiallyExpanded,
                showImages, viewWidth));
    }
}
