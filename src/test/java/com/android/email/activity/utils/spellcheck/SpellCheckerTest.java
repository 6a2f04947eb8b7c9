package com.android.email.activity.utils.spellcheck;

import android.content.Context;
import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A scan looks each word up in the user dictionary first. */
@RunWith(RobolectricTestRunner.class)
public class SpellCheckerTest {

    @Test
    public void scanOfWordsOfTheUserDictionaryRuns() {
        Context context = RuntimeEnvironment.getApplication();
        UserDictionary.getInstance(context).addWord("hello");
        UserDictionary.getInstance(context).addWord("world");
        SpellChecker checker = SpellChecker.getInstance(context, 0);

        // Both words are the user's, so the scan ends without asking the main dictionary.
        checker.getInValidWords(() -> new SpannableString("Hello, world"));
    }
}
