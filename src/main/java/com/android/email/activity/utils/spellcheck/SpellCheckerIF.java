package com.android.email.activity.utils.spellcheck;

import android.text.Spannable;

/**
 * Supplies the text the spell checker scans.
 */
public interface SpellCheckerIF {
    /**
     * Returns the text of which this spannable object is composed.
     */
    public Spannable getText();
}
