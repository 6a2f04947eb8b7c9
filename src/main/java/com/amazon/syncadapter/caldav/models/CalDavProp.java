/*
 * Maps the CalDAV and Apple calendar properties inside a D:prop element onto fields, extending the
 * generic Prop that supplies shared ones such as display name, ctag and etag. The XML parser fills
 * each field whose @Key prefixed name matches an element and leaves absent ones null.
 * CompleteCalDavHttpResponse reads them through the getters, so every read must allow for null.
 */
package com.amazon.syncadapter.caldav.models;

import com.amazon.syncadapter.models.Prop;
import com.amazon.syncadapter.models.SingleEntityTag;
import com.amazon.syncadapter.models.TextOnlyTag;
import com.google.api.client.util.Key;

// CalDAV specific properties inside a <D:prop> element of a multistatus response
public class CalDavProp extends Prop {

    // <E:calendar-home-set><D:href>...</D:href></E:calendar-home-set>
    @Key("E:calendar-home-set")
    private SingleEntityTag mCalendarHomeSet;

    // <A:calendar-color>#30E5D2FF</A:calendar-color>
    @Key("A:calendar-color")
    private TextOnlyTag mCalendarColor;

    // <C:calendar-description>...</C:calendar-description>
    @Key("C:calendar-description")
    private TextOnlyTag mCalendarDescription;

    // <A:calendar-order>0</A:calendar-order>
    @Key("A:calendar-order")
    private TextOnlyTag mCalendarOrder;

    // <E:calendar-free-busy-set>...</E:calendar-free-busy-set>
    @Key("E:calendar-free-busy-set")
    private TextOnlyTag mCalendarFreeBusy;

    // <E:calendar-data>VCal</E:calendar-data>
    @Key("E:calendar-data")
    private TextOnlyTag mVcal;

    // <D:current-user-privilege-set>
    //     <D:privilege><D:read/></D:privilege>
    //     <D:privilege><D:write/></D:privilege>
    // </D:current-user-privilege-set>
    @Key("D:current-user-privilege-set")
    private PrivilegeSet mPrivilegeSet;

    /**
     * Wraps the home set's href, which CompleteCalDavHttpResponse.getRootCalendar returns.
     */
    public SingleEntityTag getCalendarHomeSet() {
        return mCalendarHomeSet;
    }

    public TextOnlyTag getCalendarColor() {
        return mCalendarColor;
    }

    public TextOnlyTag getCalendarDescription() {
        return mCalendarDescription;
    }

    public TextOnlyTag getCalendarOrder() {
        return mCalendarOrder;
    }

    public TextOnlyTag getCalendarFreeBusy() {
        return mCalendarFreeBusy;
    }

    /**
     * Holds the raw calendar-data text, which getEventDataForIds pairs with the entry's href and
     * etag.
     */
    public TextOnlyTag getVCal() {
        return mVcal;
    }

    /**
     * Read by getCalendarList to choose owner or read-only access for a calendar.
     */
    public PrivilegeSet getPrivilegeSet() {
        return mPrivilegeSet;
    }

    @Override
    public String toString() {
        // Appends each non-null field after the inherited text with no separator; the privilege
        // set is not included. With only a color set, the result is the parent text followed by
        // the color tag's text.
        String value = super.toString();
        if (mCalendarHomeSet != null) {
            value += mCalendarHomeSet.toString();
        }
        if (mCalendarDescription != null) {
            value += mCalendarDescription.toString();
        }
        if (mCalendarColor != null) {
            value += mCalendarColor.toString();
        }
        if (mCalendarOrder != null) {
            value += mCalendarOrder.toString();
        }
        if (mCalendarFreeBusy != null) {
            value += mCalendarFreeBusy.toString();
        }
        if (mVcal != null) {
            value += mVcal.toString();
        }
        return value;
    }
}
