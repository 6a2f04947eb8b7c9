/*
 * Turns taps on toast actions into navigation or system requests. Each handler uses the toast's
 * account id and action code, reloads the account where needed, and routes to a screen through the
 * owner's activity or right-pane NavController. The context is the application's, read once when
 * the object is first used.
 */
package com.norvavio.multiwindow.main.ui.toast

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import com.android.email.R
import com.android.emailcommon.provider.Account
import com.velberia.email.EmailApplication
import com.velberia.email.activity.setup.SetupData
import com.velberia.email.permissons.PermissionUtil
import com.velberia.emailcommon.Logging
import com.velberia.graph.utils.GraphUtils
import com.velberia.log.utils.LogUtils
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel
import com.norvavio.multiwindow.ui.login.BaseOwner
import com.norvavio.multiwindow.ui.login.changepwd.ChangePwdController
import com.norvavio.multiwindow.ui.login.setup.PadSetupFragment
import com.norvavio.multiwindow.utils.NavigationUtils

object ClickEventHandler: IEventHandler {
    private val context = EmailApplication.getInstance().applicationContext

    override fun handleInvalidAccount(owner: LifecycleStoreOwner, entity: ToastEntity) {
        // Nothing happens if the account no longer exists.
        val account = Account.restoreAccountWithId(context, entity.accountId) ?: return
        // Gmail or Microsoft accounts that pass isCred go through OAuth sign-in again. Other
        // accounts that GraphUtils.isGraph rejects get the change-password flow, but only when the
        // owner is a BaseOwner.
        if ((Account.isGmailMailType(account.mType)
            || Account.isMicrosofMailType(account.mType)) && account.isCred(context)) {
            // The Intent only carries the parameter pairs as extras; it is never started.
            val bundle = Intent()
            val provider = if (Account.isGmailMailType(account.mType)) "Gmail" else "OutLook"
            // A type of 0 falls back to 6 for the login type.
            val oauthType = if (account.mType != 0) account.mType else 6
            val params: Array<Pair<String, Any?>> = arrayOf("email_address" to account.mEmailAddress,
                "provider" to provider,
                "from_add_account" to false,
                "loginType" to oauthType)
            bundle.putExtras(bundleOf(*params))
            owner.activityNavController.navigate(R.id.oauth_login,
                bundle.extras,
                NavigationUtils.getRightNavOptions().build())
        } else if (!GraphUtils.isGraph(account) && owner is BaseOwner) {
            ChangePwdController(owner).start(SetupData(), account)
        }
    }

    override fun handleClientCertFailed(owner: LifecycleStoreOwner, entity: ToastEntity) {
        // Any failure while loading the account or building the setup intent is logged, and the
        // tap is then ignored.
        try {
            val account = Account.restoreAccountWithId(context, entity.accountId)
            if (account != null) {
                // The account is read again by its id through Account2 to build the setup data for
                // the server settings screen.
                val setupData = com.email.sdk.mail.setup.SetupData(3, com.email.sdk.provider.Account2.restoreAccountWithId(account.mId))
                val intent = PadSetupFragment.createSetupIntent(
                    setupData,
                    null,
                    true
                )
                val hostNavController = owner.rightNavController
                hostNavController.navigate(R.id.account_server_setting, intent.extras)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.d(Logging.LOG_TAG, "Error while trying to invoke store settings.", e)
        }
    }

    override fun handleSentFailed(appViewModel: ApplicationViewModel) {
        // Switches to the folder of type 8 if the view model has one; otherwise the tap does
        // nothing.
        appViewModel.getFolderByType(8)?.let {
            appViewModel.setFolder(it)
        }
    }

    override fun handleQQSentMailboxNoMessage(owner: LifecycleStoreOwner, entity: ToastEntity) {
        val bundle = Bundle()
        bundle.putLong("account_id_flag", entity.accountId)
        // Opens the image screen in the right pane with the account id as an argument.
        owner.rightNavController.navigate(R.id.onlyImageFragment, bundle, NavigationUtils.getRightNavOptions().build())
    }

    override fun handleImapCalendarSwitchClose(owner: LifecycleStoreOwner, entity: ToastEntity) {
        // Only calendar permissions not yet granted are requested, and the toast is cancelled
        // whether or not a request was made.
        val permissions = mutableListOf<String>()
        if (!PermissionUtil.grantedPermission(context, android.Manifest.permission.READ_CALENDAR)) {
            permissions.add(android.Manifest.permission.READ_CALENDAR)
        }
        if (!PermissionUtil.grantedPermission(context, android.Manifest.permission.WRITE_CALENDAR)) {
            permissions.add(android.Manifest.permission.WRITE_CALENDAR)
        }
        if (permissions.size > 0) {
            ActivityCompat.requestPermissions(owner.requireActivity(), PermissionUtil.getPermissionWithDes(permissions.toTypedArray(), context), 0)
        }
        ToastDataSource.cancelToast(entity.accountId, entity.actionCode)
    }

    override fun handleNoConnection(owner: LifecycleStoreOwner, entity: ToastEntity) {
        val intentStartNetSetting = Intent(Settings.ACTION_WIFI_SETTINGS)
        // NEW_TASK lets the Wi-Fi settings screen start as its own task.
        intentStartNetSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        owner.requireActivity().startActivity(intentStartNetSetting)
    }

    override fun handleNotificationSetting(owner: LifecycleStoreOwner, entity: ToastEntity, appViewModel: ApplicationViewModel) {
        val bundle = Bundle()
        bundle.putLong("account_id_flag", entity.accountId)
        // The email is null when the view model holds no account yet.
        bundle.putString("email", appViewModel.getAccount().value?.emailAddress)
        owner.activityNavController.navigate(R.id.mailAlertSettingFragment, bundle, NavigationUtils.getRightNavOptions().build())
    }

}
