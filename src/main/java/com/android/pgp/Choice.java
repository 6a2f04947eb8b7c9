package com.android.pgp;

/**
 * One entry of the key-creation screen's spinners (key algorithm, key length, expiry unit): the value the screen
 * reads back, and the label the spinner shows.
 */
public class Choice {
    private final int mId;
    private final String mLabel;

    public Choice(int id, String label) {
        mId = id;
        mLabel = label;
    }

    public int getId() {
        return mId;
    }

    /** The spinner's adapter shows this. */
    @Override
    public String toString() {
        return mLabel;
    }
}
