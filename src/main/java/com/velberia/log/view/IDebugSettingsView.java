/*
 * The view is told to show a new value for a settings key.
 */
package com.velberia.log.view;

public interface IDebugSettingsView {

    void updateUI(String key, Object value);
}
