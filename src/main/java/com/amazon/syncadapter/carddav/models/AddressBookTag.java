package com.amazon.syncadapter.carddav.models;

import com.amazon.syncadapter.models.ValueTag;

/**
 * Structure to hold the CardDav addressbook response XML tag.
 */
public class AddressBookTag extends ValueTag {
}
