/*
 * Empty utility class with no fields or methods yet.
 */
package com.velberia.mail.ui.settings;

public class SettingsUtils {
}
