/*
 * Filters and normalizes one candidate word at a time. normalizeWord stores the word in a static
 * field, and applyRules runs checks in a fixed order: empty, the text "12", length, non-letters,
 * URL prefix. The first failing check sets the field to null. A word that passes all of them has
 * whitespace runs and line breaks removed and is lowercased. The result, or null for a rejected
 * word, is returned from that same static field, so all callers share the one slot.
 */
package com.android.email.activity.utils.spellcheck;

import com.android.email.Log;

public class SpellCheckRules {

    /**
     * Created lazily by getInstance without locking; the constructor is private, so this is the
     * only way to obtain an instance.
     */
    private static SpellCheckRules mSpellCheckRuleHandler = null;
    private static String mSpellCheckCandidate; 

    public String normalizeWord(String word) {
        Log.i("sdfsdfsdf", "normalizeWord : ");
        SpellCheckRules.mSpellCheckCandidate = word;
        applyRules();
        Log.i("sdfsdfsdf", "normalizeWord : " + mSpellCheckCandidate);
        return mSpellCheckCandidate;

    }

    public static SpellCheckRules getInstance() {
        Log.i("sdfsdfsdf", "getInstance : ");
        if (mSpellCheckRuleHandler == null) {
            Log.i("sdfsdfsdf", "getInstance : allocate");
            mSpellCheckRuleHandler = new SpellCheckRules();
        }
        Log.i("sdfsdfsdf", "getInstance : return");
        return mSpellCheckRuleHandler;
    }

    private SpellCheckRules() {
    }

    /**
     * Order matters: isWordValid rules out null before the later checks call methods on the
     * candidate.
     */
    private void applyRules() {
        Log.i("sdfsdfsdf", "normalizeWord : ");
        if (isWordValid()) {
            Log.i("sdfsdfsdf", "b4 isWordSpace : ");
            if (isWordSpace()) {
                handleError();
            } else {
                Log.i("sdfsdfsdf", "b4 wordInvalidLenError: ");
                if (wordInvalidLenError()) {
                    handleError();
                } else {
                    Log.i("sdfsdfsdf", "b4 wordHasNonCharacterSymbol : ");
                    if (wordHasNonCharacterSymbol()) {
                        handleError();
                    } else {
                        Log.i("sdfsdfsdf", "b4 wordIsUrl : ");
                        if (wordIsUrl()) {
                            handleError();
                        } else {
                            Log.i("sdfsdfsdf", "b4 trimWord : ");
                            trimWord();
                            convertToLowerCase();
                        }
                    }
                }
            }
        } else {
            handleError();
        }

    }

    private boolean isWordValid() {
        Log.i("sdfsdfsdf", "isWordValid : ");
        if (mSpellCheckCandidate == null || mSpellCheckCandidate.length() == 0) {
            Log.i("sdfsdfsdf", "isWordValid : false");
            return false;
        }
        Log.i("sdfsdfsdf", "isWordValid : true");
        return true;
    }

    private boolean isWordSpace() {
        Log.i("sdfsdfsdf", "isWordSpace : ");
        // Byte.toString gives the decimal text "12", so only that exact two-char candidate is
        // rejected here.
        if (mSpellCheckCandidate
                .compareTo(Byte.toString((byte) 12)) == 0) {
            Log.i("sdfsdfsdf", "isWordSpace : true");
            return true;

        }
        Log.i("sdfsdfsdf", "isWordSpace : false");
        return false;
    }

    private boolean wordInvalidLenError() {
        Log.i("sdfsdfsdf", "wordInvalidLenError : " + mSpellCheckCandidate
                + " : " + mSpellCheckCandidate.length());
        // Valid lengths run from 2 to 48 inclusive: "a" fails, a 48-char word passes and a 49-char
        // word fails.
        if (mSpellCheckCandidate.length() < 2) {
            return true;
        } else if (mSpellCheckCandidate.length() > 48) {
            Log.i("sdfsdfsdf", "wordInvalidLenError : false");
            return true;
        }
        Log.i("sdfsdfsdf", "wordInvalidLenError : true");
        return false;
    }

    private boolean wordHasNonCharacterSymbol() {
        Log.i("sdfsdfsdf", "wordHasNonCharacterSymbol : ");
        // Any char that Character.isLetter rejects, such as a digit, apostrophe or hyphen, rejects
        // the whole word; letters of any script pass.
        for (int i = 0; i < mSpellCheckCandidate.length(); i++) {
            if (!Character.isLetter(mSpellCheckCandidate.charAt(i))) {
                Log.i("sdfsdfsdf", "wordHasNonCharacterSymbol : true ");
                return true;

            }
        }
        Log.i("sdfsdfsdf", "wordHasNonCharacterSymbol : false ");
        return false;
    }

    private boolean wordIsUrl() {
        if (mSpellCheckCandidate
                .startsWith("http://")
                || mSpellCheckCandidate
                        .startsWith("https://")) {
            return true;
        }
        return false;
    }

    private void trimWord() {
        Log.i("sdfsdfsdf", "trimWord : ");
        // Removes runs of two or more whitespace chars plus each newline and carriage return; a
        // lone space elsewhere stays.
        mSpellCheckCandidate = mSpellCheckCandidate.replaceAll("\\s\\s+|\\n|\\r",
                "");
    }

    private void convertToLowerCase() {
        Log.i("sdfsdfsdf", "convertToLowerCase : ");
        mSpellCheckCandidate = mSpellCheckCandidate.toLowerCase();
    }

    private void handleError() {
        Log.i("sdfsdfsdf", "handleError : ");
        // null is the rejection signal that normalizeWord returns to its caller.
        mSpellCheckCandidate = null;
    }

}
