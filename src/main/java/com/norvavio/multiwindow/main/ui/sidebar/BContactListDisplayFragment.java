/*
 * Lists the current account's contacts with an alphabet index and a search action mode. When the
 * current account arrives, setupList builds the list, adapter, indexer and search view, sets the
 * title and observes getBContacts; a null account navigates up instead. Tapping the search field
 * starts searchCallback, which makes the fragment the TextWatcher, so each edit calls
 * searchContacts. That stores the query as the search key and observes loadBContacts with it.
 * Closing search restores the indexer and reloads with an empty query. List scrolling drives the
 * indexer, index scrolling drives the list, and tapping a contact opens its details on the left
 * controller.
 */
package com.norvavio.multiwindow.main.ui.sidebar;

import com.android.email.databinding.BcontactListBinding;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.velberia.contact.ui.BContactListAdapter;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.norvavio.multiwindow.utils.KeyboardUtil;
import com.norvavio.mail.rom.db.mode.Contact;
import com.norvavio.multiwindow.contact.AlphabetIndexerAdapter;
import com.norvavio.multiwindow.j18.search.WpSearchActionModeCallback;
import com.norvavio.multiwindow.ui.BaseFragment;

import com.norvavio.mail.rom.db.contact.BContact;

import java.util.List;

import miuix.view.SearchActionMode;
import search.SearchBinder;
import util.ToastUtils;
import com.norvavio.multiwindow.utils.NavigationUtils;
import viewmodel.AppViewModel;
import com.norvavio.multiwindow.main.viewmode.BContactListViewModel;

public class BContactListDisplayFragment extends BaseFragment implements TextWatcher, AlphabetIndexerAdapter.OnScrollChangedListener {
    /**
     * Reads the searchEditText and searchView fields, so setupViews must have run before the
     * action mode starts.
     */
    private final WpSearchActionModeCallback searchCallback = new WpSearchActionModeCallback() {
        @Override
        public EditText getSearchEditText() {
            return searchEditText;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            ((SearchActionMode) mode).setSearchView(searchView);
            ((SearchActionMode) mode).setAnimatedView(binding.flBcontactList);
            // Replaces the field with the action mode's own edit text, which getSearchEditText and
            // onDestroyActionMode then use.
            searchEditText = ((SearchActionMode) mode).getSearchEditText();
            searchEditText.setHint(R.string.bContact_list_search_hint);
            // Every edit now triggers a fresh query through onTextChanged.
            searchEditText.addTextChangedListener(BContactListDisplayFragment.this);
            searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchEditText.setMaxLines(1);
            searchEditText.setSingleLine(true);
            searchEditText.setEllipsize(TextUtils.TruncateAt.END);
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The search key only hides the keyboard; returning false keeps the default
                    // editor handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        KeyboardUtil.hideSoftInput(v);
                    }
                    return false;
                }
            });
            // The index is hidden while search results are shown.
            binding.alphabetIndexer.setVisibility(View.GONE);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            ToastUtils.applySearchStyle(getResources(), searchEditText);
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Unregisters from the old edit text so it no longer triggers queries.
            if (searchEditText != null) {
                searchEditText.removeTextChangedListener(BContactListDisplayFragment.this);
                searchEditText.setOnEditorActionListener(null);
            }
            // Same rule as setupIndexer: pads get INVISIBLE, which keeps the index's space in the
            // layout.
            if (PlatFormUtilKt.isPad()) {
                binding.alphabetIndexer.setVisibility(View.INVISIBLE);
            } else {
                binding.alphabetIndexer.setVisibility(View.VISIBLE);
            }
            // An empty query reloads the full list; this needs account to be set already.
            searchContacts("");
        }
    };
    private BContactListViewModel viewModel;
    BcontactListBinding binding;
    private BContactListAdapter adapter;
    private AlphabetIndexerAdapter indexer;

    private Account2 account;
    EditText searchEditText;
    View searchView;

    private void openContactDetails(Contact contact) {
        String address = contact.getAddress();
        String name = contact.getName();
        Bundle args = new Bundle();
        args.putString("contactEmailAddress", address);
        args.putString("contactName", name);
        args.putBoolean("contactBlack", true);
        // When the left controller is null, the tap does nothing.
        if (getLeftNavController() != null) {
            getLeftNavController().navigate(R.id.contactDetailsFragment, args, NavigationUtils.getNavOptions().build());
        }
    }


    private View setupSearchView() {
        // The container's input text view acts as a button: clicking it starts the search action
        // mode.
        TextView searchView = binding.searchContainer.findViewById(android.R.id.input);
        searchView.setTextColor(getResources().getColor(R.color.list_switch_color,null));
        searchView.setMaxLines(1);
        searchView.setSingleLine(true);
        searchView.setEllipsize(TextUtils.TruncateAt.END);
        searchView.setOnClickListener(this::onSearchClick);
        searchView.setHint(R.string.bContact_list_search_hint);
        return binding.searchContainer;
    }

    private void applyTitle(String title) {
        setTitle(title);
        setTitleResizable();
        setFirstAccessibilityActionBar(getContext());
    }

    private void setupIndexer() {
        // Section names come from BContact names, so every item handed to the indexer must be a
        // BContact.
        indexer = new AlphabetIndexerAdapter() {
            @Override
            public String getSectionName(Object item) {
                BContact contact = (BContact) item;
                return contact != null ? contact.getName() : null;
            }
        };
        indexer.setOnScrollChangedListener(this);
        binding.alphabetIndexer.attach(indexer);
        binding.alphabetIndexer.setSectionIndexer(indexer);
        binding.alphabetIndexer.setVisibility(View.VISIBLE);
        if (PlatFormUtilKt.isPad()) {
            binding.alphabetIndexer.setVisibility(View.INVISIBLE);
        } else {
            binding.alphabetIndexer.setVisibility(View.VISIBLE);
        }
    }

    private void setupList(Account2 account) {
        binding.contactListTv.setLayoutManager(new LinearLayoutManager(thisActivity));
        // Photos are off only for a pad or J18 layout in portrait. For example, a phone in
        // portrait gives true and a pad in landscape gives true.
        boolean showPhoto = !isPadOrJ18() || Configuration.ORIENTATION_PORTRAIT != getResources().getConfiguration().orientation;
        adapter = new BContactListAdapter(getThemedContext(), this::onContactClick, showPhoto);
        binding.contactListTv.setAdapter(adapter);
        binding.contactListTv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Feeds the first visible position to the indexer; -1 means nothing is visible,
                // and the indexer may not exist yet.
                LinearLayoutManager manager = (LinearLayoutManager) binding.contactListTv.getLayoutManager();
                if (manager == null) {
                    return;
                }
                int index = manager.findFirstVisibleItemPosition();
                if (index == -1) return;
                if (indexer == null) return;
                indexer.setCount(index);
                if (indexer.hasItems()) {
                    binding.alphabetIndexer.onScrolled(dx, dy);
                }
            }
        });
        // Must run before contacts are observed, because submitContacts writes to the indexer.
        setupViews();
        applyTitle(account.getDisplayName());
        // Contacts are loaded by the account's display name.
        viewModel.getBContacts(account.getDisplayName())
                .observe(getViewLifecycleOwner(), this::submitContacts);
    }

    private void onSearchClick(View v) {
        startActionMode(searchCallback);
    }

    private void onContactClick(Contact item, View v) {
        openContactDetails(item);
    }

    /**
     * Unlike onContactsLoaded, this does no null check, so a null list reaches the adapter.
     */
    private void submitContacts(List<? extends Contact> contacts) {
        adapter.setContacts(contacts);
        indexer.setItems(contacts);
    }

    /**
     * Runs on each current-account emission; a null account leaves this screen.
     */
    private void onAccountLoaded(Account2 account) {
        if (account == null) {
            navigateUp();
        } else {
            this.account = account;
            setupList(account);
        }
    }

    /**
     * Receives search results; a null result keeps the list as it is.
     */
    private void onContactsLoaded(List<? extends Contact> contacts) {
        if (contacts == null) return;
        adapter.setContacts(contacts);
        indexer.setItems(contacts);
    }

    private void setupViews() {
        setupIndexer();
        searchView = setupSearchView();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Saves the query as the search key, then observes a new query result. account must be
     * non-null here.
     */
    private void searchContacts(String query) {
        viewModel.updateSearchKey(query);
        viewModel.loadBContacts(account.getDisplayName(), query)
                .observe(getViewLifecycleOwner(), this::onContactsLoaded);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every keystroke, not only on submit.
        searchContacts(s.toString());
    }

    @Override
    protected void focusFirstAccessibilityView() {
        super.focusFirstAccessibilityView();
        setStartViewAccessibility();
    }

    @Override
    public int getActionBarBackgroundDrawableResID() {
        return R.drawable.action_bar_bg_surface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.ContactListActivityTheme_DayNight);
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Always inflates a new layout; no cached view is reused.
        binding = BcontactListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Multi-window changes can arrive before the view exists.
        if (binding == null) return;
        // In multi-window mode the index is hidden but keeps its space.
        if (isInMultiWindowMode) {
            binding.alphabetIndexer.setVisibility(View.INVISIBLE);
        } else {
            binding.alphabetIndexer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollChanged(int position) {
        // -1 means no list position matches the touched section.
        if (position != -1) {
            binding.contactListTv.scrollToPosition(position);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The contact list and search key live in a fragment-scoped model; the current account
        // lives in an activity-scoped one.
        viewModel = getFragmentViewModel(BContactListViewModel.class);
        AppViewModel appViewModel = getActivityViewModel(AppViewModel.class);
        appViewModel.getCurrentAccount().observe(getViewLifecycleOwner(), this::onAccountLoaded);
        SearchBinder.bindSearch(viewModel.getSearchKey(), searchCallback, this);
    }

    @Override
    public void startIconClick(View v) {
        // Hides the keyboard before leaving, in case search is open.
        KeyboardUtil.hideSoftInput(v);
        navigateUp();
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }
}
