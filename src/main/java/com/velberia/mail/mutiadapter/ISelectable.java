package com.velberia.mail.mutiadapter;

import java.util.List;

/**
 * A list whose rows can be selected: the keys of the rows that a "select all" selects.
 */
public interface ISelectable<T> {

    List<T> getSelectableKeys();
}
