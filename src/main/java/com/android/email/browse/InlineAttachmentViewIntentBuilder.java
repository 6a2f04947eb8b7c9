package com.android.email.browse;

/**
 * Builds the intents that open the inline attachments (images) of a message body.
 */
public interface InlineAttachmentViewIntentBuilder {
}
