package com.android.email.activity.utils.spellcheck;

import java.util.List;

/**
 * A dictionary of the spell checker: whether a word is in it, and the words it suggests for a
 * misspelt one. One that keeps words of its own writes the pending ones out on commit.
 */
public abstract class Dictionary {

    public abstract boolean isValidWord(CharSequence word);

    public abstract List<String> getSuggestion(String word);

    /** Writes out the words added since the last commit; a read-only dictionary has none. */
    public void commit() {
    }
}
