/*
 * Declares an empty marker interface; ConfigurationManager implements it without adding methods
 * from it.
 */
package com.samsung.android.sdk.smartassistant;

public interface NotificationDescriptor {
}
