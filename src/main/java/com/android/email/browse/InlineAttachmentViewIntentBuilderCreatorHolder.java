package com.android.email.browse;

/**
 * Holds the creator of InlineAttachmentViewIntentBuilders, which EmailApplication sets on start.
 */
public final class InlineAttachmentViewIntentBuilderCreatorHolder {

    /** Makes the builder for a message of an account. */
    public interface InlineAttachmentViewIntentBuilderCreator {
        InlineAttachmentViewIntentBuilder createInlineAttachmentViewIntentBuilder(String account,
                long messageId);
    }

    private static InlineAttachmentViewIntentBuilderCreator creator;

    private InlineAttachmentViewIntentBuilderCreatorHolder() {
    }

    public static void setInlineAttachmentViewIntentCreator(
            InlineAttachmentViewIntentBuilderCreator newCreator) {
        creator = newCreator;
    }

    public static InlineAttachmentViewIntentBuilderCreator getInlineAttachmentViewIntentCreator() {
        return creator;
    }
}
