/*
 * Binds and unbinds the IMAP, POP3, EAS and fallback null email services on request, and forwards
 * commands to the EAS service over its binder. One shared instance keeps two bit masks:
 * serviceBits says which protocols may be bound at all, and connectionBits records which are
 * connected right now. Each protocol has its own ServiceConnection callback. When its service
 * connects, the callback sets its bit and registers itself in the map; on disconnect it clears
 * both. startService, sendCommand and stopService consult those bits and that map, so a service
 * counts as up only after its callback has run.
 */
package com.velberia.email.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.emailcommon.service.IEmailService;
import com.android.email.service.EmailServiceUtils;
import com.android.email.service.ImapService;
import com.android.email.service.Pop3Service;
import com.google.common.collect.Maps;
import com.android.exchange.service.EasService;
import com.velberia.log.utils.LogUtils;

import java.util.Map;

public class NullClient {

    private static final String TAG = "NullClient";

    public static final String EAS = "eas";

    private static final String IMAP = "imap";

    private static final String POP3 = "pop3";

    private static final String NILL = "null";

    private static final int IMAP_BIT = 0x1;

    private static final int POP3_BIT = 0x2;

    private static final int EAS_BIT = 0x4;

    private static final int NULL_BIT = 0x8;

    private static final int CONNECTION_IMAP = 0x1;

    private static final int CONNECTION_POP3 = 0x2;

    private static final int CONNECTION_EAS = 0x4;

    private static final int CONNECTION_NULL = 0x8;

    private static NullClient instance = null;

    private IEmailService mEasService;

    /**
     * Set and cleared only by the callbacks below and by removeConnection; its bit values match
     * the CONNECTION_ constants.
     */
    private int connectionBits = 0;

    /**
     * 0x07 sets IMAP_BIT, POP3_BIT and EAS_BIT but not NULL_BIT, so the null fallback is disabled
     * and the catch-all branch of isServiceEnabled does not fire with this value.
     */
    private int serviceBits = 0x07;

    /**
     * Holds the callback of each connected protocol, keyed by IMAP, POP3, EAS or NILL, so
     * stopService can unbind with the same object that was bound.
     */
    private Map<String, ServiceConnection> map = Maps.newConcurrentMap();

    public static NullClient getInstance() {
        if (null == instance) {
            instance = new NullClient();
        }
        return instance;
    }

    private NullClient() {

    }

    /**
     * Checks the named protocol's bit. For any protocol, unknown ones included, it also answers
     * true when NULL_BIT is set. With serviceBits 0x07, "eas" gives 0x07 & 0x4 = 0x4 and true,
     * while "null" gives 0x07 & 0x8 = 0 and false.
     */
    private boolean isServiceEnabled(String protocol) {
        if (IMAP.equals(protocol) && ((serviceBits & IMAP_BIT) == IMAP_BIT)) {
            return true;
        }
        if (POP3.equals(protocol) && ((serviceBits & POP3_BIT) == POP3_BIT)) {
            return true;
        }
        if (EAS.equals(protocol) && ((serviceBits & EAS_BIT) == EAS_BIT)) {
            return true;
        }
        if ((serviceBits & NULL_BIT) == NULL_BIT) {
            return true;
        }
        return false;
    }

    /**
     * Same pattern as isServiceEnabled but on connectionBits: once the null service is connected,
     * every protocol reads as connected.
     */
    private boolean isServiceConnected(String protocol) {
        if (IMAP.equals(protocol) && ((connectionBits & CONNECTION_IMAP) == CONNECTION_IMAP)) {
            return true;
        }
        if (POP3.equals(protocol) && ((connectionBits & CONNECTION_POP3) == CONNECTION_POP3)) {
            return true;
        }
        if (EAS.equals(protocol) && ((connectionBits & CONNECTION_EAS) == CONNECTION_EAS)) {
            return true;
        }
        if ((connectionBits & CONNECTION_NULL) == CONNECTION_NULL) {
            return true;
        }
        return false;
    }

    /**
     * Clears at most one bit and one map entry. A protocol whose own bit is not set falls through
     * to clearing the null connection if that one is up.
     */
    private void removeConnection(String  protocol) {
        LogUtils.d(TAG, "remove connection: " + protocol);
        if (IMAP.equals(protocol) && ((connectionBits & CONNECTION_IMAP) == CONNECTION_IMAP)) {
            connectionBits &= (~CONNECTION_IMAP);
            map.remove(IMAP);
        } else if (POP3.equals(protocol) && ((connectionBits & CONNECTION_POP3) == CONNECTION_POP3)) {
            connectionBits &= (~CONNECTION_POP3);
            map.remove(POP3);
        } else if (EAS.equals(protocol) && ((connectionBits & CONNECTION_EAS) == CONNECTION_EAS)) {
            connectionBits &= (~CONNECTION_EAS);
            map.remove(EAS);
        } else if ((connectionBits & CONNECTION_NULL) == CONNECTION_NULL) {
            connectionBits &= (~CONNECTION_NULL);
            map.remove(NILL);
        }
    }

    private ServiceConnection imapConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "IMAP service is connected");
            // Setting the bit and registering in the map together keeps isServiceConnected and
            // stopService in agreement.
            connectionBits |= CONNECTION_IMAP;
            map.put(IMAP, imapConnection);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "IMAP service is disconnected");
            map.remove(IMAP);
            connectionBits &= (~CONNECTION_IMAP);
        }

        @Override
        public void onBindingDied(ComponentName name) {
            // Only logs; the bit and the map entry stay as they were.
            LogUtils.w(TAG, "died");
        }

    };
    private ServiceConnection pop3Connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "POP3 service is connected");
            connectionBits |= CONNECTION_POP3;
            map.put(POP3, pop3Connection);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "POP3 service is disconnected");
            map.remove(POP3);
            connectionBits &= (~CONNECTION_POP3);
        }

        @Override
        public void onBindingDied(ComponentName name) {

        }

    };
    private final ServiceConnection easConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "EAS service is connected");
            connectionBits |= CONNECTION_EAS;
            map.put(EAS, easConnection);
            // The binder proxy is held strongly, so sendCommand reaches it while the service is
            // connected.
            mEasService = IEmailService.Stub.asInterface(service);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "EAS service is disconnected");
            // mEasService is left as it is here; sendCommand checks the connection bit before it
            // uses the proxy.
            map.remove(EAS);
            connectionBits &= (~CONNECTION_EAS);
        }
    };

    private ServiceConnection nullConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "Null service is connected");
            map.put(NILL, nullConnection);
            connectionBits |= CONNECTION_NULL;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "Null service is disconnected");
            map.remove(NILL);
            connectionBits &= (~CONNECTION_NULL);
        }

    };

    /**
     * Returns early when isServiceConnected already reports the protocol as up. Otherwise it picks
     * the service class and callback. Any unrecognised name maps to the null service and is
     * rewritten to NILL, so the enabled check tests NULL_BIT. Example: "smtp" becomes NILL, and
     * with serviceBits 0x07 the bind is skipped and "disabled" is logged.
     */
    public void startService(Context context, String protocol) {
        LogUtils.d(TAG, "startService: " + protocol);
        if (isServiceConnected(protocol)) {
            LogUtils.w(TAG, "protocol service is up, do nothing:" + protocol);
            return;
        }
        Class<?> service = null;
        ServiceConnection connection = null;
        if (IMAP.equals(protocol)) {
            service = ImapService.class;
            connection = imapConnection;
        } else if (POP3.equals(protocol)) {
            service = Pop3Service.class;
            connection = pop3Connection;
        } else if (EAS.equals(protocol)) {
            service = EasService.class;
            connection = easConnection;
        } else {
            service = EmailServiceUtils.NullService.class;
            connection = nullConnection;
            protocol = NILL;
        }

        if (isServiceEnabled(protocol)) {
            // BIND_AUTO_CREATE starts the service if needed; the connection bit is set later, in
            // the callback, not here.
            context.bindService(new Intent(context, service), connection, Context.BIND_AUTO_CREATE);
        } else {
            LogUtils.w(TAG, "startService is disabled: " + protocol);
        }
    }

    /**
     * A null context or intent returns silently. With EAS enabled, a connected service gets the
     * intent through onStartCommand on the stored proxy. Otherwise the intent itself is used to
     * bind easConnection, so it must name the service to bind, and in that path it is not passed
     * on to onStartCommand.
     */
    public void sendCommand(Context context, Intent intent) {
        if(context == null || intent == null) return;
        if (!isServiceEnabled(EAS)) {
            LogUtils.w(TAG, "sendCommand for EAS only!");
            return;
        }

        if (isServiceConnected(EAS)) {
            // The proxy can still be null when the connected check passed only through the null
            // connection bit, hence the null check.
            IEmailService service = mEasService;
            if(service != null) {
                try {
                    service.onStartCommand(intent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtils.w(TAG, "NullClient, bind service with parameters!");
            try {
                context.bindService(intent, easConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                LogUtils.w(TAG, "NullClient, bind service Exception:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * A protocol found in the map is unbound and its bit and entry cleared; if unbindService
     * throws, the bit and entry stay.
     */
    public void stopService(Context context, String protocol) {
        LogUtils.d(TAG, "stopService: " + protocol);
        ServiceConnection connection = map.get(protocol);
        if (connection != null) {
            try {
                context.unbindService(connection);
                removeConnection(protocol);
            } catch (Exception e) {
                LogUtils.w(TAG, e.getMessage());
            }
        } else {
            LogUtils.w(TAG, "service is gone");
            // Still unbinds the protocol's callback when a bind was requested but never connected.
            // unbindService throws IllegalArgumentException for a callback that was never bound,
            // and that exception is only logged.
            ServiceConnection pending = connectionFor(protocol);
            if (pending != null) {
                try {
                    context.unbindService(pending);
                } catch (Exception e) {
                    LogUtils.w(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Maps each of the four protocol names to its callback and returns null for anything else,
     * unlike startService, which routes unknown names to the null service.
     */
    private ServiceConnection connectionFor(String protocol) {
        if (IMAP.equals(protocol)) {
            return imapConnection;
        } else if (POP3.equals(protocol)) {
            return pop3Connection;
        } else if (EAS.equals(protocol)) {
            return easConnection;
        } else if (NILL.equals(protocol)) {
            return nullConnection;
        }
        return null;
    }

}
