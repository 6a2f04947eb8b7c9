// Stand-in for okhttp 3's okhttp3.internal.NamedRunnable, which the HTTP-DNS extension runs on its pools: okhttp 3
// is served, but its classes share the package of the okhttp 4 that the build holds, so the two cannot stand together.
package okhttp3.internal;

public abstract class NamedRunnable implements Runnable {
    protected final String name;

    public NamedRunnable(String name) {
        this.name = name;
    }

    /** Runs execute() with the thread named after the task, and gives the thread its name back afterwards. */
    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        try {
            execute();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }

    protected abstract void execute();
}
