/*
 * Gives typed access to the conversation_search_item layout: a LinearLayout container, an EditText
 * input and a TextView, all under a ConversationSearchView root. Both inflate methods end in bind,
 * which searches for the three children by ID in a fixed order and throws at the first one
 * missing, naming it.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.maillist.view.ConversationSearchView;

public final class ConversationSearchItemBinding implements ViewBinding {

    /**
     * Typed as ConversationSearchView; bind casts the root to it after all three lookups succeed.
     */
    @NonNull
    private final ConversationSearchView rootView;

    /**
     * Found by ID under the root, so it is a different object from rootView.
     */
    @NonNull
    public final LinearLayout conversationItemSearch;

    /**
     * Typed as EditText; a view under search_input of another class fails bind with
     * ClassCastException.
     */
    @NonNull
    public final EditText searchInput;

    @NonNull
    public final TextView searchTextview;

    private ConversationSearchItemBinding(@NonNull ConversationSearchView rootView, @NonNull LinearLayout conversationItemSearch, @NonNull EditText searchInput, @NonNull TextView searchTextview) {
        this.rootView = rootView;
        this.conversationItemSearch = conversationItemSearch;
        this.searchInput = searchInput;
        this.searchTextview = searchTextview;
    }

    @Override
    @NonNull
    public ConversationSearchView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ConversationSearchItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConversationSearchItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to addView below, so parent must be non-null when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.conversation_search_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConversationSearchItemBinding bind(@NonNull View rootView) {
        // id is set before each lookup so the exception names the first absent view; with
        // conversation_item_search and search_input present but search_textview absent, id ends as
        // R.id.search_textview.
        int id = R.id.conversation_item_search;
        LinearLayout conversationItemSearch = (LinearLayout) rootView.findViewById(R.id.conversation_item_search);
        if (conversationItemSearch != null) {
            id = R.id.search_input;
            EditText searchInput = (EditText) rootView.findViewById(R.id.search_input);
            if (searchInput != null) {
                id = R.id.search_textview;
                TextView searchTextview = (TextView) rootView.findViewById(R.id.search_textview);
                if (searchTextview != null) {
                    // A root that is not a ConversationSearchView fails this cast with
                    // ClassCastException even when all three children exist.
                    return new ConversationSearchItemBinding((ConversationSearchView) rootView, conversationItemSearch, searchInput, searchTextview);
                }
            }
        }
        // Reached only when a lookup returned null; the message holds the resource name of the ID
        // stored in id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
