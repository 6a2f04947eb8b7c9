package com.android.email.providers;

import com.android.emailcommon.mail.Address;

import java.util.ArrayList;
import java.util.List;

/** The people of a conversation as its list item shows them: its senders. */
public class ConversationInfo {

    /** The senders as the provider hands them on: a packed address list. */
    public final String senders;
    public final List<ParticipantInfo> participantInfos = new ArrayList<>();

    public ConversationInfo(String senders) {
        this.senders = senders;
        for (Address address : Address.unpack(senders)) {
            participantInfos.add(new ParticipantInfo(address.getPersonal(), address.getAddress()));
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
