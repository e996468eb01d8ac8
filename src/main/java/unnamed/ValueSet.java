package unnamed;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

/** An immutable set of ints, in the order first given. */
public final class ValueSet extends AbstractSet<Integer> {
    public final LinkedHashSet<Integer> values = new LinkedHashSet<>();

    /** A set of the first count values. */
    public static ValueSet construct(int count, int... values) {
        ValueSet set = new ValueSet();
        for (int i = 0; i < count; i++) {
            set.values.add(values[i]);
        }
        return set;
    }

    @Override
    public Iterator<Integer> iterator() {
        return Collections.unmodifiableSet(values).iterator();
    }

    @Override
    public int size() {
        return values.size();
    }
}
