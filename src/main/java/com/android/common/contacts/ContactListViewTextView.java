package com.android.common.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The field of a contact list view that text is typed into; its drop-down offers the contacts that match the text.
 */
public class ContactListViewTextView extends AutoCompleteTextView {

    public ContactListViewTextView(Context context) {
        super(context);
    }

    public ContactListViewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
