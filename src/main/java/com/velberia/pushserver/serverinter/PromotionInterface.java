package com.velberia.pushserver.serverinter;

/**
 * Single switch for promotion; this interface holds no state itself.
 */
public interface PromotionInterface {

	void setPromotionEnabled(boolean isPromotionEnabled);

}
