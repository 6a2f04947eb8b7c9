package com.amazon.syncadapter.carddav.models;

import com.amazon.syncadapter.caldav.models.CalendarTag;
import com.google.api.client.util.Key;

/**
 * A structure holding the resource type of the tag
 */
@SuppressWarnings("UnusedDeclaration")
public class ResourceTypeTag {

    /* The tag can appear with a variation of prefix string */
    @Key("C:addressbook")
    private AddressBookTag mAddressBook;

    /**
     * Lower-case prefix variant, used only when "C:addressbook" is absent.
     */
    @Key("card:addressbook")
    private AddressBookTag mAltAddressBook;

    /**
     * The calendar tag is read only with the "C:" prefix; there is no alternate form.
     */
    @Key("C:calendar")
    private CalendarTag mCalendar;

    /**
     * Get the addressbook structure
     *
     * @return              The addressbook info
     */
    public AddressBookTag getAddressBookTag() {
        if (mAddressBook == null) {
            return mAltAddressBook;
        }
        else {
            return mAddressBook;
        }
    }

    /**
     * Get the calendar structure
     *
     * @return              The calendar info
     */
    public CalendarTag getCalendarTag() {
        return mCalendar;
    }

    /**
     * Override the toString method
     *
     * @return              The constants values in string
     */
    @Override
    public String toString() {
        // Returns null when neither tag is present. When both are present, the two types are
        // joined with no separator, addressbook first.
        String ret = null;
        AddressBookTag addressBookTag = getAddressBookTag();
        if (addressBookTag != null) {
            ret = addressBookTag.getType();
        }
        if (mCalendar != null) {
            StringBuilder builder = new StringBuilder();
            // Seeding with "" keeps StringBuilder from appending the text "null".
            if (ret == null) {
                ret = "";
            }
            builder.append(ret).append(mCalendar.getType());
            ret = builder.toString();
        }
        return ret;
    }
}
