package com.velberia.ex.chips.recipientchip;

import com.velberia.ex.chips.RecipientEntry;

/** A recipient chip as it stands in a recipient field's text: a span that carries its recipient. */
public interface DrawableRecipientChip {
    RecipientEntry getEntry();
}
