/*
 * Starts a global drag of one attachment from a view. The attachment is fetched when the drag
 * begins, and its URI, converted through Utils, is wrapped in a clip typed with its content type.
 * The shadow is placed at the touch point that DragStartHelper recorded.
 */
package com.norvavio.multiwindow.view

import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.graphics.Point
import android.view.View
import androidx.core.view.DragStartHelper
import com.android.email.providers.Attachment
import com.velberia.mail.utils.Utils

class AttachmentDragOutListener(
    private val getAttachment: () -> Attachment?
) : DragStartHelper.OnDragStartListener {
    override fun onDragStart(v: View?, helper: DragStartHelper?): Boolean {
        if (null == v) {
            return false
        }
        // Without an attachment no drag starts, and false reports that.
        val attachment = getAttachment() ?: return false
        val builder = object : View.DragShadowBuilder(v) {
            override fun onProvideShadowMetrics(outShadowSize: Point?, outShadowTouchPoint: Point?) {
                super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint)
                helper?.getTouchPosition(outShadowTouchPoint)
            }
        }
        val context = v.context
        val description = ClipDescription("", arrayOf(attachment.contentType))
        val uri =
            Utils.getFileProviderUriFromAbsolutePath(attachment.contentUri, context)
        val data = ClipData(description, ClipData.Item(uri))
        context?.grantUriPermission("com.tencent.mm",uri,Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The global flags let other apps take the drop and read the URI, and the result reports
        // whether the drag started.
        return v.startDragAndDrop(data, builder, /* myLocalState= */null, View.DRAG_FLAG_GLOBAL or
                View.DRAG_FLAG_GLOBAL_URI_READ)
    }
}
