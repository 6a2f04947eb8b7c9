/*
 * Starts system drag-and-drop of email attachments. It turns attachments into content URIs, packs
 * them into a ClipData labelled "Email" and records a drag-start event. Then, on the main
 * dispatcher of the activity's lifecycleScope, it builds an AttachmentCommonDragShadow and calls
 * startDragAndDrop. Each drag carries the local state "drag_from_email", which DefaultDropListener
 * compares against to recognise drags from this app. The shared dragRadius is overwritten with the
 * grid item radius just before each shadow is built, and lists above 99 items are refused with a
 * toast.
 */
package com.android.email.drag

import android.content.ClipData
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.providers.Attachment
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.dcs.DcsUtils
import com.android.email.utils.helper.AttachmentHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AttachmentsDragHelper {
    /**
     * Records a drop-result analytics event with no extra properties.
     */
    @JvmStatic
    fun reportDropResult() {
        DcsUtils.trackEvent(
            "Attachment",
            "att_action_drop_result",
            null
        )
    }

    @VisibleForTesting
    fun showOverMaxSizeToast(context: Context) {
        // Both the plural quantity and the format argument are 99, matching the list-size limit in
        // startDragAttachmentList.
        val msg = ResourcesUtils.getQuantityStringWithArgs(
            R.plurals.drag_single_over_max_size,
            99,
            99
        )
        val toast = Toast.makeText(
            context,
            msg,
            Toast.LENGTH_LONG
        )
        toast.show()
    }

    fun startDragAttachmentItem(
        context: Context,
        attachment: Attachment,
        dragView: View,
    ) {
        val dataUri = AttachmentHelper.getAttachmentUri(
            attachment
        )
        // Without a URI there is nothing to put in the clip, so no drag is started.
        if (dataUri == null) {
            LogUtils.debug(
                "AttachmentsDragHelper",
                "startDragAndDrop fail, dataUri is null"
            )
            return
        }
        val contentResolver = context.contentResolver
        // newUri uses the content resolver to look up the URI's MIME types for the clip
        // description.
        val clipData = ClipData.newUri(
            contentResolver,
            "Email", dataUri
        )
        // The coroutine passes count 1 and compact true, so the shadow is a list-style bitmap
        // snapshot without a count badge. The launch requires context to be an AppCompatActivity,
        // or the cast throws ClassCastException.
        if (clipData != null) {
            LogUtils.debug(
                "AttachmentsDragHelper",
                "startDragAttachmentItem startDragAndDrop"
            )
            DcsUtils.trackEvent(
                "Attachment",
                "att_action_drag_start",
                null
            )
            (context as AppCompatActivity).lifecycleScope.launch(
                context = Dispatchers.Main,
                block = {
                    dragRadius = EmailApplication.getInstance().resources
                        .getDimensionPixelOffset(R.dimen.grid_item_bg_radius).toFloat()
                    val shadowBuilder = AttachmentCommonDragShadow(
                        dragView,
                        1,
                        false,
                        dragRadius,
                        ResourcesUtils.getColor(R.color.drag_shadow_attachment_background_color),
                        true
                    )

                    // 835: global drag, opaque shadow, persistable read/write URI grants
                    val dragResult = dragView.startDragAndDrop(
                        clipData, shadowBuilder,
                        "drag_from_email", 835
                    )
                    LogUtils.debug("AttachmentsDragHelper", "startDragAndDrop result:$dragResult")
                })
        } else {
            LogUtils.debug(
                "AttachmentsDragHelper",
                "startDragNoteItem no data"
            )
        }
    }

    /**
     * Set from the grid item radius by each start method before the shadow is built, then passed
     * to it as the corner radius.
     */
    @JvmStatic
    var dragRadius = 0f
    fun startDragAttachmentList(
        context: Context,
        attachments: List<Attachment?>,
        dragView: View,
    ) {
        // An empty list starts nothing; more than 99 entries, e.g. 100, shows the over-limit toast
        // instead of dragging.
        if (attachments.isEmpty()) {
            return
        }
        if (attachments.size > 99) {
            LogUtils.debug("AttachmentsDragHelper", "Drag number over 99")
            showOverMaxSizeToast(context)
            return
        }
        var clipData: ClipData? = null
        val contentResolver = context.contentResolver
        // Null entries and entries without a URI are skipped. The shadow badge counts only the
        // URIs placed in the clip.
        for (attachment in attachments) {
            if (attachment == null) {
                continue
            }
            val dataUri = AttachmentHelper.getAttachmentUri(
                attachment
            )
                ?: continue
            LogUtils.debug(
                "AttachmentsDragHelper",
                "startDragAndDrop  dataUri :$dataUri"
            )
            // The first resolved URI creates the clip; later ones are appended through the
            // resolver so their MIME types join the description.
            if (clipData == null) {
                clipData = ClipData.newUri(
                    contentResolver,
                    "Email",
                    dataUri
                )
            } else {
                clipData.addItem(
                    contentResolver,
                    ClipData.Item(dataUri)
                )
            }
        }
        // Inside the coroutine the drag view's background is set to the drag colour before the
        // grid-style shadow snapshots it, and is changed to the pressed colour once
        // startDragAndDrop returns. The badge count is the clip's item count: 5 entries with one
        // null and one without a URI give 3.
        if (clipData != null) {
            LogUtils.debug(
                "AttachmentsDragHelper",
                "startDragAttachmentList startDragAndDrop"
            )
            DcsUtils.trackEvent(
                "Attachment",
                "att_action_drag_start", null
            )
            (context as AppCompatActivity).lifecycleScope.launch(
                context = Dispatchers.Main,
                block = {
                    dragView.setBackgroundColor(
                        ResourcesUtils.getColor(
                            R.color.drag_shadow_attachment_background_color
                        )
                    )
                    dragRadius = ResourcesUtils.getDimensionPixelOffset(
                        R.dimen.grid_item_bg_radius
                    ).toFloat()
                    val shadowBuilder = AttachmentCommonDragShadow(
                        dragView, clipData?.itemCount ?: 0, false, dragRadius,
                        ResourcesUtils.getColor(
                            R.color.drag_shadow_attachment_background_color
                        ), false
                    )
                    val result =
                        dragView.startDragAndDrop(
                            clipData, shadowBuilder,
                            "drag_from_email", 835
                        )
                    dragView.setBackgroundColor(
                        ResourcesUtils.getColor(
                            R.color.ColorBgPressed
                        )
                    )
                    LogUtils.debug(
                        "AttachmentsDragHelper",
                        "startDragAndDrop result:$result"
                    )
                })
        } else {
            // Reached when every entry was null or had no URI.
            LogUtils.debug(
                "AttachmentsDragHelper",
                "startDragNoteItem no data"
            )
        }
    }
}
