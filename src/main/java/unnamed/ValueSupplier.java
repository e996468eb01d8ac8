package unnamed;

import java.util.function.Supplier;

/** Supplies one value given up front; kind names the builder slot it fills (2 renderers, 5 bandwidth meter). */
public final class ValueSupplier implements Supplier<Object> {
    private final Object value;

    public ValueSupplier(int kind, Object value) {
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }
}
