/*
 * Starts a contact load for an account outside account-id mode and holds the latest LiveData,
 * which stays null until loadContacts is first called.
 */
package com.android.email.contact

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.android.email.providers.Account

class ContactViewModel : ViewModel() {

    private var contactList: LiveData<List<Contact>>? = null

    fun getContactList(): LiveData<List<Contact>>? {
        return contactList
    }

    fun loadContacts(
        account: Account?,
        showContactsMail: Boolean,
        isContactPermissionGranted: Boolean
    ) {
        val repository = ContactRepository.getInstance()
        // Each call replaces the held LiveData with a new one.
        contactList = repository.getContactList(
            false, account, showContactsMail,
            isContactPermissionGranted
        )
    }
}
