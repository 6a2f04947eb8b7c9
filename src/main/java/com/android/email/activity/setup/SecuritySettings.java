/*
 * Describes a connection choice as a pair of security type and port, and applies such choices to
 * HostAuth records. Incoming defaults come from the EmailServiceInfo looked up for the account's
 * protocol, while outgoing choices use the fixed SMTP pairs declared here. Every setter goes
 * through updateSecurityAndPort, which clears the old security bits in mFlags before OR-ing in the
 * new type, so callers never clear flags themselves. When no service info is found, a setter logs
 * a warning and leaves the HostAuth unchanged.
 */
package com.android.email.activity.setup;

import android.content.Context;

import com.amazon.pim.logging.Logging;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

import java.util.ArrayList;
import java.util.List;

class SecuritySettings {
    static final String NULL_SERVICE_WARNING = "No service info is retrieved. ";
    int mPort;
    /**
     * Security type as it is OR-ed into HostAuth.mFlags; this file uses 1 for SSL and 0 for plain.
     */
    int mSecurityType;
    static final int SMTP_PORT = 587;
    static final int SMTP_SSL_PORT = 465;
    static final SecuritySettings SMTP_SSL = new SecuritySettings(1, 465);
    static final SecuritySettings SMTP_PLAIN = new SecuritySettings(0, 587);
    static final SecuritySettings SMTP_PLAIN_OLD = new SecuritySettings(0, 25);
    static final SecuritySettings[] OUTGOING = {SMTP_SSL, SMTP_PLAIN, SMTP_PLAIN_OLD};
    /**
     * The same three outgoing pairs in list form; getAlternateSettings works on a copy, so this
     * shared list is never changed.
     */
    static final List<SecuritySettings> OUTGOING_SETTINGS = new ArrayList<>();

    static {
        OUTGOING_SETTINGS.add(SMTP_SSL);
        OUTGOING_SETTINGS.add(SMTP_PLAIN);
        OUTGOING_SETTINGS.add(SMTP_PLAIN_OLD);
    }

    SecuritySettings(int secType, int port) {
        this.mSecurityType = secType;
        this.mPort = port;
    }

    /**
     * Two settings are equal when both port and security type match, which lets List.remove in
     * getAlternateSettings find an entry by value.
     */
    public boolean equals(Object o) {
        boolean res = false;
        if (o == this) {
            res = true;
        } else if (o != null && o.getClass() == getClass() && (o instanceof SecuritySettings)) {
            boolean matches = this.mPort == ((SecuritySettings) o).mPort && this.mSecurityType == ((SecuritySettings) o).mSecurityType;
            res = matches;
        }
        return res;
    }

    public int hashCode() {
        // Combines both fields that equals compares; for example, port 465 with type 1 gives (465
        // + 31) * 31 + 1 = 15377.
        return ((this.mPort + 31) * 31) + this.mSecurityType;
    }

    /**
     * Returns the candidate settings other than the one in use: for outgoing with a current (1,
     * 465), the copy loses SMTP_SSL and [SMTP_PLAIN, SMTP_PLAIN_OLD] is returned. Only the first
     * equal entry is removed, and a pair that is not in the list leaves it unchanged.
     */
    static List<SecuritySettings> getAlternateSettings(String protocol, int connectionSecurity, int connectionPort, Context parent, boolean isIncoming) {
        List<SecuritySettings> settings;
        if (isIncoming) {
            settings = getAllIncomingSettings(protocol, parent);
        } else {
            settings = new ArrayList<>(OUTGOING_SETTINGS);
        }
        settings.remove(new SecuritySettings(connectionSecurity, connectionPort));
        return settings;
    }

    /**
     * Yields the service's SSL pair first and then its plain pair; the list is empty when no
     * service info exists for the protocol.
     */
    static List<SecuritySettings> getAllIncomingSettings(String protocol, Context context) {
        List<SecuritySettings> settings = new ArrayList<>();
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(context, protocol);
        if (info != null) {
            settings.add(new SecuritySettings(1, info.portSsl));
            settings.add(new SecuritySettings(0, info.port));
        }
        return settings;
    }

    static void setDefaultOutgoingSSLSettings(Context context, Account account, HostAuth outSettings) {
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(context, account.getProtocol(context));
        if (info == null) {
            Logging.warn("Email", new String[]{NULL_SERVICE_WARNING + "Cannot set default outgoing SSL settings"});
        } else {
            // With defaultSsl the outgoing server becomes type 1 on port 465; otherwise it becomes
            // type 0 on port 587.
            updateSecurityAndPort(outSettings, info.defaultSsl ? 1 : 0, info.defaultSsl ? 465 : 587);
        }
    }

    static void resetOutgoingPort(HostAuth outSettings) {
        // Only the port changes here; the security bits already in mFlags decide between 465 and
        // 587.
        outSettings.mPort = HostAuth.isSsl(outSettings.mFlags) ? 465 : 587;
    }

    static void setDefaultIncomingSSLTrustSettings(Context context, Account account, HostAuth inSettings) {
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(context, account.getProtocol(context));
        if (info == null) {
            Logging.warn("Email", new String[]{NULL_SERVICE_WARNING + "Cannot set default incoming SSL trust settings"});
        } else {
            // Type 9 sets both SSL bit 1 and bit 8, the bit that the trust-all-certificates
            // checkbox in SecurityViewsHelper toggles.
            updateSecurityAndPort(inSettings, 9, info.portSsl);
        }
    }

    static void setDefaultIncomingSSLSettings(Context context, Account account, HostAuth inSettings) {
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(context, account.getProtocol(context));
        if (info == null) {
            Logging.warn("Email", new String[]{NULL_SERVICE_WARNING + "Cannot set default incoming SSL settings"});
        } else {
            updateSecurityAndPort(inSettings, 1, info.portSsl);
        }
    }

    static void setDefaultIncomingPlainSettings(Context context, Account account, HostAuth progressInSettings) {
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(context, account.getProtocol(context));
        if (info == null) {
            Logging.warn("Email", new String[]{NULL_SERVICE_WARNING + "Cannot set default incoming SSL plain settings"});
        } else {
            updateSecurityAndPort(progressInSettings, 0, info.port);
        }
    }

    public static void setDefaultPort(Context context, HostAuth auth, boolean useSSL, String protocol) {
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(context, protocol);
        if (info == null) {
            Logging.warn("Email", new String[]{NULL_SERVICE_WARNING + "Cannot set default port."});
        } else {
            updateSecurityAndPort(auth, useSSL ? 1 : 0, useSSL ? info.portSsl : info.port);
        }
    }

    /**
     * True when the port matches either the service's SSL port or its plain port; false when no
     * service info is found.
     */
    static boolean isDefaultPort(Context context, int port, String protocol) {
        boolean isDefault = false;
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(context, protocol);
        if (info == null) {
            Logging.warn("Email", new String[]{NULL_SERVICE_WARNING});
        } else {
            if (info.portSsl == port) {
                isDefault = true;
            } else if (info.port == port) {
                isDefault = true;
            }
        }
        return isDefault;
    }

    static void updateSecurityAndPort(HostAuth auth, int securityType, int port) {
        // Clear the existing security bits before applying the new type
        auth.mFlags &= ~0xb;
        auth.mPort = port;
        // The mask ~0xb clears bits 1, 2 and 8 together, so the result holds exactly the new type
        // in those bits. For example, flags 9 updated to type 1 become 1, which drops the trust
        // bit that type 9 would keep.
        auth.mFlags |= securityType;
    }
}
