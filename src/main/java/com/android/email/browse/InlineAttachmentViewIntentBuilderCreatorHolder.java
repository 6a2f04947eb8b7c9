package com.android.email.browse;

/**
 * Holds the creator of inline attachment intent builders that the application registers.
 */
public final class InlineAttachmentViewIntentBuilderCreatorHolder {
    private static InlineAttachmentViewIntentBuilderCreator sCreator;

    private InlineAttachmentViewIntentBuilderCreatorHolder() {
    }

    public static void setInlineAttachmentViewIntentCreator(
            InlineAttachmentViewIntentBuilderCreator creator) {
        sCreator = creator;
    }

    public static InlineAttachmentViewIntentBuilderCreator getInlineAttachmentViewIntentCreator() {
        return sCreator;
    }
}
