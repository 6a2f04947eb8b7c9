/*
 * Parses a recipient-resolution reply from a tagged stream into a ResolveResult. parse checks the
 * opening tag and then hands each 646 block to parseResponse. parseResponse builds one data object
 * and passes 649 blocks to parseRecipient and 652 blocks to parseCertificates, and all three write
 * string values into that same object. The object is added to recipients once its block ends.
 * Instances come only from createParser, which runs the base Parser setup before the caller
 * invokes parse.
 */
package com.email.sdk.exchange.adapter

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.jdk.IOException
import com.velberia.exchange.provider.ResolveRecipientsResult as ResolveResult

class ResolveRecipientsParser private constructor(inStream: InputStream) :
    Parser(inStream) {
    /**
     * Holds one entry per 646 block and stays empty until parse has run.
     */
    val recipients: ResolveResult = ResolveResult()

    // Reads the certificates block (tag 652) of a recipient
    private suspend fun parseCertificates(recipient: ResolveResult.ResolveRecipientsData) {
        while (nextTag(652) != 3) {
            when (tag) {
                // Uses the same "recipientsStatus" key that parseResponse writes for tag 647 at
                // the response level.
                647 -> recipient.put(
                    "recipientsStatus",
                    readInt().toString()
                )

                653 -> recipient.put(
                    "certificate",
                    readString()
                )

                else -> skip()
            }
        }
    }

    // Reads a single recipient (tag 649)
    private suspend fun parseRecipient(recipient: ResolveResult.ResolveRecipientsData) {
        while (nextTag(649) != 3) {
            when (tag) {
                // The integer is read only to move past it, and its value is not stored.
                648 -> readInt()
                650 -> recipient.put(
                    "displayName",
                    readString()
                )

                651 -> recipient.put(
                    "emailAddress",
                    readString()
                )

                652 -> parseCertificates(recipient)
                else -> skip()
            }
        }
    }

    // Reads a response (tag 646) and stores the collected recipient
    private suspend fun parseResponse() {
        // Created once per response, so every recipient and certificate block inside it writes
        // into this same object.
        val recipient = ResolveResult.ResolveRecipientsData()
        while (nextTag(646) != 3) {
            when (tag) {
                656 -> recipient.put("to", readString())
                647 -> recipient.put(
                    "recipientsStatus",
                    readInt().toString()
                )

                649 -> parseRecipient(recipient)
                else -> skip()
            }
        }
        recipients.addData(recipient)
    }

    override suspend fun parse(): Boolean {
        if (nextTag(0) != 645) {
            // A stream that does not open with tag 645 is rejected before anything is added to
            // recipients.
            throw IOException()
        }
        while (nextTag(0) != 1) {
            if (tag == 646) {
                // An exception in one response is printed and then passed on to the caller.
                try {
                    parseResponse()
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw e
                }
            } else skip()
        }

        // Returns false in every case, whatever was parsed.
        return false
    }

    companion object {
        /**
         * Creates a parser for the given stream and hands it to the base parser setup
         */
        suspend fun createParser(inStream: InputStream): ResolveRecipientsParser {
            val parser = ResolveRecipientsParser(inStream)
            Parser.initialize(inStream, true, parser)
            return parser
        }
    }
}
