/*
 * Plain holder for an account's address, user name, and incoming and outgoing server, port,
 * security type and delete policy as strings; the constructor sets each field to an empty string
 * rather than null.
 */
package com.velberia.email.activity.setup;

public class AccountSetupInfo {
    public String mAddress;
    public String mUserName;

    public String mRecvServer;
    public String mRecvPort;
    public String mRecvSecurityType;
    public String mRecvDeletePolicy;

    public String mSendServer;
    public String mSendPort;
    public String mSendSecurityType;
    public String mSendDeletePolicy;

    public AccountSetupInfo(){
        mAddress = "";
        mUserName = "";
        mRecvServer = "";
        mRecvPort = "";
        mRecvSecurityType = "";
        mRecvDeletePolicy = "";
        mSendServer = "";
        mSendPort = "";
        mSendSecurityType = "";
        mSendDeletePolicy = "";
    }
}
