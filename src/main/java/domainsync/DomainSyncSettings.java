package domainsync;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The WPS application's domain sync settings: whether the public list of domains is synced from
 * the server and used, kept in the app's preferences (off unless it is set).
 */
public class DomainSyncSettings {
    private static final String PREFS_NAME = "domain_sync";
    private static final String KEY_ENABLED = "enabled";
    private static volatile DomainSyncSettings sInstance;

    private final SharedPreferences mPrefs;
    private final Context mContext;

    private DomainSyncSettings(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mContext = context.getApplicationContext();
    }

    public static DomainSyncSettings getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DomainSyncSettings.class) {
                if (sInstance == null) {
                    sInstance = new DomainSyncSettings(context);
                }
            }
        }
        return sInstance;
    }

    public boolean isEnabled() {
        return mPrefs.getBoolean(KEY_ENABLED, false);
    }

    /*
     * The domain jobs (com.velberia.email.service.DomainConfigService, DomainListService) run
     * periodically; a run updates only when the sync is on and a whole period (30 days for the
     * server configurations, 60 for the domain list) has passed since the last update, else it
     * starts the pending periodic job's period again.
     */
    private static final long CONFIG_PERIOD = 30L * 24 * 3600 * 1000;
    private static final long LIST_PERIOD = 60L * 24 * 3600 * 1000;
    /** The ids of the periodic jobs (JobSchedulerUtils.DOMAIN_CONFIG_SERVICE_CYCLE_ID, DOMAIN_LIST_SERVICE_CYCLE_ID). */
    private static final int CONFIG_CYCLE_JOB_ID = 16640;
    private static final int LIST_CYCLE_JOB_ID = 12544;
    private static final String KEY_CONFIG_UPDATED = "config_updated";
    private static final String KEY_LIST_UPDATED = "list_updated";

    public boolean isConfigUpdateDue() {
        return isUpdateDue(KEY_CONFIG_UPDATED, CONFIG_PERIOD);
    }

    public boolean isListUpdateDue() {
        return isUpdateDue(KEY_LIST_UPDATED, LIST_PERIOD);
    }

    public void scheduleConfigUpdate() {
        reschedule(CONFIG_CYCLE_JOB_ID);
    }

    public void scheduleListUpdate() {
        reschedule(LIST_CYCLE_JOB_ID);
    }

    /** Due when the sync is on and the period has passed since the last update; a due update is recorded as done now. */
    private boolean isUpdateDue(String key, long period) {
        long now = System.currentTimeMillis();
        if (!isEnabled() || now - mPrefs.getLong(key, 0) < period) {
            return false;
        }
        mPrefs.edit().putLong(key, now).apply();
        return true;
    }

    private void reschedule(int jobId) {
        android.app.job.JobScheduler scheduler = mContext.getSystemService(android.app.job.JobScheduler.class);
        android.app.job.JobInfo job = scheduler == null ? null : scheduler.getPendingJob(jobId);
        if (job != null) {
            scheduler.schedule(job);
        }
    }
}
