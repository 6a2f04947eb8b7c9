/*
 * Makes a view a drop target for drags from any app. It tints the view by drag phase and unpacks a
 * drop as either one text value or a list of URIs. URI drops first ask for drag-and-drop
 * permissions through an activity, then both paths end in handleDrag, whose default of false
 * rejects every drop.
 */
package com.norvavio.multiwindow.view

import android.app.Activity
import android.content.ContentResolver
import android.content.ContextWrapper
import android.net.Uri
import android.text.TextUtils
import android.view.DragEvent
import android.view.View
import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference

open class AttachmentDragInListener
@JvmOverloads constructor(
    private val needColorCover: Boolean = false,
    activity: Activity? = null
) : View.OnDragListener {

    private val COLOR_ACTIVE = -0x333334
    private var COLOR_INACTIVE:Int = 0
    private val COLOR_HOVER = -0x111112
    // Held weakly so the listener does not keep the activity reachable; when unset or cleared,
    // handleDragUri falls back to findActivityByView.
    private var weakActivity: WeakReference<Activity?>? = null

    init {
        if (activity != null) {
            weakActivity = WeakReference(activity)
        }
    }

    // Returning true for ACTION_DRAG_STARTED keeps the view getting the rest of this drag's
    // events, and the value returned for ACTION_DROP reports whether the drop was taken.
    override fun onDrag(v: View?, event: DragEvent?): Boolean {
        val action = event?.action
        return when {
            action == null -> false
            // Exiting restores the active tint that the hover tint from ACTION_DRAG_ENTERED
            // replaced.
            action == DragEvent.ACTION_DRAG_STARTED || action == DragEvent.ACTION_DRAG_EXITED -> {
                setTargetColor(v, COLOR_ACTIVE)
                true
            }
            action == DragEvent.ACTION_DRAG_ENTERED -> {
                setTargetColor(v, COLOR_HOVER)
                true
            }
            action == DragEvent.ACTION_DRAG_LOCATION -> true
            action == DragEvent.ACTION_DROP -> processDrop(v, event!!)
            action == DragEvent.ACTION_DRAG_ENDED -> {
                setTargetColor(v, COLOR_INACTIVE)
                true
            }
            else -> false
        }
    }

    private fun setTargetColor(v: View?, color: Int) {
        if (!needColorCover) return
        v?.setBackgroundColor(color)
    }

    private fun processDrop(view: View?, event: DragEvent): Boolean {
        if (null == view) {
            return false
        }
        val data = event.clipData
        if (data != null) {
            if (data.itemCount == 0) {
                return false
            }
            val uris: MutableList<Uri> = arrayListOf()
            // A single item carrying text is handed over as text, without uris
            if (1 == data.itemCount && !TextUtils.isEmpty(data.getItemAt(0).text)) {
                return handleDrag(view, event, data.getItemAt(0).text.toString(), uris)
            }
            // Text in a multi-item clip is ignored, so items holding a URI, text and a URI give
            // two URIs, while an all-text clip ends as false.
            for (i in 0 until data.itemCount) {
                val item = data.getItemAt(i)
                if (item.uri != null) {
                    val uri = item.uri
                    uris.add(uri)
                }
            }
            if (uris.size == 0) {
                return false
            }
            return handleDragUri(view, event, uris)
        }
        return false
    }

    private fun handleDragUri(view: View, event: DragEvent, uris: MutableList<Uri>): Boolean {
        val activity = weakActivity?.get() ?: findActivityByView(view)
        if (activity != null) {
            for (uri in uris) {
                if (ContentResolver.SCHEME_CONTENT != uri.scheme) {
                    continue
                }
                // Permission is requested once, at the first content URI, and then the loop stops.
                // A clip with no content URIs skips the request, and a refused request rejects the
                // whole drop.
                if (ActivityCompat.requestDragAndDropPermissions(activity, event) == null) {
                    return false
                }
                break
            }
            return handleDrag(view, event, null, uris)
        }
        return false
    }

    private fun findActivityByView(view: View?): Activity? {
        var context = view?.context
        if (context != null) {
            // Follows baseContext through the wrapper chain until an Activity appears; a chain
            // ending in a non-wrapper yields null.
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
        }
        return null
    }

    // Gets either text with an empty list or null text with at least one URI, and its return value
    // becomes the drop result.
    open fun handleDrag(
        view: View, event: DragEvent,
        text: String?, uris: MutableList<Uri>
    ): Boolean {
        return false
    }
}
