package com.velberia.emailcommon.mail;

import com.android.emailcommon.mail.Fetchable;
import com.android.emailcommon.mail.Part;

import java.util.ArrayList;

/**
 * A simple list that allows callers to indicate what sort of data should be inflated in a series
 * of messages.
 */
public class FetchProfile extends ArrayList<Fetchable> {
    /**
     * Limit to constrain message download size.
     */
    public int sizeLimit = 0;

    /**
     * Item constants are Fetchable markers; the same list may also hold Part objects, which
     * getFirstPart picks out.
     */
    public enum Item implements Fetchable {
        FLAGS,
        ENVELOPE,
        STRUCTURE,
        BODY_SANE,
        BODY,
    }

    public FetchProfile() {
    }

    /**
     * Iterate the set of items and return the first Part
     */
    public Part getFirstPart() {
        for (Fetchable item : this) {
            if (item instanceof Part) {
                return (Part)item;
            }
        }
        // Reached when the list is empty or holds no Part.
        return null;
    }
}
