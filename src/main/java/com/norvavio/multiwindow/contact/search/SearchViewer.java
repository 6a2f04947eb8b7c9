package com.norvavio.multiwindow.contact.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.email.R;
import com.android.email.databinding.ContactListBinding;
import com.android.email.databinding.ConversationSearchItemBinding;
import com.norvavio.multiwindow.contact.ContactViewModel;
import com.norvavio.multiwindow.j18.search.WpSearchActionModeCallback;

import miuix.view.SearchActionMode;

public class SearchViewer implements WpSearchActionModeCallback, TextWatcher {
    private EditText searchEDT;
    private boolean isSearchMode = false;
    private ContactListBinding contactListBinding;
    private ConversationSearchItemBinding binding;
    private ContactViewModel viewModel;


    public SearchViewer(ConversationSearchItemBinding binding ,ContactListBinding contactListBinding,ContactViewModel viewModel) {
        this.contactListBinding = contactListBinding;
        this.binding = binding;
        this.viewModel = viewModel;
    }

    /**
     * Besides setting the listener, this swaps the placeholder text view for the editable input
     * and gives it the contact search hint.
     */
    public void setOnFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        EditText searchInput = binding.searchInput;
        binding.searchTextview.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        searchInput.setHint(R.string.contact_list_search_hint);
        binding.searchInput.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * The search entry of the list page: the search item shows its placeholder with the contact
     * search hint instead of the input, and a tap on it goes to the listener (which starts the
     * search mode).
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        binding.searchInput.setVisibility(View.GONE);
        binding.searchTextview.setVisibility(View.VISIBLE);
        binding.searchTextview.setHint(R.string.contact_list_search_hint);
        binding.conversationItemSearch.setOnClickListener(clickListener);
    }

    /**
     * A contact list shown while the search mode is on keeps the index bar hidden, as the mode's
     * start hid it (the list monitor shows it again for any list without a search key).
     */
    public void onContactsShown() {
        if (isSearchMode) {
            contactListBinding.alphabetIndexer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        isSearchMode = true;
        // The cast assumes a miuix SearchActionMode. Any other mode type throws
        // ClassCastException.
        SearchActionMode actionMode = (SearchActionMode) mode;
        actionMode.setSearchView(contactListBinding.searchContainer);
        actionMode.setAnimatedView(contactListBinding.flContactList);
        // getSearchEditText returns this field, which stays null until search mode is first
        // entered.
        searchEDT = actionMode.getSearchEditText();
        searchEDT.setHint(R.string.contact_list_search_hint);
        // Every edit reaches viewModel.searchContact through afterTextChanged. The listener is
        // removed again in onDestroyActionMode.
        searchEDT.addTextChangedListener(this);
        // The alphabet index is hidden while searching and restored when the mode ends.
        contactListBinding.alphabetIndexer.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        isSearchMode = false;
        SearchActionMode actionMode = (SearchActionMode) mode;
        EditText editText = actionMode.getSearchEditText();
        editText.removeTextChangedListener(this);
        contactListBinding.alphabetIndexer.setVisibility(View.VISIBLE);
        // An empty query clears the filter, so leaving search shows the full list again.
        viewModel.searchContact("");
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // No menu items are handled here.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public EditText getSearchEditText() {
        return searchEDT;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        viewModel.searchContact(s.toString());
    }

    public boolean isEnterSearchMode() {
        return isSearchMode;
    }
}
