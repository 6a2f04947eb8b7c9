package com.email.sdk.mail

import android.util.Patterns
import com.android.emailcommon.mail.Address as ProviderAddress

/**
 * The SDK's mail address: an address and its display name. Lists are read from message headers and stored
 * in the email database's packed form, the form the program's own provider writes in the same tables
 * (the packing and the header parsing are handed on to `com.android.emailcommon.mail.Address`).
 */
class Address(val address: String, val personal: String? = null) {

    /** The form for a message header: the name quoted where needed, then the address. */
    fun toHeader(): String = toProviderAddress().toHeader()

    override fun toString(): String = toHeader()

    /** The name to show: the personal name, else the address. */
    fun toFriendly(): String = toProviderAddress().toFriendly()

    private fun toProviderAddress(): ProviderAddress = ProviderAddress(address, personal)

    /** The address lists of the header values and of the database's stored lists. */
    object AddressListParser {
        /** The addresses of a header value such as "A <a@x.com>, b@y.com"; none for an empty one. */
        @JvmStatic
        fun parse(addressList: String?): Array<Address> = fromProvider(ProviderAddress.parse(addressList))

        /** The addresses of a list as the database stores it (packed, or in header form). */
        @JvmStatic
        fun decode(addressList: String?): Array<Address> = fromProvider(ProviderAddress.unpack(addressList))

        /** Whether each address of a header value has the form of an email address (true for none). */
        @JvmStatic
        fun isValid(addressList: String?): Boolean = ProviderAddress.isAllValid(addressList)

        /** Whether the text is one address alone, with no display name. */
        @JvmStatic
        fun isSimpleAddress(text: String?): Boolean =
            text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()

        /** Whether the text holds at least one address and every one of them has the form of an email address. */
        @JvmStatic
        fun isWellFormed(text: String?): Boolean = parse(text).isNotEmpty() && isValid(text)

        private fun fromProvider(addresses: Array<ProviderAddress>): Array<Address> =
            Array(addresses.size) { Address(addresses[it].address, addresses[it].personal) }
    }

    companion object {
        /** The addresses of a header value; none for an empty one. */
        @JvmStatic
        fun parse(addressList: String?): Array<Address> = AddressListParser.parse(addressList)

        /** Whether one address has the form of an email address. */
        @JvmStatic
        fun isValid(address: String?): Boolean = AddressListParser.isSimpleAddress(address)

        /** The addresses in header form, separated by commas; null for none. */
        @JvmStatic
        fun toHeader(addresses: Array<Address>?): String? =
            ProviderAddress.toHeader(addresses?.map { it.toProviderAddress() }?.toTypedArray())

        /** The addresses packed as the database stores them; null for none. */
        @JvmStatic
        fun format(addresses: Array<Address>?): String? =
            ProviderAddress.pack(addresses?.map { it.toProviderAddress() }?.toTypedArray())
    }
}
