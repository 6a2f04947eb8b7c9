/*
 * Narrows a propstat to CalDAV: its D:prop child is parsed as CalDavProp, and toString appends it
 * after the inherited text.
 */
package com.amazon.syncadapter.caldav.models;

import com.amazon.syncadapter.models.PropStat;
import com.google.api.client.util.Key;

public class CaldavPropStat extends PropStat {

    @Key("D:prop")
    private CalDavProp mProp;

    public CalDavProp getProp() {
        return mProp;
    }

    @Override
    public String toString() {
        return super.toString() + ",prop=" + mProp;
    }
}
