/*
 * Reads a tag stream and walks one fixed chain of nested elements: the top level, then 1294, then
 * 1286, then 1291, then 1098, then 1099. At 1099 it hands off to the inherited parseAndNotify.
 * Each level reads and drops some string values, skips unknown tags, and returns as soon as it has
 * descended into its first matching child. The tag 1293 at the top level sets partIndex. Instances
 * come only from the suspend invoke, which binds the input stream through Parser.initialize before
 * the parser is returned.
 */
package com.email.sdk.exchange.adapter

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.io.OutputStream
import com.email.sdk.customUtil.io.PathFileSystem
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.exchange.service.EasAttachmentLoader
import com.email.sdk.provider.EmailContent

/**
 * The constructor is private, so callers must use invoke, and Parser.initialize has always run
 * before parse is called.
 */
class ItemMimeMessageParser private constructor(
    `in`: InputStream,
    mimeOutputStream: OutputStream,
    attachment: EmailContent.Attachment2,
    callback: EasAttachmentLoader.AttachmentCallback,
    outputFile: PathFileSystem
) :
    MimeMessageParser(`in`, mimeOutputStream, attachment, callback, outputFile) {
    companion object{
        suspend operator fun invoke(
            `in`: InputStream,
            mimeOutputStream: OutputStream,
            attachment: EmailContent.Attachment2,
            callback: EasAttachmentLoader.AttachmentCallback,
            outputFile: PathFileSystem
        ): ItemMimeMessageParser {
           val parser = ItemMimeMessageParser(`in`, mimeOutputStream, attachment, callback, outputFile)
           // Binds the input stream to the new parser before it is handed out
           Parser.initialize(`in`, true, parser)
           return parser
        }
    }
    private suspend fun bodyParser(){
       // Loops over the children of 1098 until expectTag returns 3. String values under 1094 and
       // 1101 are read and discarded.
       var p= expectTag(1098)
        while (p != 3){
            when (currentTag) {
                1094 -> {
                    readString()
                }
                1099 -> {
                    parseAndNotify()
                    // Returning here leaves any later siblings of 1099 unread.
                    return;
                }
                1101 -> {
                    readString()
                }
                else -> {
                   skipTag()
                }
            }
            p = expectTag(1098)

        }
    }
    private suspend fun parseFetch(){
        var p= expectTag(1286)
        while (p != 3){
            when (currentTag) {
                13 -> {
                    readString()
                }
                1291 -> {
                    // The current tag is 1291, and that value becomes the state that contentParser
                    // passes to expectTag.
                    parseCurrentContent()
                    return;
                }
                1293 -> {
                    readString()
                }
                984 -> {
                    readString()
                }
                else -> {
                    skipTag()
                }
            }
            p = expectTag(1286)


        }
    }

    private suspend fun parseCurrentContent(){
         // The tag passed in here is always 1291, because parseFetch is the only caller.
         contentParser(currentTag)

    }

    private suspend fun parseResponse(){
        var p= expectTag(1294)
        while (p != 3){
            when (currentTag) {
                 1286 -> {
                    parseFetch()
                    // Only the first 1286 child is parsed, and the rest of the response is left
                    // unread.
                    return;
                }
                else -> {
                    skipTag()
                }
            }
            p = expectTag(1294)



        }
    }

    suspend fun contentParser(state:Int){
        // Generic container loop: the caller's state is passed to expectTag, and the first 1098
        // child is handed to bodyParser.
        var p = expectTag(state)
        while (p != 3) {
            when (currentTag) {
                1098 -> {
                    bodyParser();
                    return;
                }
                else -> {
                    skipTag()
                }
            }
            p = expectTag(state)

        }
    }
    override suspend fun parse(): Boolean {
        var p = expectTag(0)

        // The first tag must be 1285, otherwise an IOException ends parsing.
        if(p != 1285){
            throw IOException()
        }
        p = expectTag(0)
        while (p != 1){
            when(currentTag) {
                1293 -> {
                   val index= readInt()
                    // The index goes into the inherited partIndex field.
                    partIndex = index
                }
                1294 -> {
                    parseResponse()
                    // Returns true once a 1294 response is handled. It returns false if expectTag
                    // reaches 1 without finding one.
                    return true
                }
                else -> {
                    skipTag()
                }
            }
            p = expectTag(0)

        }
        return false
    }

}
