/*
 * Builds the contact list for one account. Stored contacts or VIPs come from the contact DAO, and
 * account addresses are added. Contacts whose email matches a VIP get frequency 1 and are written
 * back, device contact emails may be merged in, and each displayName is then replaced by a section
 * letter. getContactList runs loadContactsData on the thread pool under a lock and posts the
 * result to a LiveData. The single shared instance keeps accountId, the account-id mode flag,
 * vipIndices and future across loads, so the lock stops the steps of two loads from interleaving.
 */
package com.android.email.contact

import android.annotation.SuppressLint
import android.database.Cursor
import android.provider.ContactsContract.CommonDataKinds
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.provider.EmailDatabase
import com.android.email.providers.Account
import com.android.email.threadpool.Future
import com.android.email.threadpool.ThreadPool
import com.android.email.utils.AccountUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.Rfc822Validator
import com.android.email.utils.query
import java.util.Locale

class ContactRepository private constructor() {

    val contactDao by lazy {
        EmailDatabase.getInstance().getContactDao()
    }
    /**
     * Set from the account id at each load; it makes selectContacts read all stored contacts and
     * makes addAccountsToContacts list every account.
     */
    private var isAccountIdMode = false
    var accountId: String? = null
    /**
     * Positions in the last contact list whose email matched a VIP, rebuilt by collectVipContacts.
     */
    val vipIndices: MutableSet<Int> = HashSet()
    /**
     * The load in flight, if any; cancelLoading cancels it, and a finished load clears it only if
     * it is still current.
     */
    var future: Future<List<Contact>>? = null

    fun isAccountIdModeEnabled() = isAccountIdMode

    fun setAccountIdMode(enabled: Boolean) {
        isAccountIdMode = enabled
    }

    @VisibleForTesting
    fun shouldParseMails(
        isAccountIdMode: Boolean, showContactsMail: Boolean, isContactPermissionGranted: Boolean
    ): Boolean {
        // Device emails are merged only outside account-id mode, when they are enabled and
        // contacts permission is granted.
        return !isAccountIdMode && showContactsMail && isContactPermissionGranted
    }

    @VisibleForTesting
    fun addAccountsToContacts(allContact: MutableList<Contact>, currentAccount: Account) {
        val accountContacts: MutableList<Contact> = mutableListOf()
        // Outside account-id mode only the current account is added, tagged with its own address.
        if (!isAccountIdModeEnabled()) {
            accountContacts.add(
                Contact(
                    currentAccount.displayName,
                    currentAccount.emailAddress.lowercase(Locale.ROOT),
                    0,
                    currentAccount.emailAddress
                )
            )
        } else {
            // In account-id mode every available account except the combined-view entry is added,
            // tagged with the marker string that getContactList compares accountId against.
            val accounts = AccountUtils.getAccounts(ResourcesUtils.getApplicationContext())
            val availableAccounts =
                AccountUtils.filterAccounts(ArrayList(), accounts, true)

            val combinedViewName: String =
                ResourcesUtils.getString(R.string.mailbox_list_account_selector_combined_view)
            for (account in availableAccounts) {
                if (account.emailAddress == combinedViewName) continue

                accountContacts.add(
                    Contact(
                        account.displayName,
                        account.emailAddress.lowercase(Locale.ROOT),
                        0,
                        "Account Id"
                    )
                )
            }
        }

        for (accountContact in accountContacts) {
            // contains relies on Contact's equality, so an entry already equal to an account
            // contact is not added twice.
            if (!allContact.contains(accountContact)) {
                allContact.add(accountContact)
            }
        }
    }

    @VisibleForTesting
    fun updateContacts(
        isAccountIdMode: Boolean, allContact: MutableList<Contact>, allVipContact: MutableList<Contact>
    ) {
        val updateContactList = mutableListOf<Contact>()

        // When the lists match, nothing is written and vipIndices keeps the values from the
        // previous load.
        if (!sameContacts(allContact, allVipContact)) {
            val vipContactList: MutableList<Contact> =
                collectVipContacts(allContact, allVipContact)

            // VIP matches are written back only outside account-id mode and only if at least one
            // contact matched.
            if (!isAccountIdMode && vipIndices.isNotEmpty()) {
                updateContactList.addAll(vipContactList)
                for (index in vipIndices) {
                    if (index < allContact.size) {
                        allContact[index].frequency = 1
                    }
                }
            }
        }

        if (updateContactList.isNotEmpty()) {
            contactDao.insertContactList(updateContactList)
        }
    }

    @VisibleForTesting
    fun collectVipContacts(
        allContact: List<Contact>,
        allVipContact: List<Contact>
    ): MutableList<Contact> {
        // Cleared first so the indices describe only the list passed in.
        vipIndices.clear()
        val vipContactList = mutableListOf<Contact>()

        for (vipContact in allVipContact) {
            // Every contact matching a VIP email is collected, so duplicate emails yield several
            // entries; VIP a@x against [a@x, b@x, a@x] gives indices 0 and 2.
            for ((index, contact) in allContact.withIndex()) {
                if (vipContact.email == contact.email) {
                    contact.frequency = 1
                    vipContactList.add(contact)
                    vipIndices.add(index)
                }
            }
        }
        return vipContactList
    }

    fun cancelLoading() {
        future?.cancel()
    }

    @VisibleForTesting
    fun selectContacts(
        isAccountIdMode: Boolean, allVipContact: MutableList<Contact>
    ): MutableList<Contact> {
        // When the caller asks for account-id mode, the VIPs themselves are the list. Otherwise
        // the mode flag set from the account id chooses between all stored contacts and the
        // contacts of accountId.
        return when (isAccountIdMode) {
            true -> allVipContact
            false -> {
                when (isAccountIdModeEnabled()) {
                    true -> contactDao.allContacts
                    else -> contactDao.getContacts(accountId)
                }
            }
        }
    }

    fun getContactList(
        isAccountIdMode: Boolean,
        account: Account?,
        showContactsMail: Boolean,
        isContactPermissionGranted: Boolean
    ): MutableLiveData<List<Contact>> {
        val contactData = MutableLiveData<List<Contact>>()

        // With no account, the LiveData is returned without a value ever being set.
        if (account == null) {
            LogUtils.debug(TAG, "getContactList account is null")
            return contactData
        }
        // Loading runs on the pool, and the result is posted back through ThreadPool.post, where
        // future is cleared after delivery if it still refers to this load.
        lateinit var job: Future<List<Contact>>
        // job is declared before assignment so the posted block can compare future with this very
        // job.
        job = ThreadPool.getInstance()
            .submit(
                { jc: ThreadPool.JobContext? ->
                    LogUtils.debug(TAG, "getContactList contactDao = $contactDao")
                    // The lock covers setting accountId and the mode flag together with the load
                    // that reads them.
                    val contactAllDatas = synchronized(this) {
                        accountId = account.accountId
                        setAccountIdMode("Account Id" == accountId)
                        loadContactsData(
                            isAccountIdMode,
                            account,
                            showContactsMail,
                            isContactPermissionGranted
                        )
                    }

                    ThreadPool.post {
                        contactData.value = contactAllDatas
                        if (future === job) future = null
                    }

                    // The job's own result is null; callers get the data only through the posted
                    // LiveData update.
                    null
                },
                null,
                "ContactRepository-contactGetData",
                true
            )
        // Set after submit returns; a newer call replaces the reference, so the older load's post
        // no longer clears it.
        future = job
        return contactData
    }

    fun fillContactMails(contactFiltered: MutableList<Contact>?): List<Contact> {
        return appendContactMails(contactFiltered, null)
    }

    @VisibleForTesting
    fun appendContactMails(
        contactFiltered: MutableList<Contact>?,
        vipContacts: List<Contact>?
    ): List<Contact> {
        // A null input becomes a new empty list, which is returned filled or empty.
        val allContacts = contactFiltered ?: mutableListOf()
        val controllers = queryContactMails()
        // With no device emails, the input list comes back unchanged.
        if (controllers.isEmpty()) return allContacts

        for (contact in controllers) {
            if (!allContacts.contains(contact)) {
                // A device contact not yet in the list gets frequency 1 if it also appears among
                // the VIPs.
                if (vipContacts != null && vipContacts.contains(contact)) {
                    contact.frequency = 1
                }
                allContacts.add(contact)
            }
        }
        return allContacts
    }

    @VisibleForTesting
    @SuppressLint("Range")
    fun queryContactMails(): ArrayList<Contact> {
        val contactsMail = ArrayList<Contact>()
        val cursor: Cursor? = EmailApplication.getApplication().getContentResolver().query(
            CommonDataKinds.Email.CONTENT_URI,
            arrayOf(
                CommonDataKinds.Email.ADDRESS,
                CommonDataKinds.Email.DISPLAY_NAME
            )
        )

        if (cursor != null) {
            while (cursor.moveToNext()) {
                val address = cursor.getString(
                    cursor.getColumnIndex(CommonDataKinds.Email.ADDRESS)
                )
                // Rows without an address are skipped, and a missing display name falls back to
                // the address.
                if (address == null || address.isEmpty()) continue

                var displayName = cursor.getString(
                    cursor.getColumnIndex(CommonDataKinds.Email.DISPLAY_NAME)
                )
                if (displayName == null || displayName.isEmpty()) {
                    displayName = address
                }

                // Only addresses that Rfc822Validator accepts are kept, lowercased and tagged with
                // the current accountId.
                if (Rfc822Validator(address).isValid(address)) {
                    contactsMail.add(
                        Contact(
                            displayName, address.lowercase(Locale.ROOT), 0,
                            accountId
                        )
                    )
                }
            }
            cursor.close()
        }
        return contactsMail
    }

    @VisibleForTesting
    fun sameContacts(allContact: List<Contact>, allVipContact: List<Contact>): Boolean {
        // Equal size plus containment of every contact counts as a match, so [a, a, b] and [a, b,
        // b] compare as the same.
        if (allContact.size != allVipContact.size) return false

        for (contact in allContact) {
            if (!allVipContact.contains(contact)) return false
        }

        return true
    }

    @VisibleForTesting
    fun loadContactsData(
        isAccountIdMode: Boolean,
        account: Account,
        showContactsMail: Boolean,
        isContactPermissionGranted: Boolean
    ): List<Contact> {
        LogUtils.debug(TAG, "loadContactsData --> start loadContactsData")
        // Account contacts are added before VIP marking so they can be matched too. Device emails
        // come after it, so updateContacts never writes them to the DAO.
        val allVipContact = contactDao.vipContacts
        val allContacts = selectContacts(isAccountIdMode, allVipContact)
        LogUtils.debug(TAG, "loadContactsData --> getAllContacts complete")

        if (!isAccountIdMode) {
            addAccountsToContacts(allContacts, account)
            LogUtils.debug(TAG, "loadContactsData --> addAllAccountToContact complete")
        }

        updateContacts(isAccountIdMode, allContacts, allVipContact)
        LogUtils.debug(TAG, "loadContactsData --> checkUpdateOrInsertContacts complete")

        if (shouldParseMails(isAccountIdMode, showContactsMail, isContactPermissionGranted)) {
            appendContactMails(allContacts, allVipContact)
            LogUtils.debug(TAG, "loadContactsData --> getContactMailsList complete")
        }

        // Runs last, so every returned contact's displayName is its section letter.
        assignSectionLetters(allContacts)
        LogUtils.debug(TAG, "loadContactsData --> parseContactMail complete")
        return allContacts
    }

    /**
     * Assign section header letters to contacts.
     */
    @VisibleForTesting
    fun assignSectionLetters(allContacts: List<Contact>) {
        for (contact in allContacts) {
            val initialChar = ContactHelper.getInitialChar(contact.email)
            // An initial 'b' gives "B", while '3' or a non-Latin letter gives "#".
            val firstLetter = initialChar.toString().substring(0, 1).uppercase(Locale.ROOT)
            if (firstLetter.matches("[A-Z]".toRegex())) {
                contact.displayName = initialChar.toString().uppercase(Locale.ROOT)
            } else {
                contact.displayName = "#"
            }
        }
    }

    companion object {
        private var instance: ContactRepository? = null

        @JvmStatic
        fun getInstance(): ContactRepository {
            // Created on the first call and reused afterwards.
            if (instance == null) {
                instance = ContactRepository()
            }
            return instance!!
        }

        private const val TAG = "ContactRepository"
    }
}
