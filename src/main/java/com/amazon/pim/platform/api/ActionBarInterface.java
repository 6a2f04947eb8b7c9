package com.amazon.pim.platform.api;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Abstracts the basic functionality the app needs from an action bar.
 */
public interface ActionBarInterface
{
    /**
     * Get the main title of the action bar.
     *
     * @return The main title of the action bar, as an {@link String}
     */
    String getTitle();

    /**
     * Get the subtitle of the action bar.
     *
     * @return The subtitle of the action bar, as an {@link String}
     */
    String getSubtitle();

    /**
     * Get the currently configured custom view for the action bar.
     *
     * @return The {@link View} currently specified as the custom view.
     */
    View getCustomView();

    /**
     * Set the view to be used in the action bar.
     *
     * @param resId The resource ID from which to inflate the custom view.
     */
    void setCustomView(int resId);

    /**
     * Set the options to be used in the action bar.
     *
     * @param displayOptions The choices which control the display state of the
     *     action bar.
     */
    void setDisplayOptions(int displayOptions);

    /**
     * Reassigns the on-click Listener for the custom view. For use in assigning
     * the listener for interactive views that are loaded from an xml through
     * {@link ActionBarInterface#setCustomView(int)}.
     *
     * @param listener A listener for click events against the custom view.
     */
    void setOnCenterClickListener(View.OnClickListener listener);

    /**
     * Inflate the main action bar menu from an xml layout.
     *
     * @param resId The resource ID from which to inflate the menu.
     * @return Returns the created menu, which can have additional items added to
     *     it.
     */
    Menu setMenu(int resId);

    /**
     * Set the on-item click listener of the menu items
     *
     * @param listener Given a {@link MenuItem.OnMenuItemClickListener}, assign
     *     that listener to the menu items inflated through
     *     {@link ActionBarInterface#setMenu(int)}.
     */
    void setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener);

    /**
     * Force the action bar to rebuild the menu. Call this whenever the menu
     * items need to be refreshed to reflect a change in the data.
     */
    void invalidateMenu();

    /**
     * Set the subtitle of the selection mode.
     *
     * @param subtitle The text to be set as the subtitle.
     */
    void setSelectionModeTitle(String subtitle);

    /**
     * Set whether the contextual menu should be shown or hidden.
     *
     * @param shouldHideOptions If set to true, hide the selection mode menu
     *     options.
     */
    void setSelectionModeState(boolean shouldHideOptions);

    /**
     * Set the menu for the selection mode.
     *
     * @param id The menu to be inflated.
     * @param onItemClickListener Listener hooked up for clicks on individual
     *     items of the menu.
     * @param onSelectionModeFinishListener Listener called when the selection
     *     mode is closed.
     *
     * @return The menu being inflated, which can be modified outside this
     *     interface as necessary.
     */
    Menu initializeSelectionMode(int id, MenuItem.OnMenuItemClickListener onItemClickListener,
            Runnable onSelectionModeFinishListener);

    /**
     * Invalidate the selection mode menu, to give the opportunity to enable and
     * disable menu items as appropriate.
     */
    void invalidateSelectionModeMenu();

    /**
     * Set a listener for clicks on the Home button.
     *
     * @param listener The listener for the home button.
     */
    void setHomeListener(View.OnClickListener listener);

    /**
     * Show the overflow menu
     */
    void showOverflowMenu();

    /**
     * Update the action bar's menu.
     */
    void updateActivityMenu();

    /**
     * Show, hide, or disable the custom view
     *
     * @param option Suggested values are {@link View#VISIBLE},
     *     {@link View#INVISIBLE}, and {@link View#GONE}.
     */
    void setCustomViewVisibility(int option);

    /**
     * Check if the current activity is in selection mode or not.
     *
     * @return TRUE if the activity is in selection mode, FALSE otherwise.
     */
    boolean isInSelectionMode();

    /**
     * Set different visibility for the action bar.
     *
     * @param option Suggested values are {@link View#VISIBLE},
     *     {@link View#INVISIBLE}, and {@link View#GONE}.
     */
    void setVisible(int option);

    /**
     * Check if the actionbar is visible.
     *
     * @return TRUE if the action bar is visible, FALSE otherwise.
     */
    boolean isVisible();

    /**
     * Set the navigation title of activity
     *
     * @param title The title to be shown as the navigation title.
     */
    void setNavigationTitle(CharSequence title);

    /**
     * Update the title and subtitle of the action bar.
     *
     * @param title The main title for the action bar.
     * @param subtitle A subtitle that will appear below the main title, in
     *     slightly smaller text.
     */
    void updateTitle(String title, String subtitle);
}
