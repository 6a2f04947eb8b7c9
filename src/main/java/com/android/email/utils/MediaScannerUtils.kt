/*
 * Asks the system media scanner to index a saved file, choosing the mechanism by platform level.
 * When AndroidVersion.isAtLeast(30) holds, requestMediaScan scans the file path through
 * MediaScannerConnection; otherwise it sends a scan broadcast carrying destUri.
 */
package com.android.email.utils

import android.media.MediaScannerConnection
import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.android.email.EmailApplication
import kotlin.jvm.JvmStatic

object MediaScannerUtils {

    @JvmStatic
    fun sendMediaScanBroadcast(destUri: Uri) {
        val intent = ObjectConstructInjector.newIntentWithAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
        intent.setData(destUri)
        EmailApplication.getInstance().sendBroadcast(intent)
    }

    @JvmStatic
    @VisibleForTesting
    fun scanMediaFile(path: String) {
        try {
            val paths = arrayOf(path)
            // Null MIME types let the scanner infer them, and a null callback means completion is
            // not reported. Any Throwable is logged and swallowed, so callers never see a failure.
            MediaScannerConnection.scanFile(EmailApplication.getInstance(), paths, null, null)
        } catch (t: Throwable) {
            LogUtils.warn("MediaScannerCompat", "internalMediaScanner :$path, error")
        }
    }

    @JvmStatic
    fun requestMediaScan(destUri: Uri, path: String?) {
        if (AndroidVersion.isAtLeast(30)) {
            // In this branch destUri is unused, and a null or empty path skips scanning with only
            // a log line.
            if (path.isNullOrEmpty()) {
                LogUtils.debug("MediaScannerCompat", "sendMediaScanner empty path to scan")
            } else {
                scanMediaFile(path)
            }
        } else {
            sendMediaScanBroadcast(destUri)
        }
    }
}
