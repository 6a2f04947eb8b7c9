/*
 * Turns a list of MIME parts into the body fields of a message. parseBodyFields walks the parts
 * once and sends each part's text through appendWithNewline into one of several builders. Quoted
 * reply, forward and intro text are routed by the X-Android-Body-Quoted-Part header; inline HTML,
 * calendar and other text are routed by MIME type, and isInlinePart drops everything else. After
 * the loop, HTML is preferred over plain text, the matching BodyPreview fills encoding, charset,
 * size and truncation, and non-empty quoted builders are copied into ParsedBodyFields.
 */
package com.email.sdk.utility

import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.mail.Part
import com.email.sdk.mail.internet.MimeUtility
import com.email.sdk.provider.EmailContent
import com.email.sdk.service.CalendarService
import com.email.sdk.utils.BodyPreview

/**
 * Helpers for converting MIME body Parts into message body fields.
 */
object ConversionUtilities {

    /**
     * A null s returns builder as is, which may still be null; a null builder starts a new one
     * from s. A newline is added only between pieces, so "a" then "b" gives "a\nb" with no leading
     * newline.
     */
    private fun appendWithNewline(builder: StringBuilder?, s: String?): StringBuilder? {
        if (s == null) return builder
        val b = builder ?: return StringBuilder(s)
        if (b.isNotEmpty()) b.append('\n')
        b.append(s)
        return b
    }

    /**
     * Quoted parts are routed before this check, so it only filters parts that would become the
     * HTML, calendar or plain body.
     */
    fun isInlinePart(p: Part): Boolean {
        // A part is inline when its disposition is empty or "inline" (also "inlin"),
        // or when its content type marks it as inline.
        val cd = MimeUtility.getHeaderParameter(
            p.getDescription(), null
        )
        return StringUtils.isEmpty(cd)
                || "inline".equals(cd, ignoreCase = true)
                || "inlin".equals(cd, ignoreCase = true)
                || MimeUtility.isInlineContentType(p.getId())
    }

    /**
     * Iterate over the body parts and aggregate plain-text / HTML bodies plus
     * quoted-reply fragments into [ParsedBodyFields].
     */
    suspend fun parseBodyFields(
        parts: ArrayList<Part>,
        charsetString: String?,
        transferEncodingHeader: String?,
        packageTtl: Long?,
        emailTtl: Long?
    ): ParsedBodyFields {
        // Each builder stays null until its first piece of text arrives, so the checks after the
        // loop can leave the matching field unset.
        val r = ParsedBodyFields()
        var html: StringBuilder? = null
        var htmlReply: StringBuilder? = null
        var plainReply: StringBuilder? = null
        var textBody: StringBuilder? = null
        var plainIntro: StringBuilder? = null

        for (part in parts) {
            val text = MimeUtility.getTextFromPart(part)
            val method = part.getId()
            var methodValue: String? = null
            // methodValue stays null unless the id carries a method parameter. The calendar branch
            // below relies on that null to fall back to the event's meetingType.
            if (method != null && method.contains("method")) {
                methodValue = MimeUtility.getHeaderParameter(method, "method")
                // Meeting invite / cancel / reply flags
                when {
                    "REQUEST".equals(methodValue, ignoreCase = true) ->
                        r.flags = r.flags or 4
                    "CANCEL".equals(methodValue, ignoreCase = true) ->
                        r.flags = r.flags or 8
                    "REPLY".equals(methodValue, ignoreCase = true) ->
                        r.flags = r.flags or 0x200
                }
            }

            // Only the first value of the header is used.
            val partTypeArray = part.getHeaders("X-Android-Body-Quoted-Part")
            val partType = if (partTypeArray != null && partTypeArray.isNotEmpty()) partTypeArray[0] else null

            val isHtml = "text/html".equals(part.getMimeType(), ignoreCase = true)
            if (partType != null) {
                // Both flags are reassigned for every part that has the header, so they end up
                // reflecting the last such part.
                r.quotedReply = "quoted-reply".equals(partType, ignoreCase = true)
                r.quotedForward = "quoted-forward".equals(partType, ignoreCase = true)
                val quotedIntro = "quoted-intro".equals(partType, ignoreCase = true)
                if (r.quotedReply || r.quotedForward) {
                    if (isHtml) htmlReply = appendWithNewline(htmlReply, text)
                    else plainReply = appendWithNewline(plainReply, text)
                    // Quoted text skips the inline check and never reaches the main body.
                    continue
                }
                if (quotedIntro) {
                    // Intro text always goes to the plain builder, even when the part is HTML.
                    plainIntro = appendWithNewline(plainIntro, text)
                    continue
                }
            }

            // A part with a quoted header of any other value falls through to here and is handled
            // like an ordinary part.
            if (!isInlinePart(part)) continue

            when {
                isHtml -> html = appendWithNewline(html, text)
                "text/calendar".equals(part.getMimeType(), ignoreCase = true) -> {
                    // Only the first calendar part is parsed; later ones add nothing. r is passed
                    // in, and the check below reads r.events after this call.
                    if (r.calendarData == null) {
                        r.calendarData = CalendarService.parseCalendarData(
                            text, r, packageTtl, emailTtl
                        )
                    }
                    // This fallback sets flags from the first event only when no method parameter
                    // was found. meetingType 2, 5 and 3 set the same bits that REQUEST, CANCEL and
                    // REPLY set above.
                    if (StringUtils.isEmpty(methodValue) && !StringUtils.isEmpty(r.calendarData) && r.events != null && r.events!!.isNotEmpty()) {
                        val ev = r.events!![0]
                        if (ev.meetingType == 2)
                            r.flags = r.flags or 4
                        else if (ev.meetingType == 5)
                            r.flags = r.flags or 8
                        else if (ev.meetingType == 3)
                            r.flags = r.flags or 0x200
                    }
                }
                else -> textBody = appendWithNewline(textBody, text)
            }
        }

        // Pick the body: HTML first, then plain text, else an empty body
        val pinfo = if (!StringUtils.isEmptyText(html)) {
            // HTML that opens an html/doctype tag without a closing html tag is incomplete
            val htmlStr = html!!
            val lower = htmlStr
            if (lower.indexOf("<html") > -1 || lower.indexOf("<HTML") > -1 ||
                lower.indexOf("<!DOCTYPE") > -1 || lower.indexOf("<!doctype") > -1
            ) {
                // "<html><body>hi" marks the HTML incomplete, while "<p>hi</p>" has no opening tag
                // and stays complete.
                if (lower.indexOf("</html>") == -1 && lower.indexOf("</HTML>") == -1) {
                    r.htmlComplete = false
                }
            }
            val info = BodyPreview.previewHtml(charsetString, transferEncodingHeader, htmlStr)
            // When HTML is present, any plain text is discarded and plainText stays null.
            r.body = htmlStr.toString()
            info
        } else if (!StringUtils.isEmptyText(textBody)) {
            // No HTML body — use the plain text body
            val info = BodyPreview.previewText(textBody!!)
            r.plainText = textBody.toString()
            info
        } else {
            // With no usable body, the preview runs on an empty builder, so the size and encoding
            // fields below are still set.
            r.body = ""
            BodyPreview.previewText(StringBuilder(r.body!!))
        }

        r.transferEncoding = pinfo.transferEncoding
        r.charset = pinfo.charset.toString()
        r.size = pinfo.size
        r.truncated = pinfo.truncated

        // Quoted fields stay null when nothing was collected for them.
        if (htmlReply?.isNotEmpty() == true) r.htmlQuotedText = htmlReply.toString()
        if (plainReply?.isNotEmpty() == true) r.quotedText = plainReply.toString()
        if (plainIntro?.isNotEmpty() == true) r.quotedIntro = plainIntro.toString()
        return r
    }

    /**
     * Passes -1 for both TTL arguments.
     */
    suspend fun parseBodyFields(parts: ArrayList<Part>, charsetString: String?, transferEncodingHeader: String?): ParsedBodyFields =
        parseBodyFields(parts, charsetString, transferEncodingHeader, -1, -1)

    class ParsedBodyFields {
        var plainText: String? = null
        var body: String? = null
        var quotedText: String? = null
        var htmlQuotedText: String? = null
        var quotedIntro: String? = null
        var transferEncoding: String? = null
        var charset: String? = null
        var calendarData: String? = null
        var quotedReply: Boolean = false
        var quotedForward: Boolean = false
        var size: Long = 0
        var truncated: Boolean = false
        var htmlComplete: Boolean = true
        // Bitmask; bits 4, 8 and 0x200 are set by parseBodyFields.
        var flags: Int = 0
        var events: ArrayList<EmailContent.CalendarEvent>? = null
    }
}
