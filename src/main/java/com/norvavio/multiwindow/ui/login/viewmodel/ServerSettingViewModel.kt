/*
 * Backs a server settings setup step: it keeps screen state in the saved-state handle and runs
 * writes and checks on the base class's threadPool, reporting each through a new LiveData.
 * saveSetupData picks its path by the setup's flow mode. saveAccountsToProvider writes
 * credentials, host auths and the account in one provider batch and then backs accounts up.
 * updateHostAuthSend only resets the send host auth's fields in memory. checkRepeatAccount
 * compares a name with stored account addresses and needs setState called first, since it reads
 * the lateinit check state.
 */
package com.norvavio.multiwindow.ui.login.viewmodel

import android.app.Application
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle as BaseViewModel
import batch.BatchOperation
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.mail.setup.SetupData
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.HostAuth
import com.velberia.email.activity.setup.SetupSwitchCallback
import com.velberia.mail.utils.ActionBarUtils
import com.velberia.special.GmailHandle
import com.norvavio.mail.serialize.wrapSetupData
import kotlinx.android.parcel.Parcelize
import com.android.email.provider.AccountBackupRestore
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.db.provider.OperationApplicationException
import java.util.Locale

class ServerSettingViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle,
) : BaseViewModel(application, savedStateHandle) {

    var settingMode: SettingModeBean?
        get() = getSaveStateOrNull(KEY_SETTING_MODE)
        set(settingMode) {
            settingMode.let { saveState(KEY_SETTING_MODE, it) }
        }

    var currentAccountType: SetupSwitchCallback.AccountType?
        get() = getSaveStateOrNull(KEY_CURRENT_ACCOUNT_TYPE)
        set(currentAccountType) {
            currentAccountType.let { saveState(KEY_CURRENT_ACCOUNT_TYPE, it) }
        }

    /**
     * Loaded from the provider on the first duplicate check and then reused, so accounts stored
     * afterwards are not compared; it is not kept in saved state.
     */
    private var accounts: List<Account2>? = null

    var isEas: Boolean
        get() = getSaveState(KEY_IS_EAS, false)
        set(isEas) {
            isEas.let { saveState(KEY_IS_EAS, it) }
        }

    /**
     * Reads -1 until a policy is stored.
     */
    var loadedDeletePolicy: Int
        get() = getSaveState(KEY_LOADED_DELETE_POLICY, -1)
        set(loadedDeletePolicy) {
            loadedDeletePolicy.let { saveState(KEY_LOADED_DELETE_POLICY, it) }
        }

    var isLoaded: Boolean
        get() = getSaveState(KEY_IS_LOADED, false)
        set(loaded) {
            loaded.let { saveState(KEY_IS_LOADED, it) }
        }

    var savedSettingData: SetupData?
        get() = getSaveStateOrNull(KEY_SAVED_SETTING_DATA)
        set(setupData) {
            // Null clears the entry; any other value is stored in the form wrapSetupData returns.
            setupData.let {
                saveState(
                    KEY_SAVED_SETTING_DATA, if (it != null) it.wrapSetupData() else null
                )
            }
        }

    fun saveSetupData(mSetupData: SetupData): MutableLiveData<Boolean> {
        val onloginLivedata = MutableLiveData<Boolean>()
        // A new LiveData per call; it gets true once the chosen save returns, including when
        // saveAccountsToProvider swallowed a batch failure.
        threadPool.execute {
            // Flow mode 3 saves the whole account, any other mode only the send host auth
            if (mSetupData.flowMode == 3) {
                saveAccountsToProvider(mSetupData)
            } else {
                updateHostAuthSend(mSetupData)
            }
            onloginLivedata.postValue(true)
        }
        return onloginLivedata
    }

    fun checkRepeatAccount(accName: String): MutableLiveData<Boolean> {
        val repeatAccountLiveData = MutableLiveData<Boolean>()
        // Posts true when no stored address matches or when the state says the check is already
        // done; setState must run first or reading the lateinit state throws.
        threadPool.execute {
            var notRepeated = true
            if (!data.checked) {
                if (accounts == null) {
                    accounts = Account2.getAllAccounts()
                }
                accounts?.apply {
                    forEach {
                        val s = it.emailAddress?.lowercase(Locale.ROOT)?.trim { c -> c <= ' ' }.orEmpty()
                        if (accName == s) {
                            notRepeated = false
                        }
                    }
                }
            }
            repeatAccountLiveData.postValue(notRepeated)
        }
        return repeatAccountLiveData
    }

    @Parcelize
    class SettingModeBean(
        val simpleMode: Boolean,
    ) : Parcelable

    class DuplicateCheckState(val checked: Boolean)

    fun setState(data: DuplicateCheckState) {
        this.data = data
    }

    private lateinit var data: DuplicateCheckState

    fun saveAccountsToProvider(mSetupData: SetupData) {
        // The setup must carry an account; its hostAuthRecv and hostAuthSend are read repeatedly
        // below.
        val AccountAsyncTask = mSetupData.account!!
        var recvCredentialKey = -1
        var sendCredentialKey = -1

        // Gmail accounts get their host auths set up before their credentials are read.
        if (ActionBarUtils.isGmailAccount(AccountAsyncTask)) {
            GmailHandle.initHostAuth(context, AccountAsyncTask)
        }

        // "credentialKey" values are back-references to the result of the operation at that index
        val ops = ArrayList<BatchOperation>()

        // Step 1 - operation to save the recv credentials
        if (AccountAsyncTask.hostAuthRecv != null) {
            if (AccountAsyncTask.hostAuthRecv!!.getCredential() != null) {
                if (AccountAsyncTask.hostAuthSend != null)
                    // The send host auth takes the receive credential, so in step 2 the two
                    // compare equal and share one insert.
                    AccountAsyncTask.hostAuthSend!!.setCredential(
                        AccountAsyncTask.hostAuthRecv!!.getCredential()
                    )

                // Save the account credential
                AccountAsyncTask.hostAuthRecv!!.getCredential()?.let { credential ->
                    val credentialUri = credential.baseUri
                    // The insert is queued only when the credential has a base URI and content
                    // values.
                    if (credentialUri != null) {
                        val credentialContentValues = AccountAsyncTask.hostAuthRecv!!.getCredential()?.toContentValues()
                        if (credential != null && credentialContentValues != null) {
                            val bop = BatchOperation.newInsert(credentialUri).withValues(credentialContentValues)
                                .build()
                            ops.add(bop)
                        }
                    }
                }
                // The recv credential insert is queued first, at index 0.
                recvCredentialKey = 0
            }

            // Operation to update the recv host auth
            val hostAuthUri = rowUri(AccountAsyncTask.hostAuthRecv!!)
            // An unsaved host auth has no row, so no update is queued for it, though its
            // credential insert may already be.
            val hostAuthUpdate = if (hostAuthUri != null) {
                BatchOperation.newUpdate(hostAuthUri)
            } else {
                null
            }
            AccountAsyncTask.hostAuthRecv!!.toContentValues()?.apply {
                if (hostAuthUpdate != null) {
                    hostAuthUpdate.withValues(this)
                }
            }
            // The back-reference fills credentialKey with the id produced by the operation at
            // index 0, e.g. a credential inserted as row 12 gives the host auth credentialKey 12.
            if (recvCredentialKey >= 0) {
                val cv = ContentValues2()
                cv.put("credentialKey", recvCredentialKey)
                hostAuthUpdate?.withValueBackReferences(cv)
            }
            if (hostAuthUpdate != null) {
                ops.add(hostAuthUpdate.build())
            }
        }

        // Step 2 - operation to save the send credentials
        if (AccountAsyncTask.hostAuthSend != null) {
            // When both credentials are equal the send host auth reuses the receive insert's
            // index; otherwise its own insert goes at ops.size, e.g. index 2 after the receive
            // insert and the receive update.
            if (AccountAsyncTask.hostAuthSend!!.getCredential() != null) {
                // Unless we have recv creds that match the send creds, save off the send creds
                if (AccountAsyncTask.hostAuthRecv?.getCredential() != null
                    && AccountAsyncTask.hostAuthRecv!!.getCredential() == AccountAsyncTask.hostAuthSend!!.getCredential()
                ) {
                    // Send shares the recv credentials
                    sendCredentialKey = recvCredentialKey
                } else {
                    // Save the send credential, at the index after the ops queued before it
                    sendCredentialKey = ops.size
                    AccountAsyncTask.hostAuthSend!!.getCredential()?.let { credential ->
                        val credentialUri = credential.baseUri
                        if (credentialUri != null) {
                            val credentialContentValues = AccountAsyncTask.hostAuthSend!!.getCredential()?.toContentValues()
                            if (credential != null && credentialContentValues != null) {
                                val bop = BatchOperation.newInsert(credentialUri).withValues(credentialContentValues)
                                    .build()
                                ops.add(bop)
                            }
                        }
                    }
                }
            }

            // Operation to update the send host auth
            val hostAuthUri = rowUri(AccountAsyncTask.hostAuthSend!!)
            val hostAuthUpdate = if (hostAuthUri != null) {
                BatchOperation.newUpdate(hostAuthUri)
            } else {
                null
            }
            AccountAsyncTask.hostAuthSend!!.toContentValues()?.apply {
                hostAuthUpdate?.withValues(this)
            }
            // Without a send credential the key stays -1 and credentialKey is left as in the
            // content values.
            if (sendCredentialKey >= 0) {
                val cv = ContentValues2()
                cv.put("credentialKey", sendCredentialKey)
                hostAuthUpdate?.withValueBackReferences(cv)
            }
            if (hostAuthUpdate != null) {
                ops.add(hostAuthUpdate.build())
            }
        }

        // Step 3 - Create an operation to save the Account.
        val accountUri = rowUri(AccountAsyncTask)
        // The account row is updated only when the account is already saved; nothing here inserts
        // a new account.
        val op = if (accountUri != null) {
            BatchOperation.newUpdate(accountUri)
        } else {
            null
        }
        op?.withValues(AccountAsyncTask.toContentValues())
        if (op != null) {
            ops.add(op.build())
        }

        // Step 4 - Apply all operations as a single batch
        try {
            // All queued operations go to the provider in one applyBatch call, so the
            // back-references can resolve to the ids of earlier inserts.
            val result = EmailContent.getProvider().applyBatch(ops)
            // An empty result skips the backup; a RemoteException or OperationApplicationException
            // is swallowed and the backup still runs.
            if (result.isEmpty())
                return
        } catch (ignore: android.os.RemoteException) { // There is nothing to be done here; fail silently.
        } catch (ignore: OperationApplicationException) { // There is nothing to be done here; fail silently.
        }
        // Runs after a batch that returned results or failed with one of the caught exceptions.
        AccountBackupRestore.backup(context)
    }

    fun updateHostAuthSend(mSetupData: SetupData) {
        val account = mSetupData.account
        // Re-applies the send host auth's own login, password, protocol, address, port and flags
        // through its setters; nothing is written to the provider here.
        val hostAuthSend: HostAuth = account!!.getOrCreateHostAuthSend()
        hostAuthSend.setCredentials(
            hostAuthSend.login, hostAuthSend.password
        )
        hostAuthSend.setConnection(
            hostAuthSend.protocol, hostAuthSend.address,
            hostAuthSend.port, hostAuthSend.flags
        )
    }

    /** The row of [content] in its table, or null while it is not stored. */
    private fun rowUri(content: EmailContent): Uri2? =
        content.baseUri?.takeIf { content.isSaved() }?.let { Uri2.withAppendedId(it, content.id) }

    /**
     * Only stored in saved state; this class has no getter for it.
     */
    fun setCacheLoginCredential(value: String?) {
        saveState(KEY_CACHED_LOGIN_CREDENTIAL, value)
    }

    companion object {
        private const val KEY_IS_EAS = "IS_EAS"
        private const val KEY_IS_LOADED = "isLoaded"
        private const val KEY_LOADED_DELETE_POLICY = "loadedDeletePolicy"
        private const val KEY_SAVED_SETTING_DATA = "KEY_SAVED_SETTING_DATA"
        private const val KEY_CACHED_LOGIN_CREDENTIAL = "cacheLoginCredential"
        private const val KEY_SETTING_MODE = "settingMode"
        private const val KEY_CURRENT_ACCOUNT_TYPE = "CURRENT_ACCOUNT_TYPE"
    }
}
