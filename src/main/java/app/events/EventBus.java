package app.events;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import eventing.Event;
import eventing.EventHandler;
import eventing.Publisher;
import eventing.Subscriber;

/**
 * Keeps handlers per event class, each paired with the executor that runs it.
 */
class EventBus
implements Subscriber, Publisher {
    /**
     * Keyed by event class; each value is a ConcurrentHashMap from handler to executor.
     */
    private final Map subscribers = new HashMap();
    // Events posted before drainPending() runs are held here.
    private Queue pendingEvents = new ArrayDeque();
    private final Executor executor;

    EventBus(Executor executor) {
        this.executor = executor;
    }

    public static void dispatch(Map.Entry entry, Event event) {
        ((EventHandler)entry.getKey()).handle(event);
    }

    private synchronized Set matchingSubscribers(Event event) {
        throw null;
    }

    /**
     * Subscribing the same handler again for one class keeps a single entry and replaces its
     * executor.
     */
    @Override
    public synchronized void subscribe(Class clazz, Executor executor, EventHandler handler) {
        Preconditions.checkNotNull(clazz);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // The per-class map is created on the first subscription for that class.
        if (!this.subscribers.containsKey(clazz)) {
            this.subscribers.put(clazz, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap)this.subscribers.get(clazz)).put(handler, executor);
    }

    @Override
    public void subscribeDefault(Class clazz, EventHandler handler) {
        this.subscribe(clazz, this.executor, handler);
    }

    /**
     * The queue is swapped for null under the lock, so later posts stop queueing; a second call
     * finds null and does nothing.
     */
    void drainPending() {
        Collection pending;
        synchronized (this) {
            pending = this.pendingEvents;
            if (pending != null) {
                this.pendingEvents = null;
            } else {
                pending = null;
            }
        }
        if (pending != null) {
            // Held events are walked outside the lock, in posting order.
            for (Object event : pending) {
                androidx.appcompat.app.u_2.a(event);
                this.post(null);
            }
        }
    }

    /**
     * Null is rejected. While the pending queue exists, events are only queued and no handler
     * runs.
     */
    public void post(Event event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            Queue queue = this.pendingEvents;
            if (queue != null) {
                queue.add(event);
                return;
            }
        }
        // Handler tasks are submitted outside the bus lock, each to its own executor.
        for (Map.Entry entry : (Set<Map.Entry>) this.matchingSubscribers(event)) {
            ((Executor)entry.getValue()).execute(new EntryDispatcher(entry, event));
        }
    }
}
