// Stand-in for the controller of the carrier's mail-activation SDK (cn.evledex.automail, served by no registry). The
// carrier's activation and statistics servers are not there: a check is answered as failed, and the reported events are
// kept in memory (the last 50), sent nowhere.
package cn.evledex.automail.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.Deque;

import cn.evledex.automail.log.Logger;
import cn.evledex.automail.manager.ActivationTrigger;
import cn.evledex.automail.net.interfaces.RequestCallback;

public class AutomailController {
    private static final int MAX_EVENTS = 50;

    private static AutomailController instance;

    private final Deque<String> events = new ArrayDeque<>();

    public static synchronized AutomailController getInstance() {
        if (instance == null) {
            instance = new AutomailController();
        }
        return instance;
    }

    /** Activated once the activation left the account's credentials for the current SIM. */
    public boolean isActivated(Context context) {
        return !TextUtils.isEmpty(ActivationTrigger.getInstance().getAccount(context));
    }

    public void onSimChanged(Context context) {
        reportEvent(context, 0, "sim");
    }

    public void reportEvent(Context context, int event) {
        reportEvent(context, event, null);
    }

    public synchronized void reportEvent(Context context, int event, String detail) {
        Logger.debug("event " + event + (detail == null ? "" : " " + detail));
        if (events.size() == MAX_EVENTS) {
            events.removeFirst();
        }
        events.addLast(detail == null ? String.valueOf(event) : event + ":" + detail);
    }

    /** Asks the activation server whether this SIM's account can be activated: no server answers. */
    public void requestCheck(Context context, RequestCallback callback) {
        reportEvent(context, 15);
        callback.onCallback(false, "-1", "activation server not available");
    }
}
