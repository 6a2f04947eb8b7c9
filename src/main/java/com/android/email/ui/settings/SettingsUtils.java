/*
 * Declares a class with no members, so it has no behavior of its own.
 */
package com.android.email.ui.settings;

public class SettingsUtils {
}
