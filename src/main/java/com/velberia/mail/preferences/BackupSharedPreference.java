/*
 * Declares an empty interface, so implementing it adds only the type.
 */
package com.velberia.mail.preferences;

public interface BackupSharedPreference {
}
