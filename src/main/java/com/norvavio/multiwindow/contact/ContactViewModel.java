/*
 * Keeps the selected account in a LiveData that feeds the repository's contact query, and forwards
 * search and delete requests to that repository. After a delete, it refreshes whichever list is
 * showing.
 */
package com.norvavio.multiwindow.contact;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.velberia.email.provider.ContactContent;
import com.android.email.providers.Account;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.norvavio.multiwindow.contact.repository.ContactRepository;

import java.util.List;

public class ContactViewModel extends BaseViewModel {
    private ContactRepository contactRepository = new ContactRepository();
    private MutableLiveData<Account> accountLiveData = new MutableLiveData<>();

    public ContactViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Account> loadAccount() {
        return accountLiveData;
    }

    /**
     * The repository builds the contact list from accountLiveData, so every time that value
     * changes the list is produced again.
     */
    public LiveData<List<ContactContent>> loadContact() {
        return contactRepository.loadContact(accountLiveData);
    }

    public void deleteContact(String email){
        contactRepository.deleteContact(email,getContext());
        //refresh contact list
        String searchLoad = getSearchKey();
        // If a search key is active, the same search is run again so the visible results reflect
        // the delete; otherwise the account is set again.
        if(!TextUtils.isEmpty(searchLoad)){
            contactRepository.searchContact(searchLoad);
        }else{
            Account account = accountLiveData.getValue();
            // Setting null and then the same account makes accountLiveData emit twice, so the
            // contact list built from it reloads. LiveData.setValue must run on the main thread,
            // so deleteContact must run there too.
            accountLiveData.setValue(null);
            accountLiveData.setValue(account);
        }
    }

    public void searchContact(String content) {
        contactRepository.searchContact(content);
    }

    public boolean inSearch(){
        return !TextUtils.isEmpty(getSearchKey());
    }

    public String getSearchKey(){
        return contactRepository.getSearchLiveData().getValue();
    }

}
