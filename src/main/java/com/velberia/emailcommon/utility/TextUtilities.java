package com.velberia.emailcommon.utility;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.velberia.email.activity.setup.LoginServiceErrProm;
import com.velberia.email.activity.setup.SetupData;
import com.velberia.emailcommon.mail.MessagingException;

/**
 * The WPS login's text helpers.
 */
public class TextUtilities {

    /**
     * The prompt for a failed login check: the login error service's reading of the error (under the receiving
     * server's host and protocol; the address is taken out of the text sent), or null when it has none.
     */
    public static LoginServiceErrProm.Result getErrorString(Context context, MessagingException e, SetupData setupData) {
        Account account = setupData == null ? null : setupData.getAccount();
        HostAuth recv = account == null ? null : account.mHostAuthRecv;
        String address = setupData == null || setupData.getUsername() == null ? "" : setupData.getUsername();
        String info = e == null || e.getMessage() == null ? "" : e.getMessage();
        return new LoginServiceErrProm(context).getmessageNet(recv == null ? null : recv.mAddress,
                recv == null ? null : recv.mProtocol, info, address);
    }

    /** Whether the snippet maker rewrote the body in the buffer (so the stored body takes the new form). */
    public static boolean messageBodyIsChanged(StringBuffer body) {
        return SnippetUtility.REWRITTEN.remove(body) != null;
    }
}
