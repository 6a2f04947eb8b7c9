/*
 * Defines the string keys for a domain list entry and for a domain's receive and send server
 * settings. It also defines a scheduler setting with three type codes, and mutable holder classes
 * for list and configuration values. Both holder classes are inner, so they are created through a
 * Domain instance.
 */
package com.email.sdk.mail

class Domain {

    interface DomainListColumns {

        /**
         * Constants live in the interface's companion, so callers read them as
         * DomainListColumns.DOMAIN without implementing the interface.
         */
        companion object {
            const val DOMAIN = "domain"
            const val NUM = "num"
        }

    }

    interface DomainConfigColumns {

        /**
         * Most keys pair with a DomainConfig property by name, such as recv_port with recvPort; id
         * and level match exactly.
         */
        companion object {
            const val ID = "id"
            const val DOMAIN = "domain"
            const val RECV_TEMPLATE = "recv_template"
            const val RECV_PROTOCOL = "recv_protocol"
            const val RECV_PORT = "recv_port"
            const val RECV_ADDRESS = "recv_address"
            const val RECV_FLAGS = "recv_flags"
            const val SEND_TEMPLATE = "send_template"
            const val SEND_PROTOCOL = "send_protocol"
            const val SEND_PORT = "send_port"
            const val SEND_ADDRESS = "send_address"
            const val SEND_FLAGS = "send_flags"
            const val LEVEL = "level"
        }
    }

    /**
     * type is expected to be one of TYPE_CYCLE, TYPE_DELAY or TYPE_NOW, but the constructor
     * accepts any Int.
     */
    class DomainSchedulerSetting(val type: Int, val schedulerId: Int) {
        companion object {
            const val DOMAIN_SCHEDULER_TYPE = "domain_scheduler_type"
            const val TYPE_CYCLE = 0x00
            const val TYPE_DELAY = 0x01
            const val TYPE_NOW = 0x02
        }
    }

    /**
     * Inner class, so an instance needs an enclosing one, e.g. Domain().DomainList().
     */
    inner class DomainList {
        var domain: String? = null
    }

    inner class DomainConfig {
        var id = 0
        var domainName: String? = null
        var recvProtocol: String? = null
        var recvAddress: String? = null
        var recvPort: Short = 0
        var recvTemplate: String? = null
        var recvFlags: Int = 0
        /**
         * The private setter lets only DomainConfig's own members assign it; everyone else reads 0
         * until then.
         */
        var level = 0
            private set
        var sendProtocol: String? = null
        var sendAddress: String? = null
        var sendPort: Short = 0
        var sendTemplate: String? = null
        var sendFlags: Int = 0
        var hots: Int = 0
            private set
    }
}
