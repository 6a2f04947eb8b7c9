/*
 * Subclasses BRPluginService without adding or overriding any behavior.
 */
package com.android.email.backup

import com.oplus.backup.sdk.component.BRPluginService

class EmailBRPluginService : BRPluginService()
