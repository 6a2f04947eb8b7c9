/*
 * Wraps the contact edit screen in a ContentWrapperFragment, passing this wrapper's arguments
 * unchanged to ContactEditFragment.getInstance and giving it an empty title.
 */
package com.norvavio.multiwindow.contact.edit;

import androidx.fragment.app.Fragment;

import com.norvavio.multiwindow.ui.ContentWrapperFragment;

import com.norvavio.multiwindow.contact.edit.ContactEditFragment;

public class ContactEditWrapper extends ContentWrapperFragment {
    @Override
    protected Fragment createFragment() {
        return ContactEditFragment.getInstance(getArguments());
    }

    @Override
    protected String getTitleText() {
        return "";
    }
}
