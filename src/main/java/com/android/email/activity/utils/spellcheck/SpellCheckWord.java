/*
 * Pairs one word with the start offsets where it was found; the constructor records the first
 * offset and addPos appends later ones in call order.
 */
package com.android.email.activity.utils.spellcheck;

import java.util.ArrayList;

public class SpellCheckWord {

    private String mWord = null;
    private ArrayList<Integer> mStartPos = null;

    public SpellCheckWord(String word, int pos) {
        mWord = word;
        if (mStartPos == null) {
            mStartPos = new ArrayList<Integer>();
        }
        mStartPos.add(pos);
    }

    public void addPos(int pos) {
        mStartPos.add(pos);
    }

    public String getWord() {
        return mWord;
    }
}
