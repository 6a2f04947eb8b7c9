/*
 * Turns an attachment type flag, as produced by MimeTypeHelper, into an icon. iconNameForFlag
 * picks a drawable name by exact flag value and adds the "@drawable/" prefix. iconResForFlag then
 * resolves that string through iconResIds to a compiled resource id. The two must agree on the
 * prefixed form, and any flag or name without an entry ends at attachment_icon_type_unknow.
 */
package com.android.email.utils

import com.android.email.R

private val iconResIds = mapOf(
    "@drawable/attachment_icon_type_image" to R.drawable.attachment_icon_type_image,
    "@drawable/attachment_icon_type_video" to R.drawable.attachment_icon_type_video,
    "@drawable/attachment_icon_type_audio" to R.drawable.attachment_icon_type_audio,
    "@drawable/attachment_icon_type_doc" to R.drawable.attachment_icon_type_doc,
    "@drawable/attachment_icon_type_xls" to R.drawable.attachment_icon_type_xls,
    "@drawable/attachment_icon_type_ppt" to R.drawable.attachment_icon_type_ppt,
    "@drawable/attachment_icon_type_pdf" to R.drawable.attachment_icon_type_pdf,
    "@drawable/attachment_icon_type_text" to R.drawable.attachment_icon_type_text,
    "@drawable/attachment_icon_type_apk" to R.drawable.attachment_icon_type_apk,
    "@drawable/attachment_icon_type_7z" to R.drawable.attachment_icon_type_7z,
    "@drawable/attachment_icon_type_rar" to R.drawable.attachment_icon_type_rar,
    "@drawable/attachment_icon_type_zip" to R.drawable.attachment_icon_type_zip,
    "@drawable/attachment_icon_type_jar" to R.drawable.attachment_icon_type_jar,
    "@drawable/attachment_icon_type_gzip" to R.drawable.attachment_icon_type_gzip,
    "@drawable/attachment_icon_type_ics" to R.drawable.attachment_icon_type_ics,
    "@drawable/attachment_icon_type_unknow" to R.drawable.attachment_icon_type_unknow,
    "@drawable/attachment_icon_type_vcf" to R.drawable.attachment_icon_type_vcf,
    "@drawable/attachment_icon_type_theme" to R.drawable.attachment_icon_type_theme,
    "@drawable/attachment_icon_type_text" to R.drawable.attachment_icon_type_text,
    "@drawable/attachment_icon_type_html" to R.drawable.attachment_icon_type_html,
    "@drawable/attachment_icon_type_lrc" to R.drawable.attachment_icon_type_lrc,
    "@drawable/attachment_icon_type_vmsg" to R.drawable.attachment_icon_type_vmsg,
    "@drawable/attachment_icon_type_markdown" to R.drawable.attachment_icon_type_markdown,
    "@drawable/attachment_icon_type_cad" to R.drawable.attachment_icon_type_cad,
    "@drawable/attachment_icon_type_pages" to R.drawable.attachment_icon_type_pages,
    "@drawable/attachment_icon_type_keynote" to R.drawable.attachment_icon_type_keynote,
    "@drawable/attachment_icon_type_numbers" to R.drawable.attachment_icon_type_numbers,
    "@drawable/attachment_icon_type_xmind" to R.drawable.attachment_icon_type_xmind,
    "@drawable/attachment_icon_type_ps" to R.drawable.attachment_icon_type_ps,
    "@drawable/attachment_icon_type_ai" to R.drawable.attachment_icon_type_ai,
    "@drawable/attachment_icon_type_visio" to R.drawable.attachment_icon_type_visio,
    "@drawable/attachment_icon_type_torrent" to R.drawable.attachment_icon_type_torrent,
    "@drawable/attachment_icon_type_js" to R.drawable.attachment_icon_type_js,
    "@drawable/attachment_icon_type_exe" to R.drawable.attachment_icon_type_exe,
    "@drawable/attachment_icon_type_dmg" to R.drawable.attachment_icon_type_dmg
)

/**
 * 根据附件类型标志返回对应的 drawable 资源名称.
 */
fun iconNameForFlag(flag: Int): String {
    // Matching is by exact value rather than by masking, so related flags need their own cases.
    // For example, "gz" and "tgz" both carry 0x30000001 and get the gzip icon, while "jar" at
    // 0x30000000 gets the jar icon.
    val typeId = when (flag) {
        0x00000004 -> "attachment_icon_type_image"
        0x00000010 -> "attachment_icon_type_video"
        0x00000008 -> "attachment_icon_type_audio"
        0x00008000, 0x00100000 -> "attachment_icon_type_doc"
        0x00200000, 0x00400000 -> "attachment_icon_type_xls"
        0x00800000, 0x01000000 -> "attachment_icon_type_ppt"
        0x02000000 -> "attachment_icon_type_pdf"
        0x00000200 -> "attachment_icon_type_text"
        0x00000040 -> "attachment_icon_type_apk"
        0x50000000 -> "attachment_icon_type_7z"
        0x40000000 -> "attachment_icon_type_rar"
        0x20000000 -> "attachment_icon_type_zip"
        0x30000000 -> "attachment_icon_type_jar"
        0x30000001 -> "attachment_icon_type_gzip"
        0x00002000, 0x00004000 -> "attachment_icon_type_ics"
        // The csv flag 0x00000800 shares the vcf icon with 0x00001000.
        0x00000800, 0x00001000 -> "attachment_icon_type_vcf"
        0x00000020 -> "attachment_icon_type_theme"
        0x00000100 -> "attachment_icon_type_html"
        0x00000400 -> "attachment_icon_type_lrc"
        0x00000007 -> "attachment_icon_type_vmsg"
        0x70000003 -> "attachment_icon_type_markdown"
        0x70000004, 0x70000005, 0x70000006 -> "attachment_icon_type_cad"
        0x70000001 -> "attachment_icon_type_pages"
        0x70000000 -> "attachment_icon_type_keynote"
        0x70000002 -> "attachment_icon_type_numbers"
        0x70000007 -> "attachment_icon_type_xmind"
        0x70000008 -> "attachment_icon_type_ps"
        0x70000009 -> "attachment_icon_type_ai"
        0x7000000A, 0x7000000B, 0x7000000C,
        0x7000000D, 0x7000000E, 0x7000000F,
        0x70000010, 0x70000011, 0x70000012, 0x70000013 -> "attachment_icon_type_visio"
        -0x80000000 -> "attachment_icon_type_torrent"
        0x70000014 -> "attachment_icon_type_js"
        0x70000015 -> "attachment_icon_type_dmg"
        0x70000016 -> "attachment_icon_type_exe"
        // Listed last but still an exact match: "ebk2" and "ebk3" (0x00000005), "chm" (0x00000006)
        // and "epub" (0x00080000) all show the text icon. Flags with no case fall to the unknown
        // icon; these include 0x00000001 and the values for "dat", "db", "p12", "cer" and "fl".
        0x00000005, 0x00000006, 0x00080000 -> "attachment_icon_type_text"
        else -> "attachment_icon_type_unknow"
    }

    // The prefix is what lets iconResForFlag find the name among the iconResIds keys.
    return "@drawable/$typeId"
}

/**
 * 通过附件类型标志直接获取 drawable 资源 id.
 */
fun iconResForFlag(flag: Int): Int {
    // Example: 0x02000000 ("pdf") becomes "@drawable/attachment_icon_type_pdf" and then
    // R.drawable.attachment_icon_type_pdf. A name missing from iconResIds falls back to the
    // unknown icon through the elvis operator.
    val name = iconNameForFlag(flag)
    return iconResIds[name] ?: R.drawable.attachment_icon_type_unknow
}
