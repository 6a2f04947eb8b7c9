/*
 * Supplies views for a conversation's message list from an ordered list of overlay items: one item
 * holding all message headers, one header item per message, and a footer. Items are appended
 * through the add methods, and each is stamped with its index at the time. Each item's view is
 * built by a shared MessageContainerCallback. Binding only records that view as the item's root,
 * so later height measurements can use it. An item can measure its height only once its root is
 * attached to a parent; until then it logs an error and reuses its last stored height, and some
 * items report the result back through the callback.
 */
package com.android.email.messageview.newlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.email.EmailLog;
import com.android.email.activity.messagelist.ConversationData;
import com.android.email.messageview.MessageViewFragmentBase.MessageContainerCallback;
import com.google.android.collect.Lists;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that backs the list view that display each individual message in a conversation.
 */
public class MessageViewAdapter extends BaseAdapter {
    // The context the header is used in
    private final Context mContext;
    // Layout inflater for inflating headers
    private final LayoutInflater mInflater;
    // The message headers, the header per message in the current conversation
    // and the message footers
    private final List<MessageViewOverlayItem> mItems;

    /**
     * Kept only in source and declares no elements; the values it would tag are the 0, 1 and 2
     * returned by the item classes' getType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageViewType {
    }

    /**
     * Constructor.
     */
    public MessageViewAdapter(Context context) {
        super();
        mContext = context;
        // Built from the same context and shared with every item through createView and
        // getLayoutInflater.
        mInflater = LayoutInflater.from(mContext);
        mItems = Lists.newArrayList();
    }


    @Override
    public int getCount() {
        // Counts every item kind, so headers and the footer take list positions alongside
        // messages.
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // BaseAdapter needs this to fall within 0 to getViewTypeCount() - 1; the item classes
        // return 0 for MessageHeaders, 1 for MessageHeaderItem and 2 for MessageFooterItem.
        return mItems.get(position).getType();
    }

    /**
     * Must equal the number of distinct getType values; an item kind returning 3 would need this
     * raised.
     */
    @Override
    public int getViewTypeCount() {
        // Headers, message header and message footer
        return 3;
    }

    @Override
    public MessageViewOverlayItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Linear scan in insertion order, so if two header items share an id the earlier one wins;
     * returns null when no header item has that id.
     */
    public MessageViewOverlayItem getMessageHeaderItem(long messageId) {
        for (MessageViewOverlayItem item : mItems) {
            if (item instanceof MessageHeaderItem &&
                    ((MessageHeaderItem)item).getMessageId() == messageId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the first MessageHeaders item added, or null when none has been added.
     */
    public MessageViewOverlayItem getMessageHeaders() {
        for (MessageViewOverlayItem item : mItems) {
            if (item instanceof MessageHeaders) {
                return item;
            }
        }
        return null;
    }

    public MessageViewOverlayItem getMessagefooter() {
        for (MessageViewOverlayItem item : mItems) {
            if (item instanceof MessageFooterItem) {
                return item;
            }
        }
        return null;
    }

    /**
     * Ids are positions, so an id names a slot rather than an item and means something else after
     * clear and re-adding.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageViewOverlayItem item = getItem(position);
        // The list view path always binds with measureOnly false.
        return getView(item,convertView,parent,false);
    }

    /**
     * Gets the view for an item, creating it if needed and binding it.
     * @param item The item view to create/bind.
     * @param convertView An optional view to bind the item to.
     * @param parent The parent view the item will live under.
     * @param measureOnly Passed on to the item's bindView.
     * @return The view containing the item.
     */
    public View getView(MessageViewOverlayItem item, View convertView,
            ViewGroup parent, boolean measureOnly) {
        View view = convertView;
        // A recycled convertView is rebound without calling createView, so callback content is
        // filled only into freshly created views; the list view recycles only within one view
        // type, which is why getItemViewType must be exact.
        if (view == null) {
            view = item.createView(mContext, mInflater, parent);
        }
        // All three item kinds ignore measureOnly here and only store the view as their root,
        // which their height measurement later depends on.
        item.bindView(view, measureOnly);
        return view;
    }
    
    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    public int addItem(MessageViewOverlayItem item) {
        // The position is the index before insertion: an empty list gives 0, and the third item
        // added gets 2.
        final int pos = mItems.size();
        item.setPosition(pos);
        // No notifyDataSetChanged here, unlike clear, so an attached list view sees new items only
        // after a later notification.
        mItems.add(item);
        return pos;
    }

    /**
     * Clear all existing items from the adapter.
     */
    public void clear() {
        // Positions already stored in removed items are left as they were and no longer match any
        // slot.
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Builds a MessageHeaders item for the given messages and adds it as an overlay item.
     * Returns the index of the overlay item added to the adapter's list.
     */
    public int addMessageViewHeaders(HtmlMessage message,
            ArrayList<ConversationData> messageInfoList,
            MessageContainerCallback callback) {
        // The item keeps the given list itself; later changes to that list are visible when its
        // view is created.
        final MessageHeaders header = new MessageHeaders(messageInfoList, callback);
        return addItem(header);
    }

    public int addMessageViewHeader(HtmlMessage message,
            MessageContainerCallback callback) {
        // The message id is read at once in the item's constructor, so a null message fails here.
        final MessageHeaderItem header = new MessageHeaderItem(message, callback);
        return addItem(header);
    }

    public int addMessageViewFooter(MessageContainerCallback callback) {
        final MessageFooterItem footer = new MessageFooterItem(callback);
        return addItem(footer);
    }

    /**
     * An overlay item that holds the headers of the messages in a conversation.
     */
    public class MessageHeaders extends MessageViewOverlayItem {
        int mGravity = Gravity.TOP;
        final MessageContainerCallback mCallback;
        ArrayList<ConversationData> mMessageInfoList = null;

        public MessageHeaders(ArrayList<ConversationData> messageInfoList,
                MessageContainerCallback callback) {
            super();
            mMessageInfoList = messageInfoList;
            mCallback = callback;
        }

        @Override
        public int getType() {
            return 0;
        }

        @Override
        public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
            // The callback builds the view and then fills it, only at creation; bindView and
            // rebindView do not refresh content.
            final View view =
                    mCallback.createMessageHeaders(inflater, parent, mMessageInfoList);
            view.setTag("overlay_item_root");
            mCallback.updateMessageHeaders(view, mMessageInfoList);
            return view;
        }

        @Override
        public void bindView(View v, boolean measureOnly) {
            // Only records the root; measureHeight reads it later to find the parent to measure
            // against.
            mRootView = v;
        }
        @Override
        public void rebindView(View v) {
            mRootView = v;
        }
        @Override
        public boolean isContiguous() {
            return false;
        }

        @Override
        public int getGravity() {
            return mGravity;
        }

        public View getRootView() {
            return mRootView;
        }

        /**
         * Stores the new height on the item first, then reports it to the callback when one is
         * set.
         */
        public void updateHeadersHeight() {
            final int height = updateItemHeight();
            if (mCallback != null) {
                mCallback.setMessagesHeadersHeight(this, height);
            }
        }

        public int updateItemHeight() {
            final int height = measureHeight();
            setHeight(height);
            return height;
        }

        private int measureHeight() {
            int height;
            final ViewGroup parent;
            // No root yet (never bound) and a detached root are handled alike: an Error is logged
            // for its stack trace and the last height set is returned unchanged.
            if (getRootView() == null) {
                parent = null;
            } else {
                parent = (ViewGroup)mRootView.getParent();
            }
            if (parent == null) {
                EmailLog.loge2("MessageviewOverlayItem",
                        new Error(), "Unable to measure height of detached header");
                height = getHeight();
            } else {
                height = measureViewHeight(mRootView, parent);
            }
            return height;
        }

    }


    /**
     * An overlay item that holds the header of a single {@link HtmlMessage}.
     */
    public class MessageHeaderItem extends MessageViewOverlayItem {
        int mGravity = Gravity.TOP;
        HtmlMessage mMessage = null;
        final long mMessageId;
        final MessageContainerCallback mCallback;

        public MessageHeaderItem(HtmlMessage message, MessageContainerCallback callback) {
            super();
            mMessage = message;
            // The id is copied into a final field, so getMessageId and the callback calls use the
            // id taken at construction.
            mMessageId = message.getId();
            mCallback = callback;
        }

        public HtmlMessage getMessage() {
            return mMessage;
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
            final View view = mCallback.createMessageHeader(inflater, parent, mMessageId);
            // createView tolerates a null view from the callback; the update call and the binding
            // below still receive it.
            if (view != null) {
                view.setTag("overlay_item_root");
            }
            mCallback.updateMessageHeader(view, mMessageId);
            return view;
        }

        @Override
        public void bindView(View v, boolean measureOnly) {
            mRootView = v;
        }
        @Override
        public void rebindView(View v) {
            mRootView = v;
        }
        @Override
        public boolean isContiguous() {
            return false;
        }

        @Override
        public int getGravity() {
            return mGravity;
        }

        public long getMessageId() {
            return mMessageId;
        }

        public View getRootView() {
            return mRootView;
        }

        public void toggleMessageDetails(boolean visible) {
            // Despite the name, this is a measured height, taken before updateSpacerHeight
            // measures again and stores the new height.
            final int numLinesBefore = measureHeight();
            updateSpacerHeight();

            if (mCallback != null) {
                // The callback gets the item, the requested visibility and that earlier height.
                mCallback.setMessageDetailsExpanded(this, visible, numLinesBefore);
            }
        }

        public void updateSpacerHeight() {
            // Stores the height on the item and then passes it to the callback as the spacer
            // height.
            int height = updateItemHeight();
            if (mCallback != null) {
                mCallback.setMessageSpacerHeight(this, height);
            }
        }

        public int updateItemHeight() {
            final int height = measureHeight();
            setHeight(height);
            return height;
        }

        private int measureHeight() {
            int height;
            final ViewGroup parent;
            if (getRootView() == null) {
                parent = null;
            } else {
                parent = (ViewGroup)mRootView.getParent();
            }
            if (parent == null) {
                EmailLog.loge2("MessageviewOverlayItem",
                        new Error(), "Unable to measure height of detached header");
                height = getHeight();
            } else {
                height = measureViewHeight(mRootView, parent);
            }
            return height;
        }

    }

    /**
     * The footer overlay item of the message view.
     */
    public class MessageFooterItem extends MessageViewOverlayItem {
        /**
         * The footer is the only item kind with BOTTOM gravity, and the only one whose
         * isContiguous returns true.
         */
        int mGravity = Gravity.BOTTOM;
        final MessageContainerCallback mCallback;

        public MessageFooterItem(MessageContainerCallback callback) {
            super();
            mCallback = callback;
        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
            final View view = mCallback.createMessageFooterItem(inflater, parent);
            mCallback.updateMessageFooter(view);
            return view;
        }

        @Override
        public void bindView(View v, boolean measureOnly) {
            mRootView = v;
        }
        @Override
        public void rebindView(View v) {
            mRootView = v;
        }
        @Override
        public boolean isContiguous() {
            return true;
        }

        @Override
        public int getGravity() {
            return mGravity;
        }

        public int updateItemHeight() {
            final int height = measureHeight();
            setHeight(height);
            return height;
        }

        private int measureHeight() {
            int height;
            final ViewGroup parent;
            // mRootView is used without a null check here, so bindView must have run before
            // updateItemHeight is called.
            parent = (ViewGroup)mRootView.getParent();
            if (parent == null) {
                EmailLog.loge2("MessageviewOverlayItem",
                        new Error(), "Unable to measure height of detached header");
                height = getHeight();
            } else {
                height = measureViewHeight(mRootView, parent);
            }
            return height;
        }
    }

    /**
     * Measures the height of a given view within its parent, based on current layout settings.
     *
     * @param view The view to measure.
     * @param parent The parent that the view is contained in.
     * @return The height of the view.
     */
    public static int measureViewHeight(View view, ViewGroup parent) {
        // The view must have layout params, since their height is read below; views added to a
        // parent normally have them.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int horizontalMargins = 0;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) layoutParams;
            // Only horizontal margins matter, because they narrow the width the view is measured
            // at.
            horizontalMargins = marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
        }
        // Uses the parent's current width, so a parent not yet laid out reports 0 and the child is
        // measured at width 0.
        final int widthSpec =
                View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        final int parentHorizontalPadding = parent.getPaddingLeft() + parent.getPaddingRight();
        // With an EXACTLY parent spec and MATCH_PARENT this gives an EXACTLY child width of the
        // parent width less padding and margins: a 1080 wide parent with 16 + 16 padding and 8 + 8
        // margins yields exactly 1032.
        final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parentHorizontalPadding + horizontalMargins, ViewGroup.LayoutParams.MATCH_PARENT);
        // A fixed height is an AT_MOST bound, so content can come out shorter than the declared
        // height; a wrap-content or match-parent view is measured unbounded, at its own height.
        final int heightSpec = layoutParams.height >= 0
                ? View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measures in place and overwrites the view's measured size, which a later layout pass
        // measures again.
        view.measure(childWidthSpec, heightSpec);
        return view.getMeasuredHeight();
    }
}
