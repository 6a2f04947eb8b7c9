package com.android.email.providers;

import com.android.emailcommon.mail.Address;

import java.util.ArrayList;
import java.util.List;

/** The people of a conversation as its list item shows them: its senders. */
public class ConversationInfo {

    /** The senders as the provider hands them on: a packed address list. */
    public final String senders;
    public final List<ParticipantInfo> participantInfos = new ArrayList<>();
    /**
     * The conversation's messages as the Huawei builds list them: the provider hands on only the
     * senders, so each sender stands for a message, with no star or recipients known.
     */
    public final List<MessageInfo> messageInfos = new java.util.AbstractList<MessageInfo>() {
        @Override
        public MessageInfo get(int index) {
            ParticipantInfo participant = participantInfos.get(index);
            return new MessageInfo(participant.name, participant.email, false);
        }

        @Override
        public int size() {
            return participantInfos.size();
        }
    };

    public ConversationInfo(String senders) {
        this.senders = senders;
        for (Address address : Address.unpack(senders)) {
            participantInfos.add(new ParticipantInfo(address.getPersonal(), address.getAddress()));
        }
    }

    /**
     * What a group of messages of one subject shows in the list (AggregationCursor reads it from
     * the provider's grouped rows): its flags (1 read, 2 starred, 4 attachment, 8 in several
     * mailboxes), how many messages it holds, their message flags and their ids.
     */
    public static class AggregationInfo {
        private int mFlags;
        private int mCount;
        private int mMessageFlags;
        private String mMessageIds;

        public void addFlag(int flag) {
            mFlags |= flag;
        }

        public boolean hasFlag(int flag) {
            return (mFlags & flag) != 0;
        }

        public int getCount() {
            return mCount;
        }

        public void setCount(int count) {
            mCount = count;
        }

        public int getFlags() {
            return mMessageFlags;
        }

        public void setFlags(int flags) {
            mMessageFlags = flags;
        }

        public String getMessageIds() {
            return mMessageIds;
        }

        public void setMessageIds(String messageIds) {
            mMessageIds = messageIds;
        }
    }

    /** One sender: the name shown, and the address. */
    public static class ParticipantInfo {
        public final String name;
        public final String email;

        public ParticipantInfo(String name, String email) {
            this.name = name;
            this.email = email;
        }
    }
}
