package com.amazon.pim.platform.api;

/**
 * Stand-in for the Amazon PIM platform's account chip: the small mark in an account's colour
 * beside its name.
 */
public interface AccountChipViewInterface {

    /** Shows the chip in the colour; with animate, the platform's chip fades to it. */
    void updateIcon(int color, boolean animate);
}
