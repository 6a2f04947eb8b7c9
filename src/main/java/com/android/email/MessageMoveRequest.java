/*
 * A request to move one message, keyed by its message id, to a target mailbox.
 */
package com.android.email;

public class MessageMoveRequest extends Request {
    public final long targetMailboxId;

    public MessageMoveRequest(long messageId, long targetMailboxId) {
        super(messageId);
        this.targetMailboxId = targetMailboxId;
    }

    @Override
    public boolean equals(Object request) {
        if (!(request instanceof MessageMoveRequest)) {
            return false;
        }
        MessageMoveRequest prequest = (MessageMoveRequest) request;
        // Only the message id counts, so moves of one message to different mailboxes are equal.
        return prequest.key == this.key;
    }

    @Override
    public int hashCode() {
        return (int) this.key;
    }
}
