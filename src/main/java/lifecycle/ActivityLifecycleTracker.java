package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The WPS application's activity lifecycle callbacks. Its work is the statistics session of
 * com.velberia.email.statistics.MailActivityLifecycleCallbacks (a start event on the first resume,
 * an exit event after the last pause), which waits with the statistics dispatcher (README); until
 * that is built, the callbacks have nothing to do.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
