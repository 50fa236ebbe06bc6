package app.events;

import com.google.firebase.inject.Provider;

/**
 * Memoizes one supplier's result. The sentinel lets a null result still count as computed.
 */
public class LazyValue
implements Provider {
    private static final Object UNSET = new Object();
    private volatile Object value = UNSET;
    private volatile Provider supplier;

    public LazyValue(Provider supplier) {
        this.supplier = supplier;
    }

    // Double-checked: the supplier is queried once and then released.
    @Override
    public Object get() {
        Object object;
        Object object2 = this.value;
        if (object2 != (object = UNSET)) {
            return object2;
        }
        synchronized (this) {
            object2 = this.value;
            if (object2 == object) {
                object2 = this.supplier.get();
                this.value = object2;
                // Releasing the supplier lets it be collected once the value is cached.
                this.supplier = null;
            }
            return object2;
        }
    }
}
