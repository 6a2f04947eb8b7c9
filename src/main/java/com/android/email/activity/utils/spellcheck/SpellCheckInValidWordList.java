/*
 * Collects misspelled words with every offset at which each appeared. The first sighting of a word
 * creates a SpellCheckWord; later sightings of an exactly equal string append the offset to that
 * entry. The backing list is created lazily and dropped by resetList, so a reset list starts over
 * on the next add.
 */
package com.android.email.activity.utils.spellcheck;

import java.util.ArrayList;

public class SpellCheckInValidWordList {
    private ArrayList<SpellCheckWord> mWordlList = null;

    public void addInValidWord(String word, int pos) {
        if (mWordlList == null) {
            mWordlList = new ArrayList<SpellCheckWord>();
        }
        if (!wordExist(word)) {
            mWordlList.add(new SpellCheckWord(word, pos));
        } else {
            addStartPos(word, pos);
        }
    }

    public void resetList() {
        if (mWordlList != null) {
            if (!mWordlList.isEmpty()) {
                mWordlList.clear();
            }
        }
        mWordlList = null;
    }

    private boolean wordExist(String word) {
        boolean yes = false;
        int size = mWordlList.size();
        for (int i = 0; i < size; i++) {
            if (mWordlList.get(i).getWord().compareTo(word) == 0) {
                yes = true;
                break;
            }
        }
        return yes;
    }

    private void addStartPos(String word, int pos) {
        for (SpellCheckWord spWord : mWordlList) {
            if (spWord.getWord().compareTo(word) == 0) {
                spWord.addPos(pos);
                break;
            }
        }
    }

}
