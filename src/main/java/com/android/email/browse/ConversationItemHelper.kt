/*
 * Keeps process-wide cached bitmaps for conversation list item icons. init stores a weak reference
 * to the given context and loads all eleven icons at once; otherwise each getter loads its bitmap
 * on first call and returns the cached one afterwards. Raster icons are decoded with
 * BitmapFactory, while getVectorBitmap draws vector drawables into a bitmap and falls back to
 * decoding. Resources come from the stored context, or from the application context when that
 * reference is unset or cleared.
 */
package com.android.email.browse

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.VectorDrawable
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.android.email.R
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import com.android.email.utils.ResourcesUtils
import java.lang.ref.WeakReference

object ConversationItemHelper {

    /**
     * Held weakly, so it never stops the context from being collected; resolveContext covers the
     * null and cleared cases.
     */
    private var contextRef: WeakReference<Context>?= null

    /**
     * Cached icons. Null means not loaded yet, and the matching getter loads again on its next
     * call.
     */
    private var starIcon : Bitmap? = null
    private var attachFileIcon: Bitmap? = null
    private var remoteEmailIcon: Bitmap? = null

    private var caretDoubleIcon: Bitmap? = null
    private var caretSingleIcon: Bitmap? = null

    private var caretNoneImportantUnreadIcon: Bitmap? = null
    private var caretDoubleImportantUnreadIcon: Bitmap? = null
    private var caretSingleImportantUnreadIcon: Bitmap? = null

    private var replyBadgeIcon: Bitmap? = null
    private var forwardBadgeIcon: Bitmap? = null
    private var replyForwardBadgeIcon: Bitmap? = null

    @JvmStatic
    fun init(context:Context){
        // Replacing the reference does not reload bitmaps already cached, so icons decoded through
        // an earlier context stay in use.
        contextRef = WeakReference(context)

        ObjectConstructInjector.run { }

        // Fills every cache up front, so later getter calls return cached bitmaps without
        // decoding.
        getStarIcon()
        getAttachFileIcon()
        getRemoteEmailIcon()
        getCaretDoubleIcon()
        getSingleCaretIcon()
        getCaretDoubleImportantUnreadIcon()
        getCaretSingleImportantUnreadIcon()
        getCaretNoneImportantUnreadIcon()
        getReplyBadgeIcon()
        getForwardBadgeIcon()
        getReplyForwardBadgeIcon()
    }

    /**
     * Every getter follows this pattern: the first call loads and stores the bitmap, and later
     * calls return the same Bitmap instance.
     */
    fun getStarIcon(): Bitmap? {
        if (starIcon == null) {
            starIcon = loadBitmap(R.drawable.ic_star_16dp)
        }
        return starIcon
    }

    fun getAttachFileIcon(): Bitmap? {
        if (attachFileIcon == null) {
            // Attachment and badge icons go through getVectorBitmap, so they can come back null
            // after a failed load and are then loaded again on the next call.
            attachFileIcon = getVectorBitmap(R.drawable.ic_attach_file_14dp)
        }
        return attachFileIcon
    }

    fun getRemoteEmailIcon(): Bitmap? {
        if (remoteEmailIcon == null) {
            remoteEmailIcon = loadBitmap(R.drawable.ic_remote_email)
        }
        return remoteEmailIcon
    }

    fun getCaretDoubleIcon(): Bitmap? {
        if (caretDoubleIcon == null) {
            caretDoubleIcon = loadBitmap(R.drawable.ic_email_caret_double)
        }
        return caretDoubleIcon
    }

    fun getSingleCaretIcon(): Bitmap? {
        if (caretSingleIcon == null) {
            caretSingleIcon = loadBitmap(R.drawable.ic_email_caret_single)
        }
        return caretSingleIcon
    }

    fun getCaretDoubleImportantUnreadIcon(): Bitmap? {
        if (caretDoubleImportantUnreadIcon == null) {
            caretDoubleImportantUnreadIcon = loadBitmap(
                R.drawable.ic_email_caret_double_important_unread
            )
        }
        return caretDoubleImportantUnreadIcon
    }

    fun getCaretSingleImportantUnreadIcon(): Bitmap? {
        if (caretSingleImportantUnreadIcon == null) {
            caretSingleImportantUnreadIcon = loadBitmap(
                R.drawable.ic_email_caret_single_important_unread
            )
        }
        return caretSingleImportantUnreadIcon
    }

    fun getCaretNoneImportantUnreadIcon(): Bitmap? {
        if (caretNoneImportantUnreadIcon == null) {
            caretNoneImportantUnreadIcon = loadBitmap(
                R.drawable.ic_email_caret_none_important_unread
            )
        }
        return caretNoneImportantUnreadIcon
    }

    fun getReplyBadgeIcon(): Bitmap? {
        if (replyBadgeIcon == null) {
            replyBadgeIcon = getVectorBitmap(R.drawable.ic_badge_reply_holo_light)
        }
        return replyBadgeIcon
    }

    fun getForwardBadgeIcon(): Bitmap? {
        if (forwardBadgeIcon == null) {
            forwardBadgeIcon = getVectorBitmap(R.drawable.ic_badge_forward_holo_light)
        }
        return forwardBadgeIcon
    }

    fun getReplyForwardBadgeIcon(): Bitmap? {
        if (replyForwardBadgeIcon == null) {
            replyForwardBadgeIcon = getVectorBitmap(R.drawable.ic_badge_reply_forward_holo_light)
        }
        return replyForwardBadgeIcon
    }

    @JvmStatic
    fun getVectorBitmap(resId: Int) : Bitmap? = runCatching {
        val drawable = ContextCompat.getDrawable(resolveContext(), resId)
        // Only vector drawables are drawn here; a bitmap drawable or a null drawable falls through
        // to loadBitmap below.
        val vectorDrawable = if(drawable is VectorDrawable || drawable is VectorDrawableCompat ) {
            drawable
        }else{
            null
        }
        vectorDrawable?.run {
            // Inside this run block the drawable is the receiver, and the bitmap takes its
            // intrinsic pixel size. For example, a 14dp vector at density 3.0 gives a 42x42
            // bitmap.
            Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888).apply {
                val canvas  = Canvas(this).apply {
                    // setBounds resolves to the drawable, while width and height resolve to the
                    // canvas, which matches the bitmap. The drawable therefore covers the whole
                    // bitmap.
                    setBounds(0,0,width,height)
                }
                // draw resolves to the drawable, painting it into the bitmap behind the canvas.
                draw(canvas)
            }

        }?: loadBitmap(resId)
    }.onFailure {
      LogUtils.debug("ConversationItemHelper", "getVectorBitmap error: ${it.message}")
    }.getOrNull()

    @JvmStatic
    private fun resolveResources(): Resources {
        return resolveContext().resources
    }

    @JvmStatic
    private fun resolveContext(): Context {
        // Falls back to the application context when init was never called or the weak reference
        // has been cleared.
        return contextRef?.get()?: ResourcesUtils.getApplicationContext()
    }

    @JvmStatic
    private fun loadBitmap(resourceId:Int):Bitmap {
        return BitmapFactory.decodeResource(resolveResources(), resourceId)
    }
}
