/*
 * Routes each event to the handlers registered for its class, each handler on its own executor.
 * Until drainPending runs, publish only queues events; drainPending swaps the queue out under the
 * lock and replays it in posting order, after which publish dispatches at once.
 */
package app.events;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import com.google.firebase.components.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

class EventBus
implements Subscriber, Publisher {
    /**
     * Keyed by event class; each value maps a handler to its executor, so a handler appears at
     * most once per class.
     */
    private final Map subscribers = new HashMap();
    // Events posted before drainPending() runs are held here.
    private Queue pendingEvents = new ArrayDeque();
    /**
     * Default executor used when subscribe is called without one.
     */
    private final Executor executor;

    EventBus(Executor executor) {
        this.executor = executor;
    }

    /**
     * Reached on the subscriber's executor through EntryDispatcher; the entry key is the handler.
     */
    public static void dispatch(Map.Entry entry, Event event) {
        ((EventHandler)entry.getKey()).handle(event);
    }

    private synchronized Set matchingSubscribers(Event event) {
        // The event's type is an exact key, so a handler registered for a supertype is not
        // matched.
        Map handlers = (Map) this.subscribers.get(event.getType());
        // Returns the live concurrent entry set, not a copy; publish iterates it after the lock is
        // released.
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    @Override
    public synchronized void subscribe(Class clazz, Executor executor, EventHandler handler) {
        Preconditions.checkNotNull(clazz);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.subscribers.containsKey(clazz)) {
            this.subscribers.put(clazz, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap)this.subscribers.get(clazz)).put(handler, executor);
    }

    @Override
    public void subscribe(Class clazz, EventHandler handler) {
        this.subscribe(clazz, this.executor, handler);
    }

    @Override
    public synchronized void unsubscribe(Class clazz, EventHandler handler) {
        Preconditions.checkNotNull(clazz);
        Preconditions.checkNotNull(handler);
        // Unknown classes or handlers are ignored; an emptied per-class map stays and simply
        // matches nothing.
        if (this.subscribers.containsKey(clazz)) {
            ((ConcurrentHashMap)this.subscribers.get(clazz)).remove(handler);
        }
    }

    void drainPending() {
        Collection pending;
        synchronized (this) {
            pending = this.pendingEvents;
            if (pending != null) {
                // Nulling the field under the lock makes later publish calls dispatch directly and
                // any further drainPending a no-op.
                this.pendingEvents = null;
            } else {
                pending = null;
            }
        }
        if (pending != null) {
            // Replayed outside the lock; with the queue gone, each publish here reaches
            // subscribers instead of re-queueing.
            for (Object event : pending) {
                this.publish((Event)event);
            }
        }
    }

    @Override
    public void publish(Event event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            Queue queue = this.pendingEvents;
            if (queue != null) {
                queue.add(event);
                return;
            }
        }
        // Each handler gets a separate task on its own executor, so no order across handlers is
        // implied.
        for (Map.Entry entry : (Set<Map.Entry>) this.matchingSubscribers(event)) {
            ((Executor)entry.getValue()).execute(new EntryDispatcher(entry, event));
        }
    }
}
