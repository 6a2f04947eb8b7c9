/*
 * Spell-check dictionary backed by a native library: one shared instance opens a dictionary asset
 * through openNative and keeps only the returned handle in mNativeDict. isValidWord hands the
 * word's chars to native code. getSuggestion fills fixed Java buffers through native calls, then
 * filters the result slots down to distinct words of exactly the typed length that share enough
 * letters with it. getInstance must set the static context and resource id before the holder class
 * is first touched, because the holder's initialization runs the constructor that reads them.
 * close releases the handle once, and finalize calls it.
 */
package com.android.email.activity.utils.spellcheck;

import android.content.Context;
import android.content.res.AssetManager;

import com.android.email.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BinaryDictionary extends Dictionary {

    /**
     * Number of result slots: mFrequencies has one entry per slot and mOutputChars one run of
     * MAX_WORD_LENGTH chars per slot, so the buffers below are sized from it.
     */
    private static final int MAX_WORDS = 300;
    private static final int MAX_ALTERNATIVES = 300;

    private static final int TYPED_LETTER_MULTIPLIER = 2;

    /**
     * Width of one output slot in mOutputChars; a slot's word ends at the first zero char in it.
     */
    public static final int MAX_WORD_LENGTH = 18;

    private static final boolean ENABLE_MISSED_CHARACTERS = true;

    private static Context mContext = null; 

    private static int mResId = 0;

    /**
     * Class initialization of this holder runs the private constructor exactly once, on the first
     * getInstance call, so that call's context and id are the ones that load the dictionary.
     */
    private static class LazyHolder {
        private static final BinaryDictionary INSTANCE = new BinaryDictionary();
    }

    public static BinaryDictionary getInstance(final Context context,
            final int dictId) {
        // Stored before LazyHolder is referenced; later calls overwrite these statics, but the
        // instance already exists and does not reload.
        mContext = context;
        mResId = dictId;
        return LazyHolder.INSTANCE;
    }

    /**
     * Native handle; zero means nothing is open, either because the resource id was 0 or because
     * close ran.
     */
    private int mNativeDict;

    private int[] mInputCodes = new int[MAX_WORDS * MAX_WORD_LENGTH];

    private char[] mOutputChars = new char[MAX_WORDS * MAX_WORD_LENGTH];

    private int[] mFrequencies = new int[MAX_WORDS];

    private char[] mInputTestCodes = new char[MAX_WORDS * MAX_WORD_LENGTH];

    static {
        // A load failure is only logged, so the class still initializes.
        try {
            System.loadLibrary("jni_emailspellcheck");
        } catch (UnsatisfiedLinkError ule) {
            Log.e("BinaryDictionary", "Could not load native library jni_emailspellcheck");
        }
    }

    private BinaryDictionary() {
        // With id 0 no dictionary is opened and mNativeDict stays 0.
        if (mResId != 0) {
            loadDictionary(mContext, mResId);
        }
    }

    private final void loadDictionary(final Context context, final int dictionaryId) {
        final AssetManager am = context.getResources().getAssets();
        // The string resource holds the asset name that native code opens through the
        // AssetManager.
        final String dictionaryName = context.getResources().getString(dictionaryId);
        mNativeDict = openNative(am, dictionaryName, 2, 2);
    }

    @Override
    public List<String> getSuggestion(String test) {
        // A null input gives null; any other input gives a list, possibly empty. The helper's
        // return value is ignored, so a word over 17 chars yields the empty list created here.
        ArrayList<String> suggestion = null;
        if (test != null) {
            suggestion = new ArrayList<String>();
            getSuggestionWordLenMin(suggestion, test);
        }
        return suggestion;
    }

    private ArrayList<String> getSuggestionWordLenMin(ArrayList<String> suggestion, String
            test) {
        int[] tempWord = new int[test.length()];
        int length = test.length();
        for (int i = 0; i < length; i++) {
            tempWord[i] = (int) test.charAt(i);
        }
        // Words of 18 chars or more get no suggestions; setting the local parameter to null leaves
        // the caller's list untouched.
        if (test.length() > 17) {
            suggestion = null;
        } else {
            // Unused input positions become -1 and the output buffers are zeroed, so leftovers
            // from an earlier word cannot show up as suggestions.
            Arrays.fill(mInputCodes, -1);
            System.arraycopy(tempWord, 0, mInputCodes, 0, Math.min(length, MAX_WORDS));
            Arrays.fill(mOutputChars, (char) 0);
            Arrays.fill(mFrequencies, 0);
            int count = getSuggestionsNative(mNativeDict, mInputCodes, 1, mOutputChars, mFrequencies,
                    MAX_WORD_LENGTH, MAX_WORDS, MAX_ALTERNATIVES, -1);
            // Fewer than 5 results triggers one more native query with a skip position of 0
            // instead of -1. With maxTry at 1 the loop body runs once, and count keeps the larger
            // of the two results.
            if (count < 5) {
                int offset = 0;
                int maxTry = 1;
                for (int j = 0; j < maxTry; j++) {
                    int newCount = getSuggestionsNative(mNativeDict, mInputCodes, 1, mOutputChars,
                            mFrequencies, MAX_WORD_LENGTH, MAX_WORDS, MAX_ALTERNATIVES, offset);
                    count = Math.max(count, newCount);
                    if (newCount > 0) {
                        break;
                    }
                }
            }
            // Slots are read in order until one has a frequency below 1; slot j starts at index j
            // * 18, so slot 2 starts at 36.
            for (int j = 0; j < count; j++) {
                if (mFrequencies[j] < 1) {
                    break;
                }
                int start = j * MAX_WORD_LENGTH;
                int len = 0;
                while (mOutputChars[start + len] != 0) {
                    len++;
                }
                if (len > 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(mOutputChars, j * MAX_WORD_LENGTH, len);
                    // A candidate passes only if it is new to the list and exactly as long as the
                    // typed word: the min check needs length > testLen - 1 and the max check needs
                    // length <= testLen, so for "helo" (4) only 4-char candidates survive.
                    if (!isDuplicate(suggestion, sb.toString())) {
                        if (true == isSuggestionMinMatch(sb.toString().length(),
                                test.length())) {
                            if (isSuggestionMaxMatch(sb.toString().length(), test
                                    .length())) {
                                if (true == haveSufficientCommonality(sb.toString(),
                                        test)) {
                                    suggestion.add(sb.toString());
                                }
                            }
                        }
                    }
                }
            }
        }
        return suggestion;
    }

    /**
     * Takes the candidate first and the typed word second. Over the shorter length, matching
     * counts equal chars at the same position, ignoring case, and lessMatching also counts a char
     * of the first string that equals the next char of the second. Lengths of 2 or less always
     * pass. Up to 4 compared chars need a best count of at least 2; longer spans need more than
     * half, so 6 chars need 4. For example, "help" against "helo" matches 3 positions, and 3 >= 2
     * passes.
     */
    private boolean haveSufficientCommonality(String original, String suggestion) {
        boolean sufficientCommonality = true;
        int originalLength = original.length();
        int suggestionLength = suggestion.length();
        final int lengthToCompare = Math.min(originalLength, suggestionLength);
        if (lengthToCompare > 2) {
            int matching = 0;
            int lessMatching = 0;
            for (int i = 0; i < lengthToCompare; i++) {
                char origChar = ExpandableDictionary.toLowerCase(original.charAt(i));
                if (origChar == ExpandableDictionary.toLowerCase(
                        suggestion.charAt(i))) {
                    matching++;
                    lessMatching++;
                } else if ((i + 1 < suggestionLength)
                        && (origChar == ExpandableDictionary.toLowerCase(
                                suggestion.charAt(i + 1)))) {
                    lessMatching++;
                }
            }
            int maxLen = Math.max(matching, lessMatching);
            if (lengthToCompare <= 4) {
                if (maxLen < 2) {
                    sufficientCommonality = false;
                }
            } else {
                if (maxLen <= (lengthToCompare / 2)) {
                    sufficientCommonality = false;
                }
            }
        }
        return sufficientCommonality;
    }

    private boolean isSuggestionMinMatch(int suggestionLen, int testLen) {
        return suggestionLen > (testLen - 1);
    }

    private boolean isSuggestionMaxMatch(int suggestionLen, int testLen) {
        return suggestionLen <= testLen;
    }

    /**
     * Exact, case-sensitive comparison; a linear scan over the suggestions gathered so far.
     */
    private boolean isDuplicate(ArrayList<String> suggestion, String test) {
        boolean duplicateEntry = false;
        for (String str : suggestion) {
            if (str.compareTo(test) == 0) {
                duplicateEntry = true;
                break;
            }
        }
        return duplicateEntry;
    }

    @Override
    public boolean isValidWord(CharSequence word) {
        // null is reported as not valid without calling native code.
        if (word == null) {
            return false;
        }
        char[] chars = word.toString().toCharArray();
        return isValidWordNative(mNativeDict, chars, chars.length);
    }

    /**
     * Synchronized, and it resets the handle to 0, so repeated calls, including the one from
     * finalize, close the native dictionary only once.
     */
    public synchronized void close() {
        if (mNativeDict != 0) {
            closeNative(mNativeDict);
            mNativeDict = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    private native int openNative(AssetManager am, String sourceDir, int startOffset, int length);

    private native void closeNative(int dict);

    private native boolean isValidWordNative(int nativeData, char[] word, int wordLength);

    private native int getSuggestionsNative(int dict, int[] inputCodes, int codesSize,
            char[] outputChars, int[] frequencies,
            int maxWordLength, int maxWords, int maxAlternatives, int skipPos);

    private native int getSuggestionsTestNative(int dict, char[] inputTestCodes, int codesSize,
            char[] outputChars, int[] frequencies,
            int maxWordLength, int maxWords, int maxAlternatives, int skipPos);

}
