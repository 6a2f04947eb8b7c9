package com.oppo.email.handwriting;

import java.util.UUID;

/** Names a new note folder or note file. */
public final class RandomGUID {
    private RandomGUID() {
    }

    public static String createGuid() {
        return UUID.randomUUID().toString();
    }
}
