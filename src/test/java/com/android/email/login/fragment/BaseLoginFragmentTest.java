package com.android.email.login.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server settings the manual setup pages build from a preset (ConfigProvider's LocalConfig row) and the typed
 * address and password.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLoginFragmentTest {

    private static ServerConfig preset(String recvProtocol, String recvAddress, int recvPort, int recvFlags,
            String sendAddress, int sendPort, int sendFlags) {
        ServerConfig config = new ServerConfig();
        config.setRecvProtocol(recvProtocol);
        config.setRecvAddress(recvAddress);
        config.setRecvPort(recvPort);
        config.setRecvFlags(recvFlags);
        config.setSendProtocol("smtp");
        config.setSendAddress(sendAddress);
        config.setSendPort(sendPort);
        config.setSendFlags(sendFlags);
        return config;
    }

    @Test
    public void imapAndPop3PresetsFillTheReceivingAndSendingServers() {
        BaseLoginFragment pop3 = SettingsServerImapPop3Fragment.Companion.newInstance("pop3");
        pop3.fillAccountConfig(preset("pop3", "pop.qq.com", 995, HostAuth.FLAG_SSL, "smtp.qq.com", 465,
                HostAuth.FLAG_SSL), "bob@qq.com", "secret", null, null, true);
        HostAuth recv = pop3.getReceiveAuth();
        assertEquals("pop3", recv.mProtocol);
        assertEquals("pop.qq.com", recv.mAddress);
        // An SSL preset takes the service's SSL port.
        assertEquals(995, recv.mPort);
        assertEquals(HostAuth.FLAG_SSL, recv.mFlags & HostAuth.FLAG_SSL);
        assertEquals("bob@qq.com", recv.mLogin);
        assertEquals("secret", recv.mPassword);
        assertEquals("bob@qq.com", pop3.getCurrentAccount().getEmailAddress());
        HostAuth send = pop3.getSendAuth();
        assertEquals("smtp.qq.com", send.mAddress);
        assertEquals(465, send.mPort);
        // Only the receiving side carries the user's credentials.
        assertEquals("", send.mLogin);

        // A preset without security takes the service's plain port, whatever port the row names.
        BaseLoginFragment imap = SettingsServerImapPop3Fragment.Companion.newInstance("imap");
        imap.fillAccountConfig(preset("imap", "mail.example.com", 1143, 0, "mail.example.com", 25, 0),
                "ann@example.com", "pw", null, null, true);
        assertEquals("imap", imap.getReceiveAuth().mProtocol);
        assertEquals(143, imap.getReceiveAuth().mPort);
        assertEquals(0, imap.getReceiveAuth().mFlags & HostAuth.FLAG_SSL);
    }

    @Test
    public void exchangePresetLeavesTheSendingServerAlone() {
        BaseLoginFragment eas = SettingsServerExchangeFragment.Companion.newInstance("", false, null);
        eas.fillAccountConfig(preset("eas", "outlook.office365.com", 443, HostAuth.FLAG_SSL,
                "outlook.office365.com", 443, HostAuth.FLAG_SSL), "carl@outlook.com", "pw", null, null, true);
        assertEquals("eas", eas.getReceiveAuth().mProtocol);
        assertEquals("outlook.office365.com", eas.getReceiveAuth().mAddress);
        assertEquals(443, eas.getReceiveAuth().mPort);
        // Exchange sends through its own server: no SMTP settings are taken from the preset.
        assertNull(eas.getSendAuth().mAddress);
    }
}
