/*
 * Classifies attachments by turning a file extension or MIME type into an integer type flag, and
 * turns some flags back into MIME types. An extension is lowercased and looked up first in a fixed
 * table. If the table has no entry, the platform MimeTypeMap supplies a MIME type, and
 * flagForMimeType reduces it to an image, video, audio or generic flag. mimeTypeForFlag goes the
 * other way for a subset of flags, and isExtendedDocFlag and isThemeFlag let callers test a flag.
 * All state is the companion object's table, which its initializer fills once before any lookup
 * can run.
 */
package com.android.email.utils

import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.annotation.VisibleForTesting
import java.util.LinkedHashMap
import java.util.Locale

class MimeTypeHelper {
    companion object {

        // Lowercase file extension -> attachment type flag
        private val extensionFlags: MutableMap<String, Int>
        /**
         * Filled in one pass with lowercase keys, which is why every lookup lowercases its input
         * first. Several extensions share one flag, so the table cannot be inverted back to an
         * extension; for example, "zip" and "ozip" both give 0x20000000.
         */
        init {
            extensionFlags = LinkedHashMap()

            extensionFlags.put("doc", 0x00008000)
            extensionFlags.put("html", 0x00000100)
            extensionFlags.put("htm", 0x00000100)
            extensionFlags.put("epub", 0x00080000)
            extensionFlags.put("lrc", 0x00000400)
            extensionFlags.put("dat", 0x00040000)
            extensionFlags.put("csv", 0x00000800)
            extensionFlags.put("vcf", 0x00001000)
            extensionFlags.put("ics", 0x00002000)
            extensionFlags.put("vcs", 0x00004000)
            extensionFlags.put("apk", 0x00000040)
            extensionFlags.put("theme", 0x00000020)
            extensionFlags.put("db", 0x00020000)
            extensionFlags.put("docx", 0x00100000)
            extensionFlags.put("xls", 0x00200000)
            extensionFlags.put("xlsx", 0x00400000)
            extensionFlags.put("ppt", 0x00800000)
            extensionFlags.put("pptx", 0x01000000)
            extensionFlags.put("pdf", 0x02000000)
            extensionFlags.put("txt", 0x00000200)
            extensionFlags.put("wav", 0x00000008)
            extensionFlags.put("amr", 0x00000008)
            extensionFlags.put("vmsg", 0x00000007)
            // Written as a negative literal because in Kotlin the hex literal 0x80000000 does not
            // fit an Int and would be a Long. iconNameForFlag matches the same -0x80000000 value.
            extensionFlags.put("torrent", -0x80000000)
            extensionFlags.put("chm", 0x00000006)
            extensionFlags.put("p12", 0x00000060)
            extensionFlags.put("cer", 0x00000070)
            extensionFlags.put("ebk2", 0x00000005)
            extensionFlags.put("ebk3", 0x00000005)
            extensionFlags.put("ico", 0x00000004)
            extensionFlags.put("fl", 0x60000000)
            extensionFlags.put("dm", 0x60000000)
            extensionFlags.put("dcf", 0x60000000)
            extensionFlags.put("rar", 0x40000000)
            extensionFlags.put("zip", 0x20000000)
            extensionFlags.put("ozip", 0x20000000)
            extensionFlags.put("jar", 0x30000000)
            extensionFlags.put("7z", 0x50000000)
            extensionFlags.put("gz", 0x30000001)
            extensionFlags.put("tgz", 0x30000001)

            // 扩展文档格式
            extensionFlags.put("key", 0x70000000)
            extensionFlags.put("pages", 0x70000001)
            extensionFlags.put("numbers", 0x70000002)
            extensionFlags.put("md", 0x70000003)
            extensionFlags.put("dwg", 0x70000004)
            extensionFlags.put("dwt", 0x70000005)
            extensionFlags.put("dxf", 0x70000006)
            extensionFlags.put("xmind", 0x70000007)
            extensionFlags.put("psd", 0x70000008)
            extensionFlags.put("ai", 0x70000009)
            extensionFlags.put("vsdx", 0x7000000A)
            extensionFlags.put("vsdm", 0x7000000B)
            extensionFlags.put("vstx", 0x7000000C)
            extensionFlags.put("vstm", 0x7000000D)
            extensionFlags.put("vssx", 0x7000000E)
            extensionFlags.put("vssm", 0x7000000F)
            extensionFlags.put("vsd", 0x70000010)
            extensionFlags.put("vss", 0x70000011)
            extensionFlags.put("vst", 0x70000012)
            extensionFlags.put("vdw", 0x70000013)
            extensionFlags.put("js", 0x70000014)
            extensionFlags.put("dmg", 0x70000015)
            extensionFlags.put("exe", 0x70000016)
        }

        /**
         * Read-only view of the same map, so callers cannot add entries through it.
         */
        val mExtensionFlags: Map<String, Int>
            get() = extensionFlags

        @JvmStatic
        fun mimeTypeForFlag(flag: Int): String {
            return when (flag) {
                0x00000004 -> "image/*"
                0x00000200, 0x00000005, 0x00000006 -> "text/plain"
                0x00000100 -> "text/html"
                0x00000008 -> "audio/*"
                0x00000010 -> "video/*"
                0x00000040 -> "application/vnd.android.package-archive"
                0x00008000, 0x00100000 -> "application/vnd.ms-word"
                0x02000000 -> "application/pdf"
                0x01000000, 0x00800000 -> "application/vnd.ms-powerpoint"
                0x00200000, 0x00400000 -> "application/vnd.ms-excel"

                0x00000400, 0x00080000 -> "application/lrc"
                0x00000060 -> "application/x-pkcs12"
                0x00000070 -> "application/pkix-cert"

                0x00001000 -> "text/x-vcard"
                0x70000000 -> "application/vnd.apple.keynote"
                0x70000001 -> "application/vnd.apple.pages"
                0x70000002 -> "application/vnd.apple.numbers"
                0x70000003 -> "text/markdown"
                0x70000004 -> "application/acad"
                0x70000005 -> "application/x-dwt"
                0x70000006 -> "image/vnd.dxf"
                0x70000007 -> "application/xmind"
                0x70000008 -> "application/photoshop"
                0x70000009 -> "application/postscript"
                0x7000000A, 0x7000000B, 0x7000000C,
                0x7000000D, 0x7000000E, 0x7000000F,
                0x70000010, 0x70000011, 0x70000012, 0x70000013 -> "application/vnd.visio"
                else -> "*/*"
            }
        }

        @VisibleForTesting
        @JvmStatic
        fun getMimeTypeFromExtension(extension: String?): String? {
            if (TextUtils.isEmpty(extension)) {
                return "*/*"
            }
            // Lowercasing with Locale.US keeps the platform lookup independent of the device
            // locale.
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension?.lowercase(Locale.US))
            return if (TextUtils.isEmpty(type)) "*/*" else type
        }

        @JvmStatic
        fun flagForMimeType(mimeType: String): Int {
            if (mimeType.contains("photoshop")) {
                // Photoshop types are matched anywhere in the MIME type
                return 0x70000008
            } else if (mimeType.startsWith("image/")) {
                return 0x00000004
            }

            if (mimeType.startsWith("video/")) {
                return 0x00000010
            }

            if (mimeType.startsWith("audio/")) {
                return 0x00000008
            }

            return 0x00000001
        }

        /**
         * The fixed table wins over the platform, so "html" gives 0x00000100 directly. An
         * extension missing from the table, such as "PNG", is lowercased to "png" and resolved by
         * MimeTypeMap, then reduced by flagForMimeType; it gives 0x00000004 when the platform
         * reports image/png.
         */
        @JvmStatic
        fun flagForExtension(extension: String?): Int? {
            if (TextUtils.isEmpty(extension)) {
                return 0x00000001
            }

            val lowercaseExtension = extension?.lowercase(Locale.US)

            if (extensionFlags.containsKey(lowercaseExtension)) {
                return extensionFlags.get(lowercaseExtension) as Int
            }
            val type = getMimeTypeFromExtension(lowercaseExtension)
            return type?.let { flagForMimeType(it) } ?: 0x00000001
        }

        /**
         * Gives callers a plain Int: the extension goes straight to flagForExtension, and
         * 0x00000001 stands in for a null result.
         */
        @JvmStatic
        fun flagOrDefault(extension: String?): Int {
            val flags = flagForExtension(extension)
            return flags ?: 0x00000001
        }

        /**
         * Matches exactly the twenty values 0x70000000 to 0x70000013, which are the table's
         * extended formats from "key" through "vdw".
         */
        @JvmStatic
        fun isExtendedDocFlag(flag: Int): Boolean {
            return flag == 0x70000000 || flag == 0x70000001 || flag == 0x70000002 || flag == 0x70000003 || flag == 0x70000004 || flag == 0x70000005
                    || flag == 0x70000006 || flag == 0x70000007 || flag == 0x70000008 || flag == 0x70000009 || flag == 0x7000000A || flag == 0x7000000B
                    || flag == 0x7000000C || flag == 0x7000000D || flag == 0x7000000E || flag == 0x7000000F || flag == 0x70000010 || flag == 0x70000011
                    || flag == 0x70000012 || flag == 0x70000013
        }

        /**
         * True only for 0x00000020, the flag the table gives to "theme".
         */
        @JvmStatic
        fun isThemeFlag(flag: Int): Boolean {
            val themeFlag = 0x00000020
            return flag == themeFlag
        }
    }

    object MimeType {
    }
}
