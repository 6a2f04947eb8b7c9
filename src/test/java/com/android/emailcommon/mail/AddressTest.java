package com.android.emailcommon.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading and writing the address lists of message headers. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Test
    public void headerListReadsNamesAndAddresses() {
        Address[] addresses = Address.parse("\"Doe, Jane\" <jane@example.com>, bob@example.com");
        assertEquals(2, addresses.length);
        assertEquals("jane@example.com", addresses[0].getAddress());
        assertEquals("Doe, Jane", addresses[0].toFriendly());
        assertEquals("bob@example.com", addresses[1].toFriendly());
        // A name with a comma is quoted again, so the header reads back as one address.
        assertEquals(1, Address.parse(addresses[0].toHeader()).length);
        assertNull(Address.getFirstAddress(""));
    }
}
