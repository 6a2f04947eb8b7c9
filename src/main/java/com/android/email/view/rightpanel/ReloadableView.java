package com.android.email.view.rightpanel;

/**
 * Indicate what reusable views of right panel need to support reusability.
 */
public interface ReloadableView {

    /**
     * load content into view.
     */
    void load();

    /**
     * destroy loader.
     */
    void destroyLoader();
}
