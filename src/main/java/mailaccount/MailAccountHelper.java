package mailaccount;

import android.content.Context;

import com.email.sdk.utils.ICommonMiMailUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the SDK's callbacks for each account; an account's removal tells its callbacks and drops
 * them.
 */
public class MailAccountHelper {
    /** The event a callback gets when its account is removed. */
    public static final int EVENT_ACCOUNT_REMOVED = 1;

    private final Map<Long, List<ICommonMiMailUtil.Callback>> mCallbacks = new ConcurrentHashMap<>();

    public MailAccountHelper(Context context) {
    }

    public void registerCallback(long id, ICommonMiMailUtil.Callback callback) {
        mCallbacks.computeIfAbsent(id, key -> new CopyOnWriteArrayList<>()).add(callback);
    }

    public void removeAccount(long id) {
        List<ICommonMiMailUtil.Callback> callbacks = mCallbacks.remove(id);
        if (callbacks != null) {
            for (ICommonMiMailUtil.Callback callback : callbacks) {
                callback.onEvent(id, EVENT_ACCOUNT_REMOVED);
            }
        }
    }
}
