/*
 * Decides whether a file name carries an extension from a fixed list, and checks the state of two
 * packages through AppUtils. The extension check drops the leading dot from each list entry before
 * comparing, so the list stays written with dots. The package checks share no state and can be
 * called in any order.
 */
package com.android.email.utils

import android.text.TextUtils
import androidx.annotation.VisibleForTesting

object WpsManager {
    /**
     * Each entry must start with a dot, because the lookup removes the first character; an entry
     * written without a dot would lose its first letter.
     */
    private val supportedExtensions = arrayOf(
        //文档
        ".dot", ".wps", ".wpt", ".dotx", ".docm", ".dotm", ".rtf",
        //表格
        ".xlt", ".et", ".ett", ".xltx", ".csv", ".xlsm",
        ".xltm", ".xlsb",
        //演示
        ".ppsm", ".pot", ".potx",
        ".pps", ".ppsx", ".dps", ".dpt", ".pptm", ".potm",
        //txt
        ".log", ".lrc", ".c", ".cpp", ".h", ".js", ".asm", ".s",
        ".java", ".asp", ".bat", ".bas", ".prg", ".cmd",
        //xml
        ".xml",
        //html
        ".htm", ".chm", ".mht", ".mhtml", ".mhtm",
        ".svg", ".mm", ".py",".c", ".cpp", ".h",
        ".js", ".asm", ".s", ".java", ".asp", ".htm",
        ".chm", ".mht", ".mhtml", ".mhtm", ".html")

    @JvmStatic
    @VisibleForTesting
    fun isSupportedDocument(fileName: String): Boolean {
        val fileExtension = MimeType.getFileExtension(fileName)
        // An empty or null extension returns false without scanning; otherwise an extension such
        // as "rtf" matches the entry ".rtf" exactly and returns true at once.
        if (!TextUtils.isEmpty(fileExtension)) {
            supportedExtensions.forEach {
                if (fileExtension == it.subSequence(1, it.length)) return true
            }
        }
        return false
    }

    @JvmStatic
    @VisibleForTesting
    fun isWpsEngInstalled(): Boolean {
        // && short-circuits, so the enabled state is read only when the first check passes.
        return AppUtils.isVersionNameAbove("13.12.0", "cn.norvavio.moffice_eng") &&
                AppUtils.isAppEnabled("cn.norvavio.moffice_eng")
    }

    @JvmStatic
    @VisibleForTesting
    fun isWpsLiteInstalled(): Boolean {
        return AppUtils.isPackageInstalled("cn.norvavio.moffice.lite") &&
                AppUtils.isAppEnabled("cn.norvavio.moffice.lite")
    }
}
