/*
 * Adds no members; it behaves as PopImapSyncAdapterService under its own class name.
 */
package com.android.email.service;

public final class YahooEmailSyncAdapterService extends PopImapSyncAdapterService {
}
