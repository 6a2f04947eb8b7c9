package cache;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the WPS build's Room database (com.norvavio.mail.rom.db.RoomDatabase) keeps beside its
 * instance: the executor its callers hand their database reads and writes to, off the main thread.
 * One thread, so the writes run in the order they were handed in.
 */
public class DatabaseCache {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "room-db");
        thread.setDaemon(true);
        return thread;
    });

    public Executor getExecutor() {
        return executor;
    }
}
