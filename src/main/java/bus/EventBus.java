package bus;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The application's event bus between its screens: an event posted from any thread reaches, on
 * the main thread, each subscriber of its type whose lifecycle owner is not destroyed yet.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private final Subject<Object> events = PublishSubject.create().toSerialized();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public void post(Object event) {
        events.onNext(event);
    }

    /** The events of that type from now on, until the owner is destroyed. Call on the main thread. */
    public <T> Observable<T> observe(LifecycleOwner owner, Class<T> type) {
        Observable<Lifecycle.Event> destroyed = Observable.create(emitter -> {
            LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    emitter.onNext(event);
                }
            };
            owner.getLifecycle().addObserver(observer);
            emitter.setCancellable(() -> owner.getLifecycle().removeObserver(observer));
        });
        return events.ofType(type).observeOn(AndroidSchedulers.mainThread()).takeUntil(destroyed);
    }
}
