package rs.core.event;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A signal: listeners (EventListener objects or functions) get each value fired, in the order they
 * were added. A listener is removed by the same object it was added with (equals, so a bound
 * reference like this::onFinish removes itself). Listeners added or removed while a value is
 * dispatched take effect for the next value, except that a removed listener is not called any
 * more. post, fire, dispatch and emit all dispatch at once on the calling thread.
 */
public class EventLoop<T> {
    /**
     * key is what removal matches on, and function is what gets called. For an EventListener they
     * differ: the key is the listener and the function is a wrapper around it.
     */
    private static final class Entry<T> {
        final Object key;
        final Function1<? super T, Unit> function;
        final boolean once;

        Entry(Object key, Function1<? super T, Unit> function, boolean once) {
            this.key = key;
            this.function = function;
            this.once = once;
        }
    }

    private final ArrayList<Entry<T>> entries = new ArrayList<>();

    public void add(Function1<? super T, Unit> listener) {
        addEntry(listener, listener, false);
    }

    public void addListener(Function1<? super T, Unit> listener) {
        addEntry(listener, listener, false);
    }

    public void add(EventListener<? super T> listener) {
        // Keyed by the listener itself, so remove(listener) finds the wrapper.
        addEntry(listener, call(listener), false);
    }

    public void addListener(EventListener<? super T> listener) {
        addEntry(listener, call(listener), false);
    }

    public void subscribe(Function1<? super T, Unit> listener) {
        addEntry(listener, listener, false);
    }

    public void listen(Function1<? super T, Unit> listener) {
        addEntry(listener, listener, false);
    }

    /**
     * The listener is removed before it is called for the first value.
     */
    public void once(Function1<? super T, Unit> listener) {
        // The entry is taken out under the lock before it is called, so a value fired from inside
        // the listener does not reach it again.
        addEntry(listener, listener, true);
    }

    /**
     * Removes only the first match, so a listener added twice needs two removes.
     */
    public void remove(Object listener) {
        removeEntry(listener);
    }

    public void removeListener(Object listener) {
        removeEntry(listener);
    }

    public void unsubscribe(Object listener) {
        removeEntry(listener);
    }

    /**
     * Listeners not yet called in a dispatch that is running are skipped too, through the contains
     * check.
     */
    public void removeAll() {
        synchronized (entries) {
            entries.clear();
        }
    }

    public boolean hasListeners() {
        synchronized (entries) {
            return !entries.isEmpty();
        }
    }

    public void fire(T value) {
        dispatchValue(value);
    }

    public void post(T value) {
        dispatchValue(value);
    }

    public void dispatch(T value) {
        dispatchValue(value);
    }

    public void emit(T value) {
        dispatchValue(value);
    }

    private Function1<? super T, Unit> call(EventListener<? super T> listener) {
        return value -> {
            listener.onEvent(value);
            return Unit.INSTANCE;
        };
    }

    private void addEntry(Object key, Function1<? super T, Unit> function, boolean once) {
        synchronized (entries) {
            entries.add(new Entry<>(key, function, once));
        }
    }

    private void removeEntry(Object key) {
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                // Matched with equals on the key, so two separately made lambdas are different
                // keys even when their bodies are the same.
                if (entries.get(i).key.equals(key)) {
                    entries.remove(i);
                    return;
                }
            }
        }
    }

    private void dispatchValue(T value) {
        ArrayList<Entry<T>> snapshot;
        synchronized (entries) {
            // A copy, so listeners can add or remove during dispatch without disturbing the
            // iteration.
            snapshot = new ArrayList<>(entries);
        }
        for (Entry<T> entry : snapshot) {
            synchronized (entries) {
                // Skips entries removed since the copy, e.g. by an earlier listener. Entries
                // compare by identity, so a listener added twice counts as two entries.
                if (!entries.contains(entry)) {
                    continue;
                }
                if (entry.once) {
                    entries.remove(entry);
                }
            }
            // Called outside the lock, so other threads are not held while a listener runs.
            entry.function.invoke(value);
        }
        // An exception from a listener ends the dispatch here, and onDispatched is skipped. With
        // no listeners, the event is still marked dispatched.
        if (value instanceof Event) {
            ((Event) value).onDispatched();
        }
    }
}
