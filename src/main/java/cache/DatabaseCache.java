package cache;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the WPS build's Room database (com.norvavio.mail.rom.db.RoomDatabase) keeps beside its
 * instance: the executor its callers hand their database reads and writes to, off the main thread.
 * One thread, so the writes run in the order they were handed in. As the database's executors
 * (getExecutors) it also runs network work on threads of its own and posts to the main thread.
 */
public class DatabaseCache {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "room-db");
        thread.setDaemon(true);
        return thread;
    });

    private final ExecutorService networkIO = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "room-db-network");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Executor getExecutor() {
        return executor;
    }

    public Executor diskIO() {
        return executor;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainHandler::post;
    }
}
