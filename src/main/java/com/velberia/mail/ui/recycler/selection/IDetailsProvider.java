package com.velberia.mail.ui.recycler.selection;

/**
 * Marker type with no members; implementers take on no methods.
 */
public interface IDetailsProvider {
}
