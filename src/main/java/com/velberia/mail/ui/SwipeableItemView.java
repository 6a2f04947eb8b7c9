package com.velberia.mail.ui;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface SwipeableItemView {
}
