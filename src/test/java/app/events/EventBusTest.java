/*
 * Checks EventBus delivery. Events published before drainPending() are held, then handed to each
 * subscriber's executor in publish order; later events are queued straight away; handlers without
 * their own executor use the one given to the bus constructor. The executors here only add
 * Runnables to lists, so the test decides when handlers run.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import org.junit.Test;

public class EventBusTest {
    /**
     * The bus's default executor. It runs nothing by itself, so a test can assert on exactly what
     * was queued.
     */
    private final List<Runnable> defaultQueue = new ArrayList<>();
    private final EventBus bus = new EventBus(defaultQueue::add);

    @Test
    public void heldEventsAreDeliveredInOrderOnTheHandlersExecutor() {
        List<String> seen = new ArrayList<>();
        List<Runnable> ownQueue = new ArrayList<>();
        Executor own = ownQueue::add;
        bus.subscribe(String.class, own, (EventHandler<String>) e -> seen.add(e.getPayload()));
        bus.publish(new Event<>(String.class, "first"));
        bus.publish(new Event<>(String.class, "second"));
        // Before drainPending() is called, published events are held rather than dispatched.
        assertTrue(ownQueue.isEmpty());

        bus.drainPending();
        assertEquals(2, ownQueue.size());
        ownQueue.forEach(Runnable::run);
        assertEquals(List.of("first", "second"), seen);

        bus.publish(new Event<>(String.class, "third"));
        // After the drain, each publish is queued at once; index 2 comes right after the two
        // drained events.
        ownQueue.get(2).run();
        assertEquals("third", seen.get(2));
        assertTrue(defaultQueue.isEmpty());
    }

    @Test
    public void defaultExecutorOtherTypesUnsubscribeAndNull() {
        List<Object> seen = new ArrayList<>();
        EventHandler<Integer> handler = e -> seen.add(e.getPayload());
        bus.subscribe(Integer.class, handler);
        bus.drainPending();

        // There is no subscriber for Long, so nothing is queued.
        bus.publish(new Event<>(Long.class, 5L));
        assertTrue(defaultQueue.isEmpty());
        bus.publish(new Event<>(Integer.class, 7));
        defaultQueue.forEach(Runnable::run);
        assertEquals(List.of(7), seen);

        bus.unsubscribe(Integer.class, handler);
        bus.publish(new Event<>(Integer.class, 8));
        // The size is still 1 because the earlier task for 7 stays in the list, and the
        // unsubscribed handler gets nothing for 8.
        assertEquals(1, defaultQueue.size());
        assertThrows(NullPointerException.class, () -> bus.publish(null));
    }
}
