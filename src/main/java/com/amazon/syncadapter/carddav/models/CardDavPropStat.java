package com.amazon.syncadapter.carddav.models;

import com.amazon.syncadapter.models.PropStat;
import com.google.api.client.util.Key;

/**
 * Extend the PropStat response to cover addressbook data
 */
@SuppressWarnings("UnusedDeclaration")
public class CardDavPropStat extends PropStat {

    /* The prop tag can appear with a variation of prefix string */
    @Key("D:prop")
    private CardDavProp mProp;

    @Key("d:prop")
    private CardDavProp mAltProp;

    /**
     * Get the prop structure
     *
     * @return                  The prop data
     */
    public CardDavProp getProp() {
        // "D:prop" is preferred and "d:prop" is used only when the first is missing. Both may be
        // null, so callers must check the result.
        if (mProp == null) {
            return mAltProp;
        }
        else {
            return mProp;
        }
    }

    /**
     * Nice to have the toString for debugging
     *
     * @return                  The inner constants values
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        // getProp() may be null, in which case string concatenation prints "null".
        builder.append(",prop=" + getProp());
        return builder.toString();
    }

}
