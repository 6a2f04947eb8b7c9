/*
 * Drives the message list's search mode: a basic query box in the action bar, and an advanced pane
 * of text fields, a date range and filter spinners. Their input becomes a SQL WHERE fragment that
 * the host appends to its message query. The host calls start, resume, pause and stop, which move
 * a small status machine and attach or remove action bar views and text watchers. Meanwhile the
 * manager calls back through OnEventListener when the query changes, a pane opens or closes, or
 * the menu must be rebuilt. Done in the advanced pane requeries, hides the pane and shows one
 * keyword bubble per criterion; tapping a bubble reopens the pane on that field. Sender and
 * recipient fields autocomplete addresses and can be filled from a contact picker whose result the
 * host passes to onActivityResult.
 */
package com.android.email.activity.messagelist;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Rfc822Tokenizer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.EmailAddressAdapter;
import com.android.email.R;
import com.android.email.activity.AddressTextView;
import com.android.email.activity.override_framework.CommonSearchView;
import com.android.email.activity.override_framework.CustomSearchAddressView;
import com.android.email.activity.override_framework.CustomSearchView;
import com.android.email.activity.utils.PackageInfo;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.mail.Address;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Acts as the key listener for three advanced text fields and as the pre-IME back listener of both
 * address views. The status changes in start, stop, resume and pause are made under a lock on this
 * instance, but field getters and view callbacks run without it.
 */
public class EmailSearchManager implements View.OnKeyListener, AddressTextView.EditTextOnKeyPreImeListener {

    /**
     * Callbacks into the host. start needs a non-null listener because it calls onSearchOpened
     * directly; most other calls are null-guarded, and stop drops the listener.
     * getSearchResutCount only feeds the count shown by action bar id 20.
     */
    public interface OnEventListener {
        public void onSearchTextChanged();
        public void onSearchOpened();
        public void onSearchClosed();
        public void onSearchOptionMenuChange();
        public int getSearchResutCount();
        public void onSearchAdvancedReOpen();
        public void updateAdvancedSearchPane(boolean open);
        public void onResetPosition();
        public void onSearchForChanged(boolean searchForOepn);
        public void destoryInstance();
    }

    /**
     * Null while search is stopped. Set in start and cleared at the end of stop, after
     * onSearchClosed and destoryInstance have been sent.
     */
    private OnEventListener mListener = null;
    /**
     * Query to put in the search box on the next resume. resume consumes it and sets it to null,
     * so later resumes keep the user's own text.
     */
    private String mInitialQuery = null;

    /**
     * Paired by index with BLOCK_CLOSE_CHAR: extractSender only accepts an open character at index
     * j together with the close character at the same j.
     */
    private static char[] BLOCK_OPEN_CHAR = { '[', '<', '(' };
    private static char[] BLOCK_CLOSE_CHAR = { ']', '>', ')' };

    /**
     * Result holder for extractSender, reused across the pieces of a comma list. extractSender
     * clears it before each fill, so no value leaks from the previous piece.
     */
    private static class SenderInfo {
        String name = null;
        String address = null;

        void clear() {
            name = null;
            address = null;
        }

        @Override
        public String toString() {
            // The address wins when present, so 'abc <xyz>' yields xyz. A piece with no bracket
            // pair yields its stripped text as the name.
            return (!TextUtils.isEmpty(address) ? address : name);
        }
    }

    /**
     * LengthFilter that also shows a short toast each time an edit would go past the limit; the
     * cutting itself is left to the parent filter.
     */
    public static class EmailLengthFilter extends InputFilter.LengthFilter {
        private final int mMax;
        private Context mContext = null;
        private Toast mLimitToast = null;

        public EmailLengthFilter(int max, Context context) {
            super(max);
            mMax = max;
            mContext = context;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // Room left after the edit: the limit, minus the characters of dest that survive,
            // minus those being inserted. With max 100, a 98-character field and a 5-character
            // paste replacing nothing, keep is 100 - 98 - 5 = -3, so the toast shows and the
            // parent keeps only the first 2 pasted characters.
            int keep = mMax - (dest.length() - (dend - dstart)) - (end - start);
            // The previous toast is cancelled first, so fast typing at the limit does not queue a
            // stack of toasts.
            if (mLimitToast != null) {
                mLimitToast.cancel();
            }
            if (keep < 0) {
                mLimitToast = Toast.makeText(mContext.getApplicationContext(),
                        R.string.exceeded_maxlength, Toast.LENGTH_SHORT);
                mLimitToast.show();
            }

            return super.filter(source, start, end, dest, dstart, dend);
        }
    }

    private static OnEventListener EMPTY = new OnEventListener() {
        @Override
        public void onSearchTextChanged() {
        }

        @Override
        public void onSearchOpened() {
        }

        @Override
        public void onSearchClosed() {
        }

        @Override
        public void updateAdvancedSearchPane(boolean open) {
        }

        @Override
        public void onSearchOptionMenuChange() {
        }

        @Override
        public int getSearchResutCount() {
            return 1;
        }

        @Override
        public void onSearchAdvancedReOpen() {
        }

        @Override
        public void onResetPosition() {
        }
        @Override
        public void onSearchForChanged(boolean searchForOepn) {
        }

        @Override
        public void destoryInstance() {
        }
    };

    /**
     * Lifecycle of one search session: start sets Started, resume moves any other status to
     * Resumed, pause moves Started or Resumed to Paused, and stop always ends in Stoped.
     */
    private enum SearchStatus {
        Stoped, Started, Resumed, Paused
    }

    private DateFormat mFormat;
    private SearchStatus mStatus = SearchStatus.Stoped;
    /**
     * Selects which inputs getQuerySelection reads. -1 (before the first start) gives an empty
     * fragment, 0 (set by start) uses the basic query box, and 6 (set when the advanced pane
     * opens) uses the advanced fields.
     */
    private int mSearchType = -1;
    /**
     * Chooses which filter spinners the advanced pane shows: 0 read only; 1 read, star and
     * priority; 2 read, flag and priority. Set by each start.
     */
    private int mSpinnerType;

    private final Context mContext;

    /**
     * Refreshed on every resume; while true, the advanced search menu items stay hidden.
     */
    private boolean mIsEasyMode;
    /**
     * Records which contact button opened the picker, so onActivityResult knows which field gets
     * the picked address. After a button click exactly one of the two is true.
     */
    private boolean isSenderSearchButton;
    private boolean isRecipientSearchButton;
    
    /**
     * The basic query box. It is the baseView passed by the host, and updateSearchActionBar
     * attaches it to the action bar as id 13.
     */
    private final CommonSearchView mQueryTextView;

    private final ActionBarManager mActionBarManager;

    private final EditText mSearchTitle;
    private final CustomSearchAddressView mSearchSender;
    private final ImageButton mSenderSearchButton;
    private EmailAddressAdapter mSenderAddressAdapter;
    private final CustomSearchView mSearchDate;
    private final EditText mSearchAttachment;
    private final EditText mSearchContent;
    private final CustomSearchAddressView mSearchRecipient;
    private final ImageButton mRecipientSearchButton;
    private EmailAddressAdapter mRecipientAddressAdapter;
    private final Spinner mSearchRead;
    private final Spinner mSearchStar;
    private final Spinner mSearchFlag;
    private final Spinner mSearchPriority;
    private final View mConfirmOk;
    private final View mConfirmCancel;
    private final View mAdvancedActionBarView;
    private TextView mAdvancedQueryView;

    private final ViewGroup mAdvancedView;// Advanced search view
    private final ViewGroup mSearchForView; // Search for view
    /**
     * Selectors for getFilterOptions. They only pick an option list and never appear in the query.
     */
    private final static int FILTER_TYPE_READ = 2;
    private final static int FILTER_TYPE_STAR = 3;
    private final static int FILTER_TYPE_FLAG = 4;
    private final static int FILTER_TYPE_PRIORITY = 5;
    /**
     * Date range in epoch milliseconds used by the timeStamp clause. The date picker's OK sets it,
     * and stop resets it to 0.
     */
    private long mDateFrom = 0;
    private long mDateTo = 0;
    private int mASearchReadType = 1; // 1:ALL, 2:Read, 3:Unread
    private int mASearchStarType = 1; // 1:ALL, 4:Starred, 5:Un-starred
    private int mASearchFlagType = 1; // 1:ALL, 6:Flagged, 7:Completed, 8:Un-Flagged
    private int mASearchPType = 1; // 1:ALL, 9:High, 10:Normal, 11:Low
    private LayoutInflater mInflater = null;
    /**
     * The date picker while it is open, so pause can dismiss it; the picker callback's onDismiss
     * clears it.
     */
    private DialogFragment mActivePopup = null;

    private final FragmentManager mFragManager;

    // Bubble
    private ViewGroup mBubbleButtonLayout;

    // INTERACTION_TAB request id
    private static final int REQUEST_CONTACT_DATA = 1001;
    
    /**
     * Minimum number of typed characters before the address fields start to autocomplete.
     */
    private final int AutoCompleteReceipientMinCharNum = 1;

    /**
     * Looks up every advanced field in advancedview, wires its listeners and sets the default date
     * range. The text watchers that drive the done button and the keyword mirror are added later,
     * each time a hidden pane is opened.
     */
    public EmailSearchManager(Activity activity, ViewGroup baseView, ViewGroup advancedview,
            ViewGroup searchforview, ActionBarManager actionBarManager) {
        mInflater = activity.getLayoutInflater();
        mAdvancedView = advancedview;
        mSearchForView = searchforview;
        // The keyword bubbles live in the search-for view, which is shown after an advanced search
        // is run.
        mBubbleButtonLayout = (ViewGroup) mSearchForView
                .findViewById(R.id.advance_search_area);
        mActionBarManager = actionBarManager;
        mFormat = android.text.format.DateFormat.getDateFormat(activity);
        mFragManager = activity.getFragmentManager();
        mContext = activity;
        mIsEasyMode = EmailFeature.isEasyHomeMode(mContext);
        mContext.getResources().getDimensionPixelSize(R.dimen.search_advanced_drop_down_width);
        
        mQueryTextView = (CommonSearchView) baseView;
        // Never placed in a layout. It only mirrors the joined advanced field text, so an empty
        // mirror means every advanced text field is blank; its watcher keeps the done button up to
        // date.
        mAdvancedQueryView = new TextView(activity);
        // Advanced Filter
        // Subject
        mSearchTitle = (EditText) mAdvancedView.findViewById(R.id.advanced_search_title_edittext);

        //Sender's Email address
        mSearchSender = (CustomSearchAddressView) mAdvancedView
                .findViewById(R.id.advanced_search_sender_edittext);
        mSenderSearchButton = (ImageButton) mAdvancedView
                .findViewById(R.id.advanced_search_sender_contact_button);
        mSenderAddressAdapter = new EmailAddressAdapter(mContext, -1);

        //set SenderAdress view as was the Compose Recipient's view..
        setSearchEmailAddressView(mSearchSender, mSenderAddressAdapter);
        // The suggestion drop-down is as wide as the sender field itself, with zero margins on
        // both sides.
        mSearchSender.mTextView.setOnDropDownListener(
                new AddressTextView.onDropDownListener() {
                    @Override
                    public int getWidth() {
                        return mSearchSender.getWidth();
                    }

                    @Override
                    public int getStartMargin() {
                        return 0;
                    }

                    @Override
                    public int getEndMargin() {
                        return 0;
                    }

                    @Override
                    public int getStartMarginOfDropDown() {
                        return 0;
                    }

                    @Override
                    public int getEndMarginOfDropDown() {
                        return 0;
                    }
                });
        
        mSearchSender.setVisibleHintText(false);
        mSearchSender.setCloseButtonDisable(true);

        // The contact button may be absent from the layout, so it is null-checked. A tap opens the
        // contact picker for the sender field and clears focus from every spinner.
        if (mSenderSearchButton != null) {
            mSenderSearchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    addAddressFromContact(activity, true);
                    clearAllSpinnerFocus();
                }
            });
        }

        //Sent date
        mSearchDate = (CustomSearchView) mAdvancedView.findViewById(R.id.advanced_search_date_edifield);
        // The date field is filled only through the from/to date picker, whose click listener is
        // added when the pane opens.
        mSearchDate.setVisibleHintText(false);
        mSearchDate.setButtonMode(true);
        final int leftMargin = mContext.getResources().getDimensionPixelSize(
                R.dimen.winset_edit_field_marginLeft);
        mSearchDate.setIconMarginLeft(leftMargin);
        
        //Text in email
        mSearchContent = (EditText) mAdvancedView.findViewById(R.id.advanced_search_content_edittext);

        //Recipient's Email address
        mSearchRecipient = (CustomSearchAddressView) mAdvancedView
                .findViewById(R.id.advanced_search_recipient_edittext);
        mRecipientSearchButton = (ImageButton) mAdvancedView
                .findViewById(R.id.advanced_search_recipient_contact_button);
        mSearchRecipient.setVisibleHintText(false);
        mSearchRecipient.setCloseButtonDisable(true);
        mRecipientAddressAdapter = new EmailAddressAdapter(mContext, -1);

        setSearchEmailAddressView(mSearchRecipient, mRecipientAddressAdapter);
        mSearchRecipient.mTextView.setOnDropDownListener(
                new AddressTextView.onDropDownListener() {

                    @Override
                    public int getWidth() {
                        return mSearchRecipient.getWidth();
                    }

                    @Override
                    public int getStartMargin() {
                        return 0;
                    }

                    @Override
                    public int getEndMargin() {
                        return 0;
                    }

                    @Override
                    public int getStartMarginOfDropDown() {
                        return 0;
                    }

                    @Override
                    public int getEndMarginOfDropDown() {
                        return 0;
                    }

                });
        
        if (mRecipientSearchButton != null) {
            mRecipientSearchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    addAddressFromContact(activity, false);
                    clearAllSpinnerFocus();
                }
            });
        }

        //Read / Unread
        mSearchRead = (Spinner) mAdvancedView.findViewById(R.id.advanced_search_filter_read_spinner);
        // Spinners are not focusable by touch, so tapping one does not take focus from a text
        // field; bubbles grant them focus explicitly.
        mSearchRead.setFocusableInTouchMode(false);
        //Starred / UnStarred
        mSearchStar = (Spinner) mAdvancedView.findViewById(R.id.advanced_search_filter_star_spinner);
        mSearchStar.setFocusableInTouchMode(false);
        //Flag / Unflag / Completed
        mSearchFlag = (Spinner) mAdvancedView.findViewById(R.id.advanced_search_filter_flag_spinner);
        mSearchFlag.setFocusableInTouchMode(false);
        //Priority : High / low / normal
        mSearchPriority = (Spinner) mAdvancedView
                .findViewById(R.id.advanced_search_filter_priority_spinner);
        mSearchPriority.setFocusableInTouchMode(false);

        // Clears focus from all spinners, then returns false so the spinner still receives the
        // touch and opens its list.
        mSearchRead.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearAllSpinnerFocus();
                return false;
            }
        });

        mSearchStar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearAllSpinnerFocus();
                return false;
            }
        });

        mSearchFlag.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearAllSpinnerFocus();
                return false;
            }
        });

        mSearchPriority.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearAllSpinnerFocus();
                return false;
            }
        });

        // Cancel/Done bar that updateSearchActionBar shows as action bar id 19 while the advanced
        // pane is open; Done is relabelled to start the search.
        mAdvancedActionBarView = activity.getLayoutInflater().inflate(
                R.layout.custom_cancel_done, null);
        mConfirmCancel = mAdvancedActionBarView.findViewById(R.id.custom_cancel_button);
        mConfirmOk = mAdvancedActionBarView.findViewById(R.id.custom_done_button);
        if (mConfirmOk != null && mConfirmCancel != null) {
            ((TextView) mConfirmOk).setText(R.string.start_search);
            // Search from advanced search pane.
            mConfirmOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The host resets its list position, requeries and closes its pane state.
                    // mSearchType is still 6 at this point, so the requery reads the advanced
                    // fields.
                    if (mListener != null) {
                        mListener.onResetPosition();
                        mListener.onSearchTextChanged();
                        mListener.updateAdvancedSearchPane(false);
                    }
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mAdvancedActionBarView.getWindowToken(), 0);
                    // The bubbles are rebuilt from the current fields before the pane hides. The
                    // search-for row then replaces the pane, and the host hears about it through
                    // onSearchForChanged.
                    updateSearchKeywordButton();
                    // Make advanced search pane gone
                    showAdvancedSearch(false);
                    showAdvancedSearchFor(true);
                }
            });

            // Escape from advance search pane.
            mConfirmCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mAdvancedActionBarView.getWindowToken(), 0);
                    // pause moves the status to Paused first, so stop does not pause again and the
                    // delayed query watcher ignores the text that stop clears. The host still gets
                    // one onSearchTextChanged, then the session ends and the host is asked to
                    // destroy its instance.
                    pause();
                    if (mListener != null) {
                        mListener.onSearchTextChanged();
                    }
                    stop(true);
                }
            });
        }
        // Default date range: the last seven days
        if (mDateTo == 0) {
            // mDateTo is 0 in a new instance, so this branch sets the default range: now, and the
            // same time seven days earlier. Setting DAY_OF_MONTH to the day minus 7 relies on the
            // lenient Calendar rolling back into the previous month, so the 3rd becomes the 24th
            // of a 28-day month before it.
            Calendar c_to = Calendar.getInstance();
            mDateTo = c_to.getTimeInMillis();
            Calendar c_from = Calendar.getInstance();
            c_from.set(Calendar.DAY_OF_MONTH, c_to.get(Calendar.DAY_OF_MONTH) - 7);
            mDateFrom = c_from.getTimeInMillis();
        } else {
             Calendar c_from = null;
             Calendar c_to = null;
             if(mDateTo > System.currentTimeMillis())
             {
                 c_to = Calendar.getInstance();
                 mDateTo = c_to.getTimeInMillis();
             } else {
                  c_to = Calendar.getInstance();
                  c_to.setTimeInMillis(mDateTo);  
             }
            if (mDateFrom >= mDateTo) {
                 c_from = Calendar.getInstance();
                 c_from.set(Calendar.DAY_OF_MONTH, c_to.get(Calendar.DAY_OF_MONTH) - 7);
                 mDateFrom = c_to.getTimeInMillis();
            }
        }
        // Done is the attachment field's IME action, and the fullscreen extract editor is turned
        // off for it.
        mSearchAttachment = (EditText) mAdvancedView.findViewById(R.id.advanced_search_attachment_edittext);
        {
            //set custom imeOption to EditText box
            mSearchAttachment.setImeOptions(EditorInfo.IME_ACTION_DONE
                    | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }
        // IME Next moves focus from content to recipient, and from title to sender. Returning
        // false lets the default action run as well.
        mSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mSearchRecipient.requestFocus();
                }
                return false;
            }
        });

        mSearchTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mSearchSender.requestFocus();
                }
                return false;
            }
        });
    }

    /**
     * Called before spinner touches and contact picks, so no spinner keeps focus while another
     * control is in use.
     */
    private void clearAllSpinnerFocus(){
        if (mSearchRead != null) {
            mSearchRead.clearFocus();
        }
        if (mSearchStar != null) {
            mSearchStar.clearFocus();
        }
        if (mSearchFlag != null) {
            mSearchFlag.clearFocus();
        }
        if (mSearchPriority != null) {
            mSearchPriority.clearFocus();
        }
    }

    /**
     * Start search mode from SearchView
     */
    public void start(String initialQuery,int spinnerType, OnEventListener l, boolean isSenderSearch, long accountId) 
    {
        // Begins a session. It records the spinner layout and starting query, then sets Started
        // and mode 0. resume then shows the query box un-iconified in the action bar, the delayed
        // text watcher is attached, and the host is told that search opened. The listener passed
        // in must not be null.
        synchronized (this) {
            mSpinnerType = spinnerType;
            mInitialQuery = initialQuery;
            mStatus = SearchStatus.Started;
            mListener = l;
            setSearchMode(0);
            resume(false);
            attachSearchListener();
            mListener.onSearchOpened();
        }
    }

    /**
     * Ends a session in a fixed order. It pauses if running, then closes the advanced pane and the
     * search-for row while mListener is still set, so their callbacks reach the host. It clears
     * every field, detaches watchers, removes the three search action bars, notifies the host and
     * finally drops the listener.
     */
    public void stop(boolean destoryInstance) {
        synchronized (this) {
            if (mStatus == SearchStatus.Resumed || mStatus == SearchStatus.Started) {
                pause();
            }
            // Close advanced search view.
            openAdvancedSearch(false);
            // Hide search-for view and clear edit views.
            showAdvancedSearchFor(false);
            clearAdvanced();
            detachTextListener();
            dettachAdvanceSearchListener();
            mActionBarManager.removeActionBar(13);
            mActionBarManager.removeActionBar(19);
            mActionBarManager.removeActionBar(20);
            if (mListener != null)
                mListener.onSearchClosed();
            if (mListener != null && destoryInstance) {
                mListener.destoryInstance();
            }
            mQueryTextView.setIconified(true);

            // Reset Search View mAdvancedView pane after exit.
            mAdvancedView.setScrollY(0);
            mListener = null;
        }
        // Reset outside the lock. The next session keeps a 0 to 0 range until the picker sets one.
        mDateFrom = 0;
        mDateTo = 0;
        mStatus = SearchStatus.Stoped;
    }

    /**
     * Makes a session that is not Resumed active. If it is already Resumed, nothing changes, and
     * true is still returned. needRequery asks the host to requery at once instead of waiting for
     * the delayed watcher.
     */
    public boolean resume(boolean needRequery) {
        synchronized (this) {
            if (mStatus != SearchStatus.Resumed) {
                // The stored query is applied once and then dropped.
                if (mInitialQuery != null) {
                    mQueryTextView.setQuery(mInitialQuery);
                }
                mInitialQuery = null;

                // Track easy mode changes
                final boolean currentEasyMode = EmailFeature.isEasyHomeMode(mContext);
                if (mIsEasyMode != currentEasyMode) {
                    // easy mode from ON to OFF or from OFF to ON
                    mIsEasyMode = currentEasyMode;
                }

                // In basic mode the query box goes back into the action bar, because pause removes
                // it.
                if (mSearchType == 0) {
                    updateSearchActionBar(13);
                }

                // Only the first resume after start expands the query box; resuming after a pause
                // keeps its current state.
                if (mStatus == SearchStatus.Started) {
                    mQueryTextView.setIconified(false);
                }

                mStatus = SearchStatus.Resumed;
                if (needRequery) {
                    onTextChangeWithoutDelay();
                }
            }
            return true;
        }
    }

    /**
     * On every call, even when already paused, this hides the keypad, closes the date picker and,
     * in basic mode, removes the query bar. Only the status change is guarded; false means the
     * session was already Paused or Stoped.
     */
    public boolean pause() {
        mQueryTextView.hideKeypad();
        if(mActivePopup != null){
           mActivePopup.dismissAllowingStateLoss();
           mActivePopup = null;
        }
        if (mSearchType == 0) // If this is SearchView, remove ActionBar
            mActionBarManager.removeActionBar(13);
        synchronized (this) {
            if (mStatus == SearchStatus.Paused || mStatus == SearchStatus.Stoped)
                return false;
            mStatus = SearchStatus.Paused;
        }
        return true;
    }

    /**
     * Reloads the drop-down width from resources, which may differ in the new configuration, and
     * applies it to both address fields.
     */
    public void onConfigurationChanged() {
        final int width = mContext.getResources().getDimensionPixelSize(
                R.dimen.search_advanced_drop_down_width);
        mSearchSender.setDropDownWidth(width);
        mSearchRecipient.setDropDownWidth(width);
    }

    /**
     * Opens a contact picker for one address; the pick arrives in onActivityResult under
     * REQUEST_CONTACT_DATA. If the contacts package is not enabled, a fixed external activity is
     * started with that package name instead.
     */
    private void addAddressFromContact(Activity activity, boolean isSender) {
        final InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isSender) {
            isSenderSearchButton = true;
            isRecipientSearchButton = false;
        } else {
            isSenderSearchButton = false;
            isRecipientSearchButton = true;
        }
        // Both address fields share one window, so the sender field's token hides the keypad for
        // either button.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchSender.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        try {
            if (PackageInfo.isEnabledPkg(mContext, PackageInfo.CONTACT)) {
                Intent intent = new Intent("intent.action.INTERACTION_TAB");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The picker is told there are no existing recipients and that at most one entry
                // may be chosen.
                intent.putExtra("additional", "vip-email");
                intent.putExtra("existingRecipientCount", 0);
                intent.putExtra("maxRecipientCount", 1);
                activity.startActivityForResult(intent, REQUEST_CONTACT_DATA);
            } else {
                Intent intent = new Intent();
                intent.setClassName("com.sec.android.app.popupuireceiver",
                        "com.sec.android.app.popupuireceiver.DisableApp");
                intent.putExtra("app_package_name", PackageInfo.CONTACT);
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException e) {
            // A missing target activity is only logged; the user sees no message.
            Email.loge("Email", "Email Search Failed");
        }
    }

    /**
     * Hides every item except the two advanced search items. Those show only when neither the
     * advanced pane nor the search-for row is visible and easy mode is off. Returns false in all
     * cases.
     */
    public boolean onPrepareOptionsTopMenu(Menu menu) {
        final int size = menu.size();
        for (int i = 0; i < size; i++) {
            /*
             * All advanced search should be call advanced search menu
             */
            if (menu.getItem(i).getItemId() == R.id.advanced_search_port
                    || menu.getItem(i).getItemId() == R.id.advanced_search_land) {
                if (mAdvancedView.getVisibility() != View.GONE) {
                    menu.getItem(i).setVisible(false);
                } else if (mSearchForView.getVisibility() == View.GONE && !mIsEasyMode) {
                    menu.getItem(i).setVisible(true);
                } else {
                    menu.getItem(i).setVisible(false);
                }
            } else {
                menu.getItem(i).setVisible(false);
            }
        }
        return false;
    }

    /**
     * While a session is Started or Resumed in portrait, the bottom menu's search item is hidden.
     * The menu must contain R.id.search_port, since findItem is used without a null check.
     */
    public void onPrepareOptionsBottomMenu(Menu menu) {
        if (mStatus == SearchStatus.Resumed || mStatus == SearchStatus.Started) {
            if (mQueryTextView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                menu.findItem(R.id.search_port).setVisible(false);
            }
        }
    }

    /**
     * Either advanced item opens the pane, but false is returned in all cases, so the caller's own
     * handling goes on.
     */
    public boolean onOptionItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.advanced_search_port
                || item.getItemId() == R.id.advanced_search_land) {
            openAdvancedSearch(true);
        }
        return false;
    }

    /**
     * Returns the WHERE fragment for the current mode, built by getQuerySelectionInner.
     */
    public String getQuerySelection() {
        return getQuerySelectionInner();
    }

    /**
     * Raw text of the basic query box, not trimmed.
     */
    public String getQueryAll() {
        return mQueryTextView.getQuery().toString();
    }

    public String getQueryTitle() {
        return mSearchTitle.getText().toString();
    }

    public ArrayList<String> getQuerySender() {
        return getQuerySenderInner();
    }
    /**
     * Splits the sender field on commas and keeps each piece's address, or its name when it has no
     * bracketed part. 'abc <xyz>, def,' gives [xyz, def]: String.split drops the trailing empty
     * piece, and blank pieces are skipped.
     */
    private ArrayList<String> getQuerySenderInner() {
        ArrayList<String> senderList = new ArrayList<String>();
        String senderQuery = mSearchSender.getText().toString().trim();
        if (!TextUtils.isEmpty(senderQuery)) {
            SenderInfo si = new SenderInfo();
            String[] arraysenders = senderQuery.split(",");
            for (int i = 0; i < arraysenders.length; i++) {
                extractSender(arraysenders[i], si);
                String sender = si.toString();
                if (!TextUtils.isEmpty(sender)) {
                    senderList.add(sender);
                }  
            }
        }
        return senderList;
    }

    public ArrayList<String> getQueryRecipient() {
        return getQueryRecipientInner();
    }

    /**
     * Same parsing as getQuerySenderInner, applied to the recipient field.
     */
    private ArrayList<String> getQueryRecipientInner() {
        ArrayList<String> recipList = new ArrayList<String>();
        String recipQuery = mSearchRecipient.getText().toString().trim();
        if (!TextUtils.isEmpty(recipQuery)) {
            SenderInfo si = new SenderInfo();
            String[] arrayRicip = recipQuery.split(",");
            for (int i = 0; i < arrayRicip.length; i++) {
                extractSender(arrayRicip[i], si);
                String sender = si.toString();
                if (!TextUtils.isEmpty(sender)) {
                    recipList.add(sender);
                }  
            }
        }
        return recipList;
    }

    /**
     * Display text of the date field as the picker set it, in the form 'from-to' using the user's
     * date format. The query clause uses mDateFrom and mDateTo instead.
     */
    public String getQueryDate() {
        return mSearchDate.getText().toString();
    }

    public int getSearchMode() {
        return mSearchType;
    }

    /*
     * Read / Un-Read
     */
    public int getSearchReadType() {
        return mASearchReadType;
    }

    /*
     * Star / Un-Star
     */
    public int getSearchStarType() {
        return mASearchStarType;
    }

    public int getSearchFlagType() {
        return mASearchFlagType;
    }

    public void setSearchMode(int nSearchMode) {
        mSearchType = nSearchMode;
    }

	/**
	 * Epoch milliseconds of the range start; 0 after stop until the picker sets a range.
	 */
	public long getDateFrom()
	{
		return  mDateFrom;
	}
	public long getDateTo()
	{
		return mDateTo;
	}

    public String getQueryAttachment() {
        return mSearchAttachment.getText().toString();
    }

    public String getQueryContent() {
        return mSearchContent.getText().toString();
    }

    /**
     * True when any search input is set: basic query text, any non-blank advanced text field (seen
     * through the mirror view), or any spinner off its All code of 1. The done button is enabled
     * only while this holds.
     */
    public boolean isAnyQueryInput() {
        if (!TextUtils.isEmpty(mQueryTextView.getQuery().toString())
                || !TextUtils.isEmpty(mAdvancedQueryView.getText().toString())
                || mASearchReadType != 1
                || mASearchStarType != 1
                || mASearchFlagType != 1
                || mASearchPType != 1)
            return true;
        return false;
    }

    /**
     * Sets the pane's visibility only when it actually changes.
     */
    private void showAdvancedSearch(boolean show) {
        final int visibility = show ? View.VISIBLE : View.GONE;
        if (visibility != mAdvancedView.getVisibility()) {
            mAdvancedView.setVisibility(visibility);
        }
    }

    /**
     * Unlike showAdvancedSearch, this tells the host on every call, even when the visibility did
     * not change.
     */
    private void showAdvancedSearchFor(boolean show) {
        final int visibility = show ? View.VISIBLE : View.GONE;
        if (visibility != mSearchForView.getVisibility()) {
            mSearchForView.setVisibility(visibility);
        }

        // Update option menu
        if (mListener != null)
            mListener.onSearchForChanged(show);
    }

    /**
     * True while the bubble row is shown: after Done in the advanced pane, until a bubble is
     * tapped or search stops.
     */
    public boolean isSearchForResult() {
        if (mSearchForView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    public View getSearchFor() {
        return mSearchForView;
    }

    /**
     * Three cases. Opening a hidden pane does the full setup. Opening a pane that is already
     * visible, with a listener set, only refocuses the title and calls onSearchAdvancedReOpen.
     * Anything else hides the pane. The host hears updateAdvancedSearchPane first in every case.
     */
    private void openAdvancedSearch(boolean open) {
        if (mListener != null) {
            mListener.updateAdvancedSearchPane(open);
        }
        if (open && mAdvancedView.getVisibility() != View.VISIBLE) {
            // Switches getQuerySelection to the advanced fields. It also empties the basic query
            // and the mirror, so the done button starts disabled.
            setSearchMode(6);
            showAdvancedSearch(true);
            mQueryTextView.setQuery(null);
            mQueryTextView.hideKeypad();
            mAdvancedQueryView.setText("");
            // Posted so the focus request runs after the pane has become visible.
            mSearchTitle.post(new Runnable() {
                @Override
                public void run() {
                    mSearchTitle.requestFocus();
                }
            });

            // update option menu.
            if (mListener != null)
                mListener.onSearchOptionMenuChange();

            // New adapters put each spinner back at position 0, which its listener maps to code 1
            // (All). The text watchers and key listeners are then attached, the Cancel/Done bar
            // goes up as id 19, and Done is dimmed and disabled until isAnyQueryInput turns true.
            setupAdvancedSpinner();
            attachAdvanceSearchListener();
            attachAdvanceSearchOnKeyListener();
            setSpinnerOnKeyListener();
            updateSearchActionBar(19);
            if (mConfirmOk != null) {
                ((TextView) mConfirmOk).setAlpha(0.45f);
                mConfirmOk.setEnabled(false);
            }
        } else if (mListener != null && open && mAdvancedView.getVisibility() == View.VISIBLE) {
            // when click advanced button, and already open
            mSearchTitle.requestFocus();
            // Reached only with a listener, because onSearchAdvancedReOpen is called on it here.
            mListener.onSearchAdvancedReOpen();
        } else {
            showAdvancedSearch(false);
        }
    }

    /**
     * The three plain text fields route their keys through onKey in this class.
     */
    private void attachAdvanceSearchOnKeyListener() {
        mSearchTitle.setOnKeyListener(this);
        mSearchContent.setOnKeyListener(this);
        mSearchAttachment.setOnKeyListener(this);
    }

    // Spinner types: 0 = read only, 1 = read/star/priority, 2 = read/flag/priority
    private void setSpinnerOnKeyListener() {
        // Handles the down arrow on the priority spinner (shown for types 1 and 2) or the read
        // spinner (the only one for type 0). Key-up is always consumed; key-down while that
        // spinner has focus plays a click and is consumed. The down arrow therefore never moves
        // focus away from that spinner.
        if (mSearchPriority != null
                && (mSpinnerType == 1 || mSpinnerType == 2)) {
            mSearchPriority.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (event.getAction() != KeyEvent.ACTION_DOWN) {
                            return true;
                        }
                        if ((mSpinnerType == 1 || mSpinnerType == 2)
                                && mSearchPriority != null && mSearchPriority.isFocused()
                                && event.getAction() == KeyEvent.ACTION_DOWN) {
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        if (mSearchRead != null && mSpinnerType == 0) {
            mSearchRead.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (event.getAction() != KeyEvent.ACTION_DOWN) {
                            return true;
                        }
                        if (mSpinnerType == 0 && mSearchRead != null
                                && mSearchRead.isFocused() && event.getAction() == KeyEvent.ACTION_DOWN) {
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Gives each spinner a fresh adapter from getFilterOptions and maps the chosen position to the
     * stored code; each change rechecks the done button. It ends by showing the spinner rows that
     * match mSpinnerType.
     */
    private void setupAdvancedSpinner() {
        if (mSearchRead != null) {
            ArrayAdapter<SearchOption> readAdapter = new ArrayAdapter<SearchOption>(mContext,
                    R.layout.advanced_search_spinner_item, getFilterOptions(FILTER_TYPE_READ));

            readAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSearchRead.setAdapter(readAdapter);

            mSearchRead.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                        long id) {
                    // Position to code: 0 gives 1 (All), 1 gives 2 (read), 2 gives 3 (unread),
                    // following the option order in getFilterOptions.
                    if (position == 0)
                        mASearchReadType = 1;
                    else if (position == 1)
                        mASearchReadType = 2;
                    else
                        mASearchReadType = 3;
                    updateDoneButton();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        if (mSearchStar != null) {
            ArrayAdapter<SearchOption> starAdapter = new ArrayAdapter<SearchOption>(mContext,
                    R.layout.advanced_search_spinner_item, getFilterOptions(FILTER_TYPE_STAR));

            starAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSearchStar.setAdapter(starAdapter);

            mSearchStar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                        long id) {
                    // 0 gives 1 (All), 1 gives 4 (starred), 2 gives 5 (unstarred).
                    if (position == 0)
                        mASearchStarType = 1;
                    else if (position == 1)
                        mASearchStarType = 4;
                    else
                        mASearchStarType = 5;
                    updateDoneButton();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (mSearchFlag != null) {
            ArrayAdapter<SearchOption> flagAdapter = new ArrayAdapter<SearchOption>(mContext,
                    R.layout.advanced_search_spinner_item, getFilterOptions(FILTER_TYPE_FLAG));

            flagAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSearchFlag.setAdapter(flagAdapter);

            mSearchFlag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                        long id) {
                    // 0 gives 1, 1 gives 6 (flagged), 2 gives 7 (completed), 3 gives 8
                    // (unflagged). getQuerySelectionInner turns 6, 7 and 8 into flagStatus 2, 1
                    // and 0.
                    if (position == 0)
                        mASearchFlagType = 1;
                    else if (position == 1)
                        mASearchFlagType = 6;
                    else if (position == 2)
                        mASearchFlagType = 7;
                    else
                        mASearchFlagType = 8;
                    updateDoneButton();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        if (mSearchPriority != null) {
            ArrayAdapter<SearchOption> PAdapter = new ArrayAdapter<SearchOption>(mContext,
                    R.layout.advanced_search_spinner_item, getFilterOptions(FILTER_TYPE_PRIORITY));

            PAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSearchPriority.setAdapter(PAdapter);
            mSearchPriority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                        long id) {
                    // 0 gives 1, 1 gives 9 (high), 2 gives 10 (normal), 3 gives 11 (low). The
                    // query turns 9, 10 and 11 into importance 2, 1 and 0.
                    if (position == 0)
                        mASearchPType = 1;
                    else if (position == 1)
                        mASearchPType = 9;
                    else if (position == 2)
                        mASearchPType = 10;
                    else
                        mASearchPType = 11;
                    updateDoneButton();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        showSpinnerbyAccount();
    }

    /**
     * The read row is always shown; the star, flag and priority rows follow mSpinnerType. Any
     * other type leaves those rows as they were.
     */
    private void showSpinnerbyAccount() {
        mAdvancedView.findViewById(R.id.advance_search_read_layout).setVisibility(View.VISIBLE);
        // This method has to be called after advance search UI request is called
        if (mSpinnerType == 0) {
            mAdvancedView.findViewById(R.id.advance_search_star_layout).setVisibility(View.GONE);
            mAdvancedView.findViewById(R.id.advance_search_flag_layout).setVisibility(View.GONE);
            mAdvancedView.findViewById(R.id.advance_search_priority_layout)
                    .setVisibility(View.GONE);
        } else if (mSpinnerType == 1) {
            mAdvancedView.findViewById(R.id.advance_search_star_layout)
                    .setVisibility(View.VISIBLE);
            mAdvancedView.findViewById(R.id.advance_search_flag_layout).setVisibility(View.GONE);
            mAdvancedView.findViewById(R.id.advance_search_priority_layout).setVisibility(
                    View.VISIBLE);
        } else if (mSpinnerType == 2) {
            mAdvancedView.findViewById(R.id.advance_search_star_layout).setVisibility(View.GONE);
            mAdvancedView.findViewById(R.id.advance_search_flag_layout).setVisibility(
                    View.VISIBLE);
            mAdvancedView.findViewById(R.id.advance_search_priority_layout).setVisibility(
                    View.VISIBLE);
        }
    }

    /**
     * Empties every input, resets every spinner code to 1 and removes the bubbles. Spinner
     * adapters are set to null, so the pane needs setupAdvancedSpinner the next time it opens.
     * mDateFrom and mDateTo are left for stop to reset.
     */
    private void clearAdvanced() {
        if (mQueryTextView != null)
            mQueryTextView.setQuery("");
        if (mAdvancedQueryView != null)
            mAdvancedQueryView.setText("");
        if (mSearchTitle != null)
            mSearchTitle.setText(null);

        if (mSearchSender != null)
            mSearchSender.setText(null);
        if (mSearchDate != null)
            mSearchDate.setText(null);
        if (mSearchContent != null)
            mSearchContent.setText(null);
        if (mSearchRecipient != null)
            mSearchRecipient.setText(null);

        if (mSearchRead != null)
            mSearchRead.setAdapter(null);
        if (mSearchStar != null)
            mSearchStar.setAdapter(null);
        if (mSearchFlag != null)
            mSearchFlag.setAdapter(null);
        if (mSearchPriority != null)
            mSearchPriority.setAdapter(null);

        if (mConfirmOk != null)
            mConfirmOk.setEnabled(false);
        if (mSearchAttachment != null)
            mSearchAttachment.setText(null);

        mASearchReadType = 1;
        mASearchStarType = 1;
        mASearchFlagType = 1;
        mASearchPType = 1;
        clearKeywordButtonViews();
    }

    /**
     * The date format is fetched again on each call, so a change to the user's date setting shows
     * without rebuilding the manager.
     */
    private String formatDate(long millis) {
        Date date = new Date(millis);
        if (mContext != null) {
            mFormat = android.text.format.DateFormat.getDateFormat(mContext);
        }
        return mFormat.format(date);
    }

    /**
     * Builds the labelled options for one spinner. Each option's index equals its spinner
     * position, which the item listeners map to codes. Any other type returns null.
     */
    private SearchOption[] getFilterOptions(int fType) {
        SearchOption[] filterOptions = null;
        if (fType == FILTER_TYPE_READ) {
            filterOptions = new SearchOption[] {
                    new SearchOption(0, mContext.getString(R.string.search_filter_all)),
                    new SearchOption(1, mContext.getString(R.string.separator_read)),
                    new SearchOption(2, mContext.getString(R.string.separator_unRead))
            };
        } else if (fType == FILTER_TYPE_STAR) {
            filterOptions = new SearchOption[] {
                    new SearchOption(0, mContext.getString(R.string.search_filter_all)),
                    new SearchOption(1, mContext.getString(R.string.message_list_hovered_starred)),
                    new SearchOption(2,
                            mContext.getString(R.string.message_list_hovered_unstarred))
            };
        } else if (fType == FILTER_TYPE_FLAG) {
            filterOptions = new SearchOption[] {
                    new SearchOption(0, mContext.getString(R.string.search_filter_all)),
                    new SearchOption(1, mContext.getString(R.string.follow_up_flag_option_title)),
                    new SearchOption(2, mContext.getString(R.string.follow_up_flag_completed)),
                    new SearchOption(3, mContext.getString(R.string.follow_up_flag_unflagged))
            };
        } else if (fType == FILTER_TYPE_PRIORITY) {
            filterOptions = new SearchOption[] {
                    new SearchOption(0, mContext.getString(R.string.search_filter_all)),
                    new SearchOption(1, mContext.getString(R.string.high_action)),
                    new SearchOption(2, mContext.getString(R.string.normal_action)),
                    new SearchOption(3, mContext.getString(R.string.low_action))
            };
        }
        return filterOptions;
    }

    /**
     * Attached to the six advanced fields. Any edit turns online address lookup back on in both
     * adapters, after onActivityResult turned it off.
     */
    TextWatcher mTextwatcherAdvanced = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mSenderAddressAdapter != null) {
               mSenderAddressAdapter.disableOnlineSearch(false);
            }
            if (mRecipientAddressAdapter != null) {
               mRecipientAddressAdapter.disableOnlineSearch(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            final StringBuilder sb = new StringBuilder();
            // Joins the non-blank fields into the hidden mirror view with no separator: title 'a'
            // and content 'b' give 'ab'. Only whether the result is empty matters, and setting it
            // fires mAdvacedOkCancelHandler.
            if (TextUtils.isEmpty(mSearchTitle.getText().toString().trim())
                    && TextUtils.isEmpty(mSearchSender.getText().toString().trim())
                    && TextUtils.isEmpty(mSearchDate.getText().toString().trim())
                    && TextUtils.isEmpty(mSearchContent.getText().toString().trim())
                    && TextUtils.isEmpty(mSearchRecipient.getText().toString().trim())
                    && TextUtils.isEmpty(mSearchAttachment.getText().toString().trim())) {
                mAdvancedQueryView.setText("");
            } else {
                if (!TextUtils.isEmpty(mSearchTitle.getText().toString().trim()))
                    sb.append(mSearchTitle.getText());
                if (!TextUtils.isEmpty(mSearchSender.getText().toString().trim()))
                    sb.append(mSearchSender.getText());
                if (!TextUtils.isEmpty(mSearchDate.getText().toString().trim()))
                    sb.append(mSearchDate.getText());
                if (!TextUtils.isEmpty(mSearchContent.getText().toString().trim()))
                    sb.append(mSearchContent.getText());
                if (!TextUtils.isEmpty(mSearchRecipient.getText().toString().trim()))
                    sb.append(mSearchRecipient.getText());
                if (!TextUtils.isEmpty(mSearchAttachment.getText().toString().trim()))
                    sb.append(mSearchAttachment.getText());
                mAdvancedQueryView.setText(sb.toString());
            }
        }
    };

    /**
     * Passing a null watcher stops the delayed requery callbacks from the query box.
     */
    private void detachTextListener() {
        if (mQueryTextView != null)
            mQueryTextView.setOnDelayTextChangedWatcher(null, 0);
    }

    /**
     * Opens the from/to date picker, reusing a fragment already registered under the tag.
     */
    private View.OnClickListener mSearchAdvanceDateViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            mActivePopup = (DialogFragment) mFragManager.findFragmentByTag("EmailDatePicker");
            if (mActivePopup != null) {
                // A dialog found under the tag but attached to a different activity gets the
                // current range and callback and is shown again on this manager's fragment
                // manager. One already attached to this activity is left as it is.
                if (mActivePopup.getActivity() != mContext) {
                    final FromToDatePickerDialog dialog = (FromToDatePickerDialog) mActivePopup;
                    dialog.setDate(mDateFrom, mDateTo);
                    dialog.setCallback(mAdvDatePickerCallback);
                    dialog.show(mFragManager, "EmailDatePicker");
                }
            } else {
                // Focus moves to the date field before the new dialog opens with the current
                // range.
                mSearchDate.requestFocus();
                mSearchDate.showKeypad(false);
                final FromToDatePickerDialog dialog = new FromToDatePickerDialog();
                dialog.setDate(mDateFrom, mDateTo);
                dialog.setCallback(mAdvDatePickerCallback);
                dialog.show(mFragManager, "EmailDatePicker");
                // Stored so pause can dismiss it; the callback's onDismiss clears it again.
                mActivePopup = dialog;
            }
        }
    };

    /**
     * Watches the mirror view, so every advanced text edit reaches it through
     * mTextwatcherAdvanced. Nothing runs while the pane is hidden.
     */
    private TextWatcher mAdvacedOkCancelHandler = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Update the done button after the current text change is handled.
            if(mAdvancedView.getVisibility() == View.VISIBLE && mConfirmOk!=null)
                mConfirmOk.post(new Runnable() {

                    @Override
                    public void run() {
                        updateDoneButton();
                    }
                });
        }
    };

    private FromToDatePickerDialog.DialogCallback mAdvDatePickerCallback = new FromToDatePickerDialog.DialogCallback() {
        @Override
        public void onOk(long from, long to) {
            mDateFrom = from;
            mDateTo = to;

            // Stores the chosen range for the timeStamp clause and shows it as 'from-to'; the
            // spoken text uses a comma instead of the dash. Setting the text also fires
            // mTextwatcherAdvanced, which updates the mirror and, through it, the done button.
            String fromText = formatDate(mDateFrom);
            String toText = formatDate(mDateTo);
            mSearchDate.setText(fromText + "-" + toText);
            mSearchDate.setAccessibilityText(fromText + " ,   " + toText );
        }

        @Override
        public void onDismiss(DialogFragment dialog) {
            mActivePopup = null;
        }
     };

    // *****************************************************
    // For query change listener
    // *****************************************************

    private void attachAdvanceSearchListener() {
        // Runs each time a hidden pane is opened. stop removes the same listener objects through
        // dettachAdvanceSearchListener.
        mSearchTitle.addTextChangedListener(mTextwatcherAdvanced);
        mSearchSender.addTextChangedListener(mTextwatcherAdvanced);
        mSearchDate.addTextChangedListener(mTextwatcherAdvanced);
        mSearchDate.addOnClickListener(mSearchAdvanceDateViewClickListener);
        mSearchAttachment.addTextChangedListener(mTextwatcherAdvanced);
        mSearchContent.addTextChangedListener(mTextwatcherAdvanced);
        mSearchRecipient.addTextChangedListener(mTextwatcherAdvanced);
        mAdvancedQueryView.addTextChangedListener(mAdvacedOkCancelHandler);
        // Each free-text field gets a 100-character limit that shows a toast whenever input is
        // cut.
        mSearchTitle.setFilters(new InputFilter[] {
            new EmailLengthFilter(100, mContext)
        });
        mSearchSender.setFilters(new InputFilter[] {
            new EmailLengthFilter(100, mContext)
        });
        mSearchAttachment.setFilters(new InputFilter[] {
            new EmailLengthFilter(100, mContext)
        });
        mSearchContent.setFilters(new InputFilter[] {
            new EmailLengthFilter(100, mContext)
        });
        mSearchRecipient.setFilters(new InputFilter[] {
            new EmailLengthFilter(100, mContext)
        });
    }

    /**
     * Removes the listeners added in attachAdvanceSearchListener; the input filters stay on the
     * fields.
     */
    private void dettachAdvanceSearchListener() {
        if (mSearchTitle != null) {
            mSearchTitle.removeTextChangedListener(mTextwatcherAdvanced);
        }
        if (mSearchSender != null) {
            mSearchSender.removeTextChangedListener(mTextwatcherAdvanced);
        }
        if (mSearchDate != null) {
            mSearchDate.removeTextChangedListener(mTextwatcherAdvanced);
            mSearchDate.removeOnClickListener(mSearchAdvanceDateViewClickListener);
        }
        if (mSearchAttachment != null) {
            mSearchAttachment.removeTextChangedListener(mTextwatcherAdvanced);
        }
        if (mSearchContent != null) {
            mSearchContent.removeTextChangedListener(mTextwatcherAdvanced);
        }
        if (mSearchRecipient != null) {
            mSearchRecipient.removeTextChangedListener(mTextwatcherAdvanced);
        }
        if (mAdvancedQueryView != null) {
            mAdvancedQueryView.removeTextChangedListener(mAdvacedOkCancelHandler);
        }
    }

    /**
     * Requeries only while Resumed, so text changed during pause or stop does not reach the host.
     */
    CommonSearchView.OnDelayTextChangeWatcher mDelayTextwatcher = new CommonSearchView.OnDelayTextChangeWatcher() {
        @Override
        public void onTextDelayChanged(CharSequence v) {
            if (mStatus == SearchStatus.Resumed && mListener != null) {
                mListener.onSearchTextChanged();
            }
        }
    };

    private void attachSearchListener() {
        // 700 is the delay passed to the query box before onTextDelayChanged fires.
        mQueryTextView.setOnDelayTextChangedWatcher(mDelayTextwatcher, 700);
    }

    /**
     * Used by resume(true) to requery at once, still only while Resumed.
     */
    private void onTextChangeWithoutDelay() {
        if (mStatus == SearchStatus.Resumed) {
            if (mListener != null)
                mListener.onSearchTextChanged();
        }
    }

    /**
     * Escapes text for a LIKE pattern that uses a backslash as its ESCAPE character. Each
     * backslash is doubled, % and _ get a backslash, and a single quote becomes a backslash plus
     * two quotes, so it does not end the SQL literal. For example a'b_c becomes a\''b\_c. Null
     * gives an empty string.
     */
    private String getStringWithEscape(String str) {
        String query = str;
        if (query != null)
            query = query.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\%", "\\\\%")
                    .replaceAll("\\_", "\\\\_").replaceAll("\\'", "\\\\''");
        else
            query = "";
        return query;
    }

    /**
     * Replaces every bracket from both arrays with a space and trims, so 'abc <' becomes 'abc'.
     */
    private String removeBlockCharactor(String text) {
        for (int i = 0; i < BLOCK_CLOSE_CHAR.length; i++) {
            text = text.replace(BLOCK_CLOSE_CHAR[i], ' ');
        }

        for (int i = 0; i < BLOCK_OPEN_CHAR.length; i++) {
            text = text.replace(BLOCK_OPEN_CHAR[i], ' ');
        }
        return text.trim();
    }

    /**
     * Splits one comma piece into a name and an address. The address is marked by the first
     * bracket kind, in the order [], <>, (), whose first open character comes before its first
     * close character. The text before the open character, stripped of brackets, is the name. For
     * 'abc <xyz>' the name is abc and the address xyz. Without such a pair, the whole stripped
     * text becomes the name and the address stays null.
     */
    private void extractSender(String text, SenderInfo outValue) {
        int blockCloseIndex = -1;
        int blockOpenIndex = -1;

        final int length = text.length();
        // The inner search reads the whole text and not i, so its outcome is the same on every
        // pass of the outer loop.
        outer: for (int i = 0; i < length; i++) {
            // find the first matching pair of block characters
            for (int j = 0; j < BLOCK_CLOSE_CHAR.length; j++) {
                int index = text.indexOf(BLOCK_CLOSE_CHAR[j]);
                if (index == -1)
                    continue;
                int oindex = text.indexOf(BLOCK_OPEN_CHAR[j]);
                // Skips a bracket kind whose open character is missing or first appears after the
                // close, as in 'x> <y'.
                if (oindex == -1 || oindex >= index)
                    continue;
                blockOpenIndex = oindex;
                blockCloseIndex = index;
                break;
            }
            // we have one pair of indexes.
            if (blockOpenIndex != -1 && blockCloseIndex != -1) {
                break outer;
            }
        }
        outValue.clear();
        if (blockOpenIndex != -1 && blockCloseIndex != -1) {
            String name = text.substring(0, blockOpenIndex);
            name = removeBlockCharactor(name);
            outValue.name = name.trim();
            outValue.address = text.substring(blockOpenIndex + 1, blockCloseIndex).trim();
        } else {
            text = removeBlockCharactor(text);
            outValue.name = text.trim();
        }
    }

    /**
     * Builds a fragment that starts with ' AND', so the caller can append it to its own WHERE
     * clause; an empty string means no filter. Mode -1, and any mode other than 0 or 6, give an
     * empty string.
     */
    private String getQuerySelectionInner() {
        String strSearch = "";
        int id = getSearchMode();
        if (id == -1) {
            return strSearch;
        }
        if (id == 0) {
            if (mQueryTextView == null)
                return strSearch;

            String rawString = mQueryTextView.getQuery().toString().trim();
            if (TextUtils.isEmpty(rawString))
                return "";
            final String searchStrWithEscape = getStringWithEscape(rawString);
            final char SQL_ESCAPE_CHAR = '\\';
            // Basic mode builds one OR group. It matches the escaped, trimmed query anywhere in
            // the display name, the subject, the to, cc or from lists, the message body text, or a
            // non-inline attachment's file name.
            strSearch = " AND ( displayName like '%" + searchStrWithEscape + "%' ESCAPE '"
                    + SQL_ESCAPE_CHAR + "'" + " OR subject like '%" + searchStrWithEscape + "%' ESCAPE '"
                    + SQL_ESCAPE_CHAR + "'" + " OR toList like '%" + searchStrWithEscape + "%' ESCAPE '"
                    + SQL_ESCAPE_CHAR + "'" + " OR ccList like '%" + searchStrWithEscape + "%' ESCAPE '"
                    + SQL_ESCAPE_CHAR + "'" + " OR " + "fromList"
                    + " like '%" + searchStrWithEscape + "%' ESCAPE '" + SQL_ESCAPE_CHAR +"'"
                    + " OR _id IN"
                    + " (SELECT messageKey FROM BodyDatabase.Body"
                    + " WHERE textContent like '%"+ searchStrWithEscape + "%'"
                    + " ESCAPE '\\')"
                    + " OR _id IN"
                    + " (SELECT messageKey FROM Attachment"
                    + " WHERE (fileName like"
                    + " '%" + searchStrWithEscape + "%' ESCAPE '\\' AND isInline = '0')))";
        } else if (id == 6) {
            // Title
            String strTitleEscape = getStringWithEscape(mSearchTitle.getText().toString().trim());

            // Sender
            String strSenderEscape = getStringWithEscape(mSearchSender.getText().toString().trim());

            // Advanced mode adds a separate AND group for each non-empty criterion, so a message
            // must match all of them.
            if (!strTitleEscape.equals("")) {
                strSearch += " AND ( subject like '%" + strTitleEscape + "%' " + "ESCAPE '\\' )";
            }

            if (!strSenderEscape.equals("")) {

                SenderInfo si = new SenderInfo();
                // The field is escaped before splitting; brackets and commas are untouched by
                // escaping, so extractSender still works on the escaped text. Each piece adds
                // 'displayName like OR fromList like', pieces are joined with OR, and the group is
                // added only if some piece gave a value.
                String[] senders = strSenderEscape.split(",");
                StringBuffer SenderQueryBuffer = new StringBuffer();
                for (int i = 0; i < senders.length; i++) {
                    extractSender(senders[i], si);
                    String sender = si.toString();
                    if (TextUtils.isEmpty(sender))
                        continue;

                    sender = sender.trim();
                    String SenderQuery = ((TextUtils.isEmpty(SenderQueryBuffer.toString())) ? ""
                            : " OR ")
                            + "displayName like '%"
                            + sender
                            + "%' ESCAPE '\\'"
                            + " OR "
                            + "fromList"
                            + " like '%"
                            + sender
                            + "%' ESCAPE '\\'";
                    SenderQueryBuffer.append(SenderQuery);
                }

                if (!TextUtils.isEmpty(SenderQueryBuffer.toString())) {
                    strSearch += " AND (";
                    strSearch += SenderQueryBuffer.toString();
                    strSearch += ")";
                }
            }

            // The range clause is added only when the date field shows text. It uses the stored
            // millisecond bounds, and SQL BETWEEN includes both ends.
            if (!TextUtils.isEmpty(mSearchDate.getText().toString())) {
                strSearch = strSearch.concat(" AND ( timeStamp between "+ mDateFrom+" and " +mDateTo+")");
            }

            if (mSearchContent != null) {
                // Content
                String strContentEscape = getStringWithEscape(mSearchContent.getText().toString()
                        .trim());

                // Body text is matched through the messageKey of rows in the Body table of the
                // BodyDatabase schema.
                if (!strContentEscape.equals("")) {
                    strSearch = strSearch.concat((" AND ( _id IN"
                            + " (SELECT messageKey FROM BodyDatabase.Body"
                            + " WHERE "
                            + "textContent like '%" + strContentEscape + "%'"
                            + " ESCAPE '\\')" + ")"));
                }
            }

            if (mSearchRecipient != null) {
                // Receipients
                String strRecipientEscape = getStringWithEscape(mSearchRecipient.getText()
                        .toString().trim());
                if (!strRecipientEscape.equals("")) {

                    SenderInfo si = new SenderInfo();
                    // Same scheme as the senders, matching each recipient against the to and cc
                    // lists.
                    String[] recips = strRecipientEscape.split(",");
                    StringBuffer recipQueryBuffer = new StringBuffer();
                    for (int i = 0; i < recips.length; i++) {
                        extractSender(recips[i], si);
                        String recip = si.toString();
                        if (recip == null || TextUtils.isEmpty(recip))
                            continue;
                        recip = recip.trim();
                        String recipQuery = ((TextUtils.isEmpty(recipQueryBuffer.toString())) ? ""
                                : " OR ")
                                + "toList like '%"
                                + recip
                                + "%' ESCAPE '\\'"
                                + " OR "
                                + "ccList"
                                + " like '%"
                                + recip
                                + "%' ESCAPE '\\'";
                        recipQueryBuffer.append(recipQuery);
                    }
                    
                    if (!TextUtils.isEmpty(recipQueryBuffer.toString())) {
                        strSearch += " AND (";
                        strSearch += recipQueryBuffer.toString();
                        strSearch += ")";
                    }
                }
            }

            // Code 2 (read) filters on flagRead = 1 and code 3 (unread) on flagRead = 0.
            if (mSearchRead != null && mASearchReadType != 1) {
                int read = 0;
                if (mASearchReadType == 2)
                    read = 1;
                strSearch = strSearch.concat((" AND (flagRead = " + read + ")"));
            }

            // Code 4 (starred) gives flagFavorite = 1, and code 5 gives 0.
            if (mSearchStar != null && mASearchStarType != 1) {
                int favorite = 0;
                if (mASearchStarType == 4)
                    favorite = 1;
                strSearch = strSearch.concat((" AND (flagFavorite = " + favorite + ")"));
            }

            if (mSearchFlag != null && mASearchFlagType != 1) {
                // Maps codes 6, 7 and 8 to flagStatus 2, 1 and 0.
                int flag = 8 - mASearchFlagType;
                strSearch = strSearch.concat((" AND (flagStatus = " + flag + ")"));
            }
            
            // Priority support
            if (mSearchPriority!=null && mASearchPType != 1) {
                // Maps codes 9, 10 and 11 to importance 2, 1 and 0.
                int flag = 11 - mASearchPType;
                strSearch = strSearch.concat((" AND (importance = " + flag + ")"));
            }

            if (mSearchAttachment != null) {
                // Attachment
                String strContentEscape = getStringWithEscape(mSearchAttachment.getText()
                        .toString().trim());
                // Only non-inline attachments count, matched by file name.
                if (!strContentEscape.equals(""))
                    strSearch = strSearch.concat((" AND _id IN"
                            + " (SELECT messageKey FROM"
                            + " Attachment" + " WHERE "
                            + "fileName like '%" + strContentEscape
                            + "%' ESCAPE '\\' AND isInline = 0 )"));
            }
        }
        return strSearch;

    }
    // Called from the hosting activity's onActivityResult
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the contact picker's result; any other request code or a null intent is ignored.
        // Each entry is split on ';', and its third field is taken as the address.
        if (requestCode == REQUEST_CONTACT_DATA && data != null) {
            // selected contacts are appended to the sender or recipient field.
            Bundle bundle = data.getExtras();
            final ArrayList<String> selectedContacts = bundle
                    .getStringArrayList("result");
            // getStringArrayList returns null when the key is absent; an empty list also returns
            // here with no change.
            if (selectedContacts == null || selectedContacts.size() <= 0) {
                return;
            }

            String mAddress;
            Iterator<String> iterator = selectedContacts.iterator();
            // Trimmed snapshots taken before the loop decide where commas go; duplicate checks
            // look at both the snapshot and the live text.
            String tempSender = null;
            String tempRecipient = null;
            if (mSearchSender.getText() != null) {
                tempSender = mSearchSender.getText().toString().trim();
            }
            if (mSearchRecipient.getText() != null) {
                tempRecipient = mSearchRecipient.getText().toString().trim();
            }

            while (iterator.hasNext()) {
                String next = null;
                try {
                    next = iterator.next();
                } catch (Exception e) {
                    Email.logd("EmailSearchManager",
                            "onActivityResult: Caught Exception while REQUEST_CONTACT_DATA, next = "
                                    + next);
                    e.printStackTrace();
                    // A failing iterator ends the loop. A failure on one entry, below, is logged
                    // and the next entry is tried.
                    break;
                }

 
                try {
                    // An entry with fewer than three ';'-separated fields throws here and is
                    // caught below.
                    mAddress = next.split(";")[2];
                    // Opens the pane if it is hidden, which clears the basic query and resets the
                    // spinners; if it is already open, this only calls onSearchAdvancedReOpen.
                    openAdvancedSearch(true);

                    // With an empty snapshot the first address is written as 'a1,'. A snapshot of
                    // 'x,' gives 'x,a1,', and a snapshot of 'x' also gives 'x,a1,'. An address
                    // already present shows a toast instead.
                    if (isSenderSearchButton && !isRecipientSearchButton) {
                        if (mSearchSender.getText() != null && tempSender != null) {
                            if (!mSearchSender.getText().toString().contains(mAddress)
                                    && !tempSender.contains(mAddress)) {                            	
                           		if (tempSender != null && tempSender.equals("")) {
                                    if (mSearchSender.getText().toString().equals("")) {	
                                        mSearchSender.getText().append(mAddress).append(',');
                                    } else {
                                        mSearchSender.getText().append(mAddress); 
                                    }
                                } else {
                                    if (tempSender != null && tempSender.endsWith(",")) {
                                        mSearchSender.getText().append(mAddress).append(',');
                                    } else {
                                        mSearchSender.getText().append(',').append(mAddress).append(',');
                                   }
                                }          				
                            } else {
                                Toast.makeText(mContext,
                                        mContext.getString(R.string.saveas_already_exists),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Reached only when the text or the snapshot is null; the field is
                            // replaced by the address followed by a comma.
                            mSearchSender.setText(mAddress + ",");
                        }
                    } else if (!isSenderSearchButton && isRecipientSearchButton) {
                        // Recipient field: the same comma and duplicate rules as the sender
                        // branch.
                        if (mSearchRecipient.getText() != null && tempRecipient != null) {
                            if (!mSearchRecipient.getText().toString().contains(mAddress)
                                    && !tempRecipient.contains(mAddress)) {                            	
                                if (tempRecipient != null && tempRecipient.equals("")) {
                                    if (mSearchRecipient.getText().toString().equals("")) {
                                        mSearchRecipient.getText().append(mAddress).append(',');
                                    } else {
                                        mSearchRecipient.getText().append(mAddress); 
                                    }
                                } else {
                                    if (tempRecipient != null && tempRecipient.endsWith(",")) {
                                        mSearchRecipient.getText().append(mAddress).append(',');
                                    } else {
                                        mSearchRecipient.getText().append(',').append(mAddress).append(',');
                                    }
                                }                        				
                            } else {
                                Toast.makeText(mContext,
                                        mContext.getString(R.string.saveas_already_exists),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            mSearchRecipient.setText(mAddress + ",");
                        }
                    }
                } catch (Exception e) {
                    Email.logd("EmailSearchManager",
                            "onActivityResult: Caught Exception while REQUEST_CONTACT_DATA, next = "
                                    + next);
                    e.printStackTrace();
                }
            }
            // Focus goes to the sender field if its button opened the picker, and otherwise to the
            // recipient field.
            showAdvancedSearch(true);
            if (isSenderSearchButton) {
                mSearchSender.requestFocusOnText();
            } else {
                mSearchRecipient.requestFocusOnText();
            }
            // Online lookup is turned off in both adapters after a pick; the next text change in
            // any advanced field turns it back on.
            if (mSenderAddressAdapter != null) {
                mSenderAddressAdapter.disableOnlineSearch(true);
            }
            if (mRecipientAddressAdapter != null) {
                mRecipientAddressAdapter.disableOnlineSearch(true);
            }

        }
    }

    /**
     * Sets up the address view the same way as the Compose recipient view.
     */
    private void setSearchEmailAddressView(final CustomSearchAddressView view,
            EmailAddressAdapter addressAdapter) {
        // Address autocompletion: the RFC 822 tokenizer splits entries at commas, and suggestions
        // start after one typed character.
        view.setAdapter(addressAdapter);
        view.setTokenizer(new Rfc822Tokenizer());
        view.setThreshold(AutoCompleteReceipientMinCharNum);
        // Turns a plain-text contact entry typed or pasted into the field into its bare address.
        final InputFilter recipientFilter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                // Spanned sources, such as chosen suggestions, and strings of 4 characters or
                // fewer pass through untouched.
                String string = source.toString();
                // Leave spans and short input untouched
                if (string == null || source instanceof SpannableStringBuilder
                        || source instanceof SpannableString || string.length() <= 4) {
                    return null;
                }

                // Replace a valid contact entry with its bare email address
                if (Address.isAllValid(string)) {
                    // If Address.isAllValid accepts the text and an address can be parsed from it,
                    // the whole field is replaced by that address and the cursor moves to its end,
                    // capped at 320. The filter returns null, so the inserted text itself is not
                    // altered.
                    String newText = parseEmailAddressFromContacts(string);
                    if (newText != null) {
                        view.setText(newText);
                        view.setSelection(newText.length() <= 320 ? newText.length() : 320);
                    }
                }
                return null;
            }
        };

        // The 1500-character limit runs before the contact filter.
        final InputFilter filterEmail = new InputFilter.LengthFilter(1500);
        final InputFilter[] arrayEmailFilter = {
                filterEmail, recipientFilter
        };
        view.setFilters(arrayEmailFilter);

        view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves editor actions to the default handling.
                return false;
            }
        });
        // Both address fields report pre-IME back presses to this class, whose handler does
        // nothing.
        view.setOnEditTextOnKeyPreImeListener(this);
    }

    /**
     * Returns the text between the first '<' and the next '>'; failing that, the text before the
     * first comma; otherwise null. 'abc <xyz>' gives xyz, and 'xyz, more' gives xyz.
     */
    public String parseEmailAddressFromContacts(String str) {
        if (str == null)
            return null;
        final String MOBILE_TOKEN = "<";
        final String end = ">";
        String emailaddress = null;
        if (str.contains(MOBILE_TOKEN)) {
            final int startIdx = str.indexOf(MOBILE_TOKEN) + MOBILE_TOKEN.length();
            final int endIdx = str.indexOf(end, startIdx);
            emailaddress = str.substring(startIdx, endIdx);
        } else {
            if (str.contains(",")) {
                int endIdx = str.indexOf(",");
                emailaddress = str.substring(0, endIdx);
            }
        }
        return emailaddress;
    }

    @Override
    public void onKeyPreImeBackPressed() {
    }

    // Adds a keyword bubble for the given search field.
    private TextView newTextView(int id) {

        // Each bubble is inflated unattached, then added at the end of the row. Several bubbles
        // can share an id (one per sender, for example), and the click handler uses the id to pick
        // the field.
        TextView textView = (TextView) mInflater.inflate(
                R.layout.search_keyword_bubble, mBubbleButtonLayout, false);
        textView.setId(id);
        textView.setFocusable(true);
        // The first bubble's left focus points to itself, so the left arrow does not leave the
        // row.
        if (mBubbleButtonLayout.getChildCount() == 0) {
            textView.setNextFocusLeftId(id);
        }

        textView.setOnClickListener(mSearchAdvanceForClickListener);
        mBubbleButtonLayout.addView(textView);
        return textView;
    }

    /**
     * Click listener : Bubble buttons
     */
    private View.OnClickListener mSearchAdvanceForClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Tapping a bubble swaps the bubble row for the pane and focuses that bubble's field.
            // The pane is made visible before openAdvancedSearch, so with a listener set it takes
            // the reopen path, and the spinner selections and listeners from the last opening stay
            // in place.
            int id = v.getId();

            // Display Search options pane in Search For mode
            showAdvancedSearchFor(false);
            showAdvancedSearch(true);
            openAdvancedSearch(true);
            if (id == R.id.advanced_search_title) {
                mSearchTitle.requestFocus();
                showKeypad(mSearchTitle, true);

            } else if (id == R.id.advanced_search_sender) {
                mSearchSender.requestFocusOnText();
                mSearchSender.showKeypad(true);

            } else if (id == R.id.advanced_search_date) {
                mSearchDate.requestFocus();
            } else if (id == R.id.advanced_search_content) {
                mSearchContent.requestFocus();
                showKeypad(mSearchContent, true);

            } else if (id == R.id.advanced_search_recipient) {
                mSearchRecipient.requestFocusOnText();
                mSearchRecipient.showKeypad(true);

            } else if (id == R.id.advanced_search_attachment) {
                mSearchAttachment.requestFocus();
                showKeypad(mSearchAttachment, true);

            } else if (id == R.id.advance_search_read_unread) {
                // A spinner is made touch-focusable just long enough to take focus, then set back,
                // so touches still do not focus it.
                mSearchRead.setFocusableInTouchMode(true);
                mSearchRead.requestFocus();
                mSearchRead.setFocusableInTouchMode(false);

            } else if (id == R.id.advanced_search_star) {
                mSearchStar.setFocusableInTouchMode(true);
                mSearchStar.requestFocus();
                mSearchStar.setFocusableInTouchMode(false);

            } else if (id == R.id.advanced_search_flag) {
                mSearchFlag.setFocusableInTouchMode(true);
                mSearchFlag.requestFocus();
                mSearchFlag.setFocusableInTouchMode(false);

            } else if (id == R.id.advanced_search_priority) {
                mSearchPriority.setFocusableInTouchMode(true);
                mSearchPriority.requestFocus();
                mSearchPriority.setFocusableInTouchMode(false);
            }
            // Action bar id 20 is removed on every bubble tap.
            mActionBarManager.removeActionBar(20);
        }
    };

    /**
     * Rebuilds the bubble row from the current inputs. There is one bubble each for title, date,
     * content and attachment when set, one per parsed sender and recipient, and one per spinner
     * not on All, labelled with its selected option.
     */
    private void updateSearchKeywordButton() {
        if (mBubbleButtonLayout == null)
            return;
        clearKeywordButtonViews();
        mSearchRead.setFocusableInTouchMode(false);
        mSearchStar.setFocusableInTouchMode(false);
        mSearchFlag.setFocusableInTouchMode(false);
        mSearchPriority.setFocusableInTouchMode(false);
        String querys = getQueryTitle().trim();
        if (!TextUtils.isEmpty(querys)) {
            TextView tv = newTextView(R.id.advanced_search_title);
            tv.setText(querys);
        }

        for (String sender : getQuerySender()) {
            if (!TextUtils.isEmpty(sender)) {
                newTextView(R.id.advanced_search_sender).setText(sender);
            }
        }

        querys = getQueryDate();
        if (!TextUtils.isEmpty(querys)) {
            newTextView(R.id.advanced_search_date).setText(querys);
        }

        querys = getQueryContent().trim();
        if (!TextUtils.isEmpty(querys)) {
            newTextView(R.id.advanced_search_content).setText(querys);
        }

        for (String recip : getQueryRecipient()) {
            if (!TextUtils.isEmpty(recip)) {
                newTextView(R.id.advanced_search_recipient).setText(recip);
            }
        }

        querys = getQueryAttachment();
        if (!TextUtils.isEmpty(querys)) {
            newTextView(R.id.advanced_search_attachment).setText(querys);
        }

        if (mASearchReadType != 1) {
            // Needs the spinner adapter to still hold SearchOption items, as setupAdvancedSpinner
            // provides.
            querys = ((SearchOption) mSearchRead.getSelectedItem()).label;
            newTextView(R.id.advance_search_read_unread).setText(querys);
        }

        if (mASearchStarType != 1) {
            querys = ((SearchOption) mSearchStar.getSelectedItem()).label;
            newTextView(R.id.advanced_search_star).setText(querys);
        }

        if (mASearchFlagType != 1) {
            querys = ((SearchOption) mSearchFlag.getSelectedItem()).label;
            newTextView(R.id.advanced_search_flag).setText(querys);
        }

        if (mASearchPType != 1) {
            querys = ((SearchOption) mSearchPriority.getSelectedItem()).label;
            newTextView(R.id.advanced_search_priority).setText(querys);
        }
    }

    /**
     * Done is fully opaque and enabled when isAnyQueryInput is true, and otherwise dimmed to 0.45
     * and disabled.
     */
    private void updateDoneButton() {
        if (isAnyQueryInput()) {
            ((TextView) mConfirmOk).setAlpha(1.0f);
            mConfirmOk.setEnabled(true);
        } else {
            ((TextView) mConfirmOk).setAlpha(0.45f);
            mConfirmOk.setEnabled(false);
        }
    }

    /**
     * Click listeners are cleared before the bubbles are removed from the row.
     */
    private void clearKeywordButtonViews() {
        int count = mBubbleButtonLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            mBubbleButtonLayout.getChildAt(i).setOnClickListener(null);
        }
        mBubbleButtonLayout.removeAllViews();
    }

    /**
     * Attaches one of three action bars by id: 13 is the basic query box with a navigation icon,
     * 20 a title carrying the host's result count, and 19 the advanced Cancel/Done bar with no
     * icon. Other ids do nothing, and the return value is always true.
     */
    public boolean updateSearchActionBar(int id) {
        if (id == 13) {
            if (mQueryTextView != null) {
                ActionBar.LayoutParams actionParam = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                mActionBarManager.attachActionBarTopmost(id, mQueryTextView, actionParam,
                        ActionBarManager.IconMode.Navigation);
            }
        } else if (id == 20) {
            String resultText = mContext.getString(R.string.advanced_search_menu_text);
            // A count of 5 gives 'label (5)'; a count of 0 or less shows the label alone.
            // mListener must be set here.
            if (mListener.getSearchResutCount() > 0) {
                resultText = resultText.concat(" ("
                        + mListener.getSearchResutCount() + ")");
            }
            mActionBarManager.attachActionBarTopmost(id, resultText, null,
                    ActionBarManager.IconMode.Navigation);
        } else if (id == 19) {
            if (mAdvancedActionBarView != null) {
                ActionBar.LayoutParams actionParam = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                mActionBarManager.attachActionBarTopmost(id, mAdvancedActionBarView, actionParam,
                        ActionBarManager.IconMode.None);
            }
        }
        return true;
    }

    /**
     * Posted so the keypad change runs after pending work on the view, such as a focus request
     * made just before.
     */
    public void showKeypad(final View tv, final boolean show) {
        tv.post(new Runnable() {
            @Override
            public void run() {
                handleKeypad(tv, show);
            }
        });
    }

    /**
     * Shows or hides the soft keypad for the given view.
     * 
     * @param tv
     * @param show
     */
    private void handleKeypad(View tv, boolean show) {
        // The soft keypad is shown only when the configuration's hardKeyboardHidden is not NO;
        // hiding always uses the view's window token.
        InputMethodManager imm = InputMethodManager.peekInstance();
        if (show) {
            // The accessory keyboard state is the platform's hardware keyboard state: none attached.
            if (tv.getResources().getConfiguration().hardKeyboardHidden
                    != android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO)
                imm.showSoftInput(tv, 0);
        } else {
            imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
        }
    }

    /**
     * Active only when EmailFeature.isChinesePremiumFolder is true. On key down, the up and down
     * arrows are consumed while the title or content field has focus. In the attachment field they
     * are consumed only when the event has a fixed source value and exactly the soft-keyboard and
     * keep-touch-mode flags. Every other key, and every key up, returns false.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (EmailFeature.isChinesePremiumFolder(mContext)) {
            boolean navigationKeyFromCursorControl = false;
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                if (event.getSource() == 258 && event.getFlags()
                        == (KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE)) {
                    navigationKeyFromCursorControl = true;
                }

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if ((mSearchTitle != null && true == mSearchTitle.hasFocus())
                                || (mSearchContent != null && true == mSearchContent.hasFocus())
                                || (mSearchAttachment != null
                                        && true == mSearchAttachment.hasFocus()
                                        && navigationKeyFromCursorControl)) {
                            handled = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if ((mSearchTitle != null && true == mSearchTitle.hasFocus())
                                || (mSearchContent != null && true == mSearchContent.hasFocus())
                                || (mSearchAttachment != null
                                        && true == mSearchAttachment.hasFocus()
                                        && navigationKeyFromCursorControl)) {
                            handled = true;
                        }
                        break;
                }
            }
        }
        return handled;
    }

    public void clearSearchViewFocus() {
        if (mQueryTextView != null) {
            mQueryTextView.clearFocus();
        }
    }

    /**
     * False when there is no query box; otherwise it reports whether the query box holds focus.
     */
    public boolean isSearchViewhasFocus() {
        if (mQueryTextView != null) {
            return mQueryTextView.hasFocus();
        }
        return false;
    }
}
