/*
 * Holds the state of the multi-choice contact picker: the list of checked recipients, and a
 * repository that loads and searches contacts for one email address. The checked list lives here
 * so that a monitor can read it and change it in place.
 */
package com.norvavio.multiwindow.contact.choice;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.velberia.email.provider.ContactContent;
import com.velberia.email.provider.EmailSmallBean;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.norvavio.multiwindow.contact.repository.ContactRepository2;

import java.util.ArrayList;
import java.util.List;

public class ContactChoiceViewModel extends BaseViewModel {
    private ArrayList<EmailSmallBean> checkedList = new ArrayList<>();
    /**
     * The repository that supplies the contact list and receives search text.
     */
    private ContactRepository2 accountLiveData;
    private boolean isAddList;

    public ContactChoiceViewModel(@NonNull Application application) {
        super(application);
        accountLiveData = new ContactRepository2();
    }

    public LiveData<List<ContactContent>> loadContact2(String email) {
        return accountLiveData.loadContact(email);
    }

    public void searchContact(String s) {
        accountLiveData.searchContact(s);
    }

    /**
     * Returns the list object itself, so callers that hold it see later changes and can change it
     * too.
     */
    public ArrayList<EmailSmallBean> getCheckedList() {
        return checkedList;
    }

    /**
     * Replaces the list; anything that already took the old list from getCheckedList keeps the old
     * one.
     */
    public void setCheckedList(ArrayList<EmailSmallBean> checkedList) {
        this.checkedList = checkedList;
    }

    public void addListInfo(MultiChoiceRecipientInfo recipientInfo) {
        // The isAddList flag means the incoming recipients are merged only once per view model, so
        // building the view again does not add duplicates.
        if (!isAddList) {
            ArrayList<EmailSmallBean> mList = recipientInfo.getRecipients();
            checkedList.addAll(mList);
            isAddList = true;
        }
    }

}
