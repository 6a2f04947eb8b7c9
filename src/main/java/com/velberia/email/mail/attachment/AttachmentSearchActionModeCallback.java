/*
 * Sets up the search field of a search action mode for the attachment list and forwards the mode's
 * create, prepare and destroy steps to a listener, which also receives each submitted query.
 * searchField is set only in onCreateActionMode, so onPrepareActionMode and getSearchEditText
 * depend on that call having come first.
 */
package com.velberia.email.mail.attachment;

import android.text.InputType;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.email.R;
import com.norvavio.multiwindow.j18.search.WpSearchActionModeCallback;

import miuix.view.SearchActionMode;

import util.ToastUtils;

public class AttachmentSearchActionModeCallback implements WpSearchActionModeCallback {
    private EditText searchField;
    /**
     * May be null; every forwarding call checks it first.
     */
    private SearchActionModeListener listener;

    public AttachmentSearchActionModeCallback(SearchActionModeListener listener) {
        this.listener = listener;
    }

    @Override
    public EditText getSearchEditText() {
        return searchField;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        SearchActionMode searchMode = (SearchActionMode) mode;

        if (null != listener) {
            // The listener's boolean result is not used; this method returns true regardless.
            listener.onSearchActionModeCreated(searchMode, menu);
        }

        searchField = searchMode.getSearchEditText();
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setHint(R.string.attachment_list_search_hint);
        searchField.setMaxLines(1);
        searchField.setSingleLine(true);
        searchField.setEllipsize(TextUtils.TruncateAt.END);
        searchField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView editText, int actionId, KeyEvent keyEvent) {
                View v = editText.focusSearch(View.FOCUS_DOWN);
                // When a view lies below and the field cannot take focus downward, the action is
                // consumed without searching.
                if (v != null && !editText.requestFocus(View.FOCUS_DOWN)) {
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final String query = editText.getText().toString().trim();
                    // A query that is empty after trimming, such as three spaces, is consumed
                    // without reaching the listener.
                    if (query.equals("")) {
                        return true;
                    }

                    if (null != listener) {
                        listener.onSearchSubmitted(query);
                    }

                    return true;
                }
                // Other IME actions return false, so the editor's default handling still runs.
                return false;
            }
        });

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (null != listener) {
            listener.onDestroyActionMode(mode);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (null != listener) {
            listener.onPrepareActionMode(mode, menu);
        }

        // Needs searchField from onCreateActionMode. Returning false tells the framework the menu
        // was not changed here, and the listener's result is not used.
        ToastUtils.applySearchFieldStyle(searchField.getResources(), searchField);
        return false;
    }

    public interface SearchActionModeListener {
        boolean onSearchActionModeCreated(SearchActionMode mode, Menu menu);

        void onDestroyActionMode(ActionMode mode);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        void onSearchSubmitted(String query);
    }
}
