package com.android.email.chips;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.android.email.contact.Contact;
import com.android.email.contact.ContactDao;
import com.android.email.databinding.ChipsRecipientDropdownItemBinding;
import com.android.email.provider.EmailDatabase;
import com.android.email.threadpool.ThreadPool;
import com.android.emailcommon.mail.Address;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Recipient field: addresses separated by commas, each one a chip. The chip under the cursor is
 * the selected one. While an address is typed, the program's contacts that match it show in a
 * {@link RecipientPopupListWindow} under the field; a tap puts the contact in place of the typed
 * part, followed by the separator.
 */
public class COUIRecipientEditTextView extends AppCompatMultiAutoCompleteTextView {
    private final Rfc822Tokenizer tokenizer = new Rfc822Tokenizer();
    private OnFocusChangeCallback onFocusChangeCallback;
    private final ContactAdapter adapter = new ContactAdapter();
    private RecipientPopupListWindow popup;
    private int filterGeneration;

    public COUIRecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(tokenizer);
        setAdapter(adapter);
    }

    /**
     * The program's contacts whose name or address holds the typed part: those of the name, then
     * those of the address alone; an address saved for several accounts shows once. They are
     * looked up on the program's pool, as the contact database refuses the main thread, and
     * shown in the list under the focused field.
     */
    @Override
    protected void performFiltering(CharSequence text, int start, int end, int keyCode) {
        String pattern = "%" + text.subSequence(start, end).toString().trim() + "%";
        int generation = ++filterGeneration;
        ThreadPool.getInstance().submit(jc -> {
            ContactDao contactDao = EmailDatabase.getInstance().getContactDao();
            Set<Contact> found = new LinkedHashSet<>(contactDao.findContactsByName(pattern));
            found.addAll(contactDao.searchContacts(pattern, pattern));
            ThreadPool.post(() -> {
                if (generation != filterGeneration) {
                    return;
                }
                adapter.contacts = new ArrayList<>(found);
                adapter.notifyDataSetChanged();
                // None, or no typed part left meanwhile, takes the list away.
                if (found.isEmpty() || !enoughToFilter()) {
                    dismissDropDown();
                } else if (hasFocus()) {
                    showDropDown();
                }
            });
            return null;
        }, "COUIRecipientEditTextView-contacts", true);
    }

    /** The filtered contacts show in the recipient list, in place of the platform's drop-down. */
    @Override
    public void showDropDown() {
        if (popup == null) {
            popup = new RecipientPopupListWindow(getContext());
            // The field keeps the focus and the keyboard while the list shows.
            popup.setFocusable(false);
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popup.setAdapter(adapter);
            popup.setOnItemClickListener((parent, view, position, id) -> {
                replaceText(convertSelectionToString(adapter.getItem(position)));
                dismissDropDown();
            });
        }
        if (popup.isShowing()) {
            popup.refreshLayout();
        } else {
            popup.show(this);
        }
    }

    @Override
    public void dismissDropDown() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * The recipient whose address holds the cursor, or null when the cursor is on no address.
     */
    public RecipientChip getSelectedChip() {
        Editable text = getText();
        int cursor = getSelectionStart();
        if (text == null || cursor < 0) {
            return null;
        }
        int start = tokenizer.findTokenStart(text, cursor);
        int end = tokenizer.findTokenEnd(text, cursor);
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text.subSequence(start, end));
        return tokens.length == 0 ? null : new RecipientChip(tokens[0]);
    }

    public void setOnFocusChangeCallback(OnFocusChangeCallback callback) {
        onFocusChangeCallback = callback;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (onFocusChangeCallback != null) {
            onFocusChangeCallback.onFocusChange(focused);
        }
    }

    public interface OnFocusChangeCallback {
        void onFocusChange(boolean isFocused);
    }

    public static class RecipientChip {
        private final Rfc822Token entry;

        RecipientChip(Rfc822Token entry) {
            this.entry = entry;
        }

        public Rfc822Token getEntry() {
            return entry;
        }
    }

    /** The contacts found for the typed part, a row each with the name and the address. */
    private static class ContactAdapter extends BaseAdapter implements Filterable {
        private List<Contact> contacts = new ArrayList<>();

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Contact getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChipsRecipientDropdownItemBinding row = convertView == null
                ? ChipsRecipientDropdownItemBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false)
                : ChipsRecipientDropdownItemBinding.bind(convertView);
            row.title.setText(getItem(position).getName());
            row.text1.setText(getItem(position).getEmail());
            return row.getRoot();
        }

        /**
         * The field looks the contacts up itself (performFiltering); the filter gives the text a
         * chosen contact is put in as.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence typed) {
                    return new FilterResults();
                }

                @Override
                protected void publishResults(CharSequence typed, FilterResults results) {
                }

                @Override
                public CharSequence convertResultToString(Object result) {
                    Contact contact = (Contact) result;
                    return new Address(contact.getEmail(), contact.getName()).toHeader();
                }
            };
        }
    }
}
