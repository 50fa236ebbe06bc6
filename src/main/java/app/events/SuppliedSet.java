/*
 * Gathers providers and resolves them into a set on the first get; before that add queues a
 * provider, afterwards add calls it at once. Callers get an unmodifiable view of the live set, so
 * later values appear in views already returned.
 */
package app.events;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.firebase.inject.Provider;

class SuppliedSet
implements Provider {
    private volatile Set resolved = null;
    /**
     * Backed by ConcurrentHashMap, so a null provider or provided value throws
     * NullPointerException and equal values collapse to one.
     */
    private volatile Set pending = Collections.newSetFromMap(new ConcurrentHashMap());

    SuppliedSet(Collection collection) {
        this.pending.addAll(collection);
    }

    static SuppliedSet of(Collection collection) {
        // The cast makes any non-Set collection fail with ClassCastException.
        return new SuppliedSet((Set) collection);
    }

    private synchronized void flush() {
        for (Provider provider : (Set<Provider>) this.pending) {
            this.resolved.add(provider.get());
        }
        this.pending = null;
    }

    synchronized void add(Provider provider) {
        if (this.resolved == null) {
            this.pending.add(provider);
        } else {
            this.resolved.add(provider.get());
        }
    }

    @Override
    public Set get() {
        if (this.resolved == null) {
            synchronized (this) {
                if (this.resolved == null) {
                    this.resolved = Collections.newSetFromMap(new ConcurrentHashMap());
                    this.flush();
                }
            }
        }
        return Collections.unmodifiableSet(this.resolved);
    }
}
