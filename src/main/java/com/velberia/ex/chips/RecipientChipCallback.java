package com.velberia.ex.chips;

/**
 * What a recipient field tells of its chips, and asks about them, for the compose screen's encryption check
 * (`RecipientEditTextViewHelper`): a chip added, cleared or deleted, and whether its recipient is being checked or
 * trusted.
 */
public interface RecipientChipCallback {
    void beforeChipAdd(RecipientEntry entry, boolean isFromPaste);

    void afterChipAdd(RecipientEntry entry, boolean isFromPaste);

    void beforeCleanChip();

    void onChipDelete(RecipientEntry entry);

    boolean isChecking(RecipientEntry entry);

    boolean isSupportEncrypt();

    boolean isTrust(RecipientEntry entry);
}
