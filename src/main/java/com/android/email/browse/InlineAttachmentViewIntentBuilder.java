package com.android.email.browse;

/**
 * Builds the intent that opens an inline attachment of a message shown in a web view. The
 * program's builder is InlineAttachmentViewIntentBuilderImpl; callers ask for none of its members
 * yet.
 */
public interface InlineAttachmentViewIntentBuilder {
}
