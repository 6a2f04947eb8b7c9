package com.android.email.activity.contact;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;

/**
 * The contact picker's search bar: the text typed to search the contacts, with a clear control that empties it.
 */
public class SearchBarView extends LinearLayout {
    private final EditText mSearchText;
    private final TextView mClearView;

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mSearchText = new EditText(context);
        mSearchText.setSingleLine(true);
        mSearchText.setHint(R.string.search_hint);
        addView(mSearchText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mClearView = new TextView(context);
        mClearView.setText(R.string.clear_search_history);
        mClearView.setVisibility(View.GONE);
        mClearView.setOnClickListener(v -> resetSearch());
        addView(mClearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void addTextWatcher(TextWatcher watcher) {
        mSearchText.addTextChangedListener(watcher);
    }

    public String getText() {
        return mSearchText.getText().toString();
    }

    /** Empties the search text. */
    public void resetSearch() {
        mSearchText.setText("");
    }

    public void setSearchClearViewVisibility(boolean visible) {
        mClearView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the keyboard on the search text, or hides it. */
    public void setInputMethodVisible(boolean visible) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            mSearchText.requestFocus();
            imm.showSoftInput(mSearchText, 0);
        } else {
            imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
        }
    }
}
