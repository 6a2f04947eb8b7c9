/*
 * Search bar as HeaderLayoutBehavior sees it: pinned, collapsed, and its view.
 */
package com.velberia.mail.ui.cascadeanim.behavior;

import android.view.View;

public interface ISearchView {

    boolean isPinned();

    boolean isCollapsed();

    View getView();
}
