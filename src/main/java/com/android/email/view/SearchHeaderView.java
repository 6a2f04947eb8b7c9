/*
 * Runs the search bar: a text field, a clear button, a cancel button and a category spinner, each
 * reported to listeners set from outside. Typing goes through SearchTextWatcher, which enables the
 * clear button only while there is text and passes the text on. Picking a spinner item goes
 * through SearchFilterChangeListener, which maps the position to a SearchCategory through
 * mSearchFilters. The spinner's adapter and mSearchFilters are rebuilt together, so positions and
 * categories keep matching. The field starts with no hint and no cursor until the spinner reports
 * a size change, and result announcements are queued on a Timer and spoken one second later.
 */
package com.android.email.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.android.email.R;
import com.android.email.activity.SearchFilters;
import com.android.email.activity.SearchSpinnerAdapter;
import com.android.email.widget.SearchSpinner;
import com.android.emailcommon.provider.EmailContent.Message.SearchCategory;

import java.util.Timer;
import java.util.TimerTask;

public class SearchHeaderView extends RelativeLayout {
    /**
     * Whether gaining focus also opens the soft keyboard; false until setAutoShowKeyboard is
     * called.
     */
    private boolean mAutoShowKeyboard;
    private SearchFilters mSearchFilters;
    private SearchTextWatcher mTextWatcher;
    private SearchFilterChangeListener mSearchFilterChangeListener;
    private OnSearchTextChangedListener mTextChangedListener;
    private OnSearchFilterChangedListener mSearchFilterChangedListener;
    /**
     * Starts false, so init builds the filters with server search off; setSupportsServerSearch
     * rebuilds them only when this value flips.
     */
    private boolean mSupportsServerSearch;
    private View.OnClickListener mOnCancelSearchClickedListener;
    /**
     * The hint from the layout, held back while the field starts blank and put back once the
     * spinner changes size.
     */
    private CharSequence mSearchTextHint;
    private SearchSpinner mSearchFilterSpinner;
    private ImageButton mSearchTextButton;
    private EditText mSearchText;
    public InputMethodManager mInputManager;
    private Timer mSearchResultAnnouncementTimer;
    /**
     * One second, in milliseconds, as Timer.schedule expects.
     */
    private static final int SEARCH_RESULT_ANNOUNCEMENT_DELAY = 1 * 1000;

    public interface OnSearchFilterChangedListener {
        public void onSearchFilterChanged(SearchCategory category);
    }

    public interface OnSearchTextChangedListener {
        public void onSearchTextChanged(String searchText);
    }

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.search_view, this);
        mInputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        mSearchText = (EditText) findViewById(R.id.search_view);
        mSearchTextHint = mSearchText.getHint();
        // Hint and cursor stay hidden until the spinner's size listener below restores them.
        mSearchText.setHint("");
        mSearchText.setCursorVisible(false);
        mSearchResultAnnouncementTimer = new Timer();

        mSearchText.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    public void onFocusChange(final View v, final boolean hasFocus) {
                        // Gaining focus shows the keyboard only when auto-show is on; losing focus
                        // always hides it.
                        if (hasFocus) {
                            if (mAutoShowKeyboard) {
                                mInputManager.showSoftInput(v, 0);
                            }
                        } else {
                            dismissKeyboard();
                        }
                    };
        });

        findViewById(R.id.search_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without a listener a tap does nothing and no cancel metric is counted.
                if (mOnCancelSearchClickedListener != null) {
                    mOnCancelSearchClickedListener.onClick(v);
                    EmailMetricsLoggingHelper.incrementCounters(EmailMetricsLoggingHelper.Components.EMAIL_SEARCH, EmailMetricsLoggingHelper.Events.SEARCH_CANCEL);
                }
            }
        });

        mSearchTextButton = (ImageButton)findViewById(R.id.search_status_button);
        mSearchTextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                mSearchText.requestFocus();
                // Setting null empties the field, which runs SearchTextWatcher, so the button is
                // disabled and the text listener hears of the empty text.
                mSearchText.setText(null);
                EmailMetricsLoggingHelper.incrementCounters(EmailMetricsLoggingHelper.Components.EMAIL_SEARCH, EmailMetricsLoggingHelper.Events.SEARCH_CLEAR_TEXT);
            }
        });

        mTextWatcher = new SearchTextWatcher();
        mSearchText.addTextChangedListener(mTextWatcher);

        mSearchFilterSpinner = (SearchSpinner)findViewById(R.id.search_category_spinner);
        mSearchFilterChangeListener = new SearchFilterChangeListener();
        mSearchFilterSpinner.setOnItemSelectedListener(mSearchFilterChangeListener);
        // Once the spinner's size changes, restore the hint and focus the search text.
        mSearchFilterSpinner.setOnSizeChangedListener(new SearchSpinner.OnSizeChangedListener() {
            @Override
            public void onChanged() {
                mSearchText.setHint(mSearchTextHint);
                mSearchText.requestFocus();
                mSearchText.setCursorVisible(true);
            }
        });

        // Runs before any caller can set server search support, so mSupportsServerSearch is still
        // false here.
        setupSearchAdapter(mSupportsServerSearch);
    }

    /** This method must be accessed on the UI thread **/
    public void setupSearchAdapter(boolean allowSearchSrv) {
        // Filters and adapter are rebuilt as a pair, so getCategory and getPosition keep matching
        // the spinner's positions.
        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        mSearchFilters = new SearchFilters(context.getResources(), allowSearchSrv);
        final ArrayAdapter<String> searchSpinnerAdapter =
                new SearchSpinnerAdapter(context, android.R.layout.simple_spinner_dropdown_item,
                        mSearchFilters, inflater);
        mSearchFilterSpinner.setAdapter(searchSpinnerAdapter);
    }

    public void dismissKeyboard() {
        mInputManager.hideSoftInputFromWindow(mSearchText.getWindowToken() ,0);
    }

    /**
     * Announce search result after a delay
     * @param announcement
     */
    public void announceSearchResults(final String announcement) {
        // Each call schedules its own one-shot task on the shared timer, so several calls each
        // speak their own text one second after their call.
        mSearchResultAnnouncementTimer.schedule(new AnnounceSearchResultTask(announcement), SEARCH_RESULT_ANNOUNCEMENT_DELAY);
    }

    public CharSequence getSearchText() {
        return mSearchText.getText();
    }

    public void clearSearchText() {
        // Goes through setSearchText, so the watcher runs as for any other edit.
        setSearchText("");
    }

    public void setSearchText(final CharSequence text) {
        mSearchText.setText(text);
    }

    public void setOnSearchTextChangedListener(final OnSearchTextChangedListener listener) {
        mTextChangedListener = listener;
    }

    public void setSearchTextAndSelectAll(final String text) {
        setSearchText(text);
        // Puts the cursor after the last character, for example at 5 for "hello", rather than
        // selecting a range; with null the field is emptied and the selection is left alone.
        if (text != null) {
            mSearchText.setSelection(text.length());
        }
    }

    public void focusOnSearchField(){
       mSearchText.requestFocus();
    }

    public boolean isSearchFieldFocused() {
        return mSearchText.hasFocus();
    }

    public void setSupportsServerSearch(final boolean doesSupportServerSearch) {
        // Given that this may get called multiple times from the UI thread every time
        // the underlying account changes, it's important to limit when the adapter gets
        // re-setup. In particular, it makes focus and selection tracking difficult without it.
        if (mSupportsServerSearch != doesSupportServerSearch) {
            mSupportsServerSearch = doesSupportServerSearch;
            setupSearchAdapter(mSupportsServerSearch);
        }
    }

    public SearchCategory getSelectedSearchCategory() {
        // Maps the spinner's current position back to a category through the same filters the
        // adapter was built from.
        return mSearchFilters.getCategory(mSearchFilterSpinner.getSelectedItemPosition());
    }

    public void setOnSearchFilterChangedListener(final OnSearchFilterChangedListener listener) {
        mSearchFilterChangedListener = listener;
    }

    public void setSearchCategory(final SearchCategory savedCategory) {
        final int savedCategoryPosition = mSearchFilters.getPosition(savedCategory);
        // -1 means the current filters do not hold that category; the spinner then keeps its
        // selection.
        if (savedCategoryPosition != -1) {
            mSearchFilterSpinner.setSelection(savedCategoryPosition);
        }
    }

    public void setOnCancelSearchClickedListener(final OnClickListener onClickListener) {
        mOnCancelSearchClickedListener = onClickListener;
    }

    /**
     * Reacts only in onTextChanged; the other two callbacks are empty.
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(final Editable s) {
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start,
                final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start,
                final int before, final int count) {
            if (mSearchTextButton != null) {
                // We want to disable and change this image to show a disabled state when there is no text,
                // and re-enable it once text has been inserted into the search bar.
                final CharSequence searchText = mSearchText.getText().toString();

                // Example: typing "a" into an empty field enables the button and makes it
                // focusable; deleting it disables both.
                if (!TextUtils.isEmpty(searchText)) {
                    mSearchTextButton.setEnabled(true);
                    mSearchTextButton.setFocusable(true);
                } else {
                    mSearchTextButton.setEnabled(false);
                    mSearchTextButton.setFocusable(false);
                }
            }

            if (mTextChangedListener != null) {
                // Reads the text from the field itself, so the listener always gets the whole
                // current text.
                mTextChangedListener.onSearchTextChanged(mSearchText.getText().toString());
            }
        }
    }

    /**
     * Turns a spinner position into a SearchCategory and hands it on; with no listener set the
     * change is dropped.
     */
    private class SearchFilterChangeListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> spinner, View v, int position, long id) {
            final SearchCategory category = mSearchFilters.getCategory(position);
            if (mSearchFilterChangedListener != null) {
                mSearchFilterChangedListener.onSearchFilterChanged(category);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // no-op
        }
    }

    public void setAutoShowKeyboard(final boolean b) {
        mAutoShowKeyboard = b;
    }

    /**
     * A one-shot TimerTask, so run executes on the Timer's thread one second after scheduling.
     */
    private class AnnounceSearchResultTask extends TimerTask {

        String mMessage;
        AnnounceSearchResultTask(final String message) {
            mMessage = message;
        }

        @Override
        public void run() {
            if (mSearchText != null) {
                mSearchText.announceForAccessibility(mMessage);
            }
        }
    }
}
