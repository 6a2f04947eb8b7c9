/*
 * Runs a contact multi-select screen: a loader fills an alphabetical list with a fast-scroll
 * letter bar, and typing in the search bar swaps in a filtered search adapter. Checked rows are
 * kept in a map keyed by lowercase address, which is kept when the list switches between the two
 * adapters. Text edits are debounced through a handler before the search adapter's filter runs,
 * and the load and filter callbacks re-check rows whose addresses are already selected. A header
 * row opens an external multi-pick activity, and its result is merged with the in-list selection.
 * Both the add action and that result set an OK result holding a ContentValues array under
 * "multiple_pick_contacts" and finish the activity.
 */
package com.android.email.activity.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.AvatarLoader;
import com.android.email.ContactAvatarManager;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.email.view.CircleImageView;
import com.android.email.view.CustomMzPAGEmptyLayout;
import com.android.email.view.FastLetterRecyclerView;
import com.android.email.view.MyRecyclerPinnedHeaderDecoration;
import com.android.email.view.SimpleViewHolder;
import com.meizu.common.fastscrollletter.FastScrollLetter;

import flyme.support.v7.view.menu.MenuItemWrapperICS;
import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.PinnedHeader.RecyclerPinnedHeaderDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joor.Reflect;

/**
 * Serves as loader callbacks for the contact cursor, filter listener for the debounced search,
 * click listener for the header row, and memory-trim callback for the avatar cache.
 */
public class ContactPickerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        Filter.FilterListener, View.OnClickListener, ComponentCallbacks2 {
    /**
     * Message code for a pending search query; the handler removes older messages with this code
     * so only the newest query is kept.
     */
    private static final int FILTER_MSG_WHAT = 0;
    /**
     * Milliseconds to wait after the last keystroke before filtering.
     */
    private static final int FILTER_MSG_DELAY = 200;
    /**
     * Loader id shared by initLoader in onResume and destroyLoader in onDestroy.
     */
    private static final int CONTACT_LIST_ID = 101;
    private Activity activity;
    private Context appContext;
    private FastLetterRecyclerView recyclerView;
    private FastScrollLetter fastScrollLetter;
    private ContactListAdapter contactAdapter;
    private SearchContactAdapter searchAdapter;
    private SearchBarView searchBarView;

    private View contentEmptyView;
    private View loadingView;
    private CustomMzPAGEmptyLayout emptyTipView;
    private CustomMzPAGEmptyLayout searchEmptyTipView;
    private View emptyTouchView;
    private View phoneContactHeader;
    private TextView selectedPhoneCountView;
    private SimpleViewHolder headerViewHolder;
    /**
     * Contacts selected in the list, keyed by lowercase address, each value holding "displayName"
     * and "address"; this map decides the title count, the add button state and which rows are
     * re-checked.
     */
    private HashMap<String, ContentValues> selectedContacts = new HashMap<>();
    /**
     * Contacts returned by the external picker, keyed by contact id; cleared on every picker
     * result, so it holds only the latest one.
     */
    private HashMap<Long, ContentValues> pickedContactsById = new HashMap<>();
    /**
     * Contacts added during the current search session, so that deselecting all while searching
     * removes only these and keeps earlier choices.
     */
    private HashMap<String, ContentValues> newlySelectedContacts = new HashMap<>();
    private SelectionModeCallback selectionCallback;
    private MultiChoiceView multiChoiceView;
    private LoaderManager loaderManager;
    private AvatarLoader avatarLoader;
    private ContactAvatarManager avatarManager;
    private ContactListHandler contactListHandler;
    /**
     * True while the search adapter is shown; startSearch and exitSearch are the only places that
     * change it.
     */
    private boolean searching = false;
    /**
     * Set on every edit and cleared once the debounced filter runs; while set, touching the empty
     * area leaves the keyboard alone.
     */
    private boolean textChanged = false;
    /**
     * Lets the layout listener position the empty tip only on the first layout pass.
     */
    private boolean firstLayout = true;
    /**
     * Lowercased addresses passed in the arguments, applied to the first loaded cursor and then
     * emptied.
     */
    private ArrayList<String> preselectedAddresses = new ArrayList<>();
    /**
     * Receives avatar loader events and updates whichever adapter is on screen.
     */
    private AvatarLoader.PhotoLoaderCallBack photoCallback = new AvatarLoader.PhotoLoaderCallBack() {
        @Override
        public void onCacheCleared() {
            if (isSearching() && searchAdapter != null) {
                searchAdapter.notifyDataSetChanged();
            } else if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAvatarLoaded(String uri, Bitmap bitmap) {
            setContactPhoto(uri,
                    new BitmapDrawable(appContext.getResources(), bitmap));
        }
    };
    /**
     * Extras from the last picker result, passed back when the picker is opened again.
     */
    private Bundle pickExtras = new Bundle();
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            textChanged = true;
            if (s == null || s.length() == 0) {
                searchBarView.setSearchClearViewVisibility(false);
                exitSearch(false);
            } else {
                searchBarView.setSearchClearViewVisibility(true);
                startSearch();
            }
            contactListHandler.sendFilterQuery(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private boolean isDestroyed;

    /**
     * Stores the bundle as arguments; onActivityCreated reads preselected contacts from it under
     * "multiple_pick_contacts".
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment contactPickerFragment = new ContactPickerFragment();
        contactPickerFragment.setArguments(bundle);
        return contactPickerFragment;
    }

    /**
     * Enters search mode once: the phone-contact header and letter bar are disabled and the list
     * checks are cleared, while selectedContacts is kept so the filter callbacks can re-check
     * matching rows.
     */
    private void startSearch() {
        if (!isSearching()) {
            searching = true;
            // Starts a fresh session record, so a later deselect-all in search only undoes picks
            // from this session.
            newlySelectedContacts.clear();
            String filter = searchBarView.getText();
            if (filter != null && filter.length() != 0) {
                if (recyclerView.getHeaderViewsCount() > 0) {
                    recyclerView.removeHeaderView(headerViewHolder);
                }
                recyclerView.setAdapter(searchAdapter);
                fastScrollLetter.setEnabled(false);
                resetSelection();
            }
        }
    }

    /**
     * Returns to the full list, re-adding the header and letter bar and re-checking selected rows;
     * closeSearchBarView also hides the keyboard and resets the search text.
     */
    private void exitSearch(boolean closeSearchBarView) {
        if (isSearching()) {
            searching = false;
            if (recyclerView.getHeaderViewsCount() < 1) {
                recyclerView.addHeaderView(headerViewHolder);
            }
            // Removing before adding keeps exactly one copy of the scroll listener registered.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.startMultiChoice();
            recyclerView.setAdapter(contactAdapter);
            fastScrollLetter.setEnabled(true);
            newlySelectedContacts.clear();
            // Clearing checks first and then restoring them from selectedContacts lines the checks
            // up with the full list's positions, not the search result positions.
            resetSelection();
            restoreCheckedState();
            searchEmptyTipView.setVisibility(View.GONE);
            // Shows the empty tip only when the full list has no rows.
            if (contactAdapter != null && contactAdapter.getItemCount() == 0) {
                emptyTipView.setVisibility(View.VISIBLE);
            } else {
                emptyTipView.setVisibility(View.GONE);
            }
        }
        if (closeSearchBarView) {
            setSearchBarState(false);
            searchBarView.resetSearch();
        }
    }

    /**
     * Creates the avatar loader once and builds a new avatar manager on each call, then hands both
     * to whichever adapters exist; it does nothing before appContext is set.
     */
    private void bindAvatarLoaders() {
        if (appContext != null) {
            if (avatarLoader == null) {
                avatarLoader = new AvatarLoader(activity, photoCallback);
            }
            avatarManager = new ContactAvatarManager(appContext, null);
            if (recyclerView != null) {
                recyclerView.setOnScrollListener(scrollListener);
            }
            if (contactAdapter != null) {
                contactAdapter.setAvatarLoader(avatarLoader);
                contactAdapter.setAvatarManager(avatarManager);
            }
            if (searchAdapter != null) {
                searchAdapter.setAvatarLoader(avatarLoader);
                searchAdapter.setAvatarManager(avatarManager);
            }
        }
    }

    /**
     * Matches each list row against every preselected address and selects those not already
     * selected, so the cost is rows times preselected addresses; clearing the list afterwards
     * makes it run only on the first load that has preselections.
     */
    private void applyPreselectedContacts() {
        if (preselectedAddresses.size() != 0) {
            for (int i = 0; i < contactAdapter.getItemCount(); i++) {
                String address = contactAdapter.getAddress(i);
                String displayName = contactAdapter.getName(i);
                String lowerCaseAddress = contactAdapter.getLowercaseAddress(i);
                for (String preselected : preselectedAddresses) {
                    if (address != null && TextUtils.equals(lowerCaseAddress, preselected) && !selectedContacts.containsKey(lowerCaseAddress)) {
                        ContentValues value = new ContentValues();
                        value.put("displayName", displayName);
                        value.put("address", address);
                        selectedContacts.put(lowerCaseAddress, value);
                    }
                }
            }
            preselectedAddresses.clear();
        }
    }

    /**
     * Clears only the list's visual checks; the add button state and title still reflect
     * selectedContacts, so selections made elsewhere stay counted.
     */
    private void resetSelection() {
        recyclerView.clearChoices();
        selectionCallback.updateActionItemState(selectedContacts.size());
        if (multiChoiceView != null) {
            updateTitle(selectedContacts.size());
            ((TextView) multiChoiceView.getSelectAllView()).setText(R.string.mz_action_bar_multi_choice_select_all);
        }
    }

    /**
     * Re-checks each row of the active adapter whose lowercase address is selected, shifting by
     * the header count because list positions include header rows.
     */
    private void restoreCheckedState() {
        int headerStart = recyclerView.getHeaderViewsCount();
        int numberSize;
        if (isSearching() && searchAdapter == null) {
            Log.e("Email", "in SearchMode but adapter is null!");
            return;
        } else if (!isSearching() && contactAdapter == null) {
            Log.e("Email", "not in SearchMode but adapter is null!");
            return;
        }
        ContactAdapter adapter = isSearching() ? searchAdapter : contactAdapter;
        numberSize = isSearching() ? searchAdapter.getItemCount() : contactAdapter.getItemCount();
        // Example: with one header, adapter row 0 is checked at list position 1.
        for (int i = 0; i < numberSize; i++) {
            String address = adapter.getLowercaseAddress(i);
            if (selectedContacts.containsKey(address)) {
                recyclerView.setItemChecked(i + headerStart, true);
            }
        }
    }

    /**
     * Zero shows the no-choice title; any other count fills the multi-choice title format, for
     * example 3 gives that string formatted with 3.
     */
    private void updateTitle(int selectedCount) {
        if (getActivity() == null) {
            return;
        }
        String title = selectedCount == 0 ? getResources().getString(R.string.contact_selection_action_bar_no_choice_title) :
                getResources().getString(R.string.mz_action_bar_multi_choice_title, selectedCount);
        if (multiChoiceView != null) {
            multiChoiceView.setTitle(title);
        }
    }

    private void setSearchBarState(boolean show) {
        if (searchBarView != null) {
            searchBarView.setInputMethodVisible(show);
        }
    }

    /**
     * Debounces search queries; the weak reference keeps a pending message from holding the
     * fragment alive.
     */
    private static class ContactListHandler extends Handler {
        private final WeakReference<ContactPickerFragment> fragmentRef;

        private ContactListHandler(ContactPickerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Each call drops the pending query and schedules the new one, so typing "a", "ab", "abc"
         * within 200 ms filters only "abc".
         */
        public void sendFilterQuery(String filterQuery) {
            removeMessages(FILTER_MSG_WHAT);
            Message message = Message.obtain(this, FILTER_MSG_WHAT);
            message.obj = filterQuery;
            sendMessageDelayed(message, FILTER_MSG_DELAY);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactPickerFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            } else if (fragment.isDestroyed) {
                return;
            }
            switch (msg.what) {
                case FILTER_MSG_WHAT:
                    CharSequence filterQuery = msg.obj.toString();
                    if (fragment.searchAdapter instanceof Filterable) {
                        Filter filter = ((Filterable) fragment.searchAdapter).getFilter();
                        if (filter != null) {
                            // The fragment is the listener, so onFilterComplete below runs when
                            // filtering ends.
                            filter.filter(filterQuery, fragment);
                        } else {
                            throw new IllegalStateException("You cannot call onTextChanged with a non filterable adapter");
                        }
                    }
                    fragment.textChanged = false;
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            pickedContactsById.clear();
            ContentValues value;
            Bundle extras = intent.getExtras();
            // Kept so the next picker launch receives these extras.
            pickExtras = extras;
            Parcelable[] parcelables;
            int len;
            if (extras != null && extras.containsKey(
                    (String) Reflect.on("android.provider.MzContactsContract$MzIntents").get("EXTRA_MULTIPLE_PICK_DATAS"))) {
                parcelables = extras.getParcelableArray(
                        (String) Reflect.on("android.provider.MzContactsContract$MzIntents").get("EXTRA_MULTIPLE_PICK_DATAS"));
                if (parcelables != null && parcelables.length > 0) {
                    len = parcelables.length;
                    for (int i = 0; i < len; i++) {
                        value = (ContentValues) parcelables[i];
                        String displayName = value.getAsString("display_name");
                        String address = value.getAsString("data1");
                        // Keying by contact id stores one entry per id; a later entry with the
                        // same id replaces the earlier one.
                        long contactId = value.getAsLong("_id");
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("displayName", displayName);
                        contentValues.put("address", address);
                        pickedContactsById.put(contactId, contentValues);
                    }
                }
            }

            // The output array holds list selections first, then picker results; for example 2
            // selected and 3 picked give 5 entries. If both are empty the screen stays open.
            int arrSize = pickedContactsById.size() + selectedContacts.size();
            if (arrSize == 0) {
                return;
            }
            int count = 0;
            ContentValues[] contentValueses = new ContentValues[arrSize];
            for (Map.Entry<String, ContentValues> entry : selectedContacts.entrySet()) {
                contentValueses[count] = entry.getValue();
                count++;
            }
            for (Map.Entry<Long, ContentValues> integerContentValuesEntry : pickedContactsById.entrySet()) {
                contentValueses[count] = integerContentValuesEntry.getValue();
                count++;
            }
            Intent result = new Intent();
            result.putExtra("multiple_pick_contacts", contentValueses);
            // Returning finishes the screen at once, so picker results are returned without going
            // back to the list.
            result.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        this.appContext = getActivity().getApplicationContext();
        this.loaderManager = getActivity().getSupportLoaderManager();
        this.contactAdapter = new ContactListAdapter(appContext, null);
        this.searchAdapter = new SearchContactAdapter(appContext);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the old cursor so the adapter holds no closed data.
        contactAdapter.changeCursor(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment framework attaches the root view itself.
        View rootView = inflater.inflate(R.layout.contact_list_layout, null);
        // Reset here so a recreated view accepts debounced queries again.
        isDestroyed = false;
        //loading
        loadingView = UiUtilities.findView(rootView, R.id.loading);
        emptyTipView = (CustomMzPAGEmptyLayout) UiUtilities.findView(rootView, R.id.contact_empty_tip);
        emptyTouchView = UiUtilities.findView(rootView, R.id.contact_empty_view_for_touch);
        searchEmptyTipView = (CustomMzPAGEmptyLayout) UiUtilities.findView(rootView, R.id.search_empty_tip);
        searchEmptyTipView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        recyclerView = (FastLetterRecyclerView) UiUtilities.findView(rootView, R.id.recyclerview);
        fastScrollLetter = (FastScrollLetter) UiUtilities.findView(rootView, R.id.fastscroller);
        contactAdapter.setFastScrollLetter(fastScrollLetter);
        fastScrollLetter.setIntervalHide(0);
        contactAdapter.setRecyclerView(recyclerView);
        searchBarView = (SearchBarView) UiUtilities.findView(rootView, R.id.search_bar_view);
        // The phone-contact header is inflated on its own and wrapped in a view holder, so search
        // mode can remove and re-add it.
        phoneContactHeader = inflater.inflate(R.layout.contact_picker_list_phone_contact_header, null);
        phoneContactHeader.setOnClickListener(this);
        headerViewHolder = new SimpleViewHolder(phoneContactHeader);
        selectedPhoneCountView = phoneContactHeader.findViewById(R.id.selected_phone_contact_count);
        contentEmptyView = UiUtilities.findView(rootView, R.id.content_empty);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        avatarLoader.destroy();
        if (avatarManager != null) {
            avatarManager.unregisterStyleObserver();
        }
        this.loaderManager.destroyLoader(CONTACT_LIST_ID);
        if (searchAdapter != null) {
            searchAdapter.clearCaches();
            searchAdapter = null;
        }
        selectedContacts.clear();
        pickedContactsById.clear();
        newlySelectedContacts.clear();
        preselectedAddresses.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader with this id, so resuming rebinds callbacks without
        // a new query.
        loaderManager.initLoader(CONTACT_LIST_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ContactListAdapter.MailContactCursorLoader(appContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        loadingView.setVisibility(View.GONE);
        // The header is made visible only if it is attached, which is the case outside search.
        if (recyclerView.getHeaderViewsCount() > 0) {
            phoneContactHeader.setVisibility(View.VISIBLE);
        }
        contactAdapter.changeCursor(cursor);
        contactAdapter.notifyDataSetChanged();
        applyPreselectedContacts();
        restoreCheckedState();
        // While searching, the empty tips follow the filter results rather than the full list.
        if (!isSearching()) {
            searchEmptyTipView.setVisibility(View.GONE);
            if (cursor != null && cursor.getCount() != 0) {
                emptyTipView.setVisibility(View.GONE);
            } else {
                emptyTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the drawable on each visible row whose tag equals key; rows off screen pick up the
     * image when they are bound again.
     */
    public void setContactPhoto(String key, Drawable drawable) {
        if (key == null) {
            return;
        }
        int firstPosition = recyclerView.getFirstPosition();
        int lastPosition = recyclerView.getLastPosition();
        // Only the rows currently on screen are updated
        for (int position = firstPosition; position <= lastPosition; position++) {
            // Child index is the offset from the first visible position; for first 10 and last 15,
            // children 0 to 5 are checked.
            View child = recyclerView.getChildAt(position - firstPosition);
            if (child != null && key.equals((String) child.getTag())) {
                ((CircleImageView) child.findViewById(R.id.contact_photo)).setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == phoneContactHeader && !isSearching()) {
            Intent intent = new Intent("flyme.intent.action.MULTIPLE_PICK");
            intent.putExtras(pickExtras);
            intent.setType("vnd.android.cursor.dir/email_v2");
            try {
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                // If the first action cannot be started, the same intent is retried with the
                // android.intent.action.MULTIPLE_PICK action.
                intent.setAction("android.intent.action.MULTIPLE_PICK");
                startActivityForResult(intent, 0);
            }
        }
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Outside search, back closes the screen; inside search it leaves search 50 ms later on the
     * calling thread's looper.
     */
    public void handleBackPress() {
        if (!isSearching()) {
            activity.finish();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitSearch(true);
                }
            }, 50);

        }
    }

    /**
     * Leaves search mode if it is active.
     *
     * @return false if search mode was left, true otherwise
     */
    public boolean allowBackPress() {
        if (isSearching()) {
            exitSearch(true);
            return false;
        }
        return true;
    }


    /**
     * Pauses avatar loading while the list is dragged or settling and resumes it when idle, so
     * images load only once scrolling stops.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    avatarLoader.setPaused(false);
                    break;

                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    avatarLoader.setPaused(true);
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public void onFilterComplete(int count) {
        MultiCursorPartitionAdapter adapter;
        if (!isSearching()) {
            searchEmptyTipView.setVisibility(View.GONE);
            return;
        }
        adapter = searchAdapter;
        if (adapter != null && adapter.getItemCount() == 0) {
            searchEmptyTipView.setVisibility(View.VISIBLE);
        } else {
            searchEmptyTipView.setVisibility(View.GONE);
        }
        emptyTipView.setVisibility(View.GONE);
        // Result positions change with every filter, so old checks are cleared before selected
        // addresses are re-checked in their new rows.
        recyclerView.clearChoices();
        restoreCheckedState();
        updateTitle(selectedContacts.size());
    }

    @Override
    public void onTrimMemory(int level) {
        // At trim level 60 and above, every cached avatar is dropped.
        if (level >= 60 && avatarLoader != null) {
            avatarLoader.clearAll();
        }
    }

    /**
     * Listener given to the search adapter; like onFilterComplete it re-checks selected rows and
     * toggles the search empty tip, but it does not clear old checks or update the title.
     */
    private Filter.FilterListener filterListener = new Filter.FilterListener() {
        @Override
        public void onFilterComplete(int count) {
            if (!isSearching()) {
                searchEmptyTipView.setVisibility(View.GONE);
                return;
            }
            restoreCheckedState();
            if (searchAdapter != null && searchAdapter.getItemCount() == 0) {
                searchEmptyTipView.setVisibility(View.VISIBLE);
                emptyTipView.setVisibility(View.GONE);
            } else {
                searchEmptyTipView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        RecyclerPinnedHeaderDecoration pinnedHeaderDecoration = new MyRecyclerPinnedHeaderDecoration(contactAdapter);
        pinnedHeaderDecoration.setPinnedHeaderListener(
                new RecyclerPinnedHeaderDecoration.OnPinnedHeaderChangeListener() {
                    @Override
                    public void OnPinnedHeaderChange(RecyclerView recyclerView,
                                                     View pinnedHeaderView,
                                                     int pinnerHeaderID,
                                                     long pinnerHeaderDisplayID,
                                                     View currentView,
                                                     int currentID,
                                                     long currentDisplayID) {
                        // A pinned header tagged with a string makes the fast-scroll bar highlight
                        // that letter.
                        Object tag = pinnedHeaderView.getTag();
                        if (tag instanceof String) {
                            fastScrollLetter.getNavigationLayout().setCurrentLetter((String) tag);
                        }
                    }
                });
        recyclerView.addItemDecoration(pinnedHeaderDecoration);
        recyclerView.setPinnedHeaderDecoration(pinnedHeaderDecoration);
        // The phone-contact header is the first list row, so adapter positions sit one below list
        // positions.
        recyclerView.addHeaderView(headerViewHolder, false);
        recyclerView.setVerticalScrollbarPosition(10);
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        recyclerView.setAdapter(contactAdapter);
        recyclerView.setChoiceMode(5);
        recyclerView.setOverScrollEnable(false);
        selectionCallback = new SelectionModeCallback();
        recyclerView.setMultiChoiceModeListener(selectionCallback);
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.R)
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (firstLayout) {
                    firstLayout = false;
                    emptyTipView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int emptyMeasuredHeight = emptyTipView.getMeasuredHeight();
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    // The free height above the empty tip is split 0.82 to 1 with the space below,
                    // minus the view's top; for a 2000 px window, a 200 px tip and a top of 100,
                    // the padding is 1800 × 0.82 / 1.82 − 100 ≈ 711.
                    final int windowHeight = (int) (((wm.getCurrentWindowMetrics().getBounds().height() - emptyMeasuredHeight) * 0.82) / 1.82 - contentEmptyView.getTop());
                    contentEmptyView.setPadding(0, windowHeight, 0, 0);
                }
            }
        });
        recyclerView.setEnableDragSelection(true);
        searchBarView.addTextWatcher(searchTextWatcher);
        searchAdapter.setFilterListener(filterListener);
        bindAvatarLoaders();
        // Extra bottom padding keeps the last rows clear of the bottom menu.
        int bottomBarHeight = getResources().getDimensionPixelOffset(R.dimen.mz_bottom_menu_height);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom() + bottomBarHeight);
        loadingView.setVisibility(View.GONE);
        contactListHandler = new ContactListHandler(this);
        emptyTouchView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Right after an edit the touch is ignored, so the keyboard stays open while
                // typing.
                if (textChanged) {
                    return false;
                }
                setSearchBarState(false);
                return false;
            }
        });

        // Addresses are lowercased here to match the lowercase keys used for selectedContacts.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("multiple_pick_contacts")) {
                Parcelable[] preselectedContacts = arguments.getParcelableArray("multiple_pick_contacts");
                if (preselectedContacts != null && preselectedContacts.length > 0) {
                    for (Parcelable contact : preselectedContacts) {
                        ContentValues value = (ContentValues) contact;
                        String address = value.getAsString("address");
                        preselectedAddresses.add(address.toLowerCase());
                    }
                }
            }
        }
    }

    /**
     * Drives the multi-choice action mode: its custom title view shows the selected count, a
     * select-all toggle and a close button, and its add item returns the selection.
     */
    private class SelectionModeCallback implements MzRecyclerView.MultiChoiceModeListener {
        private MenuItem addMenuItem;

        /**
         * The add item is enabled only while at least one contact is selected.
         */
        private void updateActionItemState(int checkedCount) {
            boolean enabled = checkedCount > 0;
            if (addMenuItem != null) {
                addMenuItem.setEnabled(enabled);
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        @SuppressLint("RestrictedApi")
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            multiChoiceView = new MultiChoiceView(getActivity());
            ((TextView) multiChoiceView.getSelectAllView()).setText(R.string.mz_action_bar_multi_choice_select_all);
            multiChoiceView.setOnCloseItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the action mode closes the whole screen without setting a result.
                    activity.finish();
                }
            });
            multiChoiceView.setOnSelectAllItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int headerTotal = recyclerView.getHeaderViewsCount();
                    // All non-header rows checked means the tap deselects; otherwise it selects
                    // every row of the active adapter.
                    if (recyclerView.getAdapter().getItemCount() - headerTotal == recyclerView.getCheckedItemCount()) {
                        recyclerView.unCheckedAll();
                        if (!isSearching()) {
                            selectedContacts.clear();
                        } else {
                            for (Map.Entry<String, ContentValues> entry : newlySelectedContacts.entrySet()) {
                                if (selectedContacts.containsKey(entry.getKey())) {
                                    selectedContacts.remove(entry.getKey());
                                }
                            }
                            newlySelectedContacts.clear();
                        }
                        ((TextView) v).setText(R.string.mz_action_bar_multi_choice_select_all);
                    } else {
                        recyclerView.checkedAll();
                        // Positions here are adapter positions, so the loop bound subtracts the
                        // header rows.
                        for (int position = 0; position < recyclerView.getAdapter().getItemCount() - headerTotal; position++) {
                            ContactAdapter adapter = isSearching() ? searchAdapter : contactAdapter;
                            String lowerCaseAddress = adapter.getLowercaseAddress(position);
                            if (!selectedContacts.containsKey(lowerCaseAddress)) {
                                String displayName = adapter.getName(position);
                                String address = adapter.getAddress(position);
                                ContentValues value = new ContentValues();
                                value.put("displayName", displayName);
                                value.put("address", address);
                                selectedContacts.put(lowerCaseAddress, value);
                                newlySelectedContacts.put(lowerCaseAddress, value);
                            }
                        }
                        ((TextView) v).setText(R.string.select_all_not);
                    }
                    updateActionItemState(ContactPickerFragment.this.selectedContacts.size());
                    updateTitle(ContactPickerFragment.this.selectedContacts.size());
                }
            });
            mode.setCustomView(multiChoiceView);
            activity.getMenuInflater().inflate(R.menu.contact_adding_options, menu);
            addMenuItem = menu.findItem(R.id.add_contact);
            ((MenuItemWrapperICS) addMenuItem).setTitleColor(getResources().getColorStateList(R.color.textview_selector_theme_color));
            // The title starts at zero because nothing is checked when the mode begins.
            updateActionItemState(recyclerView.getCheckedItemCount());
            updateTitle(0);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.add_contact) {
                int arrSize = selectedContacts.size();
                if (arrSize != 0) {
                    int count = 0;
                    int bytesLen = 0;
                    ContentValues[] contentValueses = new ContentValues[arrSize];
                    for (Map.Entry<String, ContentValues> entry : selectedContacts.entrySet()) {
                        contentValueses[count] = entry.getValue();
                        // Sums the byte lengths of all addresses to size the result extra.
                        bytesLen += contentValueses[count].getAsString("address").getBytes().length;
                        count++;
                    }
                    Intent intent = new Intent();
                    // If the addresses total 512 KiB or more, the array is left out and the intent
                    // is returned without it.
                    if (bytesLen < 512 * 1024) {
                        intent.putExtra("multiple_pick_contacts", contentValueses);
                    }
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
            return true;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            String displayName;
            String address;
            ContentValues value;
            String lowerCaseAddress;
            int total = recyclerView.getHeaderViewsCount();
            int adapterPosition = position - total;
            if (adapterPosition == -1 && !isSearching()) {
                Intent intent = new Intent("flyme.intent.action.MULTIPLE_PICK");
                intent.putExtras(pickExtras);
                intent.setType("vnd.android.cursor.dir/email_v2");
                try {
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    intent.setAction("android.intent.action.MULTIPLE_PICK");
                    startActivityForResult(intent, 0);
                }
                return;
            } else if (adapterPosition >= 0) {
                ContactAdapter activeAdapter = isSearching() ? searchAdapter : contactAdapter;
                lowerCaseAddress = activeAdapter.getLowercaseAddress(adapterPosition);
                if (checked) {
                    // Checking an address that is already selected leaves the first stored entry
                    // in place.
                    if (!selectedContacts.containsKey(lowerCaseAddress)) {
                        displayName = activeAdapter.getName(adapterPosition);
                        address = activeAdapter.getAddress(adapterPosition);
                        value = new ContentValues();
                        value.put("displayName", displayName);
                        value.put("address", address);
                        selectedContacts.put(lowerCaseAddress, value);
                        newlySelectedContacts.put(lowerCaseAddress, value);
                    }
                } else {
                    selectedContacts.remove(lowerCaseAddress);
                    newlySelectedContacts.remove(lowerCaseAddress);
                }
            }
            int selectedCount = selectedContacts.size();
            updateTitle(selectedCount);
            updateActionItemState(selectedCount);
            // The select-all label switches to its deselect text only when this change checked a
            // row and every non-header row is now checked.
            int selectAllTextResId = recyclerView.getCheckedItemCount() == recyclerView.getCount() - total && checked ?
                    R.string.select_all_not : R.string.mz_action_bar_multi_choice_select_all;
            ((TextView)multiChoiceView.getSelectAllView()).setText(selectAllTextResId);
        }
    }
}
