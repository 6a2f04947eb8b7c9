package com.android.email.service;

/**
 * Adds nothing to PopImapSyncAdapterService and exists only as a separate class name.
 */
public final class GmailEmailSyncAdapterService extends PopImapSyncAdapterService {
}
