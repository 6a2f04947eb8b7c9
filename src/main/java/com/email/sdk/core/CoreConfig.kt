package com.email.sdk.core

/**
 * What the SDK does in this build of the app: its calendar and contact data (the core features) are
 * kept, accounts sync periodically through the platform's sync, messages are threaded into
 * conversations as they are stored, and downloaded attachments keep their own names.
 */
class CoreConfig private constructor() {

    /** Whether a downloaded attachment is renamed by the account's settings. */
    fun isRenameEnabled(): Boolean = false

    companion object {
        @JvmField
        val instance = CoreConfig()

        /** The core features: calendar events and contacts stored with the mail. */
        @JvmStatic
        fun isEnabled(): Boolean = true

        /** The platform runs periodic syncs (Android's sync framework does). */
        @JvmStatic
        fun isPeriodicSyncSupported(): Boolean = true

        /** Push accounts also get a periodic sync. */
        @JvmStatic
        fun isPeriodicSyncEnabled(): Boolean = true

        /** Stored messages get the contact and conversation data their threads are built from. */
        @JvmStatic
        fun isThreadedProvider(): Boolean = true
    }
}
