package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.function.Supplier;

/** Supplies what a player takes from its context (kind 1): a Handler of the context's main looper. */
public final class ContextSupplier implements Supplier<Object> {
    private final Context context;

    public ContextSupplier(Context context, int kind) {
        this.context = context;
    }

    @Override
    public Object get() {
        return new Handler(context.getMainLooper());
    }
}
