/*
 * Gathers constructor calls for platform, JSON, I/O, graphics and app types into static factory
 * methods, so callers obtain new instances through these methods instead of calling constructors
 * themselves. Each method only forwards its arguments to one constructor, or for two of them picks
 * between two constructors by whether the argument is null. The object keeps no state, so the
 * methods can be called in any order. Every factory carries the ConstructorMockPoint marker.
 */
package com.android.email.utils

import android.animation.AnimatorSet
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.media.AudioRecord
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.util.Base64OutputStream

import androidx.annotation.RequiresPermission
import androidx.exifinterface.media.ExifInterface

import com.android.email.providers.Attachment
import com.android.email.providers.Folder
import com.android.emailcommon.mail.MessagingException
import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.Credential
import com.android.emailcommon.provider.EmailContent
import com.android.emailcommon.provider.HostAuth
import com.android.emailcommon.service.IEmailServiceCallback
import com.android.exchange.eas.EasLoadAttachment

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.util.TreeMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ObjectConstructInjector {
    /**
     * Has SOURCE retention, so the marker is dropped at compile time and exists only for
     * source-level tools; reflection at runtime cannot see it.
     */
    @Target(AnnotationTarget.FUNCTION)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ConstructorMockPoint


    @JvmStatic
    @ConstructorMockPoint
    @Throws(UnsupportedEncodingException::class)
    fun newInputStreamReader(inStream: InputStream, charsetName: String): InputStreamReader {
        return InputStreamReader(inStream, charsetName)
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newIntent(context: Context, cls: Class<*>): Intent {
        return Intent(context, cls)
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newIntentWithAction(action: String? = null): Intent {
        return if (action == null) {
            Intent()
        } else {
            Intent(action)
        }
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newIntentWithActionAndUri(action: String, uri: Uri): Intent {
        return Intent(action, uri)
    }

    /**
     * A null string gives an empty array; otherwise the text is parsed, and malformed JSON throws
     * JSONException.
     */
    @JvmStatic
    @ConstructorMockPoint
    @Throws(JSONException::class)
    fun newJsonArray(s: String? = null): JSONArray {
        return if (s == null) {
            JSONArray()
        } else {
            JSONArray(s)
        }
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newJsonObject(): JSONObject {
        return JSONObject()
    }

    /**
     * Throws JSONException when str is not valid JSON object text.
     */
    @JvmStatic
    @ConstructorMockPoint
    fun parseJsonObject(str: String): JSONObject {
        return JSONObject(str)
    }
    @JvmStatic
    @ConstructorMockPoint
    fun newMatrix(): Matrix {
        return Matrix()
    }

    /**
     * Builds the exception but does not throw it; the caller decides whether to throw, for example
     * `throw newMessagingException(msg)`.
     */
    @JvmStatic
    @ConstructorMockPoint
    fun newMessagingExceptionWithCause(code: Int, message: String, throwable: Throwable): MessagingException {
        return MessagingException(code, message, throwable)
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newMessagingException(message: String): MessagingException {
        return MessagingException(message)
    }

    @JvmStatic
    @ConstructorMockPoint
    @Throws(UnsupportedEncodingException::class)
    fun newOutputStreamWriter(outStream: OutputStream, charsetName: String): OutputStreamWriter {
        return OutputStreamWriter(outStream, charsetName)
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newPaint(flags: Int): Paint {
        return Paint(flags)
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newProgressCallback(callback: IEmailServiceCallback, attachment: EmailContent.Attachment): EasLoadAttachment.ProgressCallback {
        return EasLoadAttachment.ProgressCallback(callback, attachment)
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newSpannableString(source: CharSequence): SpannableString {
        return SpannableString(source)
    }

    /**
     * Uses natural ordering, so keys must be Comparable at runtime or the first put throws
     * ClassCastException.
     */
    @JvmStatic
    @ConstructorMockPoint
    fun <K, V> newTreeMap(): TreeMap<K, V> {
        return TreeMap()
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newPorterDuffXfermode(mode: PorterDuff.Mode): PorterDuffXfermode {
        return PorterDuffXfermode(mode)
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newAnimatorSet(): AnimatorSet {
        return AnimatorSet()
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newAttachment(): Attachment {
        return Attachment()
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newAttachmentFromCursor(cursor: Cursor): Attachment {
        return Attachment(cursor)
    }

    /**
     * Every slot starts null and the caller must fill each one; a negative count throws
     * NegativeArraySizeException.
     */
    @JvmStatic
    @ConstructorMockPoint
    fun newAttachmentArray(count: Int): Array<Attachment?> {
        return arrayOfNulls(count)
    }

    @JvmStatic
    @ConstructorMockPoint
    @RequiresPermission
    fun newAudioRecord(
        audioSource: Int,
        sampleRate: Int,
        channelConfig: Int,
        audioFormat: Int,
        bufferSize: Int
    ): AudioRecord {
        // Arguments go to the AudioRecord constructor in the same order; bufferSize is in bytes,
        // and invalid parameter combinations make the constructor throw IllegalArgumentException.
        return AudioRecord(
            audioSource,
            sampleRate,
            channelConfig,
            audioFormat,
            bufferSize
        )
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newBase64OutputStream(out: OutputStream, flags: Int): Base64OutputStream {
        return Base64OutputStream(out, flags)
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newBitmapOptions(): BitmapFactory.Options {
        return BitmapFactory.Options()
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newBundle(): Bundle {
        return Bundle()
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newByteArrayOutputStream(): ByteArrayOutputStream {
        return ByteArrayOutputStream()
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newCanvas(output: Bitmap): Canvas {
        return Canvas(output)
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newComponentName(context: Context, clazz: Class<*>): ComponentName {
        return ComponentName(context, clazz)
    }

    /**
     * The copy constructor copies oldConf's fields, so changing the result leaves oldConf as it
     * was.
     */
    @JvmStatic
    @ConstructorMockPoint
    fun newConfiguration(oldConf: Configuration): Configuration {
        return Configuration(oldConf)
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newContentValues(): ContentValues {
        return ContentValues()
    }

    /**
     * capacity is only an initial size hint; the ContentValues still grows past it.
     */
    @JvmStatic
    @ConstructorMockPoint
    fun newContentValuesWithCapacity(capacity: Int): ContentValues {
        return ContentValues(capacity)
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newCredential(): Credential {
        return Credential()
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newAccount(): Account {
        return Account()
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newFolderFromCursor(cursor: Cursor): Folder {
        return Folder(cursor)
    }

    @JvmStatic
    @ConstructorMockPoint
    @Throws(IOException::class)
    fun newExifInterface(inStream: InputStream): ExifInterface {
        return ExifInterface(inStream)
    }

    /**
     * Only joins parent and child into a path; nothing on disk is created or checked.
     */
    @JvmStatic
    @ConstructorMockPoint
    fun newFileInParent(parent: File, child: String): File {
        return File(parent, child)
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newFile(path: String): File {
        return File(path)
    }

    /**
     * Throws FileNotFoundException when src is missing, is a directory or cannot be opened for
     * reading.
     */
    @JvmStatic
    @ConstructorMockPoint
    @Throws(FileNotFoundException::class)
    fun newFileInputStreamFromFile(src: File): FileInputStream {
        return FileInputStream(src)
    }

    @JvmStatic
    @ConstructorMockPoint
    @Throws(FileNotFoundException::class)
    fun newFileInputStream(path: String): FileInputStream {
        return FileInputStream(path)
    }

    /**
     * Opening for write creates the file if absent and truncates any existing content to zero
     * length.
     */
    @JvmStatic
    @ConstructorMockPoint
    @Throws(FileNotFoundException::class)
    fun newFileOutputStream(file: File): FileOutputStream {
        return FileOutputStream(file)
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newFileOutputStreamFromDescriptor(fd: FileDescriptor): FileOutputStream {
        return FileOutputStream(fd)
    }

    @JvmStatic
    @ConstructorMockPoint
    fun newHostAuth(): HostAuth {
        return HostAuth()
    }

    /**
     * Returns the exception rather than throwing it.
     */
    @JvmStatic
    @ConstructorMockPoint
    fun newIOException(message: String): IOException {
        return IOException(message)
    }

}
