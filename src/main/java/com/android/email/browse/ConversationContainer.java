package com.android.email.browse;

/**
 * The contract between the conversation view's container and the overlay views (message headers,
 * attachments) that it lays over the message bodies.
 */
public final class ConversationContainer {
    /** An overlay view that is told when the container takes it off its parent. */
    public interface DetachListener {
        void onDetachedFromParent();
    }

    private ConversationContainer() {
    }
}
