package androidx.core.app;

/**
 * The WPS build's base of its job intent services: AndroidX's JobIntentService, except that a
 * work item which the platform refuses to hand over (a SecurityException once the job has ended)
 * ends the queue instead of the process. It stands in this package to reach the queue.
 */
public abstract class SafeJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
