package com.velberia.mail.ui.recycler.selection;

/**
 * Callback that receives integer progress values from an item's check animation.
 */
public interface ItemCheckAnimListener {
    /**
     * Called with the current value of the check animation.
     * @param progress current animation value
     */
    void onCheckAnimUpdateValue(int progress);
}
