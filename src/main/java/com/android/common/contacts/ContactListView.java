/*
 * A flow layout that holds one view per contact entry, then a typed-text edit field, then a label
 * that counts hidden entries. Typed text becomes an entry when a separator is typed, Enter is
 * pressed, focus leaves the field or a suggestion is picked from the drop-down. Each entry is
 * measured as it is added; when collapsing is on and the row would overflow, the entry is hidden
 * and counted in the label instead. Entries whose contact id is -1 or 0 are queued through the
 * handler to a background contacts query and replaced when results return. Selecting an entry
 * highlights it and may open a popup of alternates loaded off the main thread. Children are kept
 * in this order: an optional prefix view, then mEntryCount entries, then the edit field, then the
 * collapsed label, and index arithmetic throughout depends on it.
 */
package com.android.common.contacts;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.contacts.ContactEntry.ContactEntryType;
import com.meizu.commonwidget.CompositeCursorAdapterMz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * A customized layout that serves as detailed view of the recipients of the
 * message and provides a drop down list of suggestions to the user.
 */
public class ContactListView extends FlowLayout {
    /**
     * The contact entry type.
     */
    private ContactEntryType mContactType;

    /**
     * Query to filter contacts.
     */
    private Queries.Query mQuery;

    /**
     * The handler that is used to do contacts query.
     */
    private final Handler mHandler;

    /**
     * Total measured width of the added contact list items.
     */
    private int mListWidth;

    /**
     * The width of whole ContactListView.
     */
    private int mTotalWidth;

    /**
     * A collapsed widget to display hidden contacts in one line.
     */
    private ContactCollapsed mCollapsed;

    /**
     * Flag to indicate that contact list view collapses views by default.
     */
    private boolean mIsCollapseViews;

    /**
     * Listener to be invoked when editing focus changes.
     */
    private OnEditFocusListener mEditFocusListener;

    /**
     * The selected contact list item.
     */
    private ContactListItem mSelectedItem;

    /**
     * Drop down list anchored to the contact list item, for alternate contact
     * methods
     */
    private ListPopupWindow mAlternatesPopup;

    /**
     * Listener to be invoked when quick contact is to be shown for compose
     * view.
     */
    private OnShowQuickContactListener mShowQuickContactListener;

    /**
     * The total number of entries.
     */
    private int mEntryCount;

    /**
     * Flag to track empty entry string.
     */
    private boolean mEmptyFlag;

    /**
     * Layout inflater.
     */
    private LayoutInflater mInflater;

    /**
     * Hint text to be shown in the compose view.
     */
    private String mHintText;

    /**
     * The input manager.
     */
    private InputMethodManager mInputManager;

    /**
     * The adapter for drop down.
     */
    private BaseFilterAdapter mAdapter;

    /**
     * The listener that will be invoked when the compose view is updated.
     */
    private OnUpdateListener mUpdateListener;

    /**
     * Whether contacts query is enabled or not.
     */
    private boolean mContactsQueryEnabled;

    /**
     * Context to be used by the view.
     */
    private Context mContext;

    /**
     * The configuration preferences for the view.
     */
    private ContactListConfiguration mConfig;

    /**
     * Whether to show contact photos.
     */
    private boolean mShowPhotos;

    /**
     * The edit field that text is typed into.
     */
    private ContactListViewTextView mEdit;

    /**
     * Vertical offset for the alternate contacts list.
     */
    private int mAlternatesPopupVerticalOffset;

    /**
     * Allow the entire view to be editable.
     */
    private boolean mEditable;

    /**
     * To track the touch delegate.
     */
    private TouchDelegate mTouchDelegate;

    /**
     * Listener invoked when an entry is clicked.
     */
    private View.OnClickListener mItemClickListener;

    /**
     * Accessibility strings for voice over to say when user selects an item in
     * the ContactListView.
     */
    private String mContactSelectedAnnouncement;

    /**
     * Accessibility strings for voice over to say when user deletes an item
     * from the ContactListView.
     */
    private String mContactDeletedAnnouncement;

    /**
     * Accessibility strings for voice over to say when an item is added to
     * the ContactListView.
     */
    private String mContactAddedAnnouncement;

    /**
     * Optional view shown before the entries; its content description is used
     * for accessibility.
     */
    private View mPrefixView;

    /**
     * The number of prefix views placed before the entries.
     */
    private int mPrefixViewCount;

    /**
     * Separators to terminate tokens.
     */
    private String[] mSeparators;

    /**
     * Caps how many addresses are bound into one IN(...) clause in getContactsFromDb; for example,
     * 120 addresses are queried in batches of 50, 50 and 20.
     */
    private static final int MAX_QUERY_PARAMS = 50;
    /**
     * Scheme of the URI built from an entry's content data when asking the contacts app to show or
     * create a contact.
     */
    private static final String MAILTO_SCHEME = "mailto";

    /**
     * All three constructors set the same defaults before initializeComponents; the query starts
     * as EMAIL and is replaced once the styled contact type is applied.
     */
    public ContactListView(Context context) {
        super(context);
        mEntryCount = 0;
        mEmptyFlag = false;
        mHandler = new Handler();
        mSelectedItem = null;
        mHintText = "";
        mQuery = Queries.EMAIL;
        mListWidth = 0;
        mTotalWidth = 0;
        initializeComponents(context, null);
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEntryCount = 0;
        mEmptyFlag = false;
        mHandler = new Handler();
        mSelectedItem = null;
        mHintText = "";
        mQuery = Queries.EMAIL;
        mListWidth = 0;
        mTotalWidth = 0;
        initializeComponents(context, attrs);
    }

    public ContactListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mEntryCount = 0;
        mEmptyFlag = false;
        mHandler = new Handler();
        mSelectedItem = null;
        mHintText = "";
        mQuery = Queries.EMAIL;
        mListWidth = 0;
        mTotalWidth = 0;
        initializeComponents(context, attrs);
    }

    /**
     * Hides the edit field entirely when false. The same flag also gates selecting entries by
     * touch, Ctrl+X and delete keys, committing from the drop-down, and, inverted, whether tapping
     * an entry opens the contact card.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        mEdit.setVisibility(mEditable ? View.VISIBLE : View.GONE);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        mUpdateListener = listener;
    }

    public void setOnEditFocusChangedListener(OnEditFocusListener listener) {
        mEditFocusListener = listener;
    }

    /**
     * Only affects entry views built after this call, and is combined with the per-entry photo
     * flag in constructAddressListItem.
     */
    public void showPhotos(boolean enabled) {
        mShowPhotos = enabled;
    }

    /**
     * After the adapter is installed, the current query is pushed to it, which only takes effect
     * when it is a BaseFilterAdapter.
     */
    public <T extends ListAdapter & Filterable> void setFilterAdapter(T adapter) {
        mEdit.setAdapter(adapter);
        updateFilterQuery();
    }

    public ContactEntryType getContactType() {
        return mContactType;
    }

    /**
     * Phone and email map to their queries; any other enum value keeps whatever query was set
     * before, but the adapter is still refreshed with it.
     */
    public void setContactType(ContactEntryType contactType) {
        mContactType = contactType;
        switch (mContactType) {
            case PHONE_NUMBER:
                mQuery = Queries.PHONE;
                break;
            case EMAIL_ADDRESS:
                mQuery = Queries.EMAIL;
                break;
            default:
                break;
        }
        updateFilterQuery();
    }

    /**
     * Keeps the suggestion adapter's query in step with mQuery; non-BaseFilterAdapter adapters are
     * left untouched.
     */
    private void updateFilterQuery() {
        ListAdapter adapter = mEdit.getAdapter();
        if (adapter != null && adapter instanceof BaseFilterAdapter) {
            ((BaseFilterAdapter) adapter).setQuery(mQuery);
        }
    }

    /**
     * Order matters here: mEdit must exist before setEditable runs, the edit field is added before
     * the collapsed label so entries can be inserted ahead of both, and the adapter is installed
     * before setContactType so the chosen query reaches it.
     */
    private void initializeComponents(Context context, AttributeSet attributeSet) {
        mContext = context;
        mConfig =  new ContactBubbleConfiguration(context);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mInputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        setFocusable(true);
        setAddStatesFromChildren(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        // The field is inflated without a parent, so layout params are set explicitly below before
        // it is added.
        mEdit = (ContactListViewTextView) mInflater.inflate(R.layout.contact_list_edit, null);
        mEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEdit.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mEdit.setOnKeyListener(mEditKeyListener);
        mEdit.setOnFocusChangeListener(mEditFocusChangeListener);
        mEdit.addTextChangedListener(mTextWatcher);
        mEdit.setOnClickListener(mOnClickEditListener);

        mEdit.setOnItemClickListener(mOnDropDownItemClickListener);
        // Anchors the suggestion drop-down to this whole view rather than to the small edit field.
        mEdit.setDropDownAnchor(this.getId());
        mEdit.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (attributeSet != null) {
            // When inflated from XML, the view's style resource is also applied as the edit
            // field's text appearance.
            int resId = attributeSet.getStyleAttribute();
            mEdit.setTextAppearance(context, resId);
        }
        mEdit.setHintTextColor(getResources().getColor(R.color.text_hint_color));

        addView(mEdit);
        mCollapsed = addCollapsedContactItem();

        setOnClickListener(mOnClickListener);

        mAlternatesPopup = new ListPopupWindow(mContext);
        mAlternatesPopup.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.dialog_full_amazon_light));
        mAlternatesPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mAlternatesPopup.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
        // Pixel offset placing the alternates popup below the anchored entry view.
        mAlternatesPopupVerticalOffset = ContactUtilsImpl.getScaledPixelSize(mContext
                .getResources(), R.dimen.contact_dropdown_vertical_offset);
        // Styled values are read by index: photos, editable and contacts query default to true,
        // the hint defaults to null, and a hint color of -1 is the default that means "keep the
        // resource color".
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ContactListView);
        mShowPhotos = a.getBoolean(0, true);
        setEditable(a.getBoolean(1, true));
        mContactsQueryEnabled = a.getBoolean(2, true);
        mHintText = a.getString(3);
        if (mHintText != null) {
            mEdit.setHint(mHintText);
        }
        int hintTextColor = a.getColor(4, -1);
        if (hintTextColor != -1) {
            mEdit.setHintTextColor(hintTextColor);
        }
        // Contact type 0 selects email and 1 selects phone; any other value also falls back to
        // email.
        int contactType = a.getInt(5, 0);
        ContactEntryType type = null;
        switch (contactType) {
            case 0:
                type = ContactEntryType.EMAIL_ADDRESS;
                break;
            case 1:
                type = ContactEntryType.PHONE_NUMBER;
                break;
            default:
                type = ContactEntryType.EMAIL_ADDRESS;
                break;
        }
        // The adapter is kept in mAdapter so a later setContactListConfiguration can hand it the
        // new configuration.
        mAdapter = new BaseFilterAdapter(mContext);
        mAdapter.setContactListConfiguration(mConfig);
        setFilterAdapter(mAdapter);
        setContactType(type);
        // Recycled only after the last styled value has been read.
        a.recycle();

        // Separators checked by the text watcher to decide when a typed character ends an entry.
        mSeparators = mContext.getResources().getStringArray(R.array.contact_item_separators);
        mContactSelectedAnnouncement = mContext.getResources().getString(
                R.string.contact_selected);
        mContactDeletedAnnouncement = mContext.getResources().getString(R.string.contact_deleted);
        mContactAddedAnnouncement = mContext.getResources().getString(R.string.contact_added);
    }

    /**
     * Rebuilds the touch delegate to cover the whole view and route touches to the edit field;
     * onTouchEvent only uses it while this view has focus.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Rect r = new Rect(0, 0, w, h);
        mTouchDelegate = new TouchDelegate(r, mEdit);
    }

    /**
     * The first touch after collapsing expands everything: the label is hidden and every entry
     * made visible. While focused, the touch is always consumed, the keyboard is shown on lift,
     * and the caret moves to the end of the text.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = true;
        if (mIsCollapseViews && mCollapsed != null) {
            mIsCollapseViews = false;
            mCollapsed.setVisibility(View.GONE);
            showAllEntries();
        }
        if (hasFocus()) {
            if (event.getAction() == MotionEvent.ACTION_UP && mInputManager != null) {
                mInputManager.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
            }

            if (mTouchDelegate != null) {
                mTouchDelegate.onTouchEvent(event);
            }

            if (mEditable) {
                mEdit.setSelection(mEdit.getText().length());
            }
        }
        else {
            // When not focused, default handling runs, which fires mOnClickListener and moves
            // focus into the edit field.
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    /**
     * Call the update listener code. It also refreshes the content description
     * for accessibility.
     */
    private void fireOnUpdate(boolean added) {
        if (mUpdateListener != null) {
            mUpdateListener.onUpdate(this, added);
        }
        populateContentDescription();
    }

    /**
     * A listener that will be invoked when a user chooses from the list of
     * suggestion.
     */
    private void fireOnDropDownEntryClick(ContactEntry entry) {
        if (mUpdateListener != null) {
            mUpdateListener.onDropDownEntryClick(this, entry);
        }
        announceForAccessibility(String.format(mContactAddedAnnouncement, entry.getDisplayName()));
    }

    /**
     * Reports focus changes of the edit field only, not of entry views.
     */
    private void fireUpdateFocus(boolean hasFocus) {
        if (mEditFocusListener != null) {
            mEditFocusListener.onEditFocusChange(this, hasFocus);
        }
    }

    private void showKeyboard() {
        mInputManager.showSoftInput(mEdit, 0);
    }

    /**
     * Commits the text in the compose view edit field to the view.
     */
    public void commitText() {
        // Trims and formats the typed text through the configuration; empty text does nothing, and
        // if the configuration returns no entry the text stays in the field. On success the entry
        // is added, the field is cleared and listeners are told.
        String text = mConfig.formatCommittedText(mEdit.getText().toString().trim());
        if (!TextUtils.isEmpty(text)) {
            ContactEntry entry = mConfig.createTempContactEntry(text, mContactType);
            if (entry != null) {
                announceForAccessibility(String.format(mContactAddedAnnouncement,
                        entry.getContactData()));
                addEntry(entry);
                // Clearing the field re-enters the text watcher, which sets mEmptyFlag to true, so
                // it is reset to false on the next line; the following delete key then selects the
                // last entry instead of being swallowed.
                mEdit.setText(null);
                mEmptyFlag = false;
                if (mUpdateListener != null) {
                    mUpdateListener.onCommitText(this, entry);
                }
            }
        }
    }

    /**
     * Available width excludes the prefix view. Since mTotalWidth starts at 0, the first measure
     * with a real width also triggers the rebuild, as does any later change such as rotation.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int totalWidth = getMeasuredWidth();
        if (mPrefixView != null) {
            totalWidth -= mPrefixView.getMeasuredWidth();
        }
        if (totalWidth != mTotalWidth) {
            handleOrientationChange(totalWidth);
        }
    }

    /**
     * Snapshots the entries, removes all entry views and the collapsed label, then re-adds them so
     * each collapse decision uses the new width. The old selected view has been removed by then,
     * so the selection is found again among the new views by display name and contact data.
     */
    private void handleOrientationChange(int totalWidth) {
        mTotalWidth = totalWidth;

        ContactEntry[] entries = getEntries();

        removeContactListItems();
        addEntries(entries);

        if (mSelectedItem != null) {
            ContactListItem tmp_selectedItem = getSelectedView(
                    mSelectedItem.getContactEntry().getDisplayName(),
                    mSelectedItem.getContactEntry().getContactData());
            dismissAlternatesPopup();
            clearSelection();
            if (tmp_selectedItem != null) {
                selectEntry(tmp_selectedItem);
            }
        }
    }

    /**
     * Returns the first entry view whose data and display name both match, or null when either
     * argument is null or nothing matches.
     */
    private ContactListItem getSelectedView(String name, String address) {
        if (name == null || address == null) {
            return null;
        }
        ContactListItem selected = null;
        for (int i = 0; i < getChildCount(); i++) {
            ContactListItem itemView = getEntryViewAt(i);
            if (itemView == null) {
                continue;
            }
            ContactEntry entry = itemView.getContactEntry();
            if (address.equals(entry.getContactData()) && name.equals(entry.getDisplayName())) {
                selected = itemView;
                break;
            }
        }
        return selected;
    }

    /**
     * Only makes entries visible; the collapsed label's count and visibility are handled by the
     * caller.
     */
    private void showAllEntries() {
        for (int i = 0; i < getChildCount(); i++) {
            ContactListItem itemView = getEntryViewAt(i);
            if (itemView == null) {
                continue;
            }
            itemView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The separator is drawn only on the last entry, found at index prefix count + entry count -
     * 1; for example, with a prefix and 3 entries that is child 3.
     */
    private void updateRecipientsSeparatorVisibility(int visibility) {
        if (mEntryCount > 0 && !TextUtils.isEmpty(mConfig.getSeperator())) {
            final View view = getChildAt(mPrefixViewCount + mEntryCount - 1);
            if (view instanceof ContactListItem) {
                final ContactListItem lastItem = (ContactListItem) view;
                lastItem.updateRecipientsSeparator(visibility);
            }
        }
    }

    public void setOnShowQuickContactListener(OnShowQuickContactListener l) {
        mShowQuickContactListener = l;
    }

    /**
     * Returns true without acting when the view is editable or the view is not an entry, so
     * callers treat the event as handled either way.
     */
    private boolean showQuickContactOrCreateOne(View v) {
        boolean touchHandled = true;
        if (!mEditable && v instanceof ContactListItem) {
            ContactListItem itemView = (ContactListItem) v;
            ContactEntry entry = itemView.getContactEntry();
            touchHandled = showQuickContactOrCreateOne(entry, mContext, mShowQuickContactListener, false, v);
        }
        return touchHandled;
    }

    public static boolean showQuickContactOrCreateOne(ContactEntry entry, Context context,
            OnShowQuickContactListener l, boolean preferQuickContact) {
        return showQuickContactOrCreateOne(entry, context, l, preferQuickContact, null);
    }

    /**
     * With preferQuickContact, an insert-or-edit intent is built on the entry's lookup URI;
     * otherwise a show-or-create intent is built on a mailto URI of the content data. It returns
     * false only for a null entry.
     */
    @SuppressWarnings("deprecation")
    public static boolean showQuickContactOrCreateOne(ContactEntry entry, Context context,
            OnShowQuickContactListener l, boolean preferQuickContact, View view) {
        boolean touchHandled = false;
        if (entry != null) {
            if (l != null) {
                l.onShowQuickContact();
            }
            Intent intent;
            if (preferQuickContact) {
                intent = new Intent(Intent.ACTION_INSERT_OR_EDIT, entry.mLookupUri);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            }
            else {
                Uri uri = Uri.fromParts(MAILTO_SCHEME, entry.mContentData, null);
                intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, uri);
            }

            // Source bounds are given in window coordinates so the launched activity can position
            // itself relative to the tapped entry.
            if(view != null) {
                final int[] pos = new int[2];
                view.getLocationInWindow(pos);
                final Rect rect = new Rect();
                rect.left = pos[0];
                rect.top = pos[1];
                rect.right = pos[0] + view.getWidth();
                rect.bottom = pos[1] + view.getHeight();
                intent.setSourceBounds(rect);
            }

            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, entry.mContentData);
            String displayName = entry.mDisplayName;
            // A null or blank display name is replaced by the content data, so the contact form
            // always gets some name.
            if (displayName == null || TextUtils.isEmpty(displayName.trim())) {
                intent.putExtra(ContactsContract.Intents.Insert.NAME, entry.mContentData);

            } else {
                intent.putExtra(ContactsContract.Intents.Insert.NAME, displayName);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(intent);
            touchHandled = true;
        }
        return touchHandled;
    }

    /**
     * Process the text in the edit field, convert it to a contact entry and
     * reset the text.
     */
    public void processUnCommitedText() {
        // Skips committing when the text watcher last saw only whitespace in the field.
        if (!mEmptyFlag) {
            commitText();
        }
    }

    /**
     * Delete the selected entry.
     *
     * @return true if an item was deleted
     */
    private boolean deleteEntry() {
        // Removes the selected entry, then commits any typed text and returns focus to the edit
        // field; returns false and does nothing else when nothing was selected.
        boolean foundSelection = deleteSelection();
        if (foundSelection) {
            commitText();
            mEdit.requestFocus();
        }
        return foundSelection;
    }

    /**
     * Select the specified entry.
     *
     * @param position the entry's index
     */
    private void selectEntry(int position) {
        // The position is a child index, prefix included, and the child there must be an entry
        // view for the cast to succeed.
        clearSelection();
        ContactListItem v = (ContactListItem) getChildAt(position);
        selectEntry(v);
    }

    /**
     * Marks the entry selected and hides the caret. When alternates are enabled, a contact id of
     * -1 opens no popup, 0 opens a popup listing just this entry, and any other id loads
     * alternates in the background.
     */
    private void selectEntry(ContactListItem v) {
        mSelectedItem = v;
        if (v != null) {
            v.setSelected(true);
            mEdit.setCursorVisible(false);
            if (mConfig.shouldShowAlternateOptions()) {
                ContactEntry entry = v.getContactEntry();
                long contactId = entry.mContactsContractContactId;
                if (contactId != -1) {
                    if (contactId == 0) {
                        showSingleEntryPopup(v);
                    }
                    else {
                        showAlternatesPopup(v);
                    }
                }
            }
        }
    }

    /**
     * Set the {@link Account} as the preferred {@link Account} for displaying first
     * in suggestion results.
     */
    public void setPreferredAccountForSuggestions(Account account) {
        // Passes the account to the suggestion adapter only when it is a BaseFilterAdapter.
        ListAdapter adapter = mEdit.getAdapter();
        if (adapter != null && adapter instanceof BaseFilterAdapter) {
            ((BaseFilterAdapter) adapter).setAccount(account);
        }
    }

    /**
     * Clear/reset the resources used by the filter adapter.
     */
    public void clearFilterAdapterResources() {
        // Only acts when the suggestion adapter is the composite cursor adapter; its partitions
        // are cleared.
        ListAdapter adapter = mEdit.getAdapter();
        if (adapter != null && adapter instanceof CompositeCursorAdapterMz) {
            ((CompositeCursorAdapterMz) adapter).clearPartitions();
        }
    }

    /**
     * Builds a one-row popup from the entry itself; picking that row only deselects the entry and
     * restores the caret.
     */
    private void showSingleEntryPopup(final ContactListItem v) {
        dismissAlternatesPopup();
        final ContactEntry entry = v.getContactEntry();
        final GeneratedRecipientAdapter adapter =
            new GeneratedRecipientAdapter(getContext(), R.layout.recipient_dropdown_item, entry);
        mAlternatesPopup.setAdapter(adapter);
        mAlternatesPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clearSelection();
                mEdit.setCursorVisible(true);
            }
        });
        setupAndShowPopup(v);
        ListView listView = mAlternatesPopup.getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Single-choice mode with row 0 checked highlights the entry's current value.
        listView.setItemChecked(0, true); //highlight 0th item.
    }

    /**
     * Gets a cursor over the entries that belong to the given contact,
     * deduplicated by their destination.
     *
     * @param superPrimaryId the contact id to look up
     * @return the deduplicated cursor, or null if the query failed
     */
    private Cursor getAlternatesCursor(long superPrimaryId) {
        // Runs on a background thread. It queries the current query's content URI, including
        // hidden rows, for rows whose sixth projection column equals the given id. Rows are then
        // copied into a matrix cursor, keeping only the first row for each value in column 2; for
        // example, rows with destinations a, b, a give a, b. The copy reads exactly eight columns
        // with fixed types.
        String[] projection = mQuery.getProjection();
        Uri.Builder contentUri = mQuery.getContentUri().buildUpon();
        contentUri.appendQueryParameter("showHidden", Boolean.toString(true));
        Cursor c = getContext().getContentResolver().query(
                contentUri.build(),
                projection,
                projection[5] + " =?",
                new String[] {
                    String.valueOf(superPrimaryId)
                },
                null);

        HashSet<String> destinationsSeen = new HashSet<String>();
        MatrixCursor returnCursor = null;
        if (c != null) {
            try {
                returnCursor = new MatrixCursor(c.getColumnNames(), c.getCount());
                // Rewinds before the first row so moveToNext starts at row 0.
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    String destination = c.getString(2);
                    if (!destinationsSeen.contains(destination)) {
                        destinationsSeen.add(destination);
                        returnCursor.addRow(new Object[] {
                         c.getString(0), c.getInt(1), c.getString(2), c.getInt(3), c.getString(4),
                         c.getLong(5), c.getLong(6), c.getLong(7)
                        });
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return returnCursor;
    }

    /**
     * Both ids are read from the entry before the task starts, and the popup opens only if the
     * background query returned a cursor.
     */
    private void showAlternatesPopup(final ContactListItem v) {
        dismissAlternatesPopup();
        final ContactEntry entry = v.getContactEntry();

        final long contactId = entry.mContactsContractContactId;
        final long dataId = entry.mContactsContractDataId;

        new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... params) {
                return getAlternatesCursor(contactId);
            }

            @Override
            protected void onPostExecute(Cursor result) {
                if (result != null) {
                    AlternateRecipientAdapter adapter =
                            new AlternateRecipientAdapter(mContext, result,
                                    dataId, R.layout.recipient_dropdown_item);
                    mAlternatesPopup.setAdapter(adapter);
                    mAlternatesPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                            AlternateRecipientAdapter adapter =
                                    (AlternateRecipientAdapter) parent.getAdapter();
                            // The chosen row becomes a new entry that replaces the content of
                            // whichever entry is selected when the click happens, rather than the
                            // view captured here.
                            final ContactEntry entry =
                                    adapter.createContactEntry(position, mContactType);
                            if (mSelectedItem != null) {
                                mSelectedItem.setContactEntry(entry, mShowPhotos);
                                clearSelection();
                            }
                            mEdit.setCursorVisible(true);
                        }
                    });
                    setupAndShowPopup(v);
                }
            }
        }.execute();
    }

    /**
     * The popup spans this whole view, hangs below the chosen entry and clears the selection when
     * dismissed.
     */
    private void setupAndShowPopup(ContactListItem v) {
        mAlternatesPopup.setWidth(getWidth());
        mAlternatesPopup.setAnchorView(v);
        mAlternatesPopup.setVerticalOffset(mAlternatesPopupVerticalOffset);
        mAlternatesPopup.setOnDismissListener(mListPopupDismissListener);
        mAlternatesPopup.show();
    }

    /**
     * Always dismisses the popup, and returns true only if an entry was still selected when the
     * flag was checked.
     */
    private boolean clearSelection() {
        boolean result = false;
        dismissAlternatesPopup();
        if (mSelectedItem != null) {
            mSelectedItem.setSelected(false);
            mSelectedItem = null;
            result = true;
        }
        return result;
    }

    /**
     * Called by the text watcher after every edit, so typing while an entry is selected deletes
     * that entry. It returns false and changes nothing when no entry is selected. The deletion is
     * announced only when the entry has a display name, and the hint returns once the last entry
     * is gone.
     */
    private boolean deleteSelection() {
        boolean result = true;
        if (mSelectedItem != null) {
            if ((mSelectedItem.getContactEntry() != null) &&
                (mSelectedItem.getContactEntry().getDisplayName() != null)) {
                announceForAccessibility(String.format(mContactDeletedAnnouncement,
                        mSelectedItem.getContentDescription()));
            }

            removeView(mSelectedItem);
            if (--mEntryCount == 0) {
                mEdit.setHint(mHintText);
            }
            if (mSelectedItem != null) {
                mSelectedItem.setSelected(false);
                mSelectedItem = null;
            }
            mEdit.setCursorVisible(true);
            dismissAlternatesPopup();
            fireOnUpdate(false);
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Guarded by isShowing so dismissing is a no-op when the popup is closed.
     */
    private void dismissAlternatesPopup() {
        if (mAlternatesPopup.isShowing()) {
            mAlternatesPopup.dismiss();
        }
    }

    /**
     * Only affects entries added afterward and whether the next touch expands the list.
     */
    public void setCollapseContacts(boolean collapse) {
        mIsCollapseViews = collapse;
    }

    /**
     * Add the component to the layout and update the count.
     *
     * @param addrView the component
     * @return true if the component was added successfully
     */
    private boolean internalAddEntry(ContactListItem addrView) {
        // Inserts the entry before the edit field, right after the prefix and existing entries. It
        // measures the entry unconstrained and adds that width to mListWidth, then refreshes the
        // label text so its width reflects the current count. The entry stays visible if
        // collapsing is off, it fits with the label, or it is the first one. For example, with 600
        // available, entries of 200 and 250 and an 80-wide label, the second shows (450+80<600); a
        // third of 150 is hidden and counted.
        boolean result = false;
        if (addrView != null) {
            addView(addrView, mEntryCount + mPrefixViewCount);
            mEntryCount++;
            fireOnUpdate(true);
            mEdit.setHint(null);

            addrView.measure(0, 0);
            mListWidth += addrView.getMeasuredWidth();
            mCollapsed.setText();
            if (!mIsCollapseViews
                    || mListWidth + mCollapsed.getTextWidth() < mTotalWidth
                    || mEntryCount <= 1) {
                addrView.setVisibility(View.VISIBLE);
            } else {
                mCollapsed.appendToCollapsedCount(1);
                addrView.setVisibility(View.GONE);
            }
            result = true;
        }
        return result;
    }

    /**
     * Constructs an address list item view for the given entry.
     *
     * @param entry the address entry
     * @param userPhoto true if photos should be enabled
     */
    private ContactListItem constructAddressListItem(ContactEntry entry, boolean userPhoto) {
        // Returns null when the entry or its content data is null, which makes internalAddEntry
        // add nothing. Photos show only when both flags allow, and the edit field's key listener
        // is shared so keys on a focused entry behave the same.
        ContactListItem addrView = null;
        if (entry != null && entry.mContentData != null) {
            addrView = new ContactListItem(mContext, mConfig);
            addrView.setContactEntry(entry, userPhoto && mShowPhotos);
            addrView.setOnTouchListener(mEntryTouchListener);
            addrView.setOnClickListener(mOnClickEntryListener);
            addrView.setOnFocusChangeListener(mContactViewFocusChangeListener);
            addrView.setOnKeyListener(mEditKeyListener);
        }
        return addrView;
    }

    /**
     * Add an entry at the end.
     *
     * @param entry the address entry
     */
    public void addEntry(ContactEntry entry) {
        // The entry must not be null, since isValidContact is called on it before any check;
        // photos are enabled only for valid contacts. A contacts lookup is posted only if a view
        // was added.
        ContactListItem addrView = constructAddressListItem(entry, entry.isValidContact());
        if (internalAddEntry(addrView)) {
            postContactsQuery();
        }
    }

    /**
     * Add entries in the order received from the array.
     *
     * @param entries the address entry
     */
    public void addEntries(ContactEntry[] entries) {
        // A null array is ignored; one lookup is posted after the whole batch rather than one per
        // entry.
        if (entries != null) {
            for (ContactEntry addr : entries) {
                ContactListItem addrView = constructAddressListItem(addr, true);
                internalAddEntry(addrView);
            }
            postContactsQuery();
        }
    }

    /**
     * Appended as the last child, which keeps it after the edit field; it starts hidden.
     */
    private ContactCollapsed addCollapsedContactItem() {
        ContactCollapsed addrView = new ContactCollapsed(mContext);
        addView(addrView);
        return addrView;
    }

    /**
     * Returns the number of entries.
     */
    public int length() {
        return mEntryCount;
    }

    /**
     * The index is a child index, so it returns null for the prefix, the edit field and the
     * collapsed label.
     */
    public ContactEntry getEntryAt(int index) {
        ContactListItem itemView = getEntryViewAt(index);
        return itemView != null ? itemView.getContactEntry() : null;
    }

    public ContactListItem getEntryViewAt(int index) {
        View v = getChildAt(index);
        v = (v instanceof ContactListItem) ? v : null;
        return (ContactListItem) v;
    }

    /**
     * Walks children in order, so the result follows the displayed order and includes hidden
     * entries.
     */
    public ContactEntry[] getEntries() {
        List<ContactEntry> entries = new ArrayList<ContactEntry>(mEntryCount);
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            ContactEntry entry = getEntryAt(i);
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries.toArray(new ContactEntry[0]);
    }

    /**
     * Walks backwards so removals don't shift children not yet visited. Each entry removed
     * decrements the hidden count and mEntryCount, and the hint returns at zero; afterwards the
     * width, the count and the label are reset.
     */
    public void removeAllEntries() {
        boolean changed = false;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof ContactListItem) {
                removeViewAt(i);
                mCollapsed.appendToCollapsedCount(-1);
                changed = true;
                if (--mEntryCount == 0) {
                    mEdit.setHint(mHintText);
                }
            }
        }
        mListWidth = 0;
        mCollapsed.mLength = 0;
        mCollapsed.setVisibility(View.GONE);
        if (changed) {
            fireOnUpdate(false);
        }
    }

    /**
     * Removes the entries with the given value from the compose view.
     *
     * @return the number of entries removed.
     */
    public int removeEntries(String entryData) {
        // Matches by exact contact data; an empty argument removes nothing. Any selected entry met
        // on the way is deselected even when it doesn't match.
        int cnt = 0;
        if (TextUtils.isEmpty(entryData)) {
            return cnt;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (view instanceof ContactListItem) {
                ContactListItem itemView = (ContactListItem) view;
                if (itemView == mSelectedItem) {
                    clearSelection();
                    mEdit.setCursorVisible(true);
                }
                if (entryData.equals(itemView.getContactEntry().getContactData())) {
                    removeViewAt(i);
                    mCollapsed.appendToCollapsedCount(-1);
                    cnt++;
                    if (--mEntryCount == 0) {
                        mEdit.setHint(mHintText);
                    }
                }
            }
        }
        if (cnt > 0) {
            fireOnUpdate(false);
        }
        return cnt;
    }

    /**
     * Clears all entries from the compose view.
     */
    public void clear() {
        // Entries are counted before focus is cleared, so listeners hear of removal only if
        // entries existed beforehand.
        int prevCount = mEntryCount;
        if (mEdit.hasFocus()) {
            mEdit.clearFocus();
        }
        removeContactListItems();
        if (prevCount > 0) {
            fireOnUpdate(false);
        }
    }

    /**
     * Resets the width and count, removes every entry and the collapsed label, then appends a
     * fresh label with a zero count; no listener is notified here.
     */
    private void removeContactListItems() {
        mListWidth = 0;
        mEntryCount = 0;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (view instanceof ContactListItem || view instanceof ContactCollapsed) {
                removeViewAt(i);
            }
        }
        mCollapsed = addCollapsedContactItem();
    }

    /**
     * True when there are no entries; non-entry children are skipped.
     */
    public boolean entriesAreValid() {
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            ContactEntry entry = getEntryAt(i);
            if (entry != null && !entry.isValidContact()) {
                return false;
            }
        }
        return true;
    }

    public void setContactsQueryEnabled(boolean enabled) {
        mContactsQueryEnabled = enabled;
    }

    /**
     * Removing before posting collapses several adds made in one message-loop pass into a single
     * lookup.
     */
    private void postContactsQuery() {
        if (mContactsQueryEnabled) {
            mHandler.removeCallbacks(mContactsQuery);
            mHandler.post(mContactsQuery);
        }
    }

    /**
     * Looks up one address through the email lookup URI with the address encoded; only the first
     * row is used, and null is returned when nothing is found.
     */
    public static ContactEntry getContactFromDb(ContentResolver resolver, String address) {
        ContactEntry entry = null;
        Uri u = Uri.withAppendedPath(
                ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(address));

        Cursor c = resolver.query(
                u,
                Queries.EMAIL.getProjection(),
                null,
                null,
                null);

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    entry = ContactEntry.createEntry(
                            c,
                            ContactEntryType.EMAIL_ADDRESS,
                            ContactsContract.Data.getContactLookupUri(resolver, u));
                }
            } finally {
                c.close();
            }
        }
        return entry;
    }

    /**
     * For each batch, builds a selection of the form mimetype='type' AND data1 IN(?,?,...) with
     * one placeholder per address and binds the addresses as arguments. Results are keyed by
     * column 2, so a later row for the same address replaces an earlier one; an empty or null
     * input returns an empty map.
     */
    private Map<String, ContactEntry> getContactsFromDb(ContentResolver resolver, String[] address,
            boolean queryContactUri) {

        Map<String, ContactEntry> contacts = new HashMap<String, ContactEntry>();

        if (address == null || address.length == 0) {
            return contacts;
        }

        final int len = address.length;
        for (int start = 0; start < len;) {
            // The batch size is whatever remains, up to the cap; for 120 addresses starting at 100
            // this gives min(150,120)-100 = 20.
            int count = Math.min(start + MAX_QUERY_PARAMS, len) - start;

            String[] addresses = Arrays.copyOfRange(address, start, start + count);
            start += count;

            StringBuffer sqlIn = new StringBuffer(" IN(");
            for (int i = 0; i < count; i++) {
                sqlIn.append("?,");
            }
            // Drops the trailing comma after the last placeholder, turning " IN(?,?," into "
            // IN(?,?)".
            sqlIn.deleteCharAt(sqlIn.length() - 1);
            sqlIn.append(")");

            StringBuilder sb = new StringBuilder();
            sb.append(ContactsContract.Data.MIMETYPE).append("='")
                    .append(mContactType.getString()).append("' AND ")
                    .append(ContactsContract.Data.DATA1).append(sqlIn);

            Cursor c = resolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    Queries.EMAIL.getProjection(),
                    sb.toString(),
                    addresses,
                    null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        String emailAddress = c.getString(2);
                        Uri uri = queryContactUri
                                ? ContactsContract.Data.getContactLookupUri(
                                        resolver, ContactsContract.Data.CONTENT_URI)
                                        : null;
                        ContactEntry entry = ContactEntry.createEntry(c, mContactType, uri);
                        contacts.put(emailAddress, entry);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return contacts;
    }

    /**
     * Notification of edit focus change.
     */
    public interface OnEditFocusListener {
        /**
         * Edit focus has changed.
         */
        public void onEditFocusChange(ContactListView view, boolean hasFocus);
    }

    /**
     * Notification of updates to the ContactListView.
     */
    public interface OnUpdateListener {
        /**
         * The chips or text in the ContactListView has been modified (e.g. a
         * chip was created or deleted).
         *
         * @param contactListView the contactListView that was modified.
         * @param updated true if an entry was added, false if entries were
         *            removed.
         */
        public void onUpdate(ContactListView contactListView, boolean updated);

        /**
         * A listener that will be invoked when text is committed.
         */
        public void onCommitText(ContactListView contactListView, ContactEntry entry);

        /**
         * A listener that will be invoked when a user chooses from the list of
         * suggestions.
         */
        public void onDropDownEntryClick(ContactListView contactListView, ContactEntry entry);

    }

    /**
     * Notification for taps on compose views.
     */
    public interface OnShowQuickContactListener {
        /**
         * A listener to be invoked when quick contact is shown on compose view.
         */
        public void onShowQuickContact();
    }

    /**
     * Replaces any existing prefix at index 0; the count stays 1 so entry insertion indices remain
     * right. The edit field copies the prefix's description for accessibility.
     */
    public void setPrefixView(View view) {
        if (mPrefixViewCount > 0) {
            removeViewAt(0);
        }
        addView(view, 0);
        mPrefixViewCount = 1;
        mPrefixView = view;
        mEdit.setContentDescription(view.getContentDescription());
    }

    /**
     * Clears mPrefixView too, so measuring and the content description stop accounting for it.
     */
    public void removePrefixView() {
        if (mPrefixViewCount > 0) {
            removeViewAt(0);
            mPrefixViewCount = 0;
            mPrefixView = null;
        }
    }

    public boolean hasPrefixView() {
        return mPrefixViewCount > 0;
    }

    /**
     * Sets the configuration used by the view and its suggestion adapter.
     */
    public void setContactListConfiguration(ContactListConfiguration config) {
        // Also hands the new configuration to the suggestion adapter created in
        // initializeComponents.
        mConfig = config;
        if (mAdapter != null) {
            mAdapter.setContactListConfiguration(mConfig);
        }
    }

    /**
     * This listener is called first for every key event on the edit field and on entries, before
     * the built-in handling; its return value is ignored.
     */
    public void setOnEditKeyListener(View.OnKeyListener listener) {
        mOnEditKeyListener = listener;
    }

    /**
     * Each callback of this watcher runs after the built-in handling of the same callback.
     */
    public void setEditTextWatcher(TextWatcher textWatcher) {
        mEditTextWatcher = textWatcher;
    }

    /**
     * Acts only when the field has text and the view is editable. A cursor row becomes an entry;
     * if that fails or has no content data, the typed text is parsed as RFC 822 addresses and the
     * first result is used, or else a temporary entry is made from the raw text.
     */
    private AdapterView.OnItemClickListener mOnDropDownItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            String text = mEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(text) && mEditable) {
                ContactEntry entry = null;
                Object o = mEdit.getAdapter().getItem(position);
                if (o != null && o instanceof Cursor) {

                    Cursor c = (Cursor) o;
                    entry = ContactEntry.createEntry(c, mContactType, null);
                }

                if (entry == null || (entry != null && TextUtils.isEmpty(entry.mContentData))) {
                    // try to parse it
                    final ContactEntry[] infos =
                            ContactEntry.parseRfc822FormatStrings(text, mContactType);
                    if (infos != null && infos.length > 0) {
                        entry = infos[0];
                    } else {
                        entry = ContactEntry.createTempEntry(text, mContactType);
                    }
                }

                addEntry(entry);
                mEdit.setText(null);
                mEmptyFlag = false;
                fireOnDropDownEntryClick(entry);
            }
        }
    };

    /**
     * Tapping the container's empty area deselects any entry, focuses the edit field, shows the
     * caret and requests the keyboard.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearSelection();
            mEdit.requestFocus();
            mEdit.setCursorVisible(true);
            mEdit.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            mInputManager.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    };

    /**
     * Same as the container click, except the keyboard is not requested; the edit field's focus
     * listener shows it on focus gain.
     */
    private final View.OnClickListener mOnClickEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearSelection();
            mEdit.requestFocus();
            mEdit.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            mEdit.setCursorVisible(true);
        }
    };

    /**
     * Gaining focus closes the popup and shows the caret and keyboard; losing focus commits the
     * typed text and deselects. The last entry's separator is visible only while editing.
     */
    private View.OnFocusChangeListener mEditFocusChangeListener =
            new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dismissAlternatesPopup();
                        mEdit.setCursorVisible(true);
                        showKeyboard();
                    } else {
                        commitText();
                        clearSelection();
                    }

                    updateRecipientsSeparatorVisibility(hasFocus?View.VISIBLE:View.INVISIBLE);
                    fireUpdateFocus(hasFocus);
                }
            };

    /**
     * Focus reaching an entry view selects it, which may open the alternates popup; leaving it
     * commits typed text and deselects.
     */
    private View.OnFocusChangeListener mContactViewFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                selectEntry((ContactListItem) v);
            } else {
                commitText();
                clearSelection();
            }
        }
    };

    /**
     * On press, if the edit field has focus, typed text is committed and the touched entry
     * selected; otherwise focus just moves to the edit field. Returning false lets the click
     * listener still run.
     */
    private View.OnTouchListener mEntryTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof ContactListItem && mEditable) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mEdit.isFocused()) {
                        commitText();
                        selectEntry(indexOfChild(v));
                    } else {
                        mEdit.requestFocus();
                    }
                }
            }
            return false;
        }
    };

    /**
     * An external click listener takes precedence; otherwise the contact card is opened when the
     * view is not editable.
     */
    private final View.OnClickListener mOnClickEntryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onClick(v);
            } else {
                showQuickContactOrCreateOne(v);
            }
        }
    };

    private void populateContentDescription() {
        ContactEntry[] entries = getEntries();
        StringBuilder sb = new StringBuilder();
        if (mPrefixView != null) {
            sb.append(mPrefixView.getContentDescription());
            sb.append(" ");
        }
        for (int i = 0; (entries != null && i < entries.length); i++) {
            String desc = entries[i].getDisplayName();
            if (desc == null) {
                sb.append(entries[i].getContactData());
            } else {
                sb.append(desc);
            }
            sb.append(", ");
            sb.append(" ");
        }
        setContentDescription(sb.toString());
    }

    /**
     * Label for hidden entries. mLength is the hidden count; appendToCollapsedCount shows the
     * label only while collapsing is on and the count is positive, and does not hide it. setText
     * refreshes the text without changing visibility, and getTextWidth measures unconstrained for
     * the fit test in internalAddEntry.
     */
    private class ContactCollapsed extends TextView {
        private int mLength = 0;
        private String mCollapseStringFormat;

        public ContactCollapsed(Context context) {
            super(context, null, R.style.contact_view_name);
            init(context);
        }

        private void init(Context context) {
            mCollapseStringFormat = getResources().getString(R.string.contacts_collapsed);
            setTextAppearance(context, R.style.contact_view_name);
            setVisibility(View.GONE);
        }

        public void appendToCollapsedCount(int i) {
            mLength += i;
            if (mIsCollapseViews && (mLength > 0)) {
                setText(String.format(mCollapseStringFormat, mLength));
                setVisibility(View.VISIBLE);
            }
        }

        public void setText() {
            setText(String.format(mCollapseStringFormat, mLength));
        }

        public int getTextWidth() {
            measure(0, 0);
            return getMeasuredWidth();
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Any text change deletes the selected entry, so typing replaces a selected entry.
            deleteSelection();
            if (mEditTextWatcher != null) {
                mEditTextWatcher.afterTextChanged(s);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mEditTextWatcher != null) {
                mEditTextWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // mEmptyFlag tracks whether the field holds only whitespace, for processUnCommitedText
            // and the delete key.
            mEmptyFlag = TextUtils.isEmpty(s.toString().trim());
            if (before == 0 &&
                    ContactUtils.separatorInserted(s, start, count, mSeparators) && !mEmptyFlag &&
                    mEdit.getListSelection() == ListView.INVALID_POSITION) {
                mEdit.setText(s.subSequence(0, start));
                commitText();
            }
            if (mEditTextWatcher != null) {
                mEditTextWatcher.onTextChanged(s, start, before, count);
            }
        }
    };

    private View.OnKeyListener mOnEditKeyListener;
    private TextWatcher mEditTextWatcher;
    /**
     * Only key-up events are handled, and the external listener sees every event first. Enter goes
     * to the item click listener or the contact card path, then commits typed text unless a
     * suggestion is highlighted.
     */
    private View.OnKeyListener mEditKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (mOnEditKeyListener != null) {
                mOnEditKeyListener.onKey(v, keyCode, event);
            }
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (mItemClickListener != null) {
                    mItemClickListener.onClick(v);
                } else {
                    showQuickContactOrCreateOne(v);
                }
                if (!mEmptyFlag
                        && mEdit.getListSelection() == ListView.INVALID_POSITION) {
                    commitText();
                }
            } else if (mEditable) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_X:
                        // Ctrl+X cuts the selected entry
                        if (event.isCtrlPressed()) {
                            // Ctrl+X copies the selected entry to the clipboard and then removes
                            // it, like cut.
                            if (mSelectedItem != null) {
                                mSelectedItem.copyToClipboard();
                                return deleteEntry();
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        // Delete first removes a selected entry. Otherwise, if the field is empty,
                        // it selects the last entry so a second delete removes it.
                        if (deleteEntry()) {
                            return true;
                        }
                        // The key-up of the delete that erased the last character arrives with the
                        // flag still set, so that press only clears the flag and doesn't select an
                        // entry.
                        if (mEmptyFlag) {
                            mEmptyFlag = false;
                            break;
                        }
                        if (TextUtils.isEmpty(mEdit.getText().toString().trim())
                                && mEntryCount > 0) {
                            // Select last item for possible edit or delete
                            for (int i = getChildCount() - 1; i >= 0; i--) {
                                View view = getEntryViewAt(i);
                                if (view != null && view instanceof ContactListItem) {
                                    selectEntry((ContactListItem) view);
                                    announceForAccessibility(String.format(
                                            mContactSelectedAnnouncement,
                                            view.getContentDescription()));
                                    break;
                                }
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_FORWARD_DEL:
                        // Forward delete removes only a selected entry and is reported as handled
                        // only then.
                        return deleteEntry();
                    default:
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Any popup dismissal deselects the entry; the caret comes back only if the edit field still
     * has focus.
     */
    private PopupWindow.OnDismissListener mListPopupDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            clearSelection();
            if (mEdit.isFocused()) {
                mEdit.setCursorVisible(true);
            }
        }
    };

    /**
     * Gathers the contact data of entries whose contact id is -1 or 0 and starts a background
     * lookup for them; it does nothing when there are none.
     */
    private Runnable mContactsQuery = new Runnable() {
        @Override
        public void run() {
            ContactEntry[] entries = getEntries();
            if (entries.length == 0) {
                return;
            }
            List<String> listContacts = new ArrayList<String>();
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].mContactsContractContactId == -1
                        || entries[i].mContactsContractContactId == 0) {
                    listContacts.add(entries[i].getContactData());
                }
            }
            if (!listContacts.isEmpty()) {
                String[] to = listContacts.toArray(new String[0]);
                new QueryContactsTask(ContactListView.this).execute(new String[][] {to});
            }
        }
    };

    /**
     * Queries the contacts provider off the main thread, then on the main thread replaces each
     * entry whose contact data matches a result, keeping the photo setting. Children are re-read
     * at that point, so entries added meanwhile with the same data are also updated.
     */
    private static class QueryContactsTask extends AsyncTask<String[], Void, Map<String, ContactEntry>> {
        private final ContactListView mView;

        public QueryContactsTask(ContactListView view) {
            mView = view;
        }

        @Override
        protected Map<String, ContactEntry> doInBackground(String[]... to) {
            Map<String, ContactEntry> contacts = null;
            // An empty array yields null, which onPostExecute treats as no results.
            if (to[0].length == 0) {
                return contacts;
            }
            Context context = mView.getContext();
            ContentResolver resolver = context.getContentResolver();
            // Passing false skips building lookup URIs, so the replacement entries carry none.
            contacts = mView.getContactsFromDb(resolver, to[0], false);
            return contacts;
        }

        @Override
        protected void onPostExecute(Map<String, ContactEntry> contacts) {
            if (contacts != null && !contacts.isEmpty()) {
                int cnt = mView.getChildCount();
                for (int i = cnt - 1; i >= 0; i--) {
                    View v = mView.getChildAt(i);
                    if (v instanceof ContactListItem) {
                        ContactListItem addrView = (ContactListItem) v;
                        ContactEntry entry =
                                contacts.get(addrView.getContactEntry().getContactData());
                        if (entry != null) {
                            addrView.setContactEntry(entry, mView.mShowPhotos);
                        }
                    }
                }
            }
        }
    }
}
