/*
 * Broadcasts message insertion and account removal events as intents carrying long account and
 * message ids. Delivery is limited to receivers holding the provider access permission. One shared
 * instance is exposed through getInstance.
 */
package com.android.email.provider;

import android.content.Context;
import android.content.Intent;

/**
 * A publisher of message related events.
 */
public class MessagePublisher {

    /**
     * Passed to sendBroadcast as the receiver permission, so only apps granted it receive these
     * broadcasts.
     */
    private static final String PERMISSION = "com.android.email.permission.ACCESS_PROVIDER";

    public static final String ACCOUNT_REMOVAL = "com.amazon.pim.card.ACCOUNT_REMOVAL";

    public static final String ACCOUNT_ID = "accountId";

    public static final String MESSAGE_INSERTION = "com.amazon.pim.card.MESSAGE_INSERTION";

    public static final String MESSAGE_ID = "messageId";

    private static final MessagePublisher sInstance = new MessagePublisher();

    public static MessagePublisher getInstance() {
        return sInstance;
    }

    /**
     * Publish a message insertion intent to any interested party.
     */
    public void publishMessageInsertion(final Context context, long accountId, long messageId) {
        // Receivers read the ids back as long extras under the ACCOUNT_ID and MESSAGE_ID keys.
        Intent intent = new Intent(MESSAGE_INSERTION);
        intent.putExtra(ACCOUNT_ID, accountId);
        intent.putExtra(MESSAGE_ID, messageId);
        context.sendBroadcast(intent, PERMISSION);
    }

    /**
     * Publish an account removal intent to any interested party.
     */
    public void publishAccountRemoval(final Context context, long accountId) {
        Intent intent = new Intent(ACCOUNT_REMOVAL);
        intent.putExtra(ACCOUNT_ID, accountId);
        context.sendBroadcast(intent, PERMISSION);
    }
}
