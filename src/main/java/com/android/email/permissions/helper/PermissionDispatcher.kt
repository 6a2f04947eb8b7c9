/*
 * Runs a shared permission flow for a host that it holds only through a weak reference. Subclasses
 * supply the context, how a request is sent and how permanent denial is checked. A caller first
 * runs requestPermissions and, after a denial, runs handlePermissionPermanentlyDenied, which picks
 * between a single settings dialog and a media/storage dialog. Both steps read and write
 * pendingPermissions, which tells a fresh permanent denial from one already seen. reset ends the
 * cycle by emptying that list and dropping the host, after which request and handle calls only log
 * an error.
 */
package com.android.email.permissions.helper

import android.Manifest
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.Size
import androidx.annotation.VisibleForTesting
import com.android.email.R
import com.android.email.permissions.utils.AppSettingsUtils
import com.android.email.preferences.MailPrefs
import com.android.email.utils.AndroidVersion
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.widget.EmailAlertDialogBuilder
import com.google.common.collect.Lists
import java.lang.ref.WeakReference

abstract class PermissionDispatcher<T> constructor(host: T) {

    /**
     * Weak, so the dispatcher never keeps a finished activity or fragment alive.
     */
    private val hostRef: WeakReference<T>
    /**
     * Holds permissions already known as permanently denied. addAll appends, so duplicates can
     * build up, and removeAll drops every copy.
     */
    private val pendingPermissions: ArrayList<String> = ArrayList()

    companion object {
        private const val TAG = "PermissionDispatcher"
    }

    init {
        hostRef = WeakReference(host)
    }

    /**
     * Context used to build dialogs; when it is null, both dialog methods return without showing
     * anything.
     */
    abstract fun getContext(): Context?

    @VisibleForTesting
    abstract fun dispatchRequestPermissions(
        host: T,
        requestCode: Int,
        @Size vararg perms: String
    )

    @VisibleForTesting
    abstract fun isPermissionPermanentlyDenied(host: T, permissions: List<String>): Boolean

    /**
     * Images and video share one title, audio and storage each map to their own string, and any
     * other permission gets the multi-permission title.
     */
    @VisibleForTesting
    fun getPermissionTitle(permission: String): String {
        return when (permission) {
            Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO -> {
                ResourcesUtils.getString(R.string.one_permission_image_or_video_title)
            }
            Manifest.permission.READ_MEDIA_AUDIO -> {
                ResourcesUtils.getString(R.string.one_permission_audio_title)
            }
            Manifest.permission.READ_EXTERNAL_STORAGE -> {
                ResourcesUtils.getString(R.string.one_permission_doc_title)
            }
            else -> {
                ResourcesUtils.getString(R.string.multi_permission_title)
            }
        }
    }

    /**
     * Mirrors getPermissionTitle for the media/storage groups; every other permission takes the
     * else branch.
     */
    @VisibleForTesting
    fun getPermissionMessage(permission: String): CharSequence {
        return when (permission) {
            Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO -> {
                ResourcesUtils.getString(R.string.one_permission_image_or_video_message)
            }
            Manifest.permission.READ_MEDIA_AUDIO -> {
                ResourcesUtils.getString(R.string.one_permission_audio_message)
            }
            Manifest.permission.READ_EXTERNAL_STORAGE -> {
                ResourcesUtils.getString(R.string.one_permission_doc_message)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Checks for permanent denial before asking, so a later handlePermissionPermanentlyDenied can
     * tell that the denial was already in place. For example, requesting [READ_CONTACTS] while it
     * is permanently denied adds it to pendingPermissions and still dispatches the request. With
     * the host gone, nothing is requested.
     */
    fun requestPermissions(
            requestCode: Int,
            @Size vararg perms: String
    ) {
        val host = getHost()
        if (host != null) {
            val iPerms = perms.asList()
            if (isPermissionPermanentlyDenied(host, iPerms)) {
                pendingPermissions.addAll(iPerms)
            }
            dispatchRequestPermissions(host, requestCode, *perms)
        } else {
            LogUtils.error(TAG, "requestPermissions ERROR: host is null")
        }
    }

    /**
     * Called after a denial with the permissions just refused. If some are permanently denied,
     * handlePendingPermissionDenied decides what to show; otherwise a dialog is shown now and the
     * permissions leave pendingPermissions.
     */
    fun handlePermissionPermanentlyDenied(
            curPermission: String,
            title: String,
            message: String,
            permissions: List<String>
    ) {
        val host = getHost()
        if (host != null) {
            if (isPermissionPermanentlyDenied(host, permissions)) {
                handlePendingPermissionDenied(curPermission, title, message, permissions)
            } else {
                LogUtils.debug(TAG, "handlePermissionPermanentlyDenied: not somePermissionPermanentlyDenied, showSnackBar: $message")
                // The media dialog is used only when AndroidVersion.isAtLeast(33) holds and every
                // entry is one of the four media/storage permissions; the contains checks then
                // fail only for an empty list. For example, [READ_MEDIA_IMAGES, READ_MEDIA_VIDEO]
                // gets the media dialog, while [READ_CONTACTS] or [] gets the settings dialog.
                if (AndroidVersion.isAtLeast(33) && !hasNonMediaPermission(permissions) && (permissions.contains(Manifest.permission.READ_MEDIA_IMAGES) || permissions.contains(Manifest.permission.READ_MEDIA_AUDIO) || permissions.contains(Manifest.permission.READ_MEDIA_VIDEO) || permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                    showMultiPermissionDialog(permissions)
                } else {
                    showPermissionSettingsDialog(curPermission, title, message)
                }
                pendingPermissions.removeAll(permissions)
            }
        } else {
            LogUtils.error(TAG, "handlePermissionPermanentlyDenied ERROR: host is null")
        }
    }

    /**
     * Afterwards getHost returns null, so this dispatcher cannot serve further requests.
     */
    fun reset() {
        pendingPermissions.clear()
        hostRef.clear()
    }

    @VisibleForTesting
    fun hasNonMediaPermission(permissions: List<String>):Boolean {
        for(item in permissions) {
            if (item != Manifest.permission.READ_EXTERNAL_STORAGE && item != Manifest.permission.READ_MEDIA_AUDIO && item != Manifest.permission.READ_MEDIA_IMAGES && item != Manifest.permission.READ_MEDIA_VIDEO) return true
        }
        return false
    }

    /**
     * On the first permanent denial, when no listed permission is pending yet, the settings dialog
     * is shown and every listed permission is marked pending. Once any listed permission is
     * already pending, the same dialog choice as in handlePermissionPermanentlyDenied is made and
     * the list is left unchanged.
     */
    @VisibleForTesting
    fun handlePendingPermissionDenied(
            curPermission: String,
            title: String,
            message: String,
            permissions: List<String>
    ) {
        for (permission in permissions) {
            if (pendingPermissions.contains(permission)) {
                LogUtils.debug(TAG, "handlePermissionPermanentlyDenied: contains, showSnackBar: $message")
                if (AndroidVersion.isAtLeast(33) && !hasNonMediaPermission(permissions) && (permissions.contains(Manifest.permission.READ_MEDIA_IMAGES) || permissions.contains(Manifest.permission.READ_MEDIA_AUDIO) || permissions.contains(Manifest.permission.READ_MEDIA_VIDEO) || permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                    showMultiPermissionDialog(permissions)
                } else {
                    showPermissionSettingsDialog(curPermission, title, message)
                }
                // Stops at the first pending match, so only one dialog opens.
                return
            }
        }
        LogUtils.debug(TAG, "handlePermissionPermanentlyDenied: not contains, showToast: $message")
        showPermissionSettingsDialog(curPermission, title, message)
        pendingPermissions.addAll(permissions)
    }

    /**
     * Null once the host has been collected or reset was called.
     */
    protected fun getHost(): T? {
        return hostRef.get()
    }

    @VisibleForTesting
    fun shouldShowSettingsPrompt(curPermission: String): Boolean {
        // This holds the stored skip flag. A set flag is cleared as it is read, so the prompt is
        // skipped only once.
        var skipPrompt = false

        // Only calendar, contacts and record-audio have stored skip flags; any other permission
        // always gets the prompt. For example, with the calendar flag set the method returns false
        // and clears the flag, so the next call returns true.
        when (curPermission) {
            Manifest.permission.READ_CALENDAR -> {
                skipPrompt = MailPrefs.getInstance().isSkipCalendarSettingsPrompt()
                if (skipPrompt) {
                    MailPrefs.getInstance().setSkipCalendarSettingsPrompt(false)
                }
            }
            Manifest.permission.READ_CONTACTS -> {
                skipPrompt = MailPrefs.getInstance().isSkipContactSettingsPrompt()
                if (skipPrompt) {
                    MailPrefs.getInstance().setSkipContactSettingsPrompt(false)
                }
            }
            Manifest.permission.RECORD_AUDIO -> {
                skipPrompt = MailPrefs.getInstance().isSkipRecordAudioSettingsPrompt()
                if (skipPrompt) {
                    MailPrefs.getInstance().setSkipRecordAudioSettingsPrompt(false)
                }
            }
            else -> {
            }
        }

        return !skipPrompt
    }

    /**
     * Open to tests so the builder can be swapped; it uses a centered alert style.
     */
    @VisibleForTesting
    fun createAlertDialogBuilder(context: Context): EmailAlertDialogBuilder {
        return EmailAlertDialogBuilder(context, com.oplus.sauaar.R.style.COUIAlertDialog_Center)
    }

    /**
     * Unless shouldShowSettingsPrompt skips it this time, shows a dialog whose positive button
     * opens the app permission settings for curPermission alone.
     */
    @VisibleForTesting
    fun showPermissionSettingsDialog(curPermission: String,title: String,message: String) {
        val context = getContext()
        context ?: return
        if (shouldShowSettingsPrompt(curPermission)) {

            createAlertDialogBuilder(context)
                .setFlag(true)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel_action, null)
                .setPositiveButton(R.string.menu_settings) { dialog, which ->
                    val permission = ArrayList<String>()
                    permission.add(curPermission)
                    AppSettingsUtils.startAppPermissionDetail(context, permission)
                }
                .show()
        }
    }

  /**
   * Shows a single-entry dialog for one permission, or for exactly images plus video, which share
   * a title and message, so permissions[0] covers both. For example, [READ_MEDIA_VIDEO,
   * READ_MEDIA_IMAGES] reads VIDEO's image-or-video strings. Any other list shows one layout row
   * per group present.
   */
  fun showMultiPermissionDialog(permissions: List<String>) {

    //展示一个权限提示
    if (permissions.size == 1 || (permissions.size == 2 && permissions.contains(Manifest.permission.READ_MEDIA_IMAGES) && permissions.contains(Manifest.permission.READ_MEDIA_VIDEO))) {
      val context = getContext() ?: return
      val builder = EmailAlertDialogBuilder(context)
      builder.setTitle(getPermissionTitle(permissions[0]))
      builder.setMessage(getPermissionMessage(permissions[0]))
      // The settings screen opens with a copy of the whole list, not only the first entry.
      builder.setPositiveButton(R.string.settings_activity_title) {
          _, _ ->
        AppSettingsUtils.startAppPermissionDetail(builder.context, Lists.newArrayList(permissions))
      }
      builder.setNegativeButton(R.string.cancel_action, null)
      // Touches outside the dialog do not close it; only a button does.
      builder.show().setCanceledOnTouchOutside(false)
    } else {
      val context = getContext() ?: return
      // The rows for image/video, audio and storage become visible only when their permission is
      // in the list.
      val contentView = LayoutInflater.from(context)
        .inflate(R.layout.layout_permission, null)
      // 需要展开哪些布局
      if (permissions.contains(Manifest.permission.READ_MEDIA_IMAGES) || permissions.contains(Manifest.permission.READ_MEDIA_VIDEO)) contentView.findViewById<LinearLayout>(
        R.id.layout_image_or_video
      ).visibility = View.VISIBLE
      if (permissions.contains(Manifest.permission.READ_MEDIA_AUDIO)) contentView.findViewById<LinearLayout>(
        R.id.layout_audio
      ).visibility = View.VISIBLE
      if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) contentView.findViewById<LinearLayout>(
        R.id.layout_storage
      ).visibility = View.VISIBLE
      //展示多个权限
      val builder = EmailAlertDialogBuilder(context)
      builder.setTitle(R.string.multi_permission_title)
      builder.setView(contentView)
      builder.setPositiveButton(R.string.settings_activity_title) {
          _, _ ->
        AppSettingsUtils.startAppPermissionDetail(
          builder.context,
          Lists.newArrayList(
            permissions
          )
        )
      }
      builder.setNegativeButton(R.string.cancel_action, null)
      builder.show().setCanceledOnTouchOutside(false)
    }
  }
}
