package com.velberia.pushserver.serverinter;

/**
 * Single switch for promotion; this interface holds no state itself.
 */
public interface PromotionInterface {

	default void setPromotionEnabled(boolean isPromotionEnabled) {
    }

    /* What the push engine (PromotionEngine) asks of the application: whether the mail assistant has new mail. */
    void setNewMessageOfMrMail(boolean isNewMsg);
}
