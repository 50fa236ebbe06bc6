/*
 * Runnable that carries one subscriber entry and an event, and when run hands both to
 * EventBus.dispatch, which invokes the entry's handler.
 */
package app.events;

import java.util.Map;

import com.google.firebase.events.Event;

public final class EntryDispatcher
implements Runnable {
    public final Map.Entry entry;
    public final Event event;

    public EntryDispatcher(Map.Entry entry, Event event) {
        this.entry = entry;
        this.event = event;
    }

    @Override
    public final void run() {
        EventBus.dispatch(this.entry, this.event);
    }
}
