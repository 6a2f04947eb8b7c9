/*
 * Runs a user-confirmed install of another app through a bound system service. showInstallDialog
 * asks the user. Accepting calls showLoadingDialog, which shows a progress dialog and binds the
 * service; the connection then hands the binder to onServiceBound, which, unless cancelled, sends
 * the restore request with a callback. The callback result is posted to the main thread, where
 * handleInstallResult closes the progress dialog, unbinds, and either runs onDismissCallback or
 * offers a retry. The cancelled flag is shared: setting it true unbinds through this object's own
 * listener and stops a later connection from sending the request.
 */
package com.android.email.install

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.widget.ImageView

import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean

import com.android.email.R
import com.android.email.utils.AndroidVersion
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.helper.DialogHelper
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.exsystemservice.removableapp.aidl.IRemovableApp
import com.oplus.exsystemservice.removableapp.aidl.IRemovableAppClient

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class EmailInstaller(
    private val context: Context,
    private val installEntity: InstallEntity,
    private val onDismissCallback: (() -> Unit)?
) :
    Observable.OnPropertyChangedCallback() {
    /**
     * Replaced on every showLoadingDialog, including retries; handleInstallResult reads it, so a
     * result arriving before the first showLoadingDialog would throw.
     */
    lateinit var loadingDialog: AlertDialog // 安装loading弹窗

    /**
     * 是否取消，取消后将解绑服务，且服务连接完成后不再发起安装
     * 当值发生变化时，将会调用[unbindInstallService]
     */
    val cancelled: ObservableBoolean = ObservableBoolean(false).apply {
        // Registering this object means every change of the flag reaches onPropertyChanged;
        // release removes the registration.
        addOnPropertyChangedCallback(
            this@EmailInstaller
        )
    }

    /**
     * 绑定服务的连接器
     */
    val serviceConnection: OplusServiceConnection = createServiceConnection()

    private fun createServiceConnection(): OplusServiceConnection {
        return object : OplusServiceConnection() {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                // The base call sets the connected flag first; without it unbindInstallService
                // would see no connection and leave the service bound.
                super.onServiceConnected(name, binder)
                LogUtils.info(TAG, "$name onServiceConnected")
                onServiceBound(binder)
            }
        }
    }

    @VisibleForTesting
    fun unbindInstallService() {
        // unbind
        val connection = serviceConnection.takeIf(OplusServiceConnection::isConnected)
        connection?.let {
            LogUtils.info(TAG, "unbind service")
            context.unbindService(it)
        }
    }

    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        LogUtils.info(TAG, "onPropertyChanged $sender $propertyId")
        // Only a change to true acts; resetting the flag to false leaves the binding alone.
        if (cancelled.get()) {
            unbindInstallService()
        }
    }

    @VisibleForTesting
    fun bindInstallService() {
        LogUtils.info(TAG, "bind service")
        val intent = createServiceIntent()
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Removes the listener before unbinding, so the flag no longer drives unbinding afterwards.
     */
    fun release() {
        cancelled.removeOnPropertyChangedCallback(this)
        unbindInstallService()
    }

    @VisibleForTesting
    fun createLoadingDialog(): AlertDialog {
        // Back and outside touches cannot cancel it, so the cancel button, which sets cancelled,
        // is the only way the user ends it.
        return COUIAlertDialogBuilder(
            context,
            com.oplus.sauaar.R.style.COUIAlertDialog_Rotating_Cancelable
        )
            .setTitle(R.string.in_install)
            .setCancelable(false)
            .setPositiveButton(ResourcesUtils.getString(android.R.string.cancel)) { dialog, _ ->
                // 取消安装，触发解绑服务
                cancelled.set(true)
                dialog.dismiss()
            }.create()
    }

    /**
     * API 33 and newer use one service package and older versions use another; onServiceBound
     * checks the same level to pick the matching interface, so both must change together.
     */
    fun createServiceIntent(): Intent {
        // 根据系统版本选择对应的服务包名和类名
        return if (AndroidVersion.isAtLeast(33)) {
            Intent().setComponent(
                ComponentName(
                    "com.oplus.exsystemservice",
                    "com.oplus.exsystemservice.removableapp.service.RemovableAppService"
                )
            )
        } else {
            Intent().setComponent(
                ComponentName(
                    "com.oplus.safecenter",
                    "com.oplus.safecenter.removableapp.service.RemovableAppService"
                )
            )
        }
    }

    /**
     * 安装结果回调, 在安装成功的情况下，回调 [onDismissCallback]
     */
    @VisibleForTesting
    fun handleInstallResult(returnCode: Int) {
        // dismiss loading dialog
        loadingDialog.dismiss()
        // unbind service
        unbindInstallService()
        // invoke callback on success, otherwise show failed dialog
        if (returnCode == 1) {
            // Only code 1 counts as success; any other value, such as 0, opens the failed dialog,
            // whose retry starts over from showLoadingDialog.
            onDismissCallback?.invoke()
        } else {
            showInstallFailedDialog()
        }
    }

    @VisibleForTesting
    fun onApkInstalledResult(returnCode: Int, packageName: String?) {
        LogUtils.info(
            TAG,
            "install result --> package: $packageName, returnCode: $returnCode"
        )
        // The client callback runs on a binder thread, so dismissing and showing dialogs is moved
        // to the main dispatcher.
        MainScope().launch {
            handleInstallResult(returnCode)
        }
    }

    /**
     * Shows the dialog before binding so the user can cancel while the bind is pending.
     */
    @VisibleForTesting
    fun showLoadingDialog() {
        // create loading dialog
        loadingDialog = createLoadingDialog()
        // init status
        loadingDialog.setCanceledOnTouchOutside(false)
        loadingDialog.show()
        DialogHelper.bindProgressAnimation(loadingDialog)
        // bind install service
        bindInstallService()
    }

    /**
     * Both branches differ only in the interface types; cancelled is checked after the binder is
     * wrapped but before the request, so a cancel during binding sends nothing.
     */
    @VisibleForTesting
    fun onServiceBound(serviceBinder: IBinder?) {
        // when install cancelled, return
        if (AndroidVersion.isAtLeast(33)) {
            // 获取系统API
            val service = IRemovableApp.Stub.asInterface(serviceBinder)
            // check cancelled
            if (cancelled.get()) return
            // Forwards the return code and package name; the intent is ignored.
            val callback: IRemovableAppClient.Stub = object : IRemovableAppClient.Stub() {
                override fun onRestoreFinished(i: Int, s: String?, intent: Intent?) {
                    onApkInstalledResult(i, s)
                }
            }
            // Requests a restore of a fixed package, naming this app as the installer in the
            // extras bundle.
            service.restoreRemovableApp("com.coloros.calendar", callback, Bundle().apply {
                putString("installer", context.packageName)
            })
        } else {
            val service =
                com.oplus.safecenter.removableapp.aidl.IRemovableApp.Stub.asInterface(serviceBinder)
            // check cancelled
            if (cancelled.get()) return
            val callback: com.oplus.safecenter.removableapp.aidl.IRemovableAppClient.Stub =
                object : com.oplus.safecenter.removableapp.aidl.IRemovableAppClient.Stub() {
                    override fun onRestoreFinished(i: Int, s: String?, intent: Intent?) {
                        onApkInstalledResult(i, s)
                    }
                }
            service.restoreRemovableApp("com.coloros.calendar", callback, Bundle().apply {
                putString("installer", context.packageName)
            })
        }

    }

    /**
     * The icon is set after show because the view only exists once the dialog's window is built;
     * if the window or view is missing, the icon stays unset.
     */
    fun showInstallDialog() {
        // show dialog
        DialogHelper.createAlertDialogBuilder(context, R.style.InstallApkDialogStyle).setTitle(
            installEntity.installTitle
        ).setMessage(installEntity.installMessage)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.install) { _, _ -> showLoadingDialog() }
            .show().window?.decorView?.findViewById<ImageView>(R.id.apk_icon)
            ?.setImageResource(installEntity.installIcon)
    }

    @VisibleForTesting
    fun showInstallFailedDialog() {
        // Retry calls showLoadingDialog, which creates a new progress dialog and binds again.
        DialogHelper.createEmailDialogBuilder(context)
            .setTitle(R.string.install_failed)
            .setPositiveButton(R.string.re_install) { _, _ -> showLoadingDialog() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Its single button only closes the dialog.
     */
    fun showInstallSuccessDialog() {
        DialogHelper.createEmailDialogBuilder(context)
            .setTitle(R.string.install_success)
            .setMessage(installEntity.successMessage)
            .setNegativeButton(R.string.install_success_action, null)
            .show()
    }

    companion object {
        private const val TAG = "EmailInstaller"
    }
}
