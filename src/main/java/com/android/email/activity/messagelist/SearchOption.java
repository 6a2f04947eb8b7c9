package com.android.email.activity.messagelist;

/**
 * A choice of a search filter's selector: its value and the label that the selector shows.
 */
public class SearchOption {
    public final int value;
    public final String label;

    public SearchOption(int value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
