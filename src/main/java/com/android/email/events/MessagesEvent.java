/*
 * General message-view event made of a source string, a Type, an optional tag and an EventData
 * payload. Factories that take no tag set it to null, and factories that take no payload supply a
 * default EventData. EventData has one full constructor and several shortcuts, each filling one or
 * two fields and leaving the rest at fixed defaults.
 */
package com.android.email.events;

import java.util.Set;

public class MessagesEvent extends PIMEvent{

    public enum Type {

        ComposeStarted,
        MessageContentLoaded,
        MessageExpanded,
        AttachmentsLoaded,
        MessageLoadingProgressUpdated,
        ContactAvatarChanged,
        LabelsChanged,
        MessageExpandStateChanged,
        AllMessagesCollapsed,

    }

    public final String mFrom;
    public final String mTag;
    public final Type mType;
    public final EventData mData;

    /**
     * Parameter order differs from field order: event is the Type and tag comes third.
     */
    public MessagesEvent(String from, Type event, String tag, EventData data) {
        mFrom = from;
        mType = event;
        mData = data;
        mTag = tag;
    }

    /**
     * For example, create(src, AllMessagesCollapsed) gives tag null and an EventData with every
     * field at its default.
     */
    public static MessagesEvent create(final String from, final Type event) {
        return new MessagesEvent(from, event, null, new EventData());
    }

    public static MessagesEvent create(final String from, final Type event, final String tag) {
        return new MessagesEvent(from, event, tag, new EventData());
    }

    /**
     * The payload is stored as passed, so a caller that passes null gets a null mData.
     */
    public static MessagesEvent create(final String from, final Type event, final String tag,
            final EventData params) {
        return new MessagesEvent(from, event, tag, params);
    }

    public static MessagesEvent create(final String from, final Type event, EventData params) {
        return new MessagesEvent(from, event, null, params);
    }

    public static class EventData {
        public final long[] mMessageIds;
        public final long mMessageId;
        public final int mStatus;
        public final int mGroupPosition;
        public final boolean mIsNewMessage;
        public final String mRawHtml;
        public final Set<Long> mLabels;

        /**
         * Full constructor; every shortcut below delegates here.
         */
        public EventData(final long messageId, final long[] messageIds, final int status,
                final int groupPosition, final boolean isNewMessage, final String rawHtml,
                final Set<Long> labels) {
            mMessageIds = messageIds;
            mMessageId = messageId;
            mStatus = status;
            mGroupPosition = groupPosition;
            mIsNewMessage = isNewMessage;
            mRawHtml = rawHtml;
            mLabels = labels;
        }

        /**
         * Defaults are messageId -2, status -1, groupPosition -1, isNewMessage false, and null for
         * the id array, the HTML and the labels.
         */
        public EventData() {
            this(-2, null /* messageIds */, -1 /* status */, -1 /* groupPosition */,
                    false /* isNewMessage */, null /* rawHtml */, null /* labels */);
        }

        /**
         * Fills only the id array; mMessageId stays -2, so readers check mMessageIds for this
         * form.
         */
        public EventData(final long[] messageIds) {
            this(-2, messageIds /* messageIds */, -1 /* status */, -1 /* groupPosition */,
                    false /* isNewMessage */, null /* rawHtml */, null /* labels */);
        }

        /**
         * Fills only mMessageId; EventData(12L) leaves status at -1 and mMessageIds null.
         */
        public EventData(final long messageId) {
            this(messageId, null /* messageIds */, -1 /* status */, -1 /* groupPosition */,
                    false /* isNewMessage */, null /* rawHtml */, null /* labels */);
        }

        /**
         * Fills the group position and the new-message flag, while the message id stays -2.
         */
        public EventData(final int groupPosition, final boolean isNewMessage) {
            this(-2, null /* messageIds */, -1 /* status */, groupPosition, isNewMessage,
                    null /* rawHtml */, null /* labels */);
        }

        public EventData(final String rawHtml) {
            this(-2, null /* messageIds */, -1 /* status */, -1 /* groupPosition */,
                    false /* isNewMessage */, rawHtml, null /* labels */);
        }

        /**
         * The boxed arguments are unboxed when passed on, so a null messageId or status throws
         * NullPointerException.
         */
        public EventData(final Long messageId, final Integer status) {
            this(messageId, null /* messageIds */, status, -1 /* groupPosition */,
                    false /* isNewMessage */, null /* rawHtml */, null /* labels */);
        }

        /**
         * Fills only mLabels, and the set is stored as given.
         */
        public EventData(final Set<Long> set) {
            this(-2, null /* messageIds */, -1 /* status */, -1 /* groupPosition */,
                    false /* isNewMessage */, null /* rawHtml */, set);
        }
    }

}
