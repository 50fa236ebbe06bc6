/*
 * Memoizing provider: the first get calls the wrapped supplier under a lock and caches the result,
 * and later calls read the volatile field without locking.
 */
package app.events;

import com.google.firebase.inject.Provider;

public class LazyValue
implements Provider {
    /**
     * Private sentinel, so a null result is cached too.
     */
    private static final Object UNSET = new Object();
    private volatile Object value = UNSET;
    private volatile Provider supplier;

    public LazyValue(Provider supplier) {
        this.supplier = supplier;
    }

    // Double-checked: the supplier is queried once and then released.
    @Override
    public Object get() {
        Object result = this.value;
        if (result != UNSET) {
            return result;
        }
        synchronized (this) {
            result = this.value;
            if (result == UNSET) {
                // If this throws, value stays unset and the supplier is kept, so the next get
                // retries.
                result = this.supplier.get();
                this.value = result;
                this.supplier = null;
            }
            return result;
        }
    }
}
