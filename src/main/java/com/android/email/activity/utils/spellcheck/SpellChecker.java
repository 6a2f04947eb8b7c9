/*
 * Finds words in an editor's text that no dictionary knows. The text is split on punctuation and
 * whitespace, and each piece is lowercased, trimmed and passed through SpellCheckRules. A
 * surviving piece is looked up in the user dictionary and then in the main one. Pieces found in
 * neither are reported with their char offset, either into a shared SpellCheckInValidWordList or,
 * in one-at-a-time mode, to mInvalidWordCB, as mCBType selects. SpellCheckTask runs the search off
 * the main thread and then hands the list to the context.
 */
package com.android.email.activity.utils.spellcheck;

import android.content.Context;
import android.os.AsyncTask;

public class SpellChecker {
    private static Context mContext = null;
    private static String mLocale = null;
    private Dictionary mMainDictionary;
    private Dictionary mUserDictionary;
    private static SpellChecker mSpellChecker = null;
    private static int MAX_SUGGESTIONS = 4;
    private static SpellCheckInValidWordList mInValidWordList = null;
    private static SpellCheckerWordCallback mInvalidWordCB = null;
    private static int mCBType = SpellCheckCBType.RETURN_INVALID_WORDLIST;

    public interface SpellCheckerWordCallback {
        public void inValidWord(String word, int wordOffset, boolean more);

        public void inValidWordList(SpellCheckInValidWordList wordList);
    }

    public static class SpellCheckCBType {
        public static final int RETURN_INVALID_WORDLIST = 0x0000;
        public static final int RETURN_INVALID_WORD_ONE_AT_A_TIME = 0x0001;
    }

    /**
     * Like the dictionaries, one shared checker; dictId names the main dictionary as
     * BinaryDictionary.getInstance takes it, so only the first call decides it.
     */
    public static SpellChecker getInstance(final Context context, final int dictId) {
        // Replaced on every call; this is the object onPostExecute later casts to the callback.
        mContext = context;
        if (mSpellChecker == null) {
            mSpellChecker = new SpellChecker(context, dictId);
        }
        return mSpellChecker;
    }

    private SpellChecker(final Context context, final int dictId) {
        mUserDictionary = UserDictionary.getInstance(context);
        mMainDictionary = BinaryDictionary.getInstance(context, dictId);
    }

    public void getInValidWords(SpellCheckerIF editText) {
        // Empties the previous run's entries; the list object itself is kept and refilled.
        if (mInValidWordList != null) {
            mInValidWordList.resetList();
        }
        findInValidWords(editText);
    }

    private void findInValidWords(SpellCheckerIF editText) {
        String testWord;
        int startpos = 0;
        int endPos = 0;
        // Each separator is a single char, so adjacent separators yield empty pieces, which
        // normalization rejects. Offsets assume one separator after each piece: in "Helo, wrld"
        // the pieces are "Helo" at 0, "" at 5 and "wrld" at 6.
        String[] wordArray = editText.getText().toString()
                .split("[,.!\\-:;()<>\"\\s\\n]");
        int wordCount = wordArray.length;
        boolean hasMore = true;
        for (int i = 0; i < wordCount; i++) {
            if (startpos != 0) {
                endPos = startpos + wordArray[i].length() + 1;
            }
            testWord = wordArray[i].toLowerCase();
            testWord = testWord.trim();
            testWord = normalizeWord(testWord);
            if (testWord != null) {
                // The main dictionary is queried only when the user dictionary does not know the
                // word.
                boolean retValue = mUserDictionary.isValidWord(testWord);
                if (!retValue) {
                    retValue = mMainDictionary.isValidWord(testWord);
                }
                if (!retValue) {
                    // hasMore becomes false only when the last piece is the invalid one.
                    if (i == wordCount - 1) {
                        hasMore = false;
                    }
                    // Reports the piece as it appeared in the text, with its original case, not in
                    // its normalized form.
                    foundInValidWord(wordArray[i], startpos, hasMore);
                }
            }
            startpos = startpos + wordArray[i].length() + 1;
        }
    }

    private String normalizeWord(String word) {
        return SpellCheckRules.getInstance().normalizeWord(word);
    }

    private void foundInValidWord(String word, int startPos, boolean hasMore) {
        invokeCB(word, startPos, hasMore);
    }

    private void invokeCB(String word, int wordOffset, boolean hasMore) {
        switch (mCBType) {
            case SpellCheckCBType.RETURN_INVALID_WORDLIST:
                // Created on the first report; if a run finds nothing and no list existed yet, the
                // callback later receives null.
                if (mInValidWordList == null) {
                    mInValidWordList = new SpellCheckInValidWordList();
                }
                mInValidWordList.addInValidWord(word, wordOffset);
                break;
            case SpellCheckCBType.RETURN_INVALID_WORD_ONE_AT_A_TIME:
                mInvalidWordCB.inValidWord(word, wordOffset, hasMore);
                break;
            default:
        }
    }

    private class SpellCheckTask extends AsyncTask<SpellCheckerIF, Integer, Void> {
        private SpellCheckerIF mMessageContentView;

        @Override
        protected Void doInBackground(SpellCheckerIF... params) {
            mMessageContentView = params[0];
            initSuggest(mMessageContentView);
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            // Runs on the main thread after doInBackground; mContext must implement
            // SpellCheckerWordCallback, or the cast throws ClassCastException.
            if (mCBType == SpellCheckCBType.RETURN_INVALID_WORDLIST) {
                ((SpellCheckerWordCallback) mContext).inValidWordList(mInValidWordList);
            }
        }
    }

    private void initSuggest(SpellCheckerIF editor) {
        getInValidWords(editor);
    }
}
