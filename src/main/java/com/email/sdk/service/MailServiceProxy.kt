package com.email.sdk.service

import com.android.email.service.EmailServiceUtils
import com.email.sdk.core.AppContextProvider
import com.email.sdk.customUtil.sdk.Intent2
import com.email.sdk.provider.Account2

/**
 * The SDK's mail services by protocol (POP3, IMAP, Exchange): what each offers, as the setup,
 * settings and folder screens ask it. The services are the program's own (services.xml, read by
 * [EmailServiceUtils]); this names them as the SDK's callers do.
 */
class MailServiceProxy private constructor() {

    /** The protocol last chosen on a setup screen. */
    @Volatile
    var lastProtocol: String? = null

    /** One service: its protocol, account type, ports and what it offers. */
    open class ServiceInfo(private val info: EmailServiceUtils.EmailServiceInfo) {
        val protocol: String? get() = info.protocol
        val name: String? get() = info.name

        /** A service that runs here: in this process or behind its intent. */
        val isEnabled: Boolean get() = info.klass != null || info.intentAction != null

        /** The folders of its accounts have settings of their own (their sync lookback). */
        val offersExtraCapability: Boolean get() = info.offerLookback

        /** Mail can be moved between the folders of its accounts. */
        val offersFolderOperations: Boolean get() = info.offerMoveTo

        fun isAvailable(): Boolean = isEnabled
        /** Its accounts send through an SMTP server, which the setup checks too. */
        fun usesSmtp(): Boolean = info.usesSmtp
        fun getAccountType(): String? = info.accountType
        fun getType(): String? = info.accountType
        fun getPort(): Int = info.port
        fun getSslPort(): Int = info.portSsl
        fun supportsPathPrefix(): Boolean = info.offerPrefix
        fun supportsDeletePolicy(): Boolean = info.offerLocalDeletes
        fun supportsCertificate(): Boolean = info.offerCerts
        fun supportsLoadMore(): Boolean = info.offerLoadMore
    }

    /** A service as the account screens name it: the same [ServiceInfo]. */
    class AccountInfo2(info: EmailServiceUtils.EmailServiceInfo) : ServiceInfo(info)

    companion object {
        @JvmField
        val instance = MailServiceProxy()

        /** The service of [protocol], or null for a protocol no service has. */
        @JvmStatic
        fun getServiceInfo(protocol: String?): AccountInfo2? {
            protocol ?: return null
            return EmailServiceUtils.getServiceInfo(AppContextProvider.getContext(), protocol)?.let { AccountInfo2(it) }
        }

        @JvmStatic
        fun findByProtocol(protocol: String?): AccountInfo2? = getServiceInfo(protocol)

        @JvmStatic
        fun getAccountInfo(protocol: String?): AccountInfo2? = getServiceInfo(protocol)

        /** The service of the account's receiving protocol, or null when there is no such account. */
        @JvmStatic
        fun getServiceInfoForAccount(accountId: Long): AccountInfo2? = getServiceInfo(Account2.getProtocol(accountId))

        /**
         * The proxy of the account's service (the service of its receiving protocol, named by its action),
         * or null when there is no such account or its protocol has no service.
         */
        @JvmStatic
        fun getServiceForAccount(accountId: Long?): EmailServiceProxy? {
            val protocol = accountId?.let { Account2.getProtocol(it) } ?: return null
            val info = EmailServiceUtils.getServiceInfo(AppContextProvider.getContext(), protocol) ?: return null
            return EmailServiceProxy(Intent2(info.intentAction))
        }
    }
}
