package com.amazon.syncadapter.carddav.models;

/**
 * Constants for common value throughout the CardDav adapter
 */
public class CardDavConstants {

    /* Initial capacity used for address book data collections */
    public static final int AVERAGE_ADDRESS_BOOK_SIZE = 50;
}
