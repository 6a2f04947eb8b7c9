package com.norvavio.multiwindow.view;

/**
 * A settings list row that can be the selected one (the page the right panel shows): the settings
 * page keeps one such row highlighted and remembers it by its key.
 */
public interface IPreferenceSelectable {
    void setSelected(boolean selected);

    String getKey();
}
