package receivetime;

import android.content.Context;

import com.velberia.email.receivetime.TimeAnalysePrefs;

/**
 * The WPS application's receive-time analysis as the SDK's sync and the sync worker ask about it:
 * whether the user let it upload (com.velberia.email.receivetime's preferences).
 */
public class ReceiveTimeManager {
    private static final ReceiveTimeManager INSTANCE = new ReceiveTimeManager();

    public static ReceiveTimeManager getInstance() {
        return INSTANCE;
    }

    public boolean isUploadEnabled(Context context) {
        return TimeAnalysePrefs.getInstance(context).upload();
    }

    /** The analysis answers the SDK's sync only while it is on. */
    public boolean isAvailable(Context context) {
        return isUploadEnabled(context);
    }

    /**
     * Whether the analysis already schedules the account's sync at this interval: it schedules
     * none of its own, so the SDK's sync keeps its periodic sync.
     */
    public boolean hasFlag(Context context, int flag, long id) {
        return false;
    }
}
