package x5

import com.email.sdk.mail.Address
import com.email.sdk.utils.ContactHelper

/**
 * Records the recipients of a sent mail as contacts of the account that sent it (the SDK's contact
 * table, which the compose screen's recipient suggestions read): each to and cc address is added,
 * or its last-used time refreshed when it is there already.
 */
object SentMailRecorder {

    @JvmStatic
    fun recordAddresses(from: Array<Address>, to: Array<Address>, cc: Array<Address>) {
        val accountEmail = from.firstOrNull()?.address ?: return
        for (recipient in to + cc) {
            ContactHelper.addContactFromEmail(recipient.address, recipient.personal ?: "", accountEmail)
        }
    }
}
