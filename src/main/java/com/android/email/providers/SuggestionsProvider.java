package com.android.email.providers;

import com.android.email.EmailApplication;

/**
 * The program's search history: the recent suggestions of the application.
 */
public class SuggestionsProvider extends SearchRecentSuggestionsProvider {

    public SuggestionsProvider() {
        super(EmailApplication.getApplication());
    }
}
