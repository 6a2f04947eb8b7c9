package com.android.email.browse;

/**
 * Makes the {@link InlineAttachmentViewIntentBuilder} of an account's conversation.
 */
public interface InlineAttachmentViewIntentBuilderCreator {
    InlineAttachmentViewIntentBuilder createInlineAttachmentViewIntentBuilder(String accountName,
            long conversationId);
}
