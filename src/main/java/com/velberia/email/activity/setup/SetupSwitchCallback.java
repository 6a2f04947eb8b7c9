package com.velberia.email.activity.setup;

public interface SetupSwitchCallback {

    /**
     * ProtocolType List
     *      NONE
     *      POP3
     *      IMAP
     *      EXCHANGE
     */
    enum AccountType {
        /**
         * Holds only this enum. The interface declares no methods.
         */
        NONE, POP3, IMAP, EXCHANGE
    }

}
