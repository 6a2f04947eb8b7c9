/*
 * Resolves the drawer icon for a folder and repairs a stored icon resource id that no longer
 * loads. getFolderIcon tries the folder's saved id first. If that fails, correctFolderIcon derives
 * a replacement by looking up the folder's type in typeByFlag and then in iconByType, falls back
 * to the generic folder icon, and writes the new id back onto the folder.
 */
package com.android.email.providers.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.android.email.R
import com.android.email.provider.EmailProvider
import com.android.email.providers.Folder
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils

import kotlin.jvm.JvmStatic

object FolderIconCorrectUtils {

    // Folder type flag to folder type
    private val typeByFlag = mapOf(
        2 to 0,
        4 to 3,
        8 to 2,
        16 to 5,
        32 to 6,
        64 to 7,
        128 to 9,
        2048 to 10,
        EmailProvider.getFolderTypeFlag(8) to 8,
        8192 to 11,
        16384 to 12,
        32768 to 13
    )

    // Folder type to drawer icon
    private val iconByType = mapOf(
        0 to R.drawable.ic_folder_list_drawer_icon_inbox,
        3 to R.drawable.ic_folder_list_drawer_icon_draft,
        2 to R.drawable.ic_folder_list_drawer_icon_outbox,
        5 to R.drawable.ic_folder_list_drawer_icon_sent,
        6 to R.drawable.ic_folder_list_drawer_icon_trash,
        9 to R.drawable.ic_folder_list_drawer_icon_starred,
        11 to R.drawable.ic_folder_list_drawer_icon_vip,
        7 to R.drawable.ic_folder_list_drawer_icon_junk
    )

    @JvmStatic
    @DrawableRes
    private fun getFolderIconRes(flags: Int): Int {
        // Lookup is by exact key. A value of 4 gives type 3 and the draft icon, while a combined
        // value such as 6 gives -1 and then the generic folder icon.
        return iconResForType(typeForFlag(flags))
    }

    @JvmStatic
    fun getFolderIcon(iconView: ImageView, folder: Folder): Drawable? {
        val context = iconView.context
        // Both a thrown exception, such as an id missing from the resources, and a null drawable
        // fall through to the Elvis fallback below.
        return try {
            ContextCompat.getDrawable(context, folder.iconResId)
        } catch (e: Throwable) {
            null
        } ?: correctFolderIcon(context, folder)
    }

    @JvmStatic
    @DrawableRes
    private fun iconResForType(type: Int): Int {
        return iconByType[type] ?: R.drawable.ic_folder_list_drawer_icon_folder
    }

    @JvmStatic
    private fun typeForFlag(flags: Int): Int {
        return typeByFlag[flags] ?: -1
    }

    @JvmStatic
    private fun correctFolderIcon(context: Context, folder: Folder): Drawable? {
        val oldIconId = folder.iconResId
        // folder.type is passed as the flags argument, so it is matched against the keys of
        // typeByFlag, not those of iconByType.
        val newIconId = getFolderIconRes(folder.type)
        LogUtils.error(
            "FolderIconCorrectUtils",
            "getCorrectFolderIcon: " +
                    "incorrect icon id $oldIconId, correct it by type ${folder.type} " +
                    "to ${ResourcesUtils.getResourceName(context.resources, newIconId)}"
        )
        // Mutates the caller's Folder so that later calls load the corrected id directly and no
        // longer reach this error log.
        folder.iconResId = newIconId
        return ContextCompat.getDrawable(context, newIconId)
    }
}
